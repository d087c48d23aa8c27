/*
 * Runs the app as a MIDlet that shows one MassagerCanvas and uses repeatThread to repeat a held
 * key.
 */
package Vibrator;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Vibrator extends MIDlet implements Runnable {
    Display display;
    MassagerCanvas canvas;
    volatile int repeatKey = -1000;
    Thread repeatThread = new Thread(this);

    public final void startApp() {
        // Builds the canvas only on the first start, so calling startApp again after pauseApp
        // keeps the same canvas.
        if (this.canvas == null) {
            this.display = Display.getDisplay(this);
            this.canvas = new MassagerCanvas(this);
            this.display.setCurrent(this.canvas);
        }

    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    // repeats a held up/down key until keyReleased or pointerPressed sets repeatKey to -1000
    public final void run() {
        try {
            // Waits 400 ms before the first repeat and then repeats every 100 ms.
            Thread.sleep(400L);

            while(this.repeatKey != -1000) {
                this.canvas.handleKey(this.repeatKey);
                Thread.sleep(100L);
            }
        } catch (InterruptedException e) {
        }

    }
}
