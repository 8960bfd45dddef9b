import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class TimedScreen extends GameState {
	// Destination state activated once the timed presentation has finished.
	private final GameState next;
	// Total number of visual frames to display before advancing.
	private final int frameCount;
	// Current frame counter used when `onFrame` is called.
	private int frame;
	
	TimedScreen(GameState next, int frameCount) {
		this.next = next;
		this.frameCount = frameCount;
	}
	
	// Loads the loading image and resets the frame counter.
	public final void update() {
		try {
			Image.createImage("/loading.png");
			// The counter is reset only when the image loads; after an IOException the old frame
			// value is kept.
			this.frame = 0;
		} catch (IOException ioexception) {
			// Ignored.
		}
	}
	
	// Timed screens have no transient state to clear.
	public final void reset() {
	}
	
	// Draws the background, lets the subclass draw its frame and advances to the next state when done.
	protected final void render(Graphics gc) {
		GameUtils.drawLoadingScreen(gc, RaceScreen.menuBack);
		onFrame(frame);
		// onFrame sees frames 0 to frameCount-1. The switch is requested on the render that draws
		// the last frame, so a frameCount of 0 or 1 switches after the first render.
		if (++frame >= frameCount) MainCanvas.setNextScreen(next);
	}
	
	// Callback that lets subclasses animate or react to the current frame index.
	protected abstract void onFrame(int frame);
}
