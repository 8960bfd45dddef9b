import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

/**
 * The race track: its model, the checkpoint lines that split a lap into sections, and the power-up
 * spots. Checkpoint i is the node cp_<i>Transform of the model: its translation is the centre of
 * the line and its Z orientation the racing direction there, in IronCar's heading convention
 * (heading h drives along (-sin h, cos h)). Power-up spot i is the node pu_<i>Transform.
 */
final class Track3D
{
    /**
     * The width of every checkpoint line, so of the track.
     */
    protected static final float TRACK_WIDTH = 1.0f;

    /**
     * The race camera's height above the track.
     */
    protected static final float CAMERA_HEIGHT = 0.3f;

    public int powerupCount = 0;

    protected Group group;

    /**
     * x and y in world space of each checkpoint, by kind: 0 the centre of the line, 1 its end on the
     * right of the racing direction, 2 its end on the left, 3 the vector from end 1 to end 2.
     */
    protected float[][] points;
    protected float[] powerups;
    protected int pointCount = 0;

    public final void loadTrack(World world, int index)
    {
        group = (Group) GameUtils.loadModel("/track" + index + ".m3g");
        world.addChild(group);
        float[] origin = new float[3];
        float[] pos = new float[3];
        float[] angleAxis = new float[4];
        ((Transformable) group).getTranslation(origin);

        pointCount = 0;
        while (GameUtils.findTransformGroup(group, "cp_" + pointCount, true) != null)
        {
            pointCount++;
        }
        points = new float[4][pointCount * 2];
        for (int i = 0; i < pointCount; i++)
        {
            Transformable cp = GameUtils.findTransformGroup(group, "cp_" + i, true);
            cp.getTranslation(pos);
            cp.getOrientation(angleAxis);
            // A negative Z axis turns the other way round.
            float heading = (angleAxis[3] < 0.0f ? -angleAxis[0] : angleAxis[0]) * 0.017453292f;
            float rightX = (float) Math.cos(heading) * TRACK_WIDTH / 2.0f;
            float rightY = (float) Math.sin(heading) * TRACK_WIDTH / 2.0f;
            points[0][i * 2] = pos[0] + origin[0];
            points[0][i * 2 + 1] = pos[1] + origin[1];
            points[1][i * 2] = points[0][i * 2] + rightX;
            points[1][i * 2 + 1] = points[0][i * 2 + 1] + rightY;
            points[2][i * 2] = points[0][i * 2] - rightX;
            points[2][i * 2 + 1] = points[0][i * 2 + 1] - rightY;
            points[3][i * 2] = -2.0f * rightX;
            points[3][i * 2 + 1] = -2.0f * rightY;
        }

        powerupCount = 0;
        while (GameUtils.findTransformGroup(group, "pu_" + powerupCount, true) != null)
        {
            powerupCount++;
        }
        powerups = new float[powerupCount * 3];
        for (int i = 0; i < powerupCount; i++)
        {
            GameUtils.findTransformGroup(group, "pu_" + i, true).getTranslation(pos);
            VectorMath.addInPlace(pos, origin);
            System.arraycopy(pos, 0, powerups, i * 3, 3);
        }
    }

    public final void unload(World world)
    {
        if (group != null)
        {
            world.removeChild(group);
            group = null;
        }
    }

    public final Group getGroup()
    {
        return group;
    }

    public final int getPointCount()
    {
        return pointCount;
    }

    public final void getPoint(int kind, int i, float[] out)
    {
        out[0] = points[kind][i * 2];
        out[1] = points[kind][i * 2 + 1];
    }

    /**
     * The heading of border side (1 right, 2 left) from checkpoint i-1 to checkpoint i, folded into
     * 0-180 degrees.
     */
    public final float getHeading(int side, int i)
    {
        int prev = (i == 0 ? pointCount : i) - 1;
        float dx = points[side][i * 2] - points[side][prev * 2];
        float dy = points[side][i * 2 + 1] - points[side][prev * 2 + 1];
        // As AiRacer aims: asin covers -90..90 and a negative y mirrors into the rear half.
        float heading = VectorMath.asin(-dx / (float) Math.sqrt(dx * dx + dy * dy)) * 57.29578f;
        if (dy < 0.0f)
        {
            heading = 180.0f - heading;
        }
        if (heading < 0.0f)
        {
            heading += 180.0f;
        }
        if (heading >= 180.0f)
        {
            heading -= 180.0f;
        }
        return heading;
    }

    public final float getCameraHeight()
    {
        return CAMERA_HEIGHT;
    }

    public final void getPowerupPos(int i, float[] out)
    {
        System.arraycopy(powerups, i * 3, out, 0, 3);
    }
}
