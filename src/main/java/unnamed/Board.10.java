package unnamed;

/**
 * Gameplay scene: holds the level map, the sprites and the enemy behaviour.
 */
public final class Board implements Scene, Drawable, MapResources {

    public LevelMap map;
    public ObjectLists spriteManager;
    public SpriteObject player, enemy, avatar;
    public static final int LIMIT = GameCanvas.viewX, STAGE_RANGE = GameCanvas.viewWidth;
    public static int level, countdown3;
    public static boolean paused2 = false;
    public ImageList tileA, audio, animations, tileC;
    public String[] labels2;
    public SpriteObject activeSprite = null;
    public int state = 0;
    public int attempts = 0;
    public boolean active = false;
    public String message = "";
    public int hintTimer = 0;

    public int mode;
    public static int score = 0;

    public boolean paused = false;
    public int frame;
    private boolean fastMode;
    private int moveX, moveY;
    public int playerCount;
    public static int waitCount = 0;
    public static boolean attackSuccess = false;
    private byte mode3;
    public SpriteObject boss;
    private byte[] keyCodes;
    private byte mode2;
    private byte[] colorCodes;
    private byte patrolIndex;
    private int selectedIndex;
    private SpriteObject activeUnit;
    private int patternPhase, blinkCount;
    private int returnDir;
    private boolean retreating;

    private final void updateEntity2(SpriteObject sprite, int slot) {
        try {
            // one bit per animation, tested against the state masks below
            int stateBit = 1 << sprite.animationIndex;

            if (sprite.spriteIndex == 46 || sprite.spriteIndex == 47 || sprite.spriteIndex == 45) {
                // Blink timer for 45 to 47: the sprite shows on even frames while it counts down.
                // At the end it is pinned to 0 and the sprite stays visible.
                if (--sprite.unusedD[6] > 0) {
                    sprite.visible = frame % 2 == 0;
                } else {
                    sprite.unusedD[6] = 0;

                    sprite.visible = true;
                }

                if (GameCanvas.currentScreen == 1) {
                    // Tested against the position after this tick's deltaX. x is clamped to 40 px
                    // inside each map edge, and deltaX is left as it was.
                    if (sprite.x + sprite.deltaX <= 40) {
                        sprite.setPosition(40, sprite.y);
                    }

                    if (sprite.x + sprite.deltaX >= map.mapPixelWidth - 40) {
                        sprite.setPosition(map.mapPixelWidth - 40, sprite.y);
                    }
                }
            }

            if (sprite.spriteIndex == 30 || sprite.spriteIndex == 31) {
                resolveCollisions(sprite, 1, 0, 1, true, (byte) 0, (short) 0);
            }

            if (Flags.has(stateBit, 1)) {
                sprite.deltaX = 0;

                sprite.deltaY = 0;

                if (sprite.spriteIndex == 45) {
                    followRoute(sprite);
                } else if (sprite.spriteIndex == 46) {
                    patrol(sprite);
                } else {
                    chooseAction(sprite, stateBit);
                }
            }

            if (Flags.has(stateBit, 2)) {
                applyMovement(sprite);

                if (sprite.spriteIndex == 45) {
                    followRoute(sprite);
                } else if (sprite.spriteIndex == 46) {
                    patrol(sprite);
                } else if (sprite.spriteIndex == 30) {
                    attackTarget(sprite, (byte) 1);

                    if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                        setAction(sprite, 0, moveX, moveY);
                    }
                } else {
                    chooseAction(sprite, stateBit);
                }
            }

            if (Flags.has(stateBit, 4)) {
                if (sprite.unusedD[4] >= 1) {
                    sprite.unusedD[4]--;

                    // playerCount is a shared field, and its sign flips before each use, so x
                    // jitters back and forth. With playerCount 3, the offsets are -3, then +3,
                    // then -3, while unusedD[4] lasts.
                    sprite.setPosition(sprite.x + (playerCount *= -1), sprite.y);
                }

                if (sprite.frameIndex == 2) {
                    sprite.deltaX = 0;
                }

                // unusedD[2] makes the effect spawn only once per entry into this state.
                // unusedD[5] then counts ticks, and at 55 both reset.
                if (sprite.unusedD[2] == 0) {
                    spawnEntity(16, 0, sprite.x + sprite.getBoxLeft(2), sprite.y + sprite.getBoxTop(2), sprite.flipBits, (byte) 3, 0, 0, sprite);

                    sprite.unusedD[2] = 1;

                    sprite.unusedD[5] = 0;
                }

                if (sprite.unusedD[5] >= 55) {
                    sprite.unusedD[5] = 0;

                    sprite.unusedD[2] = 0;

                    // Returns to animation 1 only when a parent link exists. A parent of type 16
                    // is removed first.
                    if (sprite.parent != null) {
                        if (sprite.parent.spriteIndex == 16) {
                            spriteManager.removeObject(sprite.parent);
                        }
                        setAction(sprite, 1, 0, 0);
                    }
                } else {
                    sprite.unusedD[5]++;
                }
            }

            if (Flags.has(stateBit, 8)) {
                if (sprite.unusedD[2] == 0 && sprite.spriteIndex != 45) {
                    spawnEntity(17, 0, sprite.x, sprite.y, sprite.flipBits, (byte) 3, 0, 0, sprite);

                    sprite.unusedD[2] = 1;
                }

                if (sprite.spriteIndex == 45) {
                    // waitCount is static, so every sprite 45 in this state adds to the same
                    // count. After 21 ticks it returns to animation 0.
                    waitCount++;

                    if (waitCount > 20) {
                        waitCount = 0;

                        setAction(sprite, 0, moveX, moveY);
                    }
                }
            }

            if (Flags.has(stateBit, 16) && sprite.spriteIndex == 43) {
                // Post-decrement tests the old value, so unusedT 2 lasts through 2, 1 and 0 before
                // firing at -1.
                if (sprite.unusedT-- < 0) {
                    sprite.unusedT = -1;

                    setAction(sprite, 6, 0, 0);
                }
            }

            if (Flags.has(stateBit, 32)) {
                // A 15 px per tick dash starts after frame 1. Frame 1 itself gives a -11 vertical
                // kick to every type except 43.
                if (sprite.frameIndex > 1) {
                    sprite.deltaX = sprite.flipBits == 0 ? 15 : -15;
                }

                if (sprite.spriteIndex == 43) {
                    if (sprite.unusedT-- < 0) {
                        sprite.unusedT = -1;

                        setAction(sprite, 6, 0, 0);
                    }
                } else if (sprite.frameIndex == 1) {
                    sprite.deltaY = -11;
                }

                resolveCollisions(sprite, 1, 5, 1, false, (byte) 5, (short) 0);
            }

            if (Flags.has(stateBit, 64)) {
                if (sprite.spriteIndex == 43) {
                    attackTarget(sprite, (byte) 0);
                }

                if (sprite.spriteIndex == 44 || sprite.spriteIndex == 45 || sprite.spriteIndex == 46 || sprite.spriteIndex == 47) {
                    sprite.deltaX = 0;

                    sprite.deltaY = 0;
                }

                if (sprite.spriteIndex == 42 && player.spriteIndex == 91) {
                    sprite.deltaX = 0;

                    sprite.deltaY = 0;
                }

                // Runs on the last frame only. Bosses 44 to 47 queue their follow-up action and
                // drop boss and audio. 46 and 47 also set paused2, which halts patrol and
                // wanderMotion. The slot is then freed from list 5.
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    if (sprite.spriteIndex == 44 || sprite.spriteIndex == 45 || sprite.spriteIndex == 46 || sprite.spriteIndex == 47) {
                        spawnEntity(18, 1, sprite.x, sprite.y, 0, (byte) 4, 0, 0, null);

                        spawnEntity(18, 2, sprite.x, sprite.y - 40, 0, (byte) 4, 0, 0, null);
                    } else if (sprite.spriteIndex != 37 && sprite.spriteIndex != 38 && sprite.spriteIndex != 39 && sprite.spriteIndex != 42) {
                        spawnEntityDefault(115, 0, sprite.x, sprite.y, sprite.flipBits, (byte) 3, 0, 0);
                    }

                    if (sprite.spriteIndex == 44) {
                        setPendingAction(48);

                        boss = null;

                        audio = null;
                    }

                    if (sprite.spriteIndex == 45) {
                        setPendingAction(49);

                        boss = null;

                        audio = null;
                    }

                    if (sprite.spriteIndex == 46) {
                        paused2 = true;
                        setPendingAction(35);

                        boss = null;

                        audio = null;
                    } else if (sprite.spriteIndex == 47) {
                        paused2 = true;
                        setPendingAction(50);

                        boss = null;

                        audio = null;
                    }

                    ObjectLists.removeAt(5, slot);
                }
            }

            if (Flags.has(stateBit, 128)) {
                if (sprite.spriteIndex == 44 || sprite.spriteIndex == 45 || sprite.spriteIndex == 46) {
                    sprite.deltaX = 0;
                }

                // Types 44 to 46 hold still, and every other type rises 20 px per tick.
                sprite.deltaY = sprite.spriteIndex == 44 || sprite.spriteIndex == 45 || sprite.spriteIndex == 46 ? 0 : -20;

                if (sprite.spriteIndex == 46) {
                    patrol(sprite);
                }

                if (sprite.parent != null) {
                    ObjectLists.unlink(sprite);
                }
            }

            if (Flags.has(stateBit, 256)) {
                updateEntity(sprite);
            }

            if (Flags.has(stateBit, 512)) {
                if (sprite.spriteIndex == 45) {
                    if (sprite.frameIndex == 4) {
                        spawnSprite(52, sprite.x + sprite.getBoxLeft(2) + sprite.getBoxWidth(2), sprite.y, sprite.flipBits, 12, 0);
                    }

                    if (!attackSuccess) {
                        attackTarget(sprite, (byte) 1);
                    } else if (sprite.frameIndex == sprite.frameSequence.length - 1 && attackSuccess) {
                        setAction(sprite, 3, moveX, moveY);

                        attackSuccess = false;
                    }
                }

                if (sprite.spriteIndex == 46) {
                    attackTarget(sprite, (byte) 1);
                }
            }

            if (Flags.has(stateBit, 1024) && sprite.spriteIndex == 45) {
                if (!attackSuccess) {
                    attackTarget(sprite, (byte) 1);
                }

                // Hits only in the last three frames, and only within 4 px vertically. With 12
                // frames that is frames 9 to 11. The player's unusedD[1] must be 0 for the hit to
                // land. attackSuccess is static and shared by every sprite.
                if (sprite.frameIndex <= sprite.frameSequence.length - 1 && sprite.frameIndex >= sprite.frameSequence.length - 3 && Math.abs(sprite.y - player.y) < 5) {
                    if (player.unusedD[1] == 0) {
                        applyDamage(player, (short) 1);

                        attackSuccess = true;
                    }
                } else if (sprite.frameIndex == sprite.frameSequence.length - 1 && attackSuccess) {
                    setAction(sprite, 3, moveX, moveY);

                    attackSuccess = false;
                }

                // Exactly one frame triggers the view shake, while the dust on both sides spawns
                // on each of the last three frames, facing opposite ways.
                if (sprite.frameIndex == sprite.frameSequence.length - 3) {
                    scrollView((byte) 8, (byte) 8);
                }

                if (sprite.frameIndex >= sprite.frameSequence.length - 3) {
                    spawnEntityDefault(116, 0, sprite.x + (sprite.getBoxWidth(1) >> 1), sprite.y, 1, (byte) 3, 0, 0);

                    spawnEntityDefault(116, 0, sprite.x - (sprite.getBoxWidth(1) >> 1), sprite.y, 0, (byte) 3, 0, 0);
                }
            }

            if (Flags.has(stateBit, 2048)) {
                sprite.deltaX = 0;

                sprite.deltaY = 0;
            }

            // remove sprites that fell below the map or left the view
            if (sprite.y >= map.mapPixelHeight + 100
                    || (sprite.x >= LevelMap.cameraX + LevelMap.viewWidth + 50 || sprite.x <= LevelMap.cameraX - 50)
                    && sprite.unusedD[3] == 1 && sprite.animationIndex == 7) {
                // Runs when the sprite is 100 px below the map bottom, or when it is more than 50
                // px outside the view while unusedD[3] is 1 and it is in animation 7. && binds
                // tighter than ||, so the map-bottom test removes the sprite on its own.
                if (sprite.parent != null) {
                    ObjectLists.unlink(sprite);
                }

                ObjectLists.removeAt(5, slot);
            }

            // Physics still runs for a sprite removed this tick.
            applyPhysics(sprite);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private final void stepBehavior(SpriteObject sprite) {
        if (sprite.flipBits == returnDir) {
            // Turns away from returnDir before walking.
            sprite.toggleFlip(1);
        }

        resolveCollisions(sprite, 2, 3, 1, false, (byte) 1, (short) 1);
    }

    private final void applyMovement(SpriteObject sprite) {
        switch (sprite.spriteIndex) {
            // Direction signs differ by type. Here flipBits 0 moves left, but 33, 34, 41 and 45
            // move right with flipBits 0.
            case 31: {
                sprite.deltaX = sprite.flipBits == 0 ? -4 : 4;
                break;
            }

            case 34:
            case 41: {
                sprite.deltaX = sprite.flipBits == 0 ? 2 : -2;
                break;
            }

            case 33: {
                sprite.deltaX = sprite.flipBits == 0 ? 2 : -2;
                break;
            }

            case 35:
            case 36: {
                if (sprite.frameIndex == 0 || sprite.frameIndex == 1 || sprite.frameIndex == 5 || sprite.frameIndex == 6) {
                    sprite.deltaX = sprite.flipBits == 0 ? 3 : -3;
                } else {
                    sprite.deltaX = 0;
                }

                break;
            }

            case 39:
            case 40: {
                attackTarget(sprite, (byte) 1);

                // unusedE[3] of 0 keeps the sprite in place after its attack check.
                if (sprite.unusedE[3] == 0) {
                    break;
                }

                wander(sprite, 1, 1, 1, 1);

                if (player != null && sprite.flipBits != player.flipBits) {
                    setAction(sprite, 0, 0, 0);
                }
                break;
            }

            case 37:
            case 38: {
                attackTarget(sprite, (byte) 1);

                if (sprite.unusedE[3] == 0) {
                    break;
                }

                sprite.deltaX = sprite.flipBits == 0 ? 3 : -3;

                // Vertical speed is -2, 0 or 2 from the shared seed's 42-step cycle. The sprite
                // turns back once past the view edge in its facing direction.
                sprite.deltaY = 2 * countStage(Flags.seed);

                sprite.applyMovement();

                if (sprite.x > LevelMap.cameraX + LevelMap.viewWidth && sprite.flipBits == 0 || sprite.x < LevelMap.cameraX && sprite.flipBits == 1) {
                    sprite.toggleFlip(1);
                }

                break;
            }

            case 43: {
                sprite.deltaX = 0;

                sprite.deltaY = 9;

                // Unlike the other types, this fall goes through the map, so tiles can stop it.
                map.moveActor(sprite);

                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    setAction(sprite, 6, 0, 0);
                }
                break;
            }

            case 42: {
                sprite.deltaX = 0;

                sprite.deltaY = 12;

                sprite.applyMovement();

                // unusedT counts up here, and the fall lasts unusedE[3] ticks before switching to
                // animation 8.
                if (++sprite.unusedT >= sprite.unusedE[3]) {
                    sprite.unusedT = 0;

                    setAction(sprite, 8, 0, 0);
                }
                break;
            }

            case 45: {
                sprite.deltaX = sprite.flipBits == 0 ? 3 : -3;
                break;
            }
        }
    }

    // Maps a counter onto a 42-step cycle: -1, then 0, then 1.
    private static int countStage(int value) {
        int phase = value % 42;

        // A remainder of 0..17 gives -1, 18..23 gives 0 and 24..41 gives 1. A negative value
        // leaves a negative remainder and gives 0. For example, 30 gives 1 and -5 gives 0.
        return phase >= 0 && phase < 18 ? -1 : phase >= 18 && phase < 24 ? 0 : phase >= 24 && phase < 42 ? 1 : 0;
    }

    // Moves target toward obj plus an offset, capped per axis; true once within the caps.
    private static boolean moveToward(SpriteObject obj, SpriteObject target,
            int targetx, int targety, int maxxvel, int maxyvel) {
        // Offsets are measured from target to obj plus the wanted offset. Deltas change only on an
        // axis still beyond its cap, and within the cap the old delta is left as it was. With
        // obj.x 100, target.x 50, targetx 20 and cap 1, dx is 70 and deltaX becomes 1.
        int dx = (obj.x - target.x) + targetx, dy = (obj.y - target.y) + targety;

        if (Math.abs(dx) > maxxvel) {
            target.deltaX = dx > 0 ? maxxvel : -maxxvel;
        }

        if (Math.abs(dy) > maxyvel) {
            target.deltaY = dy > 0 ? maxyvel : -maxyvel;
        }

        return !(Math.abs(dx) > maxxvel || Math.abs(dy) > maxyvel);
    }

    private final void wander(SpriteObject sObj, int altMaxX, int altMaxY, int maxX, int maxY) {
        // every 30 ticks pick a side of the player and which speed limits to use
        if (sObj.unusedT++ % 30 == 0) {
            sObj.unusedE[1] = (short) (Flags.randomBetween(0, 1) == 0 ? 0 : 1);

            sObj.unusedE[2] = (short) Flags.randomBetween(0, 1);
        }

        if (sObj.unusedE[2] == 0) {
            moveToward(player, sObj, sObj.unusedE[1] == 0 ? 20 : -20, 0, (short) maxX, (short) maxY);
        } else {
            moveToward(player, sObj, sObj.unusedE[1] == 0 ? 20 : -20, 0, (short) altMaxX, (short) altMaxY);
        }

        reverseAtEdge(sObj);

        sObj.applyMovement();
    }

    private final void chooseAction(SpriteObject sprite, int stateBits) {
        byte coin;

        // While the countdown holds, the sprite just walks with collisions. Each new choice waits
        // 10 to 15 ticks.
        if (--sprite.unusedD[1] >= 0) {
            resolveCollisions(sprite, 1, 0, 1, true, (byte) 0, (short) 0);
        } else {
            sprite.unusedD[1] = (byte) Flags.randomBetween(10, 15);

            coin = (byte) Flags.randomBetween(0, 1);

            switch (sprite.spriteIndex) {
                case 30: {
                    if (player != null && Math.abs(player.x - sprite.x) <= 180
                            && Math.abs(player.y - sprite.y) <= 30 && GameCanvas.currentScreen == 1) {
                        setAction(sprite, Flags.randomBetween(0, 2) <= 1 ? 1 : 0, 0, 0);
                    }
                    break;
                }

                case 35:
                case 36: {
                    if (coin == 0 && player != null && Math.abs(player.y - sprite.y) <= 50 && GameCanvas.currentScreen == 1) {
                        reverseAtEdge(sprite);

                        setAction(sprite, 8, 0, 0);
                    }
                    break;
                }

                case 33: {
                    if (coin != 0 || player == null || Math.abs(player.y - sprite.y) > 20) {
                        setAction(sprite, Flags.randomBetween(0, 1), 0, 0);
                    } else if (GameCanvas.currentScreen == 1) {
                        setAction(sprite, 8, 0, 0);
                    }
                    break;
                }

                case 31: {
                    if (player != null && Math.abs(player.x - sprite.x) <= (75)
                            && Math.abs(player.y - sprite.y) <= 30 && GameCanvas.currentScreen == 1) {
                        if (Math.abs(player.x - sprite.x) <= 30) {
                            setAction(sprite, 8, 0, 0);
                        } else {
                            setAction(sprite, Flags.randomBetween(0, 2) <= 1 ? 8 : 1, 0, 0);
                        }
                    }

                    // Not while in animation 1 or 8.
                    if (coin == 0 && (stateBits & (2 | 256)) == 0) {
                        setAction(sprite, 1, 0, 0);
                    }
                    break;
                }

            }
        }

        // Attack range is 50 px across and under 20 px vertically. The animation check stops the
        // attack from restarting every tick.
        if ((sprite.spriteIndex == 34 || sprite.spriteIndex == 41) && player != null && Math.abs(player.x - sprite.x) <= (66 - 16) && Math.abs(sprite.y - player.y) < 20 && GameCanvas.currentScreen == 1 && sprite.animationIndex != 8) {
            setAction(sprite, 8, 0, 0);
        }

        if (sprite.spriteIndex == 39 || sprite.spriteIndex == 40) {
            // flipBits only takes 0 or 1, so the sprite's own facing drops out. This fires when
            // the sprite is left of the player and the player has flipBits 0, or when it is at or
            // right of the player and the player has flipBits 1.
            if (player != null && (sprite.x < player.x && (sprite.flipBits == 0 && player.flipBits == 0 || sprite.flipBits == 1 && player.flipBits == 0)
                    || sprite.x >= player.x && (sprite.flipBits == 1 && player.flipBits == 1 || sprite.flipBits == 0 && player.flipBits == 1))
                    && sprite.animationIndex != 1) {
                setAction(sprite, 1, 0, 0);
            }

            attackTarget(sprite, (byte) 1);
        }

        if (sprite.spriteIndex == 42) {
            attackTarget(sprite, (byte) 1);
        }
    }

    private final void reroute(SpriteObject sprite) {
        // Acts only when the countdown passes below 0, then re-arms it for 15 to 30 ticks.
        if (GameCanvas.currentScreen == 1 && sprite.unusedT-- < 0) {
            reverseAtEdge(sprite);
            if (Flags.randomBetween(1, 10) < 6) {
                sprite.setAnimation(1, 0);
            } else {
                sprite.setAnimation(6, 0);
            }

            sprite.unusedT = Flags.randomBetween(15, 30);
        }
    }

    private final void followRoute(SpriteObject sprite) {
        if (GameCanvas.currentScreen == 1) {
            mode3 = 0;

            // countdown until the next action
            if (sprite.unusedT-- < 0) {
                sprite.unusedT = Flags.randomBetween(20, 40);

                // even steps play the scripted action, odd steps attack the player
                if (mode2 % 2 == 0) {
                    // keyCodes holds action numbers. Even steps play them, and odd steps turn to
                    // the player's facing and pick a melee, 9 or 10 action.
                    setAction(sprite, keyCodes[mode2], 0, 0);
                } else {
                    if (sprite.flipBits != player.flipBits) {
                        sprite.toggleFlip(1);
                    }

                    // Melee reach is half box 1's height plus 30 px.
                    if (Math.abs(sprite.x - player.x) <= (sprite.getBoxHeight(1) >> 1) + 30) {
                        setAction(sprite, 8, moveX, moveY);
                    } else if (Flags.randomBetween(1, 10) <= 6) {
                        setAction(sprite, 9, moveX, moveY);
                    } else {
                        setAction(sprite, 10, moveX, moveY);
                    }
                }

                // && binds tighter than ||. The animation test only guards the flipBits 1 case, so
                // a sprite with flipBits 0 right of the view centre turns whatever it is playing.
                if ((sprite.animationIndex == 1 || sprite.animationIndex == 8 || sprite.animationIndex == 9 || sprite.animationIndex == 10)
                        && sprite.flipBits == 1 && sprite.x < LevelMap.cameraX + (LevelMap.viewWidth >> 1)
                        || sprite.flipBits == 0 && sprite.x > LevelMap.cameraX + (LevelMap.viewWidth >> 1)) {
                    sprite.toggleFlip(1);
                }

                int step = mode2;

                // advance through the pattern, wrapping to the start
                mode2 = (byte) (step >= keyCodes.length - 1 ? 0 : step + 1);
            } else if (Flags.randomBetween(0, 10) < 5 && sprite.animationIndex != 1) {
                setAction(sprite, 1, moveX, moveY);
            }
        }
    }

    private final void patrol(SpriteObject sprite) {
        if (GameCanvas.currentScreen == 1 && !paused2) {
            attackTarget(sprite, (byte) 1);

            // countdown until the next action
            if (sprite.unusedT-- < 0) {
                sprite.unusedT = Flags.randomBetween(0, 10);

                // A short roll, under 3, restarts the colorCodes pattern at index 0. Animations 6
                // and 7 are never cut short.
                if (sprite.unusedT < 3) {
                    patrolIndex = 0;
                }

                if (sprite.animationIndex != 7 && sprite.animationIndex != 6) {
                    setAction(sprite, colorCodes[patrolIndex], 0, 0);
                }
            }

            if ((sprite.animationIndex == 0 || sprite.animationIndex == 1 || sprite.frameIndex == sprite.frameSequence.length - 1)) {
                if (player.animationIndex == 0 || player.animationIndex == 1 || player.deltaY != 0) {
                    // Picks the next entry from the player's place relative to the boss. Below
                    // boss.y - 35 gives 1. Above it and no more than 68 px left of the boss gives
                    // 2.
                    if (player.y > boss.y - 35) {
                        patrolIndex = 1;
                    } else if (player.y <= boss.y - 35 && player.x >= boss.x - 68) {
                        patrolIndex = 2;
                    }
                } else {
                    return;
                }
            } else if (sprite.animationIndex == 7) {
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    patrolIndex = 1;
                } else {
                    return;
                }
            } else if (sprite.animationIndex == 8 || sprite.animationIndex == 9) {
                if (sprite.frameIndex == sprite.frameSequence.length - 1) {
                    patrolIndex = 0;
                } else {
                    return;
                }
            }
        }
    }

    private final void manageSpawn(SpriteObject sprite) {
        if (GameCanvas.currentScreen == 1 && !fastMode) {
            // The boss counter at 2 or less triggers one helper while no unit is active.
            if (boss.unusedE[0] <= 2 && activeUnit == null && !retreating) {
                retreating = true;

                // Mirrors x across the view centre: 2*cameraX + viewWidth - x. With cameraX 0,
                // viewWidth 240 and x 60, the unit appears at 180 facing the other way. retreating
                // stops a second spawn until the timer branch clears it.
                spawnUnit(47, (LevelMap.cameraX << 1) + LevelMap.viewWidth - sprite.x, sprite.y, sprite.flipBits == 0 ? 1 : 0, (byte) 2, (byte) 1);
            }

            if (sprite.unusedT < 0) {
                if (activeUnit == null) {
                    selectedIndex = Flags.randomBetween(3, 4);

                    if (retreating) {
                        retreating = false;
                    }

                    sprite.unusedT = Flags.randomBetween(60, 80);

                    sprite.setAnimation(1, 0);
                } else if (boss.x > LevelMap.cameraY + LevelMap.viewWidth * 1 / 4) {
                    selectedIndex = 2;

                    sprite.unusedT = Flags.randomBetween(60, 80);

                    sprite.setAnimation(1, 0);

                    activeUnit.setAnimation(1, 0);
                }
            }
        }
    }

    // Horizontal step toward the player: a tenth of the distance.
    private int steerOffset(SpriteObject sprite) {
        int offset = 0;

        if (sprite.x > player.x) {
            // Integer division truncates toward zero, so within 9 px the offset is 0. With
            // sprite.x 125 and player.x 100 it is -2.
            offset = -((sprite.x - player.x) / 10);
        } else if (sprite.x < player.x) {
            offset = (player.x - sprite.x) / 10;
        }

        return offset;
    }

    private void wanderMotion(SpriteObject sprite) {
        if (!paused2) {
            sprite.deltaX = sprite.flipBits == 0 ? -4 : 4;

            // blinkCount is one shared field. Every 80 ticks of phases 0 to 3 a new phase is
            // drawn: 0 and 1 bob between cameraY + 100 and + 160, and 2 and 3 fly level.
            if (blinkCount == 0) {
                patternPhase = (Flags.randomBetween(0, 3));

                sprite.deltaY = 2;

                blinkCount = (80);
            }

            // Below cameraY + 160 the sprite always goes back to bobbing so it climbs again.
            if (sprite.y > LevelMap.cameraY + 160) {
                patternPhase = 0;
            }

            switch (patternPhase) {
                case 0:
                case 1: {
                    blinkCount--;

                    if (sprite.y > LevelMap.cameraY + 160) {
                        sprite.deltaY = -3;
                    } else if (sprite.y < LevelMap.cameraY + 100) {
                        sprite.deltaY = 3;
                    }
                    break;
                }

                case 2:
                case 3: {
                    sprite.deltaY = 0;

                    blinkCount--;
                    break;
                }
            }

            // turn around at the edges of the half of the view this sprite keeps to
            if (sprite != activeUnit) {
                if (activeUnit != null && sprite.x > LevelMap.cameraX + (LevelMap.viewWidth >> 1)
                        ? sprite.x < LevelMap.cameraX + (LevelMap.viewWidth >> 1) + 20 ? sprite.flipBits == 0 : sprite.x > LevelMap.cameraX + LevelMap.viewWidth - 40 && sprite.flipBits == 1
                        : activeUnit != null && sprite.x < LevelMap.cameraX + (LevelMap.viewWidth >> 1)
                        ? sprite.x < LevelMap.cameraX + 20 ? sprite.flipBits == 0 : sprite.x > LevelMap.cameraX + (LevelMap.viewWidth >> 1) - 20 && sprite.flipBits == 1
                        : activeUnit == null && (sprite.x < LevelMap.cameraX + 40 ? sprite.flipBits == 0 : sprite.x > LevelMap.cameraX + LevelMap.viewWidth - 40 && sprite.flipBits == 1)) {
                    reverseDirection(sprite);
                }
            } else if (boss.x > LevelMap.cameraX + (LevelMap.viewWidth >> 1)
                    ? sprite.x < LevelMap.cameraX + 20 ? sprite.flipBits == 0 : sprite.x > LevelMap.cameraX + (LevelMap.viewWidth >> 1) - 20 && sprite.flipBits == 1
                    : boss.x < LevelMap.cameraX + (LevelMap.viewWidth >> 1)
                    && (sprite.x < LevelMap.cameraX + (LevelMap.viewWidth >> 1) - 20 ? sprite.flipBits == 0 : sprite.x > LevelMap.cameraX + LevelMap.viewWidth - 40 && sprite.flipBits == 1)) {
                reverseDirection(sprite);
            }

            sprite.applyMovement();

            sprite.unusedT--;
        }
    }

    private static void reverseDirection(SpriteObject sprite) {
        // Values other than 0 and 1 are left unchanged and no flip is applied.
        switch (sprite.flipBits) {
            case 0: {
                sprite.flipBits = (byte) 1;
                break;
            }

            case 1: {
                sprite.flipBits = (byte) 0;
                break;
            }

            default: {
                return;
            }
        }

        sprite.toggleFlip(1);
    }
}
