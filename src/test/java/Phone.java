import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: the phone. Starts the game from its JAD in MicroEmulator's headless mode, as
 * org.microemu.app.Headless does, presses its keys and reads its screen. One game a JVM.
 */
final class Phone
{
    static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26;
    static final int SOFT_LEFT = -1, SOFT_RIGHT = -4;

    private static final NoUiDisplayComponent display = new NoUiDisplayComponent();

    interface Check
    {
        boolean ok();
    }

    /**
     * Starts the game from target/racer.jad with the test device; rms is "memory" or "file".
     */
    static void start(String jad, String rms)
    {
        EmulatorContext context = new EmulatorContext()
        {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent()
            {
                return display;
            }

            public InputMethod getDeviceInputMethod()
            {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay()
            {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager()
            {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name)
            {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url)
            {
                return false;
            }
        };
        Common emulator = new Common(context);
        List params = new ArrayList(Arrays.asList(new String[] { "--device", "device/device.xml", "--rms", rms,
            "--appclassloader", "system", "App", "--propertiesjad", jad }));
        emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
            J2SEDevice.class);
        emulator.initMIDlet(true);
    }

    /**
     * Starts the game and skips the intro with a key, as a player does, to reach the main menu.
     */
    static void startToMenu()
    {
        startToMenu("memory");
    }

    static void startToMenu(String rms)
    {
        start("target/racer.jad", rms);
        waitUntil("the intro", 15000, new Check()
        {
            public boolean ok()
            {
                return App.game.isShown() && pixel(66, 88) == 0x3C6EA8;
            }
        });
        press(FIRE);
        waitState(4);
    }

    interface Target
    {
        /**
         * Where the player wants to go now, x and y.
         */
        void aim(IronCar car, float[] out);
    }

    /**
     * The right-hand half of the checkpoint line ahead: the inside of the clockwise placeholder
     * loop, clear of the rival's lane.
     */
    static final Target LINE_AHEAD = new Target()
    {
        public void aim(IronCar car, float[] out)
        {
            float[] across = new float[2];
            IronCar.track.getPoint(0, car.sectionIndex, out);
            IronCar.track.getPoint(3, car.sectionIndex, across);
            out[0] -= across[0] * 0.3f;
            out[1] -= across[1] * 0.3f;
        }
    };

    /**
     * Drives as a player does until the check holds: up held, left or right to face the target.
     */
    static void drive(Target target, Check until)
    {
        int steering = 0;
        float[] point = new float[3];
        keyDown(UP);
        long end = System.currentTimeMillis() + 120000;
        while (!until.ok())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("the car never got there (state " + state() + ")");
            }
            IronCar car = screen().player;
            target.aim(car, point);
            double error = Math.toDegrees(Math.atan2(car.position[0] - point[0], point[1] - car.position[1])) - car.heading;
            error -= 360 * Math.floor((error + 180) / 360);
            int want = error > 3 ? LEFT : (error < -3 ? RIGHT : 0);
            if (want != steering)
            {
                if (steering != 0)
                {
                    keyUp(steering);
                }
                if (want != 0)
                {
                    keyDown(want);
                }
                steering = want;
            }
            sleep(5);
        }
        if (steering != 0)
        {
            keyUp(steering);
        }
        keyUp(UP);
    }

    /**
     * Drives three laps from the countdown to the race-over screen.
     */
    static void driveRace()
    {
        waitState(110);
        drive(LINE_AHEAD, new Check()
        {
            public boolean ok()
            {
                return state() != 110;
            }
        });
        waitState(120);
    }

    static void waitUntil(String what, long timeout, Check check)
    {
        long end = System.currentTimeMillis() + timeout;
        while (!check.ok())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
            }
            sleep(10);
        }
    }

    static void waitState(final int state)
    {
        waitUntil("state " + state, 10000, new Check()
        {
            public boolean ok()
            {
                return state() == state;
            }
        });
    }

    static int state()
    {
        return Navigation.currentScreen == null ? -1 : Navigation.currentScreen.getState();
    }

    static RaceScreen screen()
    {
        return Navigation.currentScreen;
    }

    static void keyDown(int key)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static void keyUp(int key)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    /**
     * Holds the key long enough for the game loop to see it, then lets go.
     */
    static void press(int key)
    {
        keyDown(key);
        sleep(120);
        keyUp(key);
        sleep(120);
    }

    /**
     * The RGB colour at x, y of the phone's screen.
     */
    static int pixel(int x, int y)
    {
        J2SEMutableImage image = (J2SEMutableImage) display.getDisplayImage();
        return image == null ? -1 : ((BufferedImage) image.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }
}
