/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 *
 * The Loader reads the placeholder models, which are plain text in place of the binary M3G format:
 *
 *   # a comment; blank lines are skipped
 *   World
 *     Camera 125356466 active
 *     Background color=203060
 *     Group 742013638 t=1.5,-2,0 r=90,0,0,1
 *       Mesh 111
 *         VertexBuffer
 *
 * A line names a class of this package, then optionally its user id, then settings: t=x,y,z the
 * translation, r=angle,x,y,z the orientation, color=RRGGBB a Background's colour, and active for
 * the Camera the root World looks through. A line indented under another belongs to it: a Node is a
 * Group's child, a Background a World's background, a VertexBuffer a Mesh's buffer, anything else
 * an object it references (as an animated node references its AnimationController). The unindented
 * lines are the roots that load returns.
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.microemu.MIDletBridge;

public class Loader
{
    private Loader()
    {
    }

    /**
     * Reads a resource of the running MIDlet's JAR, as the phone does.
     */
    public static final Object3D[] load(String name) throws IOException
    {
        InputStream in = MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        if (in == null)
        {
            throw new IOException(name + ": not found");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            byte[] buffer = new byte[1024];
            for (int count; (count = in.read(buffer)) > 0;)
            {
                bytes.write(buffer, 0, count);
            }
        }
        finally
        {
            in.close();
        }
        return parse(new String(bytes.toByteArray(), "UTF-8"), name);
    }

    private static Object3D[] parse(String text, String name) throws IOException
    {
        Vector roots = new Vector();
        Vector open = new Vector();
        Vector indents = new Vector();
        int lineNumber = 0;
        for (int start = 0; start < text.length(); lineNumber++)
        {
            int end = text.indexOf('\n', start);
            if (end < 0)
            {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            if (line.indexOf('#') >= 0)
            {
                line = line.substring(0, line.indexOf('#'));
            }
            Vector tokens = split(line);
            if (tokens.isEmpty())
            {
                continue;
            }
            int indent = 0;
            while (line.charAt(indent) <= ' ')
            {
                indent++;
            }
            while (!indents.isEmpty() && ((Integer) indents.lastElement()).intValue() >= indent)
            {
                indents.removeElementAt(indents.size() - 1);
                open.removeElementAt(open.size() - 1);
            }
            try
            {
                Object3D object = create(tokens);
                if (open.isEmpty())
                {
                    roots.addElement(object);
                }
                else
                {
                    attach((Object3D) open.lastElement(), object);
                }
                if (tokens.contains("active") && roots.firstElement() instanceof World)
                {
                    ((World) roots.firstElement()).setActiveCamera((Camera) object);
                }
                open.addElement(object);
                indents.addElement(new Integer(indent));
            }
            catch (Exception e)
            {
                throw new IOException(name + ":" + (lineNumber + 1) + ": " + e);
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    private static Object3D create(Vector tokens) throws Exception
    {
        Object3D object = (Object3D) Class.forName("javax.microedition.m3g." + tokens.elementAt(0)).newInstance();
        for (int i = 1; i < tokens.size(); i++)
        {
            String token = (String) tokens.elementAt(i);
            if (token.startsWith("t="))
            {
                float[] v = numbers(token, 3);
                ((Transformable) object).setTranslation(v[0], v[1], v[2]);
            }
            else if (token.startsWith("r="))
            {
                float[] v = numbers(token, 4);
                ((Transformable) object).setOrientation(v[0], v[1], v[2], v[3]);
            }
            else if (token.startsWith("color="))
            {
                ((Background) object).color = Integer.parseInt(token.substring(6), 16);
            }
            else if (!token.equals("active"))
            {
                object.userID = Integer.parseInt(token);
            }
        }
        return object;
    }

    private static void attach(Object3D parent, Object3D child)
    {
        if (parent instanceof Group && child instanceof Node)
        {
            ((Group) parent).addChild((Node) child);
        }
        else if (parent instanceof World && child instanceof Background)
        {
            ((World) parent).background = (Background) child;
        }
        else if (parent instanceof Mesh && child instanceof VertexBuffer)
        {
            ((Mesh) parent).vertexBuffer = (VertexBuffer) child;
        }
        else
        {
            parent.references.addElement(child);
        }
    }

    private static float[] numbers(String token, int count)
    {
        Vector parts = split(token.substring(token.indexOf('=') + 1).replace(',', ' '));
        if (parts.size() != count)
        {
            throw new IllegalArgumentException(token);
        }
        float[] values = new float[count];
        for (int i = 0; i < count; i++)
        {
            values[i] = Float.parseFloat((String) parts.elementAt(i));
        }
        return values;
    }

    private static Vector split(String line)
    {
        Vector tokens = new Vector();
        int start = -1;
        for (int i = 0; i <= line.length(); i++)
        {
            boolean blank = i == line.length() || line.charAt(i) <= ' ';
            if (blank && start >= 0)
            {
                tokens.addElement(line.substring(start, i));
                start = -1;
            }
            else if (!blank && start < 0)
            {
                start = i;
            }
        }
        return tokens;
    }
}
