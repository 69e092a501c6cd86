/**
 * Обучающий экран перед игрой: сначала вводный текст, затем схема
 * управления с анимированными спрайтами, затем подсказки о стрельбе;
 * через 11 с автоматически начинается игра.
 */
public final class StartMenu extends BaseScreen {
    /**
     * Text wrap width of two thirds of the screen, widened by 6 after wrapping; e.g. 176 gives
     * 116, then 122.
     */
    public static int panelWidth;

    int tickCount;

    int animationFrame;

    /**
     * Time the tutorial started; every phase in `paint`, `drawExtras` and `dispatchKey` is
     * measured from it.
     */
    long startTime = 0L;

    public StartMenu() {
        startTime = 0L;
        panelWidth = (GameCanvas.screenWidth / 3) << 1;
        String[] firstBuffer = new String[10];
        int firstCount;
        // Each text is wrapped into a 10-line buffer and copied into an array of the exact line
        // count, so a text must fit in ten lines.
        firstLines = new String[firstCount = PagedTextScreen.wrapText(panelWidth, GameCanvas.t0Text, firstBuffer, GameData.mediumFont)];
        System.arraycopy(firstBuffer, 0, firstLines, 0, firstCount);
        String[] timedBuffer = new String[10];
        int timedCount;
        timedLines = new String[timedCount = PagedTextScreen.wrapText(panelWidth, GameCanvas.shootHintText, timedBuffer, GameData.mediumFont)];
        System.arraycopy(timedBuffer, 0, timedLines, 0, timedCount);
        String[] shortBuffer = new String[10];
        int shortCount;
        shortLines = new String[shortCount = PagedTextScreen.wrapText(panelWidth, GameCanvas.killHintText, shortBuffer, GameData.mediumFont)];
        System.arraycopy(shortBuffer, 0, shortLines, 0, shortCount);
        // Widening after wrapping leaves a margin between the text and the panel border.
        panelWidth += 6;
    }


    public final void keySelect() {
        GameData.gameScreen.restart();
    }

    /**
     * Restarts the timers and chooses a background from 1 plus `GameData.randomInt`'s result
     * before the base screen is shown.
     */
    public final void show() {
        startTime = 0L;
        tickCount = 0;
        startTime = System.currentTimeMillis();
        GameData.setBackground(1 + GameData.randomInt(GameData.slotCounter));
        super.show();
    }

    protected final void drawExtras(int frameW, int frameH) {
        int x = (GameData.screenWidth - frameW) >> 1;
        int y = (GameData.screenHeight - frameH) >> 1;
        GameData.graphics.setColor(GameData.accentColor);
        int cx = 2 + (frameW >> 1) + x;
        // After 8 s the shooting hint built with the fire key replaces the kill hint, matching the
        // line count `paint` uses for the panel height.
        if (System.currentTimeMillis() - startTime > 8000L) {
            for (int idx = 0; idx < timedLines.length; idx++) {
                GameData.mediumFont.drawString(GameData.graphics, timedLines[idx], cx, 2 + GameData.mediumFont.getHeight2() * idx + y, 17);
            }
        } else {
            for (int idx = 0; idx < shortLines.length; idx++) {
                GameData.mediumFont.drawString(GameData.graphics, shortLines[idx], cx, 2 + GameData.mediumFont.getHeight2() * idx + y, 17);
            }
        }
    }

    /**
     * Bottom-aligned panel 5 pixels above the screen edge with a 2-pixel row gap, e.g. 3 lines of
     * a 10-pixel font give 38 pixels.
     */
    private static void drawPanel(String[] lines) {
        int bx = GameData.centerX - (panelWidth >> 1);
        int bh = lines.length * (GameData.mediumFont.getHeight2() + 2) + 2;
        int by = GameData.screenHeight - bh - 5;
        GameData.graphics.setColor(GameData.shadowColorAlt);
        GameData.graphics.fillRect(bx, by, panelWidth, bh);
        GameData.graphics.setColor(GameData.accentColor);
        GameData.graphics.drawRect(bx, by, panelWidth - 1, bh - 1);
        for (int idx = 0; idx < lines.length; idx++) {
            GameData.mediumFont.drawString(GameData.graphics, lines[idx], bx + (panelWidth >> 1), by + 2 + GameData.mediumFont.getHeight2() * idx, 17);
        }
    }

    /**
     * Phases by elapsed time: up to 1.5 s the intro text panel, up to 6 s the controls demo, then
     * a centred framed hint.
     */
    public final void paint() {
        drawBackgroundImage();
        if (System.currentTimeMillis() - startTime < 1500L) {
            drawPanel(firstLines);
            return;
        }
        if (System.currentTimeMillis() - startTime < 6000L) {
            drawPanel(new String[]{GameCanvas.controlsText});
            GameData.graphics.setColor(0x000000);
            int bx = (GameData.screenWidth - GameData.imageWidth) >> 1;
            int by = (GameData.screenHeight - GameData.imageHeight) >> 1;
            for (int i = 0; i < 4; i++) {
                int sx = GameData.cornerXOffsets[i] + bx;
                int sy = GameData.cornerYOffsets[i] + by;
                // Adding the corner index to the frame puts the four sprites out of step across
                // the three frames. Anchor 36 is LEFT|BOTTOM; the key label (anchor 65,
                // HCENTER|BOTTOM) is centred over the sprite with its base at the sprite's
                // mid-height.
                GameData.tutorialSprites[(animationFrame + i) % 3].draw(sx, sy, 36);
                GameData.mediumFont.drawString(GameData.graphics, KeyInput.keyLabels[i],
                        sx + (GameData.tutorialSprites[(animationFrame + i) % 3].width >> 1),
                        sy - (GameData.tutorialSprites[(animationFrame + i) % 3].height >> 1), 65);
            }
            return;
        }
        // Uses the same 8 s switch as `drawExtras`, so the frame height fits the lines that are
        // drawn inside it.
        int lineCount = (((System.currentTimeMillis() - startTime > 8000L) ? timedLines : shortLines)).length;
        int panelH = lineCount * GameData.mediumFont.getHeight2() + 4;
        drawCentered(panelWidth, panelH);
    }

    public final void dispatchKey() {
        super.dispatchKey();
        // Covers a start time left at zero, so the phases still count from the first tick.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
        // After 11 s the game starts just as if select had been pressed.
        if (System.currentTimeMillis() - startTime > 6000L + 5000L) {
            keySelect();
        }
        // The corner animation advances every second tick, cycling frames 0–2.
        if (++tickCount % 2 == 0) {
            animationFrame = (animationFrame < 2) ? animationFrame + 1 : 0;
        }
    }

    public static String[] shortLines;

    public static String[] timedLines;

    public static String[] firstLines;
}
