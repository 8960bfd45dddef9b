/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

public class World extends Group
{
    private Camera activeCamera;
    Background background;

    public World()
    {
    }

    public final void setActiveCamera(Camera camera)
    {
        if (camera == null)
        {
            throw new NullPointerException();
        }
        activeCamera = camera;
    }

    public final Camera getActiveCamera()
    {
        return activeCamera;
    }

    public final Background getBackground()
    {
        return background;
    }

    public Object3D find(int userID)
    {
        Object3D found = super.find(userID);
        if (found == null && background != null)
        {
            found = background.find(userID);
        }
        return found;
    }

    void copyFrom(Object3D source)
    {
        super.copyFrom(source);
        background = ((World) source).background;
    }
}
