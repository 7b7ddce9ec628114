/*
 * Keeps images in a growable array, indexed in the order added since the last clear, and draws one
 * by index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageList {
   public Image[] images;

   public ImageList() {
      this.clear();
   }

   public final int getImageWidth(int index) {
      return this.images[index].getWidth();
   }

   public final int getImageHeight(int index) {
      return this.images[index].getHeight();
   }

   public final void clear() {
      // An empty array rather than null, so add can read its length right after construction or
      // clear.
      this.images = new Image[0];
   }

   public final void add(Image image) {
      int length = this.images.length;
      Image[] previous = this.images;
      this.images = new Image[length + 1];
      System.arraycopy(previous, 0, this.images, 0, length);
      this.images[length] = image;
   }

   public final void drawImage(Graphics graphics, int index, int x, int y) {
      // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the image's top-left corner.
      graphics.drawImage(this.images[index], x, y, 20);
   }

   public final void drawRegion(Graphics graphics, int index, int x, int y, int width, int height, int imageTransform, int imageAnchor) {
      Flags.drawAnchored(graphics, this.images[index], x, y, width, height, imageTransform, imageAnchor);
   }
}
