/*
 * Runs one quick race and exercises its controls in order. Pause freezes elapsedTime, driving
 * picks up a power-up, full throttle hits a wall, and driving back toward the previous checkpoint
 * brings the wrong-way sign. Forced pick-ups then repair and boost the car. Each step leaves the
 * car where the next one needs it, so the order matters.
 */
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
                // targetIndex is -1 when no power-up is waiting; otherwise it is one past the
                // index getPowerupPos takes, hence the - 1.
                if (screen.powerups.targetIndex != -1)
                {
                    float[] spot = new float[3];
                    screen.powerups.track.getPowerupPos(screen.powerups.targetIndex - 1, spot);
                    // Within a squared distance of 0.8, about 0.89 units, the car steers straight
                    // at the power-up instead of the checkpoint line.
                    if (VectorMath.distanceSquared2(spot, car.position) < 0.8f)
                        VectorMath.copy(out, spot);
                }
            }
        }, new Phone.Check()
        {
            public boolean ok()
            {
                return screen.powerUpBannerTimer > 0;
            }
        });
        // Once the pick-up is taken nothing is targeted, and the banner's index must match the
        // kind that was taken.
        assertEquals(-1, screen.powerups.targetIndex);
        assertEquals("the banner names what was picked up", screen.powerups.kind, screen.powerupIndex);

        // Straight on, the clockwise track turns away: the car runs into the outer wall.
        Phone.keyDown(Phone.UP);
        Phone.waitUntil("a wall", 10000, new Phone.Check()
        {
            public boolean ok()
            {
                return screen.player.damage > 0;
            }
        });
        Phone.keyUp(Phone.UP);

        Phone.drive(new Phone.Target()
        {
            public void aim(IronCar car, float[] out)
            {
                // Aiming at the previous section's centre turns the car round so it drives against
                // the racing direction.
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

        // What a pick-up does on the next frame: the cross repairs 250 damage, the arrow doubles the
        // top speed for a second.
        final int damage = screen.player.damage;
        // Setting pendingPowerUp by hand skips the pick-up: 1 gives the repair and 0 the boost,
        // and the game sets it back to -1 once applied.
        screen.player.pendingPowerUp = 1;
        // Repair cannot go below zero: with 400 damage the bound is 150 + 30 = 180, and with 200
        // it is 0 + 30.
        Phone.waitUntil("the repair", 1000, new Phone.Check()
        {
            public boolean ok()
            {
                // Give or take a wall touched meanwhile.
                return screen.player.pendingPowerUp == -1 && screen.player.damage <= Math.max(0, damage - 250) + 30;
            }
        });
        // The top speed is read before the boost so both the doubling and the return can be
        // compared exactly.
        final float top = screen.player.maxSpeed;
        screen.player.pendingPowerUp = 0;
        Phone.waitUntil("the boost", 500, new Phone.Check()
        {
            public boolean ok()
            {
                return screen.player.maxSpeed == 2 * top;
            }
        });
        // The boost lasts about a second, so 1.5 s is enough to see maxSpeed fall back.
        Phone.waitUntil("the end of the boost", 1500, new Phone.Check()
        {
            public boolean ok()
            {
                return screen.player.maxSpeed == top;
            }
        });
    }
}
