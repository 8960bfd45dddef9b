/*
 * Runs the game's frame loop and passes key input to the current screen on a full-screen canvas.
 * The run() loop asks for a repaint at most once every 50 ms and then waits until paint() marks
 * the frame done, so a new frame is not requested while one is still being drawn. Each pending
 * paint either switches to the screen queued by setNextScreen() or renders the current one. Show
 * and hide notices start and stop the thread built over App.game. All of this state is static and
 * shared between the UI calls and the loop.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final class MainCanvas extends Canvas implements Runnable
{
    private static Thread thread = null;
    
    /**
     * Screen that is drawn and receives keys; it is replaced only inside paint().
     */
    private static GameState currentScreen = null;
    /**
     * Screen queued by setNextScreen(); it takes over at the next pending paint.
     */
    private static GameState nextScreen = null;
    
    /**
     * run() moves paintState to PENDING and calls repaint(); paint() moves it to PAINTING and then
     * to DONE, which lets run() request the next frame.
     */
    private static final int STATE_PAINTING = 0;
    private static final int STATE_PAINT_PENDING = 1;
    private static final int STATE_PAINT_DONE = 2;
    
    /**
     * Count of show notices minus hide notices: the thread starts when the count goes from 0 to 1
     * and stops when it falls back to 0.
     */
    private static int showDepth = 0;
    
    private static boolean inputLocked = false;
    
    /**
     * Starting at DONE lets the first pass of run() request a frame right away.
     */
    private static int paintState = STATE_PAINT_DONE;
    
    public MainCanvas()
    {
        setFullScreenMode(true);
        // Seeds App.screenWidth and App.screenHeight with the full-screen size.
        sizeChanged(getWidth(), getHeight());
    }
    
    protected final void showNotify()
    {
        // Setting DONE lets the loop request a fresh frame after the canvas is shown, even if a
        // paint was left pending while it was hidden.
        paintState = STATE_PAINT_DONE;
        
        if (showDepth++ == 0)
        {
            startThread();
        }
    }
    
    protected final void hideNotify()
    {
        if (--showDepth == 0)
        {
            stopThread();
        }
        
        KeyState.clearAll();
    }
    
    public static final void startThread()
    {
        if (thread == null)
        {
            thread = new Thread(App.game);
        }
        
        // Calling start() on a thread that is already started throws; the exception is ignored, so
        // a repeated call leaves the running thread alone.
        try
        {
            thread.start();
        }
        catch (Exception ex)
        {
        }
    }
    
    public static final void stopThread()
    {
        // run() exits at its next loop check, and the next startThread() builds a new Thread
        // because the field is null.
        thread = null;
    }
    
    protected final void sizeChanged(int w, int h)
    {
        App.screenWidth = w;
        App.screenHeight = h;
    }
    
    protected final void paint(Graphics g)
    {
        // A paint that run() did not request, such as a system repaint, draws nothing.
        if (paintState == STATE_PAINT_PENDING)
        {
            paintState = STATE_PAINTING;
            
            // A pending screen change is applied instead of drawing a frame
            if (currentScreen != nextScreen)
            {
                if (currentScreen != null)
                {
                    // The old screen is reset and the new one updated once; the new screen is
                    // first rendered on the following frame.
                    currentScreen.reset();
                }
                
                currentScreen = nextScreen;
                
                if (currentScreen != null)
                {
                    currentScreen.update();
                }
                
                paintState = STATE_PAINT_DONE;
                
                return;
            }
            
            try
            {
                if (currentScreen != null)
                {
                    currentScreen.render(g);
                }
            }
            catch (Exception ex)
            {
                // The text gathered in TextStack is shown in an alert. paintState still reaches
                // DONE below, so the loop keeps running.
                showError(TextStack.popAll());
            }
            
            paintState = STATE_PAINT_DONE;
        }
    }
    
    public final void run()
    {
        long frameStart = 0;
        
        while (thread != null)
        {
            // Until paint() finishes, the loop only yields.
            if (paintState == STATE_PAINT_DONE)
            {
                // The phone's display paced this loop; an emulator paints at once, so a frame
                // starts no sooner than 50 ms after the last, as the per-frame rules expect.
                long rest = frameStart + 50 - System.currentTimeMillis();
                
                // For example, if the last frame started at 1000 and it is now 1020, rest is 30
                // and the loop sleeps 30 ms; at 1070, rest is -20 and there is no sleep.
                if (rest > 0)
                {
                    try
                    {
                        Thread.sleep(rest);
                    }
                    catch (InterruptedException ex)
                    {
                    }
                }
                
                frameStart = System.currentTimeMillis();
                paintState = STATE_PAINT_PENDING;
                repaint();
            }
            
            Thread.yield();
        }
    }
    
    protected final synchronized void keyPressed(int keyCode)
    {
        if (inputLocked)
        {
            return;
        }
        
        if (currentScreen != null)
        {
            currentScreen.onKeyPressed(keyCode);
        }
    }
    
    protected final synchronized void keyRepeated(int keyCode)
    {
        if (inputLocked)
        {
            return;
        }
    }
    
    protected final synchronized void keyReleased(int keyCode)
    {
        if (inputLocked)
        {
            return;
        }
        
        if (currentScreen != null)
        {
            currentScreen.onKeyReleased(keyCode);
        }
    }
    
    /**
     * Passing the current screen changes nothing; passing null clears the screen at the next
     * paint.
     */
    public static final synchronized void setNextScreen(GameState screen)
    {
        nextScreen = screen;
    }
    
    private final void showError(String message)
    {
        Alert alert;
        
        alert = new Alert("error");
        alert.setTimeout(Alert.FOREVER);
        alert.setType(AlertType.ERROR);
        alert.setString(message);
        
        App.display.setCurrent(alert);
    }
}
