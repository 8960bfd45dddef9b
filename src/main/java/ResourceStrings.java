/*
 * Loads a fixed table of 99 strings from a resource holding two UTF strings: all texts joined
 * together, then one char per entry whose code is that entry's length.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loader and container for packed resource strings.
 */
public final class ResourceStrings {
	/**
	 * Parsed string table loaded from the packed resource.
	 */
	public static String[] strings = new String[99];
	
	public static final void loadStrings(String resource) throws IOException {
		InputStream resourceInput;
		if ((resourceInput = strings.getClass().getResourceAsStream(resource)) == null) throw new IOException(new StringBuffer().append(resource).append(": File not found").toString());
		DataInputStream input = new DataInputStream(resourceInput);
		
		String joinedStrings;
		String stringLengths;
		
		try {
			joinedStrings = input.readUTF();
			stringLengths = input.readUTF();
		} finally {
			// Both streams are closed even when a read fails; errors from closing are ignored.
			try {
				input.close();
				resourceInput.close();
			} catch (IOException e) {}
		}
		
		int stringCount;
		if ((stringCount = stringLengths.length()) != 99) {
			throw new IOException(new StringBuffer().append("Wrong string count: ").append(stringCount).toString());
		}
		
		int readOffset = 0;
		for (int stringIndex = 0; stringIndex < 99; stringIndex++) {
			// Lengths with codes 3 and 5 over "catapple" give "cat" and "apple"; readOffset
			// carries each start.
			int stringLength = stringLengths.charAt(stringIndex);
			strings[stringIndex] = joinedStrings.substring(readOffset, readOffset + stringLength);
			readOffset += stringLength;
		}
	}
}
