package unnamed;

public final class Board implements Scene, Drawable, MapResources {
    public LevelMap map;

    public ObjectLists spriteManager;

    public Sprite player;

    public Sprite enemy;

    public Sprite avatar;

    public static final int LIMIT = GameCanvas.viewX;

    public static boolean paused2 = false;

    public Panel firstPanel;

    public Panel secondPanel;

    public Panel thirdPanel;

    public Panel fourthPanel;

    public String[] texts;

    public Sprite currentLevel = null;

    public int levelNumber = 0;

    public int state = 0;

    public String status = "";

    public Panel fifthPanel;

    public static int score = 0;

    public boolean paused = false;

    public GameCanvas game;

    private int moveX;

    private int moveY;

    private int bonusTimer;

    public static boolean timerActive = false;

    /**
     * 0 and 1 are pending switch requests, and 2 means the last request has been handled.
     */
    public static byte blockState = 0;

    public static int blockTimer = 0;

    public static boolean hitFlag = false;

    public static int pushLeft = 0;

    public static int pushRight = 0;

    public static int cooldown = 0;

    public Sprite lastSpawned;

    public static boolean hitFlagB = false;

    private int bonusType;

    private int rectX;
    private int rectY;
    private int rectWidth;
    private int rectHeight;
    private int otherX;
    private int otherY;
    private int otherWidth;
    private int otherHeight;

    private final void updateSprite3(Sprite sprite, int index) {
        updateVisibility(sprite, 60);
        // only sprites near the visible area are updated
        if (sprite.x > LevelMap.cameraX - 60 && sprite.x < LevelMap.cameraX + LevelMap.viewWidth + 60 && sprite.y >= LevelMap.cameraY - 60 && sprite.y <= LevelMap.cameraY + LevelMap.viewHeight + 60) {
            // The per-sprite delay is a byte, so it is reset to zero once used up; otherwise
            // repeated decrements would wrap from -128 to 127 and stall the sprite for about 127
            // updates.
            if (--sprite.unusedD[0] > 0) {
                return;
            }

            sprite.unusedD[0] = 0;
            // Types 73 to 81 and 113 manage their own animations. Every other type has its action
            // reset each update before its case runs.
            if (sprite.spriteIndex != 80 && sprite.spriteIndex != 81 && sprite.spriteIndex != 79 && sprite.spriteIndex != 78 && sprite.spriteIndex != 75 && sprite.spriteIndex != 74 && sprite.spriteIndex != 76 && sprite.spriteIndex != 73 && sprite.spriteIndex != 77 && sprite.spriteIndex != 113) {
                setAction(sprite, 0, 0);
            }

            // animBit has exactly one bit set, for the current animation. For example,
            // animationIndex 2 gives 4 and animationIndex 3 gives 8. The masks below are tested
            // against it.
            int animBit = 1 << sprite.animationIndex;

            switch (sprite.spriteIndex) {
                case 63:
                    attackTarget(sprite, (byte) 1);
                    if (Flags.isSet(animBit, 4)) {
                        sprite.deltaY = 8;
                        map.moveActor(sprite);
                        // A deltaY of zero after moving means the fall was stopped, which is
                        // treated as landing.
                        if (sprite.deltaY == 0) {
                            applyAction(sprite, 3, 0, 0);
                        }
                    }

                    // Once the sprite is 30 pixels below the view or on its last frame, it is
                    // respawned at its origin and dropped from list 10. Return immediately so the
                    // removed sprite is not touched again.
                    if (Flags.isSet(animBit, 8) && (sprite.y >= LevelMap.cameraY + LevelMap.viewHeight + 30 || sprite.frameIndex == sprite.frameSequence.length - 1)) {
                        spawnHazard(63, sprite.unusedF[0], sprite.unusedF[1], 0, 0, (byte) 4, 0);
                        ObjectLists.removeAt(10, index);
                        return;
                    }
                    break;
                case 113:
                    sprite.stepFrame();
                    // falls through
                case 64:
                case 72:
                    attackTarget(sprite, (byte) 1);
                    return;
                case 65:
                    if (Flags.isSet(animBit, 1) && Math.abs(sprite.x - player.x) <= 50 && Math.abs(sprite.y - player.y) <= 20) {
                        applyAction(sprite, 1, 0, 0);
                    }

                    if (Flags.isSet(animBit, 2)) {
                        attackTarget(sprite, (byte) 1);
                        return;
                    }
                    break;
                case 66:
                    if (Flags.isSet(animBit, 2)) {
                        attackTarget(sprite, (byte) 1);
                    }

                    if (Flags.isSet(animBit, 4) && Math.abs(sprite.x - player.x) <= 50 && Math.abs(sprite.y - player.y) <= 20) {
                        applyAction(sprite, 0, 0, 0);
                        return;
                    }
                    break;
                case 67:
                    attackTarget(sprite, (byte) 1);
                    return;
                case 68:
                case 69:
                    {
                        if (hitFlagB) {
                            sprite.visible = false;
                        } else {
                            if (LevelMap.isUnderneath(player, sprite)) {
                                pushAwayFrom(sprite, player);
                            }

                            sprite.unusedF[5] = sprite.getBoxWidth(2);
                            // This is the same camera-relative box as in case 76, but taken from
                            // the current position instead of the origin.
                            sprite.unusedF[3] = sprite.x - LevelMap.cameraX - (sprite.getBoxWidth(2) >> 1);
                            sprite.unusedF[4] = sprite.y - sprite.getBoxHeight(2) - LevelMap.cameraY;
                            attackTarget(sprite, (byte) 1);
                        }

                        Sprite sp = null;
                        // The loop counts down and overwrites, so the lowest-indexed type 82 in
                        // list 11 is the one kept.
                        for (int i = ObjectLists.lists[11].length - 1; i >= 0; --i) {
                            if (ObjectLists.lists[11][i].spriteIndex == 82) {
                                sp = ObjectLists.lists[11][i];
                            }
                        }

                        // The sprites count as apart once their x distance exceeds half the summed
                        // pivots. With pivots 20 and 31 the limit is 25.
                        if (Math.abs(sprite.x - sp.x) > (sprite.pivotX + sp.pivotX) / 2) {
                            hitFlagB = false;
                            return;
                        }
                        break;
                    }
                case 70:
                    if (Flags.isSet(animBit, 1)) {
                        map.updateUnderneath(player, sprite);
                        attackTarget(sprite, (byte) 0);
                        return;
                    }

                    if (Flags.isSet(animBit, 2) && sprite.frameIndex == sprite.frameSequence.length - 1) {
                        ObjectLists.removeAt(10, index);
                        return;
                    }
                    break;
                case 73:
                    if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                        lastSpawned.visible = false;
                        // The sprite falls with acceleration 3 per update until it is 100 pixels
                        // below the view. It is then respawned at its origin and removed.
                        if (sprite.y < LevelMap.cameraY + LevelMap.viewHeight + 100) {
                            sprite.deltaY += 3;
                            map.moveActor(sprite);
                            return;
                        }

                        sprite.visible = false;
                        spawnHazard(73, sprite.unusedF[0], sprite.unusedF[1], 0, 0, (byte) 0, 0);
                        spriteManager.remove(10, sprite);
                        return;
                    }

                    map.updateUnderneath(player, sprite);
                    // The player counts as standing on top when player.y is from 10 above to just
                    // under 5 below the box top, and the player's pivot span overlaps the box
                    // width.
                    if (player.y < sprite.y - sprite.getBoxHeight(2) + 5 && player.y > sprite.y - sprite.getBoxHeight(2) - 10 && player.x + player.pivotX > sprite.x - (sprite.getBoxWidth(2) >> 1) && player.x - player.pivotX < sprite.x + (sprite.getBoxWidth(2) >> 1)) {
                        sprite.advanceFrame();
                        if (sprite.frameIndex == 0) {
                            // lastSpawned is created once, hidden, and reused on later cycles.
                            if (lastSpawned == null) {
                                lastSpawned = createEntity(13, 0, sprite.x, sprite.y, 0, (byte) 4, 0, 0, sprite);
                                lastSpawned.visible = false;
                            }

                            return;
                        }

                        if (lastSpawned != null) {
                            lastSpawned.stepFrame();
                            lastSpawned.visible = true;
                        }
                        return;
                    }

                    // Frames 6-8, 15-17 and 23-25 keep playing after the player steps off, so
                    // these runs finish once started.
                    if (sprite.frameIndex >= 6 && sprite.frameIndex <= 8 || sprite.frameIndex >= 15 && sprite.frameIndex <= 17 || sprite.frameIndex >= 23 && sprite.frameIndex <= 25) {
                        sprite.advanceFrame();
                        return;
                    }

                    if (lastSpawned != null) {
                        lastSpawned.visible = false;
                        return;
                    }
                    break;
                case 74:
                    {
                        Sprite sp2 = null;
                        for (int i = ObjectLists.lists[11].length - 1; i >= 0; --i) {
                            if (ObjectLists.lists[11][i].spriteIndex == 82) {
                                sp2 = ObjectLists.lists[11][i];
                            }
                        }

                        if (sp2 != null && Math.abs(sprite.x - sp2.x) > (sprite.pivotX + sp2.pivotX) / 2) {
                            hitFlag = false;
                        }

                        if (!hitFlag) {
                            if (sprite.flipBits == 2) {
                                if (overlapsSmall(sprite, player)) {
                                    // If the player moves horizontally while on top, the player
                                    // leaves with an upward deltaY of -10. Otherwise the player is
                                    // pinned 5 pixels into the top of the box, with motion
                                    // cleared.
                                    if (moveX != 0) {
                                        if (moveX != 0) {
                                            player.deltaY = -10;
                                            if (player.spriteIndex == 3) {
                                                applyAction(player, 6, moveX, 1);
                                            } else {
                                                applyAction(player, 3, moveX, 1);
                                            }
                                        }
                                    } else {
                                        player.setPosition(sprite.x, sprite.y - sprite.getBoxHeight(1) + 5);
                                        player.deltaY = 0;
                                        player.deltaX = 0;
                                        if (player.spriteIndex == 3) {
                                            player.setAnimation(6, 3);
                                        } else {
                                            player.setAnimation(3, 0);
                                        }
                                    }
                                }
                            } else {
                                // Only the player's quarter-pivot points are tested against the
                                // box width. A player more than 20 pixels above twice the box
                                // height is out of reach.
                                if (!(player.x - (player.pivotX >> 2) < sprite.x + (sprite.getBoxWidth(1) >> 1) && player.x - (player.pivotX >> 2) > sprite.x - (sprite.getBoxWidth(1) >> 1) || player.x + (player.pivotX >> 2) < sprite.x + (sprite.getBoxWidth(1) >> 1) && player.x + (player.pivotX >> 2) > sprite.x - (sprite.getBoxWidth(1) >> 1)) || player.y <= sprite.y - (sprite.getBoxHeight(1) << 1) - 20) {
                                    sprite.stepFrame();
                                    return;
                                }

                                player.setPosition(sprite.x, player.y);
                                // The push is added to deltaY rather than replacing it, so it
                                // builds on the current vertical speed.
                                player.deltaY -= 6;
                                player.deltaX = 0;
                                if (player.spriteIndex == 3) {
                                    player.setAnimation(6, 3);
                                } else {
                                    player.setAnimation(3, 0);
                                }
                            }

                            sprite.stepFrame();
                            return;
                        }

                        sprite.visible = false;
                        return;
                    }
                case 75:
                    {
                        map.updateUnderneath(player, sprite);
                        int left = sprite.x + sprite.getBoxLeft(2);
                        int right = left + sprite.getBoxWidth(2);
                        int top = sprite.y + sprite.getBoxTop(2);
                        int playerLeft = player.x + player.getBoxLeft(1);
                        int playerRight = playerLeft + player.getBoxWidth(1);
                        // The player must stand exactly on the top edge, with either box edge
                        // inside the span. A type 3 player is pushed 4 per update and any other
                        // player 3. pushLeft is always zero or negative, and pushRight is always
                        // zero or positive.
                        if ((playerLeft >= left && playerLeft <= right || playerRight >= left && playerRight <= right) && player.y == top) {
                            if (sprite.flipBits == 0) {
                                pushLeft = -1 * (player.spriteIndex == 3 ? 4 : 3);
                            } else {
                                pushRight = 1 * (player.spriteIndex == 3 ? 4 : 3);
                            }
                        } else if (sprite.flipBits == 0) {
                            pushLeft = 0;
                        } else {
                            pushRight = 0;
                        }

                        sprite.stepFrame();
                        return;
                    }
                case 76:
                    // These are camera-relative box coordinates. With unusedF[0] 200, cameraX 150
                    // and width 40, unusedF[3] is 200 - 150 - 20 = 30.
                    sprite.unusedF[3] = sprite.unusedF[0] - LevelMap.cameraX - (sprite.getBoxWidth(2) >> 1);
                    sprite.unusedF[4] = sprite.unusedF[1] - LevelMap.cameraY - sprite.getBoxHeight(2);
                    sprite.unusedF[6] = 50;
                    // The patrol span is one box width wide on the side chosen by unusedD[1]. With
                    // origin 100 and width 40, a non-negative unusedD[1] gives 100 to 140, and a
                    // negative one gives 60 to 100.
                    if (sprite.unusedD[1] < 0) {
                        if (sprite.x < sprite.unusedF[0] - sprite.getBoxWidth(2)) {
                            sprite.flipBits = 0;
                        } else if (sprite.x > sprite.unusedF[0]) {
                            sprite.flipBits = 1;
                        }
                    } else if (sprite.x <= sprite.unusedF[0]) {
                        sprite.flipBits = 0;
                    } else if (sprite.x >= sprite.unusedF[0] + sprite.getBoxWidth(2)) {
                        sprite.flipBits = 1;
                    }

                    // The speed comes from unusedF[2], and the sign comes from flipBits. Only
                    // unusedU 0 actually moves the sprite.
                    sprite.deltaX = (sprite.flipBits == 0 ? 1 : -1) * sprite.unusedF[2];
                    switch (sprite.unusedU) {
                        case 0:
                            sprite.applyMovement();
                            break;
                        default:
                            break;
                    }

                    map.updateUnderneath(player, sprite);
                    return;
                case 77:
                    // The counter decrements and clamps at zero. After it is set to 30, the player
                    // cannot re-enter animation 25 for 30 updates.
                    cooldown = --cooldown < 0 ? 0 : cooldown;
                    if (moveX == 0 && cooldown == 0 && overlapsSmall(sprite, player) && player.spriteIndex == 3) {
                        player.setAnimation(25, 0);
                    }

                    if (player.animationIndex == 25) {
                        player.setPosition(sprite.x, player.y);
                    }

                    if (sprite.unusedD[2] == 2 && player.y < sprite.y - (sprite.getBoxHeight(1) >> 1) && moveY < 0 && player.x == sprite.x) {
                        player.setPosition(player.x, sprite.y - (sprite.getBoxHeight(1) >> 1));
                    }

                    // Leaving downward with a horizontal input uses action 5, and leaving with no
                    // horizontal input uses action 21. Both start the 30-update cooldown.
                    if (sprite.unusedD[2] == 1 && player.spriteIndex == 3 && player.y > sprite.y + (sprite.getBoxHeight(1) >> 3) && moveY > 0) {
                        if (moveX != 0) {
                            applyAction(player, 5, moveX, -1);
                            cooldown = 30;
                        } else if (moveX == 0) {
                            applyAction(player, 21, moveX, moveY);
                            cooldown = 30;
                        }
                    }

                    sprite.stepFrame();
                    return;
                case 78:
                    sprite.deltaY += 3;
                    if (overlapsBig(player, sprite) && sprite.visible) {
                        attackTarget(sprite, (byte) 1);
                    }

                    // The sprite stays hidden until the player is within 100 pixels horizontally
                    // and 5 pixels vertically. From then on it moves left by 6 each update.
                    if (Math.abs(player.x - sprite.x) < 100 && Math.abs(player.y - sprite.y) < 5) {
                        sprite.visible = true;
                    }

                    if (sprite.visible) {
                        sprite.deltaX = -6;
                        sprite.stepFrame();
                        map.moveActor(sprite);
                        return;
                    }
                    break;
                case 79:
                    if (timerActive) {
                        blockTimer = --blockTimer < 0 ? 0 : blockTimer;
                        // animationIndex is written directly rather than through setAnimation, so
                        // the frame index is left as it is. With timerActive, blockTimer 10
                        // reverts the switch after 10 updates.
                        if (blockTimer == 0) {
                            sprite.animationIndex = 1;
                        }
                    }

                    if (overlapsBig(sprite, player) && GameCanvas.isAnyActive(262176)) {
                        // The switch toggles only on the last frame of its current animation, so
                        // holding the input does not flip it every update. It only posts a request
                        // in blockState. Types 80 and 81 carry the request out.
                        if (sprite.animationIndex == 1 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                            blockState = 0;
                            sprite.setAnimation(0, 0);
                        } else if (sprite.animationIndex != 1 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                            blockState = 1;
                            if (timerActive) {
                                blockTimer = 10;
                            }

                            sprite.setAnimation(1, 0);
                        }
                    }

                    sprite.advanceFrame();
                    return;
                case 80:
                    {
                        if (overlapsSmall(sprite, player)) {
                            pushAwayFrom(sprite, player);
                        }

                        // blockState 0 or 1 is a one-shot request, and setting it to 2 consumes
                        // it. Types 80 and 81 give the same result whichever of them sees the
                        // request first. For request 0, every 81 gets animation 1 and every 80
                        // gets animation 0. For request 1, the opposite applies.
                        if (blockState == 0 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                            for (int k = ObjectLists.lists[10].length - 1; k >= 0; --k) {
                                if (ObjectLists.lists[10][k].spriteIndex == 81) {
                                    ObjectLists.lists[10][k].setAnimation(1, 0);
                                }
                            }

                            blockState = 2;
                            sprite.setAnimation(0, 0);
                        } else if (blockState == 1 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                            for (int k = ObjectLists.lists[10].length - 1; k >= 0; --k) {
                                if (ObjectLists.lists[10][k].spriteIndex == 81) {
                                    ObjectLists.lists[10][k].setAnimation(0, 0);
                                }
                            }

                            blockState = 2;
                            sprite.setAnimation(1, 0);
                        }

                        sprite.advanceFrame();
                        return;
                    }
                case 81:
                    {
                        map.updateUnderneath(player, sprite);
                        resolveCollisions(sprite, 2, 3, 1, true, (byte) 0, (short) 0);
                        resolveCollisions(sprite, 2, 8, 1, true, (byte) 0, (short) 0);

                        // This mirrors case 80. Whichever of 80 or 81 reaches its last frame first
                        // handles the request and sets blockState to 2, so the other does nothing
                        // this round.
                        if (blockState == 1 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                            for (int l = ObjectLists.lists[10].length - 1; l >= 0; --l) {
                                if (ObjectLists.lists[10][l].spriteIndex == 80) {
                                    ObjectLists.lists[10][l].setAnimation(1, 0);
                                }
                            }

                            blockState = 2;
                            if (sprite.animationIndex != 0) {
                                sprite.setAnimation(0, 0);
                            }
                        } else if (blockState == 0 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                            for (int l = ObjectLists.lists[10].length - 1; l >= 0; --l) {
                                if (ObjectLists.lists[10][l].spriteIndex == 80) {
                                    ObjectLists.lists[10][l].setAnimation(0, 0);
                                }
                            }

                            blockState = 2;
                            if (sprite.animationIndex != 1) {
                                sprite.setAnimation(1, 0);
                            }
                        }

                        sprite.advanceFrame();
                        break;
                    }
                default:
                    break;
            }
            return;
        }
    }

    private final Sprite createSprite(int type, int x, int y, int anim, int variant, byte param, int extra) {
        Sprite sprite;
        sprite = Sprite.create(type, x, y, param);

        // Every sprite made here gets a 2-byte, 1-short and 2-int scratch array. Slots 0 and 1 of
        // unusedF hold the spawn origin.
        sprite.unusedD = new byte[2];
        sprite.unusedE = new short[1];
        sprite.unusedF = new int[2];
        // Only variants 10, 9 and 8 map to 2, 1 and 0. Any other variant leaves the default 0.
        if (type == 84 || type == 89) {
            if (variant == 10) {
                sprite.unusedD[0] = 2;
            } else if (variant == 9) {
                sprite.unusedD[0] = 1;
            } else if (variant == 8) {
                sprite.unusedD[0] = 0;
            }

            sprite.unusedE[0] = (short) extra;
            setBox(sprite, 0, 5);
        }

        // origin position
        sprite.unusedF[0] = x;
        sprite.unusedF[1] = y;
        if (type == 82) {
            sprite.setPivot(31, 30);
        }

        if (type == 86) {
            sprite.unusedT = extra;
            sprite.unusedU = 0;
        }

        if (type == 83) {
            // The bonus type is also kept on the board, so the last type 83 created decides its
            // value.
            bonusType = extra;
            sprite.unusedT = bonusType;
            sprite.unusedU = 0;
        }

        if (type == 88) {
            sprite.unusedF[0] = x;
            sprite.unusedF[1] = y;
            sprite.setPivot(60, 20);
        }

        if (type == 90) {
            sprite.unusedU = 0;
        }

        // The animation is set after all type-specific setup, and only then is the sprite added to
        // list 11.
        sprite.setAnimation(anim, 0);
        ObjectLists.add(11, sprite);
        return sprite;
    }

    private final Sprite spawnSprite(int type, int x, int y, int anim, byte param) {
        Sprite sprite;
        sprite = Sprite.create(type, x, y, param);
        sprite.setAnimation(anim, 0);
        // Types 94 and 95 are also published on the game. All other types are only added to list
        // 11.
        if (type == 94) {
            game.playerSprite = sprite;
        } else if (type == 95) {
            game.effectSprite = sprite;
        }

        ObjectLists.add(11, sprite);
        return sprite;
    }

    /**
     * The argument order matters here. b is measured by box 2 and a by box 1, both relative to the
     * camera. The rectangles are left in the fields after the call.
     */
    private final boolean overlapsBig(Sprite a, Sprite b) {
        rectX = b.x + b.getBoxLeft(2) - LevelMap.cameraX;
        rectY = b.y + b.getBoxTop(2) - LevelMap.cameraY;
        rectWidth = b.getBoxWidth(2);
        rectHeight = b.getBoxHeight(2);
        otherX = a.x + a.getBoxLeft(1) - LevelMap.cameraX;
        otherY = a.y + a.getBoxTop(1) - LevelMap.cameraY;
        otherWidth = a.getBoxWidth(1);
        otherHeight = a.getBoxHeight(1);
        return Collision.intersects(rectX, rectY, rectWidth, rectHeight, otherX, otherY, otherWidth, otherHeight);
    }

    /**
     * Both sprites use box 1, so this test is symmetric in its arguments.
     */
    private final boolean overlapsSmall(Sprite packet, Sprite sprite) {
        rectX = sprite.x + sprite.getBoxLeft(1) - LevelMap.cameraX;
        rectY = sprite.y + sprite.getBoxTop(1) - LevelMap.cameraY;
        rectWidth = sprite.getBoxWidth(1);
        rectHeight = sprite.getBoxHeight(1);
        otherX = packet.x + packet.getBoxLeft(1) - LevelMap.cameraX;
        otherY = packet.y + packet.getBoxTop(1) - LevelMap.cameraY;
        otherWidth = packet.getBoxWidth(1);
        otherHeight = packet.getBoxHeight(1);
        return Collision.intersects(rectX, rectY, rectWidth, rectHeight, otherX, otherY, otherWidth, otherHeight);
    }

    /**
     * This acts only when the particle is moving toward obj. It then places the particle one pivot
     * away on the side it came from. For example, with obj.x 100 and pivotX 12, a particle moving
     * right ends at x 88.
     */
    private static void pushAwayFrom(Sprite obj, Sprite particle) {
        if (particle.x > obj.x && particle.deltaX < 0 || particle.x < obj.x && particle.deltaX > 0) {
            if (particle.deltaX > 0) {
                particle.setPosition(obj.x - particle.pivotX, particle.y);
            } else {
                particle.setPosition(obj.x + particle.pivotX, particle.y);
            }
        }

    }

}
