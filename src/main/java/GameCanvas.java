/*
 * Runs the game on an LCDUI canvas with its own thread. The constructor starts that thread, and
 * `run` first calls `loadResources`, which waits for the first paint, shows up to three splash
 * images, and loads strings from `/res.dat`, images, sprites and sounds while raising a progress
 * bar. It then loops about every 60 ms, calling the current screen's `dispatchKey` and `refresh`.
 * `paintContent` uses `screenState` to choose what to draw before the current screen: 1 is a
 * splash, 2 is the loading/title view, 0 adds nothing. After `assetsLoaded` is set, a key press in
 * state 2 frees the title images and opens the main menu, while `hideNotify` and `showNotify`
 * switch the `paused` flag that the loop waits on.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Главный холст игры: заставки, экран загрузки, цикл кадров (LCDUI),
 * обработка клавиш, загрузка текстов из ресурсов, воспроизведение звуков.
 */
public final class GameCanvas extends BaseCanvas implements Runnable {

    /**
     * Set to true only when the `SMS` property reads exactly "TRUE" and `SmsSender` reports
     * support.
     */
    public static boolean smsEnabled = false;

    public static boolean cheatEnabled = false;

    /**
     * Fill level of the loading bar, out of `progressMax`; `loadResources` sets it to 30 and then
     * 100 through `setProgress`.
     */
    public static int progressValue = 0;

    public static GameCanvas instance;

    /**
     * While true, `run` spins with `Thread.yield` instead of ticking or repainting; `hideNotify`
     * sets it and `showNotify` clears it.
     */
    public static boolean paused = false;

    /**
     * End time of the previous frame; `run` uses it both to pace frames and to detect a stall of
     * more than 3 seconds.
     */
    public static long lastFrameTime;

    public BaseScreen currentScreen;

    /**
     * 0 = игра, 1 = спалш-экран, 2 = экран загрузки.
     */
    public static int screenState = 0;

    /**
     * Fill colour behind the splash image; `loadProperties` sets it from `ProvColor` for the first
     * splash, and it is then reset to white and black for the second and third.
     */
    public static int backgroundColor = 0xffffff;

    public static Thread loopThread;

    public static Image copyrightImage;

    public static Image manImage;

    public static Image splashImage;

    public static Image titleImage;

    /**
     * Switches the loading view from progress bar to "press any key" and lets `keyPressed` leave
     * the loading screen.
     */
    public static boolean assetsLoaded = false;

    /**
     * Divisor for the bar width; `progressValue` equal to this fills the bar completely.
     */
    public static int progressMax = 100;

    /**
     * The loop thread starts before `instance` is assigned, but its first work is to wait until a
     * paint has supplied `GameData.graphics`.
     */
    public GameCanvas() {
        loopThread = new Thread(this);
        loopThread.start();
        instance = this;
    }


    /**
     * Рисует кадр: опциональный спалш/загрузка, затем текущий экран.
     */
    public final void paintContent(Graphics g) {
        // Publishes the current `Graphics` for all drawing code; `loadResources` polls this field
        // to know the canvas has been painted once.
        GameData.graphics = g;
        switch (GameCanvas.screenState) {
            case 2: // loading screen
                g.setColor(0x640000);
                g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                if (GameData.backImage != null)
                    g.drawImage(GameData.backImage, GameData.centerX, GameData.screenHeight, 33);

                if (manImage != null)
                    g.drawImage(manImage, GameData.screenWidth / 10, GameData.screenHeight, 4 | 32);

                // The title's top margin is a tenth of the height on screens taller than 180
                // pixels and a twentieth otherwise, e.g. 208 gives 20 and 160 gives 8.
                int i5 = (GameData.screenHeight > 180) ? (GameData.screenHeight / 10) : (GameData.screenHeight / 20);
                g.drawImage(titleImage, GameData.centerX, i5, 17);
                g.drawImage(copyrightImage, GameData.centerX, GameData.screenHeight, 33);

                if (!assetsLoaded) {

                    // The bar spans the middle three fifths of the width: for a width of 240, the
                    // left edge is at 48 and the full width is 144.
                    int i10 = GameData.screenWidth / 5;
                    int i11 = GameData.screenWidth - 2 * i10;
                    int i13 = GameData.screenHeight - (GameData.screenHeight / 10) - copyrightImage.getHeight() - 5;

                    g.setColor(0x000000);
                    // A black 14-pixel-high box with a 2-pixel margin frames the 10-pixel bar; the
                    // outline is one pixel smaller because `drawRect` covers width+1 by height+1.
                    g.fillRect(i10 - 2, i13 - 2, i11 + 4, 14);
                    g.setColor(GameData.lightColorAlt);
                    g.drawRect(i10 - 2, i13 - 2, i11 + 4 - 1, 14 - 1);
                    g.setColor(GameData.accentColor);
                    // Multiplying before dividing keeps partial widths in integer maths: 144 * 30
                    // / 100 gives 43 pixels at 30 %.
                    g.fillRect(i10, i13, i11 * progressValue / progressMax, 10);
                } else {
                    g.setColor(0x000000);
                    // Resets the clip to the whole screen so the blinking prompt is not cut off by
                    // a clip left from earlier drawing.
                    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                    BaseScreen.drawBlinkingText(GameData.fixedFont, pressAnyKeyText, GameData.screenHeight - copyrightImage.getHeight() - 5);
                }
                break;
            case 1: // splash
                g.setColor(backgroundColor);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (splashImage != null)
                    g.drawImage(splashImage, screenWidth >> 1, screenHeight >> 1, 3);
                break;
            case 0: // gameplay
                break;
        }
        // The current screen is drawn in every state, on top of any splash or loading view.
        if (currentScreen != null)
            currentScreen.render(GameData.graphics);
    }

    public static String ahText;

    /**
     * Key→value text table read from `/res.dat`; it exists only during `loadProperties`, which
     * sets it to null at the end, so both property getters work only inside that method.
     */
    public static Hashtable properties;

    /**
     * Returns the default both when the key is missing and when the value is not a decimal
     * integer, e.g. "2" gives 2 but "x" gives the default.
     */
    private static int getIntProperty(String key, int defaultValue) {
        String str;
        if ((str = (String) GameCanvas.properties.get(key)) == null) {
            return defaultValue;
        }
        int value;
        try {
            value = Integer.parseInt(str);
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * A missing key returns the key itself, so untranslated texts show their key names and flag
     * checks such as `equals("TRUE")` fail for absent keys.
     */
    private static String getStringProperty(String key) {
        String str;
        if ((str = (String) GameCanvas.properties.get(key)) == null) {
            str = key;
        }
        return str;
    }


    /**
     * Marks the game as paused and goes through `pauseGame`, so sounds are released and the game
     * popup is requested while the canvas is hidden.
     */
    protected final void hideNotify() {
        GameCanvas.paused = true;
        pauseGame();
    }

    /**
     * Устанавливает прогресс загрузки и запрашивает перерисовку.
     */
    public static void setProgress(int pct) {
        // Refreshes through `instance`, so this is only usable once the constructor has assigned
        // it.
        GameCanvas.progressValue = pct;
        instance.refresh();
    }

    /**
     * Показывает заставки, затем загружает ресурсы игры, обновляя индикатор загрузки.
     */
    private void loadResources() {
        // Polls every 100 ms, requesting repaints until `paintContent` has stored a `Graphics` to
        // draw with.
        while (GameData.graphics == null) {
            refresh();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
        }
        try {
            // Clears the canvas to white and reads the real canvas size; any failure is ignored,
            // leaving the 128×128 defaults.
            GameData.graphics.setColor(0xffffff);
            GameData.graphics.fillRect(0, 0, 500, 500);
            screenWidth = getWidth();
            screenHeight = getHeight();
        } catch (Exception ignored) {
        }
        // Text properties load before the splashes because `ProvColor` supplies the first splash's
        // background colour.
        loadProperties("/res.dat");
        try {
            // Each of the three splash images is optional: a missing file makes `loadImage` return
            // null and that splash is skipped, otherwise it stays for 1.5 s.
            splashImage = loadImage("/prov");
            if (splashImage != null) {
                screenState = 1;
                refresh();
                Thread.sleep(1500L);
            }
        } catch (Exception ignored) {
        }
        try {
            backgroundColor = 0xFFFFFF;
            splashImage = null;
            // The previous splash is dropped and memory collected before the next image is
            // decoded, so only one splash image is held at a time.
            System.gc();
            splashImage = loadImage("/logo");
            if (splashImage != null) {
                screenState = 1;
                refresh();
                Thread.sleep(1500L);
            }
        } catch (Exception ignored) {
        }
        try {
            backgroundColor = 0x0;
            splashImage = null;
            System.gc();
            splashImage = loadImage("/cyberdream");
            if (splashImage != null) {
                screenState = 1;
                refresh();
                Thread.sleep(1500L);
            }
        } catch (Exception ignored) {
        }
        splashImage = null;
        System.gc();
        // These three images are used by the loading view until `keyPressed` releases them.
        copyrightImage = loadImage("/copyright");
        manImage = loadImage("/man");
        titleImage = loadImage("/title");
        GameData.initScreen(this);
        GameData.loadBackgrounds();
        GameData.setBackground(0);
        // Switches `paintContent` to the loading view with the progress bar.
        screenState = 2;
        refresh();
        try {
            // A failure to load the sprite sheet is ignored and loading continues.
            GameCanvas.gameSprites = new SpriteSheet("/game");
        } catch (Exception ignored) {
        }
        GameCanvas.setProgress(30);
        GameData.loadResources();
        try {
            String[] assets = new String[]{
                    "/snd/shoot",
                    "/snd/shoot-kill1",
                    "/snd/shoot-kill2",
                    "/snd/shoot-kill3",
                    "/snd/player-hit",
                    "/snd/player-kill"
            };
            // A failure while creating the sound player is ignored, leaving `soundPlayer` unset;
            // `playSound` and `releaseSounds` swallow the resulting errors.
            GameCanvas.soundPlayer = new SoundPlayer(assets);
            soundPlayer.setPriority(GameCanvas.soundPriority);
        } catch (Exception ignored) {
        }
        GameCanvas.setProgress(100);
        // Set last, so a key press can leave the loading screen only after every resource step has
        // run.
        assetsLoaded = true;
    }

    /**
     * Reads `readUTF` records until an exception ends the loop, which is how the end of the stream
     * shows up, since `readUTF` throws `EOFException` rather than returning null. Each record is
     * split at its first colon, and the value starts two characters later, so "OK: Ok" stores key
     * "OK" with value "Ok". Records without a colon are skipped.
     */
    private static void loadProperties(String resource) {
        try {
            GameCanvas.properties = new Hashtable();
            // If the resource is missing, the stream is null, the following reads and close fail
            // and are caught, and the table stays empty, so every text falls back to its key and
            // every number to its default.
            InputStream is = Main.instance.getClass().getResourceAsStream(resource);
            DataInputStream dataInputStream = new DataInputStream(is);
            try {
                while (true) {
                    String line;
                    if ((line = dataInputStream.readUTF()) == null)
                        break;
                    int i;
                    if ((i = line.indexOf(':')) > -1) {
                        String str1 = line.substring(0, i);
                        String str2 = line.substring(i + 2, line.length());
                        GameCanvas.properties.put(str1, str2);
                    }
                }
            } catch (Exception ignored) {
            }

            dataInputStream.close();
            System.gc();
        } catch (Exception ignored) {
        }

        getStringProperty("LOADING");
        emptyText = getStringProperty("EMPTY");
        backText = getStringProperty("BACK");
        pageDownText = getStringProperty("PGDWN");
        controlsText = getStringProperty("CONTROLS");
        selectText = getStringProperty("SELECT");
        okText = getStringProperty("OK");
        gameOverText = getStringProperty("GAMEOVER");
        yourScoreText = getStringProperty("YOURSCORE");
        difficultyText = getStringProperty("DIFFICULTY");
        pressAnyKeyText = getStringProperty("PRESSANYKEY");
        yourNameText = getStringProperty("YOURNAME");
        clearText = getStringProperty("CLEAR");
        // The order easy, normal, hard matches difficulty indices 0–2 used by
        // `DifficultyMenu.selectedIndex` and `PenaltyOption.penalties`.
        DifficultyMenu.labels = new String[]{
                getStringProperty("EASY"),
                getStringProperty("NORMAL"),
                getStringProperty("HARD")
        };
        versionText = getStringProperty("VERSION");
        // Uses the `MIDlet-Version` attribute, or "1.0" when it is absent, so the text reads like
        // "VERSION: 1.0" when both are missing.
        String version = Main.instance.getAppProperty("MIDlet-Version");
        if (version == null) {
            version = "1.0";
        }

        versionText = versionText + ": " + version;
        newGameText = getStringProperty("NEWGAME");
        continueText = getStringProperty("CONTINUE");
        hiScoresText = getStringProperty("HISCORES");
        helpText = getStringProperty("HELP");
        exitText = getStringProperty("EXIT");
        storyText = getStringProperty("STORY");
        creditsText = getStringProperty("CREDITS");
        playText = getStringProperty("PLAY");
        soundOnText = getStringProperty("SOUNDON");
        soundOffText = getStringProperty("SOUNDOFF");
        missedText = getStringProperty("MISSED");
        perfectText = getStringProperty("PERFECT");
        awesomeText = getStringProperty("AWESOME");
        superText = getStringProperty("SUPER");
        innocentText = getStringProperty("INNOCENT");
        playerText = getStringProperty("PLAYER");
        // The localized player label becomes the initial stored player name.
        GameData.savedName = playerText;
        storyTextBody = getStringProperty("STORYTEXT");
        shootingText = getStringProperty("SHOOTING");
        yesText = getStringProperty("YES");
        noText = getStringProperty("NO");
        wapOpenText = getStringProperty("WAP_OPEN");
        wapUrl = getStringProperty("WAP_URL");
        wapMenuText = getStringProperty("WAP_MENU");

        // Fills `digitTexts` from keys `C0`, `C1` and so on, one per array slot (six).
        int i = 0;
        while (i < digitTexts.length) {
            digitTexts[i] = getStringProperty("C" + i);
            i++;
        }

        if (KeyInput.keyLabels[0].equals(""))
            tstilusText = getStringProperty("TSTILUS");
        t0Text = getStringProperty("T0");
        // Embeds the fire key label, `keyLabels[4]`, between two texts, giving for example T1 + "
        // 5 " + T2.
        shootHintText = getStringProperty("T1") + " " + KeyInput.keyLabels[4] + " " + getStringProperty("T2");
        killHintText = getStringProperty("T1") + " " + getStringProperty("T3");

        gamePauseText = getStringProperty("GAMEPAUSE");
        ahText = getStringProperty("AH");
        pressText = getStringProperty("PRESS") + " " + KeyInput.keyLabels[4];
        relnedText = getStringProperty("RELNED");
        prtAndDistText = getStringProperty("PRTANDDIST");
        // Soft-key codes can be overridden from the properties; a missing or non-numeric value
        // keeps the current code.
        KeyInput.leftSoftKey = getIntProperty("LSK1", KeyInput.leftSoftKey);
        KeyInput.leftSoftKeyAlt = getIntProperty("LSK2", KeyInput.leftSoftKeyAlt);
        KeyInput.rightSoftKey = getIntProperty("RSK1", KeyInput.rightSoftKey);
        KeyInput.rightSoftKeyAlt = getIntProperty("RSK2", KeyInput.rightSoftKeyAlt);
        GameCanvas.fontPageCount = getIntProperty("FAL", 1);
        // Parsed with `Integer.parseInt`, so the colour must be written in decimal in the
        // resource.
        GameCanvas.backgroundColor = getIntProperty("ProvColor", 0xFFFFFF);
        GameCanvas.soundPriority = getStringProperty("SOUND_PRIORITY");

        // Only the exact value "FALSE" turns the sound menu off; a missing key returns "SPRESENT"
        // and leaves it on.
        if (getStringProperty("SPRESENT").equals("FALSE")) {
            MenuItem.soundMenuEnabled = false;
        }

        if (getStringProperty("BLOODL").equals("TRUE")) {
            GameScreen.debugGrid = true;
        }

        if (getStringProperty("SMS").equals("TRUE")) {
            if (SmsSender.isSmsSupported()) {
                GameCanvas.smsEnabled = true;
            }
        }

        smsCaption = getStringProperty("CAPTION_SMS");
        sendText = getStringProperty("SEND");
        smsText = getStringProperty("SMS_TEXT");
        smsNumText = getStringProperty("SMS_NUM");
        smsPrefixText = getStringProperty("SMS_PREFIX");
        smsResultText = getStringProperty("RESULT_SMS");
        resultOkText = getStringProperty("RESULT_OK");
        resultFailText = getStringProperty("RESULT_FAIL");

        // Releases the table after all texts are copied into static fields; later property lookups
        // would fail on the null table.
        GameCanvas.properties = null;
        System.gc();
    }


    /**
     * The key is always recorded by `KeyInput` first. The first press after loading leaves the
     * title screen, and `currentKey` is zeroed so that the same press is not also read by the main
     * menu.
     */
    protected final void keyPressed(int keyCode) {
        KeyInput.press(keyCode, this);
        if (screenState == 2 && assetsLoaded) {
            screenState = 0;
            copyrightImage = null;
            manImage = null;
            titleImage = null;
            System.gc();
            KeyInput.currentKey = 0;
            GameData.mainMenuItem.show();
        }
    }

    /**
     * Any release clears the recorded key, whichever key went up.
     */
    protected final void keyReleased(int keyCode) {
        KeyInput.release();
    }

    /**
     * Defaults used until `loadResources` reads the real canvas size.
     */
    public static int screenWidth = 128;

    public static int screenHeight = 128;

    /**
     * Tries a PNG first and then a JPG of the same base name; it returns null if both fail, and
     * the splash code checks for that.
     */
    public static final Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage(name + ".png");
        } catch (Exception ignored) {
            try {
                image = Image.createImage(name + ".jpg");
            } catch (Exception ignored1) {
            }
        }
        return image;
    }

    /**
     * Releases sounds, asks the game screen to show its popup, and marks the current screen dirty
     * so it fully repaints.
     */
    public final void pauseGame() {
        releaseSounds();
        if (GameData.gameScreen != null)
            GameData.gameScreen.showPopup = true;
        if (currentScreen != null)
            currentScreen.dirty = true;
    }


    /**
     * Plays the given sound once; any error, including a sound player that was never created, is
     * ignored.
     */
    public static void playSound(int idx) {
        try {
            GameCanvas.soundPlayer.play(idx, 1);
        } catch (Exception ignored) {
        }
    }


    public static SoundPlayer soundPlayer;

    public static SpriteSheet gameSprites;


    /**
     * Loading runs on this thread before the frame loop, so the UI thread stays free to paint the
     * splash and progress views.
     */
    public final void run() {
        try {
            loadResources();
            lastFrameTime = System.currentTimeMillis();
            while (GameCanvas.running) {
                // While paused, it yields in a busy loop without updating `lastFrameTime`.
                if (paused) {
                    Thread.yield();
                    continue;
                }
                if (currentScreen != null) currentScreen.dispatchKey();
                refresh();
                // A gap of more than 3 s since the last frame, such as after the device suspends
                // the app, triggers the pause popup.
                if (System.currentTimeMillis() - lastFrameTime > 3000L) {
                    pauseGame();
                }
                long delay;
                // Targets 60 ms per frame: if ticking and refreshing took 20 ms, it sleeps 40; if
                // they took longer, it only yields.
                if ((delay = 60L - (System.currentTimeMillis() - lastFrameTime)) > 0L) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    Thread.yield();
                }
                lastFrameTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when `running` is false, including when it is already false after loading, or
        // after an exception; the MIDlet then quits.
        loopThread = null;
        Main.instance.quit();
    }

    /**
     * Clears the pause flag and marks the current screen dirty so it fully repaints after being
     * hidden.
     */
    public final void showNotify() {
        super.showNotify();
        GameCanvas.paused = false;
        if (currentScreen != null) {
            currentScreen.dirty = true;
        }
    }

    /**
     * Six localized texts filled from keys `C0`–`C5` in `loadProperties`.
     */
    public static String[] digitTexts = new String[6];

    /**
     * Errors from a missing or failing sound player are ignored.
     */
    private static void releaseSounds() {
        try {
            GameCanvas.soundPlayer.release();
        } catch (Exception ignored) {
        }
    }

    public static String gameOverText;

    public static String yourScoreText;

    public static String superText;

    public static String perfectText;

    public static String missedText;

    public static String pageDownText;

    public static String yourNameText;

    public static String clearText;

    public static String awesomeText;

    public static String innocentText;

    public static String okText;

    public static String smsCaption;

    public static String smsText;

    public static String sendText;

    public static String smsNumText;

    public static String smsPrefixText;

    public static String smsResultText;

    public static String resultOkText;

    public static String resultFailText;

    public static String emptyText;

    public static String hiScoresText;

    public static String prtAndDistText;

    public static String shootingText;

    public static String backText;

    public static String killHintText;

    public static String versionText;

    public static String tstilusText;

    public static String t0Text;

    public static String shootHintText;

    public static String soundOffText;

    public static String playText;

    public static String pressText;

    public static String storyTextBody;

    public static String relnedText;

    public static String exitText;

    public static String selectText;

    public static String difficultyText;

    public static String wapUrl;

    public static String wapOpenText;

    public static String yesText;

    public static String noText;

    public static String wapMenuText;

    public static String pressAnyKeyText;

    public static String storyText;

    public static String continueText;

    public static String controlsText;

    public static String playerText;

    public static String newGameText;

    public static String helpText;

    public static String soundOnText;

    public static int fontPageCount;

    public static String gamePauseText;

    public static String creditsText;

    public static String soundPriority;

    /**
     * Condition of the frame loop in `run`; the loop ends and the MIDlet quits as soon as this
     * reads false.
     */
    public static boolean running = false;
}
