/*
 * Drives the combination editor through the emulated phone and checks that the exit key works on
 * the error screen.
 */
package Vibrator;

import static Vibrator.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class EditorTest {
    @Test
    public void anEditedCombinationPlaysItsPartsTheirCountOfTimesThenEnds() {
        // A French phone must buy the full version and then a custom slot before it can edit
        // Custom 1.
        start("fr-FR");
        key(-5);
        open("Basic vibrations");
        open("Slowest 1");
        carrierAccepts();
        key(-5);
        assertEquals("Thanks. All prepared vibration modes activated.", text());
        key(-5);
        open("Make combinations");
        key(-5);
        key(-5);
        assertEquals("Thanks. Chosen Custom mode activated.", text());
        key(-5);
        open("Make combinations");
        open("Custom 1");
        open("Edit Custom 1");
        assertEquals(306, screen());

        key(-5);
        assertEquals(308, screen());
        assertEquals(38, menu().itemCount());
        assertEquals("Continuous", selected());
        open("Fastest 1");
        assertEquals(306, screen());
        assertEquals("Fastest 1", selected());

        key(-2);
        key(-5);
        // Empty text with Ok, or any text with Back, leaves the repeat count at 10.
        type("", true);
        assertEquals("Repeat 10x", selected());
        key(-5);
        type("5", false);
        assertEquals("Repeat 10x", selected());
        key(-5);
        type("2", true);
        assertEquals("Repeat 2x", selected());
        assertSame(midlet.canvas, midlet.display.getCurrent());

        key(-2);
        assertEquals("Add part 2", selected());
        key(-5);
        assertTrue(((String) labels().elementAt(4)).startsWith("Part 2..."));
        assertEquals(Arrays.asList("Continuous", "Repeat 10x", ""), labels().subList(5, 8));
        assertEquals("Add part 3", labels().lastElement());
        // Sets the new part's count to 1, as the played durations below show.
        key(-2);
        key(-5);
        type("1", true);
        key(-7);
        assertEquals(302, screen());

        RecordingDevice.vibrations.clear();
        open("Play Custom 1");
        pause(1800);
        // Fastest 1 twice gives two 40 ms pulses, Continuous once gives one 1000 ms pulse, and the
        // final 0 stops the motor. The whole program takes 1400 ms, which fits within the 1800 ms
        // wait.
        assertEquals(Arrays.asList(40, 40, 1000, 0), PlayerTest.durations());
        assertEquals(304, screen());
    }

    @Test
    public void exitOnTheErrorScreenClosesTheMidlet() {
        start(null);
        midlet.canvas.showError("test");
        assertEquals(1000, screen());
        // Down leaves the MIDlet open, while -6 closes it.
        key(-2);
        assertFalse(closed());
        key(-6);
        assertTrue(closed());
    }
}
