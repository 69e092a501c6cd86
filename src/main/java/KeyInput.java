/*
 * Turns raw LCDUI key codes into the internal codes the screens read. `press` stores the raw code
 * in `lastKey` and a normalized code in `currentKey`, and `release` zeroes both. Configured
 * soft-key codes become 1048571 (left) and 1048570 (right). Up, left, right, down and fire game
 * actions, or the keys '2', '4', '6', '8' and '5', become those characters' codes 50, 52, 54, 56
 * and 53; any other key keeps its raw code.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Приводит коды клавиш LCDUI к внутренним кодам: софт-клавиши получают
 * собственные коды, игровые действия сводятся к цифровым клавишам.
 */
public final class KeyInput {
    public static int leftSoftKey = -6;

    public static int leftSoftKeyAlt = 0;

    public static int lastKey;

    public static int rightSoftKey = -7;

    public static int rightSoftKeyAlt = 0;

    /**
     * Labels drawn at the four corner sprites of the tutorial (indices 0–3) and for the fire key
     * in hint texts (index 4).
     */
    public static final String[] keyLabels = {"4", "7", "6", "9", "5"};

    public static int currentKey;

    public static void press(int keyCode, Canvas canvas) {
        KeyInput.currentKey = keyCode;
        lastKey = keyCode;
        mapKey(KeyInput.currentKey, canvas);
    }

    public static void release() {
        currentKey = 0;
        lastKey = 0;
    }

    /**
     * Soft keys are checked before game actions, so a code matching both is treated as a soft key.
     */
    private static void mapKey(int keyCode, Canvas canvas) {
        if (currentKey == leftSoftKey || currentKey == leftSoftKeyAlt) {
            currentKey = 1048571;
            return;
        }
        if (currentKey == rightSoftKey || currentKey == rightSoftKeyAlt) {
            currentKey = 1048570;
            return;
        }
        int gameAction = canvas.getGameAction(keyCode);
        // Canvas game actions here are UP=1, LEFT=2, RIGHT=5, DOWN=6 and FIRE=8.
        if (gameAction == 1 || keyCode == 50) {
            currentKey = 50;
            return;
        }
        if (gameAction == 2 || keyCode == 52) {
            currentKey = 52;
            return;
        }
        if (gameAction == 5 || keyCode == 54) {
            currentKey = 54;
            return;
        }
        if (gameAction == 6 || keyCode == 56) {
            currentKey = 56;
            return;
        }
        if (gameAction == 8 || keyCode == 53)
            currentKey = 53;
    }
}
