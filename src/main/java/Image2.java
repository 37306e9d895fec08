/*
 * Wraps one MIDP Image that can be loaded from a resource path and dropped again. While no image
 * is held, width and height report 0, so size maths on an empty slot gives zero instead of
 * throwing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One slot of the image pool. A failed load leaves image null, which the draw calls skip.
 */
public final class Image2 {

    Image image;

    public final void load(String path) {
        try {
            this.image = Image.createImage(path);
        } catch (IOException ex) {
            this.image = null;
        }
    }

    public final void release() {
        this.image = null;
    }

    public final int width() {
        return this.image == null ? 0 : this.image.getWidth();
    }

    public final int height() {
        return this.image == null ? 0 : this.image.getHeight();
    }
}
