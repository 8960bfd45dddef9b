/*
 * Loads an image from a resource path on demand and holds it only weakly, so the garbage collector
 * may reclaim it and getImage then reloads it.
 */
import java.io.IOException;
import java.lang.ref.WeakReference;

import javax.microedition.lcdui.Image;

final class CachedImage  {
    private final String path;
    private WeakReference cachedRef;

    public CachedImage(String path) {
        cachedRef = null;
        this.path = path;
    }

    public final Image getImage() {
        Image image = null;
        if (cachedRef != null)
            image = (Image)cachedRef.get();
        if (image == null)
            try {
                image = Image.createImage(path);
                cachedRef = new WeakReference(image);
            }
            catch (IOException ex) { }
        return image;
    }
}
