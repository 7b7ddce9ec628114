/*
 * Keeps one MIDI player per slot, where the slot number is also the entry index in the currently
 * open pack. load must therefore run while the right pack is open. play stops every player before
 * starting one, so at most one sound plays, and current records it for pause. Every public method
 * is synchronized on the class, so the game thread and lifecycle calls such as pauseApp share
 * these arrays one at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Players made from entries of the open pack (MIDI). Nothing here throws: without media support
 * the calls do nothing.
 */
public final class Sound
{
    /**
     * This array and loopCounts run in parallel and are indexed by slot. load grows them and close
     * empties them.
     */
    private static Player[] players = new Player[0];
    private static int[] loopCounts = new int[0];
    private static int volume = 100;
    /**
     * Holds the slot last started by play; it is -1 after stop or close.
     */
    private static int current = -1;

    /** loopCount goes straight to Player.setLoopCount (-1 forever, 1 once). */
    public static final synchronized void load(int index, int loopCount)
    {
        if (index < 0)
            return;
        // Grows both arrays to index + 1, copying the existing players and loop counts.
        if (index >= players.length)
        {
            Player[] p = new Player[index + 1];
            int[] l = new int[index + 1];
            System.arraycopy(players, 0, p, 0, players.length);
            System.arraycopy(loopCounts, 0, l, 0, loopCounts.length);
            players = p;
            loopCounts = l;
        }
        // Reloading a slot closes its previous player first.
        release(players[index]);
        players[index] = null;
        // A loop count of 0 is stored as 1, so load(3, 0) plays slot 3 once.
        loopCounts[index] = loopCount == 0 ? 1 : loopCount;
        try
        {
            byte[] data = Flags.getEntry(index);
            // With no entry the slot stays null, and play ignores it.
            if (data == null || data.length == 0)
                return;
            Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
            // Realizing and prefetching here does this work at load time rather than at play.
            player.realize();
            player.prefetch();
            players[index] = player;
        }
        catch (Throwable e)
        {
        }
    }

    /** 0..100; 0 is silent. */
    public static final synchronized void setVolume(int percent)
    {
        volume = Flags.clamp(percent, 0, 100);
        for (int i = 0; i < players.length; i++)
            applyVolume(players[i]);
        // Volume 0 also stops every player.
        if (volume == 0)
            stop();
    }

    /** Stops whatever plays and starts sound index; a missing sound is ignored. */
    public static final synchronized void play(int index)
    {
        stop();
        // The stop happens even when nothing new starts, so play(-1) silences everything.
        if (index < 0 || index >= players.length || players[index] == null || volume == 0)
            return;
        Player player = players[index];
        try
        {
            player.setLoopCount(loopCounts[index]);
            applyVolume(player);
            player.start();
            current = index;
        }
        catch (Throwable e)
        {
        }
    }

    /** Stops every player and rewinds it. */
    public static final synchronized void stop()
    {
        for (int i = 0; i < players.length; i++)
        {
            Player player = players[i];
            if (player == null)
                continue;
            try
            {
                if (player.getState() == Player.STARTED)
                    player.stop();
                // Rewinding makes the next start play from the beginning.
                player.setMediaTime(0);
            }
            catch (Throwable e)
            {
            }
        }
        current = -1;
    }

    /** Stops the current sound without rewinding it. */
    public static final synchronized void pause()
    {
        // current stays set after pausing, and the player keeps its media time.
        if (current < 0 || current >= players.length || players[current] == null)
            return;
        try
        {
            players[current].stop();
        }
        catch (Throwable e)
        {
        }
    }

    public static final synchronized void close()
    {
        for (int i = 0; i < players.length; i++)
            release(players[i]);
        players = new Player[0];
        loopCounts = new int[0];
        current = -1;
    }

    private static void applyVolume(Player player)
    {
        if (player == null)
            return;
        try
        {
            Control control = player.getControl("VolumeControl");
            // A player without a VolumeControl keeps its own level.
            if (control instanceof VolumeControl)
                ((VolumeControl) control).setLevel(volume);
        }
        catch (Throwable e)
        {
        }
    }

    private static void release(Player player)
    {
        if (player == null)
            return;
        try
        {
            player.close();
        }
        catch (Throwable e)
        {
        }
    }
}
