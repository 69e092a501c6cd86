/*
 * Checks that leaving a round by the in-game menu stores it, and that Continue restores it exactly
 * even after another round was started in between. It also checks that pausing and resuming the
 * MIDlet shows a popup that the next key dismisses. The first test ticks the stopped loop by hand,
 * so the saved frame and phase can be compared one to one.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The in-game menu saves the round and Continue resumes it; pause and resume. */
public class KeepingTest {
    static final int SOFT_KEY = 1048571; // KeyInput's code for a soft key

    @BeforeClass
    public static void start() throws Exception {
        Phone.bootToMenu();
    }

    @Test
    public void softKeyThenContinueBringsTheSameRoundBack() throws Exception {
        Object game = Phone.round(2);
        // The bandit at corner 1 is shot with key 7 and falls for 10 ticks, so a finished body is
        // part of what gets saved.
        Object body = Phone.bandit(1);
        Phone.tick('7');
        Phone.ticks(10);
        Object bandit = Phone.bandit(2);
        Phone.ticks(3);
        // Setting stars just before the soft key shows that the restored value comes from the
        // save.
        Phone.set(game, "stars", 4);
        int frame = Phone.getInt(bandit, "frame"), phase = Phone.getInt(bandit, "phase");
        Phone.tick(SOFT_KEY); // saves the round before this tick's moves
        assertSame(Phone.get("GameData", "resumeMenuItem"), Phone.screen());
        int score = Phone.getInt(game, "score");
        int bullets = Phone.getInt(game, "bullets");

        // restart resets the round, so every value checked below must come from the stored copy.
        Phone.call(game, "restart"); // another round in between
        Phone.set(Phone.show("resumeMenuItem"), "selectedIndex", 1);
        Phone.tick('5'); // Continue
        assertSame(game, Phone.screen());
        assertEquals(4, Phone.getInt("GameData", "currentBackIndex"));
        assertEquals(2, Phone.getInt(game, "difficulty"));
        assertEquals(score, Phone.getInt(game, "score"));
        assertEquals(4, Phone.getInt(game, "stars"));
        assertEquals(bullets, Phone.getInt(game, "bullets"));
        // The same bandit object is back on corner 2. Corner 1 is empty, while its body still lies
        // there finished and active.
        assertSame(bandit, Phone.get(Phone.slot(2), "occupant"));
        assertEquals(true, Phone.get(bandit, "active"));
        assertEquals(frame, Phone.getInt(bandit, "frame"));
        assertEquals(phase, Phone.getInt(bandit, "phase"));
        assertNull(Phone.get(Phone.slot(1), "occupant"));
        assertEquals(true, Phone.get(body, "finished"));
        assertEquals(true, Phone.get(body, "active"));
    }

    @Test
    public void pauseThenResumeShowsThePopupAndAKeyGoesOn() throws Exception {
        Object game = Phone.round(0);
        Object bandit = Phone.bandit(3);
        Phone.set("GameCanvas", "paused", false);
        MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp(); // the window is minimized
        assertEquals(true, Phone.get("GameCanvas", "paused"));
        MIDletBridge.getMIDletAccess(Phone.midlet()).startApp(); // and restored
        Thread.sleep(500);
        assertEquals(false, Phone.get("GameCanvas", "paused"));
        assertEquals(true, Phone.get(game, "showPopup"));
        Phone.key('0');
        assertEquals(false, Phone.get(game, "showPopup"));
        Phone.waitFor(() -> Phone.getInt(bandit, "frame") > 0);
    }
}
