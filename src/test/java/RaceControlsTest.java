import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RaceControlsTest
{
    @Test
    public void pauseWallsPowerUpsAndTheWrongWaySign()
    {
        Phone.startToMenu();
        Phone.press(Phone.FIRE);
        Phone.waitState(14);
        Phone.press(Phone.FIRE);
        Phone.waitState(100);
        Phone.waitUntil("the countdown", 3000, new Phone.Check()
        {
            public boolean ok()
            {
                return Phone.pixel(66, 68) == 0xFC9502;
            }
        });
        Phone.waitState(110);
        final RaceScreen screen = Phone.screen();

        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(101);
        int paused = screen.elapsedTime;
        Phone.sleep(300);
        assertEquals(paused, screen.elapsedTime);
        Phone.press(Phone.FIRE);
        Phone.waitState(110);

        Phone.drive(new Phone.Target()
        {
            public void aim(IronCar car, float[] out)
            {
                // Along the track until the power-up is near; the rival may take it first.
                Phone.LINE_AHEAD.aim(car, out);
                if (screen.powerups.targetIndex != -1)
                {
                    float[] spot = new float[3];
                    screen.powerups.track.getPowerupPos(screen.powerups.targetIndex - 1, spot);
                    if (VectorMath.distanceSquared2(spot, car.position) < 0.8f)
                        VectorMath.copy(out, spot);
                }
            }
        }, new Phone.Check()
        {
            public boolean ok()
            {
                return screen.goBannerTimer > 0;
            }
        });
        assertEquals(-1, screen.powerups.targetIndex);

        // Straight on from here the track turns away: the car runs into the outer wall.
        Phone.keyDown(Phone.UP);
        Phone.waitUntil("a wall", 10000, new Phone.Check()
        {
            public boolean ok()
            {
                return screen.player.nitro > 0;
            }
        });
        Phone.keyUp(Phone.UP);

        Phone.drive(new Phone.Target()
        {
            public void aim(IronCar car, float[] out)
            {
                IronCar.track.getPoint(0, car.prevSectionIndex, out);
            }
        }, new Phone.Check()
        {
            public boolean ok()
            {
                return screen.wrongWayTime > 500;
            }
        });
        Phone.waitUntil("the wrong-way sign", 1000, new Phone.Check()
        {
            public boolean ok()
            {
                return Phone.pixel(66, 78) == 0xD02020;
            }
        });
    }
}
