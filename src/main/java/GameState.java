import javax.microedition.lcdui.Graphics;

/**
 * A screen MainCanvas drives: update when it becomes current, reset when it is left, render on
 * every frame. Key presses reach onKeyPressed and releases onKeyReleased; by default both are ignored.
 */
abstract class GameState
{
    public abstract void update();

    public abstract void reset();

    protected abstract void render(Graphics graphics);

    protected void onKeyPressed(int keyCode)
    {
    }

    protected void onKeyReleased(int keyCode)
    {
    }
}
