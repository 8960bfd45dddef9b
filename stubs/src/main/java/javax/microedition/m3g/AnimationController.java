/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

/**
 * Maps world time to sequence time at speed 1 from the reference point setPosition gives.
 */
public class AnimationController extends Object3D
{
    private float referenceSequenceTime;
    private int referenceWorldTime;

    public AnimationController()
    {
    }

    public final void setPosition(float sequenceTime, int worldTime)
    {
        referenceSequenceTime = sequenceTime;
        referenceWorldTime = worldTime;
    }

    public final float getPosition(int worldTime)
    {
        return referenceSequenceTime + (worldTime - referenceWorldTime);
    }
}
