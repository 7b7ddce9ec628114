package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the level map, the sprite lists and per-level counters. The methods here move the camera
 * each frame, draw the letterbox bars and apply collision responses.
 */
public final class Board implements Scene, Drawable, MapResources
{
    public LevelMap map;
    public ObjectLists spriteManager;
    public SpriteObject player;
    public SpriteObject activeSprite;
    public SpriteObject enemy;
    public SpriteObject cursor;
    /**
     * These are copied from GameCanvas once, when Board is initialised; later changes to those
     * GameCanvas fields are not seen here.
     */
    public static final int LIMIT = GameCanvas.viewX;
    public static final int ORIGIN_Y = GameCanvas.viewY;
    public static final int AREA_HEIGHT = GameCanvas.viewHeight;
    /**
     * Like the other static flags, this is shared by every Board instance and outlives any one of
     * them.
     */
    public static boolean suspended = false;
    public ImageList baseImages;
    public ImageList tileD;
    public ImageList tileC;
    public ImageList tileA;
    public String[] texts;
    public SpriteObject selected = null;
    public int counter = 0;
    public boolean ready = false;
    public String caption = "";
    public ImageList overlayImages;
    public int mode;
    public static int sharedCounter = 0;
    public boolean active = false;
    private int lineCount;
    private int score2;
    private int combo;
    private int pointerY;
    private int introTimer;
    private int coinsCollected;
    private int bombsLeft;
    private int index;
    private int[][] cells;
    private boolean active2;
    private int delay;
    public SpriteObject air;
    private int dropX;
    private int dropY;
    private boolean bonusSpawned;
    private boolean dying;
    public static boolean jumpArmed = false;
    private int tick;
    public static boolean hitFlag = false;
    public static boolean hitFlagB = false;
    private int direction;
    private int collisionFlags;
    private int hitX;
    private int hitY;
    private boolean musicUsed;
    private int scrolledOut;
    public static final int CELL_SIZE = Board.SCREEN_WIDTH;

    private final void updateMovement()
    {
        // This pre-decrements and then clamps, so delay drops by one per frame and stays at 0. Any
        // positive value is a number of frames to wait before the camera moves again.
        delay = --delay >= 0 ? delay : 0;
        if(delay != 0)
        {
            // When a pause starts, index has already moved on to the next point, or to bombsLeft
            // after the last one. So on the final waiting frame air is placed at the point the
            // camera is about to head for. The index < bombsLeft test keeps the read inside the
            // rows of cells in use.
            if(delay == 1 && air != null && index < bombsLeft)
                air.setPosition(cells[index][0], cells[index][1]);
            return;
        }
        // In tour mode, cells holds x at [i][0] and y at [i][1] and must have at least bombsLeft
        // rows. The bits in collisionFlags give the heading: 2 raises hitX by 32, 4 lowers it, 8
        // lowers hitY by 32 and 16 raises it.
        if(active2)
        {
            // the camera walks through the points in cells, then waits on each one
            if(index == bombsLeft && delay == 0)
            {
                // This is reached only after the pause that follows the last point, since any
                // positive delay returns above.
                resetHitFlags();
                return;
            } else
            if(Flags.isSet(collisionFlags, 2))
            {
                if(Flags.isSet(collisionFlags, 8))
                {
                    // Each axis steps 32 px only while it is short of its target, so it can
                    // overshoot by up to 31. Going from hitX 0 toward 70 it reads 32, 64, 96 and
                    // counts as arrived at 96. The stepped values are stored in hitX/hitY before
                    // followCamera receives them.
                    map.followCamera(hitX += hitX >= cells[index][0] ? 0 : 32, hitY -= hitY <= cells[index][1] ? 0 : 32, 50, 50);
                    if(hitX >= cells[index][0] && hitY <= cells[index][1])
                    {
                        collisionFlags = 0;
                        delay = 30;
                        // After the last point, index becomes bombsLeft and the tour ends on the
                        // first call after the 30-frame pause. Otherwise index moves on and the
                        // heading bits are rebuilt from the new point.
                        if(index == bombsLeft - 1)
                        {
                            index = bombsLeft;
                            return;
                        }
                        collisionFlags |= hitX >= cells[++index][0] ? 4 : 2;
                        collisionFlags |= hitY > cells[index][1] ? 8 : 0x10;
                    }
                } else
                if(Flags.isSet(collisionFlags, 16))
                {
                    map.followCamera(hitX += hitX >= cells[index][0] ? 0 : 32, hitY += hitY >= cells[index][1] ? 0 : 32, 50, 50);
                    if(hitX >= cells[index][0] && hitY >= cells[index][1])
                    {
                        collisionFlags = 0;
                        delay = 30;
                        if(index == bombsLeft - 1)
                        {
                            index = bombsLeft;
                            return;
                        }
                        collisionFlags |= hitX >= cells[++index][0] ? 4 : 2;
                        collisionFlags |= hitY >= cells[index][1] ? 8 : 0x10;
                    }
                }
            } else
            if(Flags.isSet(collisionFlags, 4))
                if(Flags.isSet(collisionFlags, 8))
                {
                    map.followCamera(hitX -= hitX <= cells[index][0] ? 0 : 32, hitY -= hitY <= cells[index][1] ? 0 : 32, 50, 50);
                    if(hitX <= cells[index][0] && hitY <= cells[index][1])
                    {
                        collisionFlags = 0;
                        delay = 30;
                        if(index == bombsLeft - 1)
                        {
                            index = bombsLeft;
                            return;
                        }
                        collisionFlags |= hitX <= cells[++index][0] ? 2 : 4;
                        collisionFlags |= hitY <= cells[index][1] ? 0x10 : 8;
                    }
                } else
                if(Flags.isSet(collisionFlags, 16))
                {
                    map.followCamera(hitX -= hitX <= cells[index][0] ? 0 : 32, hitY += hitY >= cells[index][1] ? 0 : 32, 50, 50);
                    if(hitX <= cells[index][0] && hitY >= cells[index][1])
                    {
                        collisionFlags = 0;
                        delay = 30;
                        if(index == bombsLeft - 1)
                        {
                            index = bombsLeft;
                            return;
                        }
                        collisionFlags |= hitX <= cells[++index][0] ? 2 : 4;
                        collisionFlags |= hitY >= cells[index][1] ? 8 : 0x10;
                    }
                }
        } else
        if(!dying)
        {
            // In pan mode (not active2, not dying) the camera moves 8 px per frame along x. Bits 2
            // and 4 are tested independently of each other.
            if(Flags.isSet(collisionFlags, 2))
            {
                map.followCamera(hitX += 8, hitY, 25, 25);
                // The switch to screen 1 happens once the pan reaches or passes the player's x,
                // but only if direction has bit 4; otherwise panning continues. Clearing musicUsed
                // makes updateScroll retract the bars.
                if(hitX >= player.x && Flags.isSet(direction, 4))
                {
                    musicUsed = false;
                    GameCanvas.setPendingScreen(1);
                }
            }
            if(Flags.isSet(collisionFlags, 4))
            {
                map.followCamera(hitX -= 8, hitY, 25, 25);
                // This mirrors the rightward pan: it stops at or left of the player and needs
                // direction bit 2.
                if(hitX <= player.x && Flags.isSet(direction, 2))
                {
                    musicUsed = false;
                    GameCanvas.setPendingScreen(1);
                }
            }
        } else
        if(combo == 0 && pointerY == 0)
        {
            // In dying mode, (combo, pointerY) = (0, 0) means no such point, so the camera heads
            // for (lineCount, score2) instead. A point exactly at the origin can never be chosen
            // through combo/pointerY.
            map.followCamera(lineCount, score2, 10, 10);
            // resetLevel runs on the first frame the point lies inside the view. Here the left and
            // top edges count as inside.
            if(LevelMap.cameraX <= lineCount && LevelMap.cameraX + LevelMap.viewWidth > lineCount && LevelMap.cameraY <= score2 && LevelMap.cameraY + LevelMap.viewHeight > score2)
            {
                resetLevel(lineCount, score2);
            }
        } else
        {
            map.followCamera(combo, pointerY, 25, 25);
            // Here the point must lie strictly inside the view, with the edges excluded.
            if(LevelMap.cameraX < combo && LevelMap.cameraX + LevelMap.viewWidth > combo && LevelMap.cameraY < pointerY && LevelMap.cameraY + LevelMap.viewHeight > pointerY)
            {
                resetLevel(combo, pointerY);
            }
        }
        // This runs on every frame that takes no early return; the returns above skip it.
        setHolding(false);
    }

    private final void updateScroll()
    {
        if(musicUsed)
        {
            // The assignment inside the condition already adds 2, and the else branch adds 2 more,
            // so the bars grow 4 px per frame: 0, 4, 8 … 40, then 40 + 2 = 42 is below the cap and
            // the result is 44, the cap.
            scrolledOut = (scrolledOut += 2) >= 44 ? 44 : scrolledOut + 2;
        }
        if(!musicUsed && scrolledOut > 0)
            scrolledOut = (scrolledOut -= 2) <= 0 ? 0 : scrolledOut - 2;
    }

    /**
     * This draws the letterbox: two opaque black bands, scrolledOut px tall, along the top and
     * bottom of the play area. At scrolledOut 0 both bands have zero height.
     */
    private final void drawLimits(Graphics g) {
        Flags.drawRect(g, LIMIT, ORIGIN_Y, LIMIT + CELL_SIZE, ORIGIN_Y + scrolledOut, 0xff000000);
        Flags.drawRect(g, LIMIT, (ORIGIN_Y + AREA_HEIGHT) - scrolledOut, LIMIT + CELL_SIZE, ORIGIN_Y + AREA_HEIGHT, 0xff000000);
    }

    /**
     * This tests mover against lists[listIndex] and applies a response chosen by target kind and
     * mover kind. It returns true when something was hit and no branch returned first. Several
     * branches return false or true at once, which leaves the rest of this call's hits
     * unprocessed.
     */
    private final boolean resolveCollisions(SpriteObject mover, int moverIndex, int listIndex, int hListIndex, boolean isPlayer, byte hListIndexB, short dmg) {
        byte[] hits = ObjectLists.findCollisions(mover, moverIndex, ObjectLists.lists[listIndex], hListIndex, isPlayer);
        boolean hit = false;
        if (hits.length > 0) {
            // Hits are handled from the last entry to the first. Each entry is a byte, so a list
            // position above 127 would read as negative; the lists used here must stay within
            // 0..127.
            for (int i = hits.length - 1; i >= 0; i--) {
                SpriteObject target = ObjectLists.lists[listIndex][hits[i]];
                hit = true;
                // There is one bit per animation index for set tests. 0x400c00 below is bits 10,
                // 11 and 22, targetFlip & 4 means animIndex 2, and & 64 means animIndex 6. Java
                // masks the shift count to 5 bits, so indices of 32 and up wrap.
                int moverFlip = 1 << mover.animIndex;
                int targetFlip = 1 << target.animIndex;
                switch (target.kind) {
                    case 1: // '\001'
                        if (GameCanvas.isPressed(4100) && mover.kind == 3 && mover.animIndex == 2) {
                            playEffect(player, 0, 0, 0);
                        }
                        if ((mover.kind == 31 || mover.kind == 30 || mover.kind == 33
                                || mover.kind == 34 || mover.kind == 41 || mover.kind == 35 || mover.kind == 36)
                                && mover.flipBits != target.flipBits) {
                            mover.toggleFlip(1);
                        } else {
                            break;
                        }
                        break;
                    case 3: // '\003'
                    case 4: // '\004'
                    case 5: // '\005'
                    case 6: // '\006'
                    case 91: // '['
                    case 92: // '\\'
                    case 93: // ']'
                        // Outside screen 1 the whole call ends with false, and any hits not yet
                        // visited are left unhandled.
                        if (GameCanvas.currentScreen != 1) {
                            return false;
                        }
                        switch (mover.kind) {
                            case 8: // '\b'
                                gainLife(10);
                                playEffect(activeSprite, 1, 0, 0);
                                break;
                            case 9: // '\t'
                                gainLife(100);
                                playEffect(activeSprite, 1, 0, 0);
                                break;
                            case 10: // '\n'
                                raiseShield();
                                playEffect(activeSprite, 1, 0, 0);
                                break;
                            case 11: // '\013'
                                gainLife(1);
                                playEffect(activeSprite, 4, 0, 0);
                                break;
                            case 12: // '\f'
                                coinsCollected++;
                                playEffect(activeSprite, 1, 0, 0);
                                // This fires only when the count equals bombsLeft exactly; with
                                // bombsLeft 0 it never fires.
                                if (coinsCollected == bombsLeft && coinsCollected != 0) {
                                    introTimer = 6;
                                }
                                break;
                            case 70: // 'F'
                                // Only targets with y greater than the mover's y minus its box
                                // height plus 4 are blocked. With mover.y 100 and box height 40,
                                // that means y > 64. A target left of the mover moving right, or
                                // right of it moving left, has its last step undone and stops.
                                if (target.y > mover.y - mover.getBoxHeight(2) + 4) {
                                    if (target.x < mover.x) {
                                        if (target.deltaX > 0) {
                                            target.setPosition(target.x - target.deltaX, target.y);
                                            target.deltaX = 0;
                                        }
                                    } else if (target.deltaX < 0) {
                                        target.setPosition(target.x - target.deltaX, target.y);
                                        target.deltaX = 0;
                                    }
                                }
                                break;
                            case 81: // 'Q'
                            case 82: // 'R'
                            case 90: // 'Z'
                                // The target turns around at speed 6 once its leading half (pivotX
                                // / 2) has crossed into the mover's box, and it is moved straight
                                // away.
                                if (target.deltaX > 0 && target.x < mover.x
                                        && target.x + (target.pivotX / 2) > mover.x + mover.getBoxLeft(1)) {
                                    target.deltaX = -6;
                                    map.moveActor(target);
                                } else if (target.deltaX < 0 && target.x > mover.x
                                        && target.x - target.pivotX / 2 < mover.x + (mover.getBoxWidth(1) / 2)) {
                                    target.deltaX = 6;
                                    map.moveActor(target);
                                }
                                break;
                        }

                        // A positive unusedD[1] skips only the damage below. The pickup effects
                        // above have already run for this hit.
                        if (target.unusedD[1] > 0) {
                            break;
                        }
                        switch (mover.kind) {
                            case 30: // '\036'
                            case 31: // '\037'
                            case 34: // '"'
                            case 35: // '#'
                            case 36: // '$'
                            case 37: // '%'
                            case 38: // '&'
                            case 39: // '\''
                            case 40: // '('
                            case 41: // ')'
                            case 42: // '*'
                            case 43: // '+'
                            case 44: // ','
                            case 45: // '-'
                            case 46: // '.'
                            case 47: // '/'
                            case 48: // '0'
                            case 50: // '2'
                            case 51: // '3'
                            case 52: // '4'
                            case 53: // '5'
                            case 54: // '6'
                            case 55: // '7'
                            case 63: // '?'
                            case 64: // '@'
                            case 65: // 'A'
                            case 66: // 'B'
                            case 67: // 'C'
                            case 68: // 'D'
                            case 69: // 'E'
                            case 72: // 'H'
                            case 78: // 'N'
                            case 113:
                                // The parent is moved to the player's spot and the link is cut
                                // before damage is applied.
                                if (player.parent != null && player.kind == 3) {
                                    player.parent.setPosition(player.x, player.y);
                                    ObjectLists.unlink(player);
                                }
                                applyDamage(target, dmg);
                                // Kind 48 spawns a kind 16 entity 40 px above the target only
                                // while unusedD[2] is zero or below. Setting it to 30 blocks
                                // another spawn until it is back at zero or below. The mover also
                                // leaves list 6.
                                if (target.unusedD[2] <= 0 && mover.kind == 48) {
                                    target.unusedT = 1;
                                    createEntity(16, 0, target.x, target.y - 40, target.flipBits, (byte) 4, 0, 0, target);
                                    bonusSpawned = true;
                                    target.unusedD[2] = 30;
                                    spriteManager.remove(6, mover);
                                }
                                break;
                        }
                        break;
                    case 30: // '\036'
                    case 31: // '\037'
                    case 33: // '!'
                    case 34: // '"'
                    case 35: // '#'
                    case 36: // '$'
                    case 37: // '%'
                    case 38: // '&'
                    case 39: // '\''
                    case 40: // '('
                    case 41: // ')'
                    case 42: // '*'
                    case 43: // '+'
                    case 44: // ','
                    case 45: // '-'
                    case 46: // '.'
                    case 47: // '/'
                        // Targets of kind 44–47 with a positive unusedD[6] end the whole call with
                        // false.
                        if ((target.kind == 46 || target.kind == 47 || target.kind == 45 || target.kind == 44)
                                && target.unusedD[6] > 0) {
                            return false;
                        }
                        playEffect(activeSprite, 2, 0, 0);
                        if (target.kind == 44 && mover.kind == 90) {
                            hitTarget(mover, target, hListIndexB);
                            mover.unusedU = 0;
                            // The mover returns to the position stored in unusedF.
                            mover.x = mover.unusedF[0];
                            mover.y = mover.unusedF[1];
                        }
                        if (mover.kind == 3 && (moverFlip & 0x400c00) != 0) {
                            if (target.kind == 46 || target.kind == 47 || target.kind == 45) {
                                // The call ends here with the inverse of hitTarget: false when the
                                // hit lands, true when it does not.
                                return hitTarget(mover, target, hListIndexB) ? false : true;
                            }
                            if (target.kind == 44) {
                                return false;
                            }
                            // Kinds 37–40 and 42 are tested first, so an animIndex 10 mover knocks
                            // them away instead of picking them up. deltaX is +15 when mover.x <=
                            // target.x and −15 otherwise, so equal x pushes to the right.
                            if (target.kind == 37 || target.kind == 38 || target.kind == 39
                                    || target.kind == 40 || target.kind == 42) {
                                if (target.parent != null) {
                                    ObjectLists.unlink(target);
                                }
                                placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                target.unusedD[3] = 1;
                                target.deltaX = mover.x <= target.x ? 15 : -15;
                                playEffect(target, 7, 0, 0);
                                setPairState(mover, target, hListIndexB);
                            } else if (target.unusedD[2] == 1 && mover.animIndex == 10
                                    && Math.abs(mover.x - target.x) <= 20) {
                                // the mover picks the target up and carries it
                                if (mover.flipBits != target.flipBits) {
                                    target.toggleFlip(1);
                                }
                                // A target that already has a parent is unlinked first, so it ends
                                // with a single parent. It is then held 16 px above the mover with
                                // linkState 4.
                                if (target.parent != null) {
                                    ObjectLists.unlink(target);
                                    ObjectLists.link(mover, target);
                                } else {
                                    ObjectLists.link(mover, target);
                                }
                                target.unusedD[3] = 1;
                                playEffect(mover, 14, 0, 0);
                                playEffect(target, 4, 0, 0);
                                target.linkState = 4;
                                target.setPosition(mover.x, mover.y - 16);
                            } else if (mover.frameIndex == 2) {
                                if (mover.flipBits == target.flipBits) {
                                    target.toggleFlip(1);
                                }
                                if (hitTarget(mover, target, hListIndexB)) {
                                    if (target.kind == 43) {
                                        placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                    } else {
                                        target.unusedD[2] = 0;
                                        placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                        playEffect(target, 6, 0, 0);
                                        target.unusedD[4] = 4;
                                    }
                                    setPairState(mover, target, hListIndexB);
                                } else {
                                    return false;
                                }
                            }
                        }
                        if (mover.kind == 22) {
                            if (target.kind == 44 || target.kind == 45 || target.kind == 46 || target.kind == 47) {
                                return false;
                            }
                            if (target.kind != 43) {
                                if (target.kind == 37 || target.kind == 38 || target.kind == 39
                                        || target.kind == 40 || target.kind == 42) {
                                    if (target.parent != null) {
                                        ObjectLists.unlink(target);
                                    }
                                    placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                    target.unusedD[3] = 1;
                                    playEffect(target, 7, 0, 0);
                                } else {
                                    if (mover.flipBits == target.flipBits) {
                                        target.toggleFlip(1);
                                    }
                                    if (hitTarget(mover, target, hListIndexB)) {
                                        if (target.kind != 44) {
                                            target.unusedD[2] = 0;
                                            if ((targetFlip & 4) == 0) {
                                                placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                            }
                                            playEffect(target, 6, 0, 0);
                                            target.unusedD[4] = 4;
                                            setPairState(mover, target, hListIndexB);
                                        }
                                    } else {
                                        return false;
                                    }
                                }
                            }
                        }
                        if (mover.kind == 6 && target.animIndex != 7) {
                            if (target.kind != 45 && target.kind != 46 && mover.flipBits == target.flipBits) {
                                target.toggleFlip(1);
                            }
                            if (hitTarget(mover, target, hListIndexB)) {
                                target.unusedD[3] = 1;
                                placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                if (target.kind == 43 || target.kind == 44) {
                                    playEffect(target, 6, 0, 0);
                                } else if (target.kind != 45) {
                                    playEffect(target, 7, 0, 0);
                                }
                                target.deltaX = mover.x <= target.x ? 15 : -15;
                                setPairState(mover, target, hListIndexB);
                            } else {
                                playEffect(mover, 7, 0, 0);
                                return false;
                            }
                        }
                        if (mover.kind == 91) {
                            // jumpArmed is static and is set here but not cleared in this method.
                            // While it stays set, later hits skip this effect, on this Board and
                            // on any other.
                            if (!jumpArmed && target.kind != 45 && target.kind != 44
                                    && target.kind != 46 && target.kind != 47 && target.animIndex != 5
                                    && overlapsBig(target, mover)) {
                                playEffect(target, 4, dropX, dropY);
                                jumpArmed = true;
                            }
                            if (target.kind == 45) {
                                if (hitTarget(mover, target, hListIndexB)) {} else {
                                    playEffect(mover, 0, 0, 0);
                                    return false;
                                }
                            }
                        }
                        if (mover.kind == 93) {
                            if (target.kind != 45 && target.kind != 44 && target.kind != 46 && target.kind != 47) {
                                if (target.animIndex != 5 && overlapsBig(target, mover)) {
                                    playEffect(target, 6, dropX, dropY);
                                }
                                if (target.kind == 45 && !hitTarget(mover, target, hListIndexB)) {
                                    playEffect(mover, 0, 0, 0);
                                    return false;
                                }
                            }
                        }
                        if (mover.kind == 92) {
                            if ((target.animIndex != 7 && target.kind != 45 && target.kind != 44
                                    && target.kind != 46 && target.kind != 47) && overlapsBig(target, mover)) {
                                if (target.kind != 45 && target.kind != 46 && mover.flipBits == target.flipBits) {
                                    target.toggleFlip(1);
                                }
                                if (hitTarget(mover, target, hListIndexB)) {
                                    target.unusedD[3] = 1;
                                    placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                    if (target.kind == 43 || target.kind == 44) {
                                        playEffect(target, 6, 0, 0);
                                    } else if (target.kind != 45) {
                                        playEffect(target, 7, 0, 0);
                                    }
                                    target.deltaX = mover.x <= target.x ? 15 : -15;
                                    setPairState(mover, target, hListIndexB);
                                } else {
                                    return false;
                                }
                            }
                            if (target.kind == 45 && !hitTarget(mover, target, hListIndexB)) {
                                playEffect(mover, 0, 0, 0);
                                return false;
                            }
                        }
                        switch (mover.kind) {
                            case 30: // '\036'
                            case 31: // '\037'
                            case 33: // '!'
                            case 34: // '"'
                            case 35: // '#'
                            case 36: // '$'
                            case 37: // '%'
                            case 38: // '&'
                            case 39: // '\''
                            case 40: // '('
                            case 41: // ')'
                            case 42: // '*'
                            case 43: // '+'
                                if (hitTarget(mover, target, hListIndexB)) {
                                    if (target.unusedD[3] == 0) {
                                        target.unusedD[3] = 1;
                                        placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                        if (target.kind != 45) {
                                            playEffect(target, 7, 0, 0);
                                        }
                                        // The launch happens only while unusedD[3] is 0; once it
                                        // is set to 1, later hits skip it. With mover.x 100 and
                                        // target.x 120 the target gets deltaX 15 and deltaY −20.
                                        target.deltaX = mover.x <= target.x ? 15 : -15;
                                        target.deltaY = -20;
                                        setPairState(mover, target, hListIndexB);
                                        scrollView((byte) 4, (byte) 6);
                                    }
                                    if (target.kind == 44) {
                                        // A mover that hits kind 44 is taken out of list 5.
                                        spriteManager.remove(5, mover);
                                    }
                                    if (mover.kind == 43 && target.kind != mover.kind) {
                                        playEffect(mover, 6, 0, 0);
                                    }
                                } else {
                                    return false;
                                }
                                break;
                        }
                        // These movers end the call with true at the first large overlap with a
                        // target outside kinds 44–47.
                        if (mover.kind == 49 || mover.kind == 105 || mover.kind == 106) {
                            if (overlapsBig(target, mover) && (target.kind != 45 && target.kind != 44
                                    && target.kind != 46 && target.kind != 47)) {
                                playEffect(target, 6, dropX, dropY);
                                return true;
                            }
                            if (target.kind == 45) {
                                if (hitTarget(mover, target, hListIndexB)) {} else {
                                    return false;
                                }
                            }
                        }
                        if (mover.kind == 23) {
                            if (target.kind == 44 || target.kind == 45) {
                                return false;
                            }
                            if (target.kind != 43 && target.kind != 44 && target.kind != 45
                                    && target.kind != 46
                                    && (target.kind == 37 || target.kind == 38 || target.kind == 39
                                    || target.kind == 40 || target.kind == 42)) {
                                if (target.parent != null) {
                                    ObjectLists.unlink(target);
                                }
                                placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                target.unusedD[3] = 1;
                                target.deltaX = mover.x <= target.x ? 15 : -15;
                                playEffect(target, 7, 0, 0);
                                setPairState(mover, target, hListIndexB);
                            }
                        }
                        // This runs only when the target's animIndex is not 6.
                        if (mover.kind == 24 && (targetFlip & 64) == 0) {
                            if (target.kind != 45 && mover.flipBits == target.flipBits) {
                                target.toggleFlip(1);
                            }
                            if (hitTarget(mover, target, hListIndexB)) {
                                placeBetween(14, 0, mover, target, (byte) 4, 0, 0);
                                placeBetween(18, 0, mover, target, (byte) 4, 0, 0);
                                createEntityDefault(18, 0, target.x, target.y, target.flipBits, (byte) 4, 0, 0);
                                playEffect(target, 6, 0, 0);
                                setPairState(mover, target, hListIndexB);
                                scrollView((byte) 4, (byte) 6);
                            } else {
                                return false;
                            }
                        }
                        break;
                    case 68: // 'D'
                        if (mover.kind == 82) {
                            hitFlagB = true;
                        }
                        break;
                    case 69: // 'E'
                        if (mover.kind == 82) {
                            hitFlagB = true;
                        }
                        break;
                    case 70: // 'F'
                        if (mover.kind == 24 && target.animIndex == 0) {
                            setPairState(mover, target, (byte) 3);
                            playEffect(target, 1, 0, 0);
                        }
                        break;
                    case 82: // 'R'
                        if (mover.kind == 49 || mover.kind == 105 || mover.kind == 23
                                || mover.kind == 24 || mover.kind == 106) {
                            target.setAnimation(1, 0);
                        }
                        break;
                    case 74: // 'J'
                        if (mover.kind == 82) {
                            hitFlag = true;
                        }
                        if (mover.kind == 90) {
                            mover.deltaX = 0;
                            mover.deltaY = mover.deltaY + 3;
                            // The mover stops horizontally, gains 3 in deltaY and is placed left
                            // of the target, its box width plus 10 px away, whichever side it came
                            // from.
                            mover.setPosition(target.x - target.getBoxWidth(1) - 10, mover.y);
                        }
                        break;
                }
            }
            return hit;
        }
        // This is reached only when hits is empty, so it always returns false.
        return hit;
    }

}
