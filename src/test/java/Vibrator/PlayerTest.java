/*
 * Checks the pulse timing of played modes from the {start time, duration} records that
 * RecordingDevice logs.
 */
package Vibrator;

import static Vibrator.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class PlayerTest {
    /** The durations that the phone was asked to vibrate for, in order. */
    static Vector durations() {
        Vector durations = new Vector();
        for (int i = 0; i < RecordingDevice.vibrations.size(); i++) {
            durations.addElement((int) ((long[]) RecordingDevice.vibrations.elementAt(i))[1]);
        }
        return durations;
    }

    static long startOf(int pulse) {
        return ((long[]) RecordingDevice.vibrations.elementAt(pulse))[0];
    }

    @Test
    public void aBasicModeVibratesInItsPatternUntilOk() {
        start(null);
        key(-5);
        open("Basic vibrations");
        open("Fastest 1");
        assertEquals(11, screen());
        assertTrue(text().startsWith("Vibrating.."));
        // In 700 ms, a 200 ms period starts at least four pulses.
        pause(700);
        key(-5);
        assertEquals(10, screen());
        assertEquals("Fastest 1", selected());

        Vector durations = durations();
        assertTrue(durations.toString(), durations.size() >= 4);
        // Every pulse before the last is 1/5 of Fastest's 200 ms period, and the final 0 stops the
        // motor on Ok.
        for (int i = 0; i < durations.size() - 1; i++) {
            assertEquals(40, durations.elementAt(i));
        }
        assertEquals(0, durations.lastElement());
        // Pulses start one 200 ms period apart, with 10 ms allowed for timer slack.
        assertTrue(startOf(1) - startOf(0) >= 190);
        pause(300);
        // No pulse follows the stop.
        assertEquals(durations, durations());
    }

    @Test
    public void slowingDownPlaysLongerAndLongerPulses() {
        start(null);
        key(-5);
        open("Changing vibrations");
        open("Slowing down 1");
        assertEquals(21, screen());
        pause(1400);
        key(-5);
        assertEquals(20, screen());

        Vector durations = durations();
        // These are variant 1 of Fastest, Faster and Fast, which is 200, 400 and 700 ms divided by
        // 5.
        assertEquals(Integer.valueOf(40), durations.elementAt(0));
        assertEquals(Integer.valueOf(80), durations.elementAt(1));
        assertEquals(Integer.valueOf(140), durations.elementAt(2));
        assertEquals(Integer.valueOf(0), durations.lastElement());
        // The Faster pulse lasts its whole 400 ms period before the Fast pulse starts.
        assertTrue(startOf(2) - startOf(1) >= 390);
    }
}
