/*
 * Scrolls a block of word-wrapped text upward over the menu background, one step per paint. The
 * constructor wraps the body and sets the starting offset. paintScroller draws the text, advances
 * the offset, and restarts it from the bottom once the text has passed. Keys change the speed or
 * return to the menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CreditsScroller {
	protected int clipLeft;
	protected int clipTop;
	protected int clipBottom;
	protected int clipRight;
	String[] lines;
	int scrollY;
	int lineCount = 0;
	private int scrollSpeed = 2;
	private Font font = null;
	private Object owner = null;
	
	private final int textColor;
	
	public CreditsScroller(String title, String body, Font font, RaceScreen owner, Image background) {
		this.font = font;
		this.owner = owner;
		title = title.toUpperCase();
		textColor = 0xffffff;
		
		// Wraps at 120 pixels; lineCount holds the row count later used for the restart limit.
		lines = GameUtils.wrapText(body, font, 120);
		lineCount = lines.length;
		clipTop = 0;
		clipLeft = 0;
		clipBottom = owner.screenHeight;
		clipRight = owner.screenWidth;
		// Starting at the clip height puts row 0 one line height above the bottom, since drawLines
		// subtracts a line height.
		scrollY = clipBottom - clipTop;
	}
	
	public final void clearLines() {
		lines = null;
	}
	
	public final void drawLines(Graphics gc, int left, int top) {
		Font current = gc.getFont();
		gc.setFont(font);
		int lineHeight = gc.getFont().getHeight();
		
		for (int index = 0; index < lines.length; index++) {
			int y = top - lineHeight + scrollY + index * lineHeight;
			
			// Row 1 always shows App.version in place of its wrapped text and skips the visibility
			// test below.
			if (index == 1) {
				String versionText = App.version;
				gc.setColor(0);
				gc.drawString(versionText, left + 1, y, Graphics.TOP | Graphics.HCENTER);
				gc.setColor(textColor);
				gc.drawString(versionText, left, y, Graphics.TOP | Graphics.HCENTER);
				continue;
			}
			
			if (y <= -lineHeight || y >= clipBottom + lineHeight) continue;
			
			String lineText = lines[index];
			// A black copy one pixel to the right gives a drop shadow.
			gc.setColor(0);
			gc.drawString(lineText, left + 1, y, Graphics.TOP | Graphics.HCENTER);
			gc.setColor(textColor);
			
			gc.drawString(lineText, left, y, Graphics.TOP | Graphics.HCENTER);
		}
		
		gc.setFont(current);
	}
	
	public final void paintScroller(Graphics gc) {
		gc.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
		
		gc.drawImage(RaceScreen.menuBack.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
		int centerX = gc.getClipWidth() / 2;
		drawLines(gc, centerX, 0);
		scrollY -= scrollSpeed;
		
		int wrapY;
		// With 10 rows and a 12-pixel font, wrapY is -96.
		if (lineCount > 2) wrapY = -(lineCount - 2) * font.getHeight(); else wrapY = -lineCount * font.getHeight();
		
		// After a restart, row 0 sits two line heights above the clip bottom.
		if (scrollY < wrapY) scrollY = clipBottom - font.getHeight();
		gc.setClip(0, 0, ((RaceScreen)owner).screenWidth, ((RaceScreen)owner).screenHeight);
	}
	
	private void finishAndReturn(RaceScreen parent) {
		parent.resetToMenu();
		clearLines();
	}
	
	public final void onCommand(Command command, RaceScreen parent) {
		if (command == Navigation.cmdContinue) finishAndReturn(parent);
	}
	
	public final void slowDown() {
		if (scrollSpeed > 20) scrollSpeed -= 4;
		else if (scrollSpeed > 10) scrollSpeed -= 2;
		else {
			scrollSpeed--;
			if (scrollSpeed < 0) scrollSpeed = 0;
		}
	}
	
	public final void speedUp() {
		// From 2 the speed climbs 3, 4, 5, 7, 9, 11, 15, 19, 23, then stays.
		if (scrollSpeed < 5) scrollSpeed++;
		else if (scrollSpeed < 10) scrollSpeed += 2;
		else if (scrollSpeed < 20) scrollSpeed += 4;
	}
	
	public final void handleExit(RaceScreen parent) {
		finishAndReturn(parent);
	}
	
	public final void handleInput(RaceScreen parent) {
		// Only the first held key, in the order up, down, fire, is handled per call.
		if (KeyState.upPressed) slowDown();
		else if (KeyState.downPressed) speedUp();
		else if (KeyState.firePressed) handleExit(parent);
	}
}
