/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D
{
    int userID;

    /**
     * Objects this one refers to besides its children, such as its animation controllers.
     */
    Vector references = new Vector();

    /**
     * This object if it has the id, else the first match among the objects it references.
     */
    public Object3D find(int userID)
    {
        if (this.userID == userID)
        {
            return this;
        }
        return find(references, userID);
    }

    static final Object3D find(Vector objects, int userID)
    {
        for (int i = 0; i < objects.size(); i++)
        {
            Object3D found = ((Object3D) objects.elementAt(i)).find(userID);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * The placeholder models hold no keyframes, so nothing changes.
     */
    public final int animate(int time)
    {
        return 0;
    }

    /**
     * A copy that keeps the user ids; nodes below a Group are copied too, other references shared.
     */
    public final Object3D duplicate()
    {
        Object3D copy;
        try
        {
            copy = (Object3D) getClass().newInstance();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e.toString());
        }
        copy.copyFrom(this);
        return copy;
    }

    void copyFrom(Object3D source)
    {
        userID = source.userID;
        for (int i = 0; i < source.references.size(); i++)
        {
            references.addElement(source.references.elementAt(i));
        }
    }
}
