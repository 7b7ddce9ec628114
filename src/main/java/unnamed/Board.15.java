package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Board implements Scene, Drawable, MapResources {

	public LevelMap map;
	public ObjectLists spriteManager;
	public SpriteObject player, cursor, enemy;
	public SpriteObject avatar;

	public static final int LIMIT = GameCanvas.viewX;
	public static final int ORIGIN_Y = GameCanvas.viewY;
	public static final int STAGE_RANGE = GameCanvas.viewWidth;
	public static final int AREA_HEIGHT = GameCanvas.viewHeight;

	public final static short PLAYER_HP_MAX = 75;

	public static int level;
	public static int countdown3;

	public static boolean paused2 = false;

	public ImageList tileA;
	public ImageList backLayer;
	public ImageList display;
	public ImageList audio;
	public ImageList tileC;
	public ImageList tileD;

	private ScrollText progressBar;
	public String[] stageName;

	public SpriteObject activeSprite = null;
	public int[] keySequence = new int[]{2, 4, 6, 5};
	public int count = 0;

	public int state = 0;

	public int attempts = 0;
	public boolean enabled = false;
	public boolean active = false;

	/** Text shown while the current screen is 13. */
	public String message = "";
	public int hintTimer = 0;

	public ImageList bounds;

	public SpriteObject focus, moveTo;
	public int damageTaken;
	public int mode;
	private int moveSpeed = 0;
	public String[] labels;
	private int gap = 0;
	public static int bubbleLeft = 0;
	public static int bubbleTop = 0;
	public boolean paused = false;
	public GameCanvas game;

	public int frame;

	public boolean idleFlag;

	public static byte difficulty = 4;

	private int introTimer;

	private int coinsCollected;
	private int bombsLeft;
	private int moveX;
	private int moveY;
	public SpriteObject endUnit;

	private int bulletEnergy;
	public static boolean attackSuccess = false;

	public SpriteObject boss;
	public SpriteObject exitUnit;

	private int beamOffset;
	private SpriteObject activeUnit;
	private boolean pendingMove;
	private boolean boardDirty;
	public SpriteObject bossUnit;

	public static byte skipFlag = 0;

	public int countdown;
	public int defaultLives;
	public int lives;

	public int moveCount;
	public boolean inBonusRound;
	public boolean lockedStage;

	private byte playerBackBlood, animA, deathTimer;
	private short energyA, energy, lifeProgress, maxEnergy;

	private int[] digitBuffer;
	private int animDelay;
	private int animOffsetA, animOffsetB;

	private boolean debugMode, loaded;

	private int fontHeight;
	private String messageText;

	/**
	 * Runs the check with 3 first and falls back to 8 only when that finds no hit. The outcome is
	 * left in the static attackSuccess for other code to read.
	 */
	private final void attackTarget(SpriteObject target, byte value) {
		Board.attackSuccess = resolveCollisions(target, 2, 3, 1, false, value, (short) 1);
		if (!Board.attackSuccess) {
			Board.attackSuccess = resolveCollisions(target, 2, 8, 1, false, value, (short) 1);
		}
	}

	/**
	 * Writes only when first's slot is zero or below, so a value already counting is not
	 * restarted. Both sprites then share the same value.
	 */
	private static void setPairState(SpriteObject first, SpriteObject second, byte value) {
		if (first.unusedD[0] <= 0) {
			first.unusedD[0] = value;
			second.unusedD[0] = value;
		}
	}

	/**
	 * Picks a random point inside the overlap of left's box 2 and right's box 1. ax..ay is the x
	 * range and ah..aw the y range. For example, left x 10..30 and right x 20..50 give ax=20 and
	 * ay=30, so x falls in 20..29. The min/max pairs keep the range ordered even when the boxes do
	 * not overlap.
	 */
	private final void placeBetween(int kind, int index, SpriteObject left, SpriteObject right, byte flags, int extra1, int extra2) {
		int ax = Math.max(left.x + left.getBoxLeft(2), right.x + right.getBoxLeft(1));
		int ay = Math.min(left.x + left.getBoxLeft(2) + left.getBoxWidth(2), right.x + right.getBoxLeft(1) + right.getBoxWidth(1));
		int ah = Math.max(left.y + left.getBoxTop(2), right.y + right.getBoxTop(1));
		int aw = Math.min(left.y + left.getBoxTop(2) + left.getBoxHeight(2), right.y + right.getBoxTop(1) + right.getBoxHeight(1));
		createEntity(kind, index, Flags.randomInRange(Math.min(ax, ay - 1), Math.max(ax, ay - 1)), Flags.randomInRange(Math.min(ah, aw - 1), Math.max(ah, aw - 1)), right.flipBits, flags, extra1, extra2, null);
	}

	private final void scrollView(byte dx, byte dy) {
		this.map.shake(false, true, dx, dy);
	}

	/**
	 * energyA acts as a shield. Each hit drains 25, and lives in unusedE[0] drop by amount only
	 * once it is empty. From 75 the hits go 50, 25, 0. The third hit costs a life and refills the
	 * shield to 75, so every third hit costs a life. Returns true while lives remain and false
	 * when they run out.
	 */
	private final boolean applyDamage(SpriteObject target, short amount) {
		boolean z = false;

		if (this.energyA > 0) {
			this.energyA -= 25;
		}

		// The new life count goes to int slot 2 before saving.
		if (this.energyA <= 0 && this.player.unusedE[0] > 0) {
			this.player.unusedE[0] -= amount;
			GameCanvas.setIntSlot(2, this.player.unusedE[0]);
			GameCanvas.saveData(1);
		}

		// Out of lives: play each kind's final animation, then triggerState(2).
		if (this.player.unusedE[0] <= 0) {
			startAnimation(this.cursor, 5, 0, 0);
			this.energyA = 0;

			if (target.kind == 3) {
				if (target.animationIndex != 23) {
					startAnimation(target, 23, 0, 0);
				}
			} else {
				if (target.kind == 4 || target.kind == 5 || target.kind == 6 || target.kind == 91 || target.kind == 92 || target.kind == 93) {
					if (target.animationIndex != 8) {
						startAnimation(target, 8, 0, 0);
					}
				}
			}

			triggerState(2);

			if (paused2) {
				paused2 = false;
			}
		} else {

			// The shield broke on this hit. Refill it and blink the bar for 10 paints through
			// deathTimer.
			if (this.energyA <= 0) {
				startAnimation(this.cursor, 5, 0, 0);
				this.energyA = 75;
				this.deathTimer = 10;
			} else {
				startAnimation(this.cursor, 3, 0, 0);
			}

			if (target.kind == 3) {
				if (!(target.animationIndex == 2) && !(target.animationIndex == 4)) {
					startAnimation(target, 7, 0, 0);
				} else {
					startAnimation(target, 8, 0, 0);
				}
			} else if (target.kind == 4 || target.kind == 5 || target.kind == 6 || target.kind == 91 || target.kind == 92 || target.kind == 93) {
				startAnimation(target, 4, 0, 0);
			}

			target.unusedD[1] = 33;
			z = true;
		}

		if (target.parent != null) {
			if (target.parent.kind == 43 && target.parent.animationIndex != 6) {
				startAnimation(target.parent, 1, 0, 0);
			}
		}

		return z;
	}

	/**
	 * 1 adds a whole life (100), 10 adds a tenth and 100 adds a hundredth. Any other value adds
	 * nothing. For example, ten calls with 10 reach 100, which grants one life and wraps progress
	 * back to 0.
	 */
	private final void gainLife(int amount) {

		switch (amount) {
			case 1:
				this.lifeProgress += 100;
				break;
			case 10:
				this.lifeProgress += 10;
				break;
			case 100:
				this.lifeProgress += 1;
				break;
		}

		if (this.lifeProgress >= 100) {
			showMessage("生命数加1！", 10);
			this.lifeProgress %= 100;
			this.player.unusedE[0]++;
			GameCanvas.setIntSlot(2, this.player.unusedE[0]);
			GameCanvas.saveData(1);
			avatar.setAnimation(0, 0);
			// The life count is held at most 10.
			if (this.player.unusedE[0] >= 10) {
				this.player.unusedE[0] = 10;
			}
		}
	}

	/**
	 * Pauses the game. The duration is kept in fontHeight.
	 */
	private final void showMessage(String text, int duration) {
		debugMode = true;
		GameCanvas.setPaused(true);
		loaded = true;
		fontHeight = duration;
		messageText = text;
	}

	private final void setStatusText(String text, int value) {
		this.message = text;
		this.hintTimer = value;
	}

	/**
	 * Adds 25 to the shield, capped at 75. For example, 60 becomes 75.
	 */
	private final void raiseShield() {
		if (this.player != null) {
			this.energyA += 25;
			this.energyA = energyA > 75 ? 75 : energyA;
			startAnimation(this.cursor, 1, 0, 0);
		}
	}

	private final void saveState() {
		if (this.player != null) {
			animA = (byte) player.unusedE[0];
			energy = (byte) player.unusedE[1];
		}
	}

	/**
	 * Writes back the values kept by saveState, plus the current shield into unusedE[2].
	 */
	private final void restoreState() {
		if (this.player != null) {
			this.player.unusedE[0] = animA;
			this.player.unusedE[2] = energyA;
			this.player.unusedE[1] = energy;
		}
	}

	private final void saveCheckpoint() {
		saveState();
	}

	/**
	 * While the player plays animation 23, hits are ignored and reported as finished. Otherwise
	 * the target loses one point. Returns false while it survives and true once it reaches zero.
	 */
	private final boolean hitTarget(SpriteObject first, SpriteObject second, byte value) {
		if (this.player != null && this.player.animationIndex == 23) {
			return true;
		}

		if (second.parent != null) {
			ObjectLists.unlink(second);
		}

		second.unusedE[0]--;
		if (second.unusedE[0] > 0) {

			if (second.kind == 44) {
				second.unusedD[6] = 20;
				second.setAnimation(8, 0);
			} else if (second.kind == 45) {
				second.unusedD[6] = 20;
				startAnimation(second, 11, 0, 0);
			} else if (second.kind == 46) {
				second.unusedD[6] = 20;
				startAnimation(second, 7, 0, 0);
			} else if (second.kind == 47) {
				// The active kind 47 unit is not hurt in place. It is swapped for entity 115 and
				// removed.
				if (second == this.activeUnit) {
					createEntity(115, 0, second.x, second.y, 0, (byte) 4, 0, 0, null);
					this.spriteManager.removeObject(activeUnit);
				} else {
					second.unusedD[6] = 20;
					second.setAnimation(6, 0);
				}
			} else {
				startAnimation(second, 11, 0, 0);
			}

			// Effect 14 spawns 10 pixels toward the side the target faces and 50 above it.
			createEntityDefault(14, 0, second.x + (second.flipBits == 0 ? 10 : -10), second.y - 50, second.flipBits, (byte) 4, 0, 0);
			second.unusedD[4] = 4;
			setPairState(first, second, value);

			return false;

		} else if (second.unusedE[0] <= 0) {

			// endingStep advances only from the step each kind expects: 44 at 1, 47 at 2, and
			// 45/46 at 4. A hit out of order leaves it unchanged.
			if (second.kind == 44) {
				if (GameCanvas.endingStep == 1) {
					GameCanvas.endingStep++;
					GameCanvas.endingFlag = true;
				}

				second.setAnimation(9, 0);

			} else if (second.kind == 45 || second.kind == 46) {
				if (GameCanvas.endingStep == 4) {
					GameCanvas.endingStep++;
					GameCanvas.endingFlag = true;
				}

				startAnimation(second, 6, 0, 0);
			}

			// A kind 47 unit at zero changes animation only once the boss has no points left.
			if (second.kind == 47) {
				if (this.boss.unusedE[0] <= 0) {
					if (GameCanvas.endingStep == 2) {
						GameCanvas.endingStep++;
						GameCanvas.endingFlag = true;
					}

					second.animationIndex = 9;
				}
			}
		}

		return true;
	}

	/**
	 * Screen 7 makes paint2 lay out and draw the speech bubble between from and to. gap restarts
	 * at 0.
	 */
	private final void startMove(SpriteObject from, SpriteObject to, int speed, boolean flag) {
		this.focus = from;
		this.moveTo = to;
		this.moveSpeed = speed;
		this.gap = 0;
		this.paused = flag;
		
		GameCanvas.setPendingScreen(7);
	}


	private final void updateGroup1() {
		int i = ObjectLists.lists[1].length;
		while(--i >= 0) {
			processItem(ObjectLists.lists[1][i], i);
		}
	}

	private final void updateGroup0() {
		int i = ObjectLists.lists[0].length;
		while(--i >= 0) {
			processSprite(ObjectLists.lists[0][i]);
		}
	}

	private final void updateGroup3() {
		int i = ObjectLists.lists[3].length;
		while(--i >= 0) {
			updateSprite(ObjectLists.lists[3][i], i);
		}
	}
	
	private final void updateGroup5() {
		for (int i = ObjectLists.lists[5].length - 1;i >= 0; i--) {
			updateEntity(ObjectLists.lists[5][i], i);
		}

	}
	
	private final void updateGroup6() {
		int i = ObjectLists.lists[6].length;
		while(--i >= 0) {
			updateAction(ObjectLists.lists[6][i], i);
		}

	}
	
	private final void updateGroup8() {
		int i = ObjectLists.lists[8].length;

		while(--i >= 0) {
			advanceSprite(ObjectLists.lists[8][i], i);
		}
	}
	
	/**
	 * On levels 5, 14 and 15 a finished stage cycles 5→14→15→5, and otherwise moves to the next
	 * level. Any other level is left unchanged.
	 */
	private void advanceStage() {

		switch (Board.level) {
			case 5:
				if (GameCanvas.stageDone) {
					enterStage(14);
				} else {
					enterStage(level + 1);
				}
				break;
			case 14:
				if (GameCanvas.stageDone) {
					enterStage(15);
				} else {
					enterStage(level + 1);
				}
				break;
			case 15:
				if (GameCanvas.stageDone) {
					enterStage(5);
				} else {
					enterStage(level + 1);
				}
				break;
		}

	}

	private final void updateGroup2() {
		pendingMove = false;

		// Key mask 2048 skips only the bonus levels 5, 14 and 15.
		if (GameCanvas.isAnyActive(2048)) {
			if (level == 5 || level == 14 || level == 15) {
				lockedStage = true;
			}
		}

		// An empty list 2, or a skip, ends the stage instead of updating it. No entries are
		// updated on that frame.
		if (ObjectLists.lists[2] != null && (ObjectLists.lists[2].length == 0 || lockedStage)) {
			lockedStage = false;
			difficulty = 0;

			if (Board.level == 5 && GameCanvas.hintStep == 0) {
				GameCanvas.showHint = true;
			}

			advanceStage();
			return;
		}

		for (int i = 0; i < ObjectLists.lists[2].length; ++i) {
			updateInRange(ObjectLists.lists[2][i], i);
		}
	}
	
	private final void updateGroup4() {
		int i = ObjectLists.lists[4].length;
		while(--i >= 0) {
			updateSprite2(ObjectLists.lists[4][i], i);
		}

	}

	private final void updateBlink() {
		int i = ObjectLists.lists[9].length;
		while(--i >= 0) {
			updateTargeting(ObjectLists.lists[9][i], i);
		}
	}
	
	private final void updateGroup7() {
		updateScroll();
		int i = ObjectLists.lists[7].length;
		while(--i >= 0) {
			updateTrigger(ObjectLists.lists[7][i], i);
		}
	}

	private final void updateGroup10() {
		updateScroll();
		int i = ObjectLists.lists[10].length;
		while(--i >= 0) {
			updateSprite3(ObjectLists.lists[10][i], i);
		}
	}

	private final void updateGroup11() {
		int i = ObjectLists.lists[11].length;
		while(--i >= 0) {
			updateSpecial(ObjectLists.lists[11][i], i);
		}
	}

	/** Marks the sprite visible when it lies within the camera view widened by the margin. */
	private static void updateVisibility(SpriteObject sprite, int margin) {
		if (sprite.kind != 78 || sprite.kind != 107) {
			sprite.visible = sprite.x < LevelMap.cameraX + LevelMap.viewWidth + margin
				 && sprite.x > LevelMap.cameraX - margin
				 && sprite.y >= LevelMap.cameraY - margin
				 && sprite.y <= LevelMap.cameraY + LevelMap.viewHeight + margin;
		}
	}

	/**
	 * Each frame starts by clearing to opaque black. Later steps draw over it, in order.
	 */
	public final void paint2(Graphics g) {
		GameCanvas.fillScreen(g, -16777216);

		if (GameCanvas.stageUnlocks != null) {
			this.game.drawScene(g);
		} else {
			switch (GameCanvas.currentScreen) {
				case 5:
					if (this.tileC != null) {
						tileC.drawImage(g, 0, 0, 0);
					}

					this.progressBar.paintAt(g, LIMIT, ORIGIN_Y, STAGE_RANGE, AREA_HEIGHT, 33);
					break;

				case 1:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 13:
				case 15:
					// introTimer drops on every paint of screen 1. While it is positive, every
					// third frame is a plain white flash that returns before the scene or overlay
					// is drawn.
					if (GameCanvas.currentScreen == 1 && --introTimer > 0
							&& frame % 3 == 0) {
						g.setColor(0xffffff);

						g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
						return;

					}

					this.map.applyShake(g);

					if (Board.level == 5 || Board.level == 14 || Board.level == 15) {
						if (!inBonusRound) {
							drawRetryScreen(g);
						} else {
							this.game.drawBackground(g);
							Flags.drawText(g, "按*键跳过当前关卡", -1, -1, Board.STAGE_RANGE >> 1, Board.AREA_HEIGHT - 20, 0, 0, 0, 3);
							Flags.drawText(g, "剩余时间：" + lives, -1, -16777216, Board.STAGE_RANGE >> 1, Board.AREA_HEIGHT - 100, 0, 0, 0, 3);
							Flags.drawText(g, "操作次数：" + moveCount, -1, -16777216, Board.STAGE_RANGE >> 1, Board.AREA_HEIGHT - 70, 0, 0, 0, 3);
							Flags.drawText(g,"返回",-1, -16777216, 0, Board.AREA_HEIGHT,0,0,0, 36);
						}
					} else {
						backLayer.drawImage(g, 0, LIMIT, ORIGIN_Y);
					}

					this.map.render(g);
					this.map.renderScene(g);

					drawSpecialSprites(g);

					// The bonus levels draw their own texts, so the HUD is left out there.
					if (Board.level != 5 && Board.level != 14 && Board.level != 15) {
						drawHud(g);
					}

					if (GameCanvas.currentScreen == 13) {
						Flags.drawText(g, message, -1, -1, Board.STAGE_RANGE >> 1, Board.AREA_HEIGHT - 20, 0, 0, 0, 3);
					}

					drawLimits(g);

					if (GameCanvas.currentScreen == 7) {
						// The bubble offsets are cleared before each layout so the bubble does not
						// drift between frames.
						moveX = 0;
						moveY = 0;
						layoutBubble(this.gap, this.focus,
								this.moveTo, this.paused);
						drawSpeech(g);
					}

					if (GameCanvas.currentScreen == 6) {
						drawBossFrame(g);
					}
					break;

				case 2:
					drawCounter(g);

					if (this.bossUnit != null) {
						this.bossUnit.draw(g);
					}
					break;

				default:
					break;
			}
		}

		// Drawn last so the pause overlay sits above every screen.
		if (this.idleFlag) {
			if (debugMode) {
				drawLabel(g, messageText);
			} else {
				Flags.fillRect(g, Board.LIMIT, Board.ORIGIN_Y + (Board.AREA_HEIGHT >> 1) - 10, Board.STAGE_RANGE, 20, -16777216);
				Flags.drawText(g, "按任意键继续", -1, -16777216, Board.LIMIT, Board.ORIGIN_Y, Board.STAGE_RANGE, Board.AREA_HEIGHT, 0, 3);
			}
		}
	}


	private void resetTimers() {
		this.countdown = 15;
		this.defaultLives = 30;
		// lives starts equal to defaultLives, 30.
		this.lives = this.defaultLives;
		this.moveCount = 0;
		this.inBonusRound = true;
	}

	private static void drawRetryScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.viewWidth, GameCanvas.viewHeight);
		Flags.drawText(g, "挑战失败，是否继续挑战？", -1, -16777216, Board.STAGE_RANGE >> 1, Board.AREA_HEIGHT - 50, 0, 0, 0, 3);
		g.drawString("是", 5, GameCanvas.canvasHeight - 5, 36);
		g.drawString("否", GameCanvas.canvasWidth - 5, GameCanvas.canvasHeight - 5, 40);
	}

	private final void drawSpecialSprites(Graphics g) {
		for (int i = ObjectLists.lists[5].length - 1; i >= 0; --i) {
			SpriteObject q;
			if ((q = ObjectLists.lists[5][i]).kind == 42 && q.animationIndex != 6 && q.animationIndex != 7) {
				Flags.drawLine(g, q.x - LevelMap.cameraX, q.unusedF[1] - LevelMap.cameraY, q.x - LevelMap.cameraX, q.y - LevelMap.cameraY + 10, -1);
			} else if (q.kind == 46 && q.animationIndex == 8) {
				if (q.frameIndex == q.frameSequence.length - 2) {
					for (int i2 = 0; i2 < 4; i2++) {
						Flags.drawLine(g, q.x + i2 - LevelMap.cameraX - -8, q.y - LevelMap.cameraY - 115, q.x + i2 - LevelMap.cameraX - -8 - this.beamOffset, q.y - LevelMap.cameraY - 115 + 115, -1);
					}
				}
			}
		}
	}

	/**
	 * restoreState runs after the fields are set so the player receives the fresh values.
	 */
	private void resetGame() {
		this.playerBackBlood = 3;
		this.maxEnergy = Board.PLAYER_HP_MAX;
		this.animA = 3;
		this.energyA = Board.PLAYER_HP_MAX;
		this.energy = 80;
		this.bulletEnergy = 0;
		this.boardDirty = false;
		this.lifeProgress = 0;
		restoreState();
		clearMessage();
		GameCanvas.saveData(1);
	}

	private void drawCounterAnim(Graphics g) {
		// Two markers sweep 2 pixels per step: A up to energyA, and B back from the end of energy.
		// With energyA 75, A reaches the end after 38 steps. When both finish they reset and wait
		// 30 to 50 paints, during which nothing is drawn.
		if (--animDelay <= 0) {
			animOffsetA = (animOffsetA += 2) > energyA ? (int) energyA : animOffsetA;
			animOffsetB = (animOffsetB += 2) > energy ? (int) energy : animOffsetB;

			display.drawImage(g, 13, Board.LIMIT + 14 + animOffsetA, Board.ORIGIN_Y + 24);
			display.drawImage(g, 13, Board.LIMIT + 14 + animOffsetA + 1, Board.ORIGIN_Y + 24);
			display.drawImage(g, 15, Board.LIMIT + (Board.STAGE_RANGE >> 1) + 32 + (energy - animOffsetB), Board.ORIGIN_Y + 24);
			display.drawImage(g, 15, Board.LIMIT + (Board.STAGE_RANGE >> 1) + 32 + (energy - animOffsetB + 1), Board.ORIGIN_Y + 24);

			if (animOffsetA == energyA && animOffsetB == energy) {
				animOffsetA = animOffsetB = 0;
				animDelay = Flags.randomInRange(30, 50);
			}
		}
	}

	private void drawFlashBar(Graphics g) {
		// One image per shield point, one pixel apart. While deathTimer runs the bar shows only on
		// even frames, so it blinks for 10 paints.
		if ((this.deathTimer <= 0)) {
			for (int i = 0; i < this.energyA; ++i) {
				display.drawImage(g, 14, Board.LIMIT + 14 + i, Board.ORIGIN_Y + 24);
			}
		} else {
			--this.deathTimer;
			if (frame % 2 == 0){
				for (int i = 0; i < this.energyA; ++i) {
					display.drawImage(g, 14, Board.LIMIT + 14 + i, Board.ORIGIN_Y + 24);
				}
			}
		}
	}

	private void drawBarFill(Graphics g) {
		int i = 0;
		for (; i < this.energy; ++i) {
			display.drawImage(g, 16, Board.LIMIT + (Board.STAGE_RANGE >> 1) + 32 + i, Board.ORIGIN_Y + 24);
		}
	}

	/** Splits a value below 100 into its tens and ones digits. */
	private static int[] splitDigits(int value) {
		final String tmp = new StringBuffer(String.valueOf(value)).toString();
		final int[] parts = new int[2];
		if (value > 9 && value < 100) {
			parts[1] = Integer.parseInt(tmp.substring(1));
			parts[0] = Integer.parseInt(tmp.substring(0, 1));
		} else if (value <= 9) {
			parts[0] = 0;
			parts[1] = value;
		}

		return parts;
	}

	private final void drawHud(Graphics g) {
		drawSprites(g, 45);

		drawFlashBar(g);
		drawBarFill(g);
		drawCounterAnim(g);
		int i = 0;
		for (; i < this.bombsLeft; ++i) {
			display.drawImage(g, 12, Board.LIMIT + (Board.STAGE_RANGE >> 1) + 40 + i * 20, Board.ORIGIN_Y + 36);
		}

		for (i = 0; i < this.coinsCollected; ++i) {
			display.drawImage(g, 11, Board.LIMIT + (Board.STAGE_RANGE >> 1) + 40 + i * 20, Board.ORIGIN_Y + 36);
		}

		display.drawImage(g, 17, Board.LIMIT + 8, Board.ORIGIN_Y + 36);
		display.drawImage(g, 10, Board.LIMIT + 23, Board.ORIGIN_Y + 39);
		// lifeProgress stays below 100 after gainLife, so two digits are enough.
		this.digitBuffer = splitDigits(this.lifeProgress);
		display.drawImage(g, this.digitBuffer[0], Board.LIMIT + 33, Board.ORIGIN_Y + 39);
		display.drawImage(g, this.digitBuffer[1], Board.LIMIT + 40, Board.ORIGIN_Y + 39);

		this.digitBuffer = splitDigits(this.animA);
		if (this.avatar != null) {
			display.drawImage(g, 10, this.avatar.x - LevelMap.cameraX + 6, Board.ORIGIN_Y + 39);
			display.drawImage(g, this.digitBuffer[0], this.avatar.x - LevelMap.cameraX + 16, Board.ORIGIN_Y + 39);
			display.drawImage(g, this.digitBuffer[1], this.avatar.x - LevelMap.cameraX + 24, Board.ORIGIN_Y + 39);
		}

		// A boss bar appears only on levels 7, 13 and 22. The frame is 6 segments for kinds 44 and
		// 47 and 10 for kind 45. It is filled with one segment per remaining boss point. Kind 47
		// is shifted 6 pixels left.
		if ((Board.level == 7 || Board.level == 22 || Board.level == 13) && this.boss != null && this.audio != null) {
			this.audio.drawImage(g, 0, LIMIT, Board.AREA_HEIGHT - this.audio.getImageHeight(0));

			if (this.boss.kind == 47) {
				for (int i2 = 0; i2 < 6; i2++) {
					display.drawRegion(g, 18, LIMIT - 6 + this.audio.getImageWidth(0) + i2 * this.display.getImageWidth(18), Board.ORIGIN_Y + Board.AREA_HEIGHT - 22, Board.STAGE_RANGE, Board.AREA_HEIGHT, 0, 20);
				}
			} else if (this.boss.kind == 45) {
				for (int i2 = 0; i2 < 10; i2++) {
					display.drawRegion(g, 18, LIMIT + 1 + this.audio.getImageWidth(0) + i2 * this.display.getImageWidth(18), Board.ORIGIN_Y + Board.AREA_HEIGHT - 22, Board.STAGE_RANGE, Board.AREA_HEIGHT, 0, 20);
				}
			} else if (this.boss.kind == 44) {
				for (int i2 = 0; i2 < 6; i2++) {
					display.drawRegion(g, 18, LIMIT + 1 + this.audio.getImageWidth(0) + i2 * this.display.getImageWidth(18), Board.ORIGIN_Y + Board.AREA_HEIGHT - 22, Board.STAGE_RANGE, Board.AREA_HEIGHT, 0, 20);
				}
			}

			if (this.boss.kind != 44) {
				for (int i2 = 0; i2 < this.boss.unusedE[0]; i2++) {
					display.drawRegion(g, 19, LIMIT + (this.boss.kind == 47 ? -6 : 1) + this.audio.getImageWidth(0) + i2 * this.display.getImageWidth(19), Board.ORIGIN_Y + Board.AREA_HEIGHT - 22, Board.STAGE_RANGE, Board.AREA_HEIGHT, 0, 20);
				}
			} else if (this.boss.animationIndex != 6) {
				for (int i2 = 0; i2 < this.boss.unusedE[0]; i2++) {
					display.drawRegion(g, 19, LIMIT + 1 + this.audio.getImageWidth(0) + i2 * this.display.getImageWidth(19), Board.ORIGIN_Y + Board.AREA_HEIGHT - 22, Board.STAGE_RANGE, Board.AREA_HEIGHT, 0, 20);
				}
			}
		}
	}
}
