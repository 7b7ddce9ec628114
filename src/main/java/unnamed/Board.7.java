package unnamed;

public final class Board implements Scene, MapResources, GameConstants {
    public TileMap map;
    public SpriteManager sprites;
    public Actor player;
    public Actor companion;
    public Actor opponent;
    public Stage stage;
    /**
     * Copied from Game once, when this class is initialised.
     */
    public static final int ATTACK_X = Game.attackX;
    public static final int ATTACK_Y = Game.attackY;
    public static final int ATTACK_WIDTH = Game.attackWidth;
    public static final int ATTACK_HEIGHT = Game.attackHeight;
    public static int level;
    public static boolean initialized = false;
    public Animation hudAnim;
    public Animation menuAnim;
    public Animation bannerAnim;
    public Animation arrowAnim;
    public String[] messages;
    public Actor tutorialHint = null;
    public int[] tutorialKeys = {2, 4, 6, 5};
    public int tutorialStep = 0;
    public int tutorialDelay = 0;
    public int inputCooldown = 0;
    public boolean stepPassed = false;
    public boolean stepFailed = false;
    public String hintText = "";
    public int hintTimer = 0;
    public Animation extraAnim;
    public int mode;
    public static int globalCounter = 0;
    public boolean active = false;
    public static boolean holdInput = false;
    public int tick;
    private boolean autoRun;
    private int moveX;
    private int moveY;
    private boolean controlsReversed;
    private boolean dying;
    public static boolean bonusActive = false;
    public Actor lastPickup;
    private int bulletEnergy;
    private byte spawnFacing;
    private byte speedBonus;
    private static boolean slowed = false;
    private byte slowTimer;
    public static int windSpeed = 0;
    public static int platformSpeed = 0;
    public static int jumpTimer = 0;
    private int respawnCounter;
    private boolean deathPending;
    private byte backBlood;
    private byte bloodCount;
    private byte expTick;
    private byte respawnDelay;
    private short energy;
    private short exp;
    private short maxExp;

    // Reads the player's saved values from the record store.
    private final void loadPlayerData(boolean restart) {
        new StringBuffer("playerBackBloodNumber\u8bb0\u5f55\u6253\u5f00\uff1a ").append(backBlood).toString();
        // On restart a stored life count of 0 means 3 lives. Energy starts at 75 and exp at
        // maxExp.
        if (restart) {
            if (Game.readRecord(2) == 0) {
                bloodCount = 3;
            } else {
                bloodCount = (byte) Game.readRecord(2);
            }
            energy = 75;
            exp = maxExp;
        } else {
            // Stored values are cast to byte, so anything outside -128..127 wraps.
            bloodCount = (byte) Game.readRecord(2);
            new StringBuffer("playerBloodNumber\u8bb0\u5f55\u6253\u5f00\uff1a ").append(bloodCount).toString();
            energy = (byte) Game.readRecord(5);
            exp = (byte) Game.readRecord(4);
            new StringBuffer("playerExpNumber\u8bb0\u5f55\u6253\u5f00\uff1a ").append(exp).toString();
        }
        bulletEnergy = (byte) Game.readRecord(6);
        new StringBuffer("playerBulletEnergy\u8bb0\u5f55\u6253\u5f00\uff1a ").append(bulletEnergy).toString();
    }

    private final void savePlayerData() {
        // Record slots must match loadPlayerData: 2 lives, 3 backBlood, 4 exp, 5 energy, 6
        // bulletEnergy.
        Game.writeRecord(3, backBlood);
        Game.writeRecord(5, energy);
        Game.writeRecord(2, bloodCount);
        Game.writeRecord(4, exp);
        Game.writeRecord(6, bulletEnergy);
    }

    /**
     * Kinds 4 to 6 and 91 to 93 become pickups and are remembered in lastPickup. Kinds 4 to 6, 44,
     * 45, 47, 91 to 93 and 115 get value in extra[0]. Kind 3 gets it from createItem, cast to
     * byte.
     */
    private void spawnActor(int value, int kind, int x, int y, byte facing, int action, int layer) {
        Actor actor = null;
        switch (kind) {
            case 3:
                actor = createItem(value, kind, x, y, facing, action, layer);
                break;
            case 4:
            case 5:
            case 6:
            case 91:
            case 92:
            case 93:
                actor = createPickup(kind, x, y, (byte) 2, (byte) 9);
                lastPickup = actor;
                actor.extra[0] = value;
                break;
            case 44:
            case 45:
            case 47:
                actor = createPlatform(kind, x, y, facing, (byte) 2, (byte) 0);
                actor.extra[0] = value;
                break;
            case 115:
                actor = spawnObject(115, 1, x, y, facing, (byte) 4, 0, 0, null);
                actor.extra[0] = value;
                break;
            default:
                break;
        }
        if (facing == 1) {
            actor.flip(1);
        }
        actor.setAction(action, 0);
    }

    private final Actor createItem(int value, int kind, int x, int y, byte facing, int action, int layer) {
        Actor actor = Actor.create(kind, x, y, (byte) 2);
        if (facing == 1) {
            actor.flip(1);
        }
        actor.type = 3;
        actor.timers = new byte[3];
        actor.stats = new short[3];
        actor.extra = new int[1];
        actor.extra[0] = (byte) value;
        actor.setAction(action, 0);
        SpriteManager.add(layer, actor);
        return actor;
    }

    private final Actor createPlayer(int kind, int x, int y, byte facing, byte variant) {
        Actor actor = Actor.create(kind, x, y, variant);
        this.spawnFacing = facing;
        actor.type = 3;
        actor.timers = new byte[3];
        actor.stats = new short[3];
        actor.extra = new int[1];
        actor.extra[0] = 1;
        player = actor;
        // stats[0] holds lives, stats[1] exp and stats[2] energy; killPlayer and updatePlayer rely
        // on this layout.
        actor.stats[0] = bloodCount;
        actor.stats[2] = energy;
        actor.stats[1] = exp;
        if (facing == 1) {
            actor.flip(1);
        }
        actor.setSize(20, 40);
        if (autoRun) {
            setActorAction(actor, 1, 0, 0);
        }
        // player already points at the new actor here, so this checks the fresh actor.
        if (player.carried != null) {
            SpriteManager.release(player);
        }
        SpriteManager.add(3, actor);
        return actor;
    }

    private final void updatePlayer(Actor actor, int index) {
        // timers[1] counts down the blinking invulnerability after a hit
        if (--actor.timers[1] > 0) {
            actor.visible = tick % 2 == 0;
        } else {
            actor.timers[1] = 0;
            actor.visible = true;
        }
        // While timers[0] is positive the player takes no input and does not move this tick.
        if (--actor.timers[0] > 0) {
            return;
        }
        actor.timers[0] = 0;
        if (exp < maxExp && actor.action != 5 && actor.action != 6) {
            player.stats[1]++;
            expTick++;
            // expTick wraps at maxExp / 3 + maxExp % 3. For maxExp 10 the bound is 3 + 1 = 4, so
            // it returns to 0 on the fifth increment.
            if (expTick > maxExp / 3 + maxExp % 3) {
                expTick = 0;
            }
        }
        // With holdInput set, moveX and moveY keep the previous tick's values.
        if (!holdInput) {
            moveX = 0;
            moveY = 0;
        }
        if (Game.screen == 1) {
            if (autoRun) {
                moveX = 1;
            } else {
                // Reversal swaps the two horizontal keys, and it is ignored while slowed.
                if (controlsReversed && !slowed) {
                    moveX = (Game.isKeyHeld(16402) ? 1 : 0) + (Game.isKeyHeld(32840) ? -1 : 0);
                } else {
                    moveX = (Game.isKeyHeld(16402) ? -1 : 0) + (Game.isKeyHeld(32840) ? 1 : 0);
                }
                moveY = (Game.isKeyHeld(4110) ? -1 : 0) + (Game.isKeyHeld(8448) ? 1 : 0);
                if (slowed) {
                    slowTimer = --slowTimer < 0 ? (byte) 0 : slowTimer;
                    if (slowTimer == 0) {
                        slowed = false;
                    }
                }
            }
            checkAttack(actor, moveX, moveY);
        } else if (Game.screen == 13) {
            // tutorial: each step waits for the shown key
            moveX = (Game.isKeyHeld(16402) ? -1 : 0) + (Game.isKeyHeld(32840) ? 1 : 0);
            moveY = (Game.isKeyHeld(4110) ? -1 : 0) + (Game.isKeyHeld(8448) ? 1 : 0);
            inputCooldown = --inputCooldown < 0 ? 0 : inputCooldown;
            hintTimer = --hintTimer < 0 ? 0 : hintTimer;
            // This pass consumes a result set on an earlier call, once the cooldown has run out. A
            // pass or fail message therefore appears 15 or 5 ticks after the input.
            if (inputCooldown == 0) {
                switch (tutorialStep) {
                    case 0:
                        if (stepPassed) {
                            stepPassed = false;
                            tutorialStep = 1;
                            this.tutorialDelay = 10;
                            tutorialHint.setAction(tutorialKeys[tutorialStep], 0);
                            showHint("\u8df3\u8dc3\u6210\u529f\uff01", 15);
                            return;
                        }
                        if (stepFailed) {
                            stepFailed = false;
                            showHint("\u8df3\u8dc3\u5931\u8d25\uff01", 5);
                            moveX = 0;
                            moveY = 0;
                            return;
                        }
                        break;
                    case 1:
                        if (stepPassed) {
                            stepPassed = false;
                            tutorialStep = 2;
                            this.tutorialDelay = 10;
                            tutorialHint.setAction(tutorialKeys[tutorialStep], 0);
                            showHint("\u79fb\u52a8\u6210\u529f\uff01", 15);
                            return;
                        }
                        if (stepFailed) {
                            stepFailed = false;
                            showHint("\u79fb\u52a8\u5931\u8d25\uff01", 5);
                            moveX = 0;
                            moveY = 0;
                            return;
                        }
                        break;
                    case 2:
                        if (stepPassed) {
                            stepPassed = false;
                            tutorialStep = 3;
                            this.tutorialDelay = 10;
                            tutorialHint.setAction(tutorialKeys[tutorialStep], 0);
                            showHint("\u79fb\u52a8\u6210\u529f\uff01", 15);
                            return;
                        }
                        if (stepFailed) {
                            stepFailed = false;
                            showHint("\u79fb\u52a8\u5931\u8d25\uff01", 5);
                            moveX = 0;
                            moveY = 0;
                            return;
                        }
                        break;
                    case 3:
                        if (stepPassed) {
                            stepPassed = false;
                            sprites.dispose(tutorialHint);
                            tutorialHint = null;
                            showHint("\u653b\u51fb\u6210\u529f\uff01", 15);
                            Game.playSound(1);
                            checkAttack(actor, moveX, moveY);
                            return;
                        }
                        if (stepFailed) {
                            stepFailed = false;
                            showHint("\u653b\u51fb\u5931\u8d25\uff01", 5);
                            moveX = 0;
                            moveY = 0;
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (hintTimer == 0) {
                showHint(new StringBuffer("\u8bf7\u6309").append(tutorialKeys[tutorialStep]).append("\u952e").toString(), 15);
            }
            // Step 0 needs moveY -1, step 1 moveX -1, step 2 moveX +1 and step 3 the attack key.
            // No input just waits. Any other direction fails the step and clears the movement.
            if (inputCooldown == 0) {
                switch (tutorialStep) {
                    case 0:
                        if (moveY == -1) {
                            stepPassed = true;
                            inputCooldown = 15;
                            break;
                        }
                        if (moveX == 0 && moveY == 0) {
                            break;
                        }
                        stepFailed = true;
                        moveX = 0;
                        moveY = 0;
                        inputCooldown = 5;
                        break;
                    case 1:
                        if (moveX == -1) {
                            stepPassed = true;
                            inputCooldown = 15;
                            break;
                        }
                        if (moveX == 0 && moveY == 0) {
                            break;
                        }
                        stepFailed = true;
                        moveX = 0;
                        moveY = 0;
                        inputCooldown = 5;
                        break;
                    case 2:
                        if (moveX == 1) {
                            stepPassed = true;
                            inputCooldown = 15;
                            break;
                        }
                        if (moveX == 0 && moveY == 0) {
                            break;
                        }
                        stepFailed = true;
                        moveX = 0;
                        moveY = 0;
                        inputCooldown = 5;
                        break;
                    case 3:
                        if (Game.isKeyPressed(262176)) {
                            stepPassed = true;
                            checkAttack(actor, moveX, moveY);
                            inputCooldown = 15;
                            break;
                        }
                        if (moveX == 0 && moveY == 0) {
                            break;
                        }
                        stepFailed = true;
                        inputCooldown = 15;
                        moveX = 0;
                        moveY = 0;
                        break;
                    default:
                        break;
                }
            }
        }
        // timers[2] counts down the reversed controls only while actor.timer is non-zero.
        if (actor.timer != 0) {
            if (actor.timers[2]-- > 0) {
                controlsReversed = true;
            } else {
                actor.timers[2] = 0;
                controlsReversed = false;
            }
        }
        // Action 25 skips steer because its own block below sets the movement.
        if (actor.action != 25) {
            steer(actor, moveX, moveY);
        }
        updatePlayerAction(actor, index, moveX, moveY);
    }

    private final void updatePlayerAction(Actor actor, int index, int dx, int dy) {
        int actionBit;
        // actionBit is fixed from the action at entry, so a setActorAction call inside one block
        // is handled on a later call. Every mask below is a single bit, 1 << n for action n: 1024
        // = 1 << 10 is action 10, 33554432 = 1 << 25 is action 25.
        if (Flags.has(actionBit = 1 << actor.action, 1)) {
            actor.setSize(20, 40);
            actor.dx = 0 + speedBonus + windSpeed + platformSpeed;
            if (dx != 0) {
                setActorAction(actor, 1, dx, dy);
            }
            // Later calls override earlier ones. Moving while pressing up gives action 5, not 20,
            // and falling (dy > 0) gives 21 whatever the keys.
            if (dy == 1) {
                setActorAction(actor, 2, dx, dy);
            }
            if (dy == -1) {
                setActorAction(actor, 20, dx, dy);
            }
            if (dx != 0 && dy == -1) {
                setActorAction(actor, 5, dx, dy);
            }
            if (actor.dy > 0) {
                setActorAction(actor, 21, dx, dy);
            }
        }
        if (Flags.has(actionBit, 2)) {
            if (slowTimer > 0) {
                // Levels 16 to 19 use lower speeds: 1 instead of 3 when slowed, and 3 instead of 6
                // otherwise. A slowed walk gets no speed bonus, wind or platform speed.
                actor.dx = dx * (level < 20 && level >= 16 ? 1 : 3);
            } else {
                actor.dx = dx * (level < 20 && level >= 16 ? 3 : 6) + speedBonus + windSpeed + platformSpeed;
            }
            if (dx == 0) {
                setActorAction(actor, 0, dx, dy);
            }
            if (dy == 1) {
                setActorAction(actor, 2, dx, dy);
            }
            if (dy == -1) {
                setActorAction(actor, 20, dx, dy);
            }
            if (dx != 0 && dy == -1) {
                setActorAction(actor, 5, dx, dy);
            }
            if (actor.dy > 0) {
                setActorAction(actor, 21, dx, dy);
            }
        }
        if (Flags.has(actionBit, 4)) {
            actor.dx = 0 + speedBonus + windSpeed + platformSpeed;
            actor.setSize(20, 20);
            // The crouch ends only when three things hold: up is pressed, the tile 40 pixels above
            // the player is empty (-1), and the attack call returns false.
            if (!attack(actor, 1, 0, 1, true, (byte) 0, (short) 0)
                    && map.tiles[(player.y - 40) / map.tileHeight][player.x / map.tileWidth] == -1
                    && dy == -1) {
                setActorAction(actor, 0, dx, dy);
            }
            if (dx != 0) {
                setActorAction(actor, 4, dx, dy);
            }
        }
        if (Flags.has(actionBit, 16)) {
            actor.dx = dx * (level < 20 && level >= 16 ? 1 : 3);
            // With no input, or after turning around, the actor goes to action 2.
            if (dx == 0 || turnToward(actor, dx)) {
                setActorAction(actor, 2, dx, dy);
            }
        }
        if (Flags.has(actionBit, 8)) {
            actor.dx = 0 + speedBonus;
        }
        if (Flags.has(actionBit, 16777216)) {
            if (dx < 0 && actor.facing == 0 || dx > 0 && actor.facing == 1) {
                actor.flip(1);
            }
            actor.dx = 0;
            actor.dy = 0;
            actor.applyVelocity();
        }
        if (Flags.has(actionBit, 33554432)) {
            // Up climbs at 6 pixels a tick and down holds still. Any horizontal input leaves with
            // a jump (action 5) and sets jumpTimer to 30.
            if (dy < 0) {
                if (dx == 0) {
                    actor.dy = -6;
                    actor.applyVelocity();
                } else {
                    setActorAction(actor, 5, dx, dy);
                    jumpTimer = 30;
                }
            } else if (dy > 0) {
                if (dx == 0) {
                    actor.dy = 0;
                    actor.applyVelocity();
                } else {
                    setActorAction(actor, 5, dx, -1);
                    jumpTimer = 30;
                }
            } else if (dx == 0) {
                actor.dx = 0;
                actor.dy = -4;
                actor.setPosition(actor.x, actor.y);
            } else if (dx != 0) {
                setActorAction(actor, 5, dx, -1);
                jumpTimer = 30;
            }
        }
        if (Flags.has(actionBit, 1048576)) {
            actor.dx = dx * (level < 20 && level >= 16 ? 3 : 6) + speedBonus;
            if (actor.dy >= 0) {
                setActorAction(actor, 21, dx, dy);
            }
        }
        if (Flags.has(actionBit, 32)) {
            actor.dx = (actor.facing == 0 ? level < 20 && level >= 16 ? 3 : 6 : level < 20 && level >= 16 ? -3 : -6) + speedBonus;
            if (actor.dy >= 0) {
                setActorAction(actor, 6, dx, dy);
            }
        }
        if (Flags.has(actionBit, 2097152)) {
            actor.dx = dx * (level < 20 && level >= 16 ? 3 : 6) + speedBonus;
            if (actor.dy == 0 && actor.action != 11) {
                setActorAction(actor, 0, dx, dy);
            }
        }
        if (Flags.has(actionBit, 64)) {
            actor.dx = (actor.facing == 0 ? level < 20 && level >= 16 ? 3 : 6 : level < 20 && level >= 16 ? -3 : -6) + speedBonus;
            if (actor.dy == 0 && actor.action != 11) {
                setActorAction(actor, 0, dx, dy);
            }
        }
        if (Flags.has(actionBit, 128)) {
            actor.dx = (actor.facing == 0 ? -2 : 2) + speedBonus;
            if (actor.dy == 0) {
                setActorAction(actor, 0, 0, 0);
            }
        }
        // On the last frame the player is removed, and during play (screen 1) the game moves to
        // screen 2.
        if (Flags.has(actionBit, 512) && actor != null && actor.frame == actor.frames.length - 1) {
            if (actor.carried != null) {
                SpriteManager.release(actor);
            }
            sprites.remove(3, actor);
            if (Game.screen == 1) {
                Game.switchScreen(2);
            }
        }
        if (Flags.has(actionBit, 1024)) {
            actor.dx = 0 + speedBonus;
            // Frame 3 spawns the effect 35 pixels ahead. With non-zero bulletEnergy it also spawns
            // a bullet 55 pixels ahead using bulletEnergy - 1. Frames 0 to 2 deal the hit.
            if (actor.frame == 3) {
                spawnEffect(14, 0, player.x + (actor.facing == 0 ? 35 : -35), player.y - 8, player.facing, (byte) 3, 0, 0);
                if (bulletEnergy != 0) {
                    spawnBullet(22, bulletEnergy - 1, actor.x + (actor.facing == 0 ? 55 : -55), actor.y - 20, actor.facing, 0, 0, (byte) 4);
                }
            }
            if (actor.frame <= 2) {
                attack(actor, 2, 5, 1, false, (byte) 4, (short) 0);
            }
        }
        if (Flags.has(actionBit, 4194304)) {
            actor.dx = dx * (level < 20 && level >= 16 ? 3 : 6) + speedBonus;
            if (actor.frame == 2) {
                attack(actor, 2, 5, 1, false, (byte) 2, (short) 0);
            }
        }
        if (Flags.has(actionBit, 2048)) {
            actor.dx = actor.dy != 0 ? actor.facing == 0 ? level < 20 && level >= 16 ? 3 : 6 : level < 20 && level >= 16 ? -3 : -6 : 0;
            if (actor.frame == 2) {
                attack(actor, 2, 5, 1, false, (byte) 2, (short) 0);
            }
        }
        if (Flags.has(actionBit, 8192)) {
            actor.dx = 0;
            actor.dy = 0;
        }
        if (Flags.has(actionBit, 16384)) {
            // The carried actor is held 33 pixels above. A type-43 carried actor has its timer
            // kept at 30 while held.
            actor.carried.setPosition(actor.x, actor.y - 33);
            if (actor.carried.type == 43) {
                actor.carried.timer = 30;
            }
        }
        if (Flags.has(actionBit, 32768)) {
            actor.dx = 0 + speedBonus;
            if (dx != 0) {
                setActorAction(actor, 16, dx, dy);
            }
            if (dy == -1) {
                setActorAction(actor, 17, dx, dy);
            }
            if (actor.dy > 0) {
                setActorAction(actor, 18, dx, dy);
            }
        }
        if (Flags.has(actionBit, 65536)) {
            actor.dx = dx * 6 + speedBonus;
            if (dx == 0) {
                setActorAction(actor, 15, dx, dy);
            }
            if (dy == -1) {
                setActorAction(actor, 17, dx, dy);
            }
            if (actor.dy > 0) {
                setActorAction(actor, 18, dx, dy);
            }
        }
        if (Flags.has(actionBit, 131072)) {
            actor.dx = dx * 6 + speedBonus;
            if (actor.dy >= 0) {
                setActorAction(actor, 18, dx, dy);
            }
        }
        if (Flags.has(actionBit, 262144)) {
            actor.dx = dx * 6;
            if (actor.dy == 0) {
                setActorAction(actor, 15, dx, dy);
            }
        }
        if (Flags.has(actionBit, 524288)) {
            actor.dx = 0 + speedBonus;
            if (actor.carried != null) {
                actor.carried.setPosition(actor.x, actor.y - 33);
                // A type-90 actor is released with status 2. Any other carried actor gets action 5
                // before release.
                if (actor.carried.type == 90) {
                    actor.carried.status = 2;
                } else {
                    setActorAction(actor.carried, 5, dx, dy);
                }
                SpriteManager.release(actor);
            }
        }
        if (Flags.has(actionBit, 8388608)) {
            // While above the view the actor drops 24 pixels a tick. Once below the view it is
            // removed, as in the last-frame case above.
            if (actor.y + actor.height < TileMap.viewY) {
                actor.dy = 24;
            }
            actor.advance();
            if (actor != null && actor.y - actor.height > TileMap.viewY + TileMap.viewHeight) {
                if (actor.carried != null) {
                    SpriteManager.release(actor);
                }
                sprites.remove(3, actor);
                if (Game.screen == 1) {
                    Game.switchScreen(2);
                }
            }
        }
        // fell out of the map
        if (actor.y >= map.height + 100) {
            SpriteManager.removeAt(3, index);
            if (actor.carried != null) {
                SpriteManager.release(actor);
            }
            killPlayer(actor, 3);
        }
        moveActor(actor, dx, dy, true);
    }

    private final void checkAttack(Actor actor, int dx, int dy) {
        // && binds tighter than ||, so the action-23 check applies only to the key press. A
        // pointer press inside the attack area works in any action, and that area is 50 pixels
        // shorter than ATTACK_HEIGHT.
        if (actor.action != 23 && Game.isKeyPressed(262176)
                || Game.isKeyPressed(134217728) && isPointerIn(ATTACK_X, ATTACK_Y, ATTACK_WIDTH, ATTACK_HEIGHT - 50)) {
            switch (actor.action) {
                case 0:
                case 1:
                    {
                        setActorAction(actor, 10, dx, dy);
                        return;
                    }
                case 5:
                case 6:
                    {
                        setActorAction(actor, 11, dx, dy);
                        return;
                    }
                case 15:
                case 16:
                case 17:
                case 18:
                    {
                        setActorAction(actor, 19, dx, dy);
                        return;
                    }
                case 20:
                case 21:
                    {
                        setActorAction(actor, 22, dx, dy);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Facing 0 moves toward positive x. The actor flips only when dx points against its facing,
     * and the method returns true if it flipped.
     */
    private static boolean turnToward(Actor actor, int dx) {
        if (dx != 0 && (actor.facing == 0 && dx < 0 || actor.facing == 1 && dx > 0)) {
            actor.flip(1);
            return true;
        }
        return false;
    }

    private final boolean moveActor(Actor actor, int dx, int dy, boolean turn) {
        return moveAndCollide(actor, dx, turn, true);
    }

    private final boolean moveAndCollide(Actor actor, int dx, boolean turn, boolean collide) {
        int actionBit = 1 << actor.action;
        // Gravity: dy grows by 4 on every call, before pushes and collision are applied.
        actor.dy += 4;
        // 0x378063 sets bits 0, 1, 5, 6, 15 to 18, 20 and 21, so only those actions turn the actor
        // toward dx.
        if (turn && (actionBit & 0x378063) != 0) {
            turnToward(actor, dx);
        }
        // A type-76 object in layer 10 replaces dx and dy outright. With several, the one at the
        // lowest index is applied last and wins.
        for (int index = SpriteManager.layers[10].length - 1; index >= 0; index--) {
            Actor other;
            if ((other = SpriteManager.layers[10][index]).type == 76) {
                actor.dx = TileMap.pushX(actor, other);
                actor.dy = TileMap.pushY(actor, other);
            }
        }
        // 0x800000 is 1 << 23, so action 23 skips tile collision and keeps falling through the
        // map.
        if (collide && (actionBit & 0x800000) == 0) {
            map.collide(actor);
        }
        // 0xf8000 covers bits 15 to 19. In those actions the carried actor is held 33 pixels
        // above, with its fall stopped and the same facing.
        if (actor.carried != null && (actionBit & 0xf8000) != 0) {
            actor.carried.setPosition(actor.x, actor.y - 33);
            actor.carried.dy = 0;
            if (actor.facing != actor.carried.facing) {
                actor.carried.flip(1);
            }
        }
        // keep the actor inside the visible area
        if (Game.screen == 1) {
            // During play the actor is held at least 12 pixels inside both edges of the view.
            if (actor.x + actor.dx <= TileMap.viewX + 12) {
                actor.setPosition(TileMap.viewX + 12, actor.y);
            }
            if (actor.x + actor.dx >= TileMap.viewX + TileMap.viewWidth - 12) {
                actor.setPosition(TileMap.viewX + TileMap.viewWidth - 12, actor.y);
            }
        }
        return true;
    }

    private final void killPlayer(Actor actor, int layer) {
        for (int index = SpriteManager.layers[10].length - 1; index >= 0; index--) {
            // Each type-73 marker in layer 10 spawns from its extra[0] and extra[1] and is then
            // removed.
            if (SpriteManager.layers[10][index].type == 73) {
                Actor marker = SpriteManager.layers[10][index];
                spawnFromMarker(73, marker.extra[0], marker.extra[1], 0, 0, (byte) 0, 0);
                sprites.remove(10, marker);
            }
        }
        // stats[0] is the life count. At zero it stays 0 and play ends on screen 2. Otherwise the
        // player is removed, energy is reset to 75 and the lives are saved to record 2 at once.
        if (--actor.stats[0] <= 0) {
            actor.stats[0] = 0;
            if (Game.screen == 1) {
                Game.switchScreen(2);
            }
        } else {
            bonusActive = false;
            energy = 75;
            respawnDelay = 10;
            sprites.remove(layer, actor);
            Game.playSound(8);
            deathPending = true;
            dying = true;
            Game.writeRecord(2, player.stats[0]);
            Game.playMusic(1);
        }
        player.timers[2] = 0;
        controlsReversed = false;
    }

    private final void respawnPlayer(int x, int y) {
        createPlayer(3, x, y, (byte) 0, (byte) 3);
        setActorAction(player, 12, 0, 0);
        // 66 ticks of blinking after a respawn; updatePlayer shows the player on even ticks only.
        player.timers[1] = 66;
        deathPending = false;
        Game.playSound(1);
        dying = false;
        player.timers[2] = 0;
        controlsReversed = false;
        respawnCounter = 0;
    }
}
