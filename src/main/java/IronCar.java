/*
 * Moves one car over a 3D track in an M3G world, keeping a heading, a scalar speed and a decaying
 * momentum. Each frame, update applies boosts and key input, rotates the chassis, turns speed into
 * a displacement from basePos, advances the section and lap counters, and pushes the car back
 * inside the borders. updateSector then fits the car's height and tilt to the ground, checks
 * power-ups and commits position into basePos. resolveCollisions separates cars 0 and 1. The
 * track, section count, model template and scratch buffers are static and shared by every car, so
 * setTrack must run before the first constructor.
 */
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

/**
 * Only car index 0 gets wheel bob, a smoothed heading, shown wheel angles, wrong-way alignment,
 * head-on wall damage and damage banners. Other cars are drawn and fitted to the ground only while
 * inside the camera's view.
 */
class IronCar
{
    /**
     * Shared by all cars. The constructor reads its point count, so it must be set before any car
     * is built.
     */
    protected static Track3D track = null;
    protected IronCar[] cars;
    protected int index;

    /**
     * Set true whenever sectionIndex changes. Nothing in this class sets it back to false.
     */
    public boolean dirty = true;

    /**
     * Translation of the track group. It is subtracted from position so that pick rays start in
     * that group's frame.
     */
    protected float[] origin = new float[3];
    /**
     * Position committed at the end of the previous updateSector. update derives position as
     * basePos plus momentum.
     */
    protected float[] basePos = new float[3];
    protected float[] position = new float[3];
    public float heading;
    protected float laneOffset;

    /**
     * sectionIndex is the section the car is in, and prevSectionIndex is the one before it, modulo
     * sectionCount. Every step in updateSection keeps the two adjacent.
     */
    protected int sectionIndex = 0;
    protected int prevSectionIndex;
    /**
     * Starts at -1, so leaving section 0 at the start makes it 0. It rises each time the car
     * leaves section 0 forward and falls when the car backs into section 0.
     */
    protected int lapCount = -1;
    protected float alignment;
    /**
     * Static, so one car's head-on wall hit blocks acceleration, braking and creeping for every
     * car that runs updateControls.
     */
    public static boolean collided = false;
    /**
     * Heading of the last border touched. collideWithBorder charges edge damage only when this
     * changes.
     */
    protected float lastAngle;
    /**
     * Zero on the ground. While airborne it is minus the ground gap, which lowers the shadow so it
     * stays on the surface.
     */
    protected float hoverOffset;

    protected int bobCounter;
    protected boolean bobDown;
    public int damage = 0;
    /**
     * -1 means none. Values 0 and 1 are acted on in updateBoost.
     */
    public int pendingPowerUp = -1;
    /**
     * Remaining boost in milliseconds. It is 0 when no boost runs.
     */
    protected int boostTime = 0;

    protected int raceTime;
    protected float[] normal = {0.0f, 0.0f, 1.0f};
    /**
     * Suspension height less 0.01, read from the model. alignToGround subtracts it from the hit
     * surface height.
     */
    protected float baseHeight;

    /**
     * Distance per millisecond along the chassis forward (+Y) axis. A negative value means
     * reverse.
     */
    protected float speed;
    protected boolean inAir = false;

    /**
     * Has four components so Transform.transform can take it. The fourth stays 0, so only rotation
     * applies.
     */
    protected float[] velocity = new float[4];
    /**
     * Displacement carried between frames and scaled by 0.8 on each update. getVelocity reports
     * it.
     */
    protected float[] momentum = new float[3];

    /**
     * The top speed (6 steps), reverse limit (2) and crawl limit (3) are fixed from the initial
     * accelStep. A boost later doubles only accelStep and maxSpeedBase.
     */
    protected float accelStep = 0.000025f;
    protected float maxSpeed = accelStep * 6.0f;
    protected float maxSpeedBase = accelStep * 6.0f;
    protected float maxReverse = accelStep * 2.0f;
    protected float crawlSpeed = accelStep * 3.0f;
    /**
     * Shown front-wheel angle in degrees, taken from steerTable and signed by direction.
     */
    protected float steerAngle;
    /**
     * Heading change applied this frame: 0.16 degrees per millisecond while a steer key is held.
     */
    protected float steerDelta;

    /**
     * Chassis heading shown for car 0. It chases heading by halves each frame.
     */
    protected float visualHeading;
    /**
     * Index into steerTable, clamped to 0..12, so steerAngle is either 0 or between 3 and 39
     * degrees in magnitude.
     */
    protected int gearIndex = 0;

    protected static float[] steerTable = {3.0f, 6.0f, 9.0f, 12.0f, 15.0f, 18.0f, 21.0f, 24.0f, 27.0f, 30.0f, 33.0f, 36.0f, 39.0f, 42.0f, 45.0f};
    /**
     * Shared scratch objects and buffers. A method must not keep data in one of them across a call
     * that writes the same buffer.
     */
    protected static RayIntersection rayHit = new RayIntersection();
    protected static Transform tmpTransform = new Transform();
    protected static float[] scratchA = new float[2];
    protected static float[] scratchB = new float[2];
    protected static float[] scratchC = new float[2];
    protected static float[] scratchD = new float[2];
    protected static float[] scratchE = new float[2];
    protected static float[] scratchF = new float[2];
    protected static float[] scratchG = new float[3];
    protected static float[] scratchH = new float[3];
    /**
     * Set by each constructor from the current track, so all cars share it.
     */
    protected static int sectionCount = 0;
    /**
     * The first car built uses the loaded template as its own body, and later cars duplicate it.
     * The duplicates therefore also copy the turret and wheels grafted onto it.
     */
    protected static Node carTemplate = null;

    protected Node body;
    protected Node chassis;
    protected Node suspension;
    protected Node rig;
    protected Node wheelFL;
    protected Node wheelFR;
    protected Node wheelRL;
    protected Node wheelRR;
    protected Node shadow;

    /**
     * Moves all four wheels 0.003 per call, not scaled by dt. After one initial rise they sink two
     * steps and rise two, so they swing between +0.003 and -0.003 from rest. They rest at the top,
     * and a new downswing starts only while speed exceeds accelStep.
     */
    protected final void updateBob(int dt)
    {
        float bobDelta = 0.0f;

        if (bobDown)
        {
            bobDelta = -0.003f;
            bobCounter--;
            if (bobCounter < 0)
                bobDown = false;
        }
        else
        {
            if (bobCounter <= 0)
            {
                bobDelta = 0.003f;
                bobCounter++;
            }
            else if (VectorMath.abs(speed) > accelStep)
            {
                bobDown = true;
            }
        }

        if (bobDelta != 0.0f)
        {
            wheelRL.translate(0.0f, 0.0f, bobDelta);
            wheelRR.translate(0.0f, 0.0f, bobDelta);
            wheelFL.translate(0.0f, 0.0f, bobDelta);
            wheelFR.translate(0.0f, 0.0f, bobDelta);
        }
    }

    /**
     * Rebuilds position from basePos. position becomes the new basePos only in updateSector, so
     * the two run as a pair each frame.
     */
    public final void update(int dt)
    {
        // Runs before input, so this frame's acceleration already uses the boosted or restored
        // limits.
        updateBoost(dt, pendingPowerUp != -1);

        // Input and the race clock stop once Progress.lapsPerRace laps are done.
        if (lapCount < Progress.lapsPerRace)
        {
            raceTime += dt;
            updateControls(dt);
        }

        // Cars other than 0 turn the chassis straight to heading. Car 0 smooths the turn and shows
        // wheel motion.
        if (index != 0)
        {
            chassis.setOrientation(heading, 0.0f, 0.0f, 1.0f);
        }
        else
        {
            updateBob(dt);

            // A gap over 180 degrees means heading wrapped past 0/360. Snapping avoids swinging
            // the long way round.
            float angleDelta = heading - visualHeading;
            if (VectorMath.abs(angleDelta) > 180.0f)
                visualHeading = heading;

            // Half the remaining gap closes each frame, so going from 0 toward 10 shows 5, then
            // 7.5, then 8.75.
            visualHeading += (heading - visualHeading) / 2.0f;

            // Tiny residues are cleared so visualHeading can settle exactly on 0.
            if (VectorMath.abs(visualHeading) < 0.001f)
                visualHeading = 0.0f;

            chassis.setOrientation(visualHeading, 0.0f, 0.0f, 1.0f);
            wheelFL.setOrientation(steerAngle, 0.0f, 0.0f, 1.0f);
            wheelFR.setOrientation(steerAngle, 0.0f, 0.0f, 1.0f);
        }

        Transform transform = tmpTransform;
        // The chassis orientation relative to body gives the forward direction. +Y rotated by it,
        // times speed and dt, is this frame's displacement.
        chassis.getTransformTo(body, transform);

        VectorMath.set(velocity, 0.0f, speed, 0.0f);
        transform.transform(velocity);
        VectorMath.scaleInPlace(velocity, dt);

        // Momentum keeps 0.8 of the previous total, so at constant velocity v the step per frame
        // tends to 5v, that is v / (1 - 0.8). Position is basePos plus this sum.
        momentum[0] = velocity[0] + momentum[0];
        momentum[1] = velocity[1] + momentum[1];

        position[0] = basePos[0] + momentum[0];
        position[1] = basePos[1] + momentum[1];
        position[2] = basePos[2];

        // Components within 1e-6 of zero are cut, so the decay ends instead of leaving endless
        // tiny drift.
        if (momentum[0] < 0.000001f && momentum[0] > -0.000001f)
            momentum[0] = 0.0f;
        if (momentum[1] < 0.000001f && momentum[1] > -0.000001f)
            momentum[1] = 0.0f;

        VectorMath.scaleInPlace(momentum, 0.8f);

        body.setTranslation(position[0], position[1], position[2]);
        shadow.setTranslation(0.0f, -0.025f, hoverOffset - 0.048f);

        // Uses the unclamped position, because border snapping happens after the section check.
        updateSection(position);

        // Only car 0 computes alignment. For other cars it stays 0, so isWrongWay returns false.
        if (index == 0)
            computeAlignment(transform);

        // Border 2 is tried first, and border 1 is checked only if border 2 did not catch the car.
        // So at most one border acts per frame.
        boolean moved = collideWithBorder(2);
        if (!moved)
            moved = collideWithBorder(1);

        // collideWithBorder may have snapped position onto a border.
        if (moved)
        {
            body.setTranslation(position[0], position[1], position[2]);
        }
    }

    /**
     * Completes the frame begun by update: fits height and tilt, checks pickups, and commits
     * position into basePos.
     */
    public final void updateSector(int dt, PowerUp powerUp)
    {
        if (index != 0)
        {
            float[] point = scratchA;
            // A car other than 0 is in view when its offset from the camera lies between the
            // camera's two side vectors, by the isLeftOf tests. Out of view it is hidden and skips
            // ground fitting, so its height stays as it was.
            float[] sideA = Navigation.previousScreen.getCamera().getSidePoint(0);
            float[] cameraPos = Navigation.previousScreen.getCamera().getPosition();
            VectorMath.subtract(point, position, cameraPos);

            boolean inView = false;
            if (VectorMath.isLeftOf(sideA, point))
            {
                if (VectorMath.isLeftOf(point, Navigation.previousScreen.getCamera().getSidePoint(1)))
                    inView = true;
            }

            if (inView)
            {
                alignToGround(dt);
                body.setRenderingEnable(true);
            }
            else
            {
                body.setRenderingEnable(false);
            }
        }
        else
        {
            alignToGround(dt);
        }

        // -1 means no pickup. Otherwise the index waits in pendingPowerUp until updateBoost consumes
        // it.
        int hitIndex = powerUp.update(position[0], position[1], dt);
        if (hitIndex != -1)
        {
            pendingPowerUp = hitIndex;
            if (index == 0)
            {
                Navigation.previousScreen.showPowerUpBanner();
            }
        }

        // Committing here makes position the base for the next update's momentum step.
        VectorMath.copy(basePos, position);
    }

    // Casts a ray down onto the track to follow its height and tilts the body to the surface normal.
    protected final void alignToGround(int dt)
    {
        float rayDist = 2.0f;

        float targetZ = position[2];

        RayIntersection hit = rayHit;
        // The ray starts 2 units above the car, shifted into the track group's frame by origin,
        // and points down along -Z.
        float dx = position[0] - origin[0];
        float dy = position[1] - origin[1];
        float dz = rayDist - origin[2] + position[2];

        // Scope -1 matches every pickable node in the track group. On a miss, height and inAir
        // keep their values.
        if (track.getGroup().pick(-1, dx, dy, dz, 0.0f, 0.0f, -1.0f, hit))
        {
            float relZ = hit.getDistance() - position[2];
            // This reduces to hit distance minus 2.06202, the drop from the car to the surface
            // beyond its rest clearance. For a distance of 2.10 the gap is 0.038, so the car
            // counts as airborne.
            float gap = relZ - rayDist + position[2] - 0.06202f;

            if (gap > 0.01f)
            {
                inAir = true;
                // Airborne cars sink 0.01 per 80 ms, so an 80 ms frame lowers them by 0.01.
                targetZ = position[2] - (0.01f * dt) / 80.0f;
                hoverOffset = -gap;
            }
            else
            {
                inAir = false;
                hoverOffset = 0.0f;
                // Equals position[2] + 2 - distance - baseHeight, which is the hit surface height
                // less baseHeight.
                targetZ = rayDist - relZ - baseHeight;

                float[] up = {0.0f, 0.0f, 1.0f};
                float[] normalTmp = scratchG;
                VectorMath.set(normalTmp, hit.getNormalX(), hit.getNormalY(), hit.getNormalZ());
                // normal keeps the raw hit normal. Only the scratch copy is normalized.
                VectorMath.copy(normal, normalTmp);

                VectorMath.normalize(normalTmp);
                // Tilt angle in degrees between world up and the surface normal; 57.29578 is 180 /
                // pi.
                float angle = VectorMath.acos(VectorMath.dot(up, normalTmp)) * 57.29578f;
                // A near-zero angle would give a near-zero cross-product axis, so the orientation
                // is reset instead.
                if (VectorMath.abs(angle) < 0.0001f)
                {
                    body.setOrientation(0.0f, 0.0f, 0.0f, 1.0f);
                }
                else
                {
                    float[] axis = scratchH;
                    // Rotating about up × normal by that angle turns +Z onto the surface normal.
                    VectorMath.cross(axis, up, normalTmp);
                    body.setOrientation(angle, axis[0], axis[1], axis[2]);
                }
            }
        }

        position[2] = targetZ;
    }

    public final void getPosition(float[] dest)
    {
        VectorMath.copy2(dest, position);
    }

    public final void getVelocity(float[] dest)
    {
        VectorMath.copy2(dest, momentum);
    }

    /**
     * Moves sectionIndex at most one step per call. It steps forward when pos has crossed the
     * current section's gate, the line through its kind 1 point along its kind 3 vector. It steps
     * back when pos has crossed the previous section's gate the other way.
     */
    protected final void updateSection(float[] pos)
    {
        float[] point = scratchA;
        float[] toPoint = scratchB;

        track.getPoint(1, sectionIndex, point);
        VectorMath.subtract(toPoint, pos, point);
        track.getPoint(3, sectionIndex, point);

        if (VectorMath.isLeftOf(toPoint, point))
        {
            // Leaving section 0 forward completes a lap. The backward branch undoes it when the
            // car re-enters section 0.
            if (sectionIndex == 0)
                lapCount++;

            prevSectionIndex = sectionIndex;
            sectionIndex++;

            if (sectionIndex >= sectionCount)
                sectionIndex = 0;

            dirty = true;
        }
        else
        {
            track.getPoint(1, prevSectionIndex, point);
            VectorMath.subtract(toPoint, pos, point);
            track.getPoint(3, prevSectionIndex, point);

            // The arguments are reversed compared with the forward test, so this fires on the
            // opposite side of the previous gate.
            if (VectorMath.isLeftOf(point, toPoint))
            {
                sectionIndex = prevSectionIndex;

                if (sectionIndex == 0)
                    lapCount--;

                prevSectionIndex--;

                if (prevSectionIndex < 0)
                    prevSectionIndex = sectionCount - 1;

                dirty = true;
            }
        }
    }

    // Pushes overlapping cars apart and exchanges their velocities along the contact normal.
    public static final void resolveCollisions(IronCar[] cars)
    {
        float[] posA = scratchA;
        float[] posB = scratchB;

        float[] velA = scratchC;
        float[] velB = scratchD;

        // Both loops stop at index 1, so only cars 0 and 1 are tested, whatever the array length.
        // The array needs at least two cars.
        for (int i = 0; i <= 1; i++)
        {
            IronCar carA = cars[i];
            carA.getPosition(posA);
            carA.getVelocity(velA);

            for (int j = i + 1; j <= 1; j++)
            {
                IronCar carB = cars[j];
                carB.getPosition(posB);
                carB.getVelocity(velB);

                float dist2 = VectorMath.distanceSquared2(posB, posA);
                // 0.0144 is 0.12 squared, the contact distance between car centres.
                if (dist2 < 0.0144f)
                {
                    float dist = (float)Math.sqrt(dist2);
                    float overlap = 0.12f - dist;
                    // Each car moves half the overlap away from the other. At a distance of 0.10
                    // each moves 0.01, so they end 0.12 apart.
                    float scale = (overlap / 2.0f) / dist;

                    float[] deltaPos = scratchE;
                    VectorMath.subtract(deltaPos, posA, posB);

                    float[] offset = scratchF;
                    VectorMath.scale(offset, deltaPos, scale);

                    float nx = (posB[0] - posA[0]) / dist;
                    float ny = (posB[1] - posA[1]) / dist;

                    // velBx is always -velAx, so strength is 1200 times the closing speed along
                    // the normal. While the cars are closing, A gets momentum pushing it away from
                    // B, and B gets the opposite.
                    float velAx = (velB[0] - velA[0]) * nx + (velB[1] - velA[1]) * ny;
                    float velBx = (velA[0] - velB[0]) * nx + (velA[1] - velB[1]) * ny;

                    // The larger projection, times 1200, is the damage both cars gain.
                    int strength = (int)(1200.0f * (velAx > velBx ? velAx : velBx));

                    // applyImpulse adds 10, so a closing speed of 0.01 gives each car 22 damage.
                    carA.applyImpulse(offset[0], offset[1], velAx * nx, velAx * ny, strength);

                    // Negating the offset pushes B the opposite way to A.
                    VectorMath.negate(offset);
                    carB.applyImpulse(offset[0], offset[1], velBx * nx, velBx * ny, strength);
                }
            }
        }
    }

    /**
     * Speed is zeroed so the car moves only by the impulse left in momentum. Every impact adds at
     * least 10 damage.
     */
    protected final void applyImpulse(float px, float py, float vx, float vy, int strength)
    {
        // Only x and y change. Height is left to alignToGround.
        position[0] = px + position[0];
        position[1] = py + position[1];
        momentum[0] = vx + momentum[0];
        momentum[1] = vy + momentum[1];
        speed = 0.0f;
        addDamage(10 + strength);
    }

    /**
     * A 2D cross product of the car's forward axis with the section direction. isWrongWay reports
     * values below -0.3.
     */
    public final void computeAlignment(Transform transform)
    {
        float[] vec = scratchA;
        float[] fwd = {0.0f, 1.0f, 0.0f, 0.0f};
        // The fourth component 0 makes the transform rotate +Y without translating it.
        transform.transform(fwd);
        track.getPoint(3, sectionIndex, vec);
        // The kind 3 vector is not normalized, so the -0.3 threshold scales with its length.
        alignment = fwd[0] * vec[1] - fwd[1] * vec[0];
    }

    /**
     * Tests whether position lies past this side's border, between the previous and current
     * section's points. If it does, the car is turned, damaged and clamped. Returns whether the
     * car was past the border.
     */
    protected final boolean collideWithBorder(int side)
    {
        boolean handled = false;

        float[] p1 = scratchA;
        float[] p2 = scratchB;
        float[] edge = scratchC;
        float[] rel = scratchD;

        track.getPoint(side, sectionIndex, p1);
        track.getPoint(side, prevSectionIndex, p2);

        // edge runs from the previous section's border point to the current one, and rel is
        // position measured from the same start.
        VectorMath.subtract(edge, p1, p2);
        VectorMath.subtract(rel, position, p2);

        boolean pastBorder = false;
        // The argument order is swapped for side 1, so the same sign test flags the opposite side
        // of that border.
        if (side == 2)
            pastBorder = VectorMath.isLeftOf(edge, rel);
        else
            pastBorder = VectorMath.isLeftOf(rel, edge);

        if (pastBorder)
        {
            handled = true;

            float edgeAngle = track.getHeading(side, sectionIndex);

            if (index == 0)
            {
                // Heading is folded into 0..180 before it is compared with the border heading, and
                // a gap over 180 is reduced by 180. Heading 200 becomes 20; against a border at 10
                // the gap is 10, under 30, so the car takes the impact.
                float delta = VectorMath.abs(edgeAngle - (heading > 180.0f ? heading - 180.0f : heading));
                if (delta > 180.0f)
                    delta -= 180.0f;

                if (delta < 30.0f)
                {
                    // Top speed 0.00015 gives 7 damage.
                    addDamage((int)(50000.0f * VectorMath.abs(speed)));
                    speed = 0.0f;
                    // The bounce reverses the last frame's velocity rather than the accumulated
                    // momentum.
                    momentum[0] = -velocity[0];
                    momentum[1] = -velocity[1];
                    collided = true;
                }
            }

            // Adds this frame's steer a second time while the car touches a border, then wraps
            // heading into 0..360.
            heading += steerDelta;

            if (heading < 0.0f)
            {
                heading += 360.0f;
            }
            else if (heading > 360.0f)
            {
                heading -= 360.0f;
            }

            float[] clamped = scratchE;
            // When closestPointOnSegment returns true, the car's x and y are moved to clamped on
            // the border segment.
            boolean outside = VectorMath.closestPointOnSegment(position, p1, p2, clamped);
            if (outside)
            {
                // After a head-on hit, speed is already 0 here, so the edge charge below adds
                // nothing for car 0.
                VectorMath.copy2(position, clamped);

                // Damage is paid only when the border heading differs from the last one touched,
                // not on every frame along it.
                if (edgeAngle != lastAngle)
                    addDamage((int)(50000.0f * VectorMath.abs(speed)));
            }

            lastAngle = edgeAngle;
        }

        return handled;
    }

    /**
     * Reads the static KeyState scroll flags and clears all four at the end, so each call consumes
     * one frame of input. Every car that runs this method reads the same flags, and a later car in
     * the same frame sees them cleared unless they are set again.
     */
    protected void updateControls(int dt)
    {
        boolean steerRelease = false;

        // Accelerate wins over brake when both are set. Braking removes two steps per call, and
        // reverse is capped at maxReverse.
        if (KeyState.scrollUp && !collided)
        {
            speed += accelStep;
            if (speed > maxSpeed)
                speed = maxSpeed;
        }
        else if (KeyState.scrollDown && !collided)
        {
            speed -= accelStep * 2.0f;
            if (speed < -maxReverse)
                speed = -maxReverse;
        }

        // Steering near standstill creeps forward up to crawlSpeed, so the car can turn on the
        // spot.
        if (speed < crawlSpeed && speed > -accelStep && (KeyState.scrollLeft || KeyState.scrollRight) && !collided)
        {
            speed += accelStep;
            if (speed > crawlSpeed)
                speed = crawlSpeed;
        }

        // Steering needs ground contact. In the air steerDelta keeps its last value for collideWithBorder.
        if (!inAir)
        {
            // Holding one direction widens steerAngle by one table step per call, but if the
            // wheels point the other way the index first unwinds. From straight, left gives 6
            // degrees (index 1). Pressing right after left at index 3 gives -9 at index 2.
            if (KeyState.scrollLeft && !KeyState.scrollRight)
            {
                steerDelta = 0.16f * dt;
                heading += steerDelta;
                if (heading > 360.0f)
                    heading -= 360.0f;
                if (steerAngle < 0.0f)
                {
                    gearIndex--;
                    if (gearIndex < 0)
                        gearIndex = 0;
                }
                else
                {
                    gearIndex++;
                    if (gearIndex > 12)
                        gearIndex = 12;
                }
                steerAngle = steerTable[gearIndex];
            }
            else if (KeyState.scrollRight && !KeyState.scrollLeft)
            {
                steerDelta = -0.16f * dt;
                heading += steerDelta;
                if (heading < 0.0f)
                    heading += 360.0f;
                if (steerAngle > 0.0f)
                {
                    gearIndex--;
                    if (gearIndex < 0)
                        gearIndex = 0;
                }
                else
                {
                    gearIndex++;
                    if (gearIndex > 12)
                        gearIndex = 12;
                }
                steerAngle = -steerTable[gearIndex];
            }
            else
            {
                // Pressing neither key, or both, counts as a release.
                steerRelease = true;
                steerDelta = 0.0f;
            }
        }

        // On release the index drops one step per call, keeping the wheel's sign, until the wheels
        // straighten: from index 1 they show 6, then 3, then 0. Airborne frames skip this, so the
        // wheels hold their angle.
        if (steerRelease)
        {
            if (gearIndex > 0)
            {
                if (steerAngle < 0.0f)
                {
                    gearIndex--;
                    steerAngle = -steerTable[gearIndex];
                }
                else if (steerAngle > 0.0f)
                {
                    gearIndex--;
                    steerAngle = steerTable[gearIndex];
                }
                else
                {
                    gearIndex = 0;
                }
            }
            else
            {
                steerAngle = 0.0f;
            }
        }

        KeyState.scrollRight = false;
        KeyState.scrollLeft = false;
        KeyState.scrollDown = false;
        KeyState.scrollUp = false;
    }

    /**
     * damage has a floor of 0 and no ceiling.
     */
    protected final void addDamage(int amount)
    {
        int oldDamage = damage;
        damage += amount;

        if (damage < 0)
            damage = 0;

        // Banners go to car 0 only, for upward crossings of 125, 250, 375 and 450. The nested
        // checks show only the lowest threshold crossed, so a jump from 100 to 300 shows only 25.
        // Falling damage shows no banner.
        if (index == 0 && damage >= 500 * 0.25f)
        {
            if (oldDamage < 500 * 0.25f)
            {
                Navigation.previousScreen.showDamageBanner(25);
            }
            else if (damage >= 500 * 0.5f)
            {
                if (oldDamage < 500 * 0.5f)
                {
                    Navigation.previousScreen.showDamageBanner(50);
                }
                else if (damage >= 500 * 0.75f)
                {
                    if (oldDamage < 500 * 0.75f)
                    {
                        Navigation.previousScreen.showDamageBanner(75);
                    }
                    else if (damage >= 500 * 0.9f && oldDamage < 500 * 0.9f)
                    {
                        Navigation.previousScreen.showDamageBanner(90);
                    }
                }
            }
        }

        // Integer division: each full 500 damage cuts top speed by a quarter of the base, so 600
        // gives 75%.
        maxSpeed = maxSpeedBase - (damage / 500) * 0.25f * maxSpeedBase;
    }

    /**
     * pendingPowerUp 1 drains 250 damage. pendingPowerUp 0 starts a 1000 ms boost that doubles maxSpeedBase
     * and accelStep, or extends a running one without doubling again.
     */
    protected final void updateBoost(int dt, boolean hasPowerUp)
    {
        // Expiry is handled before a new pickup, so a boost picked up in the frame the old one
        // ends starts a fresh doubling.
        if (boostTime > 0)
        {
            boostTime -= dt;
            if (boostTime <= 0)
            {
                boostTime = 0;
                // Halving undoes the doubling made at the start, and addDamage(0) then recomputes
                // maxSpeed from the restored base. raiseCamera pairs with the lowerCamera call
                // made when the boost starts.
                maxSpeedBase /= 2.0f;
                accelStep /= 2.0f;
                addDamage(0);
                Navigation.previousScreen.getCamera().raiseCamera();
            }
        }

        if (hasPowerUp)
        {
            if (pendingPowerUp == 1)
            {
                addDamage(-250);
                pendingPowerUp = -1;
            }
            else if (pendingPowerUp == 0)
            {
                if (boostTime > 0)
                {
                    boostTime += 1000;
                    pendingPowerUp = -1;
                }
                else
                {
                    boostTime = 1000;
                    // addDamage(0) makes maxSpeed follow the new base.
                    maxSpeedBase *= 2.0f;
                    accelStep *= 2.0f;
                    addDamage(0);
                    pendingPowerUp = -1;
                    Navigation.previousScreen.getCamera().lowerCamera();
                }
            }
        }
    }

    public final float getSpeed()
    {
        return speed;
    }

    public final boolean isWrongWay()
    {
        return alignment < -0.3f;
    }

    public final int getRaceTime()
    {
        return raceTime;
    }

    /**
     * True only above 500, while addDamage already cuts top speed at exactly 500.
     */
    public boolean isWrecked()
    {
        return damage > 500;
    }

    public final int getLapCount()
    {
        return lapCount;
    }

    public final void removeFromWorld(World world)
    {
        System.out.println("------------------------------------ IronCar.removeFromWorld");
        world.removeChild(body);
    }

    public final Node getBody()
    {
        return body;
    }

    public final Node getChassis()
    {
        return chassis;
    }

    /**
     * Counts sections passed, where being in section 0 counts as having finished that lap. With 10
     * sections: lapCount 0 in section 9 gives 9, then section 0 gives 10, then lapCount 1 in
     * section 1 gives 11. The starting state gives 0.
     */
    public final int getProgress()
    {
        if (sectionIndex == 0)
            return (lapCount + 1) * sectionCount + sectionIndex;
        return lapCount * sectionCount + sectionIndex;
    }

    public static final int getTotalSections()
    {
        return Progress.lapsPerRace * sectionCount;
    }

    public final int getEstimatedTime()
    {
        // Before the finish, raceTime is scaled by 2 minus the ratio, so ratio 0.25 and raceTime
        // 1000 give 1750.
        float ratio = (float)(getProgress() - 1) / (Progress.lapsPerRace * sectionCount);
        if (ratio < 1.0f)
            return (int)(raceTime + raceTime * (1.0f - ratio));
        return raceTime;
    }

    public static final void setTrack(Track3D newTrack)
    {
        track = newTrack;
    }

    public static final void clearTrack()
    {
        track = null;
    }

    /**
     * Drops this car's references, so the car must not be updated afterwards. The static track,
     * template and scratch buffers are left untouched.
     */
    public void releaseResources()
    {
        cars = null;
        body = null;
        chassis = null;
        suspension = null;
        rig = null;
        wheelFL = null;
        wheelFR = null;
        wheelRL = null;
        wheelRR = null;
        shadow = null;
        origin = null;
        basePos = null;
        position = null;
        velocity = null;
        momentum = null;
        normal = null;
    }

    /**
     * The first car built loads the template and becomes its body, grafting in the turret and
     * wheel meshes from the full model. Every car then finds its shadow, reads the track origin,
     * and starts on the grid at cp_0's heading.
     */
    public IronCar(int index, World world, IronCar[] cars)
    {
        TextStack.push("IronCar");
        boolean first = false;
        this.index = index;
        this.cars = cars;

        // Every constructor resets the shared sectionCount from the current track.
        // prevSectionIndex starts as the last section, the one behind section 0.
        sectionCount = track.getPointCount();
        prevSectionIndex = sectionCount - 1;

        if (carTemplate == null)
        {
            first = true;
            carTemplate = (Node)GameUtils.loadModel("/car_ironman_template.m3g");
            body = carTemplate;
        }
        else
        {
            body = (Node)carTemplate.duplicate();
        }

        if (body != null)
        {
            // The model must nest chassis, suspension and rig as first children, in that order.
            chassis = ((Group)body).getChild(0);
            suspension = ((Group)chassis).getChild(0);
            rig = ((Group)suspension).getChild(0);
            wheelFL = GameUtils.findGroup(rig, 243309319);
            wheelFR = GameUtils.findGroup(rig, 1020367087);
            wheelRL = GameUtils.findGroup(rig, 249967419);
            wheelRR = GameUtils.findGroup(rig, 1013708987);

            float[] frontPos = new float[3];
            float[] rearPos = new float[3];

            suspension.getTranslation(frontPos);
            baseHeight = frontPos[2] - 0.01f;

            wheelFL.getTranslation(frontPos);
            wheelRL.getTranslation(rearPos);

            if (index != 0)
                GameUtils.findNode(body, 628511763);

            world.addChild(body);
            // Disabling picking keeps the car's own meshes out of pick results.
            body.setPickingEnable(false);

            TextStack.pop();
        }

        if (first && body != null)
        {
            Node template = (Node)GameUtils.loadModel("/car_ironman.m3g");
            if (template != null)
            {
                float[] turretPos = new float[3];

                // The turret is moved under rig and lowered by the suspension's height.
                Node turret = GameUtils.findNode(template, 1014975938);
                ((Group)template).removeChild(turret);
                ((Group)rig).addChild(turret);

                suspension.getTranslation(turretPos);
                turret.setTranslation(0.0f, 0.0f, 0.0f);
                turret.translate(0.0f, 0.0f, -turretPos[2]);

                int[] wheelIds = {951644615, 312031791, 958302715, 305373691};
                Node[] wheels = {wheelFL, wheelFR, wheelRL, wheelRR};

                // Each wheel mesh goes under its wheel group at zero offset, so it follows that
                // group's steer and bob transforms.
                for (int i = 0; i < 4; i++)
                {
                    Node wheelNode = GameUtils.findNode(template, wheelIds[i]);
                    ((Group)template).removeChild(wheelNode);
                    ((Group)wheels[i]).addChild(wheelNode);
                    wheelNode.setTranslation(0.0f, 0.0f, 0.0f);
                }
            }
        }

        shadow = GameUtils.findTransformGroup((Group)body, "sombra", true);

        Mesh shadowMesh = (Mesh)GameUtils.findByName(body, "sombra2");
        // Default colour 0 is ARGB black with zero alpha, used for vertices without their own
        // colours.
        shadowMesh.getVertexBuffer().setDefaultColor(0);

        track.getGroup().getTranslation(origin);

        float[] pointStart = new float[2];
        float[] pointEnd = new float[2];
        track.getPoint(1, 0, pointStart);
        track.getPoint(3, 0, pointEnd);

        // Cars start along section 0's kind 3 vector from its kind 1 point: index 0 at one third
        // of the way, index 1 at two thirds.
        pointEnd[0] = pointEnd[0] * (index + 1) / 3.0f;
        pointEnd[1] = pointEnd[1] * (index + 1) / 3.0f;
        VectorMath.add(basePos, pointStart, pointEnd);

        laneOffset = (index + 1) / 3.0f - 0.5f;

        float[] pos = new float[3];
        float[] startOrientation = new float[4];
        // getOrientation fills the angle followed by the axis. When the axis z is negative the
        // angle is negated, so for an axis along ±Z heading is the turn about +Z.
        Transformable start = GameUtils.findTransformGroup(world, "cp_0", true);
        start.getTranslation(pos);
        VectorMath.addInPlace(pos, origin);
        start.getOrientation(startOrientation);
        if (startOrientation[3] < 0.0f)
            heading = -startOrientation[0];
        else
            heading = startOrientation[0];

        visualHeading = heading;
        // Fixed start height. alignToGround corrects it once it runs.
        basePos[2] = -0.091f;
        body.setTranslation(basePos[0], basePos[1], basePos[2]);
        chassis.setOrientation(heading, 0.0f, 0.0f, 1.0f);

        VectorMath.copy(position, basePos);
        VectorMath.set(momentum, 0.0f, 0.0f, 0.0f);
        maxSpeed = maxSpeedBase;
    }
}
