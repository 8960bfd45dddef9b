/*
 * Runs one power-up at a time: after a wait it appears at a random track position, and it is
 * collected when the car comes near or removed when its time runs out. update drives this cycle
 * once per frame; spin only animates.
 */
import java.util.Random;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

final class PowerUp
{
	public static int[] powerUpIds = {29, 30};
	
	protected Track3D track;
	
	protected World world;
	protected Node arrowNode;
	protected Node crossNode;
	protected Node activeNode;
	
	/**
	 * 1-based index into the track's power-up positions, or -1 while waiting; timer counts down
	 * the current phase.
	 */
	protected int targetIndex = -1;
	protected float timer = 0;
	protected int kind;
	/**
	 * Squared, so a hit means within 0.28 units in x and y; height is ignored.
	 */
	private static final float HIT_RADIUS_SQUARED = 0.0784f;
	private static final float TARGET_TIME = 50000;
	
	private static final float WAIT_TIME = 10000;
	
	protected int segmentCount;
	protected Random random = new Random();
	protected float angle;
	
	public PowerUp(Track3D track, World world)
	{
		this.track = track;
		this.world = world;
		this.segmentCount = this.track.powerupCount;
		
		arrowNode = (Group) GameUtils.loadModel("/power_up_flecha.m3g");
		crossNode = (Group) GameUtils.loadModel("/power_up_cruz.m3g");
	}
	
	
	/**
	 * Returns kind (0 arrow, 1 cross) on the frame of collection, else -1. Since timer starts at
	 * 0, the first positive delta shows one at once.
	 */
	public final int update(float carX, float carY, int delta)
	{
		if (targetIndex == -1)
		{
			timer -= delta;
			if (timer < 0)
			{
				activate();
			}
			return -1;
		}
		if (isHit(carX, carY, targetIndex))
		{
			deactivate();
			
			return kind;
		}
		
		timer -= delta;
		if (timer < 0)
		{
			deactivate();
		}
		
		return -1;
	}
	
	protected final boolean isHit(float x, float y, int lane)
	{
		float[] base = new float[3];
		track.getPowerupPos(lane-1, base);
		
		float dx = x - base[0];
		float dy = y - base[1];
		return (((dx * dx) + (dy * dy)) < HIT_RADIUS_SQUARED);
	}
	
	protected final void deactivate()
	{
		targetIndex = -1;
		timer = WAIT_TIME;
		world.removeChild(activeNode);
	}
	
	protected final void activate()
	{
		// nextInt needs track.powerupCount above zero; +1 makes the index 1-based, undone by the
		// -1 passed to getPowerupPos.
		targetIndex = random.nextInt(segmentCount) + 1;
		timer = TARGET_TIME;
		
		kind = random.nextInt(2);
		
		if (kind == 0)
		{
			activeNode = arrowNode;
		}
		else
		{
			activeNode = crossNode;
		}

		float[] initialPos = new float[3];
		track.getPowerupPos(targetIndex-1, initialPos);
		world.addChild(activeNode);
		activeNode.setTranslation(initialPos[0], initialPos[1], initialPos[2]);	}
	
	
	public final void spin(int delta)
	{
		if (targetIndex == -1) return;
		angle += (-0.030000001f * delta);
		activeNode.setOrientation(angle, 0, 0, 1);
	}
}
