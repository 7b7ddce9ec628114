package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * <p>SpriteObject class</p>
 * <p>This class use to define sprite objects</p>
 */
public final class SpriteObject implements Drawable
{
    public SpriteObject standingPlatform, landingPlatform, linked;
    public static final int clipX = GameCanvas.viewX, clipY = GameCanvas.viewY,
                            clipWidth = GameCanvas.viewWidth, clipHeight = GameCanvas.viewHeight;
    /**
     * Indexed [sprite][frame]. Each frame holds 4 shorts per tile: image index, transform bits, x
     * offset and y offset.
     */
    public static short[][][] tileIndices;   // The sprite tiles
    /**
     * Indexed [sprite]. There are 8 bytes per frame, with frame f starting at f * 8; updateBox
     * copies them into box.
     */
    public static byte[][]  frameBoxes; // The array of frames collision boxes

    /**
     * Indexed [sprite][animation]. There are 2 bytes per step: the frame id at the even index and
     * its delay at the following odd index.
     */
    public static byte[][][] animationSteps;
    /**
     * Indexed [sprite][animation]. Holds the step count, which is half the length of the matching
     * animationSteps row.
     */
    public static short[][] frameCounts;
    public int[] frameSequence, intData;
    public byte[] byteData;
    public short[] shortData;

    public boolean visible, flipH, flipV, clipEnabled, animating, active, removed;
    public boolean onStandingPlatform, onLandingPlatform;

    public byte flipBits, kind, type;
    private byte timerLock = 0;


    public int x, y,             // Its position (in world coordinates)
               pivotX, pivotY, spriteIndex, animationIndex, frameIndex, offsetX, offsetY,
               frameTimer;
    public int timer, phase;
    public short posX, posY, width, height;

    //The frame's collision box
    private short box[] = new short[8];

    /**
     * <p>The function used to create a SpriteObject</p>
     * @param spriteIndex The sprite id
     * @param posX Position x.
     * @param posY Position y.
     * @param type The object type.
     */
    private SpriteObject(int spriteIndex, int posX, int posY, byte type)
    {
        // startFrame is still 0 here, so both the length and the contents come from animation 0.
        frameSequence = new int[frameCounts[spriteIndex][0]];
        fillSequence(spriteIndex, startFrame, frameSequence);

        animating = true;
        visible = true;

        this.spriteIndex = spriteIndex;
        this.type = type;

        pivotX = 0;
        pivotY = 0;
        setPosition(posX, posY);
        setPivot(2, 2);
        // Needs frameSequence filled first, because it reads frameSequence[frameIndex] with
        // frameIndex 0.
        updateBox(this.spriteIndex, flipH, flipV);
    }

    /**
     * The pivot point of the SpriteObject object determines the reference point that is
     * used for the positioning and rotation of the SpriteObject on the screen.
     * @param x The x coordinate of the pivot point.
     * @param y The y coordinate of the pivot point.
     */
    public final void setPivot(int x, int y)
    {
        pivotX = x;
        pivotY = y;
    }

    /**
     * Swaps in place; the returned array is src itself.
     */
    private static short[] swapShorts(short[] src, int a, int b)
    {
        short s = src[a];
        src[a] = src[b];
        src[b] = s;
        return src;
    }

    /**
     * box holds two rectangles, each as left, top, right, bottom. f == 1 selects entries 0–3 and
     * any other f selects entries 4–7.
     */
    public final int getBoxLeft(int f)
    {

        return box[f == 1 ? 0 : 4];
    }

    public final int getBoxWidth(int f)
    {
        return Math.abs(box[f == 1 ? 2 : 6] - box[f == 1 ? 0 : 4]);
    }

    public final int getBoxTop(int f)
    {
        return box[f == 1 ? 1 : 5];
    }

    public final int getBoxHeight(int f)
    {
        return Math.abs(box[f == 1 ? 3 : 7] - box[f == 1 ? 1 : 5]);
    }

    /**
     * <p>The function used to read sprite data</p>
     * @param input The DataInputStream
     * @param spriteIndex The index of the sprite to read in
     * @see #loadSpriteSet
     */
    private static void readSpriteData(DataInputStream input, int spriteIndex)
    {
        try
        {
            int len = 0;
            byte entryCount, count;
            int i, k;

            // Stream layout: a frame count, then per frame a tile count, 4 shorts per tile and 8
            // box bytes. Then an animation count, and per animation a step count followed by 2
            // bytes per step. readByte is signed, so a count above 127 comes out negative; the
            // allocation then throws and the outer catch prints it.
            count = input.readByte();
            // Example: 3 frames give 24 box bytes.
            k = count << 3;    // * 8
            frameBoxes[spriteIndex] = new byte[k];

            tileIndices[spriteIndex] = new short[count][];

            for (int n = 0; n < count; n++)
            {
                // A failure inside one frame is dropped without output, and reading continues with
                // the next frame from wherever the stream stopped.
                try
                {
                    entryCount = input.readByte();
                    // Example: 5 tiles need 20 shorts.
                    len = entryCount << 2; // * 4
                    i = n << 3;
                    tileIndices[spriteIndex][n] = new short[len];

                    readShorts(input, tileIndices[spriteIndex][n], 0, len);
                    readBytes(input, frameBoxes[spriteIndex], i, 8);
                }
                catch (Exception exception)
                {
                }
            }

            count = input.readByte();

            animationSteps[spriteIndex] = new byte[count][];
            frameCounts[spriteIndex] = new short[count];
            for (int n = 0; n < count; n++)
            {
                entryCount = input.readByte();

                // Example: 6 steps occupy 12 bytes.
                k = entryCount << 1; // * 2
                frameCounts[spriteIndex][n] = entryCount;
                animationSteps[spriteIndex][n] = new byte[k];
                readBytes(input, animationSteps[spriteIndex][n], 0, k);
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }

    }

    /**
     * The function used to load sprite data
     * @param spriteListIndex index of the sprite list to load.
     * @param spriteSlots number of sprite slots to allocate.
     */
    public static void loadSpriteSet(int spriteListIndex, int spriteSlots)
    {
        // All tables are replaced, so sprites from an earlier call are no longer reachable. spriteSlots
        // must be larger than every sprite id in the list.
        int count = spriteSlots;
        tileIndices = new short[count][][];
        frameBoxes = new byte[count][];
        animationSteps = new byte[count][][];
        frameCounts = new short[count][];

        DataInputStream is = null;
        try
        {
            // spriteSets[spriteListIndex] lists the sprite ids to load, and spriteNames gives each
            // one's file name under /sprite/.
            for (int q = 0; q < Drawable.spriteSets[spriteListIndex].length; q++)
            {
                is = new DataInputStream(
                        "aa".getClass().getResourceAsStream(
                        new StringBuffer("/sprite/").append(Drawable.spriteNames[Drawable.spriteSets[spriteListIndex][q]]).append(".bin").toString()));
                readSpriteData(is, Drawable.spriteSets[spriteListIndex][q]);
                is.close();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            try
            {
                is.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Copies only the frame ids (the even bytes); delays stay in animationSteps and are read by
     * frameDelay.
     */
    private void fillSequence(int spriteIndex, int animation, int[] result)
    {
        for (int frameIndex = 0; frameIndex < frameCounts[spriteIndex][animation]; frameIndex++)
            result[frameIndex] = frameAt(spriteIndex, animation, frameIndex);
    }


    private static int readShorts(DataInputStream input, short[] dest, int arrayOffset, int count)
    {
        try
        {
            for (int index = 0; index < count; index++)
            {
                dest[arrayOffset + index] = input.readShort();
            }
        }
        catch (Exception ex)
        {
            return -1;
        }
        return count;
    }

    /**
     * Returns -1 at the first failed byte; bytes already read stay in dest.
     */
    private static int readBytes(DataInputStream input, byte[] dest, int arrayOffset, int count)
    {
        for (int index = 0; index < count; index++)
        {
            try
            {
                dest[arrayOffset + index] = input.readByte();
            }
            catch (Exception ex)
            {
                return -1;
            }
        }
        return count;
    }

    private static int frameAt(int spriteIndex, int animation, int frameIndex)
    {
        // Gives -1 when the animation or step is out of range. Example: step 3 reads byte 6, and
        // its delay is at byte 7.
        return (animation < 0 || animation >= frameCounts[spriteIndex].length) ? -1 :
                frameIndex < 0 || frameIndex >= frameCounts[spriteIndex][animation] ? -1 :
                (int) animationSteps[spriteIndex][animation][frameIndex << 1];
    }

    /**
     * <p>The function used to update the sprite`s collision box</p>
     * @param spriteIndex The spriteIndex`s id
     * @param h_flip if render this Drawable in horizontal flip
     * @param v_flip if render this Drawable in vertical flip
     */
    private final void updateBox(int spriteIndex, boolean h_flip, boolean v_flip)
    {
        // For sprite 80, frame 35, only entries 4–7 are set from these constants; entries 0–3 keep
        // their previous values.
        if (spriteIndex == 80 && frameSequence[frameIndex] == 35)
        {
            box[4] = 113;
            box[5] = -20;
            box[6] = 166;
            box[7] = -2;
        }
        else for (int i = 0; i < 8; i++)
                box[i] = frameBoxes[spriteIndex][frameSequence[frameIndex] * 8 + i];

        // Horizontal flip
        if (h_flip)
        {
            // box is reloaded from frameBoxes on every call, so flips never accumulate. Negating
            // mirrors the x edges, and the swap restores left ≤ right: left -10, right 6 becomes
            // 10, -6, then -6, 10.
            for (int i = 0; i < 8; i += 2)
                box[i] = (short) (box[i] * -1);

            box = swapShorts(box, 0, 2);
            box = swapShorts(box, 4, 6);
        }
        // Vertical flip
        if (v_flip)
        {
            // The y-axis contains the odd numbers
            for (int i = 1; i < 8; i += 2)
                box[i] = (short) (box[i] * -1);

            // Swap y bounds
            box = swapShorts(box, 1, 3);
            box = swapShorts(box, 5, 7);
        }
    }

    /**
     * The coordinates of the SpriteObject`s pivot point.
     * @param x The x coordinate of the pivot point.
     * @param y The y coordinate of the pivot point.
     */
    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * The function used to drawing the sprite.
     * @param g The graph`s Graphic class
     * @see Graphics
     */
    public final void draw(Graphics g)
    {
        try
        {
            // The tile run is chosen by the frame id taken from the sequence, not by frameIndex
            // itself.
            short[] tiles = tileIndices[spriteIndex][frameSequence[frameIndex]];

            for (int i = 0; i < tiles.length; i += 4)
            {
                int transform = tiles[i + 1];

                if (visible)
                {
                    int drawX = x - LevelMap.cameraX;
                    int drawY = y - LevelMap.cameraY;

                    int tileWidth = GameCanvas.spriteFrames[spriteIndex][tiles[i]].getWidth();
                    int tileHeight = GameCanvas.spriteFrames[spriteIndex][tiles[i]].getHeight();

                    // Mirroring moves the tile offset to the other side of x and toggles
                    // horizontal bit 1; bit 2 below is the vertical counterpart.
                    if (flipH)
                    {
                        drawX -= tiles[i + 2];
                        transform ^= 1;
                    }
                    else
                    {
                        drawX += tiles[i + 2];
                    }

                    if (flipV)
                    {
                        drawY -= tiles[i + 3];
                        transform ^= 2;
                    }
                    else
                    {
                        drawY += tiles[i + 3];
                    }

                    // drawRegion anchors at the top left, so a mirrored tile is shifted back by
                    // its drawn size to cover the same span. With bit 4 the axes are swapped, so
                    // width and height trade places.
                    if ((transform & 4) != 0)
                    {
                        if ((transform & 1) == 0)
                            drawX -= tileHeight;

                        if ((transform & 2) != 0)
                            drawY -= tileWidth;
                    }
                    else
                    {
                        if ((transform & 1) != 0)
                            drawX -= tileWidth;

                        if ((transform & 2) != 0)
                            drawY -= tileHeight;
                    }

                    // Map the tile's flip bits to the drawRegion transform
                    switch (transform)
                    {
                        // Tile bits are 1 horizontal, 2 vertical and 4 axis swap. The results are
                        // the Sprite TRANS_* values: for example, 1 becomes TRANS_MIRROR (2) and 2
                        // becomes TRANS_MIRROR_ROT180 (1).
                        case 0:
                            transform = 0;
                            break;

                        case 1:
                            transform = 2;
                            break;

                        case 2:
                            transform = 1;
                            break;

                        case 3:
                            transform = 3;
                            break;

                        case 4:
                            transform = 5;
                            break;

                        case 5:
                            transform = 4;
                            break;

                        case 6:
                            transform = 7;
                            break;

                        case 7:
                            transform = 6;
                            break;

                    }

                    // The clip is width wide, centred on posX, with its bottom edge at posY. It is
                    // reset to the view rectangle after each tile.
                    if(clipEnabled)
                    {
                        g.setClip(posX - (width >> 1)  - LevelMap.cameraX, posY - height - LevelMap.cameraY,
                                  width, height);
                    }

                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    if (transform == 0)
                        g.drawRegion(GameCanvas.spriteFrames[spriteIndex][tiles[i]], 0, 0, tileWidth, tileHeight, 0, drawX, drawY, 20);
                    else
                        g.drawRegion(GameCanvas.spriteFrames[spriteIndex][tiles[i]], 0, 0, tileWidth, tileHeight, transform, drawX, drawY, 20);

                    if(clipEnabled)
                        g.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
        }
        catch(Exception e)
        {
            // An exception ends drawing of this frame; tiles already drawn remain on screen.
            e.printStackTrace();
        }
    }

    private boolean tickTimer(int delay)
    {
        // Returns true once every delay + 1 calls; with delay 2, the third call fires. A nonzero
        // timerLock holds the timer still.
        if (timerLock == 0 && ++frameTimer > delay)
        {
            frameTimer = 0;
            return true;
        }
        else return false;
    }

    /**
     * <p>The function used to set animation loop of the Drawable.</p>
     * @param animation The animation index to used.
     * @param frameIndex the first frame.
     */
    public final void setAnimation(int animation, int frameIndex)
    {
        // The caller must pass a frameIndex below the new animation's step count. frameTimer keeps
        // its current count.
        frameSequence = new int[frameCounts[spriteIndex][animation]];
        fillSequence(spriteIndex, animation, frameSequence);

        startFrame = frameIndex;
        animationIndex = animation;
        this.frameIndex = frameIndex;

        // 更新精灵碰撞盒
        updateBox(this.spriteIndex, flipH, flipV);
    }

    /**
     * Plays once: it stays on the last step and returns true on each timer tick there. The box is
     * refreshed on every call, so flip changes show even without a frame change.
     */
    public final boolean advanceFrame()
    {
        boolean finished = false;
        // 动画循环
        if (animating && tickTimer(frameDelay(animationIndex, frameIndex)))
        {
            if (frameIndex >= frameSequence.length - 1)
            {
                finished = true;
                frameIndex = frameSequence.length - 1;
            }
            else
                frameIndex++;
        }
        // 更新精灵碰撞盒
        updateBox(this.spriteIndex, flipH, flipV);
        return finished;
    }

    /**
     * Looping counterpart of advanceFrame: after the last step it wraps to step 0.
     */
    public final void stepFrame()
    {
        // 动画循环
        if (animating && tickTimer(frameDelay(animationIndex, frameIndex)))
        {
            if (++frameIndex >= frameSequence.length)
                frameIndex = 0;
        }

        // 更新精灵碰撞盒
        updateBox(this.spriteIndex, flipH, flipV);
    }


    private int frameDelay(int animation, int frameIndex)
    {
        // The delay is the odd byte right after the frame id of the same step.
        return animationSteps[spriteIndex][animation][(frameIndex << 1) + 1];
    }

    /**
     * Translate the SpriteObject object to the given position.
     * @param dx The delta x to relative to the x coordinate to translate
     * @param dy The delta y to relative to the y coordinate to translate.
     */
    public final void translate(int dx, int dy)
    {
        if (!lockX) this.x += dx;
        if (!lockY) this.y += dy;
    }

    /**
     * Translate the SpriteObject object by its deltaX and deltaY.
     */
    public final void applyMovement()
    {
        if (!lockX) this.x += deltaX;
        if (!lockY) this.y += deltaY;
    }

    private boolean lockX, lockY;
    public int deltaX, deltaY;
    public int startFrame;

    /**
     * 1 toggles flipH and keeps flipBits matching it, 2 toggles flipV only, and any other value
     * does nothing. The box follows at the next updateBox call.
     */
    public final void toggleFlip(int flip)
    {
        switch (flip)
        {
        case 1:
            flipH = !flipH;
            flipBits = flipH ? (byte) 1 : 0;
            break;
        case 2:
            flipV = !flipV;
        }
    }

    /**
     * The function used to resize a SpriteObject array
     * @param spriteObjects array of SpriteObjects to resize
     * @param i index to use as anchor for insert/delete
     * @param j number and direction of elements to insert/delete
     * @return SpriteObject[] returns the resized array
     */
    public static final SpriteObject[] resizeArray(SpriteObject spriteObjects[], int i, int j)
    {
        // j > 0 opens j null slots at i; j < 0 removes -j elements starting at i. Example: length
        // 5, i = 2, j = 2 gives length 7 with old elements 2–4 at 4–6. j = -1 gives length 4
        // without old element 2.
        SpriteObject bo[] = new SpriteObject[spriteObjects.length + j];
        System.arraycopy(spriteObjects, 0, bo, 0, i);

        if (j > 0) System.arraycopy(spriteObjects, i, bo, i + j, spriteObjects.length - i);
        else System.arraycopy(spriteObjects, i - j, bo, i, (spriteObjects.length + j) - i);
        return bo;
    }

    /**
     * <p>The function used to create a SpriteObject</p>
     * @param spriteIndex The sprite id
     * @param posX Position x.
     * @param posY Position y.
     * @param type The object type.
     * @return SpriteObject created by this method, or null on failure.
     */
    public static final SpriteObject create(int spriteIndex, int posX, int posY, byte type)
    {
        // Any exception during construction is printed together with the sprite's file name, and
        // the method returns null.
        try {
            return new SpriteObject(spriteIndex, posX, posY, type);
        } catch (Exception e) {
            System.out.println(new StringBuffer(String.valueOf(e.getMessage())).append(" : ").append(Drawable.spriteNames[spriteIndex]).toString());
        }
        return null;
    }

}
