package jaldato;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: runs jaldato.GMIDlet in MicroEmulator's Headless host with the game on the
 * emulator's MIDlet class loader, presses the phone's buttons the way the emulator's window does,
 * and reads the game's static state through that loader.
 */
class Phone {

    final ClassLoader loader;

    Phone(String... args) throws Exception {
        List<String> all = new ArrayList<String>(Arrays.asList(args));
        all.addAll(Arrays.asList("--appclasspath", "target/classes", "jaldato.GMIDlet"));
        Headless.main(all.toArray(new String[0]));
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    Field field(String cls, String name) throws Exception {
        Field f = Class.forName("jaldato." + cls, true, loader).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    int getInt(String cls, String name) throws Exception {
        return field(cls, name).getInt(null);
    }

    void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    /** Reads a field of an object of the game's, such as a form's waiting flag. */
    static Object member(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    Thread gameThread() throws Exception {
        return (Thread) get("GMIDlet", "g");
    }

    J2SEButton button(String name) {
        for (Object b : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) b).getName().equals(name)) return (J2SEButton) b;
        }
        throw new IllegalArgumentException(name);
    }

    /** Holds a button (1-9, 0, ASTERISK, POUND, SOFT1, SOFT2) for ms milliseconds. */
    void hold(String name, long ms) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton b = button(name);
        input.buttonPressed(b, '\0');
        Thread.sleep(ms);
        input.buttonReleased(b, '\0');
        Thread.sleep(80);
    }

    /** Holds a button until done holds, for at most ms milliseconds. */
    void holdUntil(String name, String what, BooleanSupplier done, long ms) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton b = button(name);
        input.buttonPressed(b, '\0');
        try {
            waitFor(what, done, ms);
        } finally {
            input.buttonReleased(b, '\0');
            Thread.sleep(80);
        }
    }

    void press(String name) throws Exception {
        hold(name, 80);
    }

    Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Waits until the form titled title is shown and returns it. */
    Form form(String title) throws Exception {
        waitFor("form " + title, () -> current() instanceof Form && title.equals(current().getTitle()), 20000);
        return (Form) current();
    }

    void waitFor(String what, BooleanSupplier done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** True while the game thread is inside the method named method of class cls. */
    boolean inside(String cls, String method) {
        try {
            for (StackTraceElement e : gameThread().getStackTrace()) {
                if (e.getClassName().equals("jaldato." + cls) && e.getMethodName().equals(method)) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** Waits until the game thread spins in GameHolder.run itself, three looks in a row, and also holds. */
    void waitInRun(String what, BooleanSupplier also) throws Exception {
        int[] seen = {0};
        waitFor(what, () -> {
            try {
                StackTraceElement[] s = gameThread().getStackTrace();
                boolean in = s.length > 0 && s[0].getClassName().equals("jaldato.GameHolder") && s[0].getMethodName().equals("run") && also.getAsBoolean();
                seen[0] = in ? seen[0] + 1 : 0;
                return seen[0] >= 3;
            } catch (Exception e) {
                return false;
            }
        }, 30000);
    }

    /** Waits for the menu loop: past the splash and loading, with the menu's backgrounds loaded. */
    void waitForMenu() throws Exception {
        waitInRun("the menu", () -> {
            try {
                return ((Object[]) get("GameScreen", "backgroundImages"))[1] != null && current() == get("GameHolder", "canvas");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Waits for a level's briefing, which waits for 5. */
    void waitForBriefing() throws Exception {
        waitInRun("the briefing", () -> {
            try {
                return ((Object[]) get("GameScreen", "backgroundImages"))[1] == null && current() == get("GameHolder", "canvas");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Ends the game thread, so that no spinning loop outlives its test. */
    @SuppressWarnings("deprecation")
    void close() throws Exception {
        Thread t = gameThread();
        if (t != null && t.isAlive()) {
            t.stop();
            t.join(5000);
        }
    }
}
