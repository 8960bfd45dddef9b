/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

/**
 * Group.pick hits nothing, so every value stays 0.
 */
public class RayIntersection
{
    private float distance;
    private final float[] normal = new float[3];

    public RayIntersection()
    {
    }

    public final float getDistance()
    {
        return distance;
    }

    public final float getNormalX()
    {
        return normal[0];
    }

    public final float getNormalY()
    {
        return normal[1];
    }

    public final float getNormalZ()
    {
        return normal[2];
    }
}
