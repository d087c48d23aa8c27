package Vibrator;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/** Plays the phone's user for the tests: starts the MIDlet in MicroEmulator, presses keys, taps, answers as the SMS carrier. */
class Phone {
    /**
     * Replaced by each start and restart.
     */
    static Vibrator midlet;
    /** the texts that the test's carrier was sent */
    static final Vector sms = new Vector();
    private static Object carrier;

    /** A new phone (an empty record store) in the given country, e.g. "en-US"; null for a phone with no country. */
    static void start(String locale) {
        // Cleared rather than left over from another test; a phone with no country gets no
        // purchase offer.
        if (locale == null) {
            System.clearProperty("microedition.locale");
        } else {
            System.setProperty("microedition.locale", locale);
        }
        // Drops the previous test's carrier, so sending fails until carrierAccepts is called
        // again.
        if (carrier != null) {
            ImplFactory.unregistedGCF("sms", carrier);
            carrier = null;
        }
        sms.clear();
        RecordingDevice.vibrations.clear();
        // --usesystemclassloader lets the MIDlet share classes with the tests. Static fields such
        // as RecordingDevice.vibrations and Screen.width are then the same ones.
        Headless.main(new String[]{"--quiet", "--usesystemclassloader", "--device", "Vibrator.RecordingDevice", "Vibrator.Vibrator"});
        midlet = (Vibrator) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet again on the same phone and record store. */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        midlet = (Vibrator) MIDletBridge.getCurrentMIDlet();
    }

    /** From now on the carrier accepts the purchase SMS and keeps its text. */
    static void carrierAccepts() {
        // One proxy serves as connector, connection and message. Methods returning one of those
        // types get the proxy; all others get null.
        carrier = Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[]{ConnectorDelegate.class, javax.wireless.messaging.MessageConnection.class, javax.wireless.messaging.TextMessage.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setPayloadText")) {
                        sms.addElement(args[0]);
                    }
                    return method.getReturnType().isInstance(proxy) ? proxy : null;
                });
        ImplFactory.registerGCF("sms", carrier);
    }

    /** The password that the last SMS asked for, between "DT" and "HN". */
    static String code() {
        String text = (String) sms.lastElement();
        // +3 skips " DT", and the password is what lies before "HN".
        return text.substring(text.indexOf(" DT") + 3, text.indexOf("HN"));
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Waits until the phone has handled every event sent so far, or has closed the MIDlet. */
    static void settle() {
        final boolean[] done = new boolean[1];
        // callSerially runs after every event already queued, so done marks them all handled.
        midlet.display.callSerially(() -> done[0] = true);
        // Polls every 10 ms for about 10 s at most, and stops early once the MIDlet has closed.
        for (int i = 0; i < 1000 && !done[0] && !closed(); i++) {
            pause(10);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void key(int key) {
        DisplayAccess display = display();
        // Press and release come at once, so the key never repeats.
        display.keyPressed(key);
        display.keyReleased(key);
        settle();
    }

    static void keys(int key, int times) {
        for (int i = 0; i < times; i++) {
            key(key);
        }
    }

    static void tap(int x, int y) {
        DisplayAccess display = display();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        settle();
    }

    /** Types into the text box that is shown and presses its Ok (or Back). */
    static void type(String text, boolean ok) {
        // Fails with a cast error unless a text box is shown.
        TextBox box = (TextBox) midlet.display.getCurrent();
        box.setString(text);
        // Fires the canvas's own command on the box, as pressing it would.
        display().commandAction((Command) field(ok ? "okCommand" : "backCommand"), box);
        settle();
    }

    /**
     * Reads a private field of the canvas. Any failure is rethrown unchecked, so the test fails at
     * once.
     */
    static Object field(String name) {
        try {
            Field field = MassagerCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(midlet.canvas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int screen() {
        return ((Integer) field("screenId")).intValue();
    }

    static Screen page() {
        return (Screen) field("currentScreen");
    }

    static String text() {
        return page().text();
    }

    static Menu menu() {
        return (Menu) ((Vector) field("menuStack")).lastElement();
    }

    static String selected() {
        // The menu's selected index starts at 1.
        return ((Icon) menu().items().elementAt(menu().selected() - 1)).label();
    }

    static Vector labels() {
        Vector labels = new Vector();
        for (int i = 0; i < menu().itemCount(); i++) {
            labels.addElement(((Icon) menu().items().elementAt(i)).label());
        }
        return labels;
    }

    /** Moves down the shown menu to the row with this label and presses select. */
    static void open(String label) {
        // At most 60 downs. Since menus wrap, a missing label ends in the error below, which lists
        // the rows.
        for (int i = 0; i < 60 && !selected().equals(label); i++) {
            key(-2);
        }
        if (!selected().equals(label)) {
            throw new AssertionError("no row " + label + " in " + labels());
        }
        key(-5);
    }

    static boolean closed() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    static int number(String name) {
        return ((Integer) field(name)).intValue();
    }
}
