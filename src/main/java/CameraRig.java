/*
 * Runs a chase camera loaded from "/dyncamera.m3g", whose root holds nested steer, body and pivot
 * nodes that end in the Camera. The constructor adds it to the world and records the background
 * crop. follow chooses the car, and update moves root onto the followed body, eases the yaw toward
 * the car's heading, bobs the body with speed changes and scrolls the sky with the yaw. update
 * also works out a position and two side points. update reads target, so follow must first have
 * been called with a car that has a chassis.
 */
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

final class CameraRig
{
    protected Node root;
    protected Node steerNode;
    protected Node bodyNode;
    protected Node cameraPivot;
    protected Camera camera;
    private Node followTarget;
    /**
     * Smoothed camera yaw in degrees; it may leave 0..360 after unwrapping in update.
     */
    private float yaw;
    /**
     * Camera angle of the previous update, used to scroll the sky by the change.
     */
    private float lastYaw;
    /**
     * z placed on root each time it follows the body.
     */
    private float height;
    /**
     * Added after smoothing, so an offset change takes effect in the next update without easing.
     */
    private float yawOffset = 0.0F;
    private Background sky;
    /**
     * Kept as a float so small scroll steps build up; it is truncated to int each time it is
     * passed to setCrop.
     */
    private float cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;

    protected IronCar target;
    protected float lastSpeed;
    protected float camY;
    /**
     * Rest height of bodyNode that camY settles toward; starts at the -0.5 set in the constructor
     * and moves in 0.25 steps.
     */
    protected float targetY;
    protected float[] position = new float[3];
    protected float[] leftPoint = new float[3];
    protected float[] rightPoint = new float[3];
    protected float targetAngle;
    /**
     * Tangent of 32.2 degrees, about 0.63, used as the x of the side points one unit along y.
     */
    protected float tanHalfFov;

    Transform transform = new Transform();

    public CameraRig(World world)
    {
        try
        {
            if (root == null)
            {
                root = (Node)GameUtils.loadModel("/dyncamera.m3g");
                world.addChild(root);
                steerNode = ((Group)root).getChild(0);
                bodyNode = ((Group)steerNode).getChild(0);
                cameraPivot = ((Group)bodyNode).getChild(0);
                camera = (Camera)((Group)cameraPivot).getChild(0);
                root.setTranslation(0.0F, 0.0F, 0.0F);
                bodyNode.setTranslation(0.0F, -0.5F, 0.0F);
                lastYaw = yaw = -120F;
                followTarget = null;
            }
            sky = world.getBackground();
            cropX = sky.getCropX();
            cropY = sky.getCropY();
            cropWidth = sky.getCropWidth();
            cropHeight = sky.getCropHeight();
        }
        catch (Exception e)
        {
            // ignore
        }
        float[] translation = new float[3];
        bodyNode.getTranslation(translation);
        targetY = translation[1];
        targetAngle = 27.2F;
        // 0.017453292 is pi/180, converting degrees to radians.
        tanHalfFov = (float)Math.tan((targetAngle + 5F) * 0.017453292F);
    }

    
    public final void setHeight(float height)
    {
        this.height = height;
    }
    
    public final Camera getCamera()
    {
        return camera;
    }
    
    public final void lowerCamera()
    {
        targetY -= 0.25F;
    }
    
    public final void raiseCamera()
    {
        targetY += 0.25F;
    }

    public final void detach(World world)
    {
        world.removeChild(root);
        clearTarget();
    }
    
    public final void follow(IronCar car)
    {
        float[] translation = new float[4];
        Node body = car.getBody();
        Node chassis = car.getChassis();
        // A body becomes the followed node only while its parent is the World; otherwise the
        // earlier followTarget is kept and root is placed on it.
        if (body != null)
        {
                if (body.getParent() instanceof World)
                    followTarget = body;
                if (followTarget != null)
                {
                    followTarget.getTranslation(translation);
                    root.setTranslation(translation[0], translation[1], height);
                }
        }
        if (chassis != null)
            target = car;
    }
    
    public final void clearTarget()
    {
        target = null;
    }
    
    public final void update(int elapsedMs)
    {
        float[] translation = new float[4];
        Transformable tracked = followTarget;
        float seconds = (elapsedMs * 0.001F);
        if (tracked != null)
        {
            tracked.getTranslation(translation);
            root.setTranslation(translation[0], translation[1], height);
        }
        
        float desired = target.heading;
        float current = yaw;
        // Differences of 1 degree or less are ignored so the yaw does not creep endlessly.
        if (VectorMath.abs(desired - current) > 1.0F)
        {
            // Unwraps so easing takes the short way; desired 10 and current 350 make current -10,
            // and with 50 ms it moves 20 * 0.05 * 2.5 = 2.5 to -7.5.
            if (VectorMath.abs(desired - current) > 180.0F)
            {
                if (desired > current)
                    current += 360.0F;
                else
                    current -= 360.0F;
            }
            current += ((desired - current) * seconds * 2.5F);
        }
        yaw = current;
        float camAngle = yaw + yawOffset;
        steerNode.setOrientation(camAngle, 0.0F, 0.0F, 1.0F);
        float currentSpeed;
        float dv = (currentSpeed = target.getSpeed()) - lastSpeed;
        // A speed gain pushes the body down by 500 per unit, then 7 percent of the offset from
        // targetY is removed per update; camY -0.5 with dv 0.0001 gives -0.55, then -0.5465.
        camY -= dv * 500F;
        camY -= (camY - targetY) * 0.07F;
        bodyNode.setTranslation(0.0F, camY, 0.0F);
        lastSpeed = currentSpeed;
        float dAngle;
        if (sky != null && VectorMath.abs(dAngle = camAngle - lastYaw) > 0.001F)
        {
            // Four sky pixels per degree, scrolled against the turn.
            cropX -= dAngle * 4.0F;
            sky.setCrop((int)cropX, cropY, cropWidth, cropHeight);
        }
        lastYaw = camAngle;
        Transform tr = transform;
        bodyNode.getTransformTo(root, tr);
        // Homogeneous points: the body origin and two points one unit ahead at plus and minus
        // tanHalfFov.
        float[] points = {
            0.0F, 0.0F, 0.0F, 1.0F,
            tanHalfFov, 1.0F, 0.0F, 1.0F,
            -tanHalfFov, 1.0F, 0.0F, 1.0F
        };
        tr.transform(points);
        // The followed body's x and y are added back because the transform is relative to root;
        // they stay 0 when nothing is followed. The side points stay relative to root, and every z
        // is set to 0.
        VectorMath.set(position, points[0] + translation[0], points[1] + translation[1], 0.0F);
        VectorMath.set(leftPoint, points[4], points[5], 0.0F);
        VectorMath.set(rightPoint, points[8], points[9], 0.0F);
    }
    
    public final float[] getPosition()
    {
        return position;
    }
    
    /**
     * 0 selects the left point, any other value the right.
     */
    public final float[] getSidePoint(int side)
    {
        if (side == 0)
            return leftPoint;
        return rightPoint;
    }
    
    public final void addYawOffset(float delta)
    {
        yawOffset += delta;
    }
}
