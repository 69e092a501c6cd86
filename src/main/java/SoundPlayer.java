import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds by index through the phone's players. The names
 * carry no extension: the formats are looked for in turn, the one named by
 * setPriority first.
 */
public final class SoundPlayer {
    private static final String[][] formats = {
            {"WAV", ".wav", "audio/x-wav"},
            {"MIDI", ".mid", "audio/midi"}
    };

    private String[] names;

    private Player[] players;

    private int firstFormat = 0;

    public SoundPlayer(String[] names) {
        this.names = names;
        players = new Player[names.length];
    }

    public final void setPriority(String format) {
        for (int i = 0; i < formats.length; i++) {
            if (formats[i][0].equals(format)) {
                firstFormat = i;
            }
        }
    }

    public final void play(int index, int loops) throws Exception {
        if (!SoundSettings.soundEnabled) {
            return;
        }
        // A fresh player each time: the emulator's players close when they end.
        if (players[index] != null) {
            players[index].close();
            players[index] = null;
        }
        for (int i = 0; i < formats.length && players[index] == null; i++) {
            String[] format = formats[(firstFormat + i) % formats.length];
            InputStream is = getClass().getResourceAsStream(names[index] + format[1]);
            if (is != null) {
                players[index] = Manager.createPlayer(is, format[2]);
            }
        }
        if (loops != 1) { // 1 is the player's default
            players[index].setLoopCount(loops);
        }
        players[index].start();
    }

    public final void release() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].close();
                players[i] = null;
            }
        }
    }
}
