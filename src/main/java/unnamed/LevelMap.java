/*
 * Loads one level's tile grid and objects from a bundled resource, derives a collision grid from
 * flag bits in each tile id, and uses it to cut sprite moves short at walls, floors and carrying
 * platforms. A camera held in static fields is eased toward a target and clamped to the map, and
 * both tile and actor drawing are offset by it. render draws the visible tiles plus an optional
 * flash. renderScene gathers sprites near the view from ObjectLists into five layers, sorts each
 * layer by y and draws them. Shake and flash are per-frame countdowns advanced by updateShake and
 * updateFlash.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelMap implements Drawable {
   /**
    * Static, so every LevelMap shares one camera; the constructor resets it to 0,0 before loading.
    */
   public static int cameraX = GameCanvas.viewX;
   public static int cameraY = GameCanvas.viewY;
   public static final int viewWidth = GameCanvas.viewWidth;
   public static final int viewHeight = GameCanvas.viewHeight;
   public int mapPixelWidth;
   public int mapPixelHeight;
   public int tileWidth;
   public int tileHeight;
   public int columnCount;
   public int rowCount;
   /**
    * Raw tile ids per [row][column]: the low 8 bits pick the tile image, bits 256 and 512 pick a
    * flip, bits 1024 to 8192 the collision type, and -1 marks an empty cell.
    */
   public int[][] tileIds;
   /**
    * Per [row][column]: 0 blocks in both hitsWall and hitsFloor, 1 is landed on only from above,
    * and -1 has no effect; 2 and 3 are stored but not read in this class.
    */
   public byte[][] collisionMap;
   public Image[] tileImages;
   public LevelObject[] objects;
   public boolean shakeHorizontal;
   public boolean shakeVertical;
   public byte shakeStrength;
   public byte shakeOffset;
   public byte shakeTime;
   /**
    * setCamera moves an axis only while its flag is set. Both start false, so the camera stays put
    * until enableCamera is called.
    */
   public boolean cameraFollowsX;
   public boolean cameraFollowsY;
   public boolean initialized;
   private int currentTile;
   private int tileTransform = 0;
   private int firstRow;
   private int firstColumn;
   private int rowsVisible;
   private int columnsVisible;
   public SpriteObject[][] actorLayers;
   public int flashColor;
   public int flashTimer;

   public LevelMap(int mapIndex) {
      resetCamera();
      this.initialized = true;
      this.loadLevel(MapResources.mapNames[mapIndex]);
      SpriteObject.loadSpriteSet(mapIndex, 117);
   }

   private static void resetCamera() {
      cameraX = 0;
      cameraY = 0;
   }

   private void loadLevel(String name) {
      try {
         // The leading slash makes the path absolute on the classpath; a missing or short resource
         // throws on the first failing read and lands in the catch below.
         DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream((new StringBuffer("/scene/")).append(name).append(".bin").toString()));
         // Header: pixel height then width, tile height then width as signed bytes, then row and
         // column counts, followed by rowCount × columnCount tile shorts in row-major order.
         this.mapPixelHeight = stream.readShort();
         this.mapPixelWidth = stream.readShort();
         this.tileHeight = stream.readByte();
         this.tileWidth = stream.readByte();
         this.rowCount = stream.readShort();
         this.columnCount = stream.readShort();
         this.tileIds = new int[this.rowCount][this.columnCount];
         this.collisionMap = new byte[this.rowCount][this.columnCount];

         for(int row = 0; row < this.rowCount; ++row) {
            for(int column = 0; column < this.columnCount; ++column) {
               short tile = stream.readShort();
               this.tileIds[row][column] = tile;
               // flag bits of the tile select its collision type, -1 when none is set
               byte[] collisionRow;
               int index;
               byte collision;
               // -1 is tested first because its two's-complement pattern has every flag bit set
               // and would otherwise read as type 0. Otherwise the lowest flag bit wins: for 3077
               // (1024 + 2048 + 5) the type is 0, not 1.
               if(tile == -1) {
                  collisionRow = this.collisionMap[row];
                  index = column;
                  collision = -1;
               } else if((tile & 1024) != 0) {
                  collisionRow = this.collisionMap[row];
                  index = column;
                  collision = 0;
               } else if((tile & 2048) != 0) {
                  collisionRow = this.collisionMap[row];
                  index = column;
                  collision = 1;
               } else if((tile & 4096) != 0) {
                  collisionRow = this.collisionMap[row];
                  index = column;
                  collision = 2;
               } else if((tile & 8192) != 0) {
                  collisionRow = this.collisionMap[row];
                  index = column;
                  collision = 3;
               } else {
                  collisionRow = this.collisionMap[row];
                  index = column;
                  collision = -1;
               }

               collisionRow[index] = collision;
            }
         }

         short objectCount = stream.readShort();
         if(this.objects != null) {
            this.objects = new LevelObject[0];
         }

         // Sized by the count just read; each record below is a UTF name, a byte, two shorts and
         // two bytes.
         this.objects = new LevelObject[objectCount];

         for(int i = 0; i < objectCount; ++i) {
            // Java evaluates arguments left to right, so the reads happen in the stream's field
            // order.
            this.objects[i] = new LevelObject(stream.readUTF(), stream.readByte(), stream.readShort(), stream.readShort(), stream.readByte(), stream.readByte());
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Each axis helper either moves the sprite the full delta itself and returns false, or shortens
    * the delta to stop before the blocking cell and returns true so the shortened delta is applied
    * here; the X pass runs before Y.
    */
   public final void moveActor(SpriteObject sprite) {
      if(sprite.deltaX != 0 && this.moveActorX(sprite)) {
         sprite.translate(sprite.deltaX, 0);
      }

      if(sprite.deltaY != 0 && this.moveActorY(sprite)) {
         sprite.translate(0, sprite.deltaY);
      }

   }

   private boolean moveActorY(SpriteObject sprite) {
      int step;
      if(sprite.deltaY > 0) {
         // Probes each pixel offset from 0 to deltaY inclusive: with deltaY 6 and a floor first
         // hit at step 4, deltaY becomes 3. A hit at step 0 gives -1, moving the sprite back one
         // pixel.
         for(step = 0; step <= sprite.deltaY; ++step) {
            if(this.hitsFloor(sprite, step)) {
               sprite.deltaY = step - 1;
               return true;
            }
         }
      } else {
         for(step = 0; step >= sprite.deltaY; --step) {
            if(this.hitsFloor(sprite, step)) {
               sprite.deltaY = step + 1;
               return true;
            }
         }
      }

      sprite.translate(0, sprite.deltaY);
      return false;
   }

   private boolean moveActorX(SpriteObject sprite) {
      int step;
      if(sprite.deltaX > 0) {
         for(step = 0; step <= sprite.deltaX; ++step) {
            if(this.hitsWall(sprite, step)) {
               sprite.deltaX = step - 1;
               // For sprite index 90 a wall hit also adds 3 to deltaY, which the Y pass applies
               // afterwards.
               if(sprite.spriteIndex == 90) {
                  sprite.deltaY += 3;
               }

               return true;
            }
         }
      } else {
         for(step = 0; step >= sprite.deltaX; --step) {
            if(this.hitsWall(sprite, step)) {
               sprite.deltaX = step + 1;
               if(sprite.spriteIndex == 90) {
                  sprite.deltaY += 3;
               }

               return true;
            }
         }
      }

      sprite.translate(sprite.deltaX, 0);
      return false;
   }

   private boolean hitsWall(SpriteObject sprite, int offset) {
      // Edges sit half of pivotX either side of x, shifted by the probe offset; the rows scanned
      // are the pivotY pixels from y - pivotY to y - 1.
      int rightEdge = offset + sprite.x + (sprite.pivotX >> 1);
      int leftEdge = offset + sprite.x - (sprite.pivotX >> 1);

      for(int probeY = sprite.y - sprite.pivotY; probeY <= sprite.y - 1; ++probeY) {
         // When a probe row or edge maps outside the grid, the scan stops with false.
         if(probeY / this.tileHeight <= this.rowCount - 1 && rightEdge / this.tileWidth <= this.columnCount - 1 && probeY / this.tileHeight >= 0 && leftEdge / this.tileWidth >= 0) {
            if(this.collisionMap[probeY / this.tileHeight][rightEdge / this.tileWidth] == 0 || this.collisionMap[probeY / this.tileHeight][leftEdge / this.tileWidth] == 0) {
               return true;
            }
         } else {
            return false;
         }
      }

      return false;
   }

   private boolean hitsFloor(SpriteObject sprite, int offset) {
      // bottomY is the sprite's lowest pixel row after moving by offset and topY the row pivotY
      // above it, so topY + pivotY below equals bottomY.
      int bottomY = offset + sprite.y - 1;
      int topY = offset + sprite.y - 1 - sprite.pivotY;
      if(sprite != null && sprite.onStandingPlatform) {
         int platformHeight = sprite.standingPlatform.getBoxHeight(2);
         // Both bounds hold only when bottomY equals the platform top, its y minus its box-2
         // height. The sprite then rides the platform's delta, horizontally only if that hits no
         // wall, and the move counts as blocked. Index 87 is excluded here but not for landing
         // platforms.
         if(bottomY >= sprite.standingPlatform.y - platformHeight && bottomY - 1 < sprite.standingPlatform.y - platformHeight && sprite.standingPlatform.spriteIndex != 87) {
            sprite.translate(0, sprite.standingPlatform.deltaY);
            if(!this.hitsWall(sprite, sprite.standingPlatform.deltaX)) {
               sprite.translate(sprite.standingPlatform.deltaX, 0);
            }

            return true;
         }
      }

      if(sprite != null && sprite.onLandingPlatform) {
         int platformHeight = sprite.landingPlatform.getBoxHeight(2);
         if(bottomY >= sprite.landingPlatform.y - platformHeight && bottomY - 1 < sprite.landingPlatform.y - platformHeight) {
            sprite.translate(0, sprite.landingPlatform.deltaY);
            if(!this.hitsWall(sprite, sprite.landingPlatform.deltaX)) {
               sprite.translate(sprite.landingPlatform.deltaX, 0);
            }

            return true;
         }
      }

      // Scans every pixel column across the sprite's width; a type 0 cell at the bottom or top
      // probe row blocks in either direction.
      for(int probeX = sprite.x - sprite.pivotX / 2; probeX <= sprite.x + sprite.pivotX / 2; ++probeX) {
         if(offset > 0) {
            if(bottomY / this.tileHeight > this.rowCount - 1 || probeX / this.tileWidth > this.columnCount - 1 || topY / this.tileHeight < 0 || probeX / this.tileWidth < 0) {
               return false;
            }

            // Moving down (offset > 0), a type 1 cell also blocks, but only when the row just
            // above bottomY lies in a -1 cell, so the sprite lands on its top edge and passes
            // through it when moving up.
            if(this.collisionMap[bottomY / this.tileHeight][probeX / this.tileWidth] == 0 || this.collisionMap[topY / this.tileHeight][probeX / this.tileWidth] == 0 || this.collisionMap[(topY + sprite.pivotY) / this.tileHeight][probeX / this.tileWidth] == 1 && this.collisionMap[(topY - 1 + sprite.pivotY) / this.tileHeight][probeX / this.tileWidth] == -1) {
               return true;
            }
         } else {
            if(bottomY / this.tileHeight > this.rowCount - 1 || probeX / this.tileWidth > this.columnCount - 1 || topY / this.tileHeight < 0 || probeX / this.tileWidth < 0) {
               return false;
            }

            if(this.collisionMap[bottomY / this.tileHeight][probeX / this.tileWidth] == 0 || this.collisionMap[topY / this.tileHeight][probeX / this.tileWidth] == 0) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * A sprite moving up never attaches. While it has a standingPlatform, only that standingPlatform is re-tested, so the
    * first match sticks until the sprite leaves it.
    */
   public final void updateStandingOn(SpriteObject sprite, SpriteObject other) {
      if(!sprite.onStandingPlatform && sprite.deltaY >= 0 && isStandingOn(sprite, other)) {
         sprite.onStandingPlatform = true;
         sprite.standingPlatform = other;
      } else if(sprite.standingPlatform != null && !isStandingOn(sprite, sprite.standingPlatform)) {
         sprite.standingPlatform = null;
         sprite.onStandingPlatform = false;
      }

   }

   /**
    * Needs horizontal overlap of the sprite's half pivotX with other's half box-2 width, and y
    * strictly above other.y by less than boxHeight + 45: with other.y 200 and box height 20, y
    * must be 136 to 199.
    */
   private static boolean isStandingOn(SpriteObject sprite, SpriteObject other) {
      int halfWidth = other.getBoxWidth(2) >> 1;
      int boxHeight = other.getBoxHeight(2);
      return sprite.x + sprite.pivotX / 2 > other.x - halfWidth && sprite.x - sprite.pivotX / 2 < other.x + halfWidth && sprite.y < other.y && sprite.y > other.y - boxHeight - 45;
   }

   /**
    * Returns how far the sprite can fall before y reaches other's top, other.y minus its box-1
    * height, or deltaY unchanged when the boxes miss horizontally or the top is beyond the move.
    * With y 90, top 95 and deltaY 8 it returns 5.
    */
   public static int clampDownMove(SpriteObject sprite, SpriteObject other) {
      int originalDeltaY = sprite.deltaY;
      int otherHalfWidth = other.getBoxWidth(1) >> 1;
      int otherBoxHeight = other.getBoxHeight(1);
      int halfWidth = sprite.getBoxWidth(1) >> 1;
      if(sprite.x + halfWidth <= other.x - otherHalfWidth || sprite.x - halfWidth >= other.x + otherHalfWidth) {
         return originalDeltaY;
      }

      for(int step = 0; step < sprite.deltaY; ++step) {
         if(sprite.y + step == other.y - otherBoxHeight) {
            return step;
         }
      }

      return originalDeltaY;
   }

   /**
    * The upward counterpart: finds the negative step where the sprite's top, y minus its box-1
    * height, meets other.y. With top 110, other.y 104 and deltaY -10 it returns -6.
    */
   public static int clampUpMove(SpriteObject sprite, SpriteObject other) {
      int originalDeltaY = sprite.deltaY;
      int otherHalfWidth = other.getBoxWidth(1) >> 1;
      int halfWidth = sprite.getBoxWidth(1) >> 1;
      int boxHeight = sprite.getBoxHeight(1);
      if(sprite.x + halfWidth <= other.x - otherHalfWidth || sprite.x - halfWidth >= other.x + otherHalfWidth) {
         return originalDeltaY;
      }

      for(int step = 0; step > sprite.deltaY; --step) {
         if(sprite.y - boxHeight + step == other.y) {
            return step;
         }
      }

      return originalDeltaY;
   }

   /**
    * Needs vertical overlap of the box-1 heights; the target edge is shifted by other's own
    * deltaX, and a stop counts only when the flipBits differ. With right edge 50, other's left
    * edge 54 and other.deltaX -1, a deltaX of 5 becomes 3.
    */
   public static int clampSideMove(SpriteObject sprite, SpriteObject other) {
      int originalDeltaX = sprite.deltaX;
      int otherHalfWidth = other.getBoxWidth(1) >> 1;
      int otherBoxHeight = other.getBoxHeight(1);
      int halfWidth = sprite.getBoxWidth(1) >> 1;
      int boxHeight = sprite.getBoxHeight(1);
      if(sprite.y <= other.y - otherBoxHeight || sprite.y - boxHeight >= other.y) {
         return originalDeltaX;
      }

      if(originalDeltaX > 0) {
         for(int step = 0; step < originalDeltaX; ++step) {
            if(sprite.x + halfWidth + step == other.x - otherHalfWidth + other.deltaX && sprite.flipBits != other.flipBits) {
               return step;
            }
         }
      } else if(originalDeltaX < 0) {
         for(int step = 0; step > originalDeltaX; --step) {
            if(sprite.x - halfWidth + step == other.x + otherHalfWidth + other.deltaX && sprite.flipBits != other.flipBits) {
               return step;
            }
         }
      }

      return originalDeltaX;
   }

   public final void updateLandingOn(SpriteObject sprite, SpriteObject other) {
      // Unlike updateStandingOn, this attaches only while falling (deltaY > 0); isOnTopOf applies
      // the same test as isStandingOn.
      if(!sprite.onLandingPlatform && sprite.deltaY > 0 && isOnTopOf(sprite, other)) {
         sprite.onLandingPlatform = true;
         sprite.landingPlatform = other;
      } else if(sprite.landingPlatform != null && !isOnTopOf(sprite, sprite.landingPlatform)) {
         sprite.landingPlatform = null;
         sprite.onLandingPlatform = false;
      }

   }

   public static boolean isOnTopOf(SpriteObject sprite, SpriteObject other) {
      int halfWidth = other.getBoxWidth(2) >> 1;
      int boxHeight = other.getBoxHeight(2);
      return sprite.x + sprite.pivotX / 2 > other.x - halfWidth && sprite.x - sprite.pivotX / 2 < other.x + halfWidth && sprite.y < other.y && sprite.y > other.y - boxHeight - 45;
   }

   public final void enableCamera(int x, int y, int width, int height) {
      this.cameraFollowsX = true;
      this.cameraFollowsY = true;
   }

   /**
    * Only stores the settings; updateShake runs the countdown and applyShake uses the resulting
    * offset.
    */
   public final void shake(boolean horizontalShake, boolean verticalShake, byte strength, byte time) {
      this.shakeHorizontal = horizontalShake;
      this.shakeVertical = verticalShake;
      this.shakeStrength = strength;
      this.shakeTime = time;
   }

   public final void updateShake() {
      // shakeTime is tested then reduced, and strength drops one per frame to a floor of 0, with
      // the sign flipped on even remaining time: strength 4, time 3 gives -3, +2, -1, then a
      // reset. Without shakeVertical, everything but shakeHorizontal is reset.
      if(this.shakeVertical && this.shakeTime-- > 0) {
         byte strength;
         if(this.shakeStrength-- <= 0) {
            strength = 0;
         } else {
            strength = this.shakeStrength;
         }

         this.shakeStrength = strength;
         this.shakeOffset = this.shakeStrength;
         if(this.shakeTime % 2 == 0) {
            this.shakeOffset = (byte)(this.shakeOffset * -1);
         }
      } else {
         this.shakeVertical = false;
         this.shakeTime = 0;
         this.shakeStrength = 0;
         this.shakeOffset = 0;
      }

   }

   public final void applyShake(Graphics graphics) {
      // Vertical wins when both flags are set; Graphics.translate is relative to the current
      // origin, so the offset adds to any earlier translation.
      if(this.shakeVertical) {
         graphics.translate(0, this.shakeOffset);
      } else if(this.shakeHorizontal) {
         graphics.translate(this.shakeOffset, 0);
      }

   }

   public final void followCamera(int x, int y, int speedX, int speedY) {
      // A minimum step of 1 keeps the camera creeping toward the target when the percentage step
      // rounds to 0.
      this.moveCameraToward(x, y, speedX, speedY, 1, 1);
   }

   // moves the camera a percentage of the way to centre on (x, y), at least the minimum step per axis
   private void moveCameraToward(int x, int y, int percentX, int percentY, int minStepX, int minStepY) {
      // The target centres (x, y) in the view: with viewWidth 240 and x 400 it is 280, so from
      // cameraX 200 at 10 percent the step is 8, while a 5-pixel gap gives 0, raised to the
      // minimum.
      int targetX = x - (viewWidth >> 1);
      int targetY = y - (viewHeight >> 1);
      int stepX = 0;
      int stepY = 0;
      if(targetX != cameraX) {
         stepX = (targetX - cameraX) * percentX / 100;
         if(Math.abs(stepX) < minStepX) {
            stepX = targetX < cameraX?-minStepX:minStepX;
         }
      }

      if(targetY != cameraY) {
         stepY = (targetY - cameraY) * percentY / 100;
         if(Math.abs(stepY) < minStepY) {
            stepY = targetY < cameraY?-minStepY:minStepY;
         }
      }

      this.setCamera(cameraX + stepX, cameraY + stepY);
   }

   private void setCamera(int x, int y) {
      // X applies the 0 bound first and the right edge, columnCount × tileWidth, last, so on a map
      // narrower than the view cameraX ends negative; Y applies mapPixelHeight first and 0 last,
      // so cameraY never drops below 0.
      if(this.cameraFollowsX) {
         cameraX = x;
         cameraX = cameraX > 0?cameraX:0;
         cameraX = cameraX + viewWidth > this.columnCount * this.tileWidth?this.columnCount * this.tileWidth - viewWidth:cameraX;
      }

      if(this.cameraFollowsY) {
         cameraY = y;
         cameraY = cameraY + viewHeight > this.mapPixelHeight?this.mapPixelHeight - viewHeight:cameraY;
         cameraY = cameraY > 0?cameraY:0;
      }

   }

   /**
    * Maps Board.mapRotation to a transform. The values 0, 4 and 8 also rewrite the mapRotation to 4.
    * The values 3 and 7 fall through without returning, and any other value leaves the transform
    * as it is.
    */
   private void applyLevelTransform() {
      switch(Board.mapRotation) {
      case 0:
      case 4:
      case 8:
         this.tileTransform = 0;
         Board.mapRotation = 4;
         return;
      case 1:
      case 5:
         this.tileTransform = 4;
         return;
      case 2:
      case 6:
         this.tileTransform = 3;
         return;
      case 3:
      case 7:
         this.tileTransform = 7;
      default:
      }
   }

   /**
    * firstRow holds the first tile row, derived from cameraY, and firstColumn the first column,
    * from cameraX. The extra +1 covers a partly visible tile, and the counts are capped at the
    * last index because the loops run inclusively.
    */
   private void drawTiles(Graphics graphics) {
      if(this.initialized) {
         if(cameraY < 0) {
            this.firstRow = 0;
         } else {
            this.firstRow = cameraY / this.tileHeight;
         }

         if(cameraX < 0) {
            this.firstColumn = 0;
         } else {
            this.firstColumn = cameraX / this.tileWidth;
         }

         // With a 240-pixel canvas and 16-pixel tiles this is 16, and the inclusive loop then
         // covers 17 columns.
         this.rowsVisible = GameCanvas.canvasHeight / this.tileHeight + 1;
         this.columnsVisible = GameCanvas.canvasWidth / this.tileWidth + 1;
         // With 20 rows, firstRow 10 and 16 rows wanted, rowsVisible becomes 9 and the last row
         // drawn is 19.
         if(this.firstRow + this.rowsVisible >= this.tileIds.length) {
            this.rowsVisible = this.tileIds.length - 1 - this.firstRow;
         }

         if(this.firstColumn + this.columnsVisible >= this.tileIds[0].length) {
            this.columnsVisible = this.tileIds[0].length - 1 - this.firstColumn;
         }

         for(int row = this.firstRow; row <= this.firstRow + this.rowsVisible; ++row) {
            for(int column = this.firstColumn; column <= this.firstColumn + this.columnsVisible; ++column) {
               try {
                  // Negative ids, such as -1 for empty cells, are skipped; the low 8 bits pick the
                  // image.
                  if(this.tileIds[row][column] >= 0) {
                     this.currentTile = this.tileIds[row][column] & 255;
                     int drawX = column * this.tileWidth - cameraX;
                     int drawY = row * this.tileHeight - cameraY;
                     // Ids below 255 carry no flip bits, so only the per-level transform for
                     // levels 5, 14 and 15 applies; at 255 and above, 768 gives 3, else
                     // Flags.hasFlag checks 256 for 1, then 512 for 2.
                     if(this.tileIds[row][column] < 255) {
                        this.tileTransform = 0;
                        if(Board.level == 5 || Board.level == 14 || Board.level == 15) {
                           this.applyLevelTransform();
                        }
                     } else {
                        if((this.tileIds[row][column] & 768) == 768) {
                           this.tileTransform = 3;
                        } else if(Flags.hasFlag(this.tileIds[row][column], 256)) {
                           this.tileTransform = 1;
                        } else if(Flags.hasFlag(this.tileIds[row][column], 512)) {
                           this.tileTransform = 2;
                        } else {
                           this.tileTransform = 0;
                           if(Board.level == 5 || Board.level == 14 || Board.level == 15) {
                              this.applyLevelTransform();
                           }
                        }
                     }

                     // map the tile's flip value onto a drawRegion transform
                     switch(this.tileTransform) {
                     case 0:
                        this.tileTransform = 0;
                        break;
                     case 1:
                        this.tileTransform = 1;
                        break;
                     case 2:
                        this.tileTransform = 2;
                        break;
                     case 3:
                        this.tileTransform = 3;
                        break;
                     default:
                        break;
                     // The level transform's 4 and 7 become 5 and 6, Sprite.TRANS_ROT90 and
                     // TRANS_ROT270; 0 to 3 already equal TRANS_NONE, TRANS_MIRROR_ROT180,
                     // TRANS_MIRROR and TRANS_ROT180.
                     case 4:
                        this.tileTransform = 5;
                        break;
                     case 7:
                        this.tileTransform = 6;
                     }

                     // Untransformed tiles use drawImage with TOP | LEFT; the rest copy a
                     // tileWidth × tileHeight region from the image's corner, and drawRegion
                     // treats anchor 0 as TOP | LEFT.
                     if(this.tileTransform == 0) {
                        graphics.drawImage(this.tileImages[this.currentTile], drawX, drawY, 20);
                     } else {
                        graphics.drawRegion(this.tileImages[this.currentTile], 0, 0, this.tileWidth, this.tileHeight, this.tileTransform, drawX, drawY, 0);
                     }
                  }
               } catch (Exception e) {
               }
            }
         }

      }
   }

   private void clearLayers() {
      this.actorLayers = new SpriteObject[5][0];
   }

   private void sortLayers() {
      for(int layer = 0; layer < this.actorLayers.length; ++layer) {
         SpriteObject[] sprites = this.actorLayers[layer];

         // Bubble sort by ascending y with a strict comparison, so equal y keeps insertion order
         // and sprites lower on screen draw later, on top.
         for(int end = sprites.length - 1; end > -1; --end) {
            for(int i = 0; i < end; ++i) {
               if(sprites[i].y > sprites[i + 1].y) {
                  SpriteObject swap = sprites[i];
                  sprites[i] = sprites[i + 1];
                  sprites[i + 1] = swap;
               }
            }
         }
      }

   }

   public final void renderScene(Graphics graphics) {
      // Layers are rebuilt every call, so only sprites currently near the view are drawn; tiles
      // come from render instead.
      this.clearLayers();

      for(int group = 0; group < ObjectLists.lists.length; ++group) {
         SpriteObject[] sprites = ObjectLists.lists[group];

         for(int i = 0; i < sprites.length; ++i) {
            SpriteObject sprite;
            if(isOnScreen(sprite = sprites[i])) {
               this.addToLayer(sprite);
            }
         }
      }

      this.sortLayers();
      this.drawActors(graphics);
   }

   private static boolean isOnScreen(SpriteObject sprite) {
      // A 100-pixel margin on every side, with strict bounds: with cameraX 0 and viewWidth 240, x
      // from -99 to 339 passes.
      return sprite.x > cameraX - 100 && sprite.x < cameraX + viewWidth + 100 && sprite.y > cameraY - 100 && sprite.y < cameraY + viewHeight + 100;
   }

   private void drawActors(Graphics graphics) {
      for(int layer = 0; layer < this.actorLayers.length; ++layer) {
         SpriteObject[] sprites = this.actorLayers[layer];

         for(int i = 0; i < sprites.length; ++i) {
            SpriteObject sprite;
            // Indices 76, 68 and 69 draw under a clip; 107, 114, and 11 with animationIndex 1 are
            // skipped; all others draw normally.
            if((sprite = sprites[i]).spriteIndex != 76 && sprite.spriteIndex != 68 && sprite.spriteIndex != 69) {
               if(sprite.spriteIndex != 107 && sprite.spriteIndex != 114 && (sprite.spriteIndex != 11 || sprite.animationIndex != 1)) {
                  sprite.draw(graphics);
               }
            } else {
               // setClip replaces the clip rather than intersecting it, so it is saved and
               // restored. Otherwise later sprites would stay clipped to intData[3..6].
               int clipX = graphics.getClipX();
               int clipY = graphics.getClipY();
               int clipWidth = graphics.getClipWidth();
               int clipHeight = graphics.getClipHeight();
               graphics.setClip(sprite.intData[3], sprite.intData[4], sprite.intData[5], sprite.intData[6]);
               sprite.draw(graphics);
               graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
         }
      }

   }

   private void addToLayer(SpriteObject sprite) {
      // Entries in a layer were all added with this same kind, so the search finds no smaller kind
      // and insertAt stays at the length; sortLayers settles the order later.
      int insertAt = this.actorLayers[sprite.kind].length;

      for(int i = 0; i < this.actorLayers[sprite.kind].length; ++i) {
         if(sprite.kind > this.actorLayers[sprite.kind][i].kind) {
            insertAt = i;
            break;
         }
      }

      this.actorLayers[sprite.kind] = SpriteObject.resizeArray(this.actorLayers[sprite.kind], insertAt, 1);
      this.actorLayers[sprite.kind][insertAt] = sprite;
   }

   public final void updateFlash() {
      if(this.flashTimer > 0) {
         this.flashColor = Flags.frameCount % 2 == 0?-16777216:-1;
      }

      this.decrementFlash();
   }

   private void decrementFlash() {
      // Decrements on every call, so the timer keeps falling past 0; only whether it is positive
      // matters.
      --this.flashTimer;
   }

   private void drawFlash(Graphics graphics) {
      if(this.flashTimer > 0) {
         Flags.fillRectAlpha(graphics, GameCanvas.viewX, GameCanvas.viewY, GameCanvas.viewWidth, GameCanvas.viewHeight, this.flashColor);
      }

   }

   public final void render(Graphics graphics) {
      // The flash is drawn after the tiles so it covers them; actors are drawn by renderScene, not
      // here.
      this.drawTiles(graphics);
      this.drawFlash(graphics);
      GameCanvas.drawTimedLines(graphics);
   }
}
