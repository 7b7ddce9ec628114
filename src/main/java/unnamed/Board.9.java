package unnamed;

// Sprite spawning and per-frame updates for the player, projectiles and bosses.
// Helpers called here without a declaration are declared in the class's other source parts.
public final class Board implements Scene, Drawable, MapResources {

    public Stage map;
    public ObjectLists spriteManager;
    public Sprite player;
    public Sprite enemy;
    public Sprite avatar;
    public Sprite activeSprite = null;
    public ScriptPlayer keyListener;
    /**
     * Read once at class initialization; later changes to GameCanvas.viewX or viewWidth are not
     * seen.
     */
    public static final int LIMIT = GameCanvas.viewX;
    public static final int STAGE_RANGE = GameCanvas.viewWidth;
    public static int level;
    public static int countdown3;
    public int state = 0;
    public int attempts = 0;
    public int frame;
    public int mode;
    public Tile tileA;
    public Tile audio;
    public Tile animations;
    public Tile bounds;
    public Tile tileD;
    public String message = "";
    public int hintTimer = 0;
    private int bonusTimer;
    private int bonusCount;
    private byte blockType;
    private byte mode2;
    private int selectedIndex;
    private int turnPoint;
    private Sprite activeUnit;
    private int speedLevel;
    private int limitX;
    private int limitY;
    private int returnDir;
    public Sprite boss;
    /**
     * These statics are shared by every Board instance and keep their values from one instance to
     * the next.
     */
    public static int score = 0;
    public static byte comboCount = 0;
    private static boolean gameOver = false;
    private static byte turnCount = 0;
    private static boolean flipped = false;
    public static byte gauge = 15;
    private boolean fastMode;
    public static boolean paused2 = false;
    public Sprite carried;
    public boolean paused = false;
    public String[] labels2;

private final void layoutSprites() {
        if (GameCanvas.pendingScreen != -1) {
            // pendingScreen 3, 2, 0, 1, 4 and 5 select sprites 4, 6, 91, 92, 93 and 5. A branch is
            // skipped once the player already uses that sprite, so a request that stays pending
            // does not respawn again.
            if (GameCanvas.pendingScreen + 2 == 5 && player.spriteIndex != 4) {
                rememberPosition(player.spriteIndex != 3);
                // Probes the tile 50 pixels above the remembered y, and a -1 cell there lifts the
                // respawn point by 10. If y - 50 lies a full tile or more above row 0, the row
                // index is negative and the lookup throws.
                if (map.collisionMap[(bonusCount - 10 - 40) / map.tileHeight][bonusTimer / map.tileWidth] == -1) {
                    bonusCount -= 10;
                }
                respawnSprite(4, bonusTimer, bonusCount, blockType, (byte) 3);
            }
            if (GameCanvas.pendingScreen + 2 == 4 && player.spriteIndex != 6) {
                rememberPosition(player.spriteIndex != 3);
                if (map.collisionMap[(bonusCount - 10 - 40) / map.tileHeight][bonusTimer / map.tileWidth] == -1) {
                    bonusCount -= 10;
                }
                respawnSprite(6, bonusTimer, bonusCount, blockType, (byte) 3);
            }
            if (GameCanvas.pendingScreen + 2 == 2 && player.spriteIndex != 91) {
                rememberPosition(player.spriteIndex != 3);
                if (map.collisionMap[(bonusCount - 10 - 40) / map.tileHeight][bonusTimer / map.tileWidth] == -1) {
                    bonusCount -= 10;
                }
                respawnSprite(91, bonusTimer, bonusCount, blockType, (byte) 3);
            }
            if (GameCanvas.pendingScreen + 2 == 3 && player.spriteIndex != 92) {
                rememberPosition(player.spriteIndex != 3);
                // 92 and 93 also shift x by 10. It moves right when the cell 30 pixels left of the
                // remembered x is 0, and left otherwise.
                if (map.collisionMap[bonusCount / map.tileHeight][(bonusTimer - 30) / map.tileWidth] == 0) {
                    bonusTimer += 10;
                } else {
                    bonusTimer -= 10;
                }
                if (map.collisionMap[(bonusCount - 10 - 40) / map.tileHeight][bonusTimer / map.tileWidth] == -1) {
                    bonusCount -= 10;
                }
                respawnSprite(92, bonusTimer, bonusCount, blockType, (byte) 3);
            }
            if (GameCanvas.pendingScreen + 2 == 6 && player.spriteIndex != 93) {
                rememberPosition(player.spriteIndex != 3);
                if (map.collisionMap[bonusCount / map.tileHeight][(bonusTimer - 30) / map.tileWidth] == 0) {
                    bonusTimer += 10;
                } else {
                    bonusTimer -= 10;
                }
                if (map.collisionMap[(bonusCount - 10 - 40) / map.tileHeight][bonusTimer / map.tileWidth] == -1) {
                    bonusCount -= 10;
                }
                respawnSprite(93, bonusTimer, bonusCount, blockType, (byte) 3);
            }
            if (GameCanvas.pendingScreen + 2 == 7 && player.spriteIndex != 5) {
                rememberPosition(player.spriteIndex != 3);
                if (map.collisionMap[(bonusCount - 10 - 40) / map.tileHeight][bonusTimer / map.tileWidth] == -1) {
                    bonusCount -= 10;
                }
                respawnSprite(5, bonusTimer, bonusCount, blockType, (byte) 3);
            }
        }

        // With no screen pending, the player reverts to sprite 3 in place, taken out of list 8.
        if (GameCanvas.pendingScreen == -1 && player != null && player.spriteIndex != 3) {
            rememberPosition(true);
            if (map.collisionMap[(bonusCount - 10 - 40) / map.tileHeight][bonusTimer / map.tileWidth] == -1) {
                bonusCount -= 10;
            }
            spawnAt(3, bonusTimer, bonusCount, blockType, (byte) 3);
        }
        // The request is cleared when 512 is active and either countdown3 is running or the player
        // is at x 1120 or beyond.
        if (GameCanvas.isAnyActive(512) && (countdown3 > 0 || player.x >= 1120)) {
            GameCanvas.pendingScreen = -1;
        }
    }

    private final void updateSprite2(Sprite sprite, int index) {
        // unusedD[0] is a per-sprite delay: while it stays positive the whole update is skipped.
        // Resetting it to 0 stops the byte from sinking past -128 and wrapping to a delay of 127
        // updates.
        if (--sprite.unusedD[0] > 0) {
            return;
        }
        sprite.unusedD[0] = 0;
        layoutSprites();
        switch (sprite.spriteIndex) {
            case 24:
                // Moves 15 pixels per update in its facing direction while within 20 pixels of the
                // view, and is removed from list 4 once outside. Both collision checks still run
                // on the removing update.
                if (sprite.x <= Stage.cameraX + Stage.viewWidth + 20 && sprite.x >= Stage.cameraX - 20) {
                    sprite.deltaX = sprite.flipBits == 0 ? 15 : -15;
                    sprite.applyMovement();
                } else {
                    ObjectLists.removeAt(4, index);
                }
                resolveCollisions(sprite, 2, 5, 1, false, (byte) 4, (short) 0);
                resolveCollisions(sprite, 2, 10, 1, false, (byte) 4, (short) 0);
                return;
            case 23:
                // Falls in an arc, gaining 4 of downward speed per update. It is dropped on a hit
                // against list 5 or 10, or on leaving the left, right or bottom of the view.
                if (sprite.x <= Stage.cameraX + Stage.viewWidth + 10 && sprite.x >= Stage.cameraX && sprite.y <= Stage.cameraY + Stage.viewHeight + 10) {
                    sprite.deltaX = sprite.flipBits == 0 ? 12 : -12;
                    sprite.deltaY += 4;
                    sprite.applyMovement();
                    if (resolveCollisions(sprite, 2, 5, 1, true, (byte) 0, (short) 0) || resolveCollisions(sprite, 2, 10, 1, true, (byte) 0, (short) 0)) {
                        ObjectLists.removeAt(4, index);
                    }
                } else {
                    ObjectLists.removeAt(4, index);
                }
                return;
            case 22:
                break;
            case 49:
                resolveCollisions(sprite, 2, 11, 1, true, (byte) 0, (short) 0);
                if (sprite.x <= Stage.cameraX + Stage.viewWidth + 10 && sprite.x >= Stage.cameraX && sprite.y <= Stage.cameraY + Stage.viewHeight + 10) {
                    sprite.deltaX = sprite.flipBits == 0 ? 6 : -6;
                    sprite.deltaY = 0;
                    sprite.applyMovement();
                    if (resolveCollisions(sprite, 2, 5, 1, true, (byte) 0, (short) 0) || resolveCollisions(sprite, 2, 10, 1, true, (byte) 0, (short) 0)) {
                        ObjectLists.removeAt(4, index);
                    }
                } else {
                    ObjectLists.removeAt(4, index);
                }
                break;
            case 105:
                resolveCollisions(sprite, 2, 11, 1, true, (byte) 0, (short) 0);
                resolveCollisions(sprite, 2, 5, 1, true, (byte) 0, (short) 0);
                // Plays its animation once and is removed on the last frame.
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    ObjectLists.removeAt(4, index);
                } else {
                    sprite.advanceFrame();
                }
                return;
            case 106:
                resolveCollisions(sprite, 2, 11, 1, true, (byte) 0, (short) 0);
                resolveCollisions(sprite, 2, 5, 1, true, (byte) 0, (short) 0);
                // Lives only while the player is in animation 6, and carried is cleared with it.
                // It still snaps to the player on that final update.
                if (player.animationIndex != 6) {
                    ObjectLists.removeAt(4, index);
                    carried = null;
                }
                sprite.setPosition(player.x, player.y);
                sprite.stepFrame();
                return;
            default:
                return;
        }
        // sprites 22 and 49 continue here
        if (sprite.advanceFrame() && sprite.spriteIndex != 49 && sprite.spriteIndex != 106 && sprite.spriteIndex != 105) {
            ObjectLists.removeAt(4, index);
            return;
        }
        sprite.applyMovement();
        resolveCollisions(sprite, 2, 5, 1, false, (byte) 0, (short) 1);
    }

    private final void rememberPosition(boolean autoMode) {
        bonusTimer = player.x;
        bonusCount = player.y;
        blockType = player.flipBits;
        // Taken out of list 8 when autoMode is true and out of list 3 otherwise. x, y and facing
        // are kept for the respawn that follows.
        spriteManager.remove(autoMode ? 8 : 3, player);
    }

    private final Sprite spawnSprite(int spriteDefinition, int posX, int posY, int directionType, byte animationEffect, byte direction) {
        Sprite sprite = Sprite.create(spriteDefinition, posX, posY, animationEffect);

        if (directionType == 1) {
            sprite.toggleFlip(1);
        }

        // Slot 0 is the update delay and slot 6 the blink counter read by the update methods.
        // Every spawn gets fresh arrays.
        sprite.unusedD = new byte[7];
        sprite.unusedD[1] = 10;
        sprite.unusedD[2] = (byte) 0;
        sprite.unusedD[3] = (byte) 0;
        sprite.unusedE = new short[4];
        sprite.unusedF = new int[2];

        if (sprite.spriteIndex == 36 || sprite.spriteIndex == 35) {
            sprite.setAnimation(1, 0);
            sprite.unusedE[0] = 4;
        }
        if (sprite.spriteIndex == 37 || sprite.spriteIndex == 38 || sprite.spriteIndex == 34 || sprite.spriteIndex == 41) {
            sprite.setAnimation(1, 0);
            // Inside the outer block only 37 and 38 can pass this test, so 34 and 41 get no
            // direction. 39 and 40 store theirs in their own blocks below.
            if (sprite.spriteIndex == 37 || sprite.spriteIndex == 38 || sprite.spriteIndex == 39 || sprite.spriteIndex == 40) {
                sprite.unusedE[3] = direction;
            }
        }
        if (sprite.spriteIndex == 42) {
            sprite.unusedF[1] = posY;
            sprite.setAnimation(Flags.randomRange(0, 1) == 0 ? 1 : 0, 0);
            sprite.unusedE[3] = direction;
        }
        if (sprite.spriteIndex == 39) {
            sprite.setAnimation(1, 0);
            sprite.unusedE[2] = (short) Flags.randomRange(0, 1);
            sprite.unusedE[3] = direction;
        }
        if (sprite.spriteIndex == 40) {
            sprite.setAnimation(1, 0);
            sprite.unusedE[2] = (short) Flags.randomRange(0, 1);
            sprite.unusedE[3] = direction;
        }
        if (sprite.spriteIndex == 43) {
            sprite.unusedD[3] = (byte) 1;
            sprite.unusedD[2] = (byte) 1;
            sprite.setAnimation(1, 0);
        }
        if (sprite.spriteIndex == 44) {
            sprite.unusedE[0] = 6;
            // 44, 45 and 46 replace any current boss.
            boss = sprite;
            if (level == 0) {
                setPendingAction(47);
            }
            if (level == 7) {
                setPendingAction(45);
                loadBossSprites(0);
            }
            applyFrame(player, 0, 0, 0);
        }
        if (sprite.spriteIndex == 45) {
            boss = sprite;
            sprite.unusedE[0] = 10;
            mode2 = 0;
            setPendingAction(46);
            loadBossSprites(1);
        }
        if (sprite.spriteIndex == 46) {
            boss = sprite;
            sprite.unusedE[0] = 9;
            applyFrame(player, 0, 0, 0);
            loadBossSprites(2);
        }
        int listIndex = 5;
        Sprite target = sprite;
        if (sprite.spriteIndex == 47) {
            // 47 becomes the boss only when none exists; otherwise it becomes activeUnit.
            if (boss == null) {
                boss = sprite;
                sprite.unusedE[0] = 6;
                boss.setAnimation(0,0);
                loadBossSprites(2);
                sprite.setPivot(10, 40);
                listIndex = 5;
                target = boss;
            } else {
                activeUnit = sprite;
                activeUnit.unusedE[0] = 1;
                activeUnit.setAnimation(0,0);
                sprite.setPivot(10, 40);
                listIndex = 5;
                target = activeUnit;
            }
        }
        // listIndex is always 5 and target is always sprite here, so every spawn joins list 5.
        ObjectLists.add(listIndex, target);
        return sprite;
    }

    private final void spawnDefault(int spriteDefinition, int posX, int posY, int directionType) {
        spawnSprite(spriteDefinition, posX, posY, directionType, (byte) 2, (byte) 1);
    }

    private final void updateEntity(Sprite sprite, int index) {
        updateVisibility(sprite, 60);

        // On levels 7 and 22 in fast mode, entities get only their visibility update and stay
        // frozen.
        if (fastMode && (level == 7 || level == 22)) {
            return;
        }

        // While the player is sprite 91, an entity in animation 4 is held 40 pixels above the
        // player at its box offset, with vertical speed cleared. Frame 6 is applied only on the
        // player's frames 4 to second-last.
        if (player.spriteIndex == 91 && sprite.animationIndex == 4) {
            sprite.setPosition(player.x + player.getBoxLeft(2), player.y - 40);
            sprite.deltaY = 0;
            if (player.frameIndex > 3 && player.frameIndex < player.frameSequence.length - 1) {
                applyFrame(sprite, 6, 0, 0);
            }
        }

        if (sprite.spriteIndex == 43 && sprite.unusedD[0] > 0) {
            applyFrame(sprite, 6, 0, 0);
        }

        if (--sprite.unusedD[0] > 0) {
            return;
        }
        sprite.unusedD[0] = 0;

        if (sprite.spriteIndex == 47) {
            updateState2(sprite);
            return;
        }
        if (sprite.spriteIndex == 44) {
            applyMotion(sprite, 0, 0);
            updateBehavior(sprite, index);
            return;
        }
        applyMotion(sprite, 0, 0);
        followRoute(sprite, index);
    }

    /**
     * Speed 0 gives deltaX ±5 and deltaY -35; speed 3 gives ±11 and -20. Equal x picks a side at
     * random.
     */
    private void aimAtPlayer(Sprite sprite, int speed) {
        if (sprite.x > player.x) {
            sprite.deltaX = -(5 + (speed << 1));
        } else if (sprite.x < player.x) {
            sprite.deltaX = 5 + (speed << 1);
        } else if (sprite.x == player.x) {
            sprite.deltaX = Flags.randomRange(1, 2) == 1 ? -(5 + (speed << 1)) : 5 + (speed << 1);
        }
        sprite.deltaY = -(35 - speed * 5);
    }

    private final void updateBehavior(Sprite sprite, int index) {
        // Holds one bit per animation index, e.g. animation 5 gives 32 and animation 9 gives 512.
        // Each mask below selects one animation.
        int bit = 1 << sprite.animationIndex;

        if (GameCanvas.currentScreen == 1) {
            // On screen 1 the sprite is kept 40 pixels inside each map edge. The test uses the
            // position after this update's deltaX.
            if (sprite.x + sprite.deltaX <= 40) {
                sprite.setPosition(40, sprite.y);
            }
            if (sprite.x + sprite.deltaX >= map.mapPixelWidth - 40) {
                sprite.setPosition(map.mapPixelWidth - 40, sprite.y);
            }
        }

        // While unusedD[6] is positive the sprite shows on even frames only, so it blinks; at zero
        // it is clamped and shown.
        if (--sprite.unusedD[6] > 0) {
            sprite.visible = frame % 2 == 0;
        } else {
            sprite.unusedD[6] = 0;
            sprite.visible = true;
        }

        if (Flags.isSet(bit, 1)) {
            sprite.deltaX = 0;
            sprite.deltaY = 0;
            reroute(sprite);
        }

        if (Flags.isSet(bit, 2) && sprite.frameIndex == sprite.frameSequence.length - 1) {
            aimAtPlayer(sprite, turnCount);
            if (sprite.deltaX < 0) {
                sprite.setAnimation(4, 0);
            } else if (sprite.deltaX > 0) {
                sprite.setAnimation(2, 0);
            }
        }

        if (Flags.isSet(bit, 4) || Flags.isSet(bit, 16)) {
            if (sprite.deltaY >= -4 && sprite.deltaY < 0) {
                sprite.setAnimation(3, 0);
            }
            if (sprite.deltaY == 0) {
                sprite.setAnimation(5, 0);
            }
        }

        if (Flags.isSet(bit, 8)) {
            if (sprite.deltaX < 0) {
                sprite.setAnimation(2, 0);
            }
            if (sprite.deltaX > 0) {
                sprite.setAnimation(4, 0);
            }
        }

        if (Flags.isSet(bit, 32)) {
            if (sprite.deltaY == 0) {
                sprite.deltaX = 0;
            }
            attackTarget(sprite, (byte) 1);
            if (sprite.frameIndex == 1) {
                // Rises once per update spent on frame 1 and is capped at 3. It is the speed for
                // aimAtPlayer, so each step adds 2 to the horizontal speed and takes 5 off the
                // upward speed.
                turnCount = ++turnCount > 3 ? (byte) 3 : turnCount;
            }
            if (turnCount != 3) {
                if (sprite.frameIndex == 2 && player.unusedD[1] == 0) {
                    sprite.setAnimation(1, 0);
                } else if (player.unusedD[1] != 0) {
                    turnCount = 0;
                    sprite.setAnimation(0, 0);
                }
            } else if (turnCount == 3 && sprite.frameIndex == sprite.frameSequence.length - 1) {
                turnCount = 0;
                sprite.setAnimation(Flags.randomRange(1, 2) == 1 ? 1 : 0, 0);
            }
            if (sprite.frameIndex >= 2 && sprite.frameIndex < sprite.frameSequence.length - 2) {
                // Three entities spread across the box width are spawned on every update from
                // frame 2 to the third-last frame, not once per attack.
                createEntity(13, 0, sprite.x - (sprite.getBoxWidth(2) >> 1), sprite.y, 0, (byte) 4, 0, 0, sprite);
                createEntity(13, 0, sprite.x, sprite.y, 0, (byte) 4, 0, 0, sprite);
                createEntity(13, 0, sprite.x + (sprite.getBoxWidth(2) >> 1), sprite.y, 0, (byte) 4, 0, 0, sprite);
            }
        }

        if (Flags.isSet(bit, 64)) {
            sprite.unusedU = 2;
            flipped = false;
        }

        // Animation 7 sweeps 6 pixels per update while gauge counts between 15 and 0, about 15
        // updates per leg. At the first end flipped is set and the direction reverses. At the
        // second end the sprite stops and picks animation 0 or 1 from player.unusedD[1].
        if (Flags.isSet(bit, 128)) {
            attackTarget(sprite, (byte) 1);
            switch (sprite.unusedU) {
                case 0: {
                    sprite.deltaX = -6;
                    gauge = --gauge < 0 ? (byte) 0 : gauge;
                    if (gauge == 0) {
                        if (flipped) {
                            sprite.deltaX = 0;
                            if (player.unusedD[1] > 0) {
                                sprite.setAnimation(0, 0);
                            } else {
                                sprite.setAnimation(1, 0);
                            }
                        } else {
                            flipped = true;
                            sprite.unusedU = 1;
                        }
                    }
                    break;
                }
                case 1: {
                    sprite.deltaX = 6;
                    gauge = ++gauge > 15 ? (byte) 15 : gauge;
                    if (gauge == 15) {
                        if (flipped) {
                            sprite.deltaX = 0;
                            if (player.unusedD[1] > 0) {
                                sprite.setAnimation(0, 0);
                            } else {
                                sprite.setAnimation(1, 0);
                            }
                        } else {
                            flipped = true;
                            sprite.unusedU = 0;
                        }
                    }
                    break;
                }
                // unusedU 2 is set by animation 6. It starts the first leg away from the player's
                // side, with gauge at the matching end.
                case 2: {
                    sprite.deltaX = 0;
                    if (sprite.x > player.x) {
                        sprite.unusedU = 0;
                        gauge = 15;
                    } else if (sprite.x < player.x) {
                        sprite.unusedU = 1;
                        gauge = 0;
                    } else {
                        sprite.setAnimation(0, 0);
                    }
                    break;
                }
            }
        }

        if (Flags.isSet(bit, 256)) {
            sprite.deltaX = 0;
            sprite.deltaY = 0;
        }

        if (Flags.isSet(bit, 512)) {
            if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                createEntity(18, 1, sprite.x, sprite.y, 0, (byte) 4, 0, 0, null);
                createEntity(18, 2, sprite.x, sprite.y - 40, 0, (byte) 4, 0, 0, null);
                setPendingAction(48);
                boss = null;
                tileD = null;
            }
            // The sprite leaves list 5 on any update in animation 9. The drops and action 48
            // happen only when that update falls on the last frame.
            ObjectLists.removeAt(5, index);
        }

        sprite.deltaY += 4;
        map.moveActor(sprite);
    }

    private final void updateEntity2(Sprite sprite) {
        switch (selectedIndex) {
            case 2:
                sprite.setAnimation(2, 0);
                speedLevel = 50;
                break;
            case 3:
                // With pivotX 10 and pivotY 40, entity 85 appears 40 pixels from the recorded
                // player x and 20 above. The sprite lands 20 pixels from it, to the left when
                // returnDir is 0.
                createEntityDefault(
                        85,
                        0,
                        limitX + (returnDir == 0 ? -1 : 1) * (sprite.pivotX << 2),
                        limitY - (sprite.pivotY >> 1),
                        player.flipBits,
                        (byte) 4,
                        0,
                        0
                );
                sprite.setPosition(limitX + (returnDir == 0 ? -1 : 1) * (sprite.pivotX << 1), limitY);
                sprite.deltaX = 0;
                sprite.deltaY = 0;
                sprite.setAnimation(3, 0);
                break;
            case 4:
                turnPoint = steerOffset(sprite);
                sprite.setAnimation(4, 0);
                break;
        }
    }

    private final void updateState2(Sprite sprite) {
        if (--sprite.unusedD[6] > 0) {
            sprite.visible = frame % 2 == 0;
        } else {
            sprite.unusedD[6] = 0;
            sprite.visible = true;
        }

        // The active unit copies the boss's animation and frame unless the boss is in animation 9.
        // boss must be non-null whenever activeUnit is set, or this dereference throws.
        if (activeUnit != null && sprite == activeUnit && boss.animationIndex != 9) {
            activeUnit.setAnimation(boss.animationIndex, boss.frameIndex);
        }
        if (sprite == activeUnit && overlapsBig(sprite, player)) {
            createEntity(115, 0, sprite.x, sprite.y, 0, (byte) 4, 0, 0, null);
            spriteManager.removeObject(activeUnit);
            activeUnit = null;
            return;
        }

        switch (sprite.animationIndex) {
            case 0: {
                if (fastMode) {
                    // Fast mode resets y to 190 below the camera top on every update, so one
                    // 24-pixel rise only reaches 166 and never crosses the 150 line. In that mode
                    // gameOver can only already be set from an earlier update.
                    sprite.y = Stage.cameraY + 190;
                }
                if (sprite.y < Stage.cameraY + 150) {
                    // Above cameraY + 150, gameOver latches and the sprite switches from rising 24
                    // pixels per update to wanderMotion. Animations 6, 3, 8 and 7 clear it again.
                    gameOver = true;
                }
                if (gameOver) {
                    wanderMotion(sprite);
                } else {
                    sprite.deltaY = -24;
                    sprite.applyMovement();
                }
                sprite.stepFrame();
                manageSpawn(sprite);
                break;
            }
            case 2: {
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    if (sprite != activeUnit) {
                    	// At the end of animation 2, only the sprite that is not the active unit
                    	// spawns two 54s. They go at the bottom corners of the view, inset by
                    	// twice pivotX and 48 pixels up.
                    	spawnEntityDefault(54, Stage.cameraX + (sprite.pivotX << 1), Stage.cameraY + Stage.viewHeight - 48, 1, 0, 0);
                    	spawnEntityDefault(54, Stage.cameraX + Stage.viewWidth - (sprite.pivotX << 1), Stage.cameraY + Stage.viewHeight - 48, 0, 0, 0);
                    }
                    sprite.setAnimation(0, 0);
                }
                sprite.advanceFrame();
                break;
            }
            case 6:
                sprite.deltaX = 0;
                sprite.deltaY = 0;
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    sprite.setAnimation(0, 0);
                    gameOver = false;
                }
                sprite.advanceFrame();
                break;
            case 3:
                sprite.deltaX = returnDir == 0 ? 2 : -2;
                stepBehavior(sprite);
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    // If player.unusedD[1] is 0 at the end, the sprite falls in animation 8 for 15
                    // updates. It returns early, skipping this update's move and frame step.
                    if (player.unusedD[1] == 0) {
                        sprite.setAnimation(8, 0);
                        speedLevel = 15;
                        return;
                    }
                    sprite.setAnimation(0, 0);
                    gameOver = false;
                }
                map.moveActor(sprite);
                sprite.advanceFrame();
                break;
            case 8:
                sprite.deltaX = 0;
                sprite.deltaY += 8;
                if (sprite != activeUnit) {
                    // Only the non-active sprite counts speedLevel down. The active unit shares
                    // the field, so it leaves animation 8 when the other sprite's countdown
                    // reaches zero.
                    speedLevel = --speedLevel < 0 ? 0 : speedLevel;
                }
                if (speedLevel == 0) {
                    sprite.setAnimation(0, 0);
                    gameOver = false;
                }
                sprite.advanceFrame();
                map.moveActor(sprite);
                break;
            case 7:
                sprite.deltaX = 0;
                sprite.deltaY = 0;
                speedLevel = --speedLevel < 0 ? 0 : speedLevel;
                if (speedLevel == 0) {
                    sprite.setAnimation(0, 0);
                    gameOver = false;
                }
                sprite.stepFrame();
                break;
            case 1: {
                if (sprite.frameIndex == 1) {
                    // Frame 1 snapshots the player's position and facing. The last frame acts on
                    // these, not on where the player is by then.
                    limitX = player.x;
                    limitY = player.y;
                    returnDir = player.flipBits;
                }
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    updateEntity2(sprite);
                }
                // Four or more combo hits force the boss into animation 8 and reset the count.
                if (comboCount >= 4) {
                    boss.setAnimation(8, 0);
                    comboCount = 0;
                }
                sprite.advanceFrame();
                break;
            }
            case 5:
                // turnPoint changes sign on every update in this animation.
                turnPoint = -turnPoint;
                sprite.deltaY = -24;
                map.moveActor(sprite);
                if (sprite.y < Stage.cameraY + 150) {
                    sprite.setAnimation(0, 0);
                    gameOver = true;
                }
                if (player.unusedD[1] == 0) {
                    sprite.deltaY = 4;
                    sprite.setAnimation(8, 0);
                    speedLevel = 15;
                }
                break;
            case 4:
                reverseAtEdge(sprite);
                sprite.advanceFrame();
                break;
            case 9:
                // Only the boss handles animation 9. It also removes activeUnit, so no unit
                // outlives the boss.
                if (sprite == boss) {
                    sprite.deltaX = 0;
                    sprite.deltaY = 0;
                    createEntity(18, 1, sprite.x, sprite.y, 0, (byte) 4, 0, 0, null);
                    createEntity(18, 2, sprite.x, sprite.y - 40, 0, (byte) 4, 0, 0, null);
                    paused2 = true;
                    setPendingAction(50);
                    tileD = null;
                    spriteManager.remove(5, sprite);
                    if (activeUnit != null) {
                        spriteManager.removeObject(activeUnit);
                    }
                    boss = null;
                }
                break;
        }
    }

}
