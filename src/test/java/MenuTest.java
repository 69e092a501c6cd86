/*
 * Walks the main menu and its branches: the loading screen, each entry's screen and the way back,
 * the choice and saving of the difficulty, the story's scrolling, the sound switch, the WAP link
 * and the cheat code. A listener on the emulator's messages collects what the host reports, so the
 * WAP test can see the address handed to the phone. Before each test the loop runs and the main
 * menu is shown with its first entry selected.
 */
import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** Start, main menu, difficulty, tutorial, help, sound, WAP and the cheat. */
public class MenuTest {
    static final List<String> messages = new Vector<String>();
    /**
     * The loading screen's pixels at the host's 176 by 220 size, captured once in start.
     */
    static final int[] loadingScreen = new int[176 * 220];

    @BeforeClass
    public static void start() throws Exception {
        Message.addListener((level, title, text, thrown) -> messages.add(text));
        Phone.boot();
        // The loop is stopped so that paintContent can draw the loading screen into an image
        // without the loop painting at the same time.
        Phone.stopLoop();
        Image image = Image.createImage(176, 220);
        Phone.call(Phone.get("GameCanvas", "instance"), "paintContent", image.getGraphics());
        image.getRGB(loadingScreen, 0, 176, 0, 0, 176, 220);
        // Unpaused again so that the key below is seen by the loop and opens the menu.
        Phone.set("GameCanvas", "paused", false);
        Phone.key('0');
        Phone.waitFor(() -> Phone.screen() == Phone.get("GameData", "mainMenuItem"));
    }

    @Before
    public void mainMenu() throws Exception {
        Phone.set("GameCanvas", "paused", false);
        Phone.set(Phone.show("mainMenuItem"), "selectedIndex", 0);
    }

    @Test
    public void loadingScreenKeyOpensMainMenu() throws Exception {
        assertEquals(0x302010, loadingScreen[150 * 176 + 20] & 0xFFFFFF); // the man stands on the bottom edge
        assertEquals("MenuItem", Phone.screen().getClass().getName());
        String[] labels = (String[]) Phone.get(Phone.screen(), "labels");
        assertEquals(6, labels.length); // with the WAP entry
        assertEquals(Phone.get("GameCanvas", "wapMenuText"), labels[4]);
    }

    @Test
    public void menuEntriesReachTheirScreensAndBackLeadsHome() throws Exception {
        Object menu = Phone.screen();
        Phone.choose(1);
        assertSame(Phone.get("GameData", "highScoreTable"), Phone.screen());
        Phone.key(Phone.SOFT_LEFT);
        assertSame(menu, Phone.screen());
        Phone.choose(2);
        Object help = Phone.get("GameData", "helpMenuItem");
        assertSame(help, Phone.screen());
        String[] pages = {"storyScreen", "controlsScreen", "creditsScreen"};
        for (int i = 0; i < pages.length; i++) {
            Phone.choose(i);
            assertSame(Phone.get("GameData", pages[i]), Phone.screen());
            Phone.key(Phone.SOFT_LEFT);
            assertSame(help, Phone.screen());
        }
        Phone.key(Phone.SOFT_LEFT);
        assertSame(menu, Phone.screen());
        // choose presses down from the current entry; setting 0 directly starts it from the top
        // without key presses.
        Phone.set(menu, "selectedIndex", 0);
        Phone.choose(0);
        assertSame(Phone.get("GameData", "difficultyMenu"), Phone.screen());
        Phone.key(Phone.SOFT_LEFT);
        assertSame(menu, Phone.screen());
    }

    @Test
    public void difficultyIsKeptAndSavedThenTutorialThenRound() throws Exception {
        Phone.choose(0);
        Object difficulty = Phone.screen();
        // The stored level. Key 6 moves the selection one on, wrapping after the third, so level 2
        // would become 0.
        int level = Phone.getInt("GameData", "savedLevel");
        Phone.key('6');
        assertEquals((level + 1) % 3, Phone.getInt(difficulty, "selectedIndex"));
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals((level + 1) % 3, Phone.getInt("GameData", "savedLevel"));
        // Overwriting the field and then calling loadSettings shows that the new level was written
        // to storage, not only kept in memory.
        Phone.set("GameData", "savedLevel", level);
        Phone.call("GameData", "loadSettings"); // what was saved
        assertEquals((level + 1) % 3, Phone.getInt("GameData", "savedLevel"));
        assertSame(Phone.get("GameData", "tutorialScreen"), Phone.screen()); // no high scores: the tutorial
        Phone.key('5');
        Object game = Phone.gameScreen();
        assertSame(game, Phone.screen());
        assertEquals((level + 1) % 3, Phone.getInt(game, "difficulty"));
    }

    @Test
    public void storyScrollsByHalfLinesAndPagesAndStopsAtItsEnd() throws Exception {
        Object story = Phone.show("storyScreen");
        int limit = Phone.getInt(story, "scrollLimit");
        int page = Phone.getInt(story, "linesPerPage") * 2; // in half lines
        int halfLines = limit - page + 1; // a page on from here passes the end
        assertTrue(halfLines > 0);
        // Example: scrollLimit 40 and 10 lines per page give a page of 20 half lines and halfLines
        // 21. The page key then stops the offset at 40 instead of 41.
        for (int i = 0; i < halfLines; i++) {
            Phone.key('8');
        }
        assertEquals(halfLines, Phone.getInt(story, "scrollOffset"));
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(limit, Phone.getInt(story, "scrollOffset"));
        // At the limit a further key 8 does nothing, while key 2 moves back one half line.
        Phone.key('8');
        assertEquals(limit, Phone.getInt(story, "scrollOffset"));
        Phone.key('2');
        assertEquals(limit - 1, Phone.getInt(story, "scrollOffset"));
    }

    @Test
    public void soundEntryTurnsTheSoundsOffAndOn() throws Exception {
        // The canvas's shared SoundPlayer; its players array shows whether play created a player.
        Object player = Phone.get("GameCanvas", "soundPlayer");
        Phone.choose(3);
        assertEquals(false, Phone.get("SoundSettings", "soundEnabled"));
        Thread.sleep(200);
        assertEquals(Phone.get("GameCanvas", "soundOffText"), ((String[]) Phone.get(Phone.screen(), "labels"))[3]);
        Phone.call(player, "play", 0, 1);
        // With sound off, play returns before touching the slot, so entry 0 stays null.
        assertNull(((Object[]) Phone.get(player, "players"))[0]);

        // Key 5 on the still-selected sound entry turns the sound back on.
        Phone.key('5');
        assertEquals(true, Phone.get("SoundSettings", "soundEnabled"));
        try {
            Phone.call(player, "play", 0, 1);
            assertNotNull(((Object[]) Phone.get(player, "players"))[0]);
        } catch (java.lang.reflect.InvocationTargetException noAudioLine) {
            // this machine has no sound device: the host's player was asked for one
            assertTrue(noAudioLine.getCause().getMessage().contains("line"));
        }
    }

    @Test
    public void wapYesHandsTheAddressToThePhoneNoGoesBack() throws Exception {
        Object menu = Phone.screen();
        // Entry 4 is the WAP entry. Left backs out of its question, and right asks the host to
        // open the address, which the message listener then sees.
        Phone.choose(4);
        assertSame(Phone.get("GameData", "wapMenuItem"), Phone.screen());
        Phone.key(Phone.SOFT_LEFT);
        assertSame(menu, Phone.screen());
        Phone.choose(4);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> messages.toString().contains("http://localhost/"));
        assertSame(menu, Phone.screen()); // the phone does not need the MIDlet to close
    }

    @Test
    public void cheatCodeTogglesInvulnerability() throws Exception {
        boolean before = (Boolean) Phone.get("GameCanvas", "cheatEnabled");
        // Typing 176379 on the menu flips cheatEnabled and sets the current screen's cheatActive;
        // typing it again flips cheatEnabled back.
        Phone.keys("176379");
        assertEquals(!before, Phone.get("GameCanvas", "cheatEnabled"));
        assertEquals(true, Phone.get(Phone.screen(), "cheatActive"));
        Phone.keys("176379");
        assertEquals(before, Phone.get("GameCanvas", "cheatEnabled"));
    }
}
