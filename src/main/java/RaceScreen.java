/*
 * Runs the game as one canvas state machine: the int state names the screen, render measures the
 * frame time and calls paintAll, which advances logic through updateState, renders the M3G world,
 * then draws the HUD or menu and the soft-key labels. Keys and Commands are routed by state to
 * currentMenu, panel or dialog, while states 100, 110, 120 and 101 are the countdown, the live
 * race, the finish screen and the pause. A stage change goes through scheduleState: state 3 shows
 * a loading screen for a few frames, then loadStage builds the track, cars, power-ups and camera
 * rig, and clearStage tears them down. update must run first, since it opens the stores, creates
 * the shared Commands, and loads the world and car model that most methods use.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

final class RaceScreen extends GameState implements CommandListener {
	/**
	 * Drawn by paintAll as the loading screen in state 3, and by drawHud behind the best-times
	 * menu in state 21.
	 */
	public static final CachedImage menuBack = new CachedImage("/menu_back.png");
	/**
	 * Exists only between loadStage and clearStage. Outside a race it is null, and the world uses
	 * the camera found by id instead.
	 */
	protected CameraRig cameraRig = null;
	/**
	 * Laps the player has completed, copied from getLapCount. updateRace keeps the race running
	 * while it is below Progress.lapsPerRace, and it is also the next free index into lapTimes.
	 */
	protected int finishedCount = 0;
	protected int position;
	/**
	 * Race time in milliseconds. It grows only while updateRace's running branch runs, so it stops
	 * at the finish or at a wreck.
	 */
	protected int elapsedTime = 0;
	protected int lapTime = 0;
	protected int lastLapTime = 0;
	/**
	 * Final times per car, filled by onRaceEnd before clearStage releases the cars, then handed to
	 * SaveData.updateRanking.
	 */
	protected int[] carTimes = new int[2];
	/**
	 * Milliseconds spent in the current state. setState zeroes it and paintAll adds each frame's
	 * delta, which drives the countdown timing.
	 */
	private int stateTimer = 0;
	/**
	 * Zero means no previous frame, so render reports a delta of 0 for the next frame.
	 */
	private long lastFrameTime = 0L;
	private int frameDelta;
	private int frameCount = 0;
	/**
	 * Counts down from 2000 after each completed lap while drawHud flashes that lap's time in
	 * place of the total.
	 */
	protected int lapFlashTimer;
	/**
	 * One slot per lap. Integer.MAX_VALUE marks a lap not completed, which drawRaceStats treats as
	 * the end of the list.
	 */
	protected int[] lapTimes;
	/**
	 * Milliseconds the player has been facing the wrong way without a break.
	 */
	protected int wrongWayTime;
	/**
	 * -1 means not yet started. Otherwise updateState counts it down to 0, and it never goes below
	 * 0.
	 */
	protected int restTimer = -1;
	protected int powerUpBannerTimer;
	protected int damageBannerTimer;
	protected int damagePercent;
	protected World world;
	public Track3D track;
	protected IronCar[] cars;
	protected IronCar player;
	protected Node carNode;
	protected Group carParent = null;
	protected Object3D podium;
	protected AnimationController podiumAnim;
	protected Image2D backdrop = null;
	/**
	 * Starting state. update replaces it with 4 through resetToMenu.
	 */
	private int state = 200;
	/**
	 * Race state (100 or 110) that was interrupted by the pause state 101, restored on resume.
	 */
	private int returnState;
	protected PowerUp powerups;
	/**
	 * -1 while no power-up banner is showing. Otherwise it indexes PowerUp.powerUpIds.
	 */
	protected int powerupIndex = -1;
	protected int screenWidth, screenHeight;
	protected float backgroundX = 0.0F;
	/**
	 * Size of the crop window that loadBackground and scrollBackground cut from the backdrop
	 * image.
	 */
	public static int DESIGN_WIDTH = 320, DESIGN_HEIGHT = 240;
	/**
	 * Heights of the in-race top and bottom bar images. During states 100 to 119 the 3D viewport
	 * is shrunk by both.
	 */
	protected int topBarHeight = 0;
	protected int bottomBarHeight = 0;
	/**
	 * Static flag set when a race starts or resumes. drawHud then repaints both bars in full and
	 * clears it. During the countdown it also decides which cars updateState advances.
	 */
	public static boolean needsBackgroundRedraw = true;
	/**
	 * Last damage, lap and rank values drawn by drawHud. -1 forces the first draw, as does a
	 * damage value different from 0.
	 */
	protected int lastDamageShown = 0;
	protected int lastLapShown = -1;
	protected int lastRankShown = -1;
	/**
	 * Target state and loadStage index saved by scheduleState for the state-3 transition.
	 */
	private int nextState;
	private int nextStateArg;
	/**
	 * Frames of loading screen still to show before loadStage runs.
	 */
	private int transitionFrames;
	protected static final int[] labelIds = { 52, 52, 53, 16, 17, 18, 5, 52, 53, 72, 72, 72 };
	public Menu previousMenu, currentMenu;
	private CreditsScroller dialog = null;
	private MenuItem panel = null;
	Command leftCommand = null, rightCommand = null;
	/**
	 * Results of checkQualify: qualifies marks a new best time and canRetry marks a passed licence
	 * race. onRaceEnd reads and clears them.
	 */
	public boolean qualifies, canRetry;
	/**
	 * Allows one dispatchInput action per key press.
	 */
	private boolean inputReady = true;
	/**
	 * Shared lazily loaded image cache. Slot 0 is the go banner, 1 to 3 the countdown digits, 4
	 * the wrong-way image, 5 race over, 6 pause, 7 the menu top, 8 to 11 arrows, 12 and 13 the
	 * in-race bars, and 17 the best-times header. A null slot is loaded on first use.
	 */
	public static Image[] images = new Image[19];
	public static Image bottomBanner = null;

	public final void reset() {
	}

	protected final void render(Graphics graphics) {
		// The first frame after setState gets a delta of 0 because setState zeroed lastFrameTime.
		// paintAll then skips updateState for that frame, so the time spent loading in between
		// never reaches the game logic.
		long currentTimeMillis = System.currentTimeMillis();
		if (lastFrameTime == 0L) {
			frameDelta = 0;
		} else {
			frameDelta = (int) (currentTimeMillis - lastFrameTime);
			++frameCount;
		}

		lastFrameTime = currentTimeMillis;
		screenWidth = App.screenWidth;
		screenHeight = App.screenHeight;
		paintAll(graphics);
	}

	/**
	 * setSoftKey places a Command on the left or right soft key by its type, so the types chosen
	 * here decide each command's key. Labels come from Strings, so this must run after the strings
	 * are available.
	 */
	public static final void createCommands() {
		Navigation.cmdQuitApp = new Command(Strings.getString(67), Command.EXIT, 1);
		Navigation.cmdCancel = new Command(Strings.getString(62), Command.CANCEL, 1);
		Navigation.cmdBack = new Command(Strings.getString(63), Command.BACK, 2);
		Navigation.cmdMainMenu = new Command(Strings.getString(0), Command.BACK, 2);
		Navigation.cmdSelect = new Command(Strings.getString(64), Command.ITEM, 3);
		Navigation.cmdContinue = new Command(Strings.getString(65), Command.OK, 3);
		Navigation.cmdWhyLocked = new Command(Strings.getString(5), Command.SCREEN, 3);
		Navigation.cmdResume = new Command(Strings.getString(66), Command.ITEM, 3);
		Navigation.cmdQuit = new Command(Strings.getString(68), Command.ITEM, 3);
		Navigation.cmdYes = new Command(Strings.getString(70), Command.OK, 3);
		Navigation.cmdNo = new Command(Strings.getString(71), Command.BACK, 3);
		Navigation.cmdMenu = new Command(Strings.getString(69), Command.BACK, 3);
		Navigation.cmdResumeRace = new Command(Strings.getString(51), Command.ITEM, 3);
		Navigation.cmdExit = new Command(Strings.getString(38), Command.SCREEN, 3);
	}

	public final void update() {
		// Startup order matters: the stores are opened before any menu reads settings or records,
		// the Commands exist before any setSoftKey call, and world plus carNode are loaded before
		// resetToMenu builds the main menu.
		App.game.setCommandListener(this);
		GameUtils.random.setSeed(System.currentTimeMillis());
		Navigation.setScreen(this);

		// Runs once, filling name slot 1 with string 40. Slot 0 holds the player's name, used by
		// BestTimes.saveEntry.
		for (int i = 0; i < 1; ++i) {
			SaveData.names[i + 1] = Strings.getString(40 + i);
		}

		GameSettings.initKeyBindings();
		// openStore(false) failing means there is no store yet, so one is created and filled with
		// defaults. Otherwise the saved settings are read. The save data below follows the same
		// pattern.
		if (!GameSettings.openStore(false)) {
			GameSettings.openStore(true);
			GameSettings.writeDefaultSettings();
		} else {
			GameSettings.loadSettings();
		}

		if (!SaveData.open(false)) {
			SaveData.open(true);
			SaveData.reset();
		} else {
			SaveData.loadRecords();
		}

		createCommands();
		System.gc();
		world = (World) GameUtils.loadModel("/main.m3g");
		carNode = attachCar(world);
		resetToMenu();
	}

	public final int getLapTime(int index) {
		return lapTimes[index];
	}

	public final int getState() {
		return state;
	}

	/**
	 * Starting this banner cancels the damage banner, and showDamageBanner does the reverse, so only
	 * one shows.
	 */
	public final void showPowerUpBanner() {
		powerUpBannerTimer = 3000;
		damageBannerTimer = 0;
		// drawHud uses this value as the index into PowerUp.powerUpIds while the banner runs.
		powerupIndex = player.pendingPowerUp;
	}

	public final void showDamageBanner(int percent) {
		// drawHud shows the percent as "N %" under the damage label for 3000 ms, flashing during
		// the first 1200 ms.
		damageBannerTimer = 3000;
		powerUpBannerTimer = 0;
		damagePercent = percent;
	}

	protected final void loadBackground(int ms) {
		TextStack.push("loadBackground");
		// The backdrop is loaded once and kept across stages. Only its crop and mode are reapplied
		// to the world's Background.
		if (backdrop == null) {
			backdrop = (Image2D) GameUtils.loadModel("/back1.m3g");
		}

		Background background;
		(background = world.getBackground()).setImage(backdrop);
		background.setCrop((int) backgroundX, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
		// REPEAT on the x axis lets the crop window scroll past the image edge and wrap.
		background.setImageMode(Background.REPEAT, Background.BORDER);
		TextStack.pop();
	}

	protected final void scrollBackground(int delta) {
		Background background;
		if (world != null && (background = world.getBackground()) != null) {
			// The step uses int arithmetic, so a delta of 25 ms moves 6*25/60 = 2 units, and
			// deltas under 10 ms move nothing. Java's % keeps the sign of the left side, so the
			// value drifts negative and stays above -DESIGN_WIDTH.
			backgroundX = (backgroundX - 6 * delta / 60) % (float) DESIGN_WIDTH;
			background.setCrop((int) backgroundX, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
		}
	}

	public final void loadTrack(int trackIndex) {
		TextStack.push("loadTrack");
		// releaseTrack leaves track null, so each call builds a new Track3D before loading the
		// track into the world.
		releaseTrack();
		if (track == null) {
			track = new Track3D();
		}

		track.loadTrack(world, trackIndex);
		TextStack.pop();
	}

	public final void releaseTrack() {
		if (track != null) {
			track.unload(world);
			track = null;
		}

	}

	/**
	 * arg becomes the loadStage index. paintAll decrements transitionFrames on each state-3 frame,
	 * so with 3 the stage loads on the third frame, after the loading screen has been drawn.
	 */
	protected final void scheduleState(int arg, int next) {
		nextState = next;
		nextStateArg = arg;
		transitionFrames = 3;
		setState(3);
	}

	protected final void loadStage(int index)   {
		TextStack.push("loadStage");
		// The previous stage is torn down first: power-ups, track, camera rig, cars and lap times
		// are dropped before System.gc, so the old models are freed before the new ones load.
		powerups = null;
		releaseTrack();
		if (cameraRig != null) {
			cameraRig.detach(world);
			cameraRig = null;
		}

		if (images[14] != null) {
			images[14] = null;
		}

		lapTimes = null;
		if (cars != null) {
			// cars always holds exactly two entries, the player at 0 and one rival at 1, which
			// these fixed 0..1 loops rely on.
			for (int idx = 0; idx <= 1; ++idx) {
				cars[idx].releaseResources();
				cars[idx] = null;
			}

			cars = null;
		}

		System.gc();
		clearSoftKeys();
		setSoftKey(Navigation.cmdMenu);
		elapsedTime = 0;
		finishedCount = 0;
		lastLapTime = 0;
		lapTime = 0;
		lapFlashTimer = 0;
		if (currentMenu != null) {
			currentMenu.setCaption("");
		}

		// The track must be loaded first, since IronCar.setTrack, the cars, PowerUp and the camera
		// height all read track.
		loadTrack(index);
		loadBackground(0);
		loadRaceImages();
		// Hides the menu car model during the race. restoreCamera turns it back on.
		carNode.setRenderingEnable(false);
		IronCar.setTrack(track);
		cars = new IronCar[2];
		// Each car gets the shared cars array, which IronCar.resolveCollisions and computeRank
		// also use.
		player = cars[0] = new IronCar(0, world, cars);
		TextStack.push("ai_cars");

		for (int idx = 1; idx <= 1; ++idx) {
			cars[idx] = new AiRacer(idx, world, cars);
		}

		TextStack.pop();
		// Every lap starts as Integer.MAX_VALUE, meaning not completed.
		lapTimes = new int[Progress.lapsPerRace];
		for (int idx = 0; idx < Progress.lapsPerRace; ++idx) {
			lapTimes[idx] = Integer.MAX_VALUE;
		}

		TextStack.push("m_powerups");
		powerups = new PowerUp(track, world);
		TextStack.pop();
		cameraRig = new CameraRig(world);
		cameraRig.setHeight(track.getCameraHeight());
		cameraRig.follow(player);
		world.setActiveCamera(cameraRig.getCamera());
		// The camera's aspect ratio follows the viewport, e.g. 240 by 320 gives 0.75.
		GameUtils.setAspectRatio(world, (float) screenWidth / (float) screenHeight);
		lastDamageShown = 0;
		lastLapShown = -1;
		lastRankShown = -1;
		Object3D hidden;
		// If the world holds the node with this id, it is hidden for the race.
		if ((hidden = world.find(64783097)) != null) {
			((Node) hidden).setRenderingEnable(false);
		}

		TextStack.pop();
	}

	public final CameraRig getCamera() {
		return cameraRig;
	}

	protected final void loadArrowImages() {
		// Each slot loads only when empty. An IOException stops the remaining loads and leaves
		// their slots null.
		try {
			if (images[9] == null) {
				images[9] = Image.createImage("/arrow_up.png");
			}
			if (images[11] == null) {
				images[11] = Image.createImage("/arrow_down.png");
			}
			if (images[8] == null) {
				images[8] = Image.createImage("/arrow_180_up.png");
			}
			if (images[10] == null) {
				images[10] = Image.createImage("/arrow_180_down.png");
			}
			if (images[7] == null) {
				images[7] = Image.createImage("/menu_top.png");
			}

			images[7].getWidth();
		} catch (IOException e) {
		}

	}

	protected final void loadMenuTop() {
		try {
			if (images[7] == null) {
				images[7] = Image.createImage("/menu_top.png");
			}
			images[7].getWidth();
		} catch (IOException ex) {
		}

	}

	protected final void loadRaceImages() {
		Image image;
		TextStack.push("loadImageforCD");

		try {
			// The locale suffix picks a translated image, e.g. a locale of en gives /pause_en.png.
			// The digit and bar images have no suffix.
			String suffix = new StringBuffer().append("_").append(LocaleInfo.getLocale()).toString();
			if (images[1] == null) {
				image = Image.createImage("/digit1.png");
				images[1] = image;
			}

			if (images[2] == null) {
				image = Image.createImage("/digit2.png");
				images[2] = image;
			}

			if (images[3] == null) {
				image = Image.createImage("/digit3.png");
				images[3] = image;
			}

			if (images[0] == null) {
				image = Image.createImage(new StringBuffer().append("/digitgo").append(suffix).append(".png").toString());
				images[0] = image;
			}

			if (images[4] == null) {
				image = Image.createImage(new StringBuffer().append("/wrongway").append(suffix).append(".png").toString());
				images[4] = image;
			}

			if (images[6] == null) {
				image = Image.createImage(new StringBuffer().append("/pause").append(suffix).append(".png").toString());
				images[6] = image;
			}

			if (images[12] == null) {
				images[12] = Image.createImage("/top_ingame.png");
				// topBarHeight is assigned only in the same step that loads images[12], while
				// bottomBarHeight is read on every call.
				topBarHeight = images[12].getHeight();
			}

			if (images[13] == null) {
				images[13] = Image.createImage("/bot_ingame.png");
			}

			bottomBarHeight = images[13].getHeight();
		} catch (IOException ignore) {
		}

		TextStack.pop();
	}

	protected final void loadRaceOverImage() {
		try {
			String suffix = new StringBuffer().append("_").append(LocaleInfo.getLocale()).toString();
			if (images[5] == null) {
				images[5] = Image.createImage(new StringBuffer().append("/raceover").append(suffix).append(".png").toString());
			}
		} catch (IOException e) {
		}

	}

	/**
	 * The current menu becomes previousMenu, so the new menu can be given a parent to return to.
	 * Only one level is kept.
	 */
	private void swapMenu() {
		previousMenu = null;
		previousMenu = currentMenu;
		currentMenu = null;
	}

	protected final static void loadBestTimesImages() {
		try {
			if (images[17] == null) {
				images[17] = Image.createImage("/best_times.png");
			}
			if (images[9] == null) {
				images[9] = Image.createImage("/arrow_up.png");
			}
			if (images[11] == null) {
				images[11] = Image.createImage("/arrow_down.png");
			}
			if (images[8] == null) {
				images[8] = Image.createImage("/arrow_180_up.png");
			}
			if (images[10] == null) {
				images[10] = Image.createImage("/arrow_180_down.png");
			}
		} catch (IOException e) {
		}

	}

	protected final void updateState(int delta) {
		TextStack.push("ubr");
		// In the countdown and race states a long frame is capped at 120 ms, e.g. a 300 ms stall
		// advances the cars by 120 ms.
		if (state >= 100 && state <= 120 && delta > 120) {
			delta = 120;
		}

		// A pending key steers in the countdown and race states through KeyState.updateScroll, and
		// drives menus or panels elsewhere. The menu background scrolls only on frames without a
		// pending key.
		if (KeyState.inputPending && KeyState.lastKey != 0) {
			if (state == 110 || state == 100) {
				KeyState.updateScroll();
			} else {
				dispatchInput();
			}
		} else if (state < 100) {
			scrollBackground(frameDelta);
		}

		switch (state) {
		case 100:
			// While needsBackgroundRedraw is true, both cars get update and updateSector. Once
			// drawHud clears it, only car 1 gets updateSector.
			for (int idx = needsBackgroundRedraw ? 0 : 1; idx <= 1; ++idx) {
				if (needsBackgroundRedraw) {
					cars[idx].update(delta);
				}

				cars[idx].updateSector(delta, powerups);
			}

			if (stateTimer < 3500) {
				// During the countdown the camera advances at 40% of the frame time, e.g. a 50 ms
				// frame moves it 20 ms. After 3500 ms the race state 110 begins.
				cameraRig.update((int) (delta * 0.4F));
			} else {
				setState(110);
			}
			break;
		case 110:
			cameraRig.update(delta);
			updateRace(delta);
			break;
		case 120:
			// On the race-over screen the camera yaw grows by 2 each frame, so it circles the car.
			cameraRig.addYawOffset(2.0F);
			cameraRig.update(delta);
			break;
		case 200:
			// Reloads the world, rebuilds the main menu and schedules a stage load for the current
			// slot that ends in the race state 110.
			world = (World) GameUtils.loadModel("/main.m3g");
			previousMenu = null;
			currentMenu = null;
			currentMenu = new MainMenu(Fonts.monoFont, null, images[7]);
			currentMenu.selected = MainMenu.lastSelected;
			scheduleState(Progress.getSlot(), 110);
		}

		// Only a positive timer counts down, so the -1 value set at startup is left untouched.
		if (restTimer > 0) {
			restTimer -= delta;
			if (restTimer < 0) {
				restTimer = 0;
			}
		}

		// powerupIndex goes back to -1 as the banner ends. drawHud indexes PowerUp.powerUpIds with
		// it only while powerUpBannerTimer is above zero.
		if (powerUpBannerTimer > 0) {
			powerUpBannerTimer -= delta;
			if (powerUpBannerTimer <= 0) {
				powerUpBannerTimer = 0;
				powerupIndex = -1;
			}
		}

		if (damageBannerTimer > 0) {
			damageBannerTimer -= delta;
			if (damageBannerTimer <= 0) {
				damageBannerTimer = 0;
			}
		}

		TextStack.pop();
	}

	public final Node attachCar(Group carGroup) {
		// Any earlier car node is first detached from the group it was added to, so the car
		// appears only once in the scene.
		if (carNode != null && carParent != null) {
			carParent.removeChild(carNode);
			carNode = null;
			carParent = null;
		}

		Node node;
		// Loads a new car model and hides the child with this id before adding it to carGroup. The
		// caller stores the returned node.
		GameUtils.findNode(node = (Node) GameUtils.loadModel("/car_ironman.m3g"), 268591851).setRenderingEnable(false);
		carGroup.addChild(node);
		carParent = carGroup;
		node.setTranslation(0.0F, 0.0F, 0.0F);
		return node;
	}

	public final void showPodium() {
		try {
			// If the podium model fails to load, podium stays null and the scene is left
			// unchanged.
			podium = GameUtils.loadModel("/podium.m3g");
		} catch (Exception e) {
			podium = null;
		}

		if (podium != null) {
			world.addChild((Node) podium);
			float[] translation = new float[3];
			// The podium is placed at the translation of the world node with this id.
			GameUtils.findNode(world, 259492488).getTranslation(translation);
			((Node) podium).setTranslation(translation[0], translation[1], translation[2]);
			Group group = (Group) GameUtils.findNode(podium, 1012044474);

			// Removes carNode from every parent it is attached to, since a node can sit in only
			// one group before addChild.
			for (Group parent; (parent = (Group) carNode.getParent()) != null;) {
				parent.removeChild(carNode);
			}

			group.addChild(carNode);
			carNode.setTranslation(0.0F, 0.0F, 0.0F);
			// The podium view uses a camera found inside the car model. setPosition ties the
			// animation's time 0 to the current clock, so it plays from the start.
			world.setActiveCamera((Camera) GameUtils.findObject(carNode, 125356466));
			podiumAnim = (AnimationController) GameUtils.findObject(carNode, 415443472);
			podiumAnim.setPosition(0.0F, (int) System.currentTimeMillis());
		}

	}

	public final void hidePodium() {
		// Moves the car back into the world group with this id before the podium is removed, so
		// the car is not dropped along with the podium.
		if (podium != null) {
			Group group = (Group) GameUtils.findNode(podium, 1012044474);
			Group group2 = (Group) GameUtils.findNode(world, 776394329);
			group.removeChild(carNode);
			group2.addChild(carNode);
			carNode.setTranslation(0.0F, 0.0F, 0.0F);
		}

		if (podium != null) {
			world.removeChild((Node) podium);
		}

		podium = null;
		podiumAnim = null;
		restoreCamera();
	}

	public final void resetToMenu() {
		clearSoftKeys();
		// Tears down any race, then shows the main menu in state 4 with its last selection
		// restored.
		clearStage();
		loadMenuTop();
		previousMenu = null;
		currentMenu = null;
		currentMenu = new MainMenu(Fonts.monoFont, null, images[7]);
		currentMenu.selected = MainMenu.lastSelected;
		// -1 means the timer never started, so it is set to 700 ms only on the first return to
		// the menu.
		if (restTimer == -1) {
			restTimer = 700;
		}

		setState(4);
	}

	protected final void restoreCamera() {
		// Reattaches the car if it was never created. Otherwise it shows again the car that
		// loadStage hid.
		if (carNode == null) {
			carNode = attachCar(world);
		} else {
			carNode.setRenderingEnable(true);
		}

		world.setActiveCamera((Camera) world.find(125356466));
	}

	protected final void clearStage() {
		releaseTrack();
		if (cars != null) {
			// Each car is removed from the world before its resources are released. Null slots are
			// skipped, so a partly built stage can still be cleared.
			for (int i = 0; i <= 1; ++i) {
				if (cars[i] != null) {
					cars[i].removeFromWorld(world);
					cars[i].releaseResources();
					cars[i] = null;
				}
			}

			cars = null;
		}

		if (powerups != null) {
			powerups.deactivate();
			powerups = null;
		}

		lapTimes = null;
		// Only when a race camera existed is the menu camera with this id restored, along with the
		// aspect ratio for the full screen.
		if (cameraRig != null) {
			cameraRig.detach(world);
			cameraRig = null;
			world.setActiveCamera((Camera) world.find(125356466));
			GameUtils.setAspectRatio(world, (float) screenWidth / (float) screenHeight);
		}

		if (images[14] != null) {
			images[14] = null;
		}

		wrongWayTime = 0;
		powerUpBannerTimer = 0;
		System.gc();
	}

	/**
	 * cmdContinue takes the right key. cmdBack or cmdMainMenu, both BACK type, then take the left.
	 */
	public final void showTrackInfo() {
		clearSoftKeys();
		// Outside quick race, the saved championship state is copied into Progress before the
		// track info is shown.
		if (!Progress.quickRace) {
			SaveData.applyStateToProgress();
		}

		setSoftKey(Navigation.cmdContinue);
		if (Progress.quickRace) {
			setSoftKey(Navigation.cmdBack);
		} else {
			setSoftKey(Navigation.cmdMainMenu);
		}

		// TrackInfoMenu runs without a loaded stage, so an empty Track3D is made if none exists.
		if (track == null) {
			track = new Track3D();
		}

		loadMenuTop();
		swapMenu();
		currentMenu = new TrackInfoMenu(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), previousMenu, images[7]);
		setState(18);
	}

	public final void showOptionsMenu() {
		clearSoftKeys();
		swapMenu();
		currentMenu = new SettingsMenu(Fonts.monoFont, previousMenu, images[7]);
		setState(5);
	}

	public final void showResetBestTimes() {
		clearSoftKeys();
		swapMenu();
		currentMenu = new ResetTimesMenu(Fonts.monoFont, previousMenu, images[7]);
		setState(6);
	}

	public final void showSoundMenu() {
		clearSoftKeys();
		swapMenu();
		currentMenu = new SoundMenu(Fonts.monoFont, previousMenu, images[7]);
		setState(11);
	}

	public final void showStageSelect() {
		clearSoftKeys();
		swapMenu();
		currentMenu = new StageMenu(Fonts.monoFont, previousMenu, images[7]);
		setState(14);
	}

	public final void showBestTimes() {
		// State 21 draws menuBack behind the ranking menu, and its only soft key is cmdContinue.
		clearSoftKeys();
		setSoftKey(Navigation.cmdContinue);
		setState(21);
		loadBestTimesImages();
		swapMenu();
		currentMenu = new RankingMenu(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), previousMenu, images[17]);
	}

	public final void startRace() {
		// Loads the stage for the current slot through the state-3 transition and then starts the
		// countdown state 100. needsBackgroundRedraw makes the HUD bars draw in full on the first
		// race frame.
		scheduleState(Progress.getSlot(), 100);
		needsBackgroundRedraw = true;
		KeyState.lastDirection = false;
		KeyState.directionToggle = false;
	}

	public final void showChampionshipMenu() {
		clearSoftKeys();
		loadMenuTop();
		setState(12);
		swapMenu();
		currentMenu = new NewGameMenu(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), previousMenu, images[7]);
	}

	public final void showNameEntry(Object value) {
		clearSoftKeys();
		loadArrowImages();
		// State 49 hands input to this NameEntry panel. onRaceEnd opens it when a quick-race best
		// time has no stored player name yet.
		panel = new NameEntry(66, 53, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), value, images[7], Strings.getString(37));
		setSoftKey(Navigation.cmdContinue);
		setSoftKey(Navigation.cmdExit);
		setState(49);
	}

	public final void showConfirm(Object value) {
		clearSoftKeys();
		setState(31);
		loadMenuTop();
		panel = new MessageScreen(66, 53, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), value, images[7], Strings.getString(52), Strings.getString(83));
		setSoftKey(Navigation.cmdCancel);
		setSoftKey(Navigation.cmdContinue);
	}

	public final void showExitConfirm(Object value) {
		clearSoftKeys();
		// State 1212 is routed like the other panel states, but this panel is centred vertically
		// and takes Yes and No keys.
		setState(1212);
		loadMenuTop();
		panel = new MessageScreen(66, App.screenHeight / 2, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), value, images[7], "", Strings.getString(97));
		setSoftKey(Navigation.cmdYes);
		setSoftKey(Navigation.cmdNo);
	}

	public final void showStageLost(Object value) {
		clearSoftKeys();
		setState(45);
		loadMenuTop();
		panel = new MessageScreen(66, 53, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), value, images[7], Strings.getString(52), Strings.getString(94));
		setSoftKey(Navigation.cmdContinue);
	}

	public final void showLicenceNotice() {
		clearSoftKeys();
		setState(34);
		loadMenuTop();
		panel = new MessageScreen(66, 53, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, images[7], Strings.getString(53), Strings.getString(85));
		setSoftKey(Navigation.cmdContinue);
		setSoftKey(Navigation.cmdBack);
	}

	public final void showStageIntro() {
		String text = "";
		int stringId = 0;
		// Save states 9, 14 and 24 each pick a title and body text. Any other state leaves an
		// empty title and string 0 as the body.
		switch (SaveData.getState()) {
		case 9:
			text = new StringBuffer().append(text).append(Strings.getString(16)).toString();
			stringId = 88;
			break;
		case 14:
			text = new StringBuffer().append(text).append(Strings.getString(17)).toString();
			stringId = 89;
			break;
		case 24:
			text = new StringBuffer().append(text).append(Strings.getString(18)).toString();
			stringId = 90;
		}

		clearSoftKeys();
		loadMenuTop();
		panel = new MessageScreen(66, 53, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, images[7], text, Strings.getString(stringId));
		// In save state 24 the title is drawn at the left caption position.
		if (SaveData.getState() == 24) {
			panel.setLabelPosition(Menu.CAPTION_X_LEFT, Menu.CAPTION_Y);
		}

		setSoftKey(Navigation.cmdContinue);
		setState(41);
	}

	public final void showRaceSelect() {
		clearSoftKeys();
		swapMenu();
		currentMenu = new RaceSelectMenu(Fonts.monoFont, previousMenu, images[7]);
		setState(15);
	}

	public final void showLockedStageInfo(Object value) {
		clearSoftKeys();
		panel = new MessageScreen(66, 53, Fonts.labelFont, value, images[7], Strings.getString(5), Strings.getString(84));
		setSoftKey(Navigation.cmdBack);
		setState(30);
	}

	public final void showLicenceFailed() {
		clearSoftKeys();
		loadMenuTop();
		panel = new MessageScreen(66, 53, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, images[7], Strings.getString(52), Strings.getString(86));
		setSoftKey(Navigation.cmdYes);
		setSoftKey(Navigation.cmdNo);
		setState(39);
	}

	public final void showLicencePassed() {
		clearSoftKeys();
		loadMenuTop();
		panel = new MessageScreen(66, 53, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, images[7], Strings.getString(53), Strings.getString(87));
		setSoftKey(Navigation.cmdContinue);
		setState(37);
	}

	public final void showStageWon(int endState) {
		int stringId = 0;
		clearSoftKeys();
		// The podium scene is set up before the message panel, and hidePodium later undoes it.
		showPodium();
		// endState 42, 43 or 44 unlocks level 1, 2 or 3. Any other value leaves the level
		// unchanged and uses string 0.
		switch (endState) {
		case 42:
			stringId = 91;
			GameSettings.setMaxLevel(1);
			break;
		case 43:
			stringId = 92;
			GameSettings.setMaxLevel(2);
			break;
		case 44:
			stringId = 93;
			GameSettings.setMaxLevel(3);
		}

		loadMenuTop();
		panel = new MessageScreen(66, 53, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), null, images[7], Strings.getString(72), Strings.getString(stringId));
		setSoftKey(Navigation.cmdContinue);
		setState(endState);
	}

	public final void showRaceResults() {
		clearSoftKeys();
		// States 20, 22 and 23 each show a RankingMenu with the best-times header and cmdContinue.
		setState(20);
		loadBestTimesImages();
		swapMenu();
		currentMenu = new RankingMenu(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), previousMenu, images[17]);
		setSoftKey(Navigation.cmdContinue);
	}

	public final void showRacePoints() {
		clearSoftKeys();
		setState(22);
		loadBestTimesImages();
		swapMenu();
		currentMenu = new RankingMenu(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), previousMenu, images[17]);
		setSoftKey(Navigation.cmdContinue);
	}

	public final void showTotalPoints() {
		clearSoftKeys();
		setState(23);
		loadBestTimesImages();
		swapMenu();
		currentMenu = new RankingMenu(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), previousMenu, images[17]);
		setSoftKey(Navigation.cmdContinue);
	}

	public final void showAbout() {
		clearSoftKeys();
		// Both dialogs are CreditsScroller instances that get this screen for their callbacks.
		// They use states 25 and 27, which the paint, input and command switches route to dialog.
		dialog = new CreditsScroller(Strings.getString(9), Strings.getString(96), Fonts.tinyFont, this, images[7]);
		setState(25);
	}

	public final void showHelp() {
		clearSoftKeys();
		dialog = new CreditsScroller(Strings.getString(5), Strings.getString(95), Fonts.tinyFont, this, images[7]);
		setState(27);
	}

	public final void drawRaceOver(Graphics graphics) {
		loadRaceOverImage();
		graphics.drawImage(images[5], graphics.getClipWidth() / 2, 10, 17);
		graphics.setFont(Fonts.smallFont);
		// Drawn twice: first in black shifted by 1 pixel as a shadow, then in colour at the exact
		// position.
		drawRaceStats(graphics, false);
		drawRaceStats(graphics, true);
	}

	final void drawRaceStats(Graphics graphics, boolean showLabels) {
		int lineHeight = graphics.getFont().getHeight();
		// The three headings sit two lines apart, with values one line below each. For example, a
		// 12-pixel font puts the time heading at y, the position heading at y+24, the lap heading
		// at y+48 and lap k's time at y+48+12(k+1).
		int currentY = 15 + images[5].getHeight() + (showLabels ? 0 : 1);
		int secondLineY = currentY + (int) (lineHeight * 2.0F);
		int thirdLineY = currentY + (int) (lineHeight * 4.0F);
		int centerX = graphics.getClipWidth() / 2 + (showLabels ? 0 : 1);
		if (!player.isWrecked()) {
			if (showLabels) {
				graphics.setColor(16752677);
			} else {
				graphics.setColor(0);
			}

			graphics.drawString(Strings.getString(10), centerX, currentY, 17);
			graphics.drawString(Strings.getString(11), centerX, secondLineY, 17);
			graphics.drawString(Strings.getString(12), centerX, thirdLineY, 17);
			if (showLabels) {
				graphics.setColor(16777215);
			} else {
				graphics.setColor(0);
			}

			graphics.drawString(GameUtils.formatTime(elapsedTime), centerX, currentY + lineHeight, 17);
			graphics.drawString(Integer.toString(position), centerX, secondLineY + lineHeight, 17);

			for (int lap = 0; lap < Progress.lapsPerRace; ++lap) {
				// Listing stops at the first lap not completed, which is drawn with string 13 in
				// place of a time.
				if (getLapTime(lap) == Integer.MAX_VALUE) {
					graphics.drawString(Strings.getString(13), centerX, thirdLineY + lineHeight * (lap + 1), 17);
					return;
				}

				graphics.drawString(GameUtils.formatTime(getLapTime(lap)), centerX, thirdLineY + lineHeight * (lap + 1), 17);
			}
		} else {
			if (showLabels) {
				graphics.setColor(16759103);
			} else {
				graphics.setColor(0);
			}

			// A wrecked player sees only string 14 in place of the stats.
			graphics.drawString(Strings.getString(14), centerX, currentY, 17);
		}

	}

	public final void drawPause(Graphics graphics) {
		graphics.drawImage(images[6], screenWidth / 2, screenHeight / 2 - 20, 17);
	}

	protected final void clearSoftKeys() {
		// clearCommand clears a slot by command type, so clearing this set of commands empties
		// both soft keys.
		clearCommand(Navigation.cmdQuitApp);
		clearCommand(Navigation.cmdBack);
		clearCommand(Navigation.cmdCancel);
		clearCommand(Navigation.cmdMainMenu);
		clearCommand(Navigation.cmdWhyLocked);
		clearCommand(Navigation.cmdContinue);
		clearCommand(Navigation.cmdSelect);
		clearCommand(Navigation.cmdResume);
		clearCommand(Navigation.cmdQuit);
		clearCommand(Navigation.cmdYes);
		clearCommand(Navigation.cmdNo);
		clearCommand(Navigation.cmdMenu);
		clearCommand(Navigation.cmdResumeRace);
		clearCommand(Navigation.cmdExit);
	}

	protected final void setState(int newState) {
		// Every state change resets the timers. The next frame therefore has a delta of 0 and
		// stateTimer starts from zero.
		state = newState;
		stateTimer = 0;
		frameDelta = 0;
		lastFrameTime = 0L;
		frameCount = 0;
		System.gc();
	}

	public final void checkQualify() {
		canRetry = false;
		qualifies = false;
		if (!Progress.quickRace) {
			switch (SaveData.getState()) {
			// Save state 0 is the licence race. Its time limit, 65000 ms, is the one drawPanel
			// shows on the licence notice.
			case 0:
				// canRetry is set for a time under 65000 ms with isWrecked false; onRaceEnd then
				// passes the licence.
				if (elapsedTime < 65000 && !player.isWrecked()) {
					canRetry = true;
				}
				break;
			// In the championship states a finished race advances the save state by one within
			// each block: 10 to 13, 20 to 23 and 30 to 33.
			case 10:
				SaveData.setState(11);
				break;
			case 11:
				SaveData.setState(12);
				break;
			case 12:
				SaveData.setState(13);
				break;
			case 20:
				SaveData.setState(21);
				break;
			case 21:
				SaveData.setState(22);
				break;
			case 22:
				SaveData.setState(23);
				break;
			case 30:
				SaveData.setState(31);
				break;
			case 31:
				SaveData.setState(32);
				break;
			case 32:
				SaveData.setState(33);
			}
		}

		int best = BestTimes.readBestTime(Progress.getSlot());
		// A stored best time of 0 means none yet, so any finished race qualifies. A wrecked player
		// never qualifies.
		if ((elapsedTime < best || best == 0) && !player.isWrecked()) {
			qualifies = true;
		}

	}

	public final void updateRace(int delta) {
		TextStack.push("updateRace");
		position = computeRank();
		// The race runs while laps remain and the player is not wrecked. Otherwise this frame ends
		// it.
		if (finishedCount < Progress.lapsPerRace && !player.isWrecked()) {
			elapsedTime += delta;
			lapTime += delta;
			if (lastLapTime > 0) {
				lapFlashTimer -= delta;
			}

			// All cars move before collisions are resolved, and sectors and power-ups are checked
			// only after positions are settled.
			for (int idx = 0; idx <= 1; ++idx) {
				cars[idx].update(delta);
			}

			IronCar.resolveCollisions(cars);

			for (int idx = 0; idx <= 1; ++idx) {
				cars[idx].updateSector(delta, powerups);
			}

			cameraRig.update(delta);
			// getLapCount may jump by more than one. Only the slot at the old finishedCount is
			// filled; skipped slots keep Integer.MAX_VALUE. lastLapTime holds the lap just finished,
			// which lapFlashTimer shows for 2000 ms.
			if (player.getLapCount() > finishedCount) {
				lapTimes[finishedCount] = lapTime;
				finishedCount = player.getLapCount();
				lastLapTime = lapTime;
				lapTime = 0;
				lapFlashTimer = 2000;
			}

			// Accumulates while the player faces the wrong way; drawHud shows the wrong-way image
			// after 500 ms.
			if (player.isWrongWay()) {
				wrongWayTime += delta;
			} else {
				wrongWayTime = 0;
			}

			powerups.spin(delta);
		} else {
			// Ending the race clears the steering flags and soft keys, leaves only cmdContinue,
			// restores the full-screen aspect ratio, enters state 120 and then settles
			// qualification.
			KeyState.lastDirection = false;
			KeyState.directionToggle = false;
			clearSoftKeys();
			setSoftKey(Navigation.cmdContinue);
			GameUtils.setAspectRatio(world, (float) screenWidth / (float) screenHeight);
			setState(120);
			checkQualify();
		}

		TextStack.pop();
	}

	public final void paintAll(Graphics graphics) {
		try {
			TextStack.push("paintAll");
			// State 666666 only fills the screen with one colour and draws nothing else.
			if (state == 666666) {
				graphics.setColor(16711680);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				TextStack.pop();
				return;
			}

			// State 3 draws only the loading screen. Once transitionFrames runs out, the scheduled
			// stage is loaded and the target state entered.
			if (state == 3) {
				GameUtils.drawLoadingScreen(graphics, menuBack);
				if (--transitionFrames <= 0) {
					loadStage(nextStateArg);
					setState(nextState);
				}

				TextStack.pop();
				return;
			}

			// Logic advances only on frames with a measured delta, so the first frame of each
			// state only draws.
			if (frameDelta > 0) {
				updateState(frameDelta);
			}

			// The 3D world is drawn in states below 4 and above 30. Menu states 4 to 30 draw only
			// their 2D menus.
			if ((state < 4 || state > 30) && world != null) {
				try {
					App.graphics3D.bindTarget(graphics);
					if (state >= 100 && state < 120) {
						// Race states render between the bars, e.g. a 240-pixel screen with 20-
						// and 30-pixel bars gets a 190-pixel viewport starting at y 20.
						App.graphics3D.setViewport(0, topBarHeight, screenWidth, screenHeight - topBarHeight - bottomBarHeight);
					} else {
						App.graphics3D.setViewport(0, 0, screenWidth, screenHeight);
					}

					App.graphics3D.render(world);
				} finally {
					// releaseTarget is in finally, so Graphics3D is unbound even if rendering
					// throws.
					App.graphics3D.releaseTarget();
				}
			}

			drawHud(graphics);
			drawSoftKeys(graphics);
			// stateTimer advances after drawing, so the countdown image for a given time shows
			// before that time counts.
			stateTimer += frameDelta;
			TextStack.pop();
		} catch (Throwable ignore) {
			return;
		}

	}

	protected final void drawSoftKeys(Graphics graphics) {
		// No soft-key labels are drawn during the countdown.
		if (state == 100) {
			return;
		}

		if (bottomBanner != null) {
			graphics.drawImage(bottomBanner, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		}

		graphics.setFont(FontDefaults.font);
		graphics.setColor(16759103);
		// In the pause and race states the labels are raised by 26 pixels, from y 176 to 150.
		int offset = state != 101 && state != 110 ? 0 : -26;
		if (leftCommand != null) {
			graphics.drawString(leftCommand.getLabel(), 2, 176 + offset, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (rightCommand != null) {
			graphics.drawString(rightCommand.getLabel(), 130, 176 + offset, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Rank is 1 plus the number of rivals with more progress, so a tie keeps the player ahead. A
	 * player with isWrecked true is always 2nd. After the last lap a rival counts ahead only if
	 * its progress exceeds the total section count.
	 */
	protected final int computeRank() {
		int rank;
		if (player.isWrecked()) {
			rank = 2;
		} else if (finishedCount < Progress.lapsPerRace) {
			int[] progress = new int[2];

			for (int idx = 0; idx <= 1; ++idx) {
				progress[idx] = cars[idx].getProgress();
			}

			rank = 1;

			for (int idx = 1; idx <= 1; ++idx) {
				if (progress[idx] > progress[0]) {
					++rank;
				}
			}
		} else {
			// After the last lap only a rival past the total section count counts as ahead.
			rank = 1;

			for (int idx = 1; idx <= 1; ++idx) {
				if (cars[idx].getProgress() > IronCar.getTotalSections()) {
					++rank;
				}
			}
		}

		return rank;
	}

	/**
	 * The race HUD is drawn incrementally. Lap, rank and damage are repainted only when their
	 * cached value (lastLapShown, lastRankShown, lastDamageShown) changes, so it relies on
	 * earlier pixels staying on screen. needsBackgroundRedraw forces a full redraw and resets
	 * those caches.
	 */
	protected final void drawHud(Graphics graphics) {
		TextStack.push("draw2D");
		graphics.setFont(Fonts.smallFont);
		int textColor = 16553218;
		// The bar and timer drawing below runs only in states 100 to 119, the countdown and the
		// live race.
		if (state >= 100 && state < 120) {
			if (needsBackgroundRedraw) {
				graphics.drawImage(images[12], 0, 0, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(images[13], 0, 175, Graphics.BOTTOM | Graphics.LEFT);
				needsBackgroundRedraw = false;
				lastDamageShown = 0;
				lastLapShown = -1;
				lastRankShown = -1;
			}

			if (damageBannerTimer > 0) {
				int flashColor;
				// Flashes for the first 1200 ms of the 3000 ms banner, switching colour every 100
				// ms: 2850/100 = 28 is even and uses the first colour, while 2950/100 = 29 uses
				// the second.
				if (damageBannerTimer / 100 % 2 == 0 && damageBannerTimer > 1800) {
					flashColor = 16777215;
				} else {
					flashColor = 16752677;
				}

				Font font = graphics.getFont();
				graphics.setFont(Fonts.largeFont);
				drawLabel(graphics, 47, null, screenWidth / 2, 30, flashColor, 17);
				drawLabel(graphics, 48, new StringBuffer().append("").append(damagePercent).append(" %").toString(), screenWidth / 2, 30 + graphics.getFont().getHeight(), flashColor, 17);
				graphics.setFont(font);
			}

			int damage;
			if ((damage = player.damage) != lastDamageShown) {
				// Scales damage out of 500 onto 60 pixels, e.g. damage 250 gives a 30-pixel bar.
				int barWidth = (int) ((float) damage / 500.0F * 60.0F);
				// A lower damage value means a shorter bar, so that part of the bottom bar image
				// is first copied back to erase the old bar.
				if (damage < lastDamageShown) {
					graphics.drawRegion(images[13], 64, 3, 60, 13, 0, 64, 160, 20);
				}

				graphics.setColor(7162112);
				graphics.fillRect(64, 160, barWidth, 2);
				graphics.setColor(textColor);
				graphics.fillRect(64, 162, barWidth, 11);
				lastDamageShown = damage;
			}

			if (finishedCount != lastLapShown) {
				// A lap change redraws the whole top bar image, then the lap label with
				// finishedCount + 1, e.g. "1" on the first lap.
				graphics.drawImage(images[12], 0, 0, 0);
				drawLabel(graphics, 44, new StringBuffer().append("").append(finishedCount + 1).toString(), 8, 4, textColor, 20);
				lastLapShown = finishedCount;
			}

			if (lastRankShown != position) {
				// Copies the rank area back from the bottom bar image before writing the new rank
				// over it.
				graphics.drawRegion(images[13], 7, 3, 54, 13, 0, 7, 160, 20);
				drawLabel(graphics, 46, new StringBuffer().append("").append(position).toString(), 10, 161, textColor, 20);
				lastRankShown = position;
			}

			if (wrongWayTime > 500) {
				graphics.drawImage(images[4], screenWidth / 2, screenHeight / 2 - 20, 17);
			}

			if (powerUpBannerTimer > 0) {
				int flashColor;
				if (powerUpBannerTimer / 100 % 2 == 0 && powerUpBannerTimer > 1800) {
					flashColor = 16777215;
				} else {
					flashColor = 16752677;
				}

				Font font = graphics.getFont();
				graphics.setFont(Fonts.largeFont);
				// powerupIndex is not -1 here, because the banner timer and the index are reset
				// together in updateState.
				drawLabel(graphics, PowerUp.powerUpIds[powerupIndex], null, screenWidth / 2, 30, flashColor, 17);
				drawLabel(graphics, 43, null, screenWidth / 2, 30 + graphics.getFont().getHeight() + 2, flashColor, 17);
				graphics.setFont(font);
			}

			String text;
			if (lapFlashTimer > 0) {
				// During the 2000 ms lap flash the text alternates colour every 100 ms and shows
				// the finished lap's time. Otherwise it shows the total race time.
				if (lapFlashTimer / 100 % 2 == 0) {
					textColor = 16777215;
				} else {
					textColor = 16752677;
				}

				text = GameUtils.formatTime(lastLapTime);
			} else {
				graphics.setColor(16752677);
				text = GameUtils.formatTime(elapsedTime);
			}

			// The clip limits the redraw to the timer box, so only that part of the top bar is
			// erased and repainted each frame. The clip is then reset to a 132 by 176 area.
			graphics.setClip(62, 3, 100, 14);
			graphics.drawImage(images[12], 0, 0, 0);
			drawLabel(graphics, -1, text, 70, 4, textColor, 20);
			graphics.setClip(0, 0, 132, 176);
		}

		switch (state) {
		case 21:
			// State 21 falls through after drawing menuBack, so the menu is painted over it like
			// the other menu states.
			graphics.drawImage(menuBack.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
		case 4:
		case 5:
		case 6:
		case 11:
		case 12:
		case 14:
		case 15:
		case 18:
		case 20:
		case 22:
		case 23:
			currentMenu.paint(graphics);
			if (state == 14) {
				((StageMenu) currentMenu).paintBlink(graphics);
			}
			break;
		case 25:
		case 27:
			dialog.paintScroller(graphics);
			break;
		case 30:
		case 31:
		case 32:
		case 34:
		case 37:
		case 39:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 49:
		case 50:
		case 1212:
			drawPanel(graphics);
			break;
		case 100:
			// The countdown shows digit 3, then 2, then 1, one second each, then the go banner for
			// 500 ms. updateState switches to state 110 at 3500 ms.
			if (stateTimer < 1000) {
				graphics.drawImage(images[3], screenWidth / 2, screenHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
			} else if (stateTimer < 2000) {
				graphics.drawImage(images[2], screenWidth / 2, screenHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
			} else if (stateTimer < 3000) {
				graphics.drawImage(images[1], screenWidth / 2, screenHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
			} else if (stateTimer < 3500) {
				// the "go" banner slides to the right over the last half second
				int offsetX = (int) ((float) (screenWidth / 2) / 500.0F * (stateTimer - 3000));
				// For example, a 240-pixel-wide screen at stateTimer 3250 gives (120 / 500) * 250
				// = 60, so the banner is centred at x 180.
				graphics.drawImage(images[0], screenWidth / 2 + offsetX, screenHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
		case 101:
			drawPause(graphics);
			break;
		case 120:
			drawRaceOver(graphics);
		}

		TextStack.pop();
	}

	final void drawPanel(Graphics graphics) {
		panel.paint(graphics);
		// The licence notice (state 34) also shows the 65000 ms time limit, as a black copy offset
		// by 1 pixel under a coloured one.
		if (state == 34) {
			Font font = graphics.getFont();
			graphics.setFont(Font.getFont(font.getFace(), Font.STYLE_PLAIN, font.getSize()));
			int baseY = 33 + screenHeight / 2 + graphics.getFont().getHeight();
			graphics.setColor(0);
			drawText(graphics, GameUtils.formatTime(65000), 67, baseY + 1, 17);
			graphics.setColor(16759103);
			drawText(graphics, GameUtils.formatTime(65000), 66, baseY, 17);
			graphics.setFont(font);
		}

	}

	public static final void drawText(Graphics graphics, String text, int x, int y, int anchor) {
		graphics.drawString(text, x, y, anchor);
	}

	public static final void drawLabel(Graphics graphics, int stringId, String suffix, int x, int y, int color, int anchor) {
		// The timer passes -1 as stringId, so the text is whatever Strings returns for -1 followed
		// by the time.
		String text = Strings.getString(stringId);
		if (suffix != null) {
			text = new StringBuffer().append(text).append(suffix).toString();
		}

		// Black text at +1, +1 gives a shadow under the coloured text.
		graphics.setColor(0);
		graphics.drawString(text, x + 1, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	protected final void onKeyPressed(int key) {
		// Checks run in order: the raw soft-key codes first, then back keys, then steering and
		// menu keys, and anything left acts as the right or confirm key.
		int gameAction = App.game.getGameAction(key);
		// -1 and -4 are the device soft keys
		if (key == -1 && leftCommand != null) {
			commandAction(leftCommand, App.game);
		} else if (key == -4 && rightCommand != null) {
			commandAction(rightCommand, App.game);
		} else if (gameAction == Canvas.GAME_C || key == 5 && state != 110) {
			if (leftCommand != null) {
				commandAction(leftCommand, App.game);
			} else {
				commandAction(Navigation.cmdBack, App.game);
			}
		} else if (gameAction != Canvas.GAME_D && (key != 2 || state == 110 || state == 100)) {
			KeyState.setKey(key);
		} else if (rightCommand != null) {
			commandAction(rightCommand, App.game);
		} else {
			commandAction(Navigation.cmdContinue, App.game);
		}

	}

	protected final void onKeyReleased(int key) {
		inputReady = true;
		// Re-arms dispatchInput so the next press is handled.
		KeyState.clearKey(key);
	}

	/**
	 * inputReady lets one action through per key; onKeyReleased re-arms it, so a held key does not
	 * keep moving menus.
	 */
	protected final void dispatchInput() {
		if (inputReady) {
			switch (state) {
			case 4:
			case 5:
			case 6:
			case 11:
			case 12:
			case 14:
			case 15:
			case 18:
			case 20:
			case 21:
			case 22:
			case 23:
				currentMenu.handleInput(this);
				break;
			case 25:
			case 27:
				dialog.handleInput(this);
				break;
			case 30:
			case 31:
			case 32:
			case 34:
			case 37:
			case 39:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 49:
			case 1212:
				panel.onFire(this);
				break;
			case 101:
				// Fire in the pause state returns to the interrupted race state, with only cmdMenu
				// on the soft keys.
				if (KeyState.firePressed) {
					clearSoftKeys();
					setSoftKey(Navigation.cmdMenu);
					setState(returnState);
				}
				break;
			case 120:
				// Fire on the race-over screen goes through the same end-of-race flow as
				// cmdContinue.
				if (KeyState.firePressed) {
				onRaceEnd();
				}
			}

			inputReady = false;
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		switch (state) {
		case 4:
		case 5:
		case 6:
		case 11:
		case 12:
		case 14:
		case 15:
		case 18:
		case 20:
		case 21:
		case 22:
		case 23:
			currentMenu.handleCommand(command, this);
			break;
		case 25:
		case 27:
			dialog.onCommand(command, this);
			break;
		case 30:
		case 31:
		case 32:
		case 34:
		case 37:
		case 39:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 49:
		case 1212:
			panel.handleCommand(command, this);
			break;
		case 120:
			// Falls through to the pause check below, which acts only on cmdMenu, so cmdContinue
			// here just ends the race.
			if (command == Navigation.cmdContinue) {
				onRaceEnd();
			}
		case 100:
		case 110:
			if (command == Navigation.cmdMenu) {
				// Remembers the interrupted race state so cmdResumeRace in state 101 resumes it. The
				// pause state gets cmdMainMenu on the left key and cmdResumeRace on the right.
				returnState = state;
				clearSoftKeys();
				setSoftKey(Navigation.cmdMainMenu);
				setSoftKey(Navigation.cmdResumeRace);
				setState(101);
			}
			break;
		case 101:
			if (command == Navigation.cmdResumeRace) {
				clearSoftKeys();
				setSoftKey(Navigation.cmdMenu);
				setState(returnState);
				// Resuming forces a full HUD repaint, since the pause screen drew over the bars.
				needsBackgroundRedraw = true;
			} else if (command == Navigation.cmdMainMenu) {
				// Leaving to the menu clears the steering flags, and resetToMenu tears down the
				// race.
				KeyState.lastDirection = false;
				KeyState.directionToggle = false;
				resetToMenu();
			}
		}

		// cmdQuitApp quits from any state; an exception from App.quit is ignored.
		if (command == Navigation.cmdQuitApp) {
			try {
				App.quit();
			} catch (Exception ignore) {
				return;
			}
		}

	}

	/**
	 * Results are copied before clearStage, which releases the cars. The player's entry is its
	 * race time and the rival's is its estimated time, with Integer.MAX_VALUE for a car whose isWrecked is
	 * true.
	 */
	protected final void onRaceEnd() {
		for (int i = 0; i < 2; ++i) {
			if (i == 0) {
				carTimes[i] = player.isWrecked() ? Integer.MAX_VALUE : cars[i].getRaceTime();
			} else {
				carTimes[i] = cars[i].isWrecked() ? Integer.MAX_VALUE : cars[i].getEstimatedTime();
			}
		}

		clearStage();
		// In quick race a new best time is saved under the stored name and the table is shown.
		// With save state 0 the name entry panel opens in its place.
		if (Progress.quickRace) {
			if (qualifies) {
				qualifies = false;
				if (SaveData.getState() > 0) {
					BestTimes.saveEntry(Progress.getSlot(), SaveData.names[0], getRaceTime());
					showBestTimes();
				} else {
					showNameEntry(null);
				}
			} else {
				resetToMenu();
			}
		} else {
			switch (SaveData.getState()) {
			// Save state 0 is the licence race: a pass shows the passed panel and moves the save
			// state to 9, and a fail shows the retry question.
			case 0:
				if (canRetry) {
					canRetry = false;
					showLicencePassed();
					SaveData.setState(9);
				} else {
					showLicenceFailed();
				}
				break;
			default:
				if (SaveData.getState() != 0) {
					SaveData.updateRanking(carTimes);
					showRaceResults();
				}
			}

			// In the championship a new best time is saved after the results screen has been
			// chosen.
			if (qualifies) {
				qualifies = false;
				BestTimes.saveEntry(Progress.getSlot(), SaveData.names[0], elapsedTime);
			}
		}

	}

	public final void onTrackInfoBack() {
		if (Progress.quickRace) {
			// Quick race goes back to the race list for any slot but 0, and to the stage list for
			// slot 0. The championship returns to the main menu.
			if (Progress.getSlot() != 0) {
				showRaceSelect();
			} else {
				showStageSelect();
			}
		} else {
			resetToMenu();
		}

	}

	public final int getRaceTime() {
		return elapsedTime;
	}

	/**
	 * Slots follow the MIDP command type. SCREEN, BACK, CANCEL and EXIT go to
	 * the left soft key, and OK, HELP and ITEM go to the right. STOP is ignored. Two calls with
	 * different types therefore fill both keys, e.g. cmdContinue (OK) then cmdBack (BACK).
	 */
	public final void setSoftKey(Command command) {
		switch (command.getCommandType()) {
		case Command.SCREEN:
		case Command.BACK:
		case Command.CANCEL:
		case Command.EXIT:
			leftCommand = command;
			break;
		case Command.OK:
		case Command.HELP:
		case Command.ITEM:
			rightCommand = command;
		}

	}

	public final void clearCommand(Command command) {
		// The slot is cleared by the command's type, not by identity, so clearing cmdBack also
		// removes any other command on the left key. A null command changes nothing.
		try {
			if (command != null) {
				switch (command.getCommandType()) {
				case Command.SCREEN:
				case Command.BACK:
				case Command.CANCEL:
				case Command.EXIT:
					leftCommand = null;
					break;
				case Command.OK:
				case Command.HELP:
				case Command.ITEM:
					rightCommand = null;
				}
			}
		} catch (Exception ignore) {
			return;
		}

	}
}
