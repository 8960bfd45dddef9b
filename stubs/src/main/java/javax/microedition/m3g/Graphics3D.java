/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * Rendering only clears the viewport with the world's background colour, black without one.
 */
public class Graphics3D
{
    private static Graphics3D instance;
    private Graphics target;
    private int viewportX, viewportY, viewportWidth, viewportHeight;

    private Graphics3D()
    {
    }

    public static final Graphics3D getInstance()
    {
        if (instance == null)
        {
            instance = new Graphics3D();
        }
        return instance;
    }

    public final void bindTarget(Object target)
    {
        if (this.target != null)
        {
            throw new IllegalStateException("a target is already bound");
        }
        this.target = (Graphics) target;
        setViewport(0, 0, this.target.getClipWidth(), this.target.getClipHeight());
    }

    public final void releaseTarget()
    {
        target = null;
    }

    public final void setViewport(int x, int y, int width, int height)
    {
        if (width <= 0 || height <= 0)
        {
            throw new IllegalArgumentException();
        }
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    public final void render(World world)
    {
        if (target == null)
        {
            throw new IllegalStateException("no target bound");
        }
        if (world.getActiveCamera() == null)
        {
            throw new IllegalStateException("no active camera");
        }
        Background background = world.getBackground();
        int saved = target.getColor();
        target.setColor(background == null ? 0 : background.color & 0xFFFFFF);
        target.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
        target.setColor(saved);
    }
}
