/*
 * Plays rounds through the game screen: a round started from the menu, how fast bandits fire on
 * each difficulty, the spawn countdown, death frames, civilians, bullets and reloading, combos
 * with the undertakers clearing bodies, and the end of a round. Most tests use Phone.round, which
 * stops the loop and holds off spawning. They then place figures themselves and tick the screen by
 * hand, so tick counts are exact. Before each test the loop runs again, the cheat is off and the
 * main menu is shown.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A round of play: bandits, civilians, shots, wounds and the undertakers. */
public class RoundTest {
    /**
     * Shooting keys, indexed by corner: 4 for corner 0, 7 for 1, 6 for 2 and 9 for 3.
     */
    static final int[] CORNER_KEYS = {'4', '7', '6', '9'};

    @BeforeClass
    public static void start() throws Exception {
        Phone.bootToMenu();
    }

    @Before
    public void runLoop() throws Exception {
        Phone.set("GameCanvas", "paused", false);
        // cheatEnabled is a static of the canvas; it is cleared so that the tests counting lost
        // stars all start alike.
        Phone.set("GameCanvas", "cheatEnabled", false);
        Phone.call(Phone.get("GameData", "mainMenuItem"), "show");
    }

    @Test
    public void roundAsPlayed() throws Exception {
        Phone.key('5'); // New game
        assertEquals("DifficultyMenu", Phone.screen().getClass().getName());
        Phone.key('5'); // no high scores yet: the tutorial
        assertEquals("StartMenu", Phone.screen().getClass().getName());
        Phone.key('5');
        Object game = Phone.gameScreen();
        assertSame(game, Phone.screen());
        // A one-element array lets the lambda report which corner the first spawned bandit took.
        int[] corner = {-1};
        Phone.waitFor(() -> {
            for (int i = 0; i < 4; i++) {
                Object figure = Phone.get(Phone.slot(i), "occupant");
                if (figure != null && figure.getClass().getName().equals("BetSlot")) {
                    corner[0] = i;
                    return true;
                }
            }
            return false;
        });
        Object bandit = Phone.get(Phone.slot(corner[0]), "occupant");
        Phone.key(CORNER_KEYS[corner[0]]);
        assertEquals(5, Phone.getInt(game, "score")); // normal: 5 points
        assertEquals(true, Phone.get(bandit, "shot"));
        // The shot bandit gives up its corner at once, while its fall runs on until finished.
        assertNotSame(bandit, Phone.get(Phone.slot(corner[0]), "occupant"));
        Phone.waitFor(() -> (Boolean) Phone.get(bandit, "finished"));
    }

    /** Ticks until the bandit fires, that is until the player loses a star. */
    private int ticksToFire(int difficulty) throws Exception {
        Object game = Phone.round(difficulty);
        Phone.bandit(3);
        int ticks = 0;
        // A round starts with six stars; the loop ends at the first lost star and fails if that
        // takes 100 ticks.
        while (Phone.getInt(game, "stars") == 6) {
            Phone.tick(0);
            ticks++;
            assertTrue(ticks < 100);
        }
        return ticks;
    }

    @Test
    public void bandit_aims_two_frames_at_the_pace_of_the_difficulty() throws Exception {
        // Difficulties 0, 1 and 2 give 14, 10 and 8 ticks from placement to the first lost star.
        assertEquals(14, ticksToFire(0));
        assertEquals(10, ticksToFire(1));
        assertEquals(8, ticksToFire(2));
    }

    @Test
    public void hardPaceKeepsSwitchingAfterItsCountdownReloadsAtZero() throws Exception {
        Object game = Phone.round(2);
        // A cooldown of 1000 on every corner keeps any spawn from taking a place, so only the
        // spawn countdown and toggle change.
        for (int i = 0; i < 4; i++) {
            Phone.set(Phone.slot(i), "cooldown", 1000); // no corner free
        }
        Object random = Phone.get("GameData", "random");
        // Every nextInt call returns 0 while the test runs; the finally puts the shared generator
        // back.
        Phone.set("GameData", "random", new Random() {
            public int nextInt() {
                return 0;
            }
        });
        try {
            Phone.set(game, "spawnDelay", 0);
            int switches = 0;
            for (int tick = 0; tick < 60; tick++) {
                boolean toggle = (Boolean) Phone.get(game, "toggle");
                Phone.tick(0);
                if (toggle != (Boolean) Phone.get(game, "toggle")) {
                    switches++;
                }
            }
            // More than one switch in 60 ticks shows that the toggle keeps flipping after the
            // countdown reloads at zero.
            assertTrue("switches " + switches, switches > 1);
        } finally {
            Phone.set("GameData", "random", random);
        }
    }

    @Test
    public void idlePoolEntriesNeverFire() throws Exception {
        Object game = Phone.round(2);
        // With no figure placed and spawning held off, 100 ticks must leave all six stars.
        Phone.ticks(100);
        assertEquals(6, Phone.getInt(game, "stars"));
    }

    @Test
    public void topCornerDeathStaysWithinItsFrames() throws Exception {
        Object game = Phone.round(0);
        Object bandit = Phone.bandit(0);
        assertEquals(true, Phone.get(bandit, "mirrored")); // frames from 0
        Phone.tick('4');
        assertNull(Phone.get(Phone.slot(0), "occupant"));
        assertEquals(9, Phone.getInt(Phone.slot(0), "cooldown")); // 10-tick cool-down, one spent
        assertEquals(1, Phone.getInt(game, "combo"));
        for (int tick = 0; !(Boolean) Phone.get(bandit, "finished"); tick++) {
            assertTrue(tick < 20);
            int frame = Phone.getInt(bandit, "frame");
            // A top-corner bandit uses frames counted from 0, so its death frames stay between 6
            // and 10 and end at 10.
            assertTrue("frame " + frame, frame >= 6 && frame <= 10);
            Phone.tick(0);
        }
        assertEquals(10, Phone.getInt(bandit, "frame"));
        Object bottom = Phone.bandit(1);
        assertEquals(false, Phone.get(bottom, "mirrored")); // frames from 11
        // The same shot gives a bottom-corner bandit frame 3 on its first tick, an index that draw
        // adds to baseFrame 11.
        Phone.tick('7');
        assertEquals(3, Phone.getInt(bottom, "frame"));
    }

    @Test
    public void civilianCostsPointsNeverBelowZeroAndLeavesAfterTwentyTicks() throws Exception {
        Object game = Phone.round(1);
        Object civilian = Phone.place(Phone.call("PenaltyOption", "next"), 1);
        // After 19 ticks the civilian still holds corner 1. The 20th tick brings phase up to its
        // stay, and leave clears the corner.
        Phone.ticks(19);
        assertSame(civilian, Phone.get(Phone.slot(1), "occupant"));
        Phone.tick(0);
        assertNull(Phone.get(Phone.slot(1), "occupant"));
        assertEquals(false, Phone.get(civilian, "active"));

        Phone.set(game, "score", 20);
        Phone.set(game, "combo", 3);
        civilian = Phone.place(Phone.call("PenaltyOption", "next"), 2);
        Phone.tick('6');
        // 20 minus 15 gives 5; the hit on a civilian also resets the combo and sets the innocent
        // title.
        assertEquals(5, Phone.getInt(game, "score")); // normal: -15
        assertEquals(0, Phone.getInt(game, "combo"));
        assertEquals(Phone.get("GameCanvas", "innocentText"), Phone.get(game, "title"));
        assertNull(Phone.get(Phone.slot(2), "occupant"));
        Phone.place(Phone.call("PenaltyOption", "next"), 2);
        Phone.tick('6');
        // A second penalty from 5 would give -10, and the score stops at 0 instead.
        assertEquals(0, Phone.getInt(game, "score"));
    }

    @Test
    public void sixBulletsThenReloadWithFive() throws Exception {
        Object game = Phone.round(0);
        // Six shots at an empty corner use every bullet, each one a miss.
        for (int i = 0; i < 6; i++) {
            Phone.tick('4');
        }
        assertEquals(Phone.get("GameCanvas", "missedText"), Phone.get(game, "title"));
        assertEquals(0, Phone.getInt(game, "bullets"));
        Object bandit = Phone.bandit(1);
        Phone.tick('7');
        assertEquals(Phone.get("GameCanvas", "relnedText"), Phone.get(game, "title"));
        assertEquals(Phone.get("GameCanvas", "pressText"), Phone.get(game, "subtitle"));
        // With no bullets the shot does not hit; the title asks for a reload, and key 5 refills
        // all six bullets.
        assertEquals(false, Phone.get(bandit, "shot"));
        Phone.tick('5');
        assertEquals(6, Phone.getInt(game, "bullets"));
        Phone.tick('7');
        assertEquals(true, Phone.get(bandit, "shot"));
    }

    @Test
    public void combosAndTheUndertakersWalk() throws Exception {
        Object game = Phone.round(0);
        // A combo of 14 plus this hit gives the perfect title.
        Phone.set(game, "combo", 14);
        Phone.bandit(1);
        Phone.tick('7');
        assertEquals(Phone.get("GameCanvas", "perfectText"), Phone.get(game, "title"));
        for (int body = 2; body <= 7; body++) {
            Phone.ticks(12); // the corner's cool-down, and the last fall
            // Bullets are refilled each time, so all seven shots hit.
            Phone.set(game, "bullets", 6);
            Phone.bandit(1);
            Phone.tick('7');
        }
        Phone.ticks(12);
        // Seven bodies lying finished and active start the undertakers' animation; once it ends,
        // every pool entry is inactive.
        assertEquals(true, Phone.get(game, "animating"));
        Object[] pool = (Object[]) Phone.get(game, "enemies");
        int bodies = 0;
        for (Object e : pool) {
            if ((Boolean) Phone.get(e, "finished") && (Boolean) Phone.get(e, "active")) {
                bodies++;
            }
        }
        assertEquals(7, bodies);
        for (int tick = 0; (Boolean) Phone.get(game, "animating"); tick++) {
            assertTrue(tick < 200);
            Phone.tick(0);
        }
        for (Object e : pool) {
            assertFalse((Boolean) Phone.get(e, "active"));
        }
    }

    @Test
    public void lastStarEndsTheRound() throws Exception {
        Object game = Phone.round(1);
        Phone.set(game, "stars", 1);
        Phone.bandit(0);
        // On difficulty 1 the bandit at corner 0 takes the last star within 10 ticks. The round
        // stays on screen 15 more ticks before game over.
        Phone.ticks(10);
        assertEquals(0, Phone.getInt(game, "stars"));
        assertSame(game, Phone.screen());
        Phone.ticks(15);
        assertSame(Phone.get("GameData", "gameOverScreen"), Phone.screen());
    }
}
