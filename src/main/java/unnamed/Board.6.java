package unnamed;

// This file holds one section of the Board class, covering its main update loop,
// stage and battle flow, sprite creation and movement, and level map rotation.
// Some of the members the code below calls are declared in other sections, among them:
//   private void openMenu()
//   private final void exitStage()
//   private final void tickState()
//   private static void beginRound()
//   private void restartRound()
//   private final void clearMessage()
//   private final void layoutSprites()
//   private final void updateMovement()
//   private final void saveCheckpoint()
//   private final void updateGroup0()
//   private final void updateGroup1()
//   private final void updateGroup2()
//   private final void updateGroup3()
//   private final void updateGroup4()
//   private final void updateGroup5()
//   private final void updateGroup6()
//   private final void updateGroup7()
//   private final void updateGroup8()
//   private final void updateGroup10()
//   private final void updateGroup11()
//   private final void updateBlink()
//   private void resetGame()
//   private static void changeMode(int mode)
//   private static void updateVisibility(SpriteObject sprite, int margin)
public final class Board implements Scene, Drawable, MapResources {
    public LevelMap map;
    public ObjectLists spriteManager;
    public SpriteObject player;
    public SpriteObject cursor;
    public SpriteObject enemy;
    public SpriteObject avatar;
    public ScriptPlayer keyListener;
    public final static int LIMIT=GameCanvas.viewX;
    public final static int ORIGIN_Y=GameCanvas.viewY;
    public final static int STAGE_RANGE=GameCanvas.viewWidth;
    public static int level;
    public static int countdown3;//最远关卡存档区间0
    
   public static boolean paused2 = false; 
   public ImageList tileA;
   public ImageList backLayer;
   public ImageList display;
   public ImageList audio;
   public ImageList animations;
   public ImageList tileC;
    private ScrollText progressBar;
    private short textIndex;
    private int pendingAction;
    public String[]labels2;
   public SpriteObject activeSprite = null;
    public int[] keySequence = {2, 4, 6, 5};
    public int count = 0;
    public int secondaryCount = 0;
    public int tertiaryCount = 0;
    public boolean optionFlag = false;
    public boolean secondOptionFlag = false;
    public String statusText = "";
    public int statusValue = 0;
    public ImageList overlayImages;
    public SpriteObject focus;
    public SpriteObject moveTo;
    public int focusOffsetX;
    public int focusOffsetY;
    private ScrollText advanceIcon;
    private int moveSpeed = 0;
    public String[] labels;
    private int gap = 0;
    public static int globalCounter = 0;
    public boolean paused = false;
    public GameCanvas game;
    public static boolean resultShown = false;
    public int battleState = 0;
    public int frame;
    public boolean idleFlag;
    public static int savedCameraX = 0;
    public static int savedCameraY = 0;
    /**
     * Starts at 4. It changes by one per map quarter turn and is set to 0 on replay or restart.
     */
    public static byte difficulty = 4;
    private boolean fastMode;
    private int lineCount;
    private int score2;
    private int combo;
    private int pointerY;
    private boolean dying;
    public SpriteObject cavalryEffect;
    public SpriteObject secondaryEffect;
    private int effectTimer;
    private byte mode3;
    public SpriteObject boss;
    public SpriteObject companion;
    private boolean boardDirty;
    public SpriteObject bossUnit;
    public static boolean wasSeen = false;
    public static byte stance = 1;
    public static byte skipFlag = 0;
    public static byte holdTimer = 0;
    public int countdown;
    public int defaultLives;
    public int lives;
    public int moveCount;
    public boolean inBonusRound;
    private boolean flagA;
    private byte animA;
    private short energyA;
    private short energy;
    private short maxEnergy;
    private byte flags;
    private int countdown2;
    private int hitCount;
    private int blinkCount2;
    private boolean blinkFlag;
    private boolean debugMode;
    private boolean loaded;
    private int mapOffset;
    private int nameWidth;
    private int padding;
    private int fontHeight;
    

    public final void update() {
        this.frame++;
        if (GameCanvas.stageUnlocks != null) {
            // The unlock dialog takes over the frame. On -2 the stage is kept on screens 4 and 5
            // and on levels 5, 14 and 15. 0 closes the dialog for good by clearing stageUnlocks. 1
            // saves and stays. Any other value keeps the dialog open.
            switch (this.game.tick()) {
                case -2:
                    this.game.leaveScene();
                    if (GameCanvas.currentScreen != 4 && GameCanvas.currentScreen != 5 && level != 14 && level != 15 && level != 5) {
                        this.exitStage();
                        return;
                    }
                    return;
                case 0:
                    this.game.leaveScene();
                    GameCanvas.stageUnlocks = null;
                    this.exitStage();
                    break;
                case 1:
                    this.clearMessage();
                    GameCanvas.saveData(1);
                    return;
            }
        } else if (GameCanvas.paused) {
            if (! this.idleFlag) {
                this.idleFlag = true;
            }
            if (this.debugMode) {
                if (this.loaded) {
                    // Slides mapOffset out by a step that grows by 3 each frame, capped at
                    // nameWidth. Example from 0 with padding 0: offsets 3, 9, 18 and so on.
                    this.mapOffset = (this.mapOffset + (this.padding += 3)) > this.nameWidth ? this.nameWidth : (this.mapOffset + this.padding);
                    if (this.mapOffset == this.nameWidth) {
                        // While held at nameWidth, fontHeight counts hold frames; loaded turns
                        // false once the decremented value reaches 0, or at once if it was already
                        // 0 or less. padding is reset to 15 each held frame.
                        this.loaded = ((this.fontHeight--) <= 0 ? 0 : this.fontHeight) != 0;
                        this.padding = 15;
                    }
                } else {
                    // The slide back grows its step by 2 per frame and stops at 0, which ends the
                    // debugMode animation.
                    this.mapOffset -= (this.padding += 2);
                    if (this.mapOffset <= 0) {
                        this.mapOffset = 0;
                        this.debugMode = false;
                    }
                }
            }
            if (GameCanvas.isPressed(-1) || GameCanvas.hasDialog(Widget.TYPE_5)) {
                GameCanvas.paused = false;
                this.idleFlag = false;
                if (GameCanvas.currentScreen != 4 && GameCanvas.currentScreen != 5) {
                    this.exitStage();
                }
                // Levels 7, 13 and 22 switch to mode 1, levels below 7 to mode 3, other levels
                // below 22 to mode 4. Levels above 22 keep the current mode.
                if (level == 7 || level == 22||level == 13) {
                        changeMode(1);
                    } else {
                        if (level < 7) {
                            changeMode(3);
                            return;
                        }
                     
                       else if (level < 22) {
                           changeMode(4);
                            return;
                        }
                       
                       else if (level < 13) {
                           changeMode(4);
                            return;
                        }
                    }
                }
            
        } else {
            switch (GameCanvas.currentScreen) {
                case 1:
                    // Each flag is cleared before saving, so its message and save happen once.
                    if (GameCanvas.petUnlockPending && ObjectLists.lists[9].length == 1) {
                        GameCanvas.petUnlockPending = false;
                        GameCanvas.setSecondByte(0, GameCanvas.petCount);
                        GameCanvas.saveData(1);
                        this.showMessage("\u4e00\u4e2a\u65b0\u7684\u5ba0\u7269\u5df2\u89e3\u9501\uff01", 0x28);
                    }
                    // The challenge unlock applies while challengeMode is still 0. It is set to 3
                    // and written to second-byte slot 1.
                    if (GameCanvas.challengeUnlockPending && GameCanvas.challengeMode == 0) {
                        GameCanvas.challengeUnlockPending = false;
                        GameCanvas.challengeMode = 3;
                        GameCanvas.setSecondByte(1, GameCanvas.challengeMode);
                        GameCanvas.saveData(1);
                        this.showMessage("\u6311\u6218\u6a21\u5f0f\u5df2\u89e3\u9501\uff01", 0x28);
                    }
                    // Outside levels 5, 14 and 15, the camera is stored in savedCameraX/Y before
                    // being moved to 16, 40, so it can be put back later.
                    if ((GameCanvas.isPressed(65536) || GameCanvas.hasDialog(Widget.TYPE_3)) && this.inBonusRound) {
                        if (level == 5 || level ==14||level == 15) {
                            GameCanvas.goScreen(2);
							 GameCanvas.setPendingScreen(1);
                        }else{
								savedCameraX = LevelMap.cameraX;
								savedCameraY = LevelMap.cameraY;
								LevelMap.cameraX = 16;
								LevelMap.cameraY = 40;
							this.game.enterScene(2, 0, 100); 
							}
                        return;
                    }
                    if (GameCanvas.isPressed(1)) {
                        this.openMenu();
                        return;
                    }
                    if (GameCanvas.isPressed(131072) || GameCanvas.hasDialog(Widget.TYPE_4)) {
                        GameCanvas.setPaused(true);
                    }
                    this.tickState();
                    this.refreshAll();
                   // Levels 5, 14 and 15 are timed. lives follows the timer each frame, and the
                   // round ends when it reaches 0 while list 2 still has sprites.
                   if (level == 5 || level == 14 || level==15) {
                        this.lives = this.tickTimer();
                        if (this.lives <= 0 && ObjectLists.lists[2].length != 0) {
                            this.inBonusRound = false;
                        }
                        if (! this.inBonusRound) {
                            // Both replay and restart reset difficulty to 0, undoing the turn
                            // count kept by rotateMap.
                            if (GameCanvas.isAnyActive(65536)) {
                                difficulty = 0;
                                this.enterStage(level);
                            } else {
                                if (GameCanvas.isAnyActive(131072)) {
                                   difficulty = 0;
                                    this.restartRound();
                                }
                            }
                        }
                        // The background scrolls on every frame of these levels; map turns are
                        // allowed only during the bonus round.
                        this.game.scrollBackground();
                        if (this.inBonusRound) {
                            this.scrollMap();
                        }
                    }
                    // While the player's spriteIndex is not 3, list 3 is emptied every frame.
                    if (this.player != null && this.player.spriteIndex != 3) {
                        ObjectLists.lists[3] = (new SpriteObject[0]);
                        return;
                    }
                    break;
                case 2:
                    this.updateBlink();
                    // The first even tick only arms blinkFlag. After that, every even tick cycles
                    // blinkCount2 through 1, 2, 0.
                    if (! blinkFlag && Flags.tickCount % 2 == 0) {
                        blinkFlag = true;
                    } else {
                        if (Flags.tickCount % 2 == 0) {
                            blinkCount2 = (++blinkCount2 > 2 ? 0 : blinkCount2);
                        }
                        if (Flags.tickCount % 20 == 0) {
                            // The old value is tested, so countdown2 = 2 restarts the stage group
                            // on the fourth 20-tick check (2, 1, 0, then -1).
                            if (countdown2 -- < 0) {
                                hitCount = 0;
                                resetStageGroup();
                                this.enterStage(level);
                                GameCanvas.goScreen(2);
                            } else {
                                new StringBuffer("\u65f6\u95f4\u5728\u8d70: ").append(countdown2).toString();
                            }
                        }
                    }
                    // After more than three continues the confirm key is ignored. Once blinkFlag
                    // is set this decrement runs on the same 20th tick as the one above, so
                    // countdown2 falls by two per check.
                    if (hitCount > 3) {
                        if (Flags.tickCount % 20 == 0) {
                            if (countdown2-- <0 ) {
                                resetStageGroup();
                                this.enterStage(level);
                                GameCanvas.goScreen(2);
                            } else {
                                new StringBuffer("\u65f6\u95f4\u5728\u8d70: ").append(countdown2).toString();
                            }
                        }
                    } else {
                        // A continue restores battle stats through prepareBattle, drops the boss
                        // unit from list 9 and queues screen 8 before the level-based mode switch.
                        if (GameCanvas.isPressed(327712) || GameCanvas.hasDialog(Widget.TYPE_1)) {
                            hitCount++;
                            this.prepareBattle();
                            flagA = true;
                            dying = true;
                            if (bossUnit != null ) {
                                this.spriteManager.remove(9, bossUnit);
                                this.bossUnit = null;
                                
                            }
                            GameCanvas.setPendingScreen(8);
                         
                        if (level == 7 || level == 22||level == 13) {
                        changeMode(1);
                    } else {
                        if (level < 7) {
                            changeMode(3);
                            return;
                        }
                     
                       else if (level < 22) {
                           changeMode(4);
                            return;
                        }
                       
                       else if (level < 13) {
                           changeMode(4);
                            return;
                        }
                    }
                        } else {
                            // Declining rewinds level to the start of its stage group and
                            // re-enters it from there.
                            if (GameCanvas.isPressed(131072) || GameCanvas.hasDialog(Widget.TYPE_2)) {
                                this.resetGame();
                                resetStageGroup();
                                this.enterStage(level);
                                GameCanvas.goScreen(2);
                                if (this.bossUnit != null) {
                                    this.spriteManager.remove(9, this.bossUnit);
                                    this.bossUnit = null;
                                }
                            }
                        }
                    }
                    return;
                case 4:
                case 5:
                    if (this.progressBar.updateScroll() || GameCanvas.isPressed(-1)) {
                        this.tileC = null;
                        GameCanvas.queueScreen(2);
                    }
                    return;
                case 6:
                    this.updateMovement();
                    this.refreshAll();
                    if (this.progressBar != null && this.progressBar.updateScroll()) {
                        // When every label has been shown, pendingAction picks the next screen.
                        // Actions 31 and 32 wait for a key; 26 also recenters the camera on the
                        // boss x and the player y.
                        if (this.textIndex >= this.labels2.length) {
                            if (this.pendingAction == 41 || this.pendingAction == 34 || this.pendingAction == 25 || this.pendingAction == 26 || this.pendingAction == 45 || this.pendingAction == 46) {
                                fastMode = false;
                                flagA = false;
                                if (this.pendingAction == 26) {
                                    paused2 = false;
                                    this.map.followCamera(this.boss.x, this.player.y, 25, 25);
                                }
								GameCanvas.setPendingScreen(1);
                            } else {
                                if (this.pendingAction == 31) {
                                    if (GameCanvas.isPressed(65536)) {
                                        this.enterStage(level - 1);
                                        return;
                                    }
                                } else {
                                    if (this.pendingAction == 32) {
                                        if (GameCanvas.isPressed(262144) || GameCanvas.isPressed(32)) {
                                            GameCanvas.setPendingScreen(1);
                                        }
                                    } else {
                                        if (this.pendingAction == 47) {
                                            GameCanvas.setPendingScreen(10);
                                        } else {
                                            if (this.pendingAction == 48) {
                                                this.enterStage(8);
                                            } else {
                                                if (this.pendingAction == 49) {
                                                    GameCanvas.setPendingAndGo(5);
                                                } else {
                                                    if (this.pendingAction == 50) {
                                                        this.enterStage(14);
                                                    } else {
                                                        GameCanvas.setPendingScreen(1);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // textIndex advances after layout, so labels2 entries are shown in
                            // order, one per finished scroll.
                            this.progressBar.layoutText(this.labels2[this.textIndex]);
                            this.textIndex++;
                        }
                    } else {
                        // Action 31 can also return to screen 1 with key 131072 before the scroll
                        // reports done.
                        if (this.pendingAction == 31 && this.textIndex >= this.labels2.length && GameCanvas.isPressed(131072)) {
                            GameCanvas.setPendingScreen(1);
                        }
                    }
                    return;
                case 7:
                    this.updateMovement();
                    this.tickState();
                    this.refreshAll();
                    // Advancing needs flag bits 2 and 4 together, plus a finished scroll. With
                    // paused set, labels are stepped through up to the last one before the outcome
                    // is applied.
                    if ((this.flags & 2) != 0 && (this.flags & 4) != 0 && GameCanvas.isPressed(262176) && this.advanceIcon.updateScroll()) {
                        flagA = false;
                        if (paused && this.gap < this.labels.length - 1) {
                            this.gap++;
                            this.advanceIcon.layoutText(this.labels[this.gap]);
                        } else {
                            fastMode = false;
                            paused2 = false;
                            // moveSpeed also holds the id of the move begun in case 15. Values
                            // 0-4, 7, 9, 18 and 19 start a round; 9 and 7 first set battleState to
                            // 5 and 7. 5 spawns a pickup 20 px above the player's pivot, and 6 and
                            // 11 pick a pet.
                            if (this.moveSpeed != 0 && this.moveSpeed != 1 && this.moveSpeed != 2 && this.moveSpeed != 3 && this.moveSpeed != 4 && this.moveSpeed != 9 && this.moveSpeed != 19 && this.moveSpeed != 18 && this.moveSpeed != 7) {
                                if (this.moveSpeed == 5) {
                                    GameCanvas.setPendingScreen(13);
                                    // count indexes keySequence and must stay in 0..3.
                                    this.activeSprite = this.spawnPickup(this.player.x, this.player.y - this.player.pivotY - 20, this.keySequence[this.count], (byte)0);
                                } else {
                                    if (this.moveSpeed == 6) {
                                        this.setTargetPet((byte)1);
                                    } else {
                                        if (this.moveSpeed == 11) {
                                            this.setTargetPet((byte)4);
                                        }
                                    }
									GameCanvas.setPendingScreen(1);
                                }
                            } else {
                                if (this.moveSpeed == 9) {
                                    this.battleState = 5;
                                }
                                if (this.moveSpeed == 7) {
                                    this.battleState = 7;
                                }
                                beginRound();
                            }
                        }
                    }
                    // Key 1 skips the remaining labels and applies the same outcome at once.
                    if ((this.flags & 2) != 0 && (this.flags & 4) != 0 && GameCanvas.isPressed(1)) {
                        flagA = false;
                        fastMode = false;
                        paused2 = false;
                        if (this.moveSpeed != 0 && this.moveSpeed != 1 && this.moveSpeed != 2 && this.moveSpeed != 3 && this.moveSpeed != 4 && this.moveSpeed != 9 && this.moveSpeed != 19 && this.moveSpeed != 18 && this.moveSpeed != 7) {
                            if (this.moveSpeed != 5) {
                                if (this.moveSpeed == 6) {
                                    this.setTargetPet((byte)1);
                                } else {
                                    if (this.moveSpeed == 11) {
                                        this.setTargetPet((byte)4);
                                    }
                                }
                                GameCanvas.setPendingScreen(1);
                            } else {
                                GameCanvas.setPendingScreen(13);
                                this.activeSprite = this.spawnPickup(this.player.x, this.player.y - this.player.pivotY - 20, this.keySequence[this.count], (byte)0);
                            }
                        } else {
                            if (this.moveSpeed == 9) {
                                this.battleState = 5;
                            }
                            if (this.moveSpeed == 7) {
                                this.battleState = 7;
                            }
                            beginRound();
                        }
                    }
                    return;
                case 8:
                    this.updateMovement();
                    this.refreshAll();
                    return;
                case 9:
                    this.refreshAll();
					return;
                case 10:
                    this.updateMovement();
                    this.refreshAll();
                    // This runs on every frame the boss holds its second-to-last frame of
                    // animation 9.
                    if (boss.animationIndex==9 && boss.frameIndex==boss.frameSequence.length-2) {
					   spriteManager.remove(player.spriteIndex==3?3:8, player);
					   flagA=true;
					}

					 return;   

                case 11:
                    this.updateMovement();
                    this.refreshAll();
                    // Once the player is more than 20 px above the view top, it is removed and
                    // screen 5 follows.
                    if (this.player.y < LevelMap.cameraY - 20) {
							spriteManager.remove(8, player);
                        GameCanvas.setPendingAndGo(5);
                    }
                    return;
                case 13:
                    if (GameCanvas.isPressed(1)) {
                        GameCanvas.setPendingScreen(1);
                        // Removes the pickup spawned when moveSpeed was 5.
                        this.spriteManager.removeObject(this.activeSprite);
                        this.activeSprite = null;
                    }
                    this.tickState();
                    this.refreshAll();
                    return;
                case 15:
                    if (GameCanvas.isPressed(65536) || GameCanvas.hasDialog(Widget.TYPE_3)) {
                        this.game.enterScene(2, 0, 100);
                        return;
                    }
                    this.tickState();
                    this.refreshAll();
                    this.keyListener.init();
                    // Each time both command queues drain, the next camera move starts and
                    // battleState advances. The chain is 1, 2, 3 and then a state that returns to
                    // screen 1; 5 and 7 each run one move the same way.
                    if (this.keyListener.activeCommands.size() == 0 && this.keyListener.commandQueue.size() == 0) {
                        resultShown = false;
                        if (this.battleState == 1) {
                            this.focus = this.player;
                            this.moveTo = this.player;
                            this.moveSpeed = 2;
                            this.paused = true;
                            this.startMove(this.focus, this.moveTo, this.moveSpeed, this.paused);
                        } else {
                            if (this.battleState == 3) {
                                this.focus = this.cavalryEffect;
                                this.moveTo = this.player;
                                this.moveSpeed = 4;
                                this.paused = true;
                                this.startMove(this.focus, this.moveTo, this.moveSpeed, this.paused);
                            } else {
                                if (this.battleState == 2) {
                                    this.focus = this.player;
                                    this.moveTo = this.cavalryEffect;
                                    this.moveSpeed = 3;
                                    this.paused = true;
                                    this.startMove(this.focus, this.moveTo, this.moveSpeed, this.paused);
                                } else {
                                    if (this.battleState == 5) {
                                        this.focus = this.cavalryEffect;
                                        this.moveTo = this.cavalryEffect;
                                        this.moveSpeed = 19;
                                        this.paused = false;
                                        this.startMove(this.focus, this.moveTo, this.moveSpeed, this.paused);
                                    } else {
                                        if (this.battleState == 7) {
                                            this.focus = this.cavalryEffect;
                                            this.moveTo = this.player;
                                            this.moveSpeed = 18;
                                            this.paused = true;
                                            this.startMove(this.focus, this.moveTo, this.moveSpeed, this.paused);
                                        } else {
                                            // State 4 also resets targetMode before cavalryEffect
                                            // is released.
                                            if (this.battleState == 4) {
                                                GameCanvas.targetMode = 0;
                                            }
                                            GameCanvas.setPendingScreen(1);
                                            this.cavalryEffect = null;
                                        }
                                    }
                                }
                            }
                        }
                        ++this.battleState;
                    }
                    // While screen 7 is pending, leftover commands are dropped and the state moves
                    // on.
                    if (GameCanvas.pendingScreen == 7 && (this.keyListener.activeCommands.size() != 0 || this.keyListener.commandQueue.size() != 0)) {
                        resultShown = false;
                        ++this.battleState;
                        this.keyListener.activeCommands.removeAllElements();
                        this.keyListener.commandQueue.removeAllElements();
                    }
            }
        }
    }

    /**
     * Needs cavalryEffect non-null after the entity is created. The pet count grows unless that
     * sprite's index is 0x5b, and the sprite is removed afterwards.
     */
    private void setTargetPet(byte target) {
        GameCanvas.targetMode = target;
        this.createEntityDefault(0x73, 0, this.player.x, this.player.y, this.player.flipBits, (byte)4, 0, 0);
        if (this.cavalryEffect.spriteIndex != 0x5b) {
            ++GameCanvas.petCount;
            GameCanvas.petUnlockPending = true;
        }
        this.spriteManager.removeObject(this.cavalryEffect);
        this.cavalryEffect = null;
    }

    /**
     * Rewinds level to the first stage of its group: 0-7 to 0, 8-14 to 8, 15-20 to 17, 21-23 to
     * 21. Higher levels keep both level and countdown3.
     */
    private static void resetStageGroup() {
        if (level <= 7) {
            level = 0;
            // countdown3 at -1 makes the next enterStage store the group start as the farthest
            // stage, unless cheats are on.
            countdown3 = -1;
 
        } else {
            if (level <= 14) {
                level = 8;
                countdown3 = -1;
              
            } else {
                if (level <= 20) {
                    level = 17;
                    countdown3 = -1;
                   
                } else {
                    if(level<=23){
                        level = 21;
                        countdown3 = -1;
                    }
                    
                }
            }
        }
    }

    /**
     * Called once per frame on the timed levels. countdown falls to 0, then resets to 15 and takes
     * one of defaultLives, so a life goes every 15 calls. defaultLives is not clamped and can pass
     * below 0.
     */
    private int tickTimer() {
        countdown = (-- countdown < 0?0:countdown);
        if (countdown == 0) {
            countdown = 15;
            defaultLives --;
        }
        return defaultLives;
    }

    /**
     * stance and skipFlag lose one per call and stop at 0. After a turn skipFlag is 2, so the next
     * call still sees 1 and ignores keys; a second turn can come two frames later at the earliest.
     */
    private void scrollMap() {
        stance = (byte)(-- stance < 0?0:stance);
        skipFlag = (byte)(-- skipFlag < 0?0:skipFlag);
        if (GameCanvas.isPressed(16400) && ! wasSeen && skipFlag == 0) {
            moveCount++;
            // Setting skipFlag here also blocks the direction-1 block below, so pressing both keys
            // in one frame gives a single turn.
            skipFlag = 2;
            stance = 1;
            this.rotateMap((byte)0);
            SpriteObject sprite;
            int tmpX;
            for (int i = 0; i <= ObjectLists.lists[2].length - 1; i++) {
                sprite = ObjectLists.lists[2][i];
                // Turns each list-2 sprite with the map. Example: mapPixelWidth 160, sprite at
                // (40, 30) with box 10 wide and 8 high gives x = 30 - 4 = 26, y = 160 - 40 + 5 =
                // 125.
                tmpX = sprite.y - (sprite.getBoxHeight(2)>>1);
                int tmpY = this.map.mapPixelWidth - sprite.x + (sprite.getBoxWidth(2)>>1);
                sprite.x = tmpX;
                sprite.y = tmpY;
            }
        }
        if (GameCanvas.isPressed(32832) && ! wasSeen && skipFlag == 0) {
            moveCount++;
            skipFlag = 2;
            stance = 1;
            this.rotateMap((byte)1);
            for (int i = 0; i <= ObjectLists.lists[2].length - 1; i++) {
                SpriteObject spriteTmp = ObjectLists.lists[2][i];
                // Mirror of the transform above using mapPixelHeight. Example: mapPixelHeight 160,
                // sprite at (26, 125), box 10 by 8 gives x = 160 - 125 + 4 = 39, y = 26 + 5 = 31.
                int tmpX = this.map.mapPixelHeight - spriteTmp.y + (spriteTmp.getBoxHeight(2)>>1);
                int tmpY = spriteTmp.x + (spriteTmp.getBoxWidth(2)>>1);
                spriteTmp.x = tmpX;
                spriteTmp.y = tmpY;
            }
            return;
        }
    }

    /**
     * Rebuilds both grids a quarter turn at a time: direction 0 moves old cell [r][c] to
     * [n-1-c][r], direction 1 moves it to [c][n-1-r]. The reads swap row and column, so with grids
     * of rowCount by columnCount this stays in bounds just for a square map.
     */
    private void rotateMap(byte dir) {
        int[][] newData = new int[this.map.rowCount][this.map.columnCount];
        byte[][] newCol = new byte[this.map.rowCount][this.map.columnCount];
        for (int d = 0; d < newData.length; d++) {
            for (int i = 0; i < newData[0].length; i++) {
                switch (dir) {
                    case 0:
                        newData[d][i] = this.map.tileIds[i][newData.length - d - 1];
                        // difficulty drops by one per direction-0 turn and rises by one per
                        // direction-1 turn, on the first cell, so it tracks the net number of
                        // quarter turns.
                        if (d == 0 && i == 0) {
                            difficulty--;
                        }
                        newCol[d][i] = this.map.collisionMap[i][newCol.length - d - 1];
                        break;
                    case 1:
                        if (d == 0 && i == 0) {
                            difficulty++;
                        }
                        newData[d][i] = this.map.tileIds[newData.length - i - 1][d];
                        newCol[d][i] = this.map.collisionMap[newCol.length - i - 1][d];
                }
            }
        }
        this.map.tileIds = newData;
        this.map.collisionMap = newCol;
    }

    /**
     * Shake and flash update before the sprite groups. layoutSprites runs last, after every group
     * update and saveCheckpoint.
     */
    private final void refreshAll(){
       this. map.updateShake();
       this.map.updateFlash();
       this.updateGroup1();
       this.updateGroup0();
       this.updateGroup5();
       this.updateGroup3();
       this.updateGroup6();
       this.updateGroup8();
       this.updateGroup2();
       this.updateGroup4();
       this. updateBlink();
       this.updateGroup7();
       this. updateGroup10();
       this. updateGroup11();
		this.saveCheckpoint();
       this.layoutSprites();
	   }
 /**
  * Slot 0 stores the farthest stage reached and grows only when cheats are off; slot 1 stores the
  * current stage. Both are written before saveData so the save holds them.
  */
 private final void enterStage(int stage) {
        SoundManager.stopAll();
        
        if(stage>countdown3&&!GameCanvas.cheatEnabled){
          countdown3 =stage;
          GameCanvas.setIntSlot(0, countdown3);
        new StringBuffer("存储最远关卡号为farthest_stageNumber： ").append(countdown3).toString();
       }
         level = stage;
        new StringBuffer("curStageNumber: ").append(level).toString();
     GameCanvas. setIntSlot(1, level);
        new StringBuffer("存入当前关卡: ").append(level).toString();
        GameCanvas.setPendingAndGo(3);
        this.clearMessage();
        GameCanvas.saveData(1);
    }

  

    /**
     * Screen 6 reads pendingAction once its text has finished.
     */
    private final void setPendingAction(int action) {
        this.pendingAction = action;
        GameCanvas.setPendingScreen(6);
    }

     /**
      * attackIdx 1 or 2 toggles the flip first. deltaX is then speedX as given when flipBits is 0,
      * or negated otherwise. unusedE gets three slots, which case 60 uses for its target. On an
      * exception the sprite is still returned, possibly not in list 1.
      */
     private final SpriteObject createPetSprite(int x,
            int y,
            int spriteIndex,
            int speedX,
            int speedY,
            int animId,
            byte attackIdx,
            byte flipFlag) {
				
        SpriteObject sprite = SpriteObject.create(x,y,spriteIndex,flipFlag);
			try {
				if(attackIdx == 1){
					sprite.toggleFlip(1);
				}
				
				if(attackIdx == 2){
					sprite.toggleFlip(2);
				}
				sprite.deltaX = sprite.flipBits == 0?speedX:-speedX;
				sprite.deltaY = speedY;

				sprite.setAnimation(animId, 0);
				sprite.unusedE = new short[3];
				 ObjectLists.add(1, sprite);
			}
			catch(Exception v2) {
				v2.printStackTrace();
			}

        return sprite;
    }

	private final SpriteObject createSpriteAt(int x, int y,int spriteIndex, int animId, byte attackIdx, byte flipFlag) {
        return this.createPetSprite(x,y,spriteIndex,0, 0, animId, attackIdx, flipFlag);
    }
/**
 * Sprites outside the view widened by 30 px on every side get no type update this frame.
 */
private final   void updateInView(SpriteObject sprite, int index) {
        updateVisibility(sprite,30);
   if(sprite.x>LevelMap.cameraX-30 && sprite. x<LevelMap.cameraX+LevelMap.viewWidth+30){                
   if(sprite.y <LevelMap.cameraY-30||sprite.y>LevelMap.cameraY+LevelMap.viewHeight+30){		  return;
	}
    }
      else {	  
	  return;
	  }
	switch(sprite.spriteIndex) {
        case 56: {
            if(sprite.animationIndex < 4) {
                // Type 56 walks 2 px per frame, left when flipBits is 0 and right otherwise, while
                // its animation index is below 4.
                sprite.deltaX = (sprite.flipBits == 0 ? -1 : 1) * 2;
            }

            sprite.stepFrame();
            this.stepSprite(sprite);
            break;
        }
        case 57: {
            sprite.stepFrame();
            break;
        }
        case 60: {
            // Every 20 frames type 60 picks a new target inside the box from LIMIT, ORIGIN_Y + 50
            // to LIMIT + STAGE_RANGE, ORIGIN_Y + 145. It moves toward it by 1 px on every third
            // tick.
            if(this.frame % 20 == 0) {
			
                sprite.unusedE[1]=(short) Flags.randomBetween(LIMIT, LIMIT+STAGE_RANGE);
                sprite.unusedE[2] =(short) Flags.randomBetween(ORIGIN_Y+50, ORIGIN_Y+50+95);
            }

            if(sprite.spriteIndex == 60 && Flags.tickCount % 3 == 0) {
               moveTowardPoint(sprite.unusedE[1], sprite.unusedE[2], sprite, 1, 1);
                sprite.applyMovement();
            }
            break;
        }
        case 59:
        case 62:
        case 98:
        case 102:
		case 107:
        case 104:	{
            sprite.stepFrame();
            break;
        }
		case 103: {
           // index must be this sprite's position in list 1; a hit on a list-3 or list-8 sprite
           // removes it there.
           if(this.resolveCollisions(sprite,2,3,1,false,(byte)0,(short)0) || this.resolveCollisions(sprite,2,8,1,false,(byte)0,(short)0)) {
                
				ObjectLists.removeAt(1,index);
			}
			sprite.stepFrame();
            break;
        }
        
   }
	}
	 /**
	  * The step is added to each offset, so a sprite counts as arrived when its coordinate is from
	  * target to target plus twice the step. Example: step 1, target 10 means x from 10 to 12.
	  */
	 private static boolean moveTowardPoint(int targetX, int targetY,SpriteObject sprite,int stepX,int stepY){
        int offsetX = targetX - sprite.x + stepX;
        int offsetY = targetY - sprite.y + stepY;
        // Inside the arrival window deltaX and deltaY are left untouched and keep their last
        // value.
        if(Math.abs(offsetX) > stepX) {
            sprite.deltaX = offsetX > 0 ? stepX : -stepX;
        }

        if(Math.abs(offsetY) > stepY) {
            sprite.deltaY = offsetY > 0 ? stepY : -stepY;
        }

        
         if(Math.abs(offsetX) <= stepX && Math.abs(offsetY) <= stepY) {
            return true;
        } 

        return false;
	}
/**
 * fx 1 sets flipBits to 1 and then toggles flip bit 1; any other fx leaves flipBits at 0. The
 * sprite goes to list 0 with a one-byte unusedD.
 */
private final void addSpriteAt(int x,int y,int spriteIndex,int animId,byte fx,byte lifetime) {

    SpriteObject sprite = SpriteObject.create(x,y,spriteIndex,lifetime);

    if(fx == 1) {
        sprite.flipBits = 1;
        sprite.toggleFlip(1);
    } else {
        sprite.flipBits = 0;
    }

    sprite.setAnimation(animId, 0);
    sprite.unusedD = new byte[1];
    ObjectLists.add(0, sprite);
}

private final void updateNpc(SpriteObject sprite) {
	switch(sprite.spriteIndex) {
        case 0: {
		   sprite.visible = false;
            return;
        }
        case 1: {
            sprite.visible = false;
			return;
        }
        case 2: {
            if(player != null) {
                // Type 2 switches to animation 1 once, when the player is within 30 px across and
                // 20 px up or down. combo and pointerY then hold a point 20 px above it.
                if(Math.abs(player.x - sprite.x) <= 30 && Math.abs(player.y - sprite.y) <= 20) {
                    if(sprite.animationIndex == 0) {
                        sprite.setAnimation(1, 0);
                    }

                    this.combo = sprite.x;
                    this.pointerY= sprite.y - 20;
                }
            }

	    sprite.stepFrame();
            break;
        }
    }
}
private final void resetState() {
   this. flagA = false;
    this.lineCount = 0;
   this. score2= 0;
   this.combo = 0;
    this.pointerY = 0;
    this.mode3 = 0;
    // backLayer is cleared whenever display is non-null, so it must be non-null then too.
    if(this.display != null) {
        this.backLayer.clear();
        this.backLayer = null;
        this.display.clear();
        this.display = null;
    }
    if(this.cursor != null) {
        this.cursor= null;
    }
    if(this.enemy != null) {
        this.enemy = null;
    }
}



/**
 * Writes animA, energy and energyA into player.unusedE slots 0, 1 and 2, which must hold at least
 * three entries.
 */
private final void prepareBattle() {
    this.animA = 3;
   this. energyA = 75;
   this. energy= this.maxEnergy;
    if(this.player != null) {
        this.player.unusedE[0] = this.animA;
        this.player.unusedE[2] = this.energyA;
        this.player.unusedE[1] = this.energy;
    }

	  this.boardDirty = false;
    this.clearMessage();
}

}
