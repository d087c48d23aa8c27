/*
 * Holds small helpers for the app: clamping, random numbers, font sizes, and the names and icons
 * of mode numbers. It also has a Runnable that buzzes for 30 ms and then waits until request
 * becomes 2.
 */
package Vibrator;

import java.util.Random;

import javax.microedition.lcdui.Font;

public final class Task implements Runnable {
    private static Random randomGenerator = new Random();
    private static String[] speedNames = new String[]{"Slowest", "Slow", "Middle", "Fast", "Faster", "Fastest", "Slowing down", "Speeding up", "Random"};
    private MassagerCanvas canvas;
    int status = -1;
    int pressX;
    int pressY;
    volatile int request;

    public Task(MassagerCanvas canvas) {
        this.canvas = canvas;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    /**
     * Returns a value from 0 to n-1, so n must be positive.
     */
    public static int random(int n) {
        return randomGenerator.nextInt(n);
    }

    public static int fontSize(int setting) {
        if (setting == 0) {
            return Font.SIZE_MEDIUM;
        } else {
            return setting == 1 ? Font.SIZE_SMALL : Font.SIZE_LARGE;
        }
    }

    // modes: 1 Pause, 2 Continuous, then four variants each of Slowest .. Fastest, Slowing down, Speeding up, Random
    public static String modeName(int mode) {
        if (mode == 1) {
            return "Pause";
        } else {
            // Example: mode 7 gives speedNames[1] with variant 1, which is "Slow 1", and mode 38
            // gives "Random 4".
            return mode == 2 ? "Continuous" : new StringBuffer().append(speedNames[(mode - 3) / 4]).append(" ").append((mode - 3) % 4 + 1).toString();
        }
    }

    public static int modeIcon(int mode) {
        if (mode == 1) {
            return 2;
        } else {
            // Icons 5 to 13 follow the nine speedNames groups, and all four variants of a group
            // share one icon.
            return mode == 2 ? 4 : (mode - 3) / 4 + 5;
        }
    }

    // a held touch on a row of a menu with a centre icon
    public final void run() {
        this.canvas.vibrate(30);

        try {
            // Polls every 50 ms, and an interrupt also ends the wait.
            while(this.request != 2) {
                Thread.sleep(50L);
            }
        } catch (InterruptedException e) {
        }

        // Resets both fields, so the next touch starts with no request and a status of -1.
        this.request = 0;
        this.status = -1;
    }
}
