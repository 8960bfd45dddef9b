/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D
{
    int width = 1;
    int height = 1;

    Image2D()
    {
    }
}
