/*
 * Runs the MIDlet lifecycle around one shared MainCanvas. The constructor loads the locale from
 * the first application property set among localeKeys, builds the version string and queues two
 * splash screens ahead of the intro scene. startApp shows the canvas on first start and restarts
 * its thread on later resumes, and pauseApp stops that thread and clears held keys. renderScene
 * draws an M3G World into a 2D Graphics through the shared Graphics3D, sized by screenWidth and
 * screenHeight, which this class never assigns.
 */
import com.siemens.mp.game.Light;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class App extends MIDlet {
    public static final MainCanvas game = new MainCanvas();
    public static final Graphics3D graphics3D = Graphics3D.getInstance();
    public static String version;
    static int screenWidth;
    static int screenHeight;
    static App instance;
    static Display display;
    public static final String[] localeKeys = { "Force-Locale", "Locale" };

    public App() {
        instance = this;
        String cfg = null;
        // Stops at the first key whose property is set, so Force-Locale wins over Locale; if
        // neither is set, cfg stays null and becomes an empty string below.
        for (int i = 0; (i < localeKeys.length) && ((cfg = instance.getAppProperty(localeKeys[i])) == null); i++);
        if (cfg == null)
            cfg = "";
        LocaleLoader.loadLocale(cfg);
        display = Display.getDisplay(this);
        version = "v" + getAppProperty("MIDlet-Version");
        // Screens chain through their last argument: the logo image comes first, then the .m3g
        // splash, then IntroScene.
        MainCanvas.setNextScreen(
            new SplashScreen("/gwe_logo.png", 1600,
            new SplashScreen("/swerve.m3g", 3160,
            new IntroScene())));
    }

    protected final void startApp() throws MIDletStateChangeException {
        Light.setLightOn();
        // On first start the canvas is not yet current, so it is made current; after pauseApp it
        // is already current, so only the thread that pauseApp stopped is restarted.
        if (display.getCurrent() != game)
            display.setCurrent(game);
        else
            MainCanvas.startThread();
    }

    protected final void pauseApp() {
        MainCanvas.stopThread();
        // Clearing keys stops a key that was held during the pause from still counting as pressed
        // after resume.
        KeyState.clearAll();
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public static final void quit() {
        Light.setLightOff();
        MainCanvas.stopThread();
        instance.notifyDestroyed();
    }

    static final void renderScene(Graphics graphics, World world) {
        // bindTarget and releaseTarget must pair around render; the viewport covers the whole
        // screen.
        graphics3D.bindTarget(graphics);
        graphics3D.setViewport(0, 0, screenWidth, screenHeight);
        graphics3D.render(world);
        graphics3D.releaseTarget();
    }
}
