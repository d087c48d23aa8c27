/*
 * Wraps a text into lines once, at construction, by measuring it with the given font against the
 * shared screen width. For each line it records where the line ends and a type byte that says how
 * it ended. scroll then moves the index of the first line shown, either by one line or by a page.
 * The static width must be set before a Screen is built.
 */
package Vibrator;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Screen {
    /**
     * Screen pixel width, shared by every screen; the constructor wraps text against it.
     */
    static int width;
    /**
     * When true, scroll moves by a whole page of visible lines instead of a single line.
     */
    static boolean pagedScroll = false;
    private int titleIcon;
    private String title;
    private String titleRight;
    private String leftLabel;
    private int centerIcon;
    private String rightLabel;
    private String text;
    private Font font;
    private int top;
    private int height;
    /**
     * Entry 0 is a -1 sentinel, and entry k+1 holds the index where line k ends; the next line
     * begins one past that index. lineTypes runs in parallel with it.
     */
    private Vector lineStarts = new Vector();
    private Vector lineTypes = new Vector();
    private int firstLine = 0;

    public Screen(int titleIcon, String title, String titleRight, String leftLabel, int centerIcon, String rightLabel, String text, Font font, int top, int height) {
        this.titleIcon = titleIcon;
        this.title = title;
        this.titleRight = titleRight;
        this.leftLabel = leftLabel;
        this.centerIcon = centerIcon;
        this.rightLabel = rightLabel;
        this.text = text;
        this.font = font;
        this.top = top;
        this.height = height;
        // left margin 7 px, scroll bar 8 px
        int room = width - 7 - 8;
        int length = text.length();
        int start = 0;
        this.lineStarts.addElement(new Integer(-1));
        this.lineTypes.addElement(new Byte((byte)0));

        while(true) {
            int space = -1;

            int i;
            // Advances i while the characters from start through i still fit and no paragraph mark
            // is reached, remembering the last space seen. It stops at the first character that
            // overflows.
            for(i = start; i < length && text.charAt(i) != '\u00b6' && font.substringWidth(text, start, i - start + 1) <= room; ++i) {
                if (text.charAt(i) == ' ') {
                    space = i;
                }
            }

            // At the end of the text the remainder forms one last line. Empty text still gives one
            // empty line.
            if (i >= length) {
                this.addLine(length, 2);
                return;
            }

            // Type 2 ends a paragraph, type 1 drops a space between words, and type 0 splits a
            // word so that its end character stays on the line. When even the first character
            // overflows, i equals start, and the max forces that one character onto the line so
            // that wrapping always advances.
            if (text.charAt(i) == '\u00b6') {
                this.addLine(i, 2);
            } else if (text.charAt(i) == ' ') {
                this.addLine(i, 1);
            } else if (space > start) {
                this.addLine(space, 1);
            } else {
                // a word too long for a line: its last fitting character ends the line
                this.addLine(Task.max(i - 1, start), 0);
            }

            // The next line starts one past the recorded end. This skips a dropped space or
            // paragraph mark, or continues right after a split word.
            start = ((Integer)this.lineStarts.lastElement()).intValue() + 1;
        }
    }

    private void addLine(int end, int type) {
        this.lineStarts.addElement(new Integer(end));
        this.lineTypes.addElement(new Byte((byte)type));
    }

    public final int titleIcon() {
        return this.titleIcon;
    }

    public final String title() {
        return this.title;
    }

    public final String titleRight() {
        return this.titleRight;
    }

    public final String leftLabel() {
        return this.leftLabel;
    }

    public final int centerIcon() {
        return this.centerIcon;
    }

    public final String rightLabel() {
        return this.rightLabel;
    }

    public final String text() {
        return this.text;
    }

    public final Font font() {
        return this.font;
    }

    public final int top() {
        return this.top;
    }

    public final int height() {
        return this.height;
    }

    public final Vector lineStarts() {
        return this.lineStarts;
    }

    public final Vector lineTypes() {
        return this.lineTypes;
    }

    public final int lineCount() {
        // The leading sentinel is not a line.
        return this.lineStarts.size() - 1;
    }

    public final int lineHeight() {
        return this.font.getHeight();
    }

    public final int visibleLines() {
        // Counts whole lines only: a height of 50 with a 12 px font gives 4.
        return this.height / this.lineHeight();
    }

    public final int firstLine() {
        return this.firstLine;
    }

    public final void setFirstLine(int firstLine) {
        this.firstLine = firstLine;
    }

    // -1 up, -2 down, by a line or by a page
    public final void scroll(int key) {
        int step = pagedScroll ? this.visibleLines() : 1;
        if (key == -1) {
            this.firstLine = Task.max(this.firstLine - step, 0);
        } else if (key == -2) {
            // Clamping keeps the last page full, and the max with 0 covers text shorter than the
            // screen. Example with 10 lines and 4 visible: paging from 0 gives 4, then min(8, 6) =
            // 6.
            this.firstLine = Task.max(Task.min(this.firstLine + step, this.lineCount() - this.visibleLines()), 0);
        }

    }
}
