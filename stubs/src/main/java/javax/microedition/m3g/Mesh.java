/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

public class Mesh extends Node
{
    VertexBuffer vertexBuffer;

    Mesh()
    {
    }

    public final VertexBuffer getVertexBuffer()
    {
        return vertexBuffer;
    }

    public Object3D find(int userID)
    {
        Object3D found = super.find(userID);
        if (found == null && vertexBuffer != null)
        {
            found = vertexBuffer.find(userID);
        }
        return found;
    }

    void copyFrom(Object3D source)
    {
        super.copyFrom(source);
        vertexBuffer = ((Mesh) source).vertexBuffer;
    }
}
