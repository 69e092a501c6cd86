/*
 * One class drives four menus, chosen by the constructor's type: main (0), new game or continue
 * (1), help topics (2) and the link confirmation (3). Up and down wrap selectedIndex around the
 * labels. Select or the right soft key acts on the current row by type, and the left soft key
 * returns types 1 to 3 to the main menu. paint redraws only while dirty, centres the rows
 * vertically and puts stars beside the selected row. dispatchKey also watches for a six-key
 * sequence that toggles GameCanvas.cheatEnabled and shows its status for five seconds.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem extends BaseScreen {
    protected BaseScreen[] subActions;
    protected String[] labels;
    protected int selectedIndex;
    private int menuType;
    /**
     * Decides whether main-menu row 3 toggles sound or opens credits, and whether the help menu
     * lists credits.
     */
    public static boolean soundMenuEnabled = true;
    public int lineSpacing, menuTop;

    /**
     * Number of extra frames paint keeps redrawing after show before it clears dirty.
     */
    public int flashFrames = 0;

    //Cheat detection
    public static int[] cheatSequence = {'1', '7', '6', '3', '7', '9'};
    /**
     * Progress is static and shared by every menu instance, while the indicator fields belong to
     * each instance.
     */
    public static int cheatProgress = 0;
    public boolean cheatActive = false;
    public long cheatStartTime = 0;

    public MenuItem(int type) {
        borderColor = GameData.lightColorAlt;
        leftLabel = GameCanvas.backText;
        rightLabel = GameCanvas.selectText;
        menuType = type;
        switch (menuType) {
            // When the sound menu is disabled only two labels show, and because selection wraps
            // over the labels, the third sub-screen cannot be reached. subActions keeps references
            // to whatever screens GameData holds at construction time.
            case 2:
                labels = soundMenuEnabled ?
                        new String[]{GameCanvas.storyText, GameCanvas.controlsText, GameCanvas.creditsText} :
                        new String[]{GameCanvas.storyText, GameCanvas.controlsText};
                subActions = new BaseScreen[]{GameData.storyScreen, GameData.controlsScreen, GameData.creditsScreen};
                return;
            case 0:
                // A link row is inserted before exit when wapUrl differs from the literal
                // "WAP_URL", giving six rows instead of five. Rows 0 and 3 are left empty here and
                // filled in by paint.
                if (!GameCanvas.wapUrl.equals("WAP_URL")) {
                    labels = new String[]{"", GameCanvas.hiScoresText, GameCanvas.helpText, "", GameCanvas.wapMenuText,
                            GameCanvas.exitText};
                } else {
                    labels = new String[]{"", GameCanvas.hiScoresText, GameCanvas.helpText, "", GameCanvas.exitText};
                }
                leftLabel = null;
                rightLabel = null;
                return;
            case 1:
                labels = new String[]{GameCanvas.newGameText, GameCanvas.continueText};
                return;
            case 3:
                labels = new String[]{GameCanvas.wapOpenText};
                leftLabel = GameCanvas.noText;
                rightLabel = GameCanvas.yesText;
                return;
            default:
        }
    }

    /**
     * Two flash frames and background 0 are set before the base class shows the screen.
     */
    public final void show() {
        flashFrames = 2;
        GameData.setBackground(0);
        super.show();
    }

    public final void keySoftLeft() {
        dirty = true;
        // Types 1 to 3 fall through to the return after going to the main menu, and type 0 ignores
        // the key.
        switch (menuType) {
            case 1:
            case 2:
            case 3:
                GameData.mainMenuItem.show();
            default:
                return;
        }
    }

    public final void keyDown() {
        dirty = true;
        selectedIndex++;
        if (selectedIndex > labels.length - 1) {
            selectedIndex = 0;
        }
    }

    public final void keySelect() {
        keySoftRight();
    }

    /**
     * Returns false without trying when wapUrl still equals the literal, and any exception also
     * counts as false. A true result makes the caller quit.
     */
    private static boolean openWapUrl() {
        boolean available = false;
        if (GameCanvas.wapUrl.equals("WAP_URL")) {
            return false;
        }
        try {
            available = BaseCanvas.openUrl(GameCanvas.wapUrl);
        } catch (Exception e) {
        }
        return available;
    }

    public final void paint() {
        int color;
        if (!dirty) {
            return;
        }
        // While flashFrames is above zero the screen stays dirty, so the next frames redraw too.
        if (flashFrames > 0) {
            flashFrames -= 1;
        } else {
            dirty = false;
        }
        // Rows 0 and 3 are recomputed on every paint so they follow the saved-game state and the
        // sound toggle.
        if (menuType == 0) {
            labels[0] = GameData.extraSaveData == null ? GameCanvas.newGameText : GameCanvas.playText;
            labels[3] = soundMenuEnabled ? SoundSettings.soundEnabled ?
                    GameCanvas.soundOnText :
                    GameCanvas.soundOffText :
                    GameCanvas.creditsText;
        }
        super.paint();
        Graphics g = GameData.graphics;
        lineSpacing = GameData.mediumFont.getHeight2() + 3;
        // Centres the block of rows, with 3 px between rows. Example: height 128, five rows and a
        // font height of 12 give (128 - (60 + 12)) >> 1 = 28, with rows starting at 28, 43, 58 and
        // so on.
        menuTop = GameData.screenHeight -
                (labels.length * GameData.mediumFont.getHeight2() + (labels.length - 1) * 3) >>
                        1;
        color = g.getColor();
        int i = 0;
        while (i < labels.length) {
            // With the system font, four black copies are drawn at offsets left, right, up and
            // down-right as an outline, and then the label is drawn in the saved colour.
            if (BitmapFont.useSystemFont) {
                g.setColor(0);
                GameData.mediumFont.drawString(g, labels[i], GameData.centerX - 1, menuTop + i * lineSpacing,
                        Graphics.HCENTER | Graphics.TOP);
                GameData.mediumFont.drawString(g, labels[i], GameData.centerX + 1, menuTop + i * lineSpacing,
                        Graphics.HCENTER | Graphics.TOP);
                GameData.mediumFont.drawString(g, labels[i], GameData.centerX, menuTop + i * lineSpacing - 1,
                        Graphics.HCENTER | Graphics.TOP);
                GameData.mediumFont.drawString(g, labels[i], GameData.centerX + 1, menuTop + i * lineSpacing + 1,
                        Graphics.HCENTER | Graphics.TOP);
            }
            g.setColor(color);
            GameData.mediumFont.drawString(g, labels[i], GameData.centerX, menuTop + i * lineSpacing,
                    Graphics.HCENTER | Graphics.TOP);
            i++;
        }
        if (menuType != 3) {
            // Stars sit 3 px beyond each end of the selected label and are centred on its row, at
            // menuTop + selectedIndex * lineSpacing + half the font height.
            int labelWidth = GameData.mediumFont.stringWidth2(labels[selectedIndex]);
            int labelY = (GameData.mediumFont.getHeight2() >> 1) + menuTop +
                         (GameData.mediumFont.getHeight2() + 3) * selectedIndex;
            int starXl = GameData.centerX - (labelWidth >> 1) - 3;
            int starXr = GameData.centerX + (labelWidth >> 1) + 3;
            g.drawImage(GameData.starImage, starXl, labelY, Graphics.RIGHT | Graphics.VCENTER);
            g.drawImage(GameData.starImage, starXr, labelY, Graphics.LEFT | Graphics.VCENTER);
        }

        // Keeps the menu dirty so the blinking status keeps redrawing until 5000 ms have passed.
        if (cheatActive) {
            dirty = true;
            String status = GameCanvas.cheatEnabled ? "CHEAT: ON" : "CHEAT: OFF";
            drawBlinkingText(GameData.fixedFont, status, GameData.screenHeight - 5);
            if (System.currentTimeMillis() - cheatStartTime > 5000) { // Show for 5 seconds
                cheatActive = false;
            }
        }
    }

    public final void keySoftRight() {
        dirty = true;
        switch (menuType) {
            case 0:
                switch (selectedIndex) {
                    // With no extra save data, row 0 opens the difficulty menu, and otherwise it
                    // opens the new game or continue menu.
                    case 0:
                        if (GameData.extraSaveData == null) {
                            GameData.difficultyMenu.show();
                            return;
                        } else {
                            GameData.resumeMenuItem.show();
                            return;
                        }
                    case 1:
                        GameData.highScoreTable.show();
                        return;
                    case 2:
                        GameData.helpMenuItem.show();
                        return;
                    case 3:
                        if (soundMenuEnabled) {
                            SoundSettings.soundEnabled = !SoundSettings.soundEnabled;
                            return;
                        } else {
                            GameData.creditsScreen.show();
                            return;
                        }
                    // The last row always exits. With six rows, row 4 is the link and row 5 exits;
                    // with five rows, row 4 exits.
                    case 4:
                    case 5:
                        if (selectedIndex == labels.length - 1) {
                            Main.instance.quit();
                            return;
                        } else {
                            GameData.wapMenuItem.show();
                            return;
                        }
                    default:
                        return;
                }
            case 1:
                switch (selectedIndex) {
                    case 0:
                        GameData.difficultyMenu.show();
                        return;
                    case 1:
                        GameData.gameScreen.resume();
                        return;
                    default:
                        return;
                }
            case 2:
                subActions[selectedIndex].show();
                return;
            case 3:
                // Quits once the link opens, and otherwise goes back to the main menu.
                if (!openWapUrl()) {
                    GameData.mainMenuItem.show();
                    return;
                } else {
                    Main.instance.quit();
                    return;
                }
            default:
        }
    }

    public final void keyUp() {
        dirty = true;
        selectedIndex--;
        if (selectedIndex < 0) {
            selectedIndex = labels.length - 1;
        }
    }

    public final void dispatchKey() {
        super.dispatchKey();

        // A matching key is cleared so it is counted only once. A key that does not match resets
        // progress without being tried as the first key. Example: after '1', another '1' resets to
        // 0, and a following '7' does not match '1'.
        if (KeyInput.lastKey != 0) {
            if (cheatSequence[cheatProgress] == KeyInput.lastKey) {
                KeyInput.lastKey = 0;
                cheatProgress++;

                // Completing the sequence flips the flag, so entering it again switches the flag
                // back.
                if (cheatProgress == cheatSequence.length) {
                    cheatProgress = 0;
                    GameCanvas.cheatEnabled = !GameCanvas.cheatEnabled;
                    dirty = true;

                    // Activate secret indicator
                    cheatActive = true;
                    cheatStartTime = System.currentTimeMillis();
                }

            } else {
                cheatProgress = 0;
            }
        }
    }
}
