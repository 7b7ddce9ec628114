package unnamed;
import javax.microedition.lcdui.Image;

public final class Board implements Scene, Drawable, MapResources {
    public LevelMap map;
    public ObjectLists spriteManager;
    public SpriteObject player;
    public SpriteObject cursor;
    public SpriteObject enemy;
    public SpriteObject avatar;
    public ScriptPlayer keyListener;
    public static final int LIMIT = GameCanvas.viewX;
    public static final int STAGE_RANGE = GameCanvas.viewWidth;
    public static final int AREA_HEIGHT = GameCanvas.viewHeight;
    public static int mapIndex;    // 整型 关卡
    public static int countdown3;
    public static boolean paused2 = false;
    public ImageList tileA;
    public ImageList backLayer;
    public ImageList display;
    public ImageList animations;
    public ImageList tileC;
    public ImageList tileD;
    public String[] labels2;
    public ImageList bounds;
    public static boolean introDone = false;
    public SpriteObject airborne;
    public SpriteObject endUnit;
    public SpriteObject boss;
    public SpriteObject leftPiece;
    public SpriteObject exitUnit;
    public SpriteObject bossUnit;
    public static boolean passGameEnabled = true;
    public static boolean starEnabled = true;


    private ScrollText progressBar;

    private ScrollText advanceIcon;
    public String[] labels;

    private short textIndex;
    private int pendingAction;


    public SpriteObject selected = null;
    public int state = 0;
    public int attempts = 0;

    public int hintTimer = 0;
    public SpriteObject focus;
    public SpriteObject moveTo;
    private int gap = 0;
    private int moveSpeed = 0;


    public static int bubbleLeft = 0;

    public static int arrowX = 0;
    public int damageTaken;

    public int mode;
    public static int score = 0;

    public boolean paused = false;

    public GameCanvas game;//APP

    public static boolean stageCleared = false;
    public int battleState = 0;


    public int[][][] grid;

    public final int[][][] frames;

    public int frame;

    public static int savedX = 0;                   // 相机位置
    public static int savedY = 0;                   // 相机位置
    private int lineCount;
    private int score2;
    private int coinsCollected;

    private int bombsLeft;

    private int index;

    private int[][] cells;

    private boolean active2;

    private boolean fastMode;
    private boolean flagA;

    private int collisionFlags;

    private int hitX;
    private int hitY;
    private byte flags;
    private int hitCount;
    private int countdown2;

    private int cooldown2;

    // 排序方法 - 简单冒泡排序
    private static void sortRows(int[][] rows) {
        for(int i=0;i<rows.length-1;i++){
            for(int j=i+1;j<rows.length;j++){
                if(rows[i][0]>rows[j][0]){
                    int[] temp=rows[j];
                    rows[j]=rows[i];
                    rows[i]=temp;
                }
            }
        }
    }

    // 从数组中间插入/删除行
    /*
    entries - 原数组
    index - 插入或删除的开始位置
    count - 正数表示插入几行，负数表示删除几行
    返回值 - 新数组（插入或删除行后）
    */
    private static LevelObject[] insertEntries(LevelObject[] entries, int index, int count) {
        // A positive count opens count null slots at index; a negative count drops -count entries
        // from index. Example: length 5, index 2, count -1 gives length 4 holding old entries 0,
        // 1, 3, 4. With count 2 the result has length 7 and slots 2 and 3 are null. index must lie
        // within 0..length, and index - count must not exceed length.
        int total = entries.length;
        LevelObject[] data = entries;
        LevelObject[] output = new LevelObject[total + count];

        System.arraycopy(data, 0, output, 0, index);

        if(count > 0) {
            // 插入模式：先复制原数组后半段，前面留空
            System.arraycopy(data, index, output, index + count, total - index);
        } else {
            // 删除模式：从删除点开始后半段向前移动，填补删除部分
            System.arraycopy(data, index - count, output, index, total + count - index);
        }

        return output;
    }

    private void processAllSprites(boolean initial) {
        // loadStep advances once per object, so loading progress counts map objects.
        for (int i = map.objects.length - 1; i >= 0; i--) {
            handleMapObject(i, true, initial);
            Flags.loadStep++;
        }
    }

    /**
     * 更新场景数据，如图片、显示模式等
     * 分发控制函数，用于控制显示哪个场景、更新场景数据
     */

    public final void updateScene() {
        GameCanvas.clearDialogs();
        switch (GameCanvas.currentScreen) {
            case 0:
                loadPlayerState(true);
                return;    // 加载过程处理
            case 1:
                if (bossUnit != null) {
                    spriteManager.remove(9, bossUnit);
                    bossUnit = null;
                }
                clearText();
                resetHud();
                if (mapIndex == 5 || mapIndex == 14 || mapIndex == 15) {
                    return;
                }
                showStatus();
                return;    // 游戏页处理
            case 2:
                SoundManager.stopAll();
                if (animations != null) {
                    // tileA is cleared only when starEnabled, which assumes starEnabled has not
                    // changed since the images were last loaded.
                    animations.clear();
                    if (starEnabled) tileA.clear();
                }
                Flags.loadPak("/deadNum.pak");
                animations = new ImageList();
                for (int i = 0; i < 13; i++) {
                    animations.add(Flags.loadImage(0 + i));
                    new StringBuffer().append("deadNumImage:").append(i).toString();
                }
                Flags.closePak();
                if (starEnabled) {
                    Flags.loadPak("/star.pak");
                    tileA = new ImageList();
                    for (int i = 0; i < 3; i++) {
                        tileA.add(Flags.loadImage(0 + i));
                        new StringBuffer().append("starImage:").append(i).toString();
                    }
                    Flags.closePak();
                }

                // Below 3 hits, variant 0 is placed at camera y + 180 and the result is prepared
                // with countdown 9. Otherwise variant 1 is placed at y + 170 and the countdown is
                // 0.
                if (hitCount < 3) {
                    bossUnit = createEntityDefault(114, 0, LevelMap.cameraX + 120, LevelMap.cameraY + 180, 0, (byte) 2, 0, 0);
                    introDone = false;
                    countdown2 = 9;
                    prepareResult();
                    return;
                } else {
                    bossUnit = createEntityDefault(114, 1, LevelMap.cameraX + 120, LevelMap.cameraY + 170, 0, (byte) 2, 0, 0);
                    countdown2 = 0;
                }
                return;
            case 3:
                loadPlayerState(false);
                return;
            case 4:
                return;
            case 5:
                if (passGameEnabled && tileC == null) {
                    Flags.loadPak("/pass_game.pak");
                    tileC = new ImageList();
                    tileC.add(Flags.loadImage(0));
                    Flags.closePak();
                }
                // tileC is read only when passGameEnabled, so it may stay null otherwise. Its
                // height is taken off the text area.
                progressBar = new ScrollText(2, STAGE_RANGE, AREA_HEIGHT - (passGameEnabled ? tileC.getImageHeight(0) : 0), -1, -65536, 0, 1);
                progressBar.layoutText(Flags.readText(Flags.readLine("/talk.pak", 29)));
                return;
            case 6:
                clearText();
                // tileD and this layout are built once; later dialogs reuse them and change only
                // the text picked by pendingAction.
                if (tileD == null) {
                    Flags.loadPak("/talkImage.pak");
                    tileD = new ImageList();
                    for (int i = 0; i <= 1; i++) {
                        tileD.add(Flags.loadImage(i));
                        new StringBuffer().append("dailogImage: ").append(i).toString();
                    }
                    Flags.closePak();
                    // Example: a 240-wide stage with a 10-pixel image 1 gives a width of 240 - 20
                    // - 16 = 204.
                    progressBar = new ScrollText(1, STAGE_RANGE - (tileD.getImageHeight(1) << 1) - 16, tileD.getImageHeight(0) * 3 - (tileD.getImageHeight(1) << 1) - 16, -1, -65536, 0, 0);
                    progressBar.fontSize = 8;
                }
                new StringBuffer().append("dailogText: ").append(pendingAction).toString();
                labels2 = Flags.splitLines(Flags.readLine("/talk.pak", pendingAction), '\n');
                return;      // 图文对话框
            case 7:
                resetHud();
                Flags.loadPak("/defiance.pak");
                bounds = new ImageList();
                bounds.add(Flags.loadImage(0));
                advanceIcon = new ScrollText(1, 130, 80, -16777216, -65536, 0, 0);
                advanceIcon.fontSize = 8;
                setupSprite2(gap, focus, moveTo, paused);
                labels = Flags.splitLines(Flags.readLine("/talk.pak", moveSpeed), '\n');
                // The talk line must split into more than gap lines.
                advanceIcon.layoutText(labels[gap]);
                Flags.closePak();
                // With player null, execution falls into case 8, which returns.
                if (player != null) {
                    setupSprite(player, 0, 0, 0);
                    return;
                } // 显示文字说明页
            case 8:
                return;
            case 9:
                return;
            case 10:
                setupSprite(boss, 9, 0, 0);
                // Starts animation 9 at its third-to-last frame, so it needs at least three
                // frames.
                boss.setAnimation(9, boss.frameSequence.length - 3);
                return;
            case 11:
                // The player sits in list 3 when its sprite index is 3, otherwise in list 8.
                spriteManager.remove(player.spriteIndex == 3 ? 3 : 8, player);
                spriteManager.remove(8, endUnit);
                return;
            case 15:
                keyListener.loadScript(battleState);
                break;
        }
    }

    private final void clearText() {
        labels2 = null;
        textIndex = 0;
        if (progressBar != null) {
            progressBar.clearLayout();
        }
    }

    private final void resetHud() {
        damageTaken = 0;
        mode = 0;
        flags = 0;
        if (bounds != null) {
            bounds.clear();
        }
    }

    private static void markStageCleared() {
        // Screen 15 loads the script for the current battleState.
        stageCleared = true;
        GameCanvas.setPendingScreen(15);
    }

    private final void loadSpriteSheets(int level) {
        try {
            // Every frame slot is cleared first, so only this level's sprite groups stay
            // referenced before System.gc runs.
            for (int i = GameCanvas.spriteFrames.length - 1; i >= 0; i--) {
                GameCanvas.spriteFrames[i] = null;
                new StringBuffer().append("清空精灵:  ").append(i).toString();
            }
            for (int q = 0; q < Drawable.spriteGroups[level].length; q++) {
                Flags.loadPak(new StringBuffer().append("/sprite/").append(Drawable.spriteNames[Drawable.spriteGroups[level][q]]).append(".pak").toString());
                GameCanvas.spriteFrames[Drawable.spriteGroups[level][q]] = new Image[Flags.pakFiles.length];
                new StringBuffer().append("读取需要精灵 :   /").append(Drawable.spriteNames[Drawable.spriteGroups[level][q]]).append(".pak").toString();
                for (int i = 0; i < Flags.pakFiles.length; i++) {
                    GameCanvas.spriteFrames[Drawable.spriteGroups[level][q]][i] = Flags.loadImage(i);
                }
                new StringBuffer().append("读取需要精灵 :   ").append(q).toString();
                Flags.closePak();
                Flags.loadStep += 1;
            }
            Flags.loadPak(new StringBuffer().append("/scene/").append(MapResources.mapFileNames[level]).toString());
            map.tileImages = new javax.microedition.lcdui.Image[Flags.pakFiles.length];
            for (int q = 0; q < map.tileImages.length; q++) {
                map.tileImages[q] = Flags.loadImage(q);
                new StringBuffer().append("worldMain.mapRes[").append(q).append("]").append(q).toString();
            }
            Flags.closePak();
            Flags.loadStep += 1;

        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(ex.getMessage()).append(" :").toString());
        }
        System.gc();
    }

    private final void loadPlayerState(boolean isReload) {
        resetTimers();
        leftPiece = null;
        exitUnit = null;
        introDone = false;
        // Tests the mapIndex left from the previous level, because mapIndex is reread from slot 1
        // only a few lines below.
        if (mapIndex == 0) {
            battleState = 0;
        }

        GameCanvas.sceneFlag = -1;
        GameCanvas.resetScene();
        Flags.loadStep++;
        mapIndex = GameCanvas.getIntSlot(1);// 获取地图关卡
        GameCanvas.lastScreenState = GameCanvas.getByteSlot(0);
        Flags.loadStep++;
        countdown3 = GameCanvas.getIntSlot(0);
        initLevelState(isReload);

        Flags.loadStep++;
        resetState();

        // UI and background images load only while display is null. 20 and up uses mapBack4, 16–19
        // mapBack3, 8–15 and 0 mapBack1, everything else mapBack0.
        if (this.display == null) {
            Flags.loadPak("/game_ui.pak");
            display = new ImageList();
            for (int i = 0; i < 21; i++) {
                display.add(Flags.loadImage(0 + i));
                new StringBuffer().append("playerStu:").append(i).toString();
            }
            Flags.closePak();
            Flags.loadStep += 1;

            if (backLayer != null) backLayer.clear();
            if (mapIndex >= 20) {
                Flags.loadPak("/scene/mapBack4.pak");
            } else if (mapIndex >= 16 && mapIndex < 20) {
                Flags.loadPak("/scene/mapBack3.pak");
            } else if ((mapIndex >= 8 && mapIndex < 16) || mapIndex == 0) {
                Flags.loadPak("/scene/mapBack1.pak");
            } else if (mapIndex < 8) {
                Flags.loadPak("/scene/mapBack0.pak");
            }

            backLayer = new ImageList();
            backLayer.add(Flags.loadImage(0));
            Flags.closePak();
            Flags.loadStep += 1;

        }

        if (map != null) {
            // 清空现有地图数据
            map = null;
        }
        //地图数据加载
        map = new LevelMap(mapIndex);
        Flags.loadStep++;
        loadSpriteSheets(mapIndex);


        // Marks a region at the stage centre with quarter-size extents; a 240x320 stage gives
        // (120, 160, 60, 80).
        map.markDirty(STAGE_RANGE >> 1, AREA_HEIGHT >> 1, STAGE_RANGE >> 2, AREA_HEIGHT >> 2);
        spriteManager = new ObjectLists();
        Flags.loadStep++;
        coinsCollected = bombsLeft = 0;

        // Walks backwards so that removing the spawn entry at i with insertEntries shifts only
        // entries already visited; a forward loop would skip the entry after each removal.
        for (int i = map.objects.length - 1; i >= 0; i--) {
            if (map.objects[i].name.equals("player")) {
                // A spawn object of type 8 passes 0, any other type passes 1.
                spawnSprite(3, map.objects[i].x, map.objects[i].y, map.objects[i].type == 8 ? (byte) 0 : 1, (byte) 3);
                lineCount = map.objects[i].x;
                score2 = map.objects[i].y;
                new StringBuffer().append("创建坐标creatPlayerXPos:  ").append(lineCount).append("创建坐标creatPlayerYPos:  ").append(score2).toString();

                if (mapIndex == 0) {
                    fastMode = flagA = true;
                } else if (mapIndex == 7 || mapIndex == 22) {
                    fastMode = flagA = true;
                } else if (mapIndex == 13) {
                    fastMode = flagA = true;
                } else {
                    fastMode = flagA = false;
                }
                if (player.unusedE[0] == 0)
                    player.unusedE[0] = 1;
                if (mapIndex != 5 && mapIndex != 14 && mapIndex != 15) {
                    this.cursor = createEntityDefault(19, 0, LevelMap.cameraX + (LevelMap.viewWidth >> 1), LevelMap.cameraY + 45, 0, (byte) 4, 0, 0);

                    // enemy and avatar are created only when missing, so they persist across
                    // reloads.
                    if (enemy == null) {
                        enemy = spawnEntity(107, LevelMap.cameraX + (LevelMap.viewWidth >> 1), LevelMap.cameraY + 110, 0, (byte) 0, (byte) 0);
                        enemy.setPosition(200, 50);
                    }

                    if (avatar == null) {
                        avatar = createSprite(11, LevelMap.cameraX + (LevelMap.viewWidth >> 2) - 4, LevelMap.cameraY + 54, 1);
                    }
                }
                // 玩家出生点已用过，从地图对象中移除
                map.objects = insertEntries(map.objects, i, -1);
            }
        }

        Flags.loadStep++;

        setupEnvironment();
        Flags.loadStep++;

        processAllSprites(true);
        if (bombsLeft != 0) {
            // cells is sorted by its first column before cells[index] is read.
            sortRows(cells);
            hitX = player.x;
            hitY = player.y;
            active2 = true;
            // 记录目标点相对玩家的方向
            collisionFlags |= hitX < cells[index][0] ? 2 : 4;
            collisionFlags |= hitY < cells[index][1] ? 16 : 8;
            if (airborne == null)
                airborne = createEntityDefault(15, 0, cells[index][0], cells[index][1], 0, (byte) 3, 0, 0);
        }
        if (mapIndex != 5 && mapIndex != 14 && mapIndex != 15) {
            // The camera aims one eighth of the stage ahead of the facing side; a 240-wide stage
            // puts it 30 pixels left when flipBits is 1, otherwise 30 pixels right.
            if (!active2) map.followCamera(this.player.flipBits == 1 ?
                    this.player.x - STAGE_RANGE / 8 :
                    this.player.x + STAGE_RANGE / 8, this.player.y, 100, 100);
        }
        // Progress is forced to 100 however many steps were counted.
        for (int i = Flags.loadStep; i < 100; i++) {
            Flags.loadStep++;
        }

        Flags.loadStep = 100;
        // A pending target sends the game to screen 8 instead of screen 1.
        GameCanvas.setPendingAndGo(active2 ? 8 : 1);
        int i;
        // Maps 7, 13 and 22 play track 1 and maps below 7 play track 3. Maps 8 to 21 play track 4;
        // maps above 22 return without starting any music.
        if (mapIndex == 7 || mapIndex == 22 || mapIndex == 13) {
            i = 1;
        } else {
            if (mapIndex >= 7) {
                if (mapIndex >= 22 && mapIndex >= 13) {
                    return;
                }
                i = 4;
            } else {
                i = 3;
            }
        }
        playTrack(i);
    }

    private void setupEnvironment() {
        // Only maps 16 to 19 get these entities. The five extra ones are spread one per fifth of
        // the map width; a 1000-wide map gives x ranges 0–200, 200–400 and so on.
        if (mapIndex >= 16 && mapIndex < 20) {
            if (exitUnit == null) {
                exitUnit = spawnEntity(56, LevelMap.cameraX + LevelMap.viewWidth + 40, Flags.randomRange(LevelMap.cameraY + (LevelMap.viewHeight >> 2), LevelMap.cameraY + (LevelMap.viewHeight >> 1)), 0, (byte) 0, (byte) 0);
            }
            if (leftPiece == null) {
                leftPiece = spawnEntity(56, player.flipBits == 0 ? player.x - player.pivotX : player.x + player.pivotX, player.y, 6, (byte) 0, (byte) 0);
            }
            for (int i = 0; i < 5; i++) {
                spawnEntity(56, Flags.randomRange(i * map.mapPixelWidth / 5, (i + 1) * map.mapPixelWidth / 5), Flags.randomRange(LevelMap.cameraY + (LevelMap.viewHeight >> 1), LevelMap.cameraY + LevelMap.viewHeight), Flags.randomRange(4, 5), (byte) 0, (byte) 0);
            }
        }
    }

    private void updateAnimation(SpriteObject object) {
        // Animations 0–3 change by which seventh of the view the object is in as it moves. An
        // object passing the left edge is removed and respawned 40 pixels past the right edge.
        switch (object.animationIndex) {
            case 0:
                if (object.x < LevelMap.cameraX + LevelMap.viewWidth * 6 / 7 && object.x > LevelMap.cameraX + LevelMap.viewWidth * 5 / 7) {
                    object.setAnimation(1, 0);
                }
                if (object.x < LevelMap.cameraX) {
                    spriteManager.removeObject(object);
                    exitUnit = null;
                    exitUnit = spawnEntity(56, LevelMap.cameraX + LevelMap.viewWidth + 40, Flags.randomRange(LevelMap.cameraY + (LevelMap.viewHeight >> 2), LevelMap.cameraY + (LevelMap.viewHeight >> 1)), 0, (byte) 0, (byte) 0);
                }
                object.applyMovement();
                return;
            case 1:
                if (object.x < LevelMap.cameraX + LevelMap.viewWidth * 5 / 7 && object.x > LevelMap.cameraX + LevelMap.viewWidth * 4 / 7) {
                    object.setAnimation(2, 0);
                }
                if (object.x < LevelMap.cameraX + LevelMap.cameraX / 7) {
                    object.setAnimation(0, 0);
                }
                object.applyMovement();
                return;
            case 2:
                if (object.x < LevelMap.cameraX + LevelMap.viewWidth * 4 / 7 && object.x > LevelMap.cameraX + LevelMap.viewWidth * 3 / 7) {
                    object.setAnimation(3, 0);
                }
                if (object.x < LevelMap.cameraX + LevelMap.viewWidth * 2 / 7) {
                    object.setAnimation(1, 0);
                }
                object.applyMovement();
                return;
            case 3:
                if (object.x < LevelMap.cameraX + LevelMap.viewWidth * 3 / 7 && object.x > LevelMap.cameraX + LevelMap.viewWidth * 2 / 7) {
                    object.setAnimation(2, 0);
                }
                object.applyMovement();
                return;
            case 4:
            case 5:
                // Spawns a rising entity every 200 frames, so it depends on frame advancing.
                if (frame % 200 == 0) {
                    spawnEntity(56, object.x, object.y - 40, 7, (byte) 0, (byte) 0);
                }
                return;
            case 6:
                // Trails the player by pivotX on the side opposite its facing, visible only during
                // the listed animations.
                object.x = player.flipBits == 0 ? player.x - player.pivotX : player.x + player.pivotX;
                object.y = player.y;
                if (player.spriteIndex == 3 && (player.animationIndex == 1 || player.animationIndex == 16 || player.animationIndex == 18 || player.animationIndex == 17 || player.animationIndex == 11 || player.animationIndex == 6 || player.animationIndex == 5 || player.animationIndex == 22 || player.animationIndex == 21 || player.animationIndex == 20 || player.animationIndex == 4) || player.spriteIndex != 3 && (player.animationIndex == 1 || player.animationIndex == 7)) {
                    object.visible = true;
                } else {
                    object.visible = false;
                }
                return;
            case 7:
            case 8:
                // Rises 5 per step and is removed once 100 pixels above the camera.
                object.deltaY = -5;
                if (object.y < LevelMap.cameraY - 100) {
                    spriteManager.removeObject(object);
                }
                object.applyMovement();
                return;
            default:
                return;
        }
    }

    private static void playTrack(int track) {
        SoundManager.stopAll();
        SoundManager.playSound(track);
    }//播放背景音乐

    private final void followPlayer() {
        // Animation 23 stops both camera following and per-frame object processing. Map 13 follows
        // only while paused2 is set.
        if (player != null && player.animationIndex != 23) {
            if (mapIndex == 13) {
                if (paused2) {
                    map.followCamera(this.player.flipBits == 1 ?
                            this.player.x - STAGE_RANGE / 8 :
                            this.player.x + STAGE_RANGE / 8, this.player.y, 25, 25);
                }
            } else if (mapIndex == 5 || mapIndex == 14 || mapIndex == 15) {
                // Fixed-screen maps centre the map horizontally. Example: a 240-wide stage and a
                // 200-wide map give cameraX -20; cameraY becomes map height minus 200.
                LevelMap.cameraX = -(STAGE_RANGE - map.mapPixelWidth) / 2;
                LevelMap.cameraY = -(200 - map.mapPixelHeight);
            } else {
                map.followCamera(this.player.flipBits == 1 ?
                        this.player.x - STAGE_RANGE / 8 :
                        this.player.x + STAGE_RANGE / 8, this.player.y, 25, 25);
            }
            processAllSprites(false);
            return;
        } else if (mapIndex == 5 || mapIndex == 14 || mapIndex == 15) {
            LevelMap.cameraX = -(STAGE_RANGE - map.mapPixelWidth) / 2;
            LevelMap.cameraY = -(200 - map.mapPixelHeight);
        }
    }//相机跟随玩家

    private final boolean setupSprite(SpriteObject object, int index, int y1, int y2) {
        object.frameIndex = 0;
        object.setAnimation(index, 0);
        // The grid row holds a flag word followed by parameters, read in flag order; b advances
        // only for flags that are present. Example: row {10, 3, 4} (flags 2 and 8) gives deltaX =
        // ±3 by facing and deltaY = y2 * 4 + cooldown2. Flag 16 reads i[b] without advancing and
        // overrides any deltaY set by flag 8. Always returns true.
        int[] i = grid[object.spriteIndex][index];
        int k = i[0];
        int b = 1;
        if (Flags.hasFlag(k, 1))
            reverseDirection(object, y1);
        if (Flags.hasFlag(k, 2)) {
            object.deltaX = ((object.flipBits == 0) ? (+1) : (-1)) * i[b++];
        } else if (Flags.hasFlag(k, 4)) {
            object.deltaX = y1 * i[b++];
        }
        if (Flags.hasFlag(k, 8)) {
            object.deltaY = y2 * i[b++] + cooldown2;
        }
        if (Flags.hasFlag(k, 16)) {
            object.deltaY = i[b];
        }
        return true;
    }

    private final void applyAnimation(SpriteObject object, int y1, int y2) {
        // Flag 1 switches animation on the last frame and takes precedence over flag 16, which
        // switches on frame 0. Flags 2 and 4 may both step the same object in one call.
        int[] i = frames[object.spriteIndex][object.animationIndex];
        int k = i[0];
        if (Flags.hasFlag(k, 1)) {
            if (object.frameIndex == object.frameSequence.length - 1)
                setupSprite(object, i[1], y1, y2);
        } else if (Flags.hasFlag(k, 16)) {
            if (object.frameIndex == 0)
                setupSprite(object, i[1], y1, y2);
        }
        if (Flags.hasFlag(k, 2))
            object.advanceFrame();
        if (Flags.hasFlag(k, 4))
            object.stepFrame();
    }//设置动作精灵

    private final void showStatus() {
        if (display != null) {
            int i = display.getImageWidth(20);
            int j = display.getImageHeight(20);
            int k = GameCanvas.canvasWidth;
            int l = GameCanvas.canvasHeight;
            Widget w;
            GameCanvas.showDialog(w = new Widget(Widget.TYPE_3
                    , display.images[20]), i, j, 0, 0, k, l, 20 | 16);
        }
    }

    private void enterMenu() {
        SoundManager.stopAll();
        game.enterScene(2, 0, 100);
        Flags.loadPak("/menu.pak");
        GameCanvas.menuSprites = new ImageList();
        for (int i = 0; i < 22; i++) {
            GameCanvas.menuSprites.add(Flags.loadImage(0 + i));
        }
        Flags.closePak();
        GameCanvas.stageUnlocks = new byte[GameCanvas.lockedSlots.length][];

        // The game camera is kept in savedX and savedY before the menu fixes it at 16, 40.
        savedX = LevelMap.cameraX;
        savedY = LevelMap.cameraY;
        LevelMap.cameraX = 16;
        LevelMap.cameraY = 40;
        GameCanvas.lastSlotCount = 0;
        GameCanvas.sceneFlag2 = 0;
        GameCanvas.sceneState = -1;
        GameCanvas.nextSceneState = 8;

    }
}
