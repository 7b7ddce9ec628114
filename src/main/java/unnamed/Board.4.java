package unnamed;

/**
 * A scene that turns map object entries into sprites, effects, hazards and triggers as the camera
 * reaches them.
 */
public final class Board implements Scene, Drawable, MapResources {
  public LevelMap map;
  //当前场景所需的动画精灵
  public Sprite avatar, player, enemy;
  /**
   * Copied once when the class is initialised. A later change to GameCanvas.viewX is not reflected
   * here.
   */
  public static final int LIMIT = GameCanvas.viewX;
  /**
   * Static, so the value is shared by every Board instance and outlives any one of them.
   */
  public static boolean paused2 = false;
  /**
   * Index of the next unused row in cells. It only grows here, once per key entry.
   */
  private int bombsLeft;
  /**
   * One row per key placed so far. Column 0 holds x and column 1 holds y lifted by 5.
   */
  private int[][] cells;
  /**
   * cavalryEffect stays null until a cavalry entry spawns. Its non-null value blocks any further
   * cavalry entries.
   */
  public Sprite cavalryEffect, bossUnit;

  /**
   * Handles the single entry at index. Spawned entries are removed so later calls do not spawn
   * them again, unless a branch notes otherwise. editing only matters when skipRange is true.
   */
  private void processSpriteEntry(int index, boolean editing, boolean skipRange) {
    // Entries are only culled by distance to the view when skipRange is false. With skipRange true
    // the view is ignored, and only the editing branch below does anything. Any name not matched
    // in either branch leaves its entry in map.objects untouched.
    if (!skipRange) {
      // only objects near the visible area are spawned
      if (map.objects[index].x < LevelMap.cameraX - 30
           || map.objects[index].x > LevelMap.cameraX + LevelMap.viewWidth + 30
           || map.objects[index].y < LevelMap.cameraY - 30
           || map.objects[index].y > LevelMap.cameraY + LevelMap.viewHeight + 30) {
        // The bounds are inclusive with a 30-unit margin on every side. For example, with cameraX
        // 100 and viewWidth 240, entries with x from 70 to 370 pass the horizontal test. An entry
        // outside the margin stays in the list and is checked again on a later call.
        return;
      }
      // Almost every branch reassigns map.objects through removeAt and then returns at once, so
      // nothing reads map.objects[index] against the new array. Keep that return when adding a
      // branch.
      if (map.objects[index].name.equals("effect_xingxing")) {
        // This ignores the entry's own coordinates. It is always placed at x 120 on the bottom
        // edge of the view.
        spawnSkyEffect(94, 120, LevelMap.cameraY + LevelMap.viewHeight, 0, (byte) 4);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("effect_liuxing")) {
        // The position is random within 20..240 by 10..100, not taken from the entry.
        spawnSkyEffect(95, MathUtil.random(20, 240), MathUtil.random(10, 100), 0, (byte) 4);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("chongwu_jiantou")) {
        // stays in the list, it is not removed after spawning
        createEntityDefault(112, 0, 120, LevelMap.cameraY + LevelMap.viewHeight, 0, (byte) 3, 0, 0);
        // Because the entry is not removed, each call that finds it inside the margin creates
        // another entity.
        return;
      } else if (map.objects[index].name.equals("cavalry_saltopusfix")) {
        // At most one cavalry sprite is held at a time. While cavalryEffect is non-null, the entry
        // is neither spawned nor removed, and it is tried again on later calls.
        if (cavalryEffect == null) {
          cavalryEffect = spawnCavalry(91, map.objects[index].x, map.objects[index].y, (byte) 4, map.objects[index].value);
          map.objects = removeAt(map.objects, index, -1);
          return;
        }
      } else if (map.objects[index].name.equals("cavalry_overkill")) {
        // Only spawned when roleType is 0. For any other role the entry stays in the list and is
        // never consumed here.
        if (cavalryEffect == null && GameCanvas.roleType == 0) {
          cavalryEffect = spawnCavalry(92, map.objects[index].x, map.objects[index].y, (byte) 4, map.objects[index].value);
          map.objects = removeAt(map.objects, index, -1);
          return;
        }
      } else if (map.objects[index].name.equals("cavalry_waterdragon")) {
        // Only spawned when roleType is 3. For other roles the entry remains in the list.
        if (cavalryEffect == null && GameCanvas.roleType == 3) {
          cavalryEffect = spawnCavalry(93, map.objects[index].x, map.objects[index].y, (byte) 4, map.objects[index].value);
          map.objects = removeAt(map.objects, index, -1);
          return;
        }
      } else if (map.objects[index].name.equals("stools_jump_stool1")) {
//凳子
        createSprite(84, (int) map.objects[index].x, (int) map.objects[index].y, 0, (int) map.objects[index].direction, (byte) 4, (int) map.objects[index].value);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("stools_jump_falling")) {
        createSprite(86, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 4, map.objects[index].value);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("bianfu")) {
//蝙蝠
        createSprite(89, (int) map.objects[index].x, (int) map.objects[index].y, 0, (int) map.objects[index].direction, (byte) 4, (int) map.objects[index].value);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("stools_jump_spring")) {
//弹簧
        createSprite(87, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 0, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("stools_jump_lotusleaf")) {
//荷叶
        createSprite(88, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 0, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_daicianban")) {
        createSprite(71, (int) map.objects[index].x, (int) map.objects[index].y, (int) map.objects[index].value, (int) map.objects[index].direction, (byte) 4, (int) map.objects[index].value);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("stools_jump_disappear")) {
//消失
        createSprite(83, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 3, map.objects[index].value);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("stools_jump_ark")) {
//方舟1
        Sprite ex = createSprite(82, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 1, 0);
        // The pivot is set on the returned sprite after creation, so createSprite must return the
        // new sprite, not null.
        ex.setPivot(40, 35);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("stools_jump_ark1")) {
//方舟2
        Sprite ex = createSprite(90, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 1, 0);
        ex.setPivot(40, 35);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_tree")) {
        //树
        dispatchCommand(96, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_grass")) {
        //野草
        dispatchCommand(97, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_firefly")) {
        //萤火虫
        dispatchCommand(98, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_bush")) {
        //灌木丛
        dispatchCommand(99, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_fog1")) {
        //雾
        dispatchCommand(100, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_fog2")) {
        //雾2
        dispatchCommand(101, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_flower1")) {
        //花
        dispatchCommand(59, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_flower2")) {
        //花2
        dispatchCommand(57, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_cloud1")) {
        //云
        createEffect(61, map.objects[index].x, map.objects[index].y, 1, 0, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_cloud2")) {
        //云2
        createEffect(60, map.objects[index].x, map.objects[index].y, 1, 0, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_jiantou")) {
        //箭头
        createEffect(62, (int) map.objects[index].x, (int) map.objects[index].y, 7, 1, (int) map.objects[index].value,
             map.objects[index].value == 1 ? map.objects[index].direction == 10 ? (byte) 2 : (byte) 3
             : map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_waterfall")) {
        //瀑布
        createEffect(102, (int) map.objects[index].x, (int) map.objects[index].y, 0, 0, (int) map.objects[index].value, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, map.objects[index].value < 1 ? (byte) 4 : (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapAdorning_hint")) {
        //提示点
        createEffect(103, map.objects[index].x, map.objects[index].y, 0, 0, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("effect_shining")) {
        //发光点
        createEffect(104, (int) map.objects[index].x, (int) map.objects[index].y, 0, 0, (int) map.objects[index].value, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 4);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("chongwutishi")) {
        // nothing is spawned for this entry
        return;
      } else if (map.objects[index].name.equals("cameraMove")) {
        // The coordinates, value and direction flag are handed to queueSpawn, and the marker entry
        // is consumed.
        queueSpawn(map.objects[index].x, map.objects[index].y, map.objects[index].value, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("dailog")) {
        //触发对话
        if (map.objects[index].value == 6 && GameCanvas.roleType == 0
             || map.objects[index].value != 6 && map.objects[index].value != 11
             || map.objects[index].value == 11 && GameCanvas.roleType == 3) {
          // Reached for value 6 only with roleType 0, for value 11 only with roleType 3, and for
          // any other value with any role. A 6 or 11 entry for the wrong role falls out of the
          // chain without removal and stays in the list.
          spawnTrigger(map.objects[index].x, map.objects[index].y, map.objects[index].value, map.objects[index].extra);
          map.objects = removeAt(map.objects, index, -1);
          return;
        }
      } else if (map.objects[index].name.equals("misson")) {
        //任务标记
        spawnMarker(29, map.objects[index].x, map.objects[index].y, map.objects[index].value);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("number")) {
        spawnPickup(map.objects[index].x, map.objects[index].y, map.objects[index].value, (byte) 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapEat_fruit")) {
        //水果
        createSpriteSimple(7, map.objects[index].x, map.objects[index].y, map.objects[index].extra);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapEat_shuijing1")) {
        createSpriteSimple(9, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapEat_shuijing2")) {
        createSpriteSimple(8, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapEat_heat")) {
        createSpriteSimple(10, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("mapEat_jiangren")) {
        createSpriteSimple(11, map.objects[index].x, map.objects[index].y, map.objects[index].value);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_xuanwo")) {
        spawnHazard(113, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 2, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_brokenstep")) {
        spawnHazard(73, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 0, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_cirrus")) {
        // The third argument is value and the last is extra.
        spawnHazard(77, map.objects[index].x, map.objects[index].y, map.objects[index].value, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].extra);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_slumpstep")) {
        // This takes extra as the third argument and value as the last, the reverse of
        // organ_cirrus above.
        spawnHazard(76, map.objects[index].x, map.objects[index].y, map.objects[index].extra, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].value);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_qitipingzhang")) {
        spawnHazard(74, (int) map.objects[index].x, (int) map.objects[index].y, 0, (int) map.objects[index].value, (byte) 4, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_gundongtaijie")) {
        // The same direction flag is passed as both the third and fourth arguments.
        spawnHazard(75, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, map.objects[index].direction == 8 ? 0 : 1, (byte) 1, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("snare_switch")) {
        spawnHazard(79, map.objects[index].x, map.objects[index].y, map.objects[index].value, 0, (byte) 4, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("door1")) {
        spawnHazard(80, map.objects[index].x, map.objects[index].y, map.objects[index].value, map.objects[index].direction == 8 ? 0 : 1, (byte) 4, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("shensuotaizi")) {
        spawnHazard(81, map.objects[index].x, map.objects[index].y, map.objects[index].value, 0, (byte) 1, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_stone")) {
        spawnHazard(78, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 1, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_awl")) {
        spawnHazard(63, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 4, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_fireball")) {
        spawnHazard(64, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 4, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_flagstone")) {
        spawnHazard(65, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 1, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_flower")) {
        spawnHazard(66, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 4, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_sting")) {
        spawnHazard(67, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? 0 : 1, (byte) 0, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("boss1_bullet_fire")) {
        spawnEntityDefault(50, map.objects[index].x, map.objects[index].y, 0, 0, 0, 1);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("enemy8")) {
        spawnSprite(37, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].value);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("enemy9")) {
        spawnSprite(38, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].value);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("enemy10")) {
        spawnSprite(39, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].value);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("enemy11")) {
        spawnSprite(40, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].value);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_fountain")) {
        spawnHazard(68, (int) map.objects[index].x, (int) map.objects[index].y, 0, (int) map.objects[index].value, (byte) 1, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_magma")) {
        spawnHazard(69, (int) map.objects[index].x, (int) map.objects[index].y, 0, (int) map.objects[index].value, (byte) 1, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_shitou")) {
        spawnHazard(70, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 1, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      } else if (map.objects[index].name.equals("organ_stick")) {
        spawnHazard(72, map.objects[index].x, map.objects[index].y, 0, 0, (byte) 4, 0);
        map.objects = removeAt(map.objects, index, -1);
        return;
      }
    } else {
      new StringBuffer("worldMain.sceneSprGroup_name: ").append(map.objects[index].name).toString();
      // Outside editing this branch spawns nothing and removes nothing. Enemies, bosses, forces
      // and keys are only created from here. Entries named both here and above (dailog,
      // mapEat_fruit) take this path when skipRange is true. Here dailog has no role check, so
      // values 6 and 11 spawn for every role.
      if (editing) {
        if (map.objects[index].name.equals("force_creeping")) {
          addForce(0, map.objects[index].x, map.objects[index].y, map.objects[index].value, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("force_changeDirect")) {
          addForce(1, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("force_remember")) {
          addForce(2, map.objects[index].x, map.objects[index].y, 0, map.objects[index].direction == 8 ? (byte) 0 : (byte) 1, (byte) 0);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("dailog")) {
          //触发对话
          spawnTrigger(map.objects[index].x, map.objects[index].y, map.objects[index].value, map.objects[index].extra);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("mapEat_fruit")) {
          //水果
          createSpriteSimple(7, map.objects[index].x, map.objects[index].y, map.objects[index].extra);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy1")) {
          spawnDefault(30, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy2")) {
          spawnDefault(31, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy4")) {
          spawnDefault(33, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy5")) {
          spawnDefault(34, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy6")) {
          spawnDefault(35, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy7")) {
          spawnDefault(36, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy13")) {
          spawnSprite(42, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, map.objects[index].value);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy15")) {
          spawnDefault(43, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("boss1")) {
          spawnSprite(44, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 0, (byte) 1);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("boss2")) {
          spawnSprite(45, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 0, (byte) 1);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("boss3")) {
          spawnSprite(47, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, (byte) 1);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("enemy12")) {
          spawnDefault(41, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("boss4")) {
          spawnSprite(47, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1, (byte) 2, (byte) 1);
          map.objects = removeAt(map.objects, index, -1);
          return;
        } else if (map.objects[index].name.equals("key")) {
          //钥匙
          cells[bombsLeft][0] = map.objects[index].x;
          // The recorded y is 5 above the entry's y, while the sprite itself is created at the
          // entry's own y.
          cells[bombsLeft][1] = map.objects[index].y - 5;
          createSpriteSimple(12, map.objects[index].x, map.objects[index].y, map.objects[index].direction == 8 ? 0 : 1);
          map.objects = removeAt(map.objects, index, -1);
          // bombsLeft is the next free row of cells and is advanced only after the row is written.
          // Each key consumes one row, so cells needs at least as many rows as there are keys.
          // Otherwise the write above throws ArrayIndexOutOfBoundsException. This branch has no
          // return of its own, but it is the last branch, so the method ends here anyway.
          bombsLeft++;
        }
      }
    }
  }
}
