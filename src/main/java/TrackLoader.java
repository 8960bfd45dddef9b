/*
 * Loads the M3G model for a numbered track into the world, optionally moving it to the translation
 * of a fixed node already there.
 */
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

final class TrackLoader
{
	private Group trackGroup;
	
	
	public final void loadTrack(World world, int trackNum, boolean keepPos)
	{
		Group oldParent;
		float[] vals = new float[3];
		
		// user ids of nodes in the world scene
		Node node = (Node) world.find(742013638);
		node.getTranslation(vals);
		
		trackGroup = (Group) GameUtils.loadModel("/track" + trackNum + ".m3g");
		// An M3G node can have only one parent, so the track is detached before addChild.
		oldParent = (Group) trackGroup.getParent();
		if (oldParent != null)
		{
			oldParent.removeChild(trackGroup);
		}
		world.addChild(trackGroup);
		if (keepPos)
		{
			trackGroup.setTranslation(vals[0], vals[1], vals[2]);
		}
	}
}
