import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Holds a stack for building temporary text lines.
 * Single static stack shared across the UI. Lines are popped one-by-one until the stack is exhausted.
 */
final class TextStack {
	// Shared string stack.
	private static final Stack stack = new Stack();

	/** Push one string onto the text stack. */
	public static final void push(String entry) {
		stack.push(entry);
	}

	/** Pop the most recent entry (ignores if stack is empty). */
	public static final void pop() {
		try {
			stack.pop();
		} catch (EmptyStackException squelch) {
			// Stack empty – ignore.
		}
	}

	/**
	 * Pop all accumulated entries and join them with newlines.
	 * The stack is drained until empty.
	 */
	public static final String popAll() {
		// Joins entries newest first with no trailing newline. Pushing "a" and then "b" gives
		// "b\na". An empty stack gives "".
		String accumulated = new String();
		try {
			String entry = (String) stack.pop();
			for (;;) {
				accumulated = new StringBuffer().append(accumulated).append(entry).toString();
				entry = (String) stack.pop();
				accumulated = new StringBuffer().append(accumulated).append("\n").toString();
			}
		} catch (EmptyStackException empty) {
			// Drained the stack.
			return accumulated;
		}
	}
}
