/*
 * Checks the canvas menus and text pages through the emulated phone: key wrapping and repeat,
 * taps, drags, wrapping of long text and new layout after a screen size change. The helpers read
 * wrapped lines back from a Screen's lineStarts and lineTypes to check their widths and that they
 * rebuild the text.
 */
package Vibrator;

import static Vibrator.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.microemu.device.impl.Rectangle;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;

public class MenuTest {
    @Test
    public void upAndDownWrapSkipHeadersRepeatWhenHeldAndBackReturns() {
        start(null);
        key(-5);
        // Up on the first row wraps to the last row, and down there wraps back to the first.
        key(-1);
        assertEquals("Exit", selected());
        key(-2);
        assertEquals("Basic vibrations", selected());

        open("Basic vibrations");
        assertEquals("Continuous", selected());
        key(-2);
        assertEquals("Slowest 1", selected());
        key(-1);
        assertEquals("Continuous", selected());
        key(-1);
        assertEquals("Fastest 4", selected());
        // Wrapping to the bottom scrolls the menu so that the last row sits on the last visible
        // row.
        assertEquals(38 - Menu.visibleRows, menu().firstVisible());
        key(-2);
        assertEquals("Continuous", selected());
        assertEquals(0, menu().firstVisible());

        pause(500);
        display().keyPressed(-2);
        // During a 900 ms hold, repeats every 100 ms after the 400 ms delay add about five rows to
        // the single press.
        pause(900);
        display().keyReleased(-2);
        settle();
        int held = menu().selected();
        assertTrue("rows moved while held: " + held, held >= 11);
        // The selection does not move after release, so the repeat has stopped.
        pause(300);
        assertEquals(held, menu().selected());

        key(-7);
        assertEquals(0, screen());
        assertEquals("Basic vibrations", selected());
    }

    @Test
    public void tapsSelectAndOpenRowsPressSoftKeysAndDragsScroll() {
        start("en-US");
        key(-5);
        int row = number("rowHeight");
        int width = number("screenWidth");
        // A y just below the list area, where the soft keys are tapped.
        int bottom = row + number("listHeight") + 5;

        // Pressing selects the row without opening it, and releasing opens it.
        display().pointerPressed(20, 2 * row + 5);
        settle();
        assertEquals("Changing vibrations", selected());
        assertEquals(0, screen());
        display().pointerReleased(20, 2 * row + 5);
        settle();
        assertEquals(20, screen());

        // A tap on the right of the bar goes back, and a tap on the left opens the selected row
        // again.
        tap(width - 10, bottom);
        assertEquals(0, screen());
        tap(10, bottom);
        assertEquals(20, screen());

        // Dragging up by one row and 2 pixels scrolls one row and opens nothing.
        drag(3 * row, 2 * row - 2);
        assertEquals(1, menu().firstVisible());
        assertEquals(20, screen());

        open("Speeding up 1");
        assertEquals(30, screen());
        int line = page().lineHeight();
        // On a text page, the same drag by a line height scrolls one line.
        drag(3 * row, 3 * row - line - 2);
        assertEquals(1, page().firstLine());
        assertEquals(30, screen());
    }

    @Test
    public void aLongTextWrapsToTheScreenAndScrollsToItsEndAndNoFurther() {
        start("en-US");
        key(-5);
        open("Basic vibrations");
        open("Slowest 1");
        Screen terms = page();
        assertTrue(terms.text().contains("Complete terms:"));
        assertTrue(terms.lineCount() > 2 * terms.visibleLines());
        assertFits(terms);

        // last is the greatest first line that still fills the page, so 20 lines with 8 visible
        // give 12.
        int last = terms.lineCount() - terms.visibleLines();
        keys(-2, last - 1);
        assertEquals(last - 1, terms.firstLine());
        // Two more presses stop at last, and pressing up past the top stops at 0.
        keys(-2, 2);
        assertEquals(last, terms.firstLine());
        keys(-1, last + 1);
        assertEquals(0, terms.firstLine());
    }

    @Test
    public void aWordLongerThanALineIsCutAndEveryParagraphMarkBreaksTheLine() {
        start(null);
        String word = "wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww";
        // The 60-letter word is longer than a line, and the two paragraph marks leave an empty
        // line before "c".
        String text = "a " + word + " b\u00b6\u00b6c";
        Screen screen = new Screen(0, null, null, null, 0, null, text, page().font(), 0, 100);
        assertFits(screen);
        // No character is lost or added: the lines plus the characters that ended them give back
        // the text.
        assertEquals(text, rebuilt(screen));
        assertEquals("a", line(screen, 0));
        assertTrue(line(screen, 1).startsWith("www"));
        int blank = screen.lineCount() - 2;
        assertEquals("", line(screen, blank));
        assertEquals("c", line(screen, blank + 1));
        // The empty line is ended by a paragraph mark, and its type is 2.
        assertEquals(2, type(screen, blank));
    }

    @Test
    public void aNewScreenSizeLaysTheShownScreenOutAgain() {
        start("en-US");
        key(-5);
        open("Basic vibrations");
        open("Slowest 1");
        int lines = page().lineCount();
        int rows = Menu.visibleRows;
        try {
            // Widening the screen rewraps the same text into fewer lines and shows more menu rows.
            resize(240, 320);
            assertEquals(240, number("screenWidth"));
            assertEquals(240, Screen.width);
            assertTrue(page().lineCount() < lines);
            assertFits(page());
            assertTrue(Menu.visibleRows > rows);
        } finally {
            // Restores the default size, because Screen.width and Menu.visibleRows are static and
            // stay set for later tests.
            resize(176, 220);
        }
    }

    @Test
    public void aNewScreenSizeRedrawsThePlayingAndTheErrorScreen() {
        start(null);
        key(-5);
        open("Basic vibrations");
        open("Fastest 1");
        try {
            resize(240, 320);
            // Resizing on the playing screen, and then on the error screen, must still leave
            // something drawn.
            assertFalse(blank());
            key(-5);
            midlet.canvas.showError("test");
            resize(176, 220);
            assertFalse(blank());
        } finally {
            resize(176, 220);
        }
    }

    private static void resize(int width, int height) {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
        display().sizeChanged();
        settle();
    }

    /** Whether the canvas's back buffer holds one colour only. */
    private static boolean blank() {
        Image buffer = (Image) field("backBuffer");
        int[] rgb = new int[buffer.getWidth() * buffer.getHeight()];
        buffer.getRGB(rgb, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
        // Compares every pixel with the first, and any pixel that differs means something was
        // drawn.
        for (int i = 1; i < rgb.length; i++) {
            if (rgb[i] != rgb[0]) {
                return false;
            }
        }
        return true;
    }

    private static void drag(int fromY, int toY) {
        display().pointerPressed(20, fromY);
        display().pointerDragged(20, toY);
        display().pointerReleased(20, toY);
        settle();
    }

    private static int first(Screen screen, int line) {
        // A line's entry in lineStarts is the index just before its first character, which is why
        // 1 is added.
        return ((Integer) screen.lineStarts().elementAt(line)).intValue() + 1;
    }

    private static int type(Screen screen, int line) {
        // How a line ended is stored at the next index of lineTypes, and 0 means no break
        // character was used up.
        return ((Byte) screen.lineTypes().elementAt(line + 1)).intValue();
    }

    /** The characters drawScreen draws for a line. */
    private static String line(Screen screen, int line) {
        // Leaves out the character that ended the line unless its type is 0. For example, line "a"
        // ends at the space before the long word. The last line reads the entry after it.
        int end = first(screen, line + 1) - (type(screen, line) == 0 ? 0 : 1);
        return screen.text().substring(first(screen, line), end);
    }

    /** The lines joined again with the characters that ended them. */
    private static String rebuilt(Screen screen) {
        StringBuffer text = new StringBuffer();
        for (int k = 0; k < screen.lineCount(); k++) {
            text.append(line(screen, k));
            if (k < screen.lineCount() - 1 && type(screen, k) > 0) {
                text.append(screen.text().charAt(first(screen, k + 1) - 1));
            }
        }
        return text.toString();
    }

    private static void assertFits(Screen screen) {
        for (int k = 0; k < screen.lineCount(); k++) {
            // Each line must leave 15 pixels of the screen width free.
            assertTrue(line(screen, k), screen.font().stringWidth(line(screen, k)) <= Screen.width - 15);
        }
    }
}
