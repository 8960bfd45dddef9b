import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

final class TrackLoader
{
	private Group trackGroup;
	
	
	/**
	 * Attaches the loaded track to the world, first detaching it from any parent; with keepPos it
	 * takes the translation read before loading.
	 */
	public final void loadTrack(World world, int trackNum, boolean keepPos)
	{
		final Group wrld = (Group) world;
		Group unwd;
		float[] vals = new float[3];
		
		// user ids of nodes in the world scene
		Node node = (Node)((Object3D) wrld).find(742013638);
		((Transformable) node).getTranslation(vals);
			
		String path = "/track"+trackNum+".m3g";
		
		trackGroup = (Group) GameUtils.loadModel(path);
		unwd = (Group) ((Node) trackGroup).getParent();
		if (unwd != null)
		{
			unwd.removeChild(trackGroup);
		}
		wrld.addChild(trackGroup);
		if (keepPos)
		{
			((Transformable) trackGroup).setTranslation(vals[0], vals[1], vals[2]);
		}
		
		
		
		((Object3D) wrld).find(258728499);
		
		
		
		
	}
}
