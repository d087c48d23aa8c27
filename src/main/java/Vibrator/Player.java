/*
 * Plays a program of modes on its own thread. run plays each entry of modes repeats[part] times,
 * play turns one mode into pulses, and pulse starts the canvas vibrating and then sleeps out the
 * period. Another thread ends playing by setting stopRequest to 2.
 */
package Vibrator;

public final class Player implements Runnable {
    // pulse length of the speeds Slowest, Slow, Middle, Fast, Faster, Fastest
    private static int[] pulseLengths = new int[]{2000, 1500, 1000, 700, 400, 200};
    private MassagerCanvas canvas;
    int[] modes;
    int[] repeats;
    volatile int stopRequest;

    public Player(MassagerCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // Clears a stop left over from an earlier run, because while it is 2 every pulse is
        // skipped.
        this.stopRequest = 0;

        try {
            for(int part = 0; part < this.modes.length; ++part) {
                for(int repeat = 0; repeat < this.repeats[part] && this.stopRequest != 2; ++repeat) {
                    this.play(this.modes[part]);
                }
            }
        } catch (InterruptedException e) {
        }

        // Ends any vibration still running, also after a stop or an interrupt.
        this.canvas.vibrate(0);
    }

    // one cycle of a mode's pattern
    private void play(int mode) throws InterruptedException {
        if (mode == 1) {
            this.pulse(0, 1000);
        } else if (mode == 2) {
            this.pulse(1000, 0);
        } else {
            int variant = (mode - 3) % 4 + 1;
            if (mode < 27) {
                this.speedPulse((mode - 3) / 4, variant);
            } else if (mode < 31) {
                // Slowing down runs speeds 5 to 0, so the periods grow from 200 to 2000 ms.
                for(int speed = 5; speed >= 0; --speed) {
                    this.speedPulse(speed, variant);
                }
            } else if (mode < 35) {
                for(int speed = 0; speed <= 5; ++speed) {
                    this.speedPulse(speed, variant);
                }
            } else {
                this.speedPulse(Task.random(6), variant);
            }
        }

    }

    private void speedPulse(int speed, int variant) throws InterruptedException {
        // Example: Fastest with variant 1 gives on = 200*1/5 = 40 ms and off = 160 ms.
        int on = pulseLengths[speed] * variant / 5;
        this.pulse(on, pulseLengths[speed] - on);
    }

    private void pulse(int on, int off) throws InterruptedException {
        if (this.stopRequest != 2) {
            this.canvas.vibrate(on);

            // The stop is checked every 50 ms, and the last sleep is cut to the time that remains.
            for(int waited = 0; waited < on + off && this.stopRequest != 2; waited += 50) {
                Thread.sleep(Task.min(50, on + off - waited));
            }
        }

    }
}
