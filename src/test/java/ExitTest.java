/*
 * Checks that exiting through the main menu stores the high scores, the difficulty, the sound
 * setting and an interrupted round, and that a fresh boot under the same host id reads them all
 * back. The host keeps its record store in files under the emulator's folder in the user's home.
 * The test wipes that folder first so nothing from an earlier run is loaded.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

/** Exit saves to the record store "mr" and the next start loads it. */
public class ExitTest {
    static final String[] HOST = {"--id", "exit-test", "--rms", "file"};

    /**
     * Deletes depth-first, since File.delete removes only empty directories; a missing path lists
     * no children and is passed over.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    @Test
    public void exitThenNextStartKeepsScoresDifficultySoundAndTheRound() throws Exception {
        delete(new File(System.getProperty("user.home"), ".microemulator/exit-test"));
        Phone.bootToMenu(HOST);
        Phone.call("GameData", "addHighScore", "ANN", 50);
        Object game = Phone.round(2);
        Phone.set(game, "score", 17);
        Phone.tick(1048571); // the in-game menu saves the round
        Phone.set("GameCanvas", "paused", false);
        Object menu = Phone.show("mainMenuItem");
        Phone.choose(3); // sound off
        Phone.choose(5); // exit
        // Exit has finished once the emulator's launcher is the current MIDlet again.
        Phone.waitFor(() -> Phone.midlet().getClass().getName().equals("org.microemu.app.launcher.Launcher"));

        Phone.bootToMenu(HOST);
        // The booted menu is a new object from the new MIDlet, not the one shown before exit.
        assertNotSame(menu, Phone.screen());
        Vector<?> scores = (Vector<?>) Phone.get("GameData", "highScoreList");
        assertEquals(1, scores.size());
        assertEquals(50, Phone.getInt(scores.elementAt(0), "score"));
        assertEquals(2, Phone.getInt("GameData", "savedLevel"));
        assertEquals(false, Phone.get("SoundSettings", "soundEnabled"));
        Thread.sleep(200);
        assertEquals(Phone.get("GameCanvas", "playText"), ((String[]) Phone.get(Phone.screen(), "labels"))[0]);
        Phone.choose(0);
        Phone.choose(1); // Continue
        assertSame(Phone.gameScreen(), Phone.screen());
        assertEquals(17, Phone.getInt(Phone.gameScreen(), "score"));
    }
}
