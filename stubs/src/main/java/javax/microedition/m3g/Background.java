/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

public class Background extends Object3D
{
    public static final int BORDER = 32;
    public static final int REPEAT = 33;

    /**
     * ARGB; Graphics3D.render clears with it.
     */
    int color;
    private Image2D image;
    private int cropX, cropY, cropWidth, cropHeight;
    private int imageModeX = BORDER, imageModeY = BORDER;

    public Background()
    {
    }

    /**
     * The crop rectangle becomes the whole image.
     */
    public final void setImage(Image2D image)
    {
        this.image = image;
        if (image != null)
        {
            setCrop(0, 0, image.width, image.height);
        }
    }

    public final void setCrop(int x, int y, int width, int height)
    {
        if (width < 0 || height < 0)
        {
            throw new IllegalArgumentException();
        }
        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
    }

    public final int getCropX()
    {
        return cropX;
    }

    public final int getCropY()
    {
        return cropY;
    }

    public final int getCropWidth()
    {
        return cropWidth;
    }

    public final int getCropHeight()
    {
        return cropHeight;
    }

    public final void setImageMode(int modeX, int modeY)
    {
        if ((modeX != BORDER && modeX != REPEAT) || (modeY != BORDER && modeY != REPEAT))
        {
            throw new IllegalArgumentException();
        }
        imageModeX = modeX;
        imageModeY = modeY;
    }

    public Object3D find(int userID)
    {
        Object3D found = super.find(userID);
        if (found == null && image != null)
        {
            found = image.find(userID);
        }
        return found;
    }
}
