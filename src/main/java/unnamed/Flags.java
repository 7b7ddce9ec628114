package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Shared helpers: packs, images, text, drawing, records, random numbers and bit tests.
 * A pack is a big-endian u16 count N, N int32 lengths, then the N entries' bytes.
 * Colours are ARGB; anchors are Graphics anchors; transforms are Sprite.TRANS_* values.
 * This class must not touch GameCanvas: it is used while GameCanvas is being initialised.
 */
public final class Flags
{
    public static MIDlet midlet;
    public static volatile int frameCount;
    public static volatile int loadProgress;
    public static byte[][] packEntries = new byte[0][];
    public static Font font;
    public static int fontHeight;

    private static final Random random = new Random();
    private static Image alphaRow;
    private static int alphaRowColor;

    static
    {
        setFontSize(Font.SIZE_SMALL);
    }

    public static final boolean hasFlag(int value, int mask)
    {
        return (value & mask) != 0;
    }

    /** Both ends inclusive; max < min gives min. */
    public static final int randomInRange(int min, int max)
    {
        if (max <= min)
            return min;
        return min + random.nextInt(max - min + 1);
    }

    public static final int clamp(int value, int min, int max)
    {
        return value < min ? min : value > max ? max : value;
    }

    public static final boolean pointInRect(int px, int py, int x, int y, int w, int h)
    {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static final boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** count > 0 opens count null slots at index; count < 0 drops -count entries from index. */
    public static final int[][] splice(int[][] array, int index, int count)
    {
        int[][] result = new int[array.length + count][];
        System.arraycopy(array, 0, result, 0, index);
        if (count > 0)
            System.arraycopy(array, index, result, index + count, array.length - index);
        else
            System.arraycopy(array, index - count, result, index, array.length + count - index);
        return result;
    }

    // ---- packs

    public static final void openPack(String path)
    {
        closePack();
        InputStream in = Flags.class.getResourceAsStream(path);
        if (in == null)
        {
            System.out.println(new StringBuffer("pack not found: ").append(path).toString());
            return;
        }
        try
        {
            DataInputStream data = new DataInputStream(in);
            int count = data.readUnsignedShort();
            byte[][] entries = new byte[count][];
            for (int i = 0; i < count; i++)
                entries[i] = new byte[Math.max(0, data.readInt())];
            for (int i = 0; i < count; i++)
                data.readFully(entries[i]);
            packEntries = entries;
        }
        catch (IOException e)
        {
            System.out.println(new StringBuffer("bad pack: ").append(path).toString());
        }
        finally
        {
            close(in);
        }
    }

    public static final void closePack()
    {
        packEntries = new byte[0][];
    }

    public static final byte[] getEntry(int index)
    {
        return index >= 0 && index < packEntries.length ? packEntries[index] : null;
    }

    /** Decodes entry index of the open pack again on each call; null when it is missing or not an image. */
    public static final Image loadImage(int index)
    {
        byte[] data = getEntry(index);
        if (data == null || data.length == 0)
            return null;
        try
        {
            return Image.createImage(data, 0, data.length);
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /** Reads text entry index of the pack at path with a stream of its own; the open pack is left alone. */
    public static final String readPackEntry(String path, int index)
    {
        InputStream in = Flags.class.getResourceAsStream(path);
        if (in == null)
            return "";
        try
        {
            DataInputStream data = new DataInputStream(in);
            int count = data.readUnsignedShort();
            if (index < 0 || index >= count)
                return "";
            long skip = 0;
            int length = 0;
            for (int i = 0; i < count; i++)
            {
                int l = Math.max(0, data.readInt());
                if (i < index)
                    skip += l;
                else if (i == index)
                    length = l;
            }
            while (skip > 0)
            {
                long n = data.skip(skip);
                if (n <= 0)
                {
                    if (data.read() < 0)
                        return "";
                    n = 1;
                }
                skip -= n;
            }
            byte[] bytes = new byte[length];
            data.readFully(bytes);
            return decodeText(new String(bytes, "UTF-8"));
        }
        catch (IOException e)
        {
            return "";
        }
        finally
        {
            close(in);
        }
    }

    /** Drops a leading byte order mark and every CR. */
    public static final String decodeText(String text)
    {
        if (text == null)
            return "";
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c != '\r' && !(i == 0 && c == '\uFEFF'))
                sb.append(c);
        }
        return sb.toString();
    }

    /** Cuts at every separator and keeps empty fields, so the result has at least one element. */
    public static final String[] split(String text, char separator)
    {
        if (text == null)
            text = "";
        Vector parts = new Vector();
        int start = 0;
        int i;
        while ((i = text.indexOf(separator, start)) >= 0)
        {
            parts.addElement(text.substring(start, i));
            start = i + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    private static void close(InputStream in)
    {
        try
        {
            in.close();
        }
        catch (IOException e)
        {
        }
    }

    // ---- records

    /** The record of slot id, or null when nothing is stored. */
    public static final byte[] loadRecord(int id)
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(storeName(id), false);
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            closeStore(store);
        }
    }

    public static final void saveRecord(int id, byte[] data)
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(storeName(id), true);
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeStore(store);
        }
    }

    private static String storeName(int id)
    {
        return new StringBuffer("save").append(id).toString();
    }

    private static void closeStore(RecordStore store)
    {
        if (store != null)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
    }

    // ---- font and text

    /** size is a Font size constant (SIZE_SMALL 8, SIZE_MEDIUM 0, SIZE_LARGE 16). */
    public static final void setFontSize(int size)
    {
        if (size != Font.SIZE_SMALL && size != Font.SIZE_MEDIUM && size != Font.SIZE_LARGE)
            size = Font.SIZE_SMALL;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        try
        {
            fontHeight = font.getHeight();
        }
        catch (RuntimeException e)
        {
            // No device yet (class initialised outside the emulator).
            fontHeight = size == Font.SIZE_LARGE ? 16 : size == Font.SIZE_MEDIUM ? 14 : 12;
        }
    }

    public static final int stringWidth(String s)
    {
        return s == null ? 0 : font.stringWidth(s);
    }

    /** Left edge of a span of width placed in [x, x + areaWidth) by anchor; areaWidth 0 anchors on the point x. */
    public static final int alignX(int width, int x, int areaWidth, int anchor)
    {
        if ((anchor & Graphics.HCENTER) != 0)
            return x + (areaWidth - width) / 2;
        if ((anchor & Graphics.RIGHT) != 0)
            return x + areaWidth - width;
        return x;
    }

    public static final int alignY(int height, int y, int areaHeight, int anchor)
    {
        if ((anchor & Graphics.VCENTER) != 0)
            return y + (areaHeight - height) / 2;
        if ((anchor & Graphics.BOTTOM) != 0)
            return y + areaHeight - height;
        return y;
    }

    /**
     * Draws s with Flags.font, placed in the box by anchor. Each set bit k of style (a 3x3 grid,
     * dx = k % 3 - 1, dy = k / 3 - 1) draws s in outlineColor at that offset first: 256 shadow, 495
     * outline, 170 cross, 0 none. Alpha is ignored.
     */
    public static final void drawText(Graphics g, String s, int color, int outlineColor, int x, int y, int w, int h, int style, int anchor)
    {
        if (s == null || s.length() == 0)
            return;
        g.setFont(font);
        int left = alignX(font.stringWidth(s), x, w, anchor);
        int top = alignY(font.getHeight(), y, h, anchor);
        if (style != 0)
        {
            g.setColor(outlineColor & 0xFFFFFF);
            for (int k = 0; k < 9; k++)
            {
                if (k != 4 && (style & (1 << k)) != 0)
                    g.drawString(s, left + k % 3 - 1, top + k / 3 - 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(color & 0xFFFFFF);
        g.drawString(s, left, top, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawText(Graphics g, String s, int x, int y, int color, int outlineColor, int anchor)
    {
        drawText(g, s, color, outlineColor, x, y, 0, 0, 0, anchor);
    }

    /** Draws each char c of text as digits.images[c - first], spacing px apart, the block placed in the box. */
    public static final void drawNumber(Graphics g, ImageList digits, char first, int spacing, String text, int x, int y, int w, int h, int anchor)
    {
        int total = 0;
        int height = 0;
        for (int i = 0; i < text.length(); i++)
        {
            Image img = digit(digits, text.charAt(i) - first);
            if (img != null)
            {
                total += img.getWidth() + (i > 0 ? spacing : 0);
                height = Math.max(height, img.getHeight());
            }
        }
        int left = alignX(total, x, w, anchor);
        int top = alignY(height, y, h, anchor);
        for (int i = 0; i < text.length(); i++)
        {
            Image img = digit(digits, text.charAt(i) - first);
            if (img != null)
            {
                g.drawImage(img, left, top, Graphics.TOP | Graphics.LEFT);
                left += img.getWidth() + spacing;
            }
        }
    }

    private static Image digit(ImageList digits, int index)
    {
        return index >= 0 && index < digits.images.length ? digits.images[index] : null;
    }

    // ---- drawing

    /** Fills with the ARGB colour: nothing for alpha 0 or an empty size, blended (an RGB image row) below alpha 255. */
    public static final void fillRectAlpha(Graphics g, int x, int y, int w, int h, int argb)
    {
        int alpha = argb >>> 24;
        if (w <= 0 || h <= 0 || alpha == 0)
            return;
        if (alpha == 255)
        {
            g.setColor(argb & 0xFFFFFF);
            g.fillRect(x, y, w, h);
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int right = Math.min(x + w, clipX + g.getClipWidth());
        int bottom = Math.min(y + h, clipY + g.getClipHeight());
        x = Math.max(x, clipX);
        y = Math.max(y, clipY);
        w = right - x;
        h = bottom - y;
        if (w <= 0 || h <= 0)
            return;
        if (alphaRow == null || alphaRowColor != argb || alphaRow.getWidth() != w)
        {
            int[] row = new int[w];
            for (int i = 0; i < w; i++)
                row[i] = argb;
            alphaRow = Image.createRGBImage(row, w, 1, true);
            alphaRowColor = argb;
        }
        for (int j = 0; j < h; j++)
            g.drawImage(alphaRow, x, y + j, Graphics.TOP | Graphics.LEFT);
    }

    /** A filled rectangle given by two corners. */
    public static final void fillRectCorners(Graphics g, int x1, int y1, int x2, int y2, int argb)
    {
        fillRectAlpha(g, x1, y1, x2 - x1, y2 - y1, argb);
    }

    public static final void drawLine(Graphics g, int x1, int y1, int x2, int y2, int argb)
    {
        g.setColor(argb & 0xFFFFFF);
        g.drawLine(x1, y1, x2, y2);
    }

    public static final void drawPatternLine(Graphics g, int x1, int y1, int x2, int y2, int p1, int p2, int p3, int argb)
    {
        g.setColor(argb & 0xFFFFFF);
        g.setStrokeStyle(Graphics.DOTTED);
        g.drawLine(x1, y1, x2, y2);
        g.setStrokeStyle(Graphics.SOLID);
    }

    /** An outline thickness px wide drawn inward, covering exactly w x h. */
    public static final void drawFrame(Graphics g, int x, int y, int w, int h, int thickness, int argb)
    {
        g.setColor(argb & 0xFFFFFF);
        for (int i = 0; i < thickness; i++)
        {
            int fw = w - 1 - 2 * i;
            int fh = h - 1 - 2 * i;
            if (fw < 0 || fh < 0)
                return;
            g.drawRect(x + i, y + i, fw, fh);
        }
    }

    /** Draws the top-left part of img; w, h are the size on screen (the source is h x w when transform & 4). */
    public static final void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int transform)
    {
        if (img == null)
            return;
        boolean swap = (transform & 4) != 0;
        int sw = Math.min(swap ? h : w, img.getWidth());
        int sh = Math.min(swap ? w : h, img.getHeight());
        if (sw <= 0 || sh <= 0)
            return;
        g.drawRegion(img, 0, 0, sw, sh, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawImage(Graphics g, Image img, int x, int y, int transform)
    {
        if (img != null)
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** The whole image, transformed, placed by anchor in the box (w = h = 0 anchors on the point); no clipping. */
    public static final void drawAnchored(Graphics g, Image img, int x, int y, int w, int h, int transform, int anchor)
    {
        if (img == null)
            return;
        boolean swap = (transform & 4) != 0;
        int dw = swap ? img.getHeight() : img.getWidth();
        int dh = swap ? img.getWidth() : img.getHeight();
        drawImage(g, img, alignX(dw, x, w, anchor), alignY(dh, y, h, anchor), transform);
    }
}
