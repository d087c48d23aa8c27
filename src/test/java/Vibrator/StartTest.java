/*
 * Checks what the app shows on the first start and on later starts, the About page and Exit.
 */
package Vibrator;

import static Vibrator.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartShowsTheNoticeAndLaterStartsOpenTheMainMenu() {
        start(null);
        // The first start shows the notice on screen 2, and Ok goes to the main menu.
        assertEquals(2, screen());
        assertTrue(text().startsWith("IMPORTANT:\u00b6On some phones you have to enable sounds"));
        key(-5);
        assertEquals(0, screen());
        assertEquals("Body Massager", menu().title());
        // Without a country, there is no Make combinations entry.
        assertEquals(Arrays.asList("Basic vibrations", "Changing vibrations", "About", "Exit"), labels());

        // A restart skips the notice.
        restart();
        assertEquals(0, screen());
        assertEquals("Body Massager", menu().title());
    }

    @Test
    public void aLaterStartOffersThePurchaseOnceItsPriceWasShownAndExitCloses() {
        start("en-US");
        key(-5);
        open("Basic vibrations");
        open("Slowest 1");
        assertEquals(30, screen());

        // Once the price has been shown, the next start opens the offer on screen 3, where -7
        // closes the MIDlet.
        restart();
        assertEquals(3, screen());
        assertTrue(text().contains("sends sms 'MASSAGE' to 55500 price $4.99"));
        key(-7);
        assertTrue(closed());
    }

    @Test
    public void aboutShowsTheMakerAndOkReturnsToTheMainMenu() {
        start(null);
        key(-5);
        open("About");
        assertEquals(2, screen());
        assertEquals("Created by Demo Software\u00b6\u00b6Contact:\u00b6support@massager.example", text());
        key(-5);
        assertEquals(0, screen());
        // Ok returns to the main menu with About still selected.
        assertEquals("About", selected());
    }

    @Test
    public void exitOnTheMainMenuClosesTheMidlet() {
        start(null);
        key(-5);
        open("Exit");
        assertTrue(closed());
    }
}
