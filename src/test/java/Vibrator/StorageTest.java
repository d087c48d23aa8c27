/*
 * Checks that purchases, a pending confirmation, custom programs and the launch count survive
 * restarts on the same record store.
 */
package Vibrator;

import static Vibrator.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StorageTest {
    @Test
    public void purchasesThePendingConfirmationCustomsAndCountersSurviveRestarts() {
        PurchaseTest.offer();
        carrierAccepts();
        key(-5);
        // Restarting between sending and confirming keeps the confirmation pending.
        restart();
        assertEquals(4, screen());
        PurchaseTest.confirm();

        restart();
        assertEquals(0, screen());
        assertEquals("Make combinations", ((Icon) menu().items().elementAt(2)).label());
        open("Make combinations");
        key(-5);
        key(-5);
        PurchaseTest.confirm();
        key(-5);
        open("Make combinations");
        open("Custom 1");
        open("Edit Custom 1");
        open("Repeat 10x");
        type("3", true);
        key(-7);

        restart();
        assertEquals(0, screen());
        // Four starts: the first start and three restarts.
        assertEquals(4, number("launches"));
        open("Make combinations");
        assertEquals(2, menu().itemCount());
        open("Custom 1");
        open("Edit Custom 1");
        // Custom 1 keeps its part, and its repeat count of 3 was saved.
        assertEquals("Continuous", selected());
        key(-2);
        assertEquals("Repeat 3x", selected());
    }
}
