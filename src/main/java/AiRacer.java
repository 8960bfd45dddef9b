/*
 * Steers a computer-controlled car toward a point on the next track section and sets its speed by
 * how far its progress trails or leads cars[0]. updateControls first rebuilds the cached aimPoint
 * only when dirty is set, then picks a speed band from the gap tables and finally turns heading
 * toward the aim by at most a fixed step. The tables are indexed by index - 1 and by
 * Progress.getSlot(), so index must be 1 or 2 and the slot 0 to 9. isWrecked returns false for
 * every car of this class.
 */
import javax.microedition.m3g.World;

final class AiRacer extends IronCar
{
    protected float speedStep = 0.00001F;
    /**
     * World-plane x and y the car steers toward; created in the constructor, rebuilt only while
     * dirty is set and dropped by releaseResources.
     */
    protected float[] aimPoint;
    /**
     * Instance initialisers run after the superclass constructor, so this and the maxSpeedBase
     * tables use the value set there; minSpeed is 0.00001 * 3.64 = 0.0000364.
     */
    protected final float minSpeed = (speedStep * 3.64F);
    /**
     * Speed cap used while the gap lies inside the band given by the two gap tables.
     */
    protected final float cruiseSpeed = (maxSpeedBase * 0.98F);
    /**
     * Upper edge of the gap band, one row per AI car and one column per slot; a larger gap makes
     * the car catch up.
     */
    protected static final int[][] gapLimits = {
      { 1, 1, 1, 1, 2, 2, 2, 2, 2, 2 },
      { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 }
    };
    /**
     * Lower edge of the gap band; for row 0 at slot 5 the value is -2, so a gap of -3 (this car
     * ahead of cars[0] by 3) makes it slow down.
     */
    protected static final int[][] gapMinimums = {
      { -1, -1, -1, -1, -2, -2, -2, -3, -3, -3 },
      { 2, 2, 2, 2, 2, 2, 2, 0, 0, 0 }
    };
    /**
     * Catch-up caps; only row 0 at slots 7 to 9 goes above maxSpeedBase, by 10 percent.
     */
    protected final float[][] catchUpSpeeds = {
      {
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.1F,
        maxSpeedBase * 1.1F,
        maxSpeedBase * 1.1F
      },
      {
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F,
        maxSpeedBase * 1.0F
      }
    };

    public AiRacer(int index, World world, IronCar[] cars)
    {
        super(index, world, cars);
        aimPoint = new float[2];
    }

    public final void releaseResources()
    {
        aimPoint = null;
        super.releaseResources();
    }

    public final boolean isWrecked()
    {
        return false;
    }

    protected final void updateControls(int dt)
    {
        if (dirty)
        {
            float[] pos = scratchA;
            float[] offset = scratchB;
            int nextSection;
            // Wraps past the last section, e.g. with sectionCount 20 and sectionIndex 19 the next
            // section is 0.
            if ((nextSection = sectionIndex + 1) >= sectionCount)
                nextSection -= sectionCount;
            track.getPoint(0, nextSection, pos);
            // Kind 0 gives a base point and kind 3 a vector that is scaled by laneOffset and added
            // to it, so cars with different laneOffset aim at different points.
            track.getPoint(3, nextSection, offset);
            aimPoint[0] = pos[0] + offset[0] * laneOffset;
            aimPoint[1] = pos[1] + offset[1] * laneOffset;
            dirty = false;
        }
        float[] pos;
        VectorMath.subtract(pos = scratchA, aimPoint, super.basePos);
        float len = VectorMath.length2(pos);
        // Converts to degrees (57.29578 is 180/pi); asin alone covers only -90 to 90, so a
        // negative y is mirrored to the rear half, e.g. pos (0, -1) gives 0 and then 180.
        float targetAngle = VectorMath.asin(-pos[0] / len) * 57.29578F;
        if (pos[1] < 0.0F)
            targetAngle = -targetAngle + 180.0F;
        // Maps the range to 0..360, e.g. pos (1, 0) gives -90 and then 270.
        if (targetAngle < 0.0F)
            targetAngle += 360.0F;
        // Positive when cars[0] has more progress than this car.
        int gap = cars[0].getProgress() - getProgress();
        int idx = super.index - 1;
        int slot = Progress.getSlot();
        // Too far ahead: ease off by speedStep/20 per call down to minSpeed. Far behind: speed up
        // to the slot's cap. Otherwise: speed up to cruiseSpeed. Steps are per call, not scaled by dt.
        if (gap < gapMinimums[idx][slot])
        {
            if (speed > minSpeed)
                speed -= speedStep / 20.0F;
            if (speed < minSpeed)
                speed = minSpeed;
        }
        else if (gap > gapLimits[idx][slot])
        {
            if (speed < catchUpSpeeds[idx][slot])
                speed += speedStep;
            if (speed > catchUpSpeeds[idx][slot])
                speed = catchUpSpeeds[idx][slot];
        }
        else
        {
            speed += speedStep;
            if (speed > cruiseSpeed)
                speed = cruiseSpeed;
        }
        // Turn rate is 0.16 degrees per millisecond, e.g. dt 50 allows 8 degrees.
        float turnStep = 0.16F * dt;
        // Snaps when within one step so the heading does not swing back and forth around the
        // target.
        if (VectorMath.abs(heading - targetAngle) < turnStep)
        {
            heading = targetAngle;
            return;
        }
        // A difference of 180 or more means the short way crosses 0/360, so the direction is
        // reversed, e.g. heading 350 and target 10 turn upward and wrap past 360.
        if (VectorMath.abs(targetAngle - heading) < 180F)
        {
            if (heading > targetAngle)
            {
                heading -= turnStep;
                if (heading < 0.0F)
                    heading += 360F;
            }
            else
            {
                heading += turnStep;
                if (heading > 360F)
                    heading -= 360F;
            }
        }
        else if (heading > targetAngle)
        {
            heading += turnStep;
            if (heading > 360F)
                heading -= 360F;
        }
        else
        {
            heading -= turnStep;
            if (heading < 0.0F)
                heading += 360F;
        }
    }
}
