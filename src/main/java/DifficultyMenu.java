/**
 * Экран выбора сложности.
 */
public final class DifficultyMenu extends BaseScreen {
    /**
     * Panel height passed with `panelWidth` to `drawCentered`; it holds two text rows plus 34
     * pixels, e.g. 54 for a 10-pixel font.
     */
    public int panelHeight;

    public int panelWidth = 100;

    /**
     * Three localized difficulty names, set by `GameCanvas.loadProperties` and indexed by
     * `selectedIndex`.
     */
    public static String[] labels = null;

    /**
     * Frame of `bulletSprites` drawn in the selector; it cycles 0–3, so at least four frames are
     * needed.
     */
    private int animIndex;
    public int selectedIndex;
    /**
     * While true, left and right change the difficulty instead of going to the base screen; `show`
     * sets it.
     */
    private boolean menuOpen;

    /**
     * Horizontal offset of the selector frame from the centre for each difficulty index, e.g.
     * index 1 puts it at centerX+2.
     */
    private int[] offsets = {-30, 2, 32};

    private int tickCount;

    /**
     * Starts from the last saved difficulty each time the menu opens.
     */
    public final void show() {
        GameData.setBackground(0);
        super.show();
        selectedIndex = GameData.savedLevel;
        menuOpen = true;
    }

    public DifficultyMenu() {
        borderColor = GameData.lightColorAlt;
        leftLabel = GameCanvas.backText;
        rightLabel = GameCanvas.selectText;
        panelHeight = (GameData.fixedFont.getHeight2() << 1) + 34;
    }


    /**
     * Returns to the main menu without saving the choice.
     */
    public final void keySoftLeft() {
        dirty = true;
        GameData.mainMenuItem.show();
    }

    protected final void drawExtras(int contentW, int contentH) {
        // Centres the content box, e.g. screen width 176 and content width 100 give startX 38 and
        // centerX 88.
        int startX = (GameData.screenWidth - contentW) >> 1;
        int startY = (GameData.screenHeight - contentH) >> 1;
        int centerX = startX + (contentW >> 1);
        int iconX = centerX + offsets[selectedIndex];
        int iconY = startY + (GameData.fixedFont.getHeight2() << 1) + 12;

        // Anchor 17 is HCENTER|TOP; the heading and the current difficulty name take the two text
        // rows counted in `panelHeight`.
        GameData.fixedFont.drawString(GameData.graphics, GameCanvas.difficultyText, centerX, 3 + startY, 17);

        GameData.fixedFont.drawString(GameData.graphics, labels[selectedIndex], centerX, 6 + GameData.fixedFont.getHeight2() + startY, 17);

        GameData.difficultySprite.draw(centerX, iconY, 17);

        // рамка-селектор и иконка по смещению выбранной сложности
        GameData.graphics.setColor(GameData.lightColorAlt);
        GameData.graphics.drawRect(iconX - 15, iconY - 2, 30, 20);
        GameData.bulletSprites[this.animIndex].draw(iconX, iconY, 17);
    }

    /**
     * Stores and saves the choice. With no high scores yet it shows the tutorial first; otherwise
     * it picks a background at 1 plus `GameData.randomInt`'s result and restarts the game.
     */
    public final void keySelect() {
        dirty = true;
        GameData.savedLevel = selectedIndex;
        GameData.saveSettings();

        if (GameData.getHighScoreCount() == 0) {
            GameData.tutorialScreen.show();
        } else {
            GameData.setBackground(1 + GameData.randomInt(GameData.slotCounter));
            GameData.gameScreen.restart();
        }
    }

    public final void keyLeft() {
        this.dirty = true;
        if (menuOpen) {
            // Wraps from the first difficulty to the last (0 → 2).
            this.selectedIndex = (this.selectedIndex > 0) ? (this.selectedIndex - 1) : 2;
        } else {
            super.keyLeft();
        }
    }

    public final void paint() {
        // The base panel is redrawn only after something marked the screen dirty, but the centred
        // content is drawn on every call.
        if (this.dirty) {
            this.dirty = false;
            super.paint();
        }
        drawCentered(this.panelWidth, this.panelHeight);
    }

    public final void keyRight() {
        this.dirty = true;
        if (menuOpen) {
            // Wraps from the last difficulty to the first (2 → 0).
            this.selectedIndex = (this.selectedIndex < 2) ? (this.selectedIndex + 1) : 0;
        } else {
            super.keyRight();
        }
    }

    /**
     * The right soft key confirms the choice just like select.
     */
    public final void keySoftRight() {
        keySelect();
    }

    public final void dispatchKey() {
        super.dispatchKey();
        if (menuOpen) {
            // The selector sprite advances one frame every second tick, wrapping from 3 back to 0.
            tickCount++;
            if (tickCount == 2) {
                animIndex = (animIndex < 3) ? (animIndex + 1) : 0;
                tickCount = 0;
            }
        }
    }
}
