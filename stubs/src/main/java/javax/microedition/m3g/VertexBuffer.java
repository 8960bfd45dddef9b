/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D
{
    private int defaultColor = 0xFFFFFFFF;

    public VertexBuffer()
    {
    }

    public final void setDefaultColor(int argb)
    {
        defaultColor = argb;
    }

    void copyFrom(Object3D source)
    {
        super.copyFrom(source);
        defaultColor = ((VertexBuffer) source).defaultColor;
    }
}
