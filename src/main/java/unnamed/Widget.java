package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tappable image with an id, placed in an area with a Graphics anchor.
 * MENU shares the left soft key's id, HELP the right one's.
 */
public final class Widget
{
    public static final int LEFT_SOFTKEY = 0, RIGHT_SOFTKEY = 1, MENU = LEFT_SOFTKEY, HELP = RIGHT_SOFTKEY, TYPE_5 = 2;

    public int id, x, y, width, height;
    private Image image;

    public Widget(int id, Image image)
    {
        this.id = id;
        this.image = image;
        if (image != null)
        {
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    public final void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public final void place(int x, int y, int areaWidth, int areaHeight, int anchor)
    {
        this.x = Flags.alignX(width, x, areaWidth, anchor);
        this.y = Flags.alignY(height, y, areaHeight, anchor);
    }

    public final void draw(Graphics g)
    {
        if (image != null)
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** count > 0 opens count null slots at index; count < 0 drops -count entries from index. */
    public static final Widget[] splice(Widget[] array, int index, int count)
    {
        Widget[] result = new Widget[array.length + count];
        System.arraycopy(array, 0, result, 0, index);
        if (count > 0)
            System.arraycopy(array, index, result, index + count, array.length - index);
        else
            System.arraycopy(array, index - count, result, index, array.length + count - index);
        return result;
    }
}
