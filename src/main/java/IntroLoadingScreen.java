/**
 * Spreads intro loading over frames, passing each frame number to the scene's loadPart.
 */
final class IntroLoadingScreen extends TimedScreen
{
    private final IntroScene intro;

    public IntroLoadingScreen(IntroScene intro)
    {
        super(intro, 5);
        this.intro = intro;
    }

    protected final void onFrame(int frame)
    {
        intro.loadPart(frame);
    }
}
