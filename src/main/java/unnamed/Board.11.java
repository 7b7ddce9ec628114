package unnamed;

public final class Board implements Scene, Drawable, MapResources {
    public Stage stage;
    public ObjectLists objects;
    public Sprite player;
    public Sprite enemy;
    public Sprite activeBlock;
    public static final int LIMIT = GameCanvas.viewX;
    public static int level;
    public static int checkpoint;
    public static boolean stopped = false;
    public Tile tiles2;
    public Tile tiles3;
    public Tile tiles4;
    public Tile tiles5;
    private int doorAction;
    public String[] messages;
    public Sprite child = null;
    public int state = 0;
    public int selection = 0;
    public String message = "";
    public Tile tiles6;
    public Sprite panTarget;
    public Sprite panPlayer;
    public int targetDir;
    private int panTimer = 0;
    private int panStep = 0;
    public static int ticks = 0;
    public boolean paused = false;
    public static boolean ready = false;
    private int collected;
    private int required;
    public Sprite burstEffect;
    private int jumpX;
    private int jumpY;
    public Sprite companion;
    private int bossTimer;
    public static byte comboCounter = 0;
    public static boolean pendingJump = false;
    public Sprite boss;
    private static boolean dropping = false;
    private int beamLength;
    private boolean beamDone;
    private int dropSpeed;
    private int dropX;
    private int dropY;
    private boolean effectsActive;
    public static boolean blocksFalling = false;
    public static byte matchCount = 0;
    public static byte blockMode = 1;
    public static byte matchIndex1 = 0;
    public static byte matchIndex2 = 0;
    public Sprite pendingMarker;
    public static byte introStage = 0;
    private int scrollFlags;
    private int scrollLimit;

    private void updateDropping(Sprite sprite) {
        // Turns the sprite whenever its flip disagrees with the side the player is on: flip 1
        // while to the player's right, or flip 0 while at or left of the player.
        if (sprite.frameX > player.frameX ? sprite.flip == 1 : sprite.flip == 0) {
            turnAround(sprite);
        }
        sprite.deltaX = dropSpeed;
        // Gravity of 8 per tick while dropping.
        sprite.deltaY += 8;
        attackHit(sprite, (byte) 0);
        // The sprite keeps falling until it is within 2 of the player's height above dropY. It
        // then switches to frame 5 and the drop ends.
        if (sprite.frameY < dropY - player.height - 2) {
            // clamp the fall so the sprite lands just above the player
            if (sprite.frameY + sprite.deltaY > dropY - player.height - 2) {
                // Worked example with dropY 100 and player height 20, so the stop line is 78: from
                // frameY 70 with deltaY 16 the sprite would reach 86, so deltaY drops by 6 to 10
                // and it lands at exactly 80. That is 2 below the stop line, so the next tick
                // takes the landing branch.
                sprite.deltaY -= sprite.frameY + sprite.deltaY - (dropY - player.height);
                // Horizontal speed is replaced so the sprite reaches dropX in the same step in
                // which it lands.
                sprite.deltaX = dropX - sprite.frameX;
            }
            sprite.move();
            return;
        }
        sprite.setFrame(5, 0);
        dropping = false;
    }

    private final void updateBossAttack(Sprite sprite) {
        switch (sprite.id) {
            case 30:
                return;
            case 31:
                attackHit(sprite, (byte) 2);
                return;
            case 33:
                if (sprite.frameIndex == 3) {
                    spawnProjectile(48, sprite.frameX + (sprite.flip == 0 ? 25 : -25), sprite.frameY - 5, sprite.flip, 0, 0);
                    return;
                }
                break;
            case 34:
            case 41:
                sprite.deltaX = sprite.flip == 0 ? 3 : -3;
                // The charge is broken off once the vertical gap to the player reaches 20 or more.
                if (player != null && Math.abs(sprite.frameY - player.frameY) >= 20) {
                    changeState(sprite, 1, 0, 0);
                    return;
                }
                checkHit(sprite, 1, 0, 1, true, (byte) 0, (short) 0);
                attackHit(sprite, (byte) 2);
                return;
            case 35:
            case 36:
                attackHit(sprite, (byte) 3);
                // The shake happens only while the attacker is inside the visible view.
                if (sprite.frameIndex == 2 && sprite.frameX >= Stage.viewX && sprite.frameX <= Stage.viewX + Stage.viewWidth) {
                    shakeScreen((byte) 8, (byte) 8);
                    return;
                }
                break;
            case 42:
                sprite.deltaX = 0;
                sprite.deltaY = -1;
                sprite.move();
                attackHit(sprite, (byte) 1);
                // Rises 1 per tick until reaching the height stored in intData[1], then returns to
                // state 0.
                if (sprite.frameY <= sprite.intData[1]) {
                    changeState(sprite, 0, 0, 0);
                    return;
                }
                break;
            case 45:
                if (!pendingJump) {
                    attackHit(sprite, (byte) 1);
                } else if (sprite.frameIndex == sprite.frames.length - 1 && pendingJump) {
                    changeState(sprite, 3, jumpX, jumpY);
                    pendingJump = false;
                }
                if (sprite.frameIndex >= sprite.frames.length - 3) {
                    spawnEffect(116, 0, sprite.flip == 0 ? sprite.frameX + (sprite.getWidth(1) >> 1) : sprite.frameX - (sprite.getWidth(1) >> 1), sprite.frameY, sprite.flip == 0 ? 1 : 0,
                            (byte) 3, 0, 0);
                    return;
                }
                break;
            case 46:
                // The beam projectile is spawned on the third-to-last frame. Clearing beamDone
                // keeps it alive until the attack reaches its last frame.
                if (sprite.frameIndex == sprite.frames.length - 3) {
                    spawnProjectile(53, sprite.frameX + 8 + 55, sprite.frameY - 115 + 115, 0, 12, 0);
                    beamDone = false;
                } else {
                    if (sprite.frameIndex == sprite.frames.length - 2) {
                        // This runs once per tick while the second-to-last frame is shown, so the
                        // beam grows 12 for every tick that frame is held.
                        beamLength += 12;
                        return;
                    }
                    if (sprite.frameIndex != sprite.frames.length - 1) {
                        break;
                    }
                    // On the last frame the beam is reset, and beamDone makes every live id 53
                    // projectile remove itself on its next update.
                    beamLength = 0;
                    beamDone = true;
                }
                break;
            default:
                break;
        }
    }

    private final void facePlayer(Sprite sprite) {
        // A sprite at the same x as the player counts as being on the player's right.
        if (player != null && (sprite.frameX >= player.frameX && sprite.flip == 0 || sprite.frameX < player.frameX && sprite.flip == 1)) {
            sprite.toggleFlip(1);
        }
    }

    private final boolean updateFall(Sprite sprite) {
        // In animations 5 and 7, sprites other than the listed ids fall 4 per tick and move
        // without stage collision. All other sprites, except those excluded below, move through
        // stage collision.
        if (sprite.id != 44 && sprite.id != 46 && sprite.id != 47 && sprite.id != 30 && sprite.id != 31 && (sprite.animationIndex == 5 || sprite.animationIndex == 7)) {
            sprite.deltaY += 4;
            sprite.move();
        } else if (sprite.id != 37 && sprite.id != 38 && sprite.id != 39 && sprite.id != 40 && sprite.id != 42 && sprite.id != 43 && sprite.id != 47) {
            if (sprite.id != 30 || sprite.id != 31) {
                sprite.deltaY += 4;
            }
            // Sprites 30 and 31 never gain vertical speed, so the stage moves them horizontally
            // only.
            if (sprite.id == 30) {
                sprite.deltaY = 0;
            }
            if (sprite.id == 31) {
                sprite.deltaY = 0;
            }
            stage.moveActor(sprite);
        }
        return true;
    }

    private final void spawnProjectile(int id, int x, int y, int flip, int speedX, int speedY, int mode) {
        Sprite sprite = Sprite.create(id, x, y, (byte) 4);
        if (flip == 1) {
            sprite.toggleFlip(1);
        }
        sprite.byteData = new byte[1];
        // Horizontal speed is mirrored by the sprite's flip, so callers pass an unsigned speed.
        sprite.deltaX = sprite.flip == 0 ? speedX : -speedX;
        sprite.deltaY = speedY;
        if (sprite.id == 50) {
            sprite.setFrame(0, Util.random(0, 2));
            // Projectile 50 starts on a random frame and lives 30 ticks. Its mode in byteData[0]
            // decides in updateProjectile whether that lifetime applies.
            sprite.timer = 30;
            sprite.byteData[0] = (byte) mode;
        }
        ObjectLists.add(6, sprite);
    }

    private final void spawnProjectile(int id, int x, int y, int flip, int speedX, int speedY) {
        spawnProjectile(id, x, y, flip, speedX, speedY, 0);
    }

    private final void updateProjectile(Sprite sprite, int index) {
        switch (sprite.id) {
            case 48:
                sprite.move();
                // Animation 0 plays once while carried forward, then switches to animation 1.
                // Animation 1 drifts at 2 per tick with random vertical jitter and removes the
                // projectile when it finishes.
                if (sprite.animationIndex == 0) {
                    if (sprite.animateOnce()) {
                        sprite.setFrame(1, 0);
                    }
                    attackHit(sprite, (byte) 0);
                    return;
                }
                sprite.deltaX = sprite.flip == 0 ? 2 : -2;
                sprite.deltaY = Util.random(-1, 1);
                if (sprite.animateOnce() && sprite != null) {
                    ObjectLists.removeAt(6, index);
                    return;
                }
                attackHit(sprite, (byte) 0);
                return;
            case 50:
                if (sprite.byteData[0] == 0) {
                    // This is a post-decrement, so a timer of 30 animates for 30 ticks and the
                    // projectile is removed on the 31st. Non-zero modes never expire by time.
                    if (sprite.timer-- <= 0) {
                        ObjectLists.removeAt(6, index);
                    } else {
                        sprite.animate();
                        attackHit(sprite, (byte) 0);
                    }
                } else {
                    sprite.animate();
                    attackHit(sprite, (byte) 0);
                }
                if (checkHit(sprite, 1, 4, 2, false, (byte) 0, (short) 0)) {
                    ObjectLists.removeAt(6, index);
                }
                return;
            case 51:
                sprite.deltaY = 9;
                stage.moveActor(sprite);
                // moveActor leaves deltaY at 0 once the projectile has landed. That starts the
                // impact animation, which removes the projectile when it ends.
                if (sprite.deltaY == 0 && sprite.animationIndex != 1) {
                    sprite.setFrame(1, 0);
                }
                if (sprite.animationIndex == 1 && sprite.animateOnce()) {
                    ObjectLists.removeAt(6, index);
                }
                if (sprite.frameY >= Stage.viewY + Stage.viewHeight + 30 && sprite != null) {
                    ObjectLists.removeAt(6, index);
                }
                attackHit(sprite, (byte) 0);
                return;
            case 52:
                sprite.animate();
                attackHit(sprite, (byte) 0);
                sprite.deltaX = sprite.flip == 0 ? 12 : -12;
                sprite.move();
                // Removed once 50 or more beyond either side of the view.
                if (sprite.frameX <= Stage.viewX - 50 || sprite.frameX >= Stage.viewX + Stage.viewWidth + 50) {
                    ObjectLists.removeAt(6, index);
                }
                // Projectile 52 also consumes a queued jump, launching the boss as soon as one is
                // pending.
                if (pendingJump) {
                    changeState(boss, 3, jumpX, jumpY);
                    pendingJump = false;
                    return;
                }
                return;
            case 53:
                attackHit(sprite, (byte) 0);
                sprite.deltaX = sprite.flip == 0 ? -12 : 12;
                sprite.move();
                sprite.animate();
                if (beamDone) {
                    ObjectLists.removeAt(6, index);
                }
                return;
            case 54:
                attackHit(sprite, (byte) 0);
                sprite.deltaX = sprite.flip == 0 ? -5 : 5;
                sprite.move();
                sprite.animate();
                // The projectile stays while within 10 of the view horizontally. The combo is
                // settled only when it leaves.
                if (sprite.frameX > Stage.viewX - 10 && sprite.frameX < Stage.viewX + Stage.viewWidth + 10) {
                    return;
                }
                // The player's byteData[1] decides, when the projectile leaves the screen, whether
                // the combo counter grows by one or resets to 0.
                comboCounter = player.byteData[1] == 0 ? (byte) (comboCounter + 1) : (byte) 0;
                ObjectLists.removeAt(6, index);
                return;
            case 55:
                attackHit(sprite, (byte) 0);
                if (sprite.animateOnce()) {
                    ObjectLists.removeAt(6, index);
                }
                return;
            default:
                return;
        }
    }

    private final Sprite spawnEffect(int id, int animation, int x, int y, int flip, byte layer, int speedX, int speedY, Sprite owner) {
        Sprite sprite = null;
        // If creation throws, the stack trace is printed and null is returned, so callers must
        // allow for null.
        try {
            sprite = Sprite.create(id, x, y, layer);
            if (flip == 1) {
                sprite.toggleFlip(1);
            }
            sprite.intData = new int[2];
            sprite.setFrame(animation, 0);
            sprite.setPosition(x, y);
            sprite.deltaX = speedX;
            sprite.deltaY = speedY;
            // Effects 16 and 17 are tied to the owner given here. Without an owner, updateEffect
            // removes them on their first update.
            if (id == 16 || id == 17) {
                ObjectLists.attach(sprite, owner);
            }
            ObjectLists.add(9, sprite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sprite;
    }

    private final Sprite spawnEffect(int id, int animation, int x, int y, int flip, byte layer, int speedX, int speedY) {
        return spawnEffect(id, animation, x, y, flip, layer, speedX, speedY, null);
    }

    private final void updateEffect(Sprite sprite, int index) {
        switch (sprite.id) {
            case 13:
            case 14:
            case 15:
            case 18:
            case 85:
            case 114:
            case 115:
            case 116:
                // These effects loop instead of playing once: 114, 115 in animation 1, and 15
                // while burstEffect is set. Effect 15 ends, clearing burstEffect, as soon as the
                // game leaves state 8.
                if (sprite.id == 115 && sprite.animationIndex == 1 || sprite.id == 114 || sprite.id == 15 && burstEffect != null) {
                    sprite.animate();
                    if (sprite.id == 15 && GameCanvas.state != 8) {
                        ObjectLists.removeAt(9, index);
                        burstEffect = null;
                        return;
                    }
                    return;
                }
                if (sprite.animateOnce()) {
                    ObjectLists.removeAt(9, index);
                    return;
                }
                sprite.move();
                return;
            case 16:
                if (sprite.owner == null) {
                    ObjectLists.removeAt(9, index);
                    return;
                }
                // Most owners carry this effect at their offset point 2. The listed ids carry it
                // 40 above instead and end it once the owner's byteData[2] drops to 0 or below.
                if (sprite.owner.id != 3 && sprite.owner.id != 4 && sprite.owner.id != 5 && sprite.owner.id != 6 && sprite.owner.id != 91 && sprite.owner.id != 92
                        && sprite.owner.id != 93) {
                    sprite.setPosition(sprite.owner.frameX + sprite.owner.getOffsetX(2), sprite.owner.frameY + sprite.owner.getOffsetY(2));
                } else {
                    sprite.setPosition(sprite.owner.frameX, sprite.owner.frameY - 40);
                    if (sprite.owner.byteData[2] <= 0) {
                        sprite.timer = 0;
                        if (sprite.owner != null) {
                            changeState(sprite.owner, 0, 0, 0);
                            ObjectLists.detach(sprite);
                        }
                    }
                }
                sprite.animate();
                return;
            case 17:
                if (sprite.owner == null) {
                    ObjectLists.removeAt(9, index);
                    return;
                }
                sprite.animate();
                // Here the owner is moved to follow the effect, not the other way round.
                sprite.owner.setPosition(sprite.frameX, sprite.frameY);
                return;
            case 19:
                return;
            case 20:
                sprite.animate();
                // Effect 20 lasts only while effectsActive is set.
                if (!effectsActive) {
                    ObjectLists.removeAt(9, index);
                    return;
                }
                return;
            case 21:
                sprite.animate();
                return;
            default:
                return;
        }
    }

    private final Sprite spawnBlock(int id, int x, int y, int flip, boolean falling) {
        Sprite sprite = Sprite.create(id, x, y, (byte) 2);
        try {
            if (flip == 1) {
                sprite.toggleFlip(1);
            }
            // Blocks 7 and 11 use their flip as the animation index.
            if (sprite.id == 7 || sprite.id == 11) {
                sprite.setFrame(flip, 0);
            }
            sprite.byteData = new byte[2];
            // byteData[1] set to 1 marks a block that falls at 9 per tick and is removed 30 below
            // the view.
            sprite.byteData[1] = falling ? (byte) 1 : (byte) 0;
            ObjectLists.add(2, sprite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sprite;
    }

    private final Sprite spawnBlock(int id, int x, int y, int flip) {
        return spawnBlock(id, x, y, flip, false);
    }

    private final void updateBlock(Sprite sprite, int index) {
        checkBounds(sprite, 30);
        // Blocks are updated only within 30 of the view on any side.
        if (sprite.frameX > Stage.viewX - 30 && sprite.frameX < Stage.viewX + Stage.viewWidth + 30 && sprite.frameY >= Stage.viewY - 30 && sprite.frameY <= Stage.viewY + Stage.viewHeight + 30) {
            switch (sprite.id) {
                case 7: {
                    if (blocksFalling) {
                        blocksFalling = false;
                    }
                    if (blockMode == 0) {
                        // Block gravity applies only in blockMode 0.
                        sprite.deltaY += 4;
                    }
                    for (int i = ObjectLists.lists[2].length - 1; i >= 0; i--) {
                        // stage's resolveStack result replaces deltaY for each other block in
                        // turn. The value from the last block checked is the one moveActor uses.
                        Sprite other = ObjectLists.lists[2][i];
                        if (index != i) {
                            sprite.deltaY = Stage.resolveStack(sprite, other);
                        }
                    }
                    stage.moveActor(sprite);
                    int halfWidth = sprite.getWidth(1) >> 1;
                    int height = sprite.getHeight(2);
                    for (int i = ObjectLists.lists[2].length - 1; i >= 0; i--) {
                        Sprite other = ObjectLists.lists[2][i];
                        int otherHalfWidth = other.getWidth(1) >> 1;
                        int otherHeight = other.getHeight(1);
                        // count same-colored blocks touching this one vertically or horizontally
                        if (((sprite.frameY == other.frameY - otherHeight || other.frameY == sprite.frameY - height) && sprite.frameX == other.frameX
                                || (sprite.frameX + halfWidth == other.frameX - otherHalfWidth || sprite.frameX - halfWidth == other.frameX + otherHalfWidth) && sprite.frameY == other.frameY)
                                && sprite.animationIndex == other.animationIndex && index != i) {
                            matchCount++;
                            if (matchCount == 1) {
                                matchIndex1 = (byte) i;
                            } else if (matchCount == 2) {
                                matchIndex2 = (byte) i;
                            }
                        }
                        // Any block in list 2 with vertical speed, including this one, holds back
                        // clearing until the stack has settled.
                        if (other.deltaY != 0) {
                            blocksFalling = true;
                        }
                    }
                    if (matchCount == 2 && !blocksFalling) {
                        matchCount = 0;
                        spawnEffect(15, 0, sprite.frameX, sprite.frameY, sprite.flip, (byte) 3, 0, 0);
                        ObjectLists.removeAt(2, matchIndex1);
                        ObjectLists.removeAt(2, matchIndex2);
                        objects.remove(2, sprite);
                        return;
                    }
                    // Resets the shared counter at the end of every tick that did not clear, so
                    // counts never add up across blocks or ticks.
                    matchCount = matchCount == 0 ? matchCount : (byte) 0;
                    break;
                }
                case 8:
                case 9:
                case 10:
                case 11:
                case 12: {
                    // The active block is not moved or hit-tested: it plays animation 0 once, then
                    // loops animation 1.
                    if (sprite == activeBlock) {
                        switch (sprite.animationIndex) {
                            case 0:
                                if (sprite.frameIndex == sprite.frames.length - 1) {
                                    sprite.setFrame(1, 0);
                                }
                                sprite.animateOnce();
                                // falls through
                            case 1:
                                sprite.animate();
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    sprite.animate();
                    if (sprite.byteData[1] == 1) {
                        sprite.deltaY = 9;
                        sprite.move();
                        if (sprite.frameY >= Stage.viewY + Stage.viewHeight + 30) {
                            ObjectLists.removeAt(2, index);
                        }
                    }
                    // A hit from either checkHit call removes the block and leaves a burst effect
                    // in its place.
                    if (!checkHit(sprite, 2, 3, 1, false, (byte) 0, (short) 0) && !checkHit(sprite, 2, 8, 1, false, (byte) 0, (short) 0)) {
                        break;
                    }
                    ObjectLists.removeAt(2, index);
                    spawnEffect(15, 0, sprite.frameX, sprite.frameY, sprite.flip, (byte) 3, 0, 0);
                    return;
                }
                default:
                    break;
            }
        }
    }

    private final void spawnTrigger(int x, int y, int timer, int target) {
        Sprite sprite = Sprite.create(27, x, y, (byte) 0);
        sprite.timer = timer;
        sprite.intData = new int[1];
        // intData[0] selects the pan target in updateMapObject: 0 the player, only if its id is
        // 91; 1 the companion; 2 the boss; 3 the player without pausing.
        sprite.intData[0] = target;
        ObjectLists.add(7, sprite);
    }

    private final Sprite spawnMarker(int x, int y, int animation, byte value) {
        Sprite sprite = Sprite.create(28, x, y, (byte) 4);
        sprite.setFrame(animation, 0);
        sprite.byteData = new byte[1];
        sprite.byteData[0] = value;
        ObjectLists.add(7, sprite);
        return sprite;
    }

    private final void spawnMapObject(int id, int x, int y, int value) {
        Sprite sprite = Sprite.create(id, x, y, (byte) 0);
        sprite.byteData = new byte[1];
        sprite.byteData[0] = (byte) value;
        ObjectLists.add(7, sprite);
        // doors of levels not yet reached start open
        if (id == 29 && level < value) {
            sprite.setFrame(1, 0);
        }
    }

    private final boolean setPanTarget(Sprite trigger, Sprite target) {
        // With no target, nothing changes and false is returned, so the trigger stays for a later
        // tick.
        if (target != null) {
            panTarget = target;
            panPlayer = player;
            panTimer = trigger.timer;
            paused = true;
            return true;
        }
        return false;
    }

    private final void updateMapObject(Sprite sprite, int index) {
        if (sprite.frameX > Stage.viewX - 30 && sprite.frameX < Stage.viewX + Stage.viewWidth + 30 && sprite.frameY >= Stage.viewY - 30 && sprite.frameY <= Stage.viewY + Stage.viewHeight + 30) {
            int nextState;
            switch (sprite.id) {
                case 26:
                    sprite.visible = false;
                    // The scroll lock engages once, in state 1, when the player reaches the
                    // trigger's x and byteData[0] is 0.
                    if (GameCanvas.state == 1 && player != null && player.frameX >= sprite.frameX && sprite.byteData[0] == 0) {
                        GameCanvas.setState(8);
                        scrollFlags = lockScroll(sprite, false);
                        if (player.flip != 1 && Util.hasFlag(scrollFlags, 4)) {
                            player.toggleFlip(1);
                            changeState(player, 0, 0, 0);
                        }
                    }
                    // The lock is released once scrollLimit passes the trigger in the locked
                    // direction: at or beyond it for flag 2, at or before it for flag 4.
                    if (GameCanvas.state == 8 && (Util.hasFlag(scrollFlags, 2) && scrollLimit >= sprite.frameX || Util.hasFlag(scrollFlags, 4) && scrollLimit <= sprite.frameX)) {
                        lockScroll(sprite, true);
                        return;
                    }
                    return;
                case 27:
                    sprite.visible = false;
                    // The trigger fires when the player or the companion is within 30 horizontally
                    // and 50 vertically, unless that sprite is in the excluded animation.
                    if (player != null && player.animationIndex != 23 && Math.abs(player.frameX - sprite.frameX) <= 30 && Math.abs(player.frameY - sprite.frameY) <= 50
                            || companion != null && companion.animationIndex != 8 && Math.abs(companion.frameX - sprite.frameX) <= 30 && Math.abs(companion.frameY - sprite.frameY) <= 50) {
                        ready = false;
                        panStep = 0;
                        switch (sprite.intData[0]) {
                            case 0:
                                if (player.id == 91) {
                                    panTarget = player;
                                    panPlayer = player;
                                    panTimer = sprite.timer;
                                    paused = true;
                                    break;
                                }
                                return;
                            case 1:
                                if (!setPanTarget(sprite, companion)) {
                                    return;
                                }
                                break;
                            case 2:
                                if (!setPanTarget(sprite, boss)) {
                                    return;
                                }
                                break;
                            case 3:
                                panTarget = player;
                                panPlayer = player;
                                panTimer = sprite.timer;
                                paused = false;
                                break;
                            default:
                                return;
                        }
                        // Only a trigger that started a pan is removed. Early returns above keep
                        // it for a later tick.
                        ObjectLists.removeAt(7, index);
                        startPan(panTarget, panPlayer, panTimer, paused);
                        nextState = 7;
                        break;
                    }
                    return;
                case 28:
                    sprite.animate();
                    // state counts down by one per tick per marker and never goes below 0. The
                    // child marker shows only once it reaches 0.
                    this.state = --this.state < 0 ? 0 : this.state;
                    if (child != null && sprite == child && GameCanvas.state == 13) {
                        sprite.setPosition(player.frameX, player.frameY - player.height - 20);
                    }
                    if (child != null && sprite == child && GameCanvas.state == 13) {
                        sprite.visible = this.state == 0;
                    }
                    // A pending marker is dropped as soon as the game leaves state 7.
                    if (GameCanvas.state != 7 && pendingMarker != null) {
                        objects.remove(7, pendingMarker);
                        pendingMarker = null;
                        return;
                    }
                    return;
                case 29:
                    if (sprite.animationIndex == 0) {
                        sprite.animate();
                    } else if (sprite.animationIndex == 1 && collected == required) {
                        sprite.animateOnce();
                    }
                    if (GameCanvas.state != 1) {
                        return;
                    }
                    if (player != null && player.frameX >= sprite.frameX - 8 && player.frameX <= sprite.frameX + 8 && Math.abs(player.frameY - sprite.frameY) < 10 && player.id == 3
                            && (player.animationIndex == 0 || player.animationIndex == 1 || player.animationIndex == 10) && GameCanvas.state != 6 && GameCanvas.isKeyDown(262176)) {
                        changeState(player, 0, 0, 0);
                        // Only a fully opened door leads to the next level. Otherwise doorAction
                        // records the door's state, 31 for animation 0 and 32 otherwise, for state
                        // 6.
                        if (sprite.id == 29 && collected == required && sprite.animationIndex == 1 && sprite.frameIndex == sprite.frames.length - 1) {
                            startLevel(level + 1);
                            return;
                        }
                        doorAction = sprite.animationIndex == 0 ? 31 : 32;
                        nextState = 6;
                        break;
                    }
                    return;
                default:
                    return;
            }
            GameCanvas.setState(nextState);
            return;
        }
        // Triggers outside the update margin are kept hidden.
        if (sprite.id == 26 || sprite.id == 27) {
            sprite.visible = false;
        }
    }

    private final void spawnEnemy(int id, int x, int y, int animation, int flip, byte layer, int extra) {
        spawnEnemy(id, x, y, animation, flip, layer, extra, 0, 0);
    }

    private final void spawnEnemy(int id, int x, int y, int animation, int flip, byte layer, int extra, int speedX, int speedY) {
        Sprite sprite = Sprite.create(id, x, y, layer);
        // Enemies 74 and 75 take the flip value directly instead of being toggled, and keep
        // byteData[1] at 1.
        if (id == 75 || id == 74) {
            sprite.flip = (byte) flip;
        }
        sprite.deltaX = speedX;
        sprite.deltaY = speedY;
        sprite.setFrame(animation, 0);
        sprite.byteData = new byte[3];
        sprite.intData = new int[7];
        if (id == 77) {
            sprite.byteData[2] = (byte) extra;
        }
        if (id == 68 || id == 69) {
            sprite.intData[6] = flip;
        }
        if (flip == 1 && id != 74 && id != 75) {
            sprite.toggleFlip(1);
            // byteData[1] holds the facing sign: -1 when toggled, 1 otherwise.
            sprite.byteData[1] = -1;
        } else {
            sprite.byteData[1] = 1;
        }
        if (id == 63 || id == 76 || id == 73) {
            // These enemies remember their spawn position in intData[0] and intData[1].
            sprite.intData[0] = x;
            sprite.intData[1] = y;
        }
        if (id == 66) {
            changeState(sprite, 2, 0, 0);
        }
        if (id == 70) {
            changeState(sprite, 0, 0, 0);
        }
        // Spawning 80 or 81 sets introStage to 2.
        if (id == 80) {
            sprite.setFrame(animation, 4);
            introStage = 2;
        }
        if (id == 81) {
            sprite.setFrame(animation, sprite.frames.length - 1);
            introStage = 2;
        }
        if (id == 79) {
            sprite.setFrame(animation, 2);
        }
        if (id == 78) {
            sprite.visible = false;
        }
        if (id == 76) {
            sprite.intData[2] = extra;
            // For enemy 76, intData[5] is 50 for animation 0 and 100 for any other.
            sprite.intData[5] = animation == 0 ? 50 : 100;
            sprite.phase = 0;
        }
        ObjectLists.add(10, sprite);
    }
}
