/*
 * Each add or remove replaces a list's array with the one resizeArray returns. Indices from
 * findCollisions therefore refer to the list as it was passed in and go stale after any change.
 */
package unnamed;

/**
 * The twelve sprite lists of a level. Every member is static; new ObjectLists() empties the lists.
 * A link is kept on both sprites through SpriteObject.linked.
 */
public final class ObjectLists
{
    public static SpriteObject[][] lists = new SpriteObject[12][0];

    public ObjectLists()
    {
        lists = new SpriteObject[12][0];
    }

    public static final void add(int list, SpriteObject sprite)
    {
        if (sprite == null)
            return;
        SpriteObject[] old = lists[list];
        // add stores the sprite in the slot at the old length, which is the new last slot. A null
        // sprite is never added.
        lists[list] = SpriteObject.resizeArray(old, old.length, 1);
        lists[list][old.length] = sprite;
    }

    public static final void removeAt(int list, int index)
    {
        // An index outside the list is ignored.
        if (index >= 0 && index < lists[list].length)
            lists[list] = SpriteObject.resizeArray(lists[list], index, -1);
    }

    public static final void remove(int list, SpriteObject sprite)
    {
        SpriteObject[] l = lists[list];
        // The search runs from the end and removes one match only, so a sprite added twice stays
        // in the list once.
        for (int i = l.length - 1; i >= 0; i--)
        {
            if (l[i] == sprite)
            {
                removeAt(list, i);
                return;
            }
        }
    }

    public static final void removeObject(SpriteObject sprite)
    {
        // Removes at most one occurrence from each list.
        for (int list = 0; list < lists.length; list++)
            remove(list, sprite);
    }

    /**
     * Overwrites both links; any earlier partner of either sprite keeps its own pointer unchanged.
     */
    public static final void link(SpriteObject carrier, SpriteObject carried)
    {
        carrier.linked = carried;
        carried.linked = carrier;
    }

    public static final void unlink(SpriteObject sprite)
    {
        SpriteObject other = sprite.linked;
        sprite.linked = null;
        // The partner's link is cleared only if it still points back. This keeps a newer link that
        // partner may hold intact.
        if (other != null && other.linked == sprite)
            other.linked = null;
    }

    /**
     * The effect takes the carried role; with a null owner nothing changes and the effect keeps
     * any earlier link.
     */
    public static final void attach(SpriteObject effect, SpriteObject owner)
    {
        if (owner != null)
            link(owner, effect);
    }

    public static final void detach(SpriteObject effect)
    {
        unlink(effect);
    }

    public static final boolean collides(SpriteObject a, int boxA, SpriteObject b, int boxB)
    {
        // Box offsets are relative to each sprite's position; for example, x 10 with box left -4
        // and width 8 covers 6..13. The comparisons are strict, so boxes that only share an edge
        // do not collide.
        return Flags.intersects(a.x + a.getBoxLeft(boxA), a.y + a.getBoxTop(boxA), a.getBoxWidth(boxA), a.getBoxHeight(boxA),
                b.x + b.getBoxLeft(boxB), b.y + b.getBoxTop(boxB), b.getBoxWidth(boxB), b.getBoxHeight(boxB));
    }

    /**
     * Indices in list of the sprites whose listBox overlaps the mover's moverBox. The mover never
     * hits itself; with isPlayer set it does not hit the sprite linked to it either.
     */
    public static final byte[] findCollisions(SpriteObject mover, int moverBox, SpriteObject[] list, int listBox, boolean isPlayer)
    {
        // Indices are stored as bytes, so above 127 they read back negative unless masked with
        // 0xFF.
        byte[] hits = new byte[list.length];
        int count = 0;
        for (int i = 0; i < list.length; i++)
        {
            SpriteObject other = list[i];
            if (other == null || other == mover || isPlayer && mover.linked == other)
                continue;
            if (collides(mover, moverBox, other, listBox))
                hits[count++] = (byte) i;
        }
        byte[] result = new byte[count];
        System.arraycopy(hits, 0, result, 0, count);
        return result;
    }
}
