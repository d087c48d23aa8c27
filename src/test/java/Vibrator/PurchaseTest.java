/*
 * Checks buying through premium SMS on the emulated phone. It covers the offer with its country's
 * price, a send that goes through only once the carrier accepts, and a password confirmation that
 * survives a restart. It also checks buying a custom slot and that a phone with no country gets no
 * offer.
 */
package Vibrator;

import static Vibrator.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class PurchaseTest {
    /** A US phone on the offer that a locked basic mode shows. */
    static void offer() {
        start("en-US");
        key(-5);
        open("Basic vibrations");
        // Slowest 1 is locked before purchase, so opening it shows the offer.
        open("Slowest 1");
    }

    /** Enters the password that the last SMS asked for, as a user would type it. */
    static void confirm() {
        key(-5);
        // Types the requested code in lower case, and that is accepted.
        type(code().toLowerCase(), true);
    }

    @Test
    public void aLockedModeOffersThePurchaseAndOnlyASentSmsUnlocksIt() {
        offer();
        assertEquals(30, screen());
        // The number and price come from the US row of SmsConfig's table.
        assertTrue(text().startsWith("To activate all 37 listed vibration modes forever it is necessary this app sends sms 'MASSAGE' to 55500 price $4.99"));
        assertTrue(text().contains("Complete terms:\u00b6Cost is $4.99."));

        // With no carrier registered, the send fails and the offer stays on screen.
        key(-5);
        assertEquals(30, screen());
        assertTrue(text().startsWith("Could not send the message."));
        assertTrue(sms.isEmpty());
        key(-7);
        assertEquals(10, screen());
        // Going back and opening the mode again shows the offer again, and nothing has been
        // bought.
        key(-5);
        assertEquals(30, screen());
        assertFalse(((Boolean) field("fullVersion")).booleanValue());

        carrierAccepts();
        key(-5);
        assertEquals(1, sms.size());
        // One sent SMS moves the app to the confirmation screen.
        assertTrue(((String) sms.elementAt(0)).startsWith("MASSAGE V"));
        assertEquals(4, screen());
        assertTrue(text().startsWith("You have been asked to confirm your purchase."));
    }

    @Test
    public void onlyTheRequestedPasswordActivatesAndThePendingConfirmationSurvivesARestart() {
        offer();
        carrierAccepts();
        key(-5);
        key(-5);
        // A code other than the one the SMS asked for is refused, and -7 then closes the MIDlet.
        type("CODE00", true);
        assertEquals(4, screen());
        assertTrue(text().startsWith("Wrong password."));
        key(-7);
        assertTrue(closed());

        restart();
        // The restart opens again on the confirmation screen.
        assertEquals(4, screen());
        confirm();
        assertEquals(2, screen());
        assertEquals("Thanks. Activated.", text());
        key(-5);
        assertEquals(Arrays.asList("Basic vibrations", "Changing vibrations", "Make combinations", "About", "Exit"), labels());
    }

    @Test
    public void aCustomSlotIsBoughtLikeTheFullVersionAndThenPlays() {
        offer();
        carrierAccepts();
        key(-5);
        confirm();
        key(-5);
        open("Make combinations");
        // Only one slot is listed before it is bought, and opening it shows that slot's own offer.
        assertEquals(Arrays.asList("Custom 1"), labels());
        key(-5);
        assertEquals(330, screen());
        assertTrue(text().contains("To activate mode Custom 1 forever"));
        key(-5);
        assertEquals(2, sms.size());
        assertEquals(4, screen());
        confirm();
        key(-5);

        open("Make combinations");
        // Once the slot is bought, the next slot appears.
        assertEquals(Arrays.asList("Custom 1", "Custom 2"), labels());
        key(-5);
        assertEquals(302, screen());
        assertEquals(Arrays.asList("Play Custom 1", "Edit Custom 1"), labels());
        RecordingDevice.vibrations.clear();
        key(-5);
        assertEquals(304, screen());
        pause(300);
        key(-5);
        assertEquals(302, screen());
        // A new slot plays Continuous, and Ok after 300 ms stops it within its first 1000 ms
        // pulse.
        assertEquals(Arrays.asList(1000, 0), PlayerTest.durations());
    }

    @Test
    public void aPhoneWithNoCountryPlaysEveryModeWithoutAnOffer() {
        start(null);
        key(-5);
        open("Basic vibrations");
        open("Fastest 4");
        assertEquals(11, screen());
        key(-5);
        key(-7);
        open("Changing vibrations");
        open("Random 4");
        assertEquals(21, screen());
        key(-5);
        key(-7);
        // Without a country, there is no Make combinations entry and no SMS is sent.
        assertEquals(Arrays.asList("Basic vibrations", "Changing vibrations", "About", "Exit"), labels());
        assertTrue(sms.isEmpty());
    }
}
