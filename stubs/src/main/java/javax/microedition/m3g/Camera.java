/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

public class Camera extends Node
{
    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    private int projection = GENERIC;

    /**
     * Field of view, aspect ratio, near and far.
     */
    private final float[] params = new float[4];

    public Camera()
    {
    }

    public final void setPerspective(float fovy, float aspectRatio, float near, float far)
    {
        projection = PERSPECTIVE;
        params[0] = fovy;
        params[1] = aspectRatio;
        params[2] = near;
        params[3] = far;
    }

    public final int getProjection(float[] params)
    {
        System.arraycopy(this.params, 0, params, 0, 4);
        return projection;
    }

    void copyFrom(Object3D source)
    {
        super.copyFrom(source);
        projection = ((Camera) source).getProjection(params);
    }
}
