/*
 * Runs a selection screen where the player picks one of the values 0–22, held in four groups, and
 * values above the one read from save slot 0 cannot be chosen. onEnter loads the images on screen
 * 0 and moves to screen 1. On screen 1, update reads keys to move the group and item cursor and
 * switches to screen 2 when the group changes. On screen 2, performTransition slides the marker
 * between per-group positions and then returns to screen 1. draw reads the same cursor, marker and
 * arrowOffset state, and confirming saves the chosen value to slot 1 and fades to screen 6.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>Selection screen</p>
 */
public final class MenuScreen implements Scene
{
    /**
     * Copied from GameCanvas once, when the object is built; every drawing offset in this class is
     * relative to viewX and viewY.
     */
    public int viewX = GameCanvas.viewX, viewY = GameCanvas.viewY, viewWidth = GameCanvas.viewWidth,
               viewHeight =GameCanvas.viewHeight;
    /**
     * groupIndex and itemIndex are the cursor. lastGroup is the group the marker is leaving, and
     * equals groupIndex while no transition is pending. markerX and markerY are the marker's
     * animated position on screen 2.
     */
    private int groupIndex, markerX, markerY, prevIndex, highestUnlocked, itemIndex, lastGroup;
    private boolean bounceReverse = false;

    /**
     * Images loaded by loadMenu: 0 is the background, 1–8 are per-item images, 9 is the bar, 10 is
     * the side arrow, 11 is the marker, 12 is a separator, and 13–16 are per-group images.
     */
    public ImageList imageSet;
    private int[][] groups;
    private int[][] positions;
    /**
     * Ranges from -4 to 4 in steps of 2. It is shared by the marker bob on screen 1 and the two
     * side arrows.
     */
    private int arrowOffset = 0;

    public MenuScreen()
    {
        // Values 0–22 each appear once, in ascending order. Items above highestUnlocked cannot be
        // selected.
        groups = new int[4][];
        // Filling starts at index 1, so group[0] keeps the array default 0 and group 0 holds 0–7.
        int[] group = new int[8];
        int n = 1;
        group[n++] = 1;
        group[n++] = 2;
        group[n++] = 3;
        group[n++] = 4;
        group[n++] = 5;
        group[n++] = 6;
        group[n++] = 7;
        groups[0] = group;


        group = new int[8];
        n = 0;
        group[n++] = 8;
        group[n++] = 9;
        group[n++] = 10;
        group[n++] = 11;
        group[n++] = 12;
        group[n++] = 13;
        group[n++] = 14;
        group[n++] = 15;
        groups[1] = group;

        group = new int[4];
        n = 0;
        group[n++] = 16;
        group[n++] = 17;
        group[n++] = 18;
        group[n++] = 19;
        groups[2] = group;

        group = new int[3];
        n = 0;
        group[n++] = 20;
        group[n++] = 21;
        group[n++] = 22;
        groups[3] = group;

        itemIndex = 0;
        // Marker point for each group, indexed by groupIndex and lastGroup. draw places the
        // marker's bottom-centre on this point.
        positions = new int[][]
        {
        {197, 173},
        {67, 190},
        {176, 245},
        {122, 101},
        {58, 54}
        };

        // Runs the screen-0 branch straight away, so a menu built while on screen 0 loads its
        // images before its first update.
        onEnter();
    }

    /**
     * Load scene resources
     */
    public final void onEnter()
    {
        switch (GameCanvas.currentScreen)
        {

        case 0:
            loadMenu();
            Flags.loadProgress = 100;
            GameCanvas.setSubScreen(1);
            break;

        case 1:
            break;

        case 2:
            // performTransition moves the marker from here, so the marker must start on the group
            // being left. arrivedFlags is cleared so that a finished earlier transition does not
            // end this one at once.
            markerX = positions[lastGroup][0];
            markerY = positions[lastGroup][1];
            arrivedFlags = 0;
            break;
        }
    }

    private final void loadMenu()
    {
        // On a reload, the previous images are cleared before the list is replaced.
        if (imageSet != null)
            imageSet.clear();

        // Slot 0 gives highestUnlocked, the highest selectable value; the cursor starts on its group
        // and item.
        prevIndex = GameCanvas.getSaveGameInt(1);
        highestUnlocked = GameCanvas.getSaveGameInt(0);
        groupIndex = 0;
        selectGroupOf(highestUnlocked);

        Flags.openPack("/select.pak");

        imageSet = new ImageList();

        // loadImage reads by index from the pack opened above, so the loop sits between openPack
        // and closePack. The 17 images cover index 16, the highest one renderItems asks for (13 +
        // group 3).
        for (int n = 0; n < 17; n++)
        {
            imageSet.add(Flags.loadImage(n)); //读选人图片
        }

        Flags.closePack();
    }

    public final void update()
    {
        switch (GameCanvas.currentScreen)
        {

        case 0:
            break;

        case 1:
            // While the sub-menu is open it takes all input. The group, item and confirm keys
            // below are not read, and the arrow bounce pauses.
            if (subMenuOpen)
            {
                if (subMenu.updateScroll())
                    if (GameCanvas.isKeyPressed(-1))
                    {
                        subMenuOpen = false;
                        panelImages = null;
                        subMenu = null;
                        return;
                    }

                break;
            }

            if (GameCanvas.isKeyPressed(4100))
            {
                // Records the group before the move. If the move ends on the same group, for
                // example wrapping to 0 while already on 0, no transition starts.
                lastGroup = groupIndex;
                // Moves on only when the next group's first value is within highestUnlocked. Past the
                // last group, or at a locked group, it wraps to group 0.
                groupIndex = isGroupReady(groupIndex + 1,0)
                             ? groupIndex + 1 : 0;
                itemIndex = 0;
            }

            if (GameCanvas.isKeyPressed(8448))
            {
                lastGroup = groupIndex;
                // From group 0 it jumps to the group and item holding highestUnlocked. The break ends
                // only the inner loop, which is enough because each value appears once.
                if (groupIndex <= 0)
                {
                    for (int group = 0; group < groups.length; group++)
                        for (int item = 0; item < groups[group].length; item++)
                            if (highestUnlocked == groups[group][item])
                            {
                                groupIndex = group;
                                itemIndex = item;
                                break;
                            }
                }
                else
                {
                    // Stepping back a group puts the cursor on that group's last item.
                    groupIndex--;
                    itemIndex = groups[groupIndex].length - 1;
                }
            }

            if (GameCanvas.isKeyPressed(16400))
            {
                prevIndex = itemIndex; //先保存前一次索引
                // Example: in group 2 (16–19) with itemIndex 0, the cursor wraps to item 3, value
                // 19. With highestUnlocked 17, the check below moves it to item 1.
                itemIndex = --itemIndex < 0 ? groups[groupIndex].length - 1 : itemIndex;

                // If the new item is above highestUnlocked, the cursor moves to highestUnlocked's own
                // item when this group has it. With highestUnlocked 0 or less, it returns to the
                // previous item.
                if (highestUnlocked < groups[groupIndex][itemIndex])
                {
                    if (highestUnlocked > 0)
                    {
                        for (int item = 0; item < groups[groupIndex].length; item++)
                            if (highestUnlocked == groups[groupIndex][item])
                            {
                                itemIndex = item;
                                break;
                            }
                    }
                    else
                        itemIndex = prevIndex;
                }
            }

            if (GameCanvas.isKeyPressed(32832))
            {
                prevIndex = itemIndex; //先保存前一次索引
                // Example: in group 1 (8–15) with highestUnlocked 10 and itemIndex 2, the cursor
                // moves to item 3. Value 11 is above 10, so the cursor returns to item 0.
                itemIndex = ++itemIndex >= groups[groupIndex].length
                            ? 0 : itemIndex;

                // An item above highestUnlocked sends the cursor back to item 0.
                if (highestUnlocked < groups[groupIndex][itemIndex])
                    itemIndex = 0;
            }

            // group changed: start the marker transition
            if (lastGroup != groupIndex)
                GameCanvas.setSubScreen(2);

            if (GameCanvas.isKeyPressed(262176))
            {
                // The value itself is stored, not its group and item, and loadMenu reads slot 1
                // back into prevIndex.
                GameCanvas.setSaveGameInt(1, groups[groupIndex][itemIndex]);
                GameCanvas.saveData(1);
                GameCanvas.fadeToScreen(6);
            }

            // arrow bounce animation
            if (!bounceReverse)
            {
                // Trace from 0: -2, then -4, which reverses. Then -2, 0, 2, 4, which reverses
                // again. The offset therefore swings between -4 and 4.
                if ( (arrowOffset -= 2) <= -3)
                {
                    bounceReverse = true;
                    return;
                }
                break;
            }

            if ( (arrowOffset += 2) >= 3)
            {
                bounceReverse = false;
                return;
            }

            break;

        case 2:
            performTransition();
            break;
        }
    }

    private void performTransition()
    {
        // The direction on each axis comes from the fixed source and target points, not from the
        // marker. An axis that steps past its target is clamped onto it.
        int fromX = positions[lastGroup][0];
        int toX = positions[groupIndex][0];
        int fromY = positions[lastGroup][1];
        int toY = positions[groupIndex][1];

        // Pixels moved per update on each axis. An axis whose source and target are equal is
        // clamped on the first step.
        int speed = 5;

        if (fromX <= toX)
        {
            if ( (markerX += speed) >= toX)
            {
                markerX = toX;
                arrivedFlags |= 2;
            }
        }
        else
            if ( (markerX -= speed) <= toX)
        {
            markerX = toX;
            arrivedFlags |= 2;
        }

        if (fromY <= toY)
        {
            if ( (markerY += speed) >= toY)
            {
                markerY = toY;
                arrivedFlags |= 4;
            }
        }
        else if ( (markerY -= speed) <= toY)
        {
            markerY = toY;
            arrivedFlags |= 4;
        }

        // Both axes must have arrived. Example: from (197, 173) to (67, 190), y arrives after 4
        // updates and x after 26. lastGroup then catches up, which lets draw() show the marker on
        // screen 1 again.
        if (Flags.hasFlag(arrivedFlags, 2) && Flags.hasFlag(arrivedFlags, 4))
        {
            GameCanvas.setSubScreen(1);
            lastGroup = groupIndex;
        }
    }

    public final void draw(Graphics g)
    {
        // Clears the screen each frame, so screen 0 shows only black.
        GameCanvas.fillScreen(g, 0xFF000000);

        switch (GameCanvas.currentScreen)
        {

        case 2:
            imageSet.drawRegion(g, 0, viewX, viewY, viewWidth, viewHeight, 0, Graphics.HCENTER | Graphics.VCENTER);
            // The marker is drawn with its bottom-centre on the point, so half the width and the
            // full height are subtracted.
            int halfWidth = (imageSet.images[11].getWidth() >> 1);
            int markerHeight = imageSet.images[11].getHeight();

            imageSet.drawImage(g, 11, viewX + markerX - halfWidth, viewY + markerY - markerHeight);

            renderItems(g);

            break;

        case 1:
            imageSet.drawRegion(g, 0, viewX, viewY, viewWidth, viewHeight, 0, Graphics.HCENTER | Graphics.VCENTER);
            halfWidth = (imageSet.images[11].getWidth() >> 1);
            markerHeight = imageSet.images[11].getHeight();

            // Hidden while lastGroup differs from groupIndex. Setting lastGroup equal to
            // groupIndex after the transition is what brings the marker back.
            if (lastGroup == groupIndex)
                imageSet.drawImage(g, 11, viewX + positions[groupIndex][0] - halfWidth, viewY + positions[groupIndex][1] - markerHeight + arrowOffset);

            renderItems(g);

            // Render Sub-Menu
            if (subMenuOpen)
                renderSubMenu(g);
            else
                Flags.drawText(g, "点击5号键进入", 0xffff0000, 0xffff0000, viewX, viewY, viewWidth, viewHeight,
                                 0, 0x21);

            break;
        }

    }

    private void renderItems(Graphics g)
    {
        // Centres image 9 horizontally and places it 10 pixels below the view top; the arrows and
        // the labels are placed relative to it.
        int itemsX = viewX + ( (viewWidth - imageSet.getImageWidth(9)) >> 1);
        int itemsY = viewY + 10;
        imageSet.drawRegion(g, 9, itemsX, itemsY, viewWidth, viewHeight, 0, Graphics.TOP | Graphics.LEFT);
        // Both arrows are centred vertically on image 9. This one shifts left by arrowOffset while
        // the right one shifts right by it, so the two move in mirror image.
        imageSet.drawRegion(g, 10, itemsX - imageSet.getImageWidth(10) - 2 - arrowOffset, itemsY +
                            ( (imageSet.getImageHeight(9) - imageSet.getImageHeight(10)) >> 1),
                            22, 31, 2, Graphics.VCENTER | Graphics.LEFT);
        imageSet.drawRegion(g, 10, itemsX + imageSet.getImageWidth(9) + 2 + arrowOffset, itemsY +
                            ( (imageSet.getImageHeight(9) - imageSet.getImageHeight(10)) >> 1),
                            22, 31, 0, Graphics.VCENTER | Graphics.RIGHT);

        // groupIndex 0–3 picks images 13–16; the separator and the item image follow at 68 and 121
        // pixels from the bar's left edge.
        imageSet.drawRegion(g, 13 + groupIndex, itemsX + 15, itemsY + 3, viewWidth, viewHeight, 0,
                            Graphics.TOP | Graphics.LEFT);
        imageSet.drawRegion(g, 12, itemsX + 15 + 37 + 16, itemsY + 4, viewWidth, viewHeight, 0,
                            Graphics.TOP | Graphics.LEFT);
        // itemIndex is at most 7 (groups 0 and 1), so images 1–8 are used.
        imageSet.drawRegion(g, 1 + itemIndex, itemsX + 15 + 37 + 16 + 37 + 16, itemsY + 5, viewWidth, viewHeight,
                            0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Bit 2 is set when x reaches its target and bit 4 when y does. Only onEnter's screen-2 branch
     * clears them.
     */
    private byte arrivedFlags;

    /**
     * Also sets lastGroup, so the first update does not see a group change and start a transition.
     * A value found in no group, for example a save holding 30, leaves the cursor where it was.
     */
    private void selectGroupOf(int value)
    {
        for (int group = 0; group < groups.length; group++)
            for (int item = 0; item < groups[group].length; item++)
                if (value == groups[group][item])
                {
                    groupIndex = group;
                    lastGroup = group;
                    itemIndex = item;
                    return;
                }
    }

   private boolean isGroupReady(int groupId, int itemIndex)
    {
        // Returns false past the last group; otherwise the item must not exceed highestUnlocked.
        if (groupId < groups.length)
        {
            // Example: with highestUnlocked 7, group 1 starts at 8, so this returns false and the
            // group key wraps to 0.
            if (highestUnlocked >= groups[groupId][itemIndex])
            {
                return true;
            }
        }
        return false;
    }


    /**
     * The panel uses image 0 of panelImages as the corner and image 1 only for its height, which
     * sets the border inset.
     */
    private ScrollText subMenu;
    private boolean subMenuOpen;
    public ImageList panelImages;

    /**
     * The panel spans the full view width and three corner heights. Both subMenu and panelImages
     * must be set, or nothing is drawn.
     */
    private final void renderSubMenu(Graphics g)
    {
        // Check if have values to Paint
        if (subMenu == null || panelImages == null)
            return;

        try
        {
            int cornerWidth = panelImages.getImageWidth(0);
            int cornerHeight = panelImages.getImageHeight(0);
            int border = panelImages.getImageHeight(1);

            // 背景
            Flags.fillRectAlpha(g, viewX + border, viewY + border, viewWidth - (border << 1), (cornerHeight * 3) - (border << 1), 0xff674c18);

            // 边框
            // 左上角
            panelImages.drawRegion(g, 0, viewX, viewY, viewWidth, viewHeight, 0, Graphics.TOP | Graphics.LEFT);
            // 左下角
            panelImages.drawRegion(g, 0, viewX, viewY + (cornerHeight << 1), viewWidth, viewHeight, 1,
                                   Graphics.TOP | Graphics.LEFT);
            // 右上角
            panelImages.drawRegion(g, 0, viewX + viewWidth - cornerWidth, viewY, viewWidth, viewHeight, 2,
                                   Graphics.TOP | Graphics.LEFT);
            // 右下角
            panelImages.drawRegion(g, 0, viewX + viewWidth - cornerWidth, viewY + (cornerHeight << 1), viewWidth, viewHeight,
                                   3, Graphics.TOP | Graphics.LEFT);

            // 侧边
            for (int i = 0; i < 2; i++)
            {
                // Top-Bottom
                Flags.drawLine(g, viewX + cornerWidth, viewY + border + i * (cornerHeight * 3 - border * 3 + 6),
                               viewX + cornerWidth + (viewWidth - (cornerWidth << 1)),
                               viewY + border + i * (cornerHeight * 3 - border * 3 + 6), 0xff311c00);
                // For i = 1, the multipliers place the k-th stripe at viewY + 3*cornerHeight -
                // 2*border + 6 - k. The bottom edge therefore repeats the top stripes in reverse
                // order. For example, the 2-pixel fill covers offsets 3 and 4 where the top one
                // covers 2 and 3.
                Flags.drawLine(g, viewX + cornerWidth, viewY + border + 1 + i * (cornerHeight * 3 - border * 3 + 4),
                               viewX + cornerWidth + (viewWidth - (cornerWidth << 1)),
                               viewY + border + 1 + i * (cornerHeight * 3 - border * 3 + 4), 0x00b88a33);
                Flags.fillRectAlpha(g, viewX + cornerWidth, viewY + border + 2 + i * (cornerHeight * 3 - border * 3 + 1),
                               viewWidth - (cornerWidth << 1), 2, 0xffffe154);
                Flags.drawLine(g, viewX + cornerWidth, viewY + border + 4 + i * (cornerHeight * 3 - border * 3 - 2),
                               viewX + cornerWidth + (viewWidth - (cornerWidth << 1)),
                               viewY + border + 4 + i * (cornerHeight * 3 - border * 3 - 2), 0xffb88a33);
                Flags.drawLine(g, viewX + cornerWidth, viewY + border + 5 + i * (cornerHeight * 3 - border * 3 - 4),
                               viewX + cornerWidth + (viewWidth - (cornerWidth << 1)),
                               viewY + border + 5 + i * (cornerHeight * 3 - border * 3 - 4), 0xff674c18);
                Flags.drawLine(g, viewX + cornerWidth, viewY + border + 6 + i * (cornerHeight * 3 - border * 3 - 6),
                               viewX + cornerWidth + (viewWidth - (cornerWidth << 1)),
                               viewY + border + 6 + i * (cornerHeight * 3 - border * 3 - 6), 0xff311c00);

                // Left-Right
                Flags.drawLine(g, viewX + border + i * (viewWidth - border * 3 + 6), viewY + cornerHeight,
                               viewX + border + i * (viewWidth - border * 3 + 6), viewY + cornerHeight + cornerHeight,
                               0xff311c00);
                // Same mirroring horizontally: for i = 1, the k-th stripe lands at viewX +
                // viewWidth - 2*border + 6 - k.
                Flags.drawLine(g, viewX + border + 1 + i * (viewWidth - border * 3 + 4), viewY + cornerHeight,
                               viewX + border + 1 + i * (viewWidth - border * 3 + 4), viewY + cornerHeight + cornerHeight,
                               0x00b88a33);
                Flags.fillRectAlpha(g, viewX + border + 2 + i * (viewWidth - border * 3 + 1), viewY + cornerHeight, 2,
                               cornerHeight, 0xffffe154);
                Flags.drawLine(g, viewX + border + 4 + i * (viewWidth - border * 3 - 2), viewY + cornerHeight,
                               viewX + border + 4 + i * (viewWidth - border * 3 - 2), viewY + cornerHeight + cornerHeight,
                               0xffb88a33);
                Flags.drawLine(g, viewX + border + 5 + i * (viewWidth - border * 3 - 4), viewY + cornerHeight,
                               viewX + border + 5 + i * (viewWidth - border * 3 - 4), viewY + cornerHeight + cornerHeight,
                               0xff674c18);
                Flags.drawLine(g, viewX + border + 6 + i * (viewWidth - border * 3 - 6), viewY + cornerHeight,
                               viewX + border + 6 + i * (viewWidth - border * 3 - 6), viewY + cornerHeight + cornerHeight,
                               0xff311c00);
            }

            //绘制滚动文字
            if (subMenu != null)
                subMenu.paintAt(g, viewX + border + 4, viewY + border + 4, viewWidth - (border << 1), (cornerHeight * 3) - (border << 1), 3);

        }
        catch (Exception ex)
        {
            // A failure stops this panel part-way through and is only printed, so the rest of the
            // frame still draws.
            ex.printStackTrace();
        }

    }

}
