package Vibrator;

import java.util.Vector;

import org.microemu.device.j2se.J2SEDevice;

/** The phone for the tests: records each vibration the MIDlet asks for, as {time in ms, duration}. */
public class RecordingDevice extends J2SEDevice {
    /**
     * Static so the tests can read it directly; Phone.start clears it.
     */
    static final Vector vibrations = new Vector();

    public boolean vibrate(int duration) {
        vibrations.addElement(new long[]{System.currentTimeMillis(), duration});
        return true;
    }
}
