/*
 * Plays rounds to their end and checks where the keys lead afterwards: game over, name entry when
 * the score places, the table with its new row highlighted, and the SMS screens. Each test starts
 * with an empty score list and a running loop. It reads and sets the game's state by reflection
 * through Phone.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Game over, name entry, the high-score table and the score sent by SMS. */
public class AfterRoundTest {
    /**
     * Pixels of exactly these values are what Phone.textLines counts as text bands on a rendered
     * table.
     */
    static final int FIXED = 0xFFF0D0, YELLOW = 0xFFD040; // the fonts' colours

    @BeforeClass
    public static void start() throws Exception {
        Phone.bootToMenu();
    }

    @Before
    public void noScores() throws Exception {
        Phone.call("GameData", "clearHighScores");
        Phone.set("GameCanvas", "paused", false);
    }

    /** A round that loses its last star with this score, through to the game-over screen. */
    private void loseRound(int score) throws Exception {
        // On difficulty 1 the bandit at corner 0 takes the last star within 10 ticks, and 15 more
        // ticks reach the game-over screen.
        Object game = Phone.round(1);
        Phone.set(game, "score", score);
        Phone.set(game, "stars", 1);
        Phone.bandit(0);
        Phone.ticks(10 + 15);
        assertSame(Phone.get("GameData", "gameOverScreen"), Phone.screen());
        // Phone.round stopped the loop; unpausing lets the running loop see the key presses that
        // follow.
        Phone.set("GameCanvas", "paused", false);
    }

    @Test
    public void lastStarLeadsThroughNameEntryToTheTableAtTheNewEntry() throws Exception {
        // One higher score already stored, so 42 lands at index 1 and that row must be the marked
        // one.
        Phone.call("GameData", "addHighScore", "ANN", 50);
        loseRound(42);
        Phone.key('0');
        assertSame(Phone.get("GameData", "nameEntryScreen"), Phone.screen());
        Phone.key('6'); // one letter more
        Phone.key(Phone.SOFT_RIGHT);
        Object table = Phone.get("GameData", "highScoreTable");
        assertSame(table, Phone.screen());
        Vector<?> list = (Vector<?>) Phone.get("GameData", "highScoreList");
        assertEquals(42, Phone.getInt(list.elementAt(1), "score"));
        // The stored name is the prefilled playerText followed by the letter that key 6 typed, A
        // here.
        assertEquals(Phone.get("GameCanvas", "playerText") + "A", Phone.get(list.elementAt(1), "name"));
        assertEquals(1, Phone.getInt(table, "marked"));
        // The loop is stopped so that it does not paint or change the table while render draws it
        // here.
        Phone.stopLoop();
        int[] pixels = Phone.render(table);
        // One band in yellow and one in the plain fixed colour: the marked 42 and ANN's row above
        // it.
        assertEquals(1, Phone.textLines(pixels, YELLOW)); // the new entry
        assertEquals(1, Phone.textLines(pixels, FIXED));
    }

    @Test
    public void scoreThatDoesNotQualifySkipsNameEntry() throws Exception {
        // Five scores of 100 fill all maxEntries rows, so 3 cannot qualify and the key goes
        // straight to the table.
        for (int i = 0; i < 5; i++) {
            Phone.call("GameData", "addHighScore", "BOB", 100);
        }
        loseRound(3);
        Phone.key('0');
        assertSame(Phone.get("GameData", "highScoreTable"), Phone.screen());
    }

    @Test
    public void tableShowsAtMostMaxEntriesAndEmptyWhenThereAreNone() throws Exception {
        Object table = Phone.show("highScoreTable");
        Phone.stopLoop();
        // With no scores, the only fixed-colour line is the EMPTY text.
        assertEquals(1, Phone.textLines(Phone.render(table), FIXED)); // EMPTY
        for (int i = 0; i < 7; i++) {
            Phone.call("GameData", "addHighScore", "CY", i);
        }
        assertEquals(5, Phone.getInt("HighScoreTable", "maxEntries"));
        // Seven scores are stored but only maxEntries rows are drawn; none is yellow because show
        // cleared the mark.
        assertEquals(5, Phone.textLines(Phone.render(table), FIXED));
    }

    @Test
    public void scoreSentBySmsOrRefusedByThePhone() throws Exception {
        // The SMS carries the game screen's score, set here without playing.
        Phone.set(Phone.gameScreen(), "score", 42);
        Phone.show("highScoreTable");
        Phone.key(Phone.SOFT_RIGHT);
        Object sms = Phone.get("GameData", "smsScreen");
        assertSame(sms, Phone.screen());
        Phone.key(Phone.SOFT_RIGHT);
        Object result = Phone.get("GameData", "smsResultScreen");
        assertSame(result, Phone.screen());
        assertEquals(Phone.get("GameCanvas", "resultOkText"), Phone.get(result, "bodyText"));
        Phone.key(Phone.SOFT_LEFT);
        assertSame(sms, Phone.screen());

        Object number = Phone.get("GameCanvas", "smsNumText");
        Object failText = Phone.get("GameCanvas", "resultFailText");
        // With an empty number the send is refused, and the result screen carries the fail text
        // instead of the OK text.
        Phone.set("GameCanvas", "smsNumText", "");
        Phone.set("GameCanvas", "resultFailText", failText + ", PLEASE TRY AGAIN LATER"); // more lines than RESULT_OK
        try {
            Phone.key(Phone.SOFT_RIGHT);
            assertSame(result, Phone.screen());
            assertEquals(Phone.get("GameCanvas", "resultFailText"), Phone.get(result, "bodyText"));
        } finally {
            Phone.set("GameCanvas", "smsNumText", number);
            Phone.set("GameCanvas", "resultFailText", failText);
        }
        // Left from the result screen returns to the SMS screen, and left again returns to the
        // table.
        Phone.key(Phone.SOFT_LEFT);
        Phone.key(Phone.SOFT_LEFT);
        assertSame(Phone.get("GameData", "highScoreTable"), Phone.screen());
    }
}
