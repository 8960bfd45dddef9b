/*
 * Stand-in for the Siemens phone's backlight (com.siemens.mp.game.Light), a device no registry
 * serves. It only keeps whether the light is on.
 */
package com.siemens.mp.game;

public class Light
{
    private static boolean on;

    public static void setLightOn()
    {
        on = true;
    }

    public static void setLightOff()
    {
        on = false;
    }
}
