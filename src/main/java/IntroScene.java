import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

/**
 * Intro cinematic played before the race screen. It runs two animated intro
 * sequences with the car attached and switches between the intro cameras.
 */
final class IntroScene extends GameState {
	// Index of the currently active intro camera.
	private int cameraIndex;
	
	// Animation positions at which the intro advances to the next camera.
	private static final int[] cameraTimes = {
		6666, 1333, 2466, 4066, 6732, 7598, 13264
	};
	
	// Main world containing the intro cameras.
	private World world;
	// Track loader used to set up the track in the world.
	private TrackLoader trackLoader;
	
	// Set once every loading part has run.
	private boolean carLoaded = false;
	// Car model attached to the intro sequences.
	private Node carNode;
	// Intro root node loaded for the first intro sequence.
	private Group introGroup;
	// Secondary intro root used for the later cinematic segment.
	private Group intro1Group;
	// Parent holder for the current intro car attachment point.
	private Group carParent;
	// Animation controller for the active intro sequence.
	private AnimationController animation;
	
	public IntroScene() {}
	
	/**
	 * Loads one part of the intro resources; the last part marks loading as complete.
	 */
	public final void loadPart(int part) {
		// update builds the scene only after part 4 sets carLoaded, so parts 0 to 3 must run
		// first.
		switch (part) {
		case 0:
			world = (World)GameUtils.loadModel("/main.m3g");
			break;
		case 1:
			introGroup = (Group)GameUtils.loadModel("/intro0.m3g");
			break;
		case 2:
			intro1Group = (Group)GameUtils.loadModel("/intro1.m3g");
			break;
		case 3:
			carNode = loadCar();
			break;
		case 4:
			carLoaded = true;
			break;
		}
	}
	
	/**
	 * Starts loading if the parts are not ready yet; otherwise sets up the world,
	 * the track, the car attachment and the first intro camera.
	 */
	public final void update() {
		// While parts are missing, update hands control to an IntroLoadingScreen wrapping this scene
		// instead of using the unset world.
		if (!carLoaded) {
			MainCanvas.setNextScreen(new IntroLoadingScreen(this));
		} else {
			GameUtils.setAspectRatio(world, (float)App.screenWidth / App.screenHeight);
			trackLoader = new TrackLoader();
			trackLoader.loadTrack(world, 0, true);
			world.addChild(introGroup);
			float[] actorPosition = new float[4];
			Node actors = (Node)world.find(173982020);
			actors.getTranslation(actorPosition);
			Node startSpot = (Node)world.find(742013638);
			float[] carPosition = new float[4];
			startSpot.getTranslation(carPosition);
			// The intro group is moved to the position of the node with this user ID, so its
			// animation plays at that spot on the track.
			introGroup.setTranslation(carPosition[0], carPosition[1], carPosition[2]);
			carParent = (Group)introGroup.find(65361094);
			carParent.addChild(carNode);
			animation = (AnimationController)introGroup.find(253469715);
			// Restarts the sequence clock at the current time, so getPosition in render returns
			// the time elapsed since this call.
			animation.setPosition(0.0F, (int)System.currentTimeMillis());
			showCamera(0);
		}
	}
	
	public final void reset() {
		// Release the intro scene objects.
		world = null;
		trackLoader = null;
		introGroup = null;
		intro1Group = null;
		carNode = null;
		carParent = null;
		animation = null;
		System.gc();
	}
	
	/**
	 * Advances the keyframed intro animation and hands the scene to the race screen
	 * after the last timed camera segment expires.
	 */
	protected final void render(Graphics gc) {
		// cameraTimes[0] is compared against the first sequence. startIntro1 restarts the clock at
		// 0, so entries 1 to 6 are measured in the second sequence's time.
		if (animation.getPosition((int)System.currentTimeMillis()) > cameraTimes[cameraIndex]) {
			// Entry 6 is the last one; when it expires the race starts.
			if (cameraIndex >= 6) {
				MainCanvas.setNextScreen(new RaceScreen());
			} else if (cameraIndex == 0) {
				// When the first camera segment expires, the whole intro sequence is swapped
				// instead of only the camera.
				startIntro1(cameraIndex + 1);
			} else {
				showCamera(cameraIndex + 1);
			}
		}
		
		world.animate((int)System.currentTimeMillis());
		App.renderScene(gc, world);
	}
	
	/**
	 * Skips the intro cinematic.
	 */
	protected final void onKeyPressed(int keyCode) {
		MainCanvas.setNextScreen(new RaceScreen());
	}
	
	private void startIntro1(int index) {
		// Switch from the first intro sequence to the second one
		carParent.removeChild(carNode);
		world.removeChild(introGroup);
		introGroup = null;
		animation = null;
		carParent = null;
		world.addChild(intro1Group);
		GameUtils.setAspectRatio(world, (float)App.screenWidth / App.screenHeight);
		float[] startPosition = new float[4];
		Node startSpot = (Node)world.find(742013638);
		startSpot.getTranslation(startPosition);
		intro1Group.setTranslation(startPosition[0], startPosition[1], startPosition[2]);
		carParent = (Group)intro1Group.find(264742189);
		carParent.addChild(carNode);
		Mesh shadow = (Mesh)intro1Group.find(GameUtils.hashString("sombra2_Ani1"));
		VertexBuffer buffer = shadow.getVertexBuffer();
		// Sets the ARGB default color to 0; this color is used when the buffer has no per-vertex
		// colors.
		buffer.setDefaultColor(0);
		setCamera((Camera)intro1Group.find(GameUtils.hashString("Camera_intro" + (index + 1))));
		animation = (AnimationController)intro1Group.find(288251626);
		animation.setPosition(0.0F, (int)System.currentTimeMillis());
		// intro1Group is now a child of world, so the world-wide camera lookup in showCamera can
		// find its cameras.
		showCamera(index);
	}
	
	/**
	 * Activates the intro camera with the given index in the main world.
	 */
	private void showCamera(int index) {
		setCamera((Camera)world.find(GameUtils.hashString("Camera_intro" + (index + 1))));
		cameraIndex = index;
	}
	
	private final Node loadCar() {
		Node car = (Node)GameUtils.loadModel("/car_ironman.m3g");
		Node cockpit = (Node)car.find(268591851);
		cockpit.setRenderingEnable(false);
		// Placing the car at the origin of its parent makes it follow the attachment group.
		car.setTranslation(0.0F, 0.0F, 0.0F);
		
		return car;
	}
	
	private void setCamera(Camera camera) {
		world.setActiveCamera(camera);
		GameUtils.setAspectRatio(world, (float)App.screenWidth / App.screenHeight);
	}
}
