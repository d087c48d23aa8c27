/*
 * Pairs a numeric id with a text label and maps the id to a shared 16x16 image that init builds
 * once and get then looks up by index.
 */
package Vibrator;

import javax.microedition.lcdui.Image;

public final class Icon {
    // the icon art is missing: each icon is a blank 16x16 placeholder
    private static Image[] images;
    private int id;
    private String label;

    public Icon(int id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * Builds the shared array only on the first call, and later calls keep it; slot 0 is left null
     * and the canvas argument is not used.
     */
    public static void init(MassagerCanvas canvas) {
        if (images == null) {
            images = new Image[22];

            for(int i = 1; i < images.length; ++i) {
                images[i] = Image.createRGBImage(new int[256], 16, 16, true);
            }
        }

    }

    public static Image get(int id) {
        return images[id];
    }

    public final int id() {
        return this.id;
    }

    public final String label() {
        return this.label;
    }

    public final Image image() {
        // Ids 0 and 40 through 62 return null without touching the array; any other id is read
        // from the shared images.
        return this.id == 0 || this.id >= 40 && this.id <= 62 ? null : get(this.id);
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}
