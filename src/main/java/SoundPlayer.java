import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's tunes /tune0.mid (board solved), /tune1.mid (music) and /tune2.mid through
 * javax.microedition.media, one at a time.
 */
public final class SoundPlayer {
    /** {id, loops} of the last play, -1 before any. */
    public int[] lastPlayed = {-1, -1};
    private Player[] players;
    private Player current;
    private int volume;

    /** Loads the tunes first..last now; a tune below first is loaded when it is first played. */
    public SoundPlayer(int first, int last) {
        players = new Player[last + 1];
        for (int id = first; id <= last; id++) {
            player(id);
        }
    }

    private Player player(int id) {
        if (players[id] == null) {
            try {
                InputStream in = getClass().getResourceAsStream("/tune" + id + ".mid");
                players[id] = Manager.createPlayer(in, "audio/midi");
                players[id].prefetch();
            } catch (Exception e) {
                System.out.println("sound " + id + ": " + e);
            }
        }
        return players[id];
    }

    /** Starts tune id from its beginning, played loops times, or without end for -1. */
    public void play(int id, int loops) {
        stop();
        lastPlayed[0] = id;
        lastPlayed[1] = loops;
        current = player(id);
        try {
            current.setLoopCount(loops);
            current.setMediaTime(0);
            setVolume(volume);
            current.start();
        } catch (Exception e) {
            System.out.println("play " + id + ": " + e);
        }
    }

    public void stop() {
        pause();
        current = null;
    }

    /** Holds the tune where it is; resumeSound goes on from there. */
    public void pause() {
        try {
            current.stop();
        } catch (Exception e) {
        }
    }

    public void resumeSound() {
        try {
            current.start();
        } catch (Exception e) {
        }
    }

    /** level 0..5. */
    public void setVolume(int level) {
        volume = level;
        try {
            ((VolumeControl) current.getControl("VolumeControl")).setLevel(level * 20);
        } catch (Exception e) {
        }
    }
}
