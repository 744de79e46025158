import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Boots the packaged MIDlet JAR in MicroEmulator headless, as org.microemu.app.Headless does, with
 * the 240x320 device and an in-memory record store; sends the phone's key codes and reads or sets
 * the game's static state through the MIDlet's class loader. The tests extend it: one MIDlet a
 * test class, each test starting on the title menu.
 */
public abstract class Phone {
    /**
     * The negative key codes the phone sends for directions, fire and soft keys. Scene maps -6 and
     * -7 itself.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static Common emulator;

    /** Starts the MIDlet (a new one each call, sharing the record store) and waits for the title menu. */
    @BeforeClass
    public static void boot() throws Exception {
        // The emulator is set up once. Headless keeps it in a private field, so it is read by
        // reflection. Each later boot starts a fresh MIDlet with the same in-memory record store.
        if (emulator == null) {
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            emulator = (Common) f.get(new Headless());
            emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320",
                    System.getProperty("midlet.jar"))), new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        emulator.initMIDlet(true);
        // The title menu is set by the loop thread of Scene, so the test has to wait for it.
        waitFor("GameState", Tools.MENU_Game);
    }

    /** Puts the game back on the title menu, its first item chosen and the song list at its top. */
    @Before
    public void titleMenu() throws Exception {
        set("GameState", Tools.MENU_Game);
        set("gameStarted", false);
        set("Menu.menuState", (byte) 0);
        set("Menu.state", (byte) 0);
        set("Menu.liebiaoAciton", (byte) 0);
        set("Menu.liebiaoC", (byte) 1);
    }

    static Class<?> type(String name) throws Exception {
        // The game's classes are loaded by the MIDlet's own loader. Loading them from the test's
        // class path would give separate copies with separate static fields.
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }

    static Field field(String name) throws Exception {
        // A name without a dot refers to a field of Scene.
        String[] parts = name.contains(".") ? name.split("\\.") : new String[] {"Scene", name};
        Field f = type(parts[0]).getDeclaredField(parts[1]);
        f.setAccessible(true);
        return f;
    }

    /** A static field, "Scene.x" or "x" for Scene. */
    static Object get(String name) throws Exception {
        return field(name).get(null);
    }

    static int num(String name) throws Exception {
        // Going through Number lets byte, int and long fields be read the same way.
        return ((Number) get(name)).intValue();
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(null, value);
    }

    static Object call(String cls, String name) throws Exception {
        Method m = type(cls).getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(null);
    }

    /** Presses and releases keys as the phone does, then lets the game loop run a frame. */
    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
            // 120 ms is more than the 50 ms frame pause, so at least one frame runs after each
            // key.
            Thread.sleep(120);
        }
    }

    static void waitFor(String name, int value) throws Exception {
        // Loading a song can take a while, so waits are bounded at 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (num(name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " stayed " + get(name) + ", expected " + value);
            }
            Thread.sleep(50);
        }
    }
}
