package unnamed;

/**
 * 关卡中的角色控制：生成主角与特效精灵、读取按键、按动画状态推进角色移动，
 * 以及按键教学流程。
 */
public final class Board implements Scene, Drawable, MapResources {

    public Stage map; // 当前场景
    public ObjectLists spriteCategories; // 对象管理器，管理各类精灵
    public Sprite player; // 主角精灵
    public Sprite enemy;
    public Sprite avatar;
    public static final int LIMIT = GameCanvas.viewX;
    public static final int ORIGIN_Y = GameCanvas.viewY;
    public static final int STAGE_RANGE = GameCanvas.viewWidth;
    public static final int AREA_HEIGHT = GameCanvas.viewHeight;

    /** 关卡编号 */
    public static int level;

    public static boolean paused2 = false;

    public Tile tileA;
    public Tile animations;
    public Tile tileC;
    public Tile tileD;

    public String[] labels2;

    /** 按键教学流程中显示提示动画的精灵 */
    public Sprite activeSprite = null;

    /** 按键教学各步骤要求的键：0=跳跃 1=左移 2=右移 3=攻击 */
    public int[] keySequence = {2, 4, 6, 5};
    /** 当前步骤（keySequence 的下标） */
    public int count = 0;
    public int state = 0;
    /** 判定后的等待帧数，归零后才处理结果或下一次输入 */
    public int attempts = 0;
    /** 本步骤成功标记 */
    public boolean enabled = false;
    /** 本步骤失败标记 */
    public boolean active = false;
    public String message = "";
    /** 按键提示倒计时，归零时重新显示提示 */
    public int hintTimer = 0;

    public int mode;
    public static int score = 0;
    public boolean paused = false;
    /** 为 true 时每帧不清零 deltaX */
    public static boolean keepDelta = false;
    public int frame;
    private boolean fastMode;
    private int moveX;
    private int moveY;
    private boolean bonusFlag;    // 为 true 时左右方向反转
    private int cooldown3;     // 冲刺持续帧数计数
    public static boolean jumpArmed = false;
    public Sprite carried;
    public Sprite cavalryEffect;            // 不做朝向修正的精灵
    public int deltaX;            // direction / velocity scale factor
    public int pieceY;            // runTick effective direction
    private byte blockType;        // 最近一次 spawnSprite 的朝向参数
    private byte mode3;        // 额外水平速度
    private boolean pendingMove;   // 为 true 时技能不消耗能量
    /** 附加水平速度 */
    public static int bonusA = 0;
    /** 附加水平速度 */
    public static int bonusB = 0;
    private boolean carrying;
    private byte animA;           // 写入新主角精灵 slot0 的值
    private byte animCounter;           // 能量恢复计数
    private short energyA;           // 写入新主角精灵 slot2 的值
    private short energy;           // 当前能量值（slot1）
    private short maxEnergy;       // 最大能量值

    // ===== Sprite Spawning =====

    /**
     * 生成一个角色精灵并加入列表 8
     *
     * @param spriteIndex 目标 spriteIndex
     * @param variant     传给 Sprite.create 的参数
     * @param animation   初始动画索引
     * @return 创建的精灵
     */
    private final Sprite createSprite(int spriteIndex, int x, int y, byte variant, byte animation) {
        Sprite s = Sprite.create(spriteIndex, x, y, variant);
        s.unusedD = new byte[3];
        s.unusedE = new short[3];
        s.unusedF = new int[1];
        s.unusedE[0] = this.animA;
        s.unusedE[1] = this.energy;
        // New sprites, except 91, start flipped when unflipped.
        if (s.flipBits == 0 && spriteIndex != 91) {
            s.toggleFlip(1);
        }
        s.setAnimation(animation, 0);
        s.setPivot(20, 40);
        ObjectLists.add(8, s);
        return s;
    }

    /**
     * 生成主角精灵并设为 player
     *
     * @param spriteIndex 目标角色索引
     * @param facing      1=翻转朝向
     * @param variant     传给 Sprite.create 的参数
     */
    private final void spawnSprite(int spriteIndex, int x, int y, byte facing, byte variant) {
        // Records the facing of the latest spawn.
        blockType = facing;
        Sprite s = Sprite.create(spriteIndex, x, y, variant);
        s.unusedD = new byte[3];
        s.unusedE = new short[3];
        s.unusedE[0] = this.animA;
        s.unusedE[2] = this.energyA;
        s.unusedE[1] = this.energy;
        if (facing == 1) {
            s.toggleFlip(1);
        }
        this.player = s;
        // Sprites 92 and 93 use a wider pivot, (40,40), than the others.
        if (spriteIndex != 92 && spriteIndex != 93) {
            s.setPivot(20, 40);
        } else {
            s.setPivot(40, 40);
        }
        this.carrying = false;
        ObjectLists.add(8, s);
    }

    /**
     * 重新生成主角精灵（同 spawnSprite）
     *
     * @param spriteIndex 目标 spriteIndex
     * @param facing      1=翻转朝向
     * @param variant     传给 Sprite.create 的参数
     */
    private final void respawnSprite(int spriteIndex, int x, int y, byte facing, byte variant) {
        spawnSprite(spriteIndex, x, y, facing, variant);
    }

    // ===== Key tutorial =====

    /** 按键教学流程：依次提示 keySequence 中的键，并判定每一步成功或失败 */
    private void updateState(Sprite p) {
        // Decrements and clamps at 0, so the wait never goes negative.
        attempts = --attempts < 0 ? 0 : attempts;
        hintTimer = --hintTimer < 0 ? 0 : hintTimer;
        // First phase: resolve the previous judgement once its wait has run out. Success waits 15
        // frames and failure waits 5, except attack failure, which waits 15.
        if (attempts == 0) {
            switch (count) {
                case 0:  // jump
                    if (enabled) {
                        enabled = false;
                        count = 1;
                        state = 10;
                        // Advances the step and shows the next required key. activeSprite must be
                        // set while steps 0–2 are running.
                        activeSprite.setAnimation(keySequence[count], 0);
                        setStatusText("跳跃成功！", 15);
                        return;
                    }
                    if (active) {
                        active = false;
                        setStatusText("跳跃失败！", 5);
                        moveX = 0;
                        moveY = 0;
                        return;
                    }
                    break;
                case 1:  // move left
                    if (enabled) {
                        enabled = false;
                        count = 2;
                        state = 10;
                        activeSprite.setAnimation(keySequence[count], 0);
                        setStatusText("移动成功！", 15);
                        return;
                    }
                    if (active) {
                        active = false;
                        setStatusText("移动失败！", 5);
                        moveX = 0;
                        moveY = 0;
                        return;
                    }
                    break;
                case 2:  // move right
                    if (enabled) {
                        enabled = false;
                        count = 3;
                        state = 10;
                        activeSprite.setAnimation(keySequence[count], 0);
                        setStatusText("移动成功！", 15);
                        return;
                    }
                    if (active) {
                        active = false;
                        setStatusText("移动失败！", 5);
                        moveX = 0;
                        moveY = 0;
                        return;
                    }
                    break;
                case 3:  // attack
                    if (enabled) {
                        enabled = false;
                        // The final success removes the prompt sprite and sends the game to screen
                        // 1.
                        spriteCategories.removeObject(activeSprite);
                        activeSprite = null;
                        setStatusText("攻击成功！", 15);
                        GameCanvas.setPendingScreen(1);
                        handleCollision(p, moveX, moveY);
                        return;
                    }
                    if (active) {
                        active = false;
                        setStatusText("攻击失败！", 5);
                        moveX = 0;
                        moveY = 0;
                        return;
                    }
                    break;
            }
        }
        if (hintTimer == 0) setStatusText(new StringBuffer().append("请按").append(keySequence[count]).append("键").toString(), 15);   // 播放提示文字
        // Second phase: read the new input. No input keeps waiting, and any other direction counts
        // as a failure.
        if (attempts == 0) {
            switch (count) {
                case 0:  // expects up
                    // Only moveY is checked, so up held with a side key still passes this step.
                    if (moveY == -1) {
                        enabled = true;
                        attempts = 15;
                        return;
                    }
                    if (moveX != 0 || moveY != 0) {
                        active = true;
                        moveX = 0;
                        moveY = 0;
                        attempts = 5;
                        return;
                    }
                    break;
                case 1:  // expects left
                    if (moveX == -1) {
                        enabled = true;
                        attempts = 15;
                        return;
                    }
                    if (moveX != 0 || moveY != 0) {
                        active = true;
                        moveX = 0;
                        moveY = 0;
                        attempts = 5;
                        return;
                    }
                    break;
                case 2:  // expects right
                    if (moveX == 1) {
                        enabled = true;
                        attempts = 15;
                        return;
                    }
                    if (moveX != 0 || moveY != 0) {
                        active = true;
                        moveX = 0;
                        moveY = 0;
                        attempts = 5;
                        return;
                    }
                    break;
                case 3:  // expects attack
                    // The attack step uses a press, not a hold, and calls handleCollision, so the
                    // skill really fires and costs energy.
                    if (GameCanvas.isPressed(262176)) {
                        enabled = true;
                        handleCollision(p, moveX, moveY);
                        attempts = 15;
                        return;
                    }
                    if (moveX != 0 || moveY != 0) {
                        active = true;
                        attempts = 15;
                        moveX = 0;
                        moveY = 0;
                    }
                    break;
            }
        }
    }

    // ===== Physics =====

    /**
     * 每帧更新主角：闪烁与冻结计时、读取方向键、能量恢复，
     * 然后应用输入并按动画状态推进移动。
     */
    private final void advanceSprite(Sprite s, int idx) {
        // unusedD[1]：闪烁计数，计数期间按帧奇偶交替显示
        // unusedD[0]：冻结计数，未归零时跳过本帧
        if (--s.unusedD[1] > 0) {
            s.visible = (frame % 2 == 0);
        } else {
            s.unusedD[1] = 0;
            s.visible = true;
        }
        if (--s.unusedD[0] > 0) {
            return;
        }
        s.unusedD[0] = 0;

        // ---- 未保留时清零 deltaX ----
        if (!keepDelta) deltaX = 0;

        if (GameCanvas.currentScreen == 1) {
            // fastMode forces moveX to 1, leaves moveY as it was and skips handleCollision, so no
            // skill can start.
            if (fastMode) {
                moveX = 1;
            } else if (!bonusFlag) {
                // Holding both keys of a pair gives -1 + 1 = 0.
                moveX = (GameCanvas.isHeld(16402) ? -1 : 0) + (GameCanvas.isHeld(32840) ? 1 : 0);
                moveY = (GameCanvas.isHeld(4110) ? -1 : 0) + (GameCanvas.isHeld(8448) ? 1 : 0);
                handleCollision(s, moveX, moveY);
            } else {
                moveX = (GameCanvas.isHeld(16402) ? 1 : 0) + (GameCanvas.isHeld(32840) ? -1 : 0);
                moveY = (GameCanvas.isHeld(4110) ? -1 : 0) + (GameCanvas.isHeld(8448) ? 1 : 0);
                handleCollision(s, moveX, moveY);
            }
            // ---- 能量恢复：每 2 帧为主角恢复 1 点 ----
            if (energy < maxEnergy && s.animationIndex != 5 && s.animationIndex != 6) {
                // Recovery raises player.unusedE[1]. The energy field itself is changed only by
                // skill costs in handleCollision.
                if (frame % 2 == 0) { player.unusedE[1]++; }
                animCounter++;
                // animCounter wraps once it passes a third of maxEnergy plus the remainder. For
                // example, maxEnergy 31 gives 10 + 1 = 11.
                if (animCounter > maxEnergy / 3 + maxEnergy % 3) {
                    animCounter = 0;
                }
            }
            // unusedD[2] 计时期间左右方向反转
            if (s.unusedT != 0) {
                // Post-decrement: the flag stays true while the counter was above 0 before this
                // frame.
                if (s.unusedD[2]-- > 0) {
                    bonusFlag = true;
                } else {
                    s.unusedD[2] = 0;
                    bonusFlag = false;
                }
            }
        } else if (GameCanvas.currentScreen == 13) {
            // 按键教学模式
            moveX = (GameCanvas.isHeld(16402) ? -1 : 0) + (GameCanvas.isHeld(32840) ? 1 : 0);
            moveY = (GameCanvas.isHeld(4110) ? -1 : 0) + (GameCanvas.isHeld(8448) ? 1 : 0);
            updateState(s);
        }

        // These run after the freeze check, so a frozen sprite does not move. On screens other
        // than 1 and 13, moveX and moveY keep their last values.
        applyInput(s, moveX, moveY);
        applyPhysics2(s, idx, moveX, moveY);
    }

    private void updateBlink(Sprite s) {
        // cooldown3 is post-decremented, so starting from 20 the dash runs 21 frames (20 down to
        // 0). The next call sees -2, resets it to 20 and returns to move 0.
        if (cooldown3-- >= 0) {
            s.deltaX = (s.flipBits == 0 ? (level < 20 && level >= 16 ? 5 : 10) : (level < 20 && level >= 16 ? -5 : -10)) + mode3;
        } else if (cooldown3 < 0){
            cooldown3 = 20;
            applyMove(s, 0, moveX, moveY);
        }

    }

        // ================================================================
        // Core animation state machine
        // ================================================================

    /**
     * 按动画状态应用精灵的移动与状态切换，并处理跌出场景、结束动画后的移除。
     * @param s 目标精灵
     * @param idx 精灵在列表 8 中的位置（用于 removeAt）
     */
    private final void applyPhysics2(Sprite s, int idx, int rawMoveX, int rawMoveY) {
        // The mask is taken once, before any block runs. A setAnimation or applyMove inside one
        // block therefore does not make a later block for the new state run in this frame.
        int mask = 1 << s.animationIndex;
        // Because of the same shift wrap, 0x40 matches spriteIndex 6, 0x10 matches 4 and 0x20
        // matches 5, along with any index 32 higher.
        int spriteBit = 1 << s.spriteIndex;

        // In levels 16–19, sprite 93 moves vertically by input at 4 px per frame instead of
        // falling.
        if (s.spriteIndex == 93 && level < 20 && level >= 16) s.deltaY = 4 * rawMoveY;

        if (Status.isStatusOf(mask, 1)) {
            pieceY = 0;
            s.deltaX = 0 + mode3 + bonusA + bonusB;
            if ((spriteBit & 0x40) != 0) {
                if (s.animationIndex != 5 && rawMoveY == -1) { pieceY = rawMoveX; applyMove(s, 2, rawMoveX, rawMoveY); }
            } else {
                if (rawMoveY == -1) { pieceY = rawMoveX; if (s.spriteIndex == 93 && level < 20 &&  level >= 16) { applyMove(s, 7, rawMoveX, rawMoveY); s.deltaY = -1 * 4; } else applyMove(s, 2, rawMoveX, rawMoveY); }
            }
            if (s.deltaY > 0 ) {
                if (s.spriteIndex == 93 && level < 20 &&  level >= 16) { applyMove(s, 7, rawMoveX, rawMoveY); s.deltaY = 1 * 5; }  else applyMove(s, 3, rawMoveX, rawMoveY);
            }
            if (rawMoveX != 0)    {
                if (s.spriteIndex == 93 && level < 20 &&  level >= 16) { applyMove(s, 7, rawMoveX, rawMoveY); s.deltaY = 1 * 1; }
                else applyMove(s, 1, rawMoveX, rawMoveY);
            }
        }

        if (Status.isStatusOf(mask, 512)) {
            s.deltaX = 0;
            if (deltaX != 0) s.setAnimation(10, 0);
        }

        if (Status.isStatusOf(mask, 1024)) {
            // This state's speed comes from the Board's deltaX, which is cleared every frame
            // unless keepDelta is set.
            s.deltaX = deltaX * 4;
            if (deltaX == 0) s.setAnimation(9, 0);
        }

        if (Status.isStatusOf(mask, 2048)) {
            s.visible = (frame % 2 == 0);
        }

        if (Status.isStatusOf(mask, 2)) {
            // Sprite 93 walks at 4 in levels 16–19 and 2 elsewhere. Other sprites use the reverse.
            s.deltaX = (s.spriteIndex == 93 ? rawMoveX * ((level < 20 && level >= 16 )? 4 : 2) : rawMoveX * ((level < 20 && level >= 16 )? 2 : 4)) + mode3 + bonusA + bonusB;
            if (rawMoveX == 0) { if (player.spriteIndex == 91 && jumpArmed) s.setAnimation(7, 0); else applyMove(s, 0, rawMoveX, rawMoveY); }
            if ((spriteBit & 0x40) != 0) {
                if (s.animationIndex != 5 && rawMoveY == -1) { pieceY = rawMoveX; applyMove(s, 2, rawMoveX, rawMoveY); }
            } else {
                if (rawMoveY == -1) { pieceY = rawMoveX; applyMove(s, 2, rawMoveX, rawMoveY); }
            }
            if (s.deltaY > 0) applyMove(s, 3, rawMoveX, rawMoveY);
        }

        if (Status.isStatusOf(mask, 4)) {
            if (rawMoveX != 0) pieceY = rawMoveX;
            // pieceY keeps the last horizontal input, so an airborne sprite keeps drifting without
            // a key held. Sprite 93 and the others swap speeds 5 and 2 in levels 16–19.
            s.deltaX = s.spriteIndex == 93 ? pieceY * ((level < 20 && level >= 16 )? 5 :2) + mode3 : pieceY * ((level < 20 && level >= 16 )?  2 : 5) + mode3;
            if (s.deltaY >= 0) applyMove(s, 3, rawMoveX, rawMoveY);
        }

        if (Status.isStatusOf(mask, 8)) {
            if (rawMoveX != 0) pieceY = rawMoveX;
            s.deltaX = pieceY * 5 + mode3;
            if (s.deltaY == 0) { if (player.spriteIndex == 91 && jumpArmed) s.setAnimation(7, 0); else applyMove(s, 0, rawMoveX, rawMoveY); }
        }

        if (Status.isStatusOf(mask, 16)) {
            s.deltaX = (s.flipBits == 0 ? -4 : 4) + mode3 + bonusA + bonusB;
            if (s.deltaY == 0) { if (player.spriteIndex == 91 && jumpArmed) s.setAnimation(7, 0); else applyMove(s, 0, rawMoveX, rawMoveY); }
        }

        if (Status.isStatusOf(mask, 32)) {
            s.deltaX = bonusA + bonusB;
            if (s.frameIndex == 2) {
                if ((spriteBit & 0x10) != 0) createEffect(23, 0, s.x + s.getBoxLeft(2) + s.getBoxWidth(2), s.y + s.getBoxTop(2) + s.getBoxWidth(2), s.flipBits, 0, -12, (byte)3);
                if ((spriteBit & 0x20) != 0) {
                    createEffect(24, 0, s.x + s.getBoxLeft(2) + s.getBoxWidth(2), s.y + s.getBoxTop(2) + s.getBoxWidth(2), s.flipBits, 0, 0, (byte)3);
                    s.deltaX = (s.flipBits == 0 ? -4 : 4) + mode3;
                    s.deltaY = -5;
                }
            }
            if ((spriteBit & 0x40) != 0) {
                if (cooldown3-- >= 0) {
                    s.deltaX = (s.flipBits == 0 ? 10 : -10) + mode3;
                    if (rawMoveY == -1) { applyMove(s, 6, rawMoveX, rawMoveY); }
                } else if (cooldown3 < 0){
                    cooldown3 = 20;
                    applyMove(s, 0, rawMoveX, rawMoveY);
                }
            }
            // The shift uses only the low five bits of spriteIndex, so 91, 92 and 93 map to bits
            // 27, 28 and 29 (0x8000000, 0x10000000, 0x20000000). This test picks those three
            // sprites. Indices 27–29 and 59–61 would match too.
            if ((spriteBit & (0x8000000 | 0x10000000 | 0x20000000)) != 0) {
                if ((spriteBit & 0x10000000) != 0 && s.frameIndex == 1) createEffect(105, 0, s.x + (s.flipBits == 0 ? 1 : -1) * 15, s.y, s.flipBits, 0, 0, (byte)4);
                if (s.frameIndex == s.frameSequence.length - 1) {
                    if (rawMoveY <= 0 && s.deltaY <= 0) {
                        if (rawMoveY < 0 && s.deltaY == 0) { applyMove(s, 2, rawMoveX, rawMoveY); }
                        else if (rawMoveY == 0) {
                            if (rawMoveX != 0) applyMove(s, 1, rawMoveX, rawMoveY); else if (player.spriteIndex == 91 && jumpArmed) s.setAnimation(7, 0); else applyMove(s, 0, rawMoveX, rawMoveY);
                        }
                    } else { s.setAnimation(3, 0); }
                }
                // Sprites 91–93 get an extra frame step here on top of their normal animation.
                resolveCollisions(s, 2, 5, 1, false, (byte)0, (short)0);
                s.advanceFrame();
            }
        }

        if (Status.isStatusOf(mask, 64)) {
            s.deltaX = bonusA + bonusB;
            if ((spriteBit & 0x8000000) != 0 && s.frameIndex == s.frameSequence.length - 1) applyMove(s, 0, rawMoveX, rawMoveY);
            if ((spriteBit & 0x10000000) != 0) {
                updateBlink(s);
                // Created only while carried is null. If createEffect returns null, it is retried
                // on the next frame 0.
                if (s.frameIndex == 0 && carried == null) { carried = createEffect(106, 0, s.x, s.y, s.flipBits, 0, 0, (byte)4); }
                if (rawMoveY == -1) { s.deltaY = -10; }
            }
            if ((spriteBit & 0x40) != 0) {
                s.deltaX = (s.flipBits == 0 ? (level < 20 && level >= 16  ? 5 : 10) : (level < 20 && level >= 16 ? -5 : -10)) + mode3;
                resolveCollisions(s, 2, 5, 1, false, (byte)0, (short)0);
            }
            // Back to move 0 on landing, except when the player is 92 or s is 91. cooldown3 is
            // reset so the next dash gets its full length.
            if (s.deltaY == 0 && player.spriteIndex != 92 && s.spriteIndex != 91) { cooldown3 = 20; applyMove(s, 0, rawMoveX, rawMoveY); }
        }

        if (Status.isStatusOf(mask, 128)) {
            if (s.spriteIndex == 91 && jumpArmed) {
                s.deltaX = 0 + mode3 + bonusA + bonusB;
                if (rawMoveX != 0) applyMove(s, 1, rawMoveX, rawMoveY);
                if (rawMoveY == -1) { pieceY = rawMoveX; applyMove(s, 2, rawMoveX, rawMoveY); }
                if (s.deltaY > 0) applyMove(s, 3, rawMoveX, rawMoveY);
            } else if (s.spriteIndex == 93 && level < 20 &&  level >= 16) {
                s.deltaX = 4 * rawMoveX;
                if (rawMoveX == 0 && rawMoveY == 0)
                    applyMove(s, 0, rawMoveX, rawMoveY);
            } else {
                s.deltaX = s.flipBits == 0 ? -4 : 4 + bonusA + bonusB;
                // Landing takes two grounded frames. The first sets unusedU to 1, and the second
                // switches to move 0. That second frame returns early, skipping removal, the fall
                // check and checkSprite.
                if (s.unusedU == 1 && s.deltaY == 0) {
                    cooldown3 = 20; s.unusedU = 0;
                    applyMove(s, 0, rawMoveX, rawMoveY);
                    return;
                } else if (s.unusedU == 0 && s.deltaY == 0) { s.unusedU = 1; }
            }
        }

        if (Status.isStatusOf(mask, 256)) {
            if ((s != null) && s.frameIndex == s.frameSequence.length - 1) {
                if (s.parent != null) {
                    ObjectLists.unlink(s);
                }
                // idx must be s's current position in list 8, or the wrong entry is removed. s is
                // still used below after removal.
                ObjectLists.removeAt(8, idx);
                // Removing the finishing sprite during play sends screen 1 on to screen 2.
                if (GameCanvas.currentScreen == 1) GameCanvas.setPendingAndGo(2);
            }
        }

        // A sprite 100 px below the map bottom is killed.
        if (s.y >= map.height + 100) {
            killSprite(s, 8);
        }

        checkSprite(s, rawMoveX, rawMoveY, true);
    }

    /**
     * 处理攻击键与 0 键：按当前动画状态发动技能，
     * pendingMove 为 false 时每次消耗三分之一的最大能量。
     */
    private final void handleCollision(Sprite p, int dirX, int dirY) {
        // A 134217728 press counts only inside the rectangle of the view origin and size with 50
        // px taken off the height.
        if (GameCanvas.isPressed(262176)  || (GameCanvas.isPressed(134217728) && isTouchIn(LIMIT, ORIGIN_Y, STAGE_RANGE, AREA_HEIGHT - 50)) ) {
            switch (p.animationIndex) {
                case 0: case 1: case 2: case 3: case 7: case 10:
                    // An armed sprite 91 spends jumpArmed instead of energy and spawns effect 49
                    // 30 px above.
                    if (jumpArmed && p.spriteIndex == 91) {
                        jumpArmed = false;
                        p.setAnimation(6, 0);
                        createEffect(49, 0, p.x + p.getBoxLeft(1) + (p.flipBits == 1? 0 : p.getBoxWidth(1)), p.y - 30, p.flipBits, 0, 0, (byte)3);
                        break;
                    }
                    if (!pendingMove) {
                        // The cost is maxEnergy / 3 in integer division, and energy must be
                        // strictly greater than it. With maxEnergy 30 the cost is 10, so energy 10
                        // cannot cast.
                        if (energy > maxEnergy / 3) {
                            energy -= maxEnergy / 3; player.unusedE[1] = energy;
                            if (p.animationIndex != 2 && p.animationIndex != 3) {
                                applyMove(p, 5, dirX, dirY);
                            } else { p.setAnimation(5, 0); if (p.deltaY == 0) { p.deltaY = 3; } }
                        }
                    } else {
                        if (p.animationIndex != 2 && p.animationIndex != 3) {
                            applyMove(p, 5, dirX, dirY);
                        } else { p.setAnimation(5, 0); if (p.deltaY == 0) { p.deltaY = 3; } }
                    }
                    break;
            }
        } else if (GameCanvas.isPressed(128) && p.spriteIndex == 92) {
            // cooldown3 is reset on any 128 press by sprite 92, even when the state or energy
            // blocks the skill.
            cooldown3 = 20;
            switch (p.animationIndex) {
                case 0: case 1: case 2: case 3: case 7: case 10:
                    if (!pendingMove) {
                        if (energy > maxEnergy / 3) {
                            energy -= maxEnergy / 3; player.unusedE[1] = energy;
                            applyMove(p, 6, dirX, dirY);
                        }
                    } else {
                        applyMove(p, 6, dirX, dirY);
                    }
                    break;
            }
        }
    }

    /**
     * 对精灵施加重力与平台修正，并在场景中移动它
     * @param s      待处理精灵
     * @param dirX  X 方向输入
     * @param dirY  Y 方向输入
     * @param checkDirection 是否在动画状态 0–3、7 时调用 reverseDirection
     * @return 总是 true
     */
    private final boolean checkSprite(Sprite s, int dirX, int dirY, boolean checkDirection) {
        return moveSprite(s, dirX, dirY, checkDirection, true);
    }

    /**
     * 对精灵施加重力、与 76 号精灵的碰撞修正、场景移动及镜头边界限制
     * @param s          待处理精灵
     * @param dirX     X 方向输入
     * @param dirY     Y 方向输入
     * @param checkDirection 是否在动画状态 0–3、7 时调用 reverseDirection
     * @param moveOnMap 是否由场景移动精灵
     * @return 总是 true
     */
    private final boolean moveSprite(Sprite s, int dirX, int dirY, boolean checkDirection, boolean moveOnMap) {
        int sprMask = 1 << s.animationIndex;
        // 重力：第 16–19 关的 93 号角色不受重力
        s.deltaY += s.spriteIndex == 93  && level < 20 && level >= 16? 0 : 4;

        // 动画状态 0–3、7 时调用 reverseDirection（cavalryEffect 除外）
        if (checkDirection && (sprMask & 0x8F) != 0 && s != cavalryEffect) {
            reverseDirection(s, dirX);
        }

        int n = ObjectLists.lists[10].length;
        // The list is walked backwards. Each sprite 76 overwrites deltaX and deltaY, so with
        // several of them each clamp starts from the previous one's result. This happens before
        // moveActor, so the clamp applies to this frame's move.
        while (--n >= 0) {
            Sprite o = ObjectLists.lists[10][n];
            if (o.spriteIndex == 76) {
                s.deltaX = Stage.clampSideMove(s, o);
                s.deltaY = Stage.clampUpMove(s, o);
            }
        }

        if (moveOnMap) {
            map.moveActor(s);

            // Sprite 6 stopped horizontally during move 5 ends in move 7 with a fresh cooldown.
            if (s.spriteIndex == 6 && s.animationIndex == 5 && s.deltaX == 0){ cooldown3 = 20;
                applyMove(s, 7, dirX, dirY); }
        }

        // 限制在镜头水平范围内
        if (GameCanvas.currentScreen != 8) {
            // Keeps x at least 12 px inside the camera edges. For example, cameraX 100 and
            // viewWidth 240 allow x from 112 to 328. Only the position is reset; deltaX is left as
            // it is.
            if (s.x + s.deltaX <= Stage.cameraX + 12 ) s.setPosition(Stage.cameraX + 12 , s.y);
            if (s.x + s.deltaX >= Stage.cameraX + Stage.viewWidth - 12) s.setPosition(Stage.cameraX + Stage.viewWidth - 12, s.y);
            // In levels 16–19, sprite 93 is held from rising past its pivot.
            if (s.spriteIndex == 93 && level < 20 && level >= 16 && (s.y + s.deltaY) <= s.pivotY) s.setPosition(s.x, Stage.cameraY + s.pivotY);
        }
        return true;
    }

    // ===== Effects & Ancillary Creation =====

    /**
     * 生成特效精灵并加入列表 4
     * @param spriteIndex 精灵类型
     * @param animation 动画索引
     * @param x 起始 x
     * @param y 起始 y
     * @param flipFlag 1=水平翻转
     * @param deltaX x 方向移动量（像素/帧）
     * @param deltaY y 方向移动量（像素/帧）
     * @param layerIndex 传给 Sprite.create 的参数
     * @return 创建的效果精灵，创建失败时可能为 null
     */
    private final Sprite createEffect(int spriteIndex, int animation, int x, int y, int flipFlag, int deltaX, int deltaY, byte layerIndex) {
        Sprite effect = null;
        // Any exception leaves effect null, and the sprite is not added to list 4. Callers must
        // allow a null return.
        try {
            effect = Sprite.create(spriteIndex, x, y, layerIndex);
            if (flipFlag == 1) { effect.toggleFlip(1); }
            effect.unusedD = new byte[1];
            effect.setAnimation(animation, 0);
            effect.deltaX = deltaX;
            effect.deltaY = deltaY;
            ObjectLists.add(4, effect);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return effect;
    }

}
