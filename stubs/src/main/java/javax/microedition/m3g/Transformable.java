/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D
{
    private final float[] translation = new float[3];

    /**
     * Angle in degrees, then the unit axis.
     */
    private final float[] orientation = { 0.0F, 0.0F, 0.0F, 1.0F };

    public final void setTranslation(float x, float y, float z)
    {
        translation[0] = x;
        translation[1] = y;
        translation[2] = z;
    }

    public final void translate(float x, float y, float z)
    {
        translation[0] += x;
        translation[1] += y;
        translation[2] += z;
    }

    public final void getTranslation(float[] xyz)
    {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public final void setOrientation(float angle, float ax, float ay, float az)
    {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (length == 0.0F)
        {
            if (angle != 0.0F)
            {
                throw new IllegalArgumentException("zero rotation axis");
            }
            az = length = 1.0F;
        }
        orientation[0] = angle;
        orientation[1] = ax / length;
        orientation[2] = ay / length;
        orientation[3] = az / length;
    }

    public final void getOrientation(float[] angleAxis)
    {
        System.arraycopy(orientation, 0, angleAxis, 0, 4);
    }

    /**
     * Translation times rotation: points of this object's space into its parent's.
     */
    final void getLocalTransform(Transform transform)
    {
        transform.setIdentity();
        transform.postTranslate(translation[0], translation[1], translation[2]);
        transform.postRotate(orientation[0], orientation[1], orientation[2], orientation[3]);
    }

    void copyFrom(Object3D source)
    {
        super.copyFrom(source);
        Transformable other = (Transformable) source;
        System.arraycopy(other.translation, 0, translation, 0, 3);
        System.arraycopy(other.orientation, 0, orientation, 0, 4);
    }
}
