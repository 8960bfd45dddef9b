/**
 * Measures milliseconds since the last reset by subtracting truncated int clock readings.
 */
final class ElapsedTimer
{
    private int startTime = 0;

    public final void reset()
    {
        startTime = (int)System.currentTimeMillis();
    }

    public final int elapsed()
    {
        return ((int)System.currentTimeMillis()) - startTime;
    }
}
