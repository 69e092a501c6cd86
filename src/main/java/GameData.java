/*
 * Holds the game's shared static state: screen size and centre, fonts, sprite tables, colours,
 * every screen and menu, the high-score list and the saved settings. loadResources loads fonts,
 * corner offsets and sprites, then calls loadSettings, and only then builds the screens and menus.
 * Settings live in one RecordStore record in this order: name, level, sound flag, a
 * length-prefixed high-score blob, then an optional extra blob where a length of -1 means it is
 * absent. saveHighScores writes the high-score blob and loadHighScores reads it back.
 * setBackground keeps one background image in memory at a time, picked from the paths that
 * loadBackgrounds found.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameData {
    protected static Random random = new Random();
    protected static Sprite bloodSprite;
    /**
     * Defaults to 128x128 until initScreen copies the canvas size.
     */
    protected static int screenWidth = 128, screenHeight = 128, clipOffsetX, clipOffsetY;
    public static int centerX, centerY;
    protected static Image starImage;

    protected static BaseScreen storyScreen, controlsScreen, creditsScreen;

    protected static BaseScreen smsScreen;

    protected static PagedTextScreen smsResultScreen;
    public static BitmapFont fixedFont, mediumFont, fixedYellowFont;
    /**
     * Four default x/y offset pairs; loadResources overwrites them in order from one "x;y" line
     * each of /back/corner.txt.
     */
    public static int[] cornerXOffsets = {-38, -37, 30, 27}, cornerYOffsets = {-30, 15, -33, 11};

    protected static Sprite[] civilian0Sprites, civilian1Sprites, scrollArrowSprites, tutorialSprites,
            gunSprites, smokeSprites, panelSprites, bulletSprites, mexicanSprites;
    public static int imageWidth = 0, imageHeight = 0, fallSpreadX = 30, fallSpreadY = 10;
    protected static Graphics graphics;
    protected static int shadowColorAlt = 0x423018, highlightColor = 0xFF9A42, lightColor = 0xFFFB7B,
            accentColor = 0xFF9A42, shadowColor = 0x423018, lightColorAlt = 0xFFFB7B;
    protected static Sprite[] guy0Sprites, guy1Sprites, guy2Sprites;
    protected static BaseScreen difficultyMenu, tutorialScreen, helpMenuItem, nameEntryScreen, resumeMenuItem,
            wapMenuItem, gameOverScreen;
    protected static Sprite difficultySprite;
    protected static HighScoreTable highScoreTable;
    protected static Image backImage;
    /**
     * slotCounter packs the optional middle backgrounds into backPaths[1..4] with no gaps, ripSlot
     * pins the last one to index 5, and -1 means no background has been chosen yet.
     */
    protected static int slotCounter, ripSlot = 5, currentBackIndex = -1;
    protected static String[] backPaths = new String[6];
    private static String[] backResourcePaths = {"/back/town", "/back/bank",
            "/back/salon", "/back/field", "/back/mine", "/back/rip"};

    protected static MenuItem mainMenuItem;
    public static GameScreen gameScreen;
    public static int savedLevel = 1;
    public static String savedName;
    public static Vector highScoreList = new Vector();
    public static byte[] savedScoresData, extraSaveData;

    /**
     * Scans from the top for the first entry with a strictly lower score, so a new score goes
     * below earlier equal scores. Example: with 500, 300, 300 and a new 300, the scan passes all
     * three and inserts at index 3. The scan stops at maxEntries, so the returned rank can equal
     * maxEntries.
     */
    public static int addHighScore(String name, int score) {
        int insertIndex = 0;
        while (insertIndex < highScoreList.size() && insertIndex < HighScoreTable.maxEntries) {
            HighScoreEntry entry = (HighScoreEntry) highScoreList.elementAt(insertIndex);
            if (entry.score < score) {
                break;
            }
            insertIndex++;
        }
        HighScoreEntry newEntry = new HighScoreEntry();
        newEntry.name = name;
        newEntry.score = score;
        highScoreList.insertElementAt(newEntry, insertIndex);
        return insertIndex;
    }

    /**
     * Returns true as soon as the score beats one of the first maxEntries entries. Ties do not
     * count: if a full table's lowest score is 100, a score of 100 is rejected. Zero or negative
     * scores never qualify.
     */
    public static boolean qualifiesForHighScore(int score) {
        if (score <= 0) {
            return false;
        }
        int i = 0;
        // outer loop bounded by size and maxEntries
        while (i < highScoreList.size() && i < HighScoreTable.maxEntries) {
            boolean beat = false;
            HighScoreEntry entry = (HighScoreEntry) highScoreList.elementAt(i);
            if (entry.score < score) {
                beat = true;
            }
            if (beat) {
                return true;
            }
            i++;
        }
        // Reached only when no listed entry was beaten: a table that is full refuses the score and
        // a shorter one accepts it.
        if (highScoreList.size() != 0 && highScoreList.size() >= HighScoreTable.maxEntries) {
            return false;
        }
        return true;
    }

    public static void clearHighScores() {
        highScoreList.removeAllElements();
    }

    public static HighScoreEntry getHighScore(int index) {
        return (HighScoreEntry) highScoreList.elementAt(index);
    }

    /**
     * Reads an int count followed by that many UTF name and int score pairs, which is the layout
     * saveHighScores writes. The list is cleared first so the loaded entries replace the current
     * ones. If the blob holds fewer entries than its count, the read throws IOException.
     */
    public static void loadHighScores() throws IOException {
        clearHighScores();
        ByteArrayInputStream bais = new ByteArrayInputStream(savedScoresData);
        DataInputStream dis = new DataInputStream(bais);
        int count = dis.readInt();
        int i = 0;
        while (i < count) {
            String name = dis.readUTF();
            int score = dis.readInt();
            HighScoreEntry entry = new HighScoreEntry();
            entry.name = name;
            entry.score = score;
            highScoreList.addElement(entry);
            i++;
        }
        dis.close();
    }

    /**
     * Serialises every entry in the list, including any beyond maxEntries. The count is written
     * first so that loadHighScores reads back exactly as many pairs as follow it.
     */
    public static void saveHighScores() throws IOException {
        int i;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(getHighScoreCount());
        i = 0;
        while (i < highScoreList.size()) {
            HighScoreEntry entry = getHighScore(i);
            dos.writeUTF(entry.name);
            dos.writeInt(entry.score);
            i++;
        }
        savedScoresData = baos.toByteArray();
        dos.close();
    }

    public static int getHighScoreCount() {
        return highScoreList.size();
    }

    public static void initScreen(GameCanvas canvas) {
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        // The shift binds looser than the subtraction, so the whole difference is halved.
        clipOffsetX = GameCanvas.screenWidth - screenWidth >> 1;
        clipOffsetY = GameCanvas.screenHeight - screenHeight >> 1;
        // Example: a 176x208 canvas gives a centre of 88,104.
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
    }

    /**
     * Tries a PNG and then a JPG for each background, and only checks that the resource exists.
     * The stored path has no extension. Example: if bank is missing but salon is present, salon
     * takes backPaths[1]. Town always uses index 0 and rip always uses ripSlot.
     */
    static void loadBackgrounds() {
        for (int i = 0; i < backResourcePaths.length; i++) {
            InputStream is = backResourcePaths.getClass().getResourceAsStream(backResourcePaths[i] + ".png");
            if (is == null) {
                is = backResourcePaths.getClass().getResourceAsStream(backResourcePaths[i] + ".jpg");
            }
            if (is != null) {
                switch (i) {
                    case 0:
                        backPaths[0] = backResourcePaths[0];
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        backPaths[1 + slotCounter] = backResourcePaths[i];
                        slotCounter++;
                        break;
                    case 5:
                        backPaths[ripSlot] = backResourcePaths[5];
                        break;
                    default:
                        continue;
                }
            }
        }
        System.gc();
    }

    /**
     * Load order matters here. The sprite frames must be loaded before any screen is built. The
     * help menu keeps references to the story, controls and credits screens when it is
     * constructed, so those screens are created before it.
     */
    public static void loadResources() {
        mediumFont = BitmapFont.load(Main.instance, "/fonts/medium", 0, GameCanvas.fontPageCount);
        fixedFont = BitmapFont.load(Main.instance, "/fonts/fixed", 1, GameCanvas.fontPageCount);
        // Fallbacks chain fixed to medium and yellow to fixed, so all three fonts are set whenever
        // the medium font loaded.
        if (fixedFont == null) {
            fixedFont = mediumFont;
        }
        fixedYellowFont = BitmapFont.load(Main.instance, "/fonts/fixed_yellow", 1, GameCanvas.fontPageCount);
        if (fixedYellowFont == null) {
            fixedYellowFont = fixedFont;
        }
        GameCanvas.setProgress(0x2D);
        try {
            int i = 0;
            // A parse error or a short line stops the reading, and the offsets not yet read keep
            // their defaults. The outer catch also absorbs a failure to open or close the file, so
            // loading carries on either way.
            InputStream is = Main.instance.getClass().getResourceAsStream("/back/corner.txt");
            DataInputStream dis = new DataInputStream(is);
            try {
                String line;
                while ((line = SpriteSheet.readLine(dis)) != null) {
                    String[] parts = SpriteSheet.split(line, ';');
                    cornerXOffsets[i] = Integer.parseInt(parts[0]);
                    cornerYOffsets[i] = Integer.parseInt(parts[1]);
                    i++;
                }
            } catch (Exception e) {
            }
            dis.close();
            System.gc();
        } catch (Exception e) {
        }
        // Each array's length sets how many frames are fetched. For example, the 0x11-slot guy
        // arrays take frames "guy0_0" through "guy0_16".
        loadSprites(panelSprites = new Sprite[4], "panel_");
        loadSprites(scrollArrowSprites = new Sprite[4], "sbarrows_");
        starImage = GameCanvas.loadImage("/fonts/star");
        loadSprites(bulletSprites = new Sprite[4], "bullet_");
        difficultySprite = GameCanvas.gameSprites.getFrame("difficulty");
        loadSprites(tutorialSprites = new Sprite[3], "tutorial_");
        loadSprites(guy0Sprites = new Sprite[0x11], "guy0_");
        loadSprites(guy1Sprites = new Sprite[0x11], "guy1_");
        loadSprites(guy2Sprites = new Sprite[0x11], "guy2_");
        loadSprites(civilian0Sprites = new Sprite[2], "civil0_");
        loadSprites(civilian1Sprites = new Sprite[2], "civil1_");
        loadSprites(gunSprites = new Sprite[7], "gun_");
        loadSprites(smokeSprites = new Sprite[9], "smoke_");
        loadSprites(mexicanSprites = new Sprite[5], "mexicans_");
        bloodSprite = GameCanvas.gameSprites.getFrame("blood");
        GameCanvas.setProgress(0x41);
        loadSettings();
        highScoreTable = new HighScoreTable();
        storyScreen = new PagedTextScreen(0);
        controlsScreen = new PagedTextScreen(1);
        creditsScreen = new PagedTextScreen(2);
        // Without SMS support both SMS screens stay null.
        if (GameCanvas.smsEnabled) {
            smsScreen = new PagedTextScreen(3);
            smsResultScreen = new PagedTextScreen(4);
        }
        GameCanvas.setProgress(0x4B);
        difficultyMenu = new DifficultyMenu();
        tutorialScreen = new StartMenu();
        // The numbers select the menu type in MenuItem: 0 main, 2 help topics, 1 new game or
        // continue, 3 link confirmation.
        mainMenuItem = new MenuItem(0);
        helpMenuItem = new MenuItem(2);
        resumeMenuItem = new MenuItem(1);
        wapMenuItem = new MenuItem(3);
        gameOverScreen = new ExtraAction();
        nameEntryScreen = new NameEntryScreen();
        GameCanvas.setProgress(0x5A);
        gameScreen = new GameScreen();
        GameCanvas.setProgress(0x5F);
    }

    /**
     * Does nothing if the index is unchanged. An index of -1 only records that no background is
     * chosen and keeps the current image. The old image is dropped and collected before the new
     * one loads, so two backgrounds are never held at once. A null path updates the index but
     * keeps the previous image.
     */
    public static void setBackground(int index) {
        if (GameData.currentBackIndex == index) {
            // no-op
        } else {
            GameData.currentBackIndex = index;
            if (index == -1) {
                // no-op
            } else if (GameData.backPaths[index] != null) {
                GameData.backImage = null;
                System.gc();
                GameData.backImage = GameCanvas.loadImage(GameData.backPaths[index]);
                GameData.imageWidth = GameData.backImage.getWidth();
                GameData.imageHeight = GameData.backImage.getHeight();
            }
        }
    }

    public static void loadSprites(Sprite[] sprites, String prefix) {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = GameCanvas.gameSprites.getFrame(prefix + i);
        }
    }

    /**
     * Reads fields in the order saveSettings writes them. An empty store, which the true flag
     * creates if needed, leaves the defaults: level 1 and a null name. Any exception is printed
     * and swallowed, so the fields read before the failure keep their new values.
     */
    public static void loadSettings() {
        try {
            RecordStore rs = RecordStore.openRecordStore("mr", true);
            if (rs.getNumRecords() != 0) {
                // Record 1 is the first record a fresh store assigns, which saveSettings adds on
                // its first save.
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                savedName = dis.readUTF();
                savedLevel = dis.readInt();
                SoundSettings.soundEnabled = dis.readBoolean();
                int count = dis.readInt();
                savedScoresData = new byte[count];
                dis.read(savedScoresData);
                loadHighScores();
                count = dis.readInt();
                // -1 is the marker saveSettings writes when there is no extra data.
                if (count == -1) {
                    extraSaveData = null;
                } else {
                    extraSaveData = new byte[count];
                    dis.read(extraSaveData);
                }
                dis.close();
            }
            rs.closeRecordStore();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The remainder keeps the sign of nextInt, so the range is -(bound-1) to bound-1. For example,
     * -7 % 5 gives -2. A bound of 0 throws ArithmeticException.
     */
    public static int randomSignedInt(int bound) {
        return random.nextInt() % bound;
    }

    public static int randomInt(int bound) {
        // Clearing the sign bit first keeps the result in the range 0 to bound-1.
        return (random.nextInt() & 0x7FFFFFFF) % bound;
    }

    public static void setClipToScreen() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    static class HighScoreEntry {
        public String name;
        public int score;

        HighScoreEntry() {
        }
    }

    /**
     * savedName must be non-null, because writeUTF throws on null and the catch then drops the
     * whole save. saveHighScores runs first so the high-score blob matches the current list.
     */
    public static void saveSettings() {
        try {
            RecordStore rs = RecordStore.openRecordStore("mr", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(savedName);
            dos.writeInt(savedLevel);
            dos.writeBoolean(SoundSettings.soundEnabled);
            saveHighScores();
            dos.writeInt(savedScoresData.length);
            dos.write(savedScoresData);
            if (extraSaveData == null) {
                dos.writeInt(-1);
            } else {
                dos.writeInt(extraSaveData.length);
                dos.write(extraSaveData);
            }
            byte[] data = baos.toByteArray();
            // Overwrites record 1 if the store has records, and otherwise adds it as the first
            // record.
            if (rs.getNumRecords() != 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
