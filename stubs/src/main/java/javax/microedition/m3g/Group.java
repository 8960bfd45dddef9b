/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node
{
    private final Vector children = new Vector();

    public Group()
    {
    }

    public void addChild(Node child)
    {
        if (child == null)
        {
            throw new NullPointerException();
        }
        if (child == this || child.parent != null || child instanceof World)
        {
            throw new IllegalArgumentException("a node has one parent");
        }
        child.parent = this;
        children.addElement(child);
    }

    /**
     * A node that is not a child, or null, is ignored.
     */
    public void removeChild(Node child)
    {
        if (child != null && children.removeElement(child))
        {
            child.parent = null;
        }
    }

    public final Node getChild(int index)
    {
        return (Node) children.elementAt(index);
    }

    public final int getChildCount()
    {
        return children.size();
    }

    public Object3D find(int userID)
    {
        Object3D found = super.find(userID);
        if (found == null)
        {
            found = find(children, userID);
        }
        return found;
    }

    /**
     * The placeholder models hold no triangles, so a ray hits nothing.
     */
    public final boolean pick(int scope, float ox, float oy, float oz, float dx, float dy, float dz, RayIntersection ri)
    {
        return false;
    }

    void copyFrom(Object3D source)
    {
        super.copyFrom(source);
        Group other = (Group) source;
        for (int i = 0; i < other.children.size(); i++)
        {
            addChild((Node) other.getChild(i).duplicate());
        }
    }
}
