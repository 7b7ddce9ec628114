package unnamed;

public final class Board implements Scene, Drawable, MapResources {

    private static final int CAMERA_DURATION = 100;
    private static final int CAMERA_PERIOD = 100;

    public LevelMap map;
    public ObjectLists spriteManager;
    public SpriteObject player;
    public SpriteObject enemy;
    public SpriteObject avatar;
    private int index;
    /**
     * Both constants are read once, when the class loads. Later changes to GameCanvas are not seen
     * here.
     */
    public static final int LIMIT = GameCanvas.viewX;
    public static final int STAGE_RANGE = GameCanvas.viewWidth;
    public static int level;
    public static boolean paused2 = false;
    public ImageList tileA;
    public ImageList audio;
    public ImageList animations;
    public ImageList tileC;
    public ImageList tileD;
    public String[] labels2;
    public SpriteObject activeSprite = null;
    public int state = 0;
    public int attempts = 0;
    public boolean active = false;
    public String message = "";
    public ImageList bounds;
    public SpriteObject focus;
    public static int score = 0;
    public boolean paused = false;
    public int frame;
    private boolean active2;
    private int moveX, moveY, bonusType, cooldown2, spawnDelay;
    private boolean dirty, carrying;

    private final void processSprite(SpriteObject sprite, int spriteIndex) {
        // The whole update is frozen while no player exists or the player is type 3 in animation
        // 23.
        if (player == null || player.spriteIndex == 3 && player.animationIndex == 23) {
            return;
        }
        updateVisibility(sprite, 60);
        // Blink while the countdown runs
        if (--sprite.unusedD[1] > 0) {
            // Visible only on every third tick. With a countdown of 20, the sprite shows at 18,
            // 15, 12, 9, 6 and 3.
            sprite.visible = sprite.unusedD[1] % 3 == 0;
            return;
        }
        // Resetting to 0 keeps this byte from counting on down past -128, where it would wrap to
        // 127 and the blinking would start again.
        sprite.unusedD[1] = 0;
        sprite.visible = true;
        // Off-screen sprites are skipped, except a few types that always update
        if (sprite.x <= LevelMap.cameraX - 30 || sprite.x >= LevelMap.cameraX + LevelMap.viewWidth + 30 || sprite.y < LevelMap.cameraY - 30 || sprite.y > LevelMap.cameraY + LevelMap.viewHeight + 30) {
            // These types keep updating off-screen. The shown ones move on timers or return to
            // their start point.
            if (sprite.spriteIndex != 88 && sprite.spriteIndex != 86 && sprite.spriteIndex != 84) {
                return;
            }
        }
        // Types 82 and 89, and any sprite in animation 1, skip the generic standing test here.
        // Type 82 chooses what the player stands on itself.
        if (sprite.spriteIndex != 82 && sprite.animationIndex != 1 && sprite.spriteIndex != 89) {
            map.updateStandingOn(player, sprite);
        }
        for (int index = ObjectLists.lists[5].length - 1; index >= 0; index--) {
            if (ObjectLists.lists[5][index].spriteIndex != 44) {
                map.updateStandingOn(ObjectLists.lists[5][index], sprite);
            }
        }
        switch (sprite.spriteIndex) {
            case 71:
                map.updateStandingOn(player, sprite);
                // The unusedD[1] check keeps the hit from repeating while the player's own
                // countdown is running.
                if (player.unusedG && ObjectLists.collides(player, 1, sprite, 1) && player.unusedD[1] <= 0) {
                    applyDamage(player, (short) 1);
                }
                break;
            case 82:
                // Gravity is added every frame, and collisions below stop the fall.
                sprite.deltaY += 3;
                switch (sprite.animationIndex) {
                    case 0:
                        if (player != null) {
                            if (player.deltaX != 0 && Math.abs(player.y - sprite.y) < 15) {
                                if (player.flipBits == 0 && Math.abs(player.x - (sprite.x + sprite.getBoxLeft(1))) < 8 || player.flipBits == 1 && Math.abs(player.x - (sprite.x + (sprite.getBoxWidth(1) >> 1))) < 8) {
                                    sprite.deltaX = player.deltaX;
                                } else if ((player.spriteIndex == 92 || player.spriteIndex == 93)
                                        && (player.flipBits == 0 && Math.abs(player.x - (sprite.x - (sprite.getBoxWidth(1) >> 1))) < 22 || player.flipBits == 1
                                        && Math.abs(player.x - (sprite.x + (sprite.getBoxWidth(1) >> 1))) < 22)) {
                                    sprite.deltaX = player.deltaX;
                                }
                            } else {
                                sprite.deltaX = 0;
                            }
                        }
                        SpriteObject plat = null;
                        for (int idx2 = ObjectLists.lists[11].length - 1; idx2 >= 0; idx2--) {
                            // The loop runs backwards and overwrites plat on each match, so the
                            // type-90 sprite with the lowest index in list 11 wins.
                            if (ObjectLists.lists[11][idx2].spriteIndex == 90) {
                                plat = ObjectLists.lists[11][idx2];
                            }
                        }
                        if (plat != null) {
                            if (sprite.x > plat.x - plat.getBoxWidth(1) && sprite.x < plat.x + plat.getBoxWidth(1) && sprite.y < plat.y - (plat.getBoxHeight(1) >> 1) && sprite.y > plat.y - (plat.getBoxHeight(1) + 1)) {
                                sprite.deltaY = 0;
                                sprite.setPosition(sprite.x, plat.y - plat.getBoxHeight(1) + 1);
                            }
                            // This holds when the type-90 sprite rests exactly on this one, where
                            // line 333 puts it. The player then stands on that sprite instead of
                            // this one.
                            if (plat.y == sprite.y - sprite.getBoxHeight(1) + 1 && Math.abs(sprite.x - plat.x) < 15) {
                                map.updateStandingOn(player, plat);
                            } else {
                                map.updateStandingOn(player, sprite);
                            }
                        } else {
                            map.updateStandingOn(player, sprite);
                        }
                        // Move first, then resolve against lists 10, 3 and 8, so the sprite never
                        // ends the frame inside them.
                        map.moveActor(sprite);
                        resolveCollisions(sprite, 2, 10, 1, true, (byte) 0, (short) 0);
                        resolveCollisions(sprite, 2, 3, 1, true, (byte) 0, (short) 0);
                        resolveCollisions(sprite, 2, 8, 1, true, (byte) 0, (short) 0);
                        if (overlapsBig(sprite, player) && GameCanvas.isAnyActive(262176)) {
                            sprite.setAnimation(1, 0);
                            sprite.unusedT = 50;
                        }
                        // Below the map: hide the sprite, send it back to its start in unusedF,
                        // and blink for 20 ticks before it is active again.
                        if (sprite.y > map.mapPixelHeight) {
                            sprite.visible = false;
                            sprite.unusedT = 50;
                            sprite.setPosition(sprite.unusedF[0], sprite.unusedF[1]);
                            sprite.unusedD[1] = 20;
                        }
                        break;
                    case 1:
                        if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                            sprite.visible = false;
                            // Pre-decrement clamped at 0, so the 50-tick wait ends exactly once.
                            sprite.unusedT = --sprite.unusedT < 0 ? 0 : sprite.unusedT;
                            if (sprite.unusedT == 0) {
                                sprite.setPosition(sprite.unusedF[0], sprite.unusedF[1]);
                                sprite.unusedD[1] = 20;
                                sprite.setAnimation(0, 0);
                                sprite.unusedT = 50;
                            }
                        }
                        sprite.advanceFrame();
                        break;
                }
                break;
            case 83:
                if (sprite.unusedU == 0) {
                    sprite.stepFrame();
                    // The post-decrement sits after the distance tests, so the timer only counts
                    // down while the player is within 20 px vertically and 50 px horizontally.
                    if (Math.abs(player.y - sprite.y) < 20 && Math.abs(player.x - sprite.x) < 50 && sprite.unusedT-- < 8) {
                        sprite.unusedU = 1;
                        sendCommand(sprite, 1, 0, 0);
                    }
                } else if (sprite.unusedU == 1) {
                    sprite.stepFrame();
                    if (sprite.unusedT-- < 0) {
                        sprite.unusedU = 2;
                        sendCommand(sprite, 2, 0, 0);
                    }
                } else if (sprite.unusedU == 2) {
                    if (sprite.advanceFrame()) {
                        sprite.unusedU = 3;
                        sprite.animating = false;
                        sprite.visible = false;
                    }
                } else if (sprite.unusedU == 3) {
                    if (sprite.unusedT++ > 8) {
                        // The idle timer is reloaded from bonusType, so that field sets the delay
                        // before the next trigger.
                        sprite.unusedT = bonusType;
                        sprite.unusedU = 0;
                        sendCommand(sprite, 0, 0, 0);
                        sprite.animating = true;
                        sprite.visible = true;
                    }
                }
                break;
            case 84:
                applyDirectionalInput(sprite);
                break;
            case 86:
                if (sprite.unusedU == 0 && Math.abs(player.y - sprite.y) < 20 && Math.abs(player.x - sprite.x) < 50) {
                    sprite.unusedU = 1;
                }
                if (sprite.unusedU == 1) {
                    if (sprite.unusedT < 5) {
                        // Alternating ±4 px each frame shakes the sprite in place for its last few
                        // ticks before it falls.
                        sprite.setPosition(sprite.x + (frame % 2 == 0 ? 4 : -4), sprite.y);
                    }
                    if (sprite.unusedT-- < 0) {
                        sprite.unusedU = 2;
                    }
                }
                if (sprite.unusedU == 2) {
                    sprite.deltaY += 4;
                    sprite.applyMovement();
                    if (sprite.y >= LevelMap.cameraY + LevelMap.viewHeight + 100) {
                        // spriteIndex must be this sprite's position in list 11. Type 86 is exempt
                        // from the off-screen skip, so it keeps falling until it is 100 px below
                        // the view.
                        ObjectLists.removeAt(11, spriteIndex);
                    }
                }
                break;
            case 87:
                if (sprite.animationIndex == 0) {
                    // Only triggers when the player is not rising and is more than 5 px off
                    // vertically, so a player standing level with it is not launched.
                    if (player.deltaY >= 0 && overlapsSmall(sprite, player) && Math.abs(sprite.y - player.y) > 5) {
                        player.deltaX = 0;
                        player.deltaY = -4;
                        sprite.setAnimation(1, 0);
                    }
                    sprite.stepFrame();
                }
                if (sprite.animationIndex == 1) {
                    if (GameCanvas.isAnyActive(4100)) {
                        sprite.setAnimation(2, 0);
                        cooldown2 = -7;
                        if (player.spriteIndex == 3) {
                            if (player.parent != null) {
                                sendCommand(player, 17, moveX, -1);
                            } else {
                                if (moveX == 0) {
                                    sendCommand(player, 20, moveX, -1);
                                }
                                if (moveX != 0) {
                                    sendCommand(player, 5, moveX, -1);
                                }
                            }
                        } else if (player.spriteIndex == 4 || player.spriteIndex == 5 || player.spriteIndex == 6
                                || player.spriteIndex == 91 || player.spriteIndex == 92
                                || player.spriteIndex == 93) {
                            sendCommand(player, 2, moveX, -1);
                        }
                    } else if (GameCanvas.isAnyActive(2) || GameCanvas.isAnyActive(8)) {
                        sprite.setAnimation(2, 0);
                        cooldown2 = -7;
                        if (player.spriteIndex == 3) {
                            sendCommand(player, 5, moveX, -1);
                        } else if (player.spriteIndex == 4 || player.spriteIndex == 5 || player.spriteIndex == 6
                                || player.spriteIndex == 91 || player.spriteIndex == 92
                                || player.spriteIndex == 93) {
                            sendCommand(player, 2, moveX, -1);
                        }
                    } else if (GameCanvas.isAnyActive(16400) || GameCanvas.isAnyActive(32832)) {
                        sprite.setAnimation(0, 0);
                        sendCommand(player, 6, moveX, moveY);
                        player.deltaY = 5;
                    } else {
                        player.deltaY = -8;
                        if (player.spriteIndex == 3) {
                            player.setAnimation(26, 0);
                        } else if (player.spriteIndex == 4 || player.spriteIndex == 5 || player.spriteIndex == 6
                                || player.spriteIndex == 91 || player.spriteIndex == 92
                                || player.spriteIndex == 93) {
                            sendCommand(player, 2, moveX, -1);
                        }
                        if (sprite.frameIndex == 0) {
                            if (player.spriteIndex == 3) {
                                player.frameIndex = 0;
                            }
                            player.setPosition(sprite.x, sprite.y - sprite.getBoxHeight(1));
                        } else {
                            if (player.spriteIndex == 3) {
                                player.frameIndex = 1;
                            }
                            // Frame 1 holds the player 6 px higher than frame 0.
                            player.setPosition(sprite.x, sprite.y - sprite.getBoxHeight(1) - 6);
                        }
                    }
                    sprite.stepFrame();
                }
                if (sprite.animationIndex == 2) {
                    if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                        if (Math.abs(player.y - sprite.y) < 10) {
                            player.setAnimation(0, 0);
                        }
                        cooldown2 = 0;
                        sprite.setAnimation(0, 0);
                    }
                    sprite.advanceFrame();
                }
                break;
            case 88:
                if (sprite.animationIndex == 0) {
                    sprite.deltaX = 0;
                    if (player != null) {
                        if (player.spriteIndex == 5 && Math.abs(player.y - sprite.y) <= 20 && player.animationIndex == 5) {
                            spawnDelay = 10;
                            sprite.setAnimation(1, 0);
                            // Turn the sprite to face away from the player before it is pushed.
                            if (player.flipBits == sprite.flipBits) {
                                sprite.toggleFlip(1);
                            }
                        }
                        if (sprite.x <= LevelMap.cameraX - 50 || sprite.x >= LevelMap.cameraX + LevelMap.viewWidth + 50) {
                            sprite.setAnimation(2, 0);
                        }
                    }
                }
                // These checks are separate ifs, not else-ifs. A switch to animation 1 or 2 above
                // is acted on in the same frame.
                if (sprite.animationIndex == 1) {
                    sprite.stepFrame();
                    map.moveActor(sprite);
                    // The direction follows the player's facing, not the sprite's. spawnDelay
                    // starts at 10, so deltaX runs 10, 9, ... 0 over 11 frames, and the sprite is
                    // released when the counter reaches -1.
                    sprite.deltaX = player.flipBits == 0 ? -spawnDelay-- : spawnDelay--;
                    if (spawnDelay < 0) {
                        sprite.setAnimation(0, 0);
                    }
                }
                if (sprite.animationIndex == 2) {
                    sprite.setPosition(sprite.unusedF[0], sprite.unusedF[1]);
                    sprite.setAnimation(0, 0);
                }
                break;
            case 89:
                updateCarry(sprite, player);
                break;
            case 90:
                if (sprite.x < 0 || sprite.x > LevelMap.cameraX + LevelMap.viewWidth) {
                    if (level == 7) {
                        sprite.unusedU = 0;
                        sprite.x = sprite.unusedF[0];
                        sprite.y = sprite.unusedF[1];
                        sprite.deltaX = 0;
                    }
                }
                if (sprite.y > map.mapPixelHeight) {
                    spawnAndRemove(sprite, 90, 11, spriteIndex);
                }
                resolveCollisions(sprite, 2, 10, 1, true, (byte) 0, (short) 0);
                resolveCollisions(sprite, 2, 3, 1, true, (byte) 0, (short) 0);
                resolveCollisions(sprite, 2, 8, 1, true, (byte) 0, (short) 0);
                switch (sprite.unusedU) {
                    case 0:
                        if (level == 7) {
                            sprite.deltaX = 0;
                            sprite.deltaY += 4;
                        }
                        map.updateStandingOn(player, sprite);
                        SpriteObject plat = null;
                        for (int idx2 = ObjectLists.lists[11].length - 1; idx2 >= 0; idx2--) {
                            // The backward scan leaves plat as the type-82 sprite with the lowest
                            // index in list 11.
                            if (ObjectLists.lists[11][idx2].spriteIndex == 82) {
                                plat = ObjectLists.lists[11][idx2];
                            }
                        }
                        if (plat != null) {
                            // Rest on the type-82 sprite unless it is in animation 1 or the player
                            // is in animation 15 or 16.
                            if (sprite.x >= plat.x - plat.getBoxWidth(1) && sprite.x <= plat.x + plat.getBoxWidth(1) && sprite.y < plat.y - (plat.getBoxHeight(1) >> 1)
                                    && sprite.y > plat.y - plat.getBoxHeight(1) && plat.animationIndex != 1
                                    && player.animationIndex != 15 && player.animationIndex != 16) {
                                sprite.deltaX = 0;
                                sprite.deltaY = 0;
                                sprite.setPosition(plat.x, plat.y - plat.getBoxHeight(1) + 1);
                            } else if (sprite.deltaX == 0) {
                                sprite.deltaY += 3;
                                if (overlapsSmall(sprite, plat)) {
                                    if (sprite.x > plat.x && Math.abs(plat.y - sprite.y) < 5) {
                                        // Push the type-82 sprite out beside this one, offset by
                                        // its pivot minus 10 px.
                                        plat.setPosition(sprite.x - (plat.pivotX - 10), plat.y);
                                    } else if (sprite.x < plat.x && Math.abs(plat.y - sprite.y) < 5) {
                                        plat.setPosition(sprite.x + (plat.pivotX - 10), plat.y);
                                    }
                                    plat.deltaX = 0;
                                }
                            }
                        }
                        map.moveActor(sprite);
                        if (GameCanvas.isAnyActive(262176) && overlapsBig(sprite, player) && player.spriteIndex == 3) {
                            // No pickup while the type-82 sprite is in animation 1 with more than
                            // 40 ticks left on its timer.
                            if (plat != null && plat.animationIndex == 1 && plat.unusedT > 40) {
                                return;
                            }
                            // Unlink first when the sprite is already attached to something else,
                            // so it has only one parent.
                            if (sprite.parent != null) {
                                ObjectLists.unlink(sprite);
                                ObjectLists.link(player, sprite);
                            } else {
                                ObjectLists.link(player, sprite);
                            }
                            sendCommand(player, 14, 0, 0);
                            sprite.unusedU = 1;
                            sprite.kind = 4;
                            sprite.setPosition(player.x, player.y - 33);
                        }
                        resolveCollisions(sprite, 2, 10, 1, true, (byte) 0, (short) 0);
                        break;
                    case 1:
                        if (player.animationIndex != 14) {
                            sprite.unusedU = 0;
                        }
                        break;
                    case 2:
                        resolveCollisions(sprite, 2, 5, 1, true, (byte) 1, (short) 1);
                        sprite.deltaY = 0;
                        // Thrown at 16 px per frame. Outside level 7 the throw lasts one frame. On
                        // level 7 it continues until the sprite leaves the view and line 300
                        // resets it.
                        sprite.deltaX = player.flipBits == 0 ? 16 : -16;
                        if (level != 7) {
                            sprite.unusedU = 0;
                        }
                        sprite.kind = 1;
                        map.moveActor(sprite);
                        break;
                }
                break;
        }
    }

    private void spawnAndRemove(SpriteObject sprite, int type, int list, int spriteIndex) {
        // The replacement is spawned at the stored start position before the old entry is removed
        // from the list.
        spawnSprite(type, sprite.unusedF[0], sprite.unusedF[1], 0, 0, (byte) 3, 0);
        ObjectLists.removeAt(list, spriteIndex);
    }

    private void updateCarry(SpriteObject sprite, SpriteObject sp) {
        // The overlap result is kept in a field, so it stays readable after this call.
        dirty = overlapsBig(sprite, sp);
        applyDirectionalInput(sprite);
        switch (sprite.animationIndex) {
            case 0:
                if (dirty && sp.spriteIndex == 3) {
                    sp.setPosition(sprite.x, sprite.y + sp.pivotY);
                    sp.setAnimation(24, 0);
                    carrying = true;
                    sprite.setAnimation(1, 0);
                }
                break;
            case 1:
                // While carried, the player is pinned to the sprite with no velocity of its own.
                sp.setPosition(sprite.x, sprite.y + sp.pivotY);
                sp.deltaX = 0;
                sp.deltaY = 0;
                if (moveX != 0 && moveY == -1) {
                    sendCommand(sp, 5, moveX, moveY);
                    sp.deltaY = -23;
                    carrying = false;
                } else if (moveX == 0 && moveY == -1) {
                    sp.setAnimation(20, 0);
                    sp.deltaY = -23;
                    carrying = false;
                } else if (moveY == 1 && moveX == 0) {
                    sendCommand(sp, 21, moveX, moveY);
                    carrying = false;
                }
                if (!carrying) {
                    sprite.setAnimation(0, 0);
                }
                break;
            default:
                // Any other animation returns without stepping a frame.
                return;
        }
        sprite.stepFrame();
    }

    private void applyDirectionalInput(SpriteObject sprite) {
        // unusedE[0] == 0 turns this movement off completely.
        if (sprite.unusedE[0] == 0) {
            return;
        }
        // This gives one bit per phase: unusedU 0..3 maps to 1, 2, 4, 8. Higher values match no
        // branch, so the sprite keeps its current velocity.
        int dir = 1 << sprite.unusedU;
        // Movement is applied before the deltas below are set, so a new velocity takes effect on
        // the next frame.
        sprite.applyMovement();
        // The cycle runs 0 (pause), 1 (move), 2 (pause), 3 (move back), then returns to 0. A timer
        // check fires only once the pre-decrement value is negative. With unusedE[0] = 10, each
        // move lasts 12 calls and each pause of 5 lasts 7.
        if (Flags.hasFlag(dir, 1) && sprite.unusedT-- < 0) {
            setAction(sprite, 1, sprite.unusedE[0]);
        }
        if (Flags.hasFlag(dir, 2)) {
            if (sprite.unusedD[0] == 0) {
                if (sprite.spriteIndex == 89) {
                    sprite.deltaX = -3;
                    sprite.deltaY = -3;
                } else {
                    sprite.deltaX = 3;
                }
            }
            if (sprite.unusedD[0] == 1) {
                if (sprite.spriteIndex == 89) {
                    sprite.deltaX = 3;
                    sprite.deltaY = -3;
                } else {
                    sprite.deltaX = -3;
                }
            }
            if (sprite.unusedD[0] == 2) {
                sprite.deltaX = 0;
                sprite.deltaY = -3;
            }
            if (sprite.unusedT-- < 0) {
                setAction(sprite, 2, 5);
            }
        }
        if (Flags.hasFlag(dir, 4) && sprite.unusedT-- < 0) {
            setAction(sprite, 3, sprite.unusedE[0]);
        }
        if (Flags.hasFlag(dir, 8)) {
            if (sprite.unusedD[0] == 0) {
                if (sprite.spriteIndex == 89) {
                    sprite.deltaX = 3;
                    sprite.deltaY = 3;
                } else {
                    sprite.deltaX = -3;
                }
            }
            if (sprite.unusedD[0] == 1) {
                if (sprite.spriteIndex == 89) {
                    sprite.deltaX = -3;
                    sprite.deltaY = 3;
                } else {
                    sprite.deltaX = 3;
                }
            }
            if (sprite.unusedD[0] == 2) {
                sprite.deltaX = 0;
                sprite.deltaY = 3;
            }
            if (sprite.unusedT-- < 0) {
                setAction(sprite, 0, 5);
            }
        }
    }

    /**
     * Velocity is zeroed, so every phase starts from rest.
     */
    private static void setAction(SpriteObject sprite, int type, int speed) {
        sprite.unusedU = type;
        sprite.unusedT = speed;
        sprite.deltaX = 0;
        sprite.deltaY = 0;
    }

    private final void queueSpawn(int x, int y, int data, byte flip) {
        SpriteObject baby;
        (baby = SpriteObject.create(26, x, y, (byte) 0)).unusedD = new byte[1];
        baby.unusedD[0] = (byte) data;
        baby.flipBits = flip;
        ObjectLists.add(7, baby);
    }

    private boolean collisionActive;
    private int collisionFlags;
    private int hitX, hitY;

    private final int computeCollision(SpriteObject sprite, boolean checkFrameCount) {
        this.collisionActive = true;
        this.hitX = sprite.x;
        this.hitY = sprite.y;
        this.collisionFlags = 0;
        // Facing 0 sets bit 2, facing 1 sets bit 4. Any other flip value sets neither.
        if (sprite.flipBits == 0) {
            collisionFlags |= 2;
        }
        if (sprite.flipBits == 1) {
            collisionFlags |= 4;
        }
        // When true, the sprite is also removed from list 7.
        if (checkFrameCount) {
            spriteManager.remove(7, sprite);
        }
        return collisionFlags;
    }

    private void recenterCamera() {
        active2 = false;
        index = 0;
        // The camera leads the player by an eighth of STAGE_RANGE in the facing direction, for
        // example 30 px when it is 240.
        map.followCamera(player.flipBits == 1 ? player.x - STAGE_RANGE / 8 : player.x + STAGE_RANGE / 8, player.y, CAMERA_PERIOD, CAMERA_DURATION);
        GameCanvas.setPendingScreen(1);
    }

}
