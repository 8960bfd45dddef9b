/*
 * Shows a PNG centred on white, or animates an M3G world, until visibleUntil milliseconds have
 * passed, then sets fallback as the next screen. The path's extension decides which of the two is
 * loaded. update restarts the timer, render compares the elapsed time, and reset drops both assets
 * and requests garbage collection.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.World;

final class SplashScreen extends GameState
{
    private final ElapsedTimer timer = new ElapsedTimer();
    private final int visibleUntil;
    private final GameState fallback;
    private World model;
    private Image image;

    SplashScreen(String path, int visibleUntil, GameState fallback)
    {
        this.visibleUntil = visibleUntil;
        this.fallback = fallback;

        if (path.endsWith(".png"))
        {
            try
            {
                image = Image.createImage(path);
            }
            catch (IOException e)
            {
                // ignore
            }
            // Returning here means at most one of image and model is set; image stays null if the
            // PNG fails to load, and then nothing is drawn.
            return;
        }

        model = (World)GameUtils.loadModel(path);
    }

    public final void update()
    {
        // Elapsed time in render counts from the latest call here.
        timer.reset();
    }

    public final void reset()
    {
        model = null;
        image = null;
        System.gc();
    }

    protected final void render(Graphics graphics)
    {
        int elapsed;
        // The comparison is strict, so with visibleUntil 3000 the screen still draws at exactly
        // 3000 ms.
        if ((elapsed = timer.elapsed()) > visibleUntil)
        {
            MainCanvas.setNextScreen(fallback);
            return;
        }
        paintModel(graphics, elapsed);
    }

    private void paintModel(Graphics graphics, int time)
    {
        if (model != null)
        {
            // The elapsed milliseconds serve as the world time for the animation.
            model.animate(time);
            App.renderScene(graphics, model);
            return;
        }
        if (image != null)
        {
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, App.screenWidth, App.screenHeight);
            // Centres the image on a white screen.
            graphics.drawImage(image, App.screenWidth >> 1, App.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
