package unnamed;

public final class Board implements Scene, Drawable, MapResources {

    public static final int LIMIT = GameCanvas.viewX;
    
    private int moveX;
    public  int deltaX;
    
    public ObjectLists spriteManager;
    public Sprite player;

    /**
     * Sets the horizontal step direction (moveX for id 1, deltaX otherwise) towards target,
     * based on the sprite whose spriteIndex and first id match.
     * Returns true once the sprite is within its own step distance of the target.
     */
    public final boolean stepToward(int id, int target, int spriteIndex) {
        Sprite match = null;
        int found = 0;
        for (int row = 0; row < ObjectLists.lists.length; row++) {
            for (int col = 0; col < ObjectLists.lists[row].length; col++) {
                if (spriteIndex == ObjectLists.lists[row][col].spriteIndex
                        && ObjectLists.lists[row][col].unusedF[0] == id) {
                    match = ObjectLists.lists[row][col];
                    found = 1;
                    // The break leaves only the inner loop, so a match in a later row replaces
                    // this one. The last row holding a match decides.
                    break;
                }
            }
        }
        if (found != 0) {
            // The sprite has arrived once the gap is no larger than one step. With x 100, target
            // 90 and deltaX 4, the gap of 10 gives -1. At x 93 the gap of 3 stops it.
            if (match.x > target && Math.abs(match.x - target) > Math.abs(match.deltaX)) {
                if (id != 1) {
                    deltaX = -1;
                } else {
                    moveX = -1;
                }
            } else if (match.x < target && target - match.x > match.deltaX) {
                if (id != 1) {
                    deltaX = 1;
                } else {
                    moveX = 1;
                }
            } else {
                // Both fields are cleared on arrival, whatever the id.
                moveX = 0;
                deltaX = 0;
                return true;
            }
            return false;
        }
        // With no matching sprite, neither field changes.
        return false;
    }

    public static boolean setAnimationById(int id, int anim, byte value) {
        Sprite match = null;
        int found = 0;
        for (int row = 0; row < ObjectLists.lists.length; row++) {
            for (int col = 0; col < ObjectLists.lists[row].length; col++) {
                // Sprites without unusedF are skipped.
                if (ObjectLists.lists[row][col].unusedF != null
                        && ObjectLists.lists[row][col].unusedF[0] == id) {
                    match = ObjectLists.lists[row][col];
                    found = 1;
                    // As above, a later row's match overrides an earlier one.
                    break;
                }
            }
        }
        if (found != 0) {
            match.setAnimation(anim, value);
            return true;
        }
        return false;
    }

    /** Spawns a sprite for the known command types; the last argument depends on the command. */
    public final boolean dispatchCommand(int id, int command, int x, int y, int value, byte flag) {
        switch (command) {
            case 3:
                // spawnSprite takes flag before value, the reverse of this method's order.
                spawnSprite(id, command, x, y, flag, value, 3);
                return true;
            case 4:
            case 5:
            case 6:
            case 91:
            case 92:
            case 93:
                spawnSprite(id, command, x, y, flag, value, 8);
                return true;
            case 44:
            case 45:
            case 47:
                spawnSprite(id, command, x, y, flag, value, 5);
                return true;
            case 115:
                spawnSprite(id, command, x, y, flag, value, 9);
                return true;
            // Unknown commands spawn nothing.
            default:
                return false;
        }
    }

    public final boolean selectItem(int id) {
        for (int row = 0; row < ObjectLists.lists.length; row++) {
            for (int col = 0; col < ObjectLists.lists[row].length; col++) {
                if (ObjectLists.lists[row][col].unusedF != null
                        && ObjectLists.lists[row][col].unusedF[0] == id) {
                    Sprite match = ObjectLists.lists[row][col];
                    // Only the first match in scan order is removed. Other sprites with the same
                    // id stay.
                    spriteManager.removeObject(match);
                    return true;
                }
            }
        }
        return false;
    }

}
