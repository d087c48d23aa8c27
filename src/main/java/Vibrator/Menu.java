/*
 * Holds a menu's title bar, soft-key labels and a list of Icon items, with a 1-based selected item
 * and a 0-based first visible row. move changes the selection from a key code and then scrolls the
 * window so the selection is in view, using the static visibleRows that every menu shares. items()
 * hands out the live vector, so adding through it changes this menu.
 */
package Vibrator;

import java.util.Vector;

public final class Menu {
    /**
     * Number of rows that fit on screen, shared by every menu; it must be set before move is
     * called, since the scrolling step depends on it.
     */
    static int visibleRows;
    private int titleIcon;
    private String title;
    private String titleRight;
    private String leftLabel;
    private int centerIcon;
    private String rightLabel;
    private Vector items = new Vector();
    /**
     * 1-based, so the value 1 means element 0 of items; firstVisible is a 0-based row index, which
     * is why move compares selected - 1 against it.
     */
    private int selected = 1;
    private int firstVisible = 0;

    public Menu(int titleIcon, String title, String titleRight, String leftLabel, int centerIcon, String rightLabel, Icon[] items) {
        this.titleIcon = titleIcon;
        this.title = title;
        this.titleRight = titleRight;
        this.leftLabel = leftLabel;
        this.centerIcon = centerIcon;
        this.rightLabel = rightLabel;

        for(int i = 0; i < items.length; ++i) {
            this.items.addElement(items[i]);
        }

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

    public final Vector items() {
        return this.items;
    }

    public final void add(Icon icon) {
        this.items.addElement(icon);
    }

    public final int itemCount() {
        return this.items.size();
    }

    public final int selected() {
        return this.selected;
    }

    public final void select(int selected) {
        this.selected = selected;
    }

    public final int firstVisible() {
        return this.firstVisible;
    }

    public final void setFirstVisible(int firstVisible) {
        this.firstVisible = firstVisible;
    }

    // -1 up, -2 down, wrapping at both ends; the selected row stays among the rows shown
    public final void move(int key) {
        if (key == -1) {
            this.selected = this.selected > 1 ? this.selected - 1 : this.items.size();
        } else if (key == -2) {
            this.selected = this.selected < this.items.size() ? this.selected + 1 : 1;
        }

        // If the selection is above the window, it becomes the top row.
        if (this.selected - 1 < this.firstVisible) {
            this.firstVisible = this.selected - 1;
        } else if (this.selected - 1 >= this.firstVisible + visibleRows) {
            this.firstVisible = this.selected - visibleRows;
        }

    }
}
