import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet Main in MicroEmulator's headless host, as the phone does,
 * and plays it through its keys. The game's classes live in the host's MIDlet
 * class loader, so their state is read and set by reflection.
 */
public final class Phone {
    /**
     * The key codes the emulator takes for the left and right soft keys.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Boots the MIDlet and waits for the loading screen's "press any key". */
    static void boot(String... hostArgs) throws Exception {
        // Remembers the running MIDlet so that, on a second boot, the wait ends only on the new
        // instance.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        String[] args = new String[hostArgs.length + 1];
        System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
        // The MIDlet class name goes after the host arguments.
        args[hostArgs.length] = "Main";
        Headless.main(args);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != before
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Main"));
        // Assets are loaded once the loading screen waits for a key.
        waitFor(() -> Boolean.TRUE.equals(get("GameCanvas", "assetsLoaded")));
    }

    /** Boots and presses a key on the loading screen: the main menu. */
    static void bootToMenu(String... hostArgs) throws Exception {
        boot(hostArgs);
        key('0');
        waitFor(() -> screen() == get("GameData", "mainMenuItem"));
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        // The MIDlet's own loader is used because a class loaded through the test's loader would
        // be a separate class with separate statics.
        return Class.forName(name, true, midlet().getClass().getClassLoader());
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // getDeclaredField sees only a class's own fields, so inherited ones are found by walking
        // up the superclasses.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field when target is a class name, else a field of target. */
    static Object get(Object target, String name) throws Exception {
        if (target instanceof String) {
            // A static field is read with a null receiver.
            return field(type((String) target), name).get(null);
        }
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        if (target instanceof String) {
            field(type((String) target), name).set(null, value);
        } else {
            field(target.getClass(), name).set(target, value);
        }
    }

    static int getInt(Object target, String name) throws Exception {
        // The cast fails if the field is not an int.
        return ((Integer) get(target, name)).intValue();
    }

    /** Calls a method with no arguments, or with int arguments. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matches by name and argument count only, taking the first one found, so two
                // overloads with the same count cannot be told apart.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    // invoke unboxes Integer arguments for int parameters, and String and object
                    // arguments pass as they are.
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object screen() throws Exception {
        return get(get("GameCanvas", "instance"), "currentScreen");
    }

    static Object gameScreen() throws Exception {
        return get("GameData", "gameScreen");
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    /** Holds a key long enough for the 60 ms loop to see it. */
    static void key(int keyCode) throws Exception {
        // The key is held for 150 ms, longer than two 60 ms ticks. The 100 ms after release lets
        // the next press count as new.
        display().keyPressed(keyCode);
        Thread.sleep(150);
        display().keyReleased(keyCode);
        Thread.sleep(100);
    }

    static void keys(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            // Each char widens to its code, so '7' is sent as 55.
            key(digits.charAt(i));
        }
    }

    /** Stops the game loop, so that a test can tick the screen itself. */
    static void stopLoop() throws Exception {
        set("GameCanvas", "paused", true);
        // Gives a tick already running time to finish before the test touches state.
        Thread.sleep(150);
    }

    /** One tick of the game loop on the current screen, with a key held or 0. */
    static void tick(int key) throws Exception {
        set("KeyInput", "currentKey", key);
        // Runs on the test's thread, as one loop tick would.
        call(screen(), "dispatchKey");
    }

    static void ticks(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            tick(0);
        }
    }

    /** A new round as DifficultyMenu starts it, the loop stopped, no spawns of its own. */
    static Object round(int difficulty) throws Exception {
        stopLoop();
        set("GameData", "savedLevel", difficulty);
        call("GameData", "setBackground", 4);
        Object game = gameScreen();
        call(game, "restart");
        set(game, "introTimer", 0);
        set(game, "spawnDelay", 1000000);
        return game;
    }

    /** Puts a figure on a corner the way GameScreen.dispatchKey does. */
    static Object place(Object figure, int corner) throws Exception {
        Object slot = slot(corner);
        call(figure, "start", slot);
        set(slot, "occupant", figure);
        return figure;
    }

    static Object bandit(int corner) throws Exception {
        return place(call("BetSlot", "acquire"), corner);
    }

    /** Moves a menu's selection down to an entry and chooses it. */
    static void choose(int index) throws Exception {
        Object menu = screen();
        while (getInt(menu, "selectedIndex") != index) {
            key('8');
        }
        key('5');
    }

    static Object show(String screenField) throws Exception {
        Object target = get("GameData", screenField);
        call(target, "show");
        return target;
    }

    /** Paints a screen into an image, the loop stopped; returns its pixels. */
    static int[] render(Object screen) throws Exception {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 220);
        set(screen, "dirty", true);
        call(screen, "render", image.getGraphics());
        int[] pixels = new int[176 * 220];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
        return pixels;
    }

    /** The lines of text in one colour above the soft-key labels, counted as bands of rows. */
    static int textLines(int[] pixels, int rgb) {
        int lines = 0;
        boolean inLine = false;
        // The bottom 12 rows hold the soft-key labels and are skipped.
        for (int y = 0; y < 220 - 12; y++) {
            boolean found = false;
            for (int x = 0; x < 176; x++) {
                // Alpha is masked off and the colour must match exactly.
                found |= (pixels[y * 176 + x] & 0xFFFFFF) == rgb;
            }
            // A band counts once, on the first row where the colour appears after a row without
            // it.
            if (found && !inLine) {
                lines++;
            }
            inLine = found;
        }
        return lines;
    }

    static Object slot(int corner) throws Exception {
        return ((Object[]) get(gameScreen(), "slots"))[corner];
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 15000);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms. An exception from the condition ends the wait at once.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
