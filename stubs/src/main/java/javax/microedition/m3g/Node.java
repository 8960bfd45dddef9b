/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable
{
    Node parent;
    boolean renderingEnabled = true;
    boolean pickingEnabled = true;

    public final Node getParent()
    {
        return parent;
    }

    public final void setRenderingEnable(boolean enable)
    {
        renderingEnabled = enable;
    }

    public final void setPickingEnable(boolean enable)
    {
        pickingEnabled = enable;
    }

    /**
     * The transform from this node's space into target's; false when they share no root.
     */
    public final boolean getTransformTo(Node target, Transform transform)
    {
        Transform toRoot = new Transform();
        Transform targetToRoot = new Transform();
        if (target == null || transform == null)
        {
            throw new NullPointerException();
        }
        if (toRoot(toRoot) != target.toRoot(targetToRoot))
        {
            return false;
        }
        targetToRoot.invert();
        targetToRoot.postMultiply(toRoot);
        transform.set(targetToRoot);
        return true;
    }

    /**
     * Fills transform with this node's space to its root's, and returns the root.
     */
    private Node toRoot(Transform transform)
    {
        Transform local = new Transform();
        Node node = this;
        transform.setIdentity();
        while (node.parent != null)
        {
            node.getLocalTransform(local);
            local.postMultiply(transform);
            transform.set(local);
            node = node.parent;
        }
        return node;
    }

    void copyFrom(Object3D source)
    {
        super.copyFrom(source);
        Node other = (Node) source;
        renderingEnabled = other.renderingEnabled;
        pickingEnabled = other.pickingEnabled;
    }
}
