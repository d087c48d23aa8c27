/*
 * Renders a menu-driven full-screen UI for choosing and playing vibration patterns, with SMS-paid
 * unlocks. All drawing goes into an off-screen image (backBuffer). paint only copies that image to
 * the display, shifted by transitionOffset while a slide runs. Key and pointer events are turned
 * into a small set of key codes and passed to handleKey, which dispatches on screenId. Each
 * handler pushes or pops menus on menuStack or builds a Screen, redraws the back buffer with
 * drawMenu or drawScreen, then calls showScreen to record the new screenId and repaint. Playback
 * runs on sequenceThread using the Player's modes and repeats arrays, and purchase and edit
 * results are persisted through Storage.
 */
package Vibrator;

import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class MassagerCanvas extends Canvas implements CommandListener {
    /**
     * Purchase confirmation codes. For "US" and "HK" purchases, sendSms picks a random index,
     * stores it in passwordIndex and embeds that entry in the outgoing message. commandAction then
     * compares the upper-cased text the user types against the entry at the same index, so
     * passwordIndex must stay unchanged between sending and checking.
     */
    private String[] codeTable = new String[]{"CODE01", "CODE02", "CODE03", "CODE04", "CODE05", "CODE06", "CODE07", "CODE08", "CODE09", "CODE10", "CODE11", "CODE12", "CODE13", "CODE14", "CODE15", "CODE16", "CODE17", "CODE18", "CODE19", "CODE20", "CODE21", "CODE22", "CODE23", "CODE24", "CODE25", "CODE26", "CODE27", "CODE28", "CODE29", "CODE30", "CODE31", "CODE32", "CODE33", "CODE34", "CODE35", "CODE36", "CODE37", "CODE38", "CODE39", "CODE40"};
    /**
     * Cleared only by the constructor's day check. When false, the constructor forces fullVersion
     * on, so the whole app is unlocked without any SMS offer.
     */
    private boolean smsEnabled = true;
    /**
     * Picks the tag that sendSms appends to the message. Values 3 and 4 also switch menus and
     * screens to a landscape soft-key layout when the canvas is wider than tall. Value 3 removes
     * "Make combinations" from the root menu, and handleKey renumbers the root selection to match.
     */
    private int accountType = 1;
    /**
     * Single pilcrow character used to join paragraphs in screen texts. drawTitleBar replaces it
     * with '|' because titles are drawn on one line.
     */
    private String newline = new StringBuffer().append('\u00b6').toString();
    private String exitLabel = "Exit";
    private String selectLabel = "Select";
    private String okLabel = "Ok";
    private String backLabel = "Back";
    private String infoTitle = "Info";
    private String yesLabel = "Yes";
    private String noLabel = "No";
    private String saveLabel = "Save";
    /**
     * Owning MIDlet. Provides the Display used for setCurrent and vibrate, the key-repeat thread
     * and its repeatKey, and notifyDestroyed for exit.
     */
    private Vibrator midlet;
    /**
     * Runnable for the short preview vibration started when a list row is pressed on a menu that
     * has a centre icon. Its status, pressX, pressY and request fields are written directly by the
     * pointer handlers.
     */
    private Task vibrationRunnable;
    /**
     * Runnable that plays a sequence of vibration modes. Before each new sequenceThread starts,
     * handlers fill its modes and repeats arrays; stopRequest is set to 2 to ask it to stop.
     */
    private Player sequenceRunnable;
    /**
     * These initialisers run before the constructor body, while both runnables are still null. The
     * resulting threads are never started and report isAlive() false until a handler replaces them
     * with a thread built on the real runnable.
     */
    private Thread vibrationThread = new Thread(vibrationRunnable);
    private Thread sequenceThread = new Thread(sequenceRunnable);
    /**
     * Current screen id, the dispatch key for handleKey and commandAction. Ids in use: 0 root
     * menu, 2 info, 3 launch offer, 4 password, 10 and 11 basic list and playing, 20 and 21
     * changing list and playing, 30 list offer, 300 custom list, 302 custom menu, 304 custom
     * playing, 306 part editor, 308 vibration picker, 330 custom offer, 1000 error.
     */
    private int screenId;
    /**
     * Stack of Menu objects. The last element is the menu on screen and element 0 is the root
     * menu. Entering a list pushes a menu and Back pops it. The list offer screen (30) reads the
     * root menu's selection to decide which list Back returns to.
     */
    private Vector menuStack = new Vector();
    /**
     * Off-screen image that all drawing targets. It is recreated at the canvas size whenever
     * pointerPressed, keyPressed or sizeChanged sees the size change, and backGraphics is
     * refreshed together with it.
     */
    private Image backBuffer;
    Graphics backGraphics;
    private boolean firstStart;
    /**
     * Layout kind of the last drawn view, set to 1 by drawMenu and to 4, 5 or 6 by drawScreen. The
     * pointer handlers switch on it to decide how a touch position maps to keys.
     */
    private int menuMode;
    /**
     * Touch zone chosen on press: 1 pressed, 21 left soft key, 22 centre icon, 23 right soft key,
     * 24 list or text body, 101 title-bar right label in landscape. Value 25 hides scroll bars.
     * Release resets it to 0, and keyPressed ignores keys while it is not 0.
     */
    int pointerState = 0;
    /**
     * Y position where the current drag last scrolled. Each move of more than one row or line
     * height from it scrolls one step and resets it.
     */
    private int dragStartY;
    /**
     * Set once a drag has scrolled. pointerReleased then treats the gesture as a scroll and does
     * not select the touched row.
     */
    private boolean dragging;
    /**
     * Shared TextBox. It holds either the purchase password (screen 4) or a part's repeat count
     * (screen 306), and commandAction tells the two apart by screenId. It is set to null after
     * each command.
     */
    private TextBox passwordBox;
    private Command okCommand = new Command(this.okLabel, Command.OK, 0);
    private Command backCommand = new Command(this.backLabel, Command.BACK, 1);
    /**
     * Number of the custom mode being played or edited. It is the 1-based row picked in the custom
     * list and the key used by loadCustom and saveCustom.
     */
    private int editIndex;
    /**
     * Parallel Integer vectors for the edited custom mode: part i plays mode partValues[i] and
     * repeats partRepeats[i] times. In the Edit menu, part i takes 1-based rows 4i+1 to 4i+4, so
     * selected()/4 gives the part for both its vibration row (4i+2) and its repeat row (4i+3).
     */
    private Vector partValues;
    private Vector partRepeats;
    /**
     * Title, soft-key, highlight and scroll-thumb palette: 0 selects red shades, 1 grey, and any
     * other value blue.
     */
    byte colorTheme;
    /**
     * Font size index passed to Task.fontSize. Value 0 and value 4 each use their own rowHeight
     * formula; every other value adds one pixel.
     */
    byte fontStyle;
    /**
     * When set, showScreen slides the list area in from the right or left instead of repainting at
     * once.
     */
    boolean transitionsEnabled;
    byte soundLevel;
    boolean keyTones;
    boolean autoScroll;
    /**
     * textColor and bodyColor are palette indexes for setPaletteColor, used by drawScreen as the
     * background and the text colour of small-font screens.
     */
    byte titleColor;
    byte textColor;
    byte bodyColor;
    byte smallFontSize;
    /**
     * Value 1 centres the lines of small-font screens horizontally; other values draw them
     * left-aligned at x = 7.
     */
    byte layoutMode;
    byte smallFontStyle;
    /**
     * compactLayout and hasBottomBar decide how sizeChanged splits the area below the title
     * between currentScreen and secondScreen, and hasBottomBar also decides whether taps at the
     * bottom count as soft keys on screens 5 and 6.
     */
    boolean compactLayout;
    boolean hasBottomBar;
    /**
     * Unlock flag for the ready-made modes. It removes lock icons and offers, adds "Make
     * combinations" to the root menu, and makes sendSms report the custom slot being bought
     * instead of the launch count.
     */
    boolean fullVersion;
    /**
     * Set and saved the first time a list offer is shown. On later launches a locked app with this
     * set opens with the offer screen instead of the root menu.
     */
    boolean priceShown;
    byte scrollStep;
    boolean showIcons;
    boolean showHints;
    boolean wrapText;
    boolean gradientFill;
    /**
     * Number of purchased custom modes. The custom list shows customCount + 1 rows; the last one
     * is the unpurchased slot, marked with a lock icon while SMS parameters exist.
     */
    byte customCount;
    /**
     * Persisted while an SMS purchase waits for the typed confirmation code. While set, the
     * constructor opens straight at the password screen with an empty menu stack.
     */
    boolean confirmPending;
    /**
     * Index into codeTable chosen by sendSms for the current purchase.
     */
    byte passwordIndex;
    boolean nightMode;
    byte languageIndex;
    boolean confirmExit;
    boolean rememberLast;
    String pendingText = null;
    String promptText = null;
    String footerText = null;
    long startTime;
    int sessionStart;
    int sessionLength;
    byte lastSelection;
    /**
     * Incremented once per construction and saved right away. sendSms reports whether this is the
     * first launch.
     */
    int launches;
    int playCount;
    int lastMode;
    int lastRepeat;
    int totalTime;
    int customTime;
    int offerCount;
    int smsCount;
    int errorCount;
    int retryCount;
    int hitCount;
    int readTimer;
    int lastTick;
    int keyRepeats;
    int barColor;
    /**
     * savedVersion is compared with appVersion at start-up. A mismatch is treated as a first
     * start, so the sound notice is shown again after an update.
     */
    int savedVersion;
    int appVersion = 65;
    boolean paused;
    /**
     * Day number of the first launch after the first start. It is set once from buildDay while
     * still 0.
     */
    int trialStart = 0;
    int trialEnd = 0;
    int trialDays = 0;
    boolean wasPlaying;
    private Font normalFont;
    private Font boldFont;
    private Font smallFont;
    /**
     * Canvas size cached for layout. Handlers compare it with getWidth and getHeight to detect
     * rotation or mode changes.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Height of the title bar, soft-key bar and each menu row. listHeight is the space between the
     * two bars.
     */
    int rowHeight;
    private int listHeight;
    private boolean initialised = false;
    /**
     * Current day number, computed once per construction and compared with a fixed threshold.
     */
    private static int buildDay;
    /**
     * currentScreen is the main text Screen. secondScreen is a second text area used in split
     * layouts. errorScreen is drawn only by showError. drawScreen tells them apart by identity to
     * set menuMode.
     */
    private Screen currentScreen;
    private Screen secondScreen;
    private Screen errorScreen;
    /**
     * Enables keyPressed's remapping of device key codes. It is set at the start of the
     * constructor.
     */
    private boolean ready = false;
    private int transitionOffset = 0;
    /**
     * 0 means no slide is running; 1 slides from the right and -1 from the left. paint uses it to
     * choose the image anchor.
     */
    private int transitionState = 0;
    private Storage storage;

    public MassagerCanvas(Vibrator midlet) {
        this.midlet = midlet;
        try {
            // Probing for the game canvas class checks for the MIDP 2.0 API before calling
            // setFullScreenMode, which only exists there. On older profiles the lookup throws, the
            // exception is swallowed, and the canvas keeps its normal mode.
            Class.forName("javax.microedition.lcdui.game.GameCanvas");
            this.setFullScreenMode(true);
        } catch (Exception e) {
        }

        this.ready = true;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // The back buffer is sized after switching to full screen, so it covers the whole usable
        // canvas.
        this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
        this.backGraphics = this.backBuffer.getGraphics();
        // current day as a spreadsheet serial day number
        buildDay = (int)(new Date().getTime() / 86400000L) + 25569;
        // Before a fixed day-number threshold, accounts of the listed types are switched to type 3
        // and SMS purchasing is turned off. Type 3 then also hides "Make combinations" and selects
        // the landscape layouts.
        if (buildDay < 40431 && (this.accountType == 4 || this.accountType == 6 || this.accountType == 7 || this.accountType == 10 || this.accountType == 11 || this.accountType == 15 || this.accountType == 20)) {
            this.accountType = 3;
            this.smsEnabled = false;
        }

        // Order matters here. Icon.init must run before any Icon is built for menus, Storage must
        // exist before the load that fills the persisted fields, and both runnables are created
        // only now because they take this canvas.
        Icon.init(this);
        this.storage = new Storage(this);
        this.vibrationRunnable = new Task(this);
        this.sequenceRunnable = new Player(this);
        // The result of Storage.load becomes firstStart. The font and layout fields read just
        // below are only valid after this load.
        this.firstStart = this.storage.load(false);
        if (!this.smsEnabled) {
            this.fullVersion = true;
        }

        if (this.savedVersion != this.appVersion) {
            this.firstStart = true;
        }

        // The launch counter is increased after loading and written by the save further down, so
        // sendSms can tell a first launch from later ones.
        ++this.launches;
        // Plain and bold proportional fonts share the fontStyle size; the small system font has
        // its own size and style bytes.
        this.normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Task.fontSize(this.fontStyle));
        this.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Task.fontSize(this.fontStyle));
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, this.smallFontStyle, Task.fontSize(this.smallFontSize));
        // rowHeight is the bold font height plus padding, never below 25. With a bold height of
        // 18, style 0 gives max(21, 25) = 25 and style 4 gives max(18 + 3 + 6, 25) = 27.
        if (this.fontStyle == 0) {
            this.rowHeight = Task.max(this.boldFont.getHeight() + 3, 25);
        } else if (this.fontStyle == 4) {
            this.rowHeight = Task.max(this.boldFont.getHeight() + 3 + this.boldFont.getHeight() / 3, 25);
        } else {
            this.rowHeight = Task.max(this.boldFont.getHeight() + 3 + 1, 25);
        }
        // The list area is the screen minus the title and soft-key bars. A 320-pixel-high screen
        // with 25-pixel rows gives 270 pixels and Menu.visibleRows = 10.
        this.listHeight = this.screenHeight - 2 * this.rowHeight;
        Screen.width = this.screenWidth;
        Menu.visibleRows = this.listHeight / this.rowHeight;
        // Records the first launch's day once, on the first launch after the first-start notice.
        if (!this.firstStart && this.trialStart == 0) {
            this.trialStart = buildDay;
        }

        this.storage.save();
        // The root menu has five items when unlocked and not account type 3, otherwise four
        // without "Make combinations". handleKey shifts selections 3 and up by one for the short
        // menu so its cases match the long one.
        if (this.fullVersion && this.accountType != 3) {
            this.menuStack.addElement(new Menu(0, "Body Massager", null, this.selectLabel, 0, null, new Icon[]{new Icon(1, "Basic vibrations"), new Icon(7, "Changing vibrations"), new Icon(16, "Make combinations"), new Icon(15, "About"), new Icon(3, "Exit")}));
        } else {
            this.menuStack.addElement(new Menu(0, "Body Massager", null, this.selectLabel, 0, null, new Icon[]{new Icon(1, "Basic vibrations"), new Icon(7, "Changing vibrations"), new Icon(15, "About"), new Icon(3, "Exit")}));
        }

        // A pending confirmation takes precedence over every other start screen. The menu stack is
        // cleared, so only the password path can rebuild the root menu.
        if (this.confirmPending) {
            this.menuStack.removeAllElements();
            this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, this.exitLabel, new StringBuffer().append("You have been asked to confirm your purchase. After confirming (replying) you will receive sms with your password.").append(this.newline).append("Retype the password now to finish activation.").toString(), this.normalFont, this.rowHeight, this.listHeight);
            this.drawScreen(this.backGraphics, this.currentScreen);
            this.showScreen(4, 0);
        } else {
            if (!this.firstStart) {
                // A locked app whose price was already shown reopens with the offer when SMS
                // parameters exist. params[0] is the message keyword, params[1] the number,
                // params[2] the displayed price and params[3] a country code that picks the text
                // variant.
                if (!this.fullVersion && SmsConfig.params() != null && this.priceShown) {
                    String[] params = SmsConfig.params();
                    String offer = new StringBuffer().append("To activate this app forever with all 37 ready-made vibration modes it is necessary this app sends sms '").append(params[0]).append("' to ").append(params[1]).append(" price ").append(params[2]).append(" ").append(this.newline).append("Send now?").append(this.newline).append(this.newline).append("(This is one time final fee you will pay to enable all 37 vibration modes forever)").append(this.newline).append(this.newline).append("Click 'Yes' to activate.").toString();
                    if (SmsConfig.params()[3].equals("FR")) {
                        // For "FR" the screen has title icon 21 and no title text. "US" and "CA"
                        // append full terms to the offer; any other code shows the plain offer.
                        // The right label is Exit, so declining here leaves the app.
                        this.currentScreen = new Screen(21, null, null, this.yesLabel, 0, this.exitLabel, offer, this.normalFont, this.rowHeight, this.listHeight);
                    } else if (SmsConfig.params()[3].equals("US")) {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.exitLabel, new StringBuffer().append(offer).append(this.newline).append(this.newline).append(this.newline).append("Complete terms:").append(this.newline).append("Cost is ").append(params[2]).append(". Msg rates may apply. This is not a subscription service. The charges will be billed to your wireless phone bill or deducted from your prepaid balance. You confirm you have read and agree to this Terms and Conditions, and are the owner of the phone. If you are under 18, you confirm that you have parental permission to incur these charges. You may stop the service by sending 'stop' to 55500. Supported carriers: AT&T, Sprint, T-mobile, Verizon, Alltel, Cingular, Dobson, Nextel, Boost, Virgin mobile, Cricket, US Cellular. For information text HELP to 55500 or call us toll free at 1(555)010-0100. ").toString(), this.normalFont, this.rowHeight, this.listHeight);
                    } else if (SmsConfig.params()[3].equals("CA")) {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.exitLabel, new StringBuffer().append(offer).append(this.newline).append(this.newline).append(this.newline).append("Complete terms:").append(this.newline).append("Cost is ").append(params[2]).append(". Message and data rates may apply. The charges will be billed to your wireless phone bill or deducted from your prepaid balance. You confirm you have read and agreed to these Terms and Conditions, and are the owner of the phone or have permission of the owner to incur these charges. If you are under 18, you confirm that you have parental permission and consent to incur these charges. To begin, text your message to 55511. You may prevent any further messages by sending \u2018STOP\u2019 or \u2018ARRET\u2019 to short code 55511. Supported Carriers Include: Aliant Mobility, Bell Mobility, Fido, MTS, Northern Tel Mobility, Rogers Wireless, SaskTel Mobility, T\u00e9l\u00e9bec Mobilit\u00e9, TELUS Mobility and Virgin Mobile Canada. For information text \u2018HELP\u2019, \u2018AIDE\u2019 or \u2018INFO\u2019 to short code 55511 or call us toll free at +1 555 010 0199.").toString(), this.normalFont, this.rowHeight, this.listHeight);
                    } else {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.exitLabel, offer, this.normalFont, this.rowHeight, this.listHeight);
                    }

                    this.drawScreen(this.backGraphics, this.currentScreen);
                    this.showScreen(3, 0);
                } else {
                    this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                    this.showScreen(0, 0);
                }
            } else {
                // A first start, or the first run after a version change, shows the sound notice
                // as info screen 2. Ok on that screen goes to the root menu.
                this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, null, new StringBuffer().append("IMPORTANT:").append(this.newline).append("On some phones you have to enable sounds to enable vibrations.").toString(), this.normalFont, this.rowHeight, this.listHeight);
                this.drawScreen(this.backGraphics, this.currentScreen);
                this.showScreen(2, 0);
            }

        }
    }

    public final void commandAction(Command c, Displayable d) {
        // The same TextBox and commands serve two screens, so the active screenId decides whether
        // the text is a password or a repeat count.
        switch(this.screenId) {
        case 4:
            if (c == this.okCommand) {
                // A matching code clears confirmPending, unlocks, saves, and rebuilds the
                // five-item root menu that the pending state had cleared.
                if (this.passwordBox.getString().toUpperCase().equals(this.codeTable[this.passwordIndex])) {
                    this.confirmPending = false;
                    this.fullVersion = true;
                    this.storage.save();
                    this.menuStack.removeAllElements();
                    this.menuStack.addElement(new Menu(0, "Body Massager", null, this.selectLabel, 0, null, new Icon[]{new Icon(1, "Basic vibrations"), new Icon(7, "Changing vibrations"), new Icon(16, "Make combinations"), new Icon(15, "About"), new Icon(3, "Exit")}));
                    this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, null, "Thanks. Activated.", this.normalFont, this.rowHeight, this.listHeight);
                    this.drawScreen(this.backGraphics, this.currentScreen);
                    this.showScreen(2, 0);
                } else {
                    // A wrong code rebuilds screen 4 with a warning, so Ok opens a fresh password
                    // box again.
                    this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, this.exitLabel, new StringBuffer().append("Wrong password.").append(this.newline).append("You have been asked to confirm your purchase. After confirming (replying) you will receive sms with your password.").append(this.newline).append("Retype the password now to finish activation.").toString(), this.normalFont, this.rowHeight, this.listHeight);
                    this.drawScreen(this.backGraphics, this.currentScreen);
                    this.showScreen(4, 0);
                }
            }

            // Both Ok and Back drop the box and return the display to the MIDlet's canvas. Back on
            // screen 4 changes no state.
            this.passwordBox = null;
            this.midlet.display.setCurrent(this.midlet.canvas);
            break;
        case 306:
            // Only Ok with non-empty input is applied. The NUMERIC box allows at most 5
            // characters, and the part index selected()/4 matches the layout built for the Edit
            // menu.
            if (c == this.okCommand && this.passwordBox.getString().length() > 0) {
                int repeat = Integer.parseInt(this.passwordBox.getString());
                this.partRepeats.setElementAt(new Integer(repeat), ((Menu)this.menuStack.lastElement()).selected() / 4);
                ((Icon)((Menu)this.menuStack.lastElement()).items().elementAt(((Menu)this.menuStack.lastElement()).selected() - 1)).setLabel(new StringBuffer().append("Repeat ").append(repeat).append("x").toString());
            }

            this.passwordBox = null;
            this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
            this.midlet.display.setCurrent(this.midlet.canvas);
            break;
        default:
            break;
        }

    }

    /**
     * During a slide from the left the image is anchored by its right edge at transitionOffset, so
     * its right edge moves from 0 to the full width. Otherwise it is anchored by its left edge at
     * an offset shrinking to 0. Outside a slide the offset is 0 and the image is copied unshifted.
     */
    public final void paint(Graphics g) {
        if (this.transitionState == -1) {
            g.drawImage(this.backBuffer, this.transitionOffset, 0, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawImage(this.backBuffer, this.transitionOffset, 0, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Draws the title bar: a vertical gradient per theme, a black bottom line, a centred and
     * shortened bold title with an optional icon to its left, and an optional right-aligned label.
     * It restores normalFont before returning.
     */
    private void drawTitleBar(Graphics c, int icon, String str, String rightStr) {
        if (this.colorTheme == 0) {
            int half = this.rowHeight / 2 - 1;
            // Integer step per pixel row. With rowHeight 25 it is 3, so the red channel runs 105,
            // 102, ... in the upper half, then drops to 96 minus 3 per row, leaving a visible band
            // at the middle.
            int step = 80 / this.rowHeight;

            for(int row = 0; row < this.rowHeight; ++row) {
                if (row < half) {
                    c.setColor(105 - step * row, 10, 10);
                } else {
                    c.setColor(96 - step * row, 10, 10);
                }

                c.drawLine(0, row, this.screenWidth, row);
            }
        } else if (this.colorTheme == 1) {
            int half = this.rowHeight / 2 - 1;
            int step = 80 / this.rowHeight;

            for(int row = 0; row < this.rowHeight; ++row) {
                if (row < half) {
                    c.setColor(105 - step * row, 105 - step * row, 105 - step * row);
                } else {
                    c.setColor(96 - step * row, 96 - step * row, 96 - step * row);
                }

                c.drawLine(0, row, this.screenWidth, row);
            }
        } else {
            int half = this.rowHeight / 2 - 1;
            int step = 75 / this.rowHeight;

            for(int row = 0; row < this.rowHeight; ++row) {
                if (row < half) {
                    c.setColor(60 - step * row / 2, 60 - step * row / 2, 107 - step * row);
                } else {
                    c.setColor(56 - step * row / 2, 56 - step * row / 2, 97 - step * row);
                }

                c.drawLine(0, row, this.screenWidth, row);
            }
        }

        c.setColor(0, 0, 0);
        c.drawLine(0, this.rowHeight - 1, this.screenWidth, this.rowHeight - 1);
        c.setColor(255, 255, 255);
        c.setFont(this.boldFont);
        if (str != null) {
            String title = str.replace('\u00b6', '|');
            int digitWidth = this.boldFont.charWidth('8');
            int cut = 0;
            // Half the title width must fit in half the screen minus 5 pixels and three digit
            // widths, which keeps room for a short right-hand label. Characters are cut from the
            // end until it fits or only two remain.
            if (this.boldFont.substringWidth(title, 0, title.length()) / 2 > this.screenWidth / 2 - 5 - digitWidth * 3) {
                for(; this.boldFont.substringWidth(title, 0, title.length() - cut) / 2 > this.screenWidth / 2 - 5 - digitWidth * 3 && cut < title.length() - 2; ++cut) {
                }

                // If the character just before the cut point is a space, one more character is cut
                // so the ellipsis does not follow a space.
                if (title.charAt(title.length() - 2 - cut) == ' ') {
                    ++cut;
                }

                title = new StringBuffer().append(title.substring(0, title.length() - 1 - cut)).append("...").toString();
            }

            c.drawString(title, this.screenWidth / 2, this.rowHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
            if (icon > 0) {
                // The icon's right edge sits 4 pixels left of the centred title's left edge.
                c.drawImage(Icon.get(icon), this.screenWidth / 2 - this.boldFont.substringWidth(title, 0, title.length()) / 2 - 4, this.rowHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
            }
        } else if (icon > 0) {
            c.drawImage(Icon.get(icon), this.screenWidth / 2, this.rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        if (rightStr != null) {
            // The literal value "hodiny" draws icon 9 instead of text.
            if (rightStr.equals("hodiny")) {
                c.drawImage(Icon.get(9), this.screenWidth - 5, this.rowHeight / 2 - 1, Graphics.VCENTER | Graphics.RIGHT);
            } else {
                c.drawString(rightStr, this.screenWidth - 5, this.rowHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        c.setFont(this.normalFont);
    }

    /**
     * Draws the soft-key bar below the list area: a black separator, a theme gradient one pixel
     * lower, the left label in bold, an optional centre icon and the right label in the plain
     * font.
     */
    private void drawSoftKeys(Graphics c, String left, int icon, String right) {
        c.setColor(0, 0, 0);
        c.drawLine(0, this.rowHeight + this.listHeight, this.screenWidth, this.rowHeight + this.listHeight);
        if (this.colorTheme == 0) {
            int half = this.rowHeight / 2 - 1;
            int step = 80 / this.rowHeight;

            for(int row = 0; row < this.rowHeight; ++row) {
                if (row < half) {
                    c.setColor(105 - step * row, 10, 10);
                } else {
                    c.setColor(95 - step * row, 10, 10);
                }

                c.drawLine(0, this.rowHeight + this.listHeight + 1 + row, this.screenWidth, this.rowHeight + this.listHeight + 1 + row);
            }
        } else if (this.colorTheme == 1) {
            int half = this.rowHeight / 2 - 1;
            int step = 80 / this.rowHeight;

            for(int row = 0; row < this.rowHeight; ++row) {
                if (row < half) {
                    c.setColor(105 - step * row, 105 - step * row, 105 - step * row);
                } else {
                    c.setColor(95 - step * row, 95 - step * row, 95 - step * row);
                }

                c.drawLine(0, this.rowHeight + this.listHeight + 1 + row, this.screenWidth, this.rowHeight + this.listHeight + 1 + row);
            }
        } else {
            int half = this.rowHeight / 2 - 1;
            int step = 75 / this.rowHeight;

            for(int row = 0; row < this.rowHeight; ++row) {
                if (row < half) {
                    c.setColor(60 - step * row / 2, 60 - step * row / 2, 107 - step * row);
                } else {
                    c.setColor(55 - step * row / 2, 55 - step * row / 2, 96 - step * row);
                }

                c.drawLine(0, this.rowHeight + this.listHeight + 1 + row, this.screenWidth, this.rowHeight + this.listHeight + 1 + row);
            }
        }

        c.setFont(this.boldFont);
        c.setColor(255, 255, 255);
        if (left != null) {
            if (right != null) {
                int rightWidth = this.normalFont.stringWidth(right);
                int cut = 0;
                // The left label is shortened only when a right label exists. It is measured in
                // bold and the right label in the plain font, matching how each is drawn, with 15
                // pixels of spacing, and cut the same way as titles.
                if (this.boldFont.stringWidth(left) + rightWidth + 15 > this.screenWidth) {
                    int dotsWidth = this.boldFont.stringWidth("...");

                    for(; this.boldFont.substringWidth(left, 0, left.length() - cut) + dotsWidth + rightWidth + 15 > this.screenWidth && cut < left.length() - 2; ++cut) {
                    }

                    if (left.charAt(left.length() - 2 - cut) == ' ') {
                        ++cut;
                    }

                    left = new StringBuffer().append(left.substring(0, left.length() - 1 - cut)).append("...").toString();
                }
            }

            c.drawString(left, 3, this.rowHeight + this.listHeight + this.rowHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
            c.setColor(255, 255, 255);
        }

        if (icon != 0) {
            c.drawImage(Icon.get(icon), this.screenWidth / 2 + 1, this.rowHeight + this.listHeight + this.rowHeight / 2 - 1, Graphics.HCENTER | Graphics.VCENTER);
        }

        c.setFont(this.normalFont);
        if (right != null) {
            c.drawString(right, this.screenWidth - 5, this.rowHeight + this.listHeight + this.rowHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }

    }

    /**
     * Synchronized on the canvas, so the event and repeat threads cannot interleave drawing into
     * the shared back buffer. It clears the list area, draws title, highlight, visible rows,
     * scroll bar and soft keys, and sets menuMode to 1 for the pointer handlers.
     */
    private synchronized void drawMenu(Graphics c, Menu menu) {
        int landscape = 0;
        // Landscape layout for account types 3 and 4 moves the right label into the title bar and
        // the left label to the right soft-key slot.
        if ((this.accountType == 3 || this.accountType == 4) && this.getWidth() > this.getHeight()) {
            landscape = 1;
        }

        this.menuMode = 1;
        int first = menu.firstVisible();
        int selectedIndex = menu.selected();
        Vector iconVec = menu.items();
        c.setColor(255, 255, 255);
        c.fillRect(0, this.rowHeight, this.screenWidth, this.listHeight);
        if (landscape == 0) {
            this.drawTitleBar(c, menu.titleIcon(), menu.title(), menu.titleRight());
        } else {
            this.drawTitleBar(c, menu.titleIcon(), menu.title(), menu.rightLabel());
        }

        // selected() is 1-based and rows start at y = rowHeight, so (selected - first) * rowHeight
        // is the highlighted row's top. With first 0 and selected 1 the frame starts at rowHeight
        // - 1.
        if (menu.items().size() > 0 && selectedIndex - first > 0) {
            c.setColor(50, 50, 50);
            c.drawRect(0, (selectedIndex - first) * this.rowHeight - 1, this.screenWidth - 2, this.rowHeight + 1);
            if (this.colorTheme == 0) {
                c.setColor(130, 85, 75);
            } else if (this.colorTheme == 1) {
                c.setColor(96, 96, 96);
            } else {
                c.setColor(70, 70, 110);
            }

            c.fillRect(1, (selectedIndex - first) * this.rowHeight + 1 - 1, this.screenWidth - 3, this.rowHeight - 1 + 1);
            c.setColor(170, 170, 170);
            c.drawLine(1, (selectedIndex - first) * this.rowHeight + this.rowHeight + 1, this.screenWidth - 1, (selectedIndex - first) * this.rowHeight + this.rowHeight + 1);
            c.drawLine(this.screenWidth - 1, (selectedIndex - first) * this.rowHeight + 1, this.screenWidth - 1, (selectedIndex - first) * this.rowHeight + this.rowHeight);
        }

        c.setColor(0, 0, 0);
        if (this.screenWidth <= 210) {
            // Two rows past visibleRows are drawn so partly visible rows are filled. The soft-key
            // bar drawn afterwards covers anything below the list.
            for(int i = first; i < Task.min(iconVec.size(), first + Menu.visibleRows + 2); ++i) {
                // Rows without an image whose id is outside 40–62 are text-only headers or spacers
                // and start at x = 4. The 0-based row i is highlighted when i + 1 equals the
                // 1-based selection, and its text is drawn in white.
                if (((Icon)iconVec.elementAt(i)).image() == null && (((Icon)iconVec.elementAt(i)).id() < 40 || ((Icon)iconVec.elementAt(i)).id() > 62)) {
                    if (i + 1 - first == selectedIndex - first) {
                        c.setColor(255, 255, 255);
                        c.drawString(((Icon)iconVec.elementAt(i)).label(), 4, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
                        c.setColor(0, 0, 0);
                    } else {
                        c.drawString(((Icon)iconVec.elementAt(i)).label(), 4, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else {
                    if (i + 1 - first == selectedIndex - first) {
                        c.setColor(255, 255, 255);
                        c.drawString(((Icon)iconVec.elementAt(i)).label(), 34, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
                        c.setColor(0, 0, 0);
                    } else {
                        c.drawString(((Icon)iconVec.elementAt(i)).label(), 34, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
                    }

                    // Ids 40 to 62 are colour swatches: a 16×16 square filled with palette entry
                    // id - 40. The current drawing colour is saved and restored around it.
                    if (((Icon)iconVec.elementAt(i)).id() >= 40 && ((Icon)iconVec.elementAt(i)).id() <= 62) {
                        int color = c.getColor();
                        setPaletteColor(c, (byte)(((Icon)iconVec.elementAt(i)).id() - 40));
                        c.fillRect(3, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight / 2 - 8, 16, 16);
                        c.setColor(color);
                    } else {
                        c.drawImage(((Icon)iconVec.elementAt(i)).image(), 15, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        // In the basic and changing lists of a locked app with SMS parameters,
                        // lock icon 14 is drawn over every entry's icon except "Slowing down 1"
                        // and "Continuous", which are the rows that play without purchase.
                        if ((this.screenId == 10 || this.screenId == 20) && !this.fullVersion && SmsConfig.params() != null && first + i > 1 && !((Icon)iconVec.elementAt(i)).label().equals("Slowing down 1") && !((Icon)iconVec.elementAt(i)).label().equals("Continuous")) {
                            c.drawImage(Icon.get(14), 15, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        }

                        // In the custom list every row from index customCount on, which is the
                        // last and unpurchased slot, gets the lock icon.
                        if (this.screenId == 300 && SmsConfig.params() != null && i >= this.customCount) {
                            c.drawImage(Icon.get(14), 15, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
            }
        } else {
            // Screens wider than 210 pixels use the same row logic with wider margins: text at x =
            // 6 or 38 and icons centred at x = 16.
            for(int i = first; i < Task.min(iconVec.size(), first + Menu.visibleRows + 2); ++i) {
                if (((Icon)iconVec.elementAt(i)).image() == null && (((Icon)iconVec.elementAt(i)).id() < 40 || ((Icon)iconVec.elementAt(i)).id() > 62)) {
                    if (i + 1 - first == selectedIndex - first) {
                        c.setColor(255, 255, 255);
                        c.drawString(((Icon)iconVec.elementAt(i)).label(), 6, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
                        c.setColor(0, 0, 0);
                    } else {
                        c.drawString(((Icon)iconVec.elementAt(i)).label(), 6, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else {
                    if (i + 1 - first == selectedIndex - first) {
                        c.setColor(255, 255, 255);
                        c.drawString(((Icon)iconVec.elementAt(i)).label(), 38, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
                        c.setColor(0, 0, 0);
                    } else {
                        c.drawString(((Icon)iconVec.elementAt(i)).label(), 38, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
                    }

                    if (((Icon)iconVec.elementAt(i)).id() >= 40 && ((Icon)iconVec.elementAt(i)).id() <= 62) {
                        int color = c.getColor();
                        setPaletteColor(c, (byte)(((Icon)iconVec.elementAt(i)).id() - 40));
                        c.fillRect(4, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight / 2 - 8, 16, 16);
                        c.setColor(color);
                    } else {
                        c.drawImage(((Icon)iconVec.elementAt(i)).image(), 16, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        if ((this.screenId == 10 || this.screenId == 20) && !this.fullVersion && SmsConfig.params() != null && first + i > 1 && !((Icon)iconVec.elementAt(i)).label().equals("Slowing down 1") && !((Icon)iconVec.elementAt(i)).label().equals("Continuous")) {
                            c.drawImage(Icon.get(14), 16, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        }

                        if (this.screenId == 300 && SmsConfig.params() != null && i >= this.customCount) {
                            c.drawImage(Icon.get(14), 15, (i - first) * this.rowHeight + this.rowHeight + this.rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
            }
        }

        // The scroll bar appears only when the rows outnumber visibleRows and pointerState is not
        // 25.
        if (iconVec.size() > Menu.visibleRows && this.pointerState != 25) {
            this.drawScrollBar(c, false, this.rowHeight, this.listHeight, Menu.visibleRows, first, iconVec.size());
        }

        if (landscape == 0) {
            this.drawSoftKeys(c, menu.leftLabel(), menu.centerIcon(), menu.rightLabel());
        } else {
            this.drawSoftKeys(c, null, menu.centerIcon(), menu.leftLabel());
        }

    }

    /**
     * Sets one of 23 fixed colours for indexes 0 to 22, with black for anything else. It returns
     * whether the red, green and blue components add up to more than 250: red (255, 0, 0) gives
     * true, dark red (153, 0, 0) gives false.
     */
    private static boolean setPaletteColor(Graphics c, byte i) {
        switch(i) {
        case 0:
            c.setColor(0, 0, 0);
            break;
        case 1:
            c.setColor(255, 255, 255);
            break;
        case 2:
            c.setColor(255, 0, 0);
            break;
        case 3:
            c.setColor(153, 0, 0);
            break;
        case 4:
            c.setColor(102, 51, 0);
            break;
        case 5:
            c.setColor(255, 255, 0);
            break;
        case 6:
            c.setColor(255, 255, 102);
            break;
        case 7:
            c.setColor(255, 153, 102);
            break;
        case 8:
            c.setColor(255, 102, 51);
            break;
        case 9:
            c.setColor(0, 255, 0);
            break;
        case 10:
            c.setColor(103, 204, 51);
            break;
        case 11:
            c.setColor(102, 153, 51);
            break;
        case 12:
            c.setColor(51, 102, 0);
            break;
        case 13:
            c.setColor(0, 153, 102);
            break;
        case 14:
            c.setColor(0, 255, 255);
            break;
        case 15:
            c.setColor(0, 153, 255);
            break;
        case 16:
            c.setColor(0, 0, 255);
            break;
        case 17:
            c.setColor(51, 51, 153);
            break;
        case 18:
            c.setColor(153, 51, 153);
            break;
        case 19:
            c.setColor(255, 0, 255);
            break;
        case 20:
            c.setColor(255, 0, 153);
            break;
        case 21:
            c.setColor(255, 0, 102);
            break;
        case 22:
            c.setColor(255, 102, 102);
            break;
        default:
            c.setColor(0, 0, 0);
        }

        return c.getRedComponent() + c.getGreenComponent() + c.getBlueComponent() > 250;
    }

    /**
     * Draws a text Screen: bars, background and the visible lines, which are vertically centred in
     * the screen's area, plus a scroll bar when the text is longer than the area.
     */
    private void drawScreen(Graphics c, Screen screen) {
        int landscape = 0;
        if ((this.accountType == 3 || this.accountType == 4) && this.getWidth() > this.getHeight()) {
            landscape = 1;
        }

        // menuMode is derived from which stored screen is passed in. A Screen that is none of the
        // three triggers showError; the error screen then matches the last test, so showError's
        // own drawScreen call does not call showError again.
        if (screen.font() == this.normalFont && screen == this.currentScreen) {
            this.menuMode = 4;
        } else if (screen == this.currentScreen) {
            this.menuMode = 5;
        } else if (screen == this.secondScreen) {
            this.menuMode = 6;
        } else if (screen != this.errorScreen) {
            this.showError("Error with rolString occured. Please report this error to Sample Labs team.");
        }

        if (landscape == 0) {
            this.drawTitleBar(c, screen.titleIcon(), screen.title(), screen.titleRight());
        } else {
            this.drawTitleBar(c, screen.titleIcon(), screen.title(), screen.rightLabel());
        }

        if (landscape == 0) {
            this.drawSoftKeys(c, screen.leftLabel(), screen.centerIcon(), screen.rightLabel());
        } else {
            this.drawSoftKeys(c, null, screen.centerIcon(), screen.leftLabel());
        }

        int lineHeight = screen.lineHeight();
        int firstLine = screen.firstLine();
        String s = screen.text();
        Vector starts = screen.lineStarts();
        Vector types = screen.lineTypes();
        int lineTotal = screen.lineCount();
        int middle = screen.top() + screen.height() / 2;
        int shown;
        // On the first page only as many lines as exist are centred, so a short text sits in the
        // middle. Once scrolled, a full page's worth of slots is laid out and missing lines are
        // skipped.
        if (firstLine == 0) {
            shown = Task.min(lineTotal, screen.visibleLines());
        } else {
            shown = screen.visibleLines();
        }

        if (screen.font() == this.normalFont) {
            c.setColor(255, 255, 255);
            c.fillRect(0, screen.top(), this.screenWidth, screen.height());
        } else {
            setPaletteColor(c, this.textColor);
            // Optional vertical gradient from the palette colour towards black. The per-row step
            // is the component divided by the height, so red 255 over 200 rows steps by 1 and ends
            // at 56.
            if (this.gradientFill) {
                int top = screen.top();
                int height = screen.height();
                int red = c.getRedComponent();
                int green = c.getGreenComponent();
                int blue = c.getBlueComponent();
                int redStep = red / height;
                int greenStep = green / height;
                int blueStep = blue / height;

                for(int row = 0; row < height; ++row) {
                    c.setColor(red - redStep * row, green - greenStep * row, blue - blueStep * row);
                    c.drawLine(0, top + row, this.screenWidth, top + row);
                }
            } else {
                c.fillRect(0, screen.top(), this.screenWidth, screen.height());
            }
        }

        if (screen.font() == this.normalFont) {
            c.setColor(0, 0, 0);
        } else {
            c.setFont(this.smallFont);
            setPaletteColor(c, this.bodyColor);
        }

        // Lines are centred around middle. With 5 lines of 20 pixels and middle 160, odd is 1 and
        // the first line's top is 160 + (-2 × 20) - 10 = 110, so the block spans 110 to 210,
        // centred on 160.
        int odd = shown % 2;
        int line;
        if (screen.font() == this.smallFont && this.layoutMode == 1) {
            for(line = firstLine; line < firstLine + shown; ++line) {
                if (line < lineTotal) {
                    // lineStarts holds each line's break index plus a final end index. Drawing
                    // starts one past the break character. Type 0 lines use the full distance to
                    // the next start, while types 1 and 2 are one character shorter so the
                    // trailing break is not drawn.
                    switch(((Byte)types.elementAt(line + 1)).byteValue()) {
                    case 0:
                        c.drawSubstring(s, 1 + ((Integer)starts.elementAt(line)).intValue(), ((Integer)starts.elementAt(line + 1)).intValue() - ((Integer)starts.elementAt(line)).intValue(), this.screenWidth / 2, middle + (shown * -1 / 2 + line - firstLine) * lineHeight - odd * (lineHeight / 2), Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 1:
                        c.drawSubstring(s, 1 + ((Integer)starts.elementAt(line)).intValue(), ((Integer)starts.elementAt(line + 1)).intValue() - ((Integer)starts.elementAt(line)).intValue() - 1, this.screenWidth / 2, middle + (shown * -1 / 2 + line - firstLine) * lineHeight - odd * (lineHeight / 2), Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 2:
                        c.drawSubstring(s, 1 + ((Integer)starts.elementAt(line)).intValue(), ((Integer)starts.elementAt(line + 1)).intValue() - ((Integer)starts.elementAt(line)).intValue() - 1, this.screenWidth / 2, middle + (shown * -1 / 2 + line - firstLine) * lineHeight - odd * (lineHeight / 2), Graphics.TOP | Graphics.HCENTER);
                        break;
                    default:
                        break;
                    }
                }
            }
        } else {
            for(line = firstLine; line < firstLine + shown; ++line) {
                if (line < lineTotal) {
                    switch(((Byte)types.elementAt(line + 1)).byteValue()) {
                    case 0:
                        c.drawSubstring(s, 1 + ((Integer)starts.elementAt(line)).intValue(), ((Integer)starts.elementAt(line + 1)).intValue() - ((Integer)starts.elementAt(line)).intValue(), 7, middle + (-1 * shown / 2 + line - firstLine) * lineHeight - odd * (lineHeight / 2), Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        c.drawSubstring(s, 1 + ((Integer)starts.elementAt(line)).intValue(), ((Integer)starts.elementAt(line + 1)).intValue() - ((Integer)starts.elementAt(line)).intValue() - 1, 7, middle + (-1 * shown / 2 + line - firstLine) * lineHeight - odd * (lineHeight / 2), Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        // known links are drawn in blue
                        if (!s.substring(1 + ((Integer)starts.elementAt(line)).intValue(), 1 + ((Integer)starts.elementAt(line)).intValue() + ((Integer)starts.elementAt(line + 1)).intValue() - ((Integer)starts.elementAt(line)).intValue() - 1).equals("www.massager.example/vib") && !s.substring(1 + ((Integer)starts.elementAt(line)).intValue(), 1 + ((Integer)starts.elementAt(line)).intValue() + ((Integer)starts.elementAt(line + 1)).intValue() - ((Integer)starts.elementAt(line)).intValue() - 1).equals("www.massager.example/vibra")) {
                            c.drawSubstring(s, 1 + ((Integer)starts.elementAt(line)).intValue(), ((Integer)starts.elementAt(line + 1)).intValue() - ((Integer)starts.elementAt(line)).intValue() - 1, 7, middle + (-1 * shown / 2 + line - firstLine) * lineHeight - odd * (lineHeight / 2), Graphics.TOP | Graphics.LEFT);
                        } else {
                            c.setColor(0, 0, 255);
                            c.drawSubstring(s, 1 + ((Integer)starts.elementAt(line)).intValue(), ((Integer)starts.elementAt(line + 1)).intValue() - ((Integer)starts.elementAt(line)).intValue() - 1, 7, middle + (-1 * shown / 2 + line - firstLine) * lineHeight - odd * (lineHeight / 2), Graphics.TOP | Graphics.LEFT);
                            c.setColor(0, 0, 0);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        c.setFont(this.normalFont);
        // Text scroll bars use the Screen class's pagedScroll flag, so the thumb can move by pages
        // instead of lines.
        if (screen.visibleLines() < lineTotal && this.pointerState != 25) {
            this.drawScrollBar(c, Screen.pagedScroll, screen.top(), screen.height(), screen.visibleLines(), firstLine, lineTotal);
        }

    }

    /**
     * Draws an 8-pixel shaded track at the right edge of the given area and a 7-pixel thumb sized
     * to the visible share. Nothing is drawn when everything fits.
     */
    private void drawScrollBar(Graphics g, boolean paged, int top, int height, int visible, int first, int total) {
        if (visible < total) {
            g.setColor(0, 0, 0);
            g.drawLine(this.screenWidth - 8, top, this.screenWidth - 8, top + height - 1);
            g.setColor(85, 85, 85);
            g.drawLine(this.screenWidth - 7, top, this.screenWidth - 7, top + height - 1);
            g.setColor(130, 130, 130);
            g.drawLine(this.screenWidth - 6, top, this.screenWidth - 6, top + height - 1);
            g.setColor(180, 180, 180);
            g.drawLine(this.screenWidth - 5, top, this.screenWidth - 5, top + height - 1);
            g.setColor(220, 220, 220);
            g.drawLine(this.screenWidth - 4, top, this.screenWidth - 4, top + height - 1);
            g.setColor(240, 240, 240);
            g.drawLine(this.screenWidth - 3, top, this.screenWidth - 3, top + height - 1);
            g.drawLine(this.screenWidth - 2, top, this.screenWidth - 2, top + height - 1);
            g.drawLine(this.screenWidth - 1, top, this.screenWidth - 1, top + height - 1);
            if (paged) {
                if (total % visible == 0) {
                    total /= visible;
                } else {
                    total = total / visible + 1;
                }

                first /= visible;
                visible = 1;
            }

            int thumbTop;
            int thumbHeight;
            // At the end of the list the thumb is anchored to the area's bottom so integer
            // rounding leaves no gap. With height 270, 10 visible of 23 and first 13, the thumb is
            // 117 pixels high and starts 153 below top.
            if (visible + first == total) {
                thumbTop = top + height - visible * height / total;
                thumbHeight = visible * height / total;
            } else {
                thumbTop = top + first * height / total;
                thumbHeight = visible * height / total;
            }

            if (this.colorTheme == 0) {
                g.setColor(100, 0, 0);
                g.fillRect(this.screenWidth - 7, thumbTop, 7, thumbHeight);
            } else if (this.colorTheme == 1) {
                g.setColor(100, 100, 100);
                g.fillRect(this.screenWidth - 7, thumbTop, 7, thumbHeight);
            } else {
                g.setColor(40, 40, 100);
                g.fillRect(this.screenWidth - 7, thumbTop, 7, thumbHeight);
                g.setColor(25, 25, 80);
                g.drawLine(this.screenWidth - 7, thumbTop + thumbHeight - 1, this.screenWidth - 7, thumbTop + thumbHeight - 1);
                g.drawLine(this.screenWidth - 1, thumbTop, this.screenWidth - 1, thumbTop + thumbHeight - 1);
                g.setColor(65, 65, 135);
                g.drawLine(this.screenWidth - 7, thumbTop, this.screenWidth - 1, thumbTop);
                g.drawLine(this.screenWidth - 7, thumbTop, this.screenWidth - 7, thumbTop + thumbHeight - 1);
            }
        }

    }

    /**
     * Draws icon 9 in the screen centre over the back buffer. Callers repaint and service repaints
     * immediately so it shows before a blocking step such as sending an SMS or waiting for
     * playback to stop.
     */
    private void drawWaitIcon(Graphics c) {
        c.drawImage(Icon.get(9), this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Records which zone was pressed so pointerReleased can fire an action only if the release
     * lands in the same zone. Writing -1000 to repeatKey cancels key repeat, as keyReleased does.
     */
    protected final void pointerPressed(int x, int y) {
        this.pointerState = 1;
        this.midlet.repeatKey = -1000;
        // A height change, for example after rotation, rebuilds the back buffer and row metrics
        // with the same rules as the constructor before the touch is interpreted.
        if (this.getHeight() != this.screenHeight) {
            this.screenWidth = this.getWidth();
            this.screenHeight = this.getHeight();
            this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
            this.backGraphics = this.backBuffer.getGraphics();
            if (this.fontStyle == 0) {
                this.rowHeight = Task.max(this.boldFont.getHeight() + 3, 25);
            } else if (this.fontStyle == 4) {
                this.rowHeight = Task.max(this.boldFont.getHeight() + 3 + this.boldFont.getHeight() / 3, 25);
            } else {
                this.rowHeight = Task.max(this.boldFont.getHeight() + 3 + 1, 25);
            }

            this.listHeight = this.screenHeight - 2 * this.rowHeight;
            Screen.width = this.screenWidth;
            Menu.visibleRows = this.listHeight / this.rowHeight;
        }

        switch(this.menuMode) {
        case 1:
            Menu menu = (Menu)this.menuStack.lastElement();
            if (y > this.rowHeight + this.listHeight - 3) {
                // Without a centre icon the bottom bar splits at the middle. With one, a 16-pixel
                // band around the centre becomes zone 22.
                if (menu.centerIcon() == 0) {
                    if (x < this.screenWidth / 2) {
                        this.pointerState = 21;
                    } else {
                        this.pointerState = 23;
                    }

                    return;
                }

                if (x < this.screenWidth / 2 - 8) {
                    this.pointerState = 21;
                } else if (x > this.screenWidth / 2 + 8) {
                    this.pointerState = 23;
                } else {
                    this.pointerState = 22;
                }

                return;
            }

            // Only touches on drawn rows select. y / rowHeight is already 1-based because rows
            // start below the title: with 25-pixel rows, y = 60 and first 0 select row 2.
            if (y >= this.rowHeight && (menu.itemCount() - menu.firstVisible()) * this.rowHeight + this.rowHeight - 1 > y) {
                this.pointerState = 24;
                this.dragStartY = y;
                this.dragging = false;
                menu.select(menu.firstVisible() + y / this.rowHeight);
                // The new highlight is drawn and painted immediately so it shows before the
                // preview vibration starts.
                this.drawMenu(this.backGraphics, menu);
                this.repaint();
                this.serviceRepaints();
                // On menus with a centre icon a press starts a preview on vibrationThread, only
                // when none is running and the task's status is -1. The press position is handed
                // to the task.
                if (menu.centerIcon() != 0 && !this.vibrationThread.isAlive() && this.vibrationRunnable.status == -1) {
                    this.vibrationRunnable.status = 1;
                    this.vibrationRunnable.pressX = x;
                    this.vibrationRunnable.pressY = y;
                    this.vibrationThread = new Thread(this.vibrationRunnable);
                    this.vibrationThread.start();
                }
            } else if (y < this.rowHeight && x > this.screenWidth / 2 && (this.accountType == 3 || this.accountType == 4) && this.getWidth() > this.getHeight()) {
                this.pointerState = 101;
            }
            break;
        case 3:
            if (y > this.rowHeight + this.listHeight - 3) {
                if (x < this.screenWidth / 2) {
                    this.pointerState = 21;
                } else {
                    this.pointerState = 23;
                }

                return;
            }

            if (y >= this.rowHeight) {
                this.pointerState = 24;
                Menu choice = (Menu)this.menuStack.lastElement();
                int spacing;
                // Mode 3 splits the area below the title into three equal bands, and into thirds
                // of the space between the bars when a bottom bar exists. Pressing a band other
                // than the selected one sends one up (-1) or down (-2) key according to this
                // table, instead of selecting.
                if (this.hasBottomBar) {
                    spacing = (this.screenHeight - this.rowHeight - this.rowHeight) / 3;
                } else {
                    spacing = (this.screenHeight - this.rowHeight) / 3;
                }

                int row;
                if ((row = (y - this.rowHeight) / spacing + 1) == 1) {
                    if (choice.selected() == 2) {
                        this.handleKey(-1);
                        return;
                    }

                    if (choice.selected() == 3) {
                        this.handleKey(-2);
                        return;
                    }
                } else if (row == 2) {
                    if (choice.selected() == 1) {
                        this.handleKey(-2);
                        return;
                    }

                    if (choice.selected() == 3) {
                        this.handleKey(-1);
                        return;
                    }
                } else if (row == 3) {
                    if (choice.selected() == 1) {
                        this.handleKey(-1);
                        return;
                    }

                    if (choice.selected() == 2) {
                        this.handleKey(-2);
                        return;
                    }
                }
            }
            break;
        case 4:
            if (y > this.rowHeight + this.listHeight - 3) {
                if (x < this.screenWidth / 2) {
                    this.pointerState = 21;
                } else {
                    this.pointerState = 23;
                }

                return;
            }

            // Mode 4 screens only scroll by dragging; a body press just records the drag start.
            if (y < this.rowHeight && x > this.screenWidth / 2 && (this.accountType == 3 || this.accountType == 4) && this.getWidth() > this.getHeight()) {
                this.pointerState = 101;
                return;
            }

            this.pointerState = 24;
            this.dragStartY = y;
            break;
        case 5:
            // Modes 5 and 6 treat the bottom strip as soft keys only when hasBottomBar is set;
            // otherwise the text area reaches the bottom.
            if (this.hasBottomBar && y > this.rowHeight + this.listHeight - 3) {
                if (x < this.screenWidth / 2) {
                    this.pointerState = 21;
                } else {
                    this.pointerState = 23;
                }

                return;
            }

            if (y >= this.rowHeight) {
                this.dragging = false;
                this.pointerState = 24;
            }
            break;
        case 6:
            if (this.hasBottomBar && y > this.rowHeight + this.listHeight - 3) {
                if (x < this.screenWidth / 2) {
                    this.pointerState = 21;
                } else {
                    this.pointerState = 23;
                }

                return;
            }

            if (y >= this.rowHeight) {
                this.dragging = false;
                this.pointerState = 24;
            }
            break;
        default:
            break;
        }

    }

    protected final void pointerDragged(int x, int y) {
        switch(this.menuMode) {
        case 1:
            // Dragging a pressed row onto another row while the preview runs sets the task's
            // request to 2, the same value release uses to end the preview.
            if (this.pointerState == 24 && this.vibrationThread.isAlive() && ((Menu)this.menuStack.lastElement()).selected() != ((Menu)this.menuStack.lastElement()).firstVisible() + y / this.rowHeight) {
                this.vibrationRunnable.request = 2;
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.repaint();
            }

            if (this.pointerState == 24) {
                Menu menu = (Menu)this.menuStack.lastElement();
                // Dragging down by more than a row reveals the previous row, dragging up the next.
                // Each step resets the anchor and is bounded by 0 and itemCount - visibleRows.
                if (y - this.dragStartY > this.rowHeight) {
                    this.dragStartY = y;
                    this.dragging = true;
                    if (menu.firstVisible() > 0) {
                        menu.setFirstVisible(menu.firstVisible() - 1);
                        this.drawMenu(this.backGraphics, menu);
                        this.repaint();
                    }
                } else if (this.dragStartY - y > this.rowHeight) {
                    this.dragStartY = y;
                    this.dragging = true;
                    if (menu.firstVisible() < menu.itemCount() - Menu.visibleRows) {
                        menu.setFirstVisible(menu.firstVisible() + 1);
                        this.drawMenu(this.backGraphics, menu);
                        this.repaint();
                    }
                }
            }
            break;
        case 4:
        case 5:
        case 6:
            if (this.pointerState == 24) {
                // Modes 4 and 5 scroll currentScreen; mode 6 scrolls secondScreen with its own
                // line height and bounds.
                if (this.menuMode != 6) {
                    if (y - this.dragStartY > this.currentScreen.lineHeight()) {
                        this.dragStartY = y;
                        if (this.currentScreen.firstLine() > 0) {
                            this.currentScreen.setFirstLine(this.currentScreen.firstLine() - 1);
                            this.dragging = true;
                            this.drawScreen(this.backGraphics, this.currentScreen);
                            this.repaint();
                        }
                    } else if (this.dragStartY - y > this.currentScreen.lineHeight()) {
                        this.dragStartY = y;
                        if (this.currentScreen.firstLine() < this.currentScreen.lineCount() - this.currentScreen.visibleLines()) {
                            this.dragging = true;
                            this.currentScreen.setFirstLine(this.currentScreen.firstLine() + 1);
                            this.drawScreen(this.backGraphics, this.currentScreen);
                            this.repaint();
                        }
                    }
                } else if (y - this.dragStartY > this.secondScreen.lineHeight()) {
                    this.dragStartY = y;
                    if (this.secondScreen.firstLine() > 0) {
                        this.dragging = true;
                        this.secondScreen.setFirstLine(this.secondScreen.firstLine() - 1);
                        this.drawScreen(this.backGraphics, this.secondScreen);
                        this.repaint();
                    }
                } else if (this.dragStartY - y > this.secondScreen.lineHeight()) {
                    this.dragStartY = y;
                    if (this.secondScreen.firstLine() < this.secondScreen.lineCount() - this.secondScreen.visibleLines()) {
                        this.dragging = true;
                        this.secondScreen.setFirstLine(this.secondScreen.firstLine() + 1);
                        this.drawScreen(this.backGraphics, this.secondScreen);
                        this.repaint();
                    }
                }
            }
            break;
        default:
            break;
        }

    }

    /**
     * Turns a touch into a key only if the release is in the zone recorded on press, so sliding
     * off a button cancels it. -6 is the left soft key or select, -5 the centre key, -7 the right
     * soft key.
     */
    protected final void pointerReleased(int x, int y) {
        switch(this.menuMode) {
        case 1:
            Menu menu = (Menu)this.menuStack.lastElement();
            if (this.pointerState == 21 && menu.centerIcon() == 0 && y > this.rowHeight + this.listHeight - 3 && x < this.screenWidth / 2) {
                this.handleKey(-6);
            } else if (this.pointerState == 21 && menu.centerIcon() != 0 && y > this.rowHeight + this.listHeight - 3 && x < this.screenWidth / 2 - 8) {
                this.handleKey(-6);
            } else if (this.pointerState == 22 && menu.centerIcon() != 0 && y > this.rowHeight + this.listHeight - 3 && x >= this.screenWidth / 2 - 8 && x <= this.screenWidth / 2 + 8) {
                this.handleKey(-5);
            } else if (this.pointerState == 23 && menu.centerIcon() == 0 && y > this.rowHeight + this.listHeight - 3 && x > this.screenWidth / 2) {
                // In the landscape layout the right slot shows the left label, so a right-zone tap
                // sends -6 instead of -7.
                if (this.accountType != 3 && this.accountType != 4 || this.getWidth() <= this.getHeight()) {
                    this.handleKey(-7);
                } else {
                    this.handleKey(-6);
                }
            } else if (this.pointerState == 23 && menu.centerIcon() != 0 && y > this.rowHeight + this.listHeight - 3 && x > this.screenWidth / 2 + 8) {
                this.handleKey(-7);
            } else if (this.pointerState == 24 && !this.dragging && y >= this.rowHeight && x < this.screenWidth - this.screenWidth / 7 && (menu.itemCount() - menu.firstVisible()) * this.rowHeight + this.rowHeight - 1 > y && menu.selected() == menu.firstVisible() + y / this.rowHeight) {
                if (menu.centerIcon() == 0) {
                    this.handleKey(-6);
                } else {
                    this.vibrationRunnable.request = 2;
                    this.handleKey(-5);
                }
            } else if (this.pointerState == 101 && y < this.rowHeight && x > this.screenWidth / 2 && (this.accountType == 3 || this.accountType == 4) && this.getWidth() > this.getHeight()) {
                this.handleKey(-7);
            }

            // Any running preview is asked to stop on release, whatever zone was touched.
            if (this.vibrationThread.isAlive()) {
                this.vibrationRunnable.request = 2;
            }

            this.dragging = false;
            break;
        case 3:
            Menu choice = (Menu)this.menuStack.lastElement();
            if (this.pointerState == 21 && y > this.rowHeight + this.listHeight - 3 && x < this.screenWidth / 2) {
                this.handleKey(-6);
            } else if (this.pointerState == 23 && y > this.rowHeight + this.listHeight - 3 && x > this.screenWidth / 2) {
                if (this.accountType != 3 && this.accountType != 4 || this.getWidth() <= this.getHeight()) {
                    this.handleKey(-7);
                } else {
                    this.handleKey(-6);
                }
            } else if (this.pointerState == 24 && y >= this.rowHeight) {
                int spacing;
                if (this.hasBottomBar) {
                    spacing = (this.screenHeight - this.rowHeight - this.rowHeight) / 3;
                } else {
                    spacing = (this.screenHeight - this.rowHeight) / 3;
                }

                // In mode 3 a tap selects only when it lands on the band of the already selected
                // item; otherwise the press already moved the selection.
                if (choice.selected() == (y - this.rowHeight) / spacing + 1) {
                    this.handleKey(-6);
                }
            }
            break;
        case 4:
        case 5:
        case 6:
            if (this.pointerState == 21 && y > this.rowHeight + this.listHeight - 3 && x < this.screenWidth / 2) {
                this.handleKey(-6);
            } else if (this.pointerState == 23 && y > this.rowHeight + this.listHeight - 3 && x > this.screenWidth / 2) {
                this.handleKey(-7);
            } else if (this.pointerState == 24 && y > this.rowHeight && (y < this.rowHeight + this.listHeight || !this.hasBottomBar) && !this.dragging && (this.menuMode == 5 || this.menuMode == 6)) {
                this.handleKey(-6);
                this.dragging = false;
            } else if (this.pointerState == 101 && y < this.rowHeight && x > this.screenWidth / 2 && (this.accountType == 3 || this.accountType == 4) && this.getWidth() > this.getHeight()) {
                this.handleKey(-7);
            }
            break;
        default:
            break;
        }

        // Returning to 0 lets keyPressed accept keys again.
        this.pointerState = 0;
    }

    /**
     * Rebuilds the layout for a new canvas size, using a minimum row height of 16. Each existing
     * Screen is recreated with the new geometry and the same texts and labels, then the visible
     * view is redrawn.
     */
    protected final void sizeChanged(int w, int h) {
        if (this.screenWidth != this.getWidth() || this.screenHeight != this.getHeight()) {
            this.screenWidth = this.getWidth();
            this.screenHeight = this.getHeight();
            this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
            this.backGraphics = this.backBuffer.getGraphics();
            if (this.fontStyle == 0) {
                this.rowHeight = Task.max(this.boldFont.getHeight() + 3, 16);
            } else if (this.fontStyle == 4) {
                this.rowHeight = Task.max(this.boldFont.getHeight() + 3 + this.boldFont.getHeight() / 3, 16);
            } else {
                this.rowHeight = Task.max(this.boldFont.getHeight() + 3 + 1, 16);
            }

            this.listHeight = this.screenHeight - 2 * this.rowHeight;
            Screen.width = this.screenWidth;
            Menu.visibleRows = this.listHeight / this.rowHeight;
            if (this.currentScreen != null) {
                if (this.currentScreen.font() == this.normalFont) {
                    this.currentScreen = new Screen(this.currentScreen.titleIcon(), this.currentScreen.title(), this.currentScreen.titleRight(), this.currentScreen.leftLabel(), this.currentScreen.centerIcon(), this.currentScreen.rightLabel(), this.currentScreen.text(), this.currentScreen.font(), this.rowHeight, this.listHeight);
                } else {
                    int titleIcon = this.currentScreen.titleIcon();
                    String title = this.currentScreen.title();
                    String titleRight = this.currentScreen.titleRight();
                    String leftLabel = this.currentScreen.leftLabel();
                    int centerIcon = this.currentScreen.centerIcon();
                    String rightLabel = this.currentScreen.rightLabel();
                    String text = this.currentScreen.text();
                    // Compact layout gives currentScreen the upper half of the area. With
                    // listHeight 270 and a bottom bar it gets 135 pixels, and secondScreen starts
                    // 136 pixels below the title with the remaining 134.
                    if (this.compactLayout && this.hasBottomBar) {
                        this.currentScreen = new Screen(titleIcon, title, titleRight, leftLabel, centerIcon, rightLabel, text, this.smallFont, this.rowHeight, this.listHeight / 2);
                    } else if (this.compactLayout) {
                        this.currentScreen = new Screen(titleIcon, title, titleRight, leftLabel, centerIcon, rightLabel, text, this.smallFont, this.rowHeight, (this.listHeight + this.rowHeight) / 2);
                    } else if (this.hasBottomBar) {
                        this.currentScreen = new Screen(titleIcon, title, titleRight, leftLabel, centerIcon, rightLabel, text, this.smallFont, this.rowHeight, this.listHeight);
                    } else {
                        this.currentScreen = new Screen(titleIcon, title, titleRight, leftLabel, centerIcon, rightLabel, text, this.smallFont, this.rowHeight, this.listHeight + this.rowHeight);
                    }
                }
            }

            if (this.secondScreen != null) {
                int titleIcon = this.secondScreen.titleIcon();
                String title = this.secondScreen.title();
                String titleRight = this.secondScreen.titleRight();
                String leftLabel = this.secondScreen.leftLabel();
                int centerIcon = this.secondScreen.centerIcon();
                String rightLabel = this.secondScreen.rightLabel();
                String text = this.secondScreen.text();
                if (this.compactLayout && this.hasBottomBar) {
                    this.secondScreen = new Screen(titleIcon, title, titleRight, leftLabel, centerIcon, rightLabel, text, this.smallFont, this.rowHeight + this.listHeight / 2 + 1, this.listHeight - this.listHeight / 2 - 1);
                } else if (this.compactLayout) {
                    this.secondScreen = new Screen(titleIcon, title, titleRight, leftLabel, centerIcon, rightLabel, text, this.smallFont, this.rowHeight + (this.listHeight + this.rowHeight) / 2 + 1, this.listHeight + this.rowHeight - (this.listHeight + this.rowHeight) / 2 - 1);
                } else if (this.hasBottomBar) {
                    this.secondScreen = new Screen(titleIcon, title, titleRight, leftLabel, centerIcon, rightLabel, text, this.smallFont, this.rowHeight, this.listHeight);
                } else {
                    this.secondScreen = new Screen(titleIcon, title, titleRight, leftLabel, centerIcon, rightLabel, text, this.smallFont, this.rowHeight, this.listHeight + this.rowHeight);
                }
            }

            if (this.errorScreen != null) {
                this.errorScreen = new Screen(this.errorScreen.titleIcon(), this.errorScreen.title(), this.errorScreen.titleRight(), this.errorScreen.leftLabel(), this.errorScreen.centerIcon(), this.errorScreen.rightLabel(), this.errorScreen.text(), this.errorScreen.font(), this.rowHeight, this.listHeight);
            }

            // A down then an up key makes the active handler redraw its menu or screen with the
            // new metrics.
            this.handleKey(-2);
            this.handleKey(-1);
            // the playing and error screens do not redraw on up/down
            if (this.screenId == 11 || this.screenId == 21 || this.screenId == 304) {
                this.drawScreen(this.backGraphics, this.currentScreen);
                this.repaint();
            } else if (this.screenId == 1000) {
                this.drawScreen(this.backGraphics, this.errorScreen);
                this.repaint();
            }
        }
    }

    protected final void keyReleased(int key) {
        this.midlet.repeatKey = -1000;
    }

    /**
     * Maps device-specific key codes onto the set handleKey understands: -1 up, -2 down, -5
     * centre, -6 left soft, -7 right soft, -11 back. A -6 that reports the game action DOWN is
     * treated as down.
     */
    protected final void keyPressed(int key) {
        if (this.ready) {
            int mapped = key;
            if (key == -6) {
                try {
                    if (this.getGameAction(key) == Canvas.DOWN) {
                        mapped = -2;
                    }
                } catch (Exception e) {
                }
            }

            if (key == -21) {
                mapped = -6;
            }

            if (key == -10) {
                mapped = -6;
            }

            if (key == -20) {
                mapped = -5;
            }

            if (key == -22) {
                mapped = -7;
            }

            if (key == -9999) {
                mapped = -11;
            }

            if (key == -8) {
                mapped = -11;
            }

            if (key == -30) {
                mapped = -1;
            }

            if (key == -31) {
                mapped = -2;
            }

            key = mapped;
        }

        // Keys are ignored while a touch is in progress. Up and down start the MIDlet's repeat
        // thread with the key, unless one is already running.
        if (this.pointerState == 0) {
            if (key == -1 || key == -2) {
                if (!this.midlet.repeatThread.isAlive()) {
                    this.midlet.repeatKey = key;
                    this.midlet.repeatThread = new Thread(this.midlet);
                    this.midlet.repeatThread.start();
                }

                // A size change seen on up or down rebuilds the buffer and metrics before the key
                // is handled, with the same rules as the constructor.
                if (this.getHeight() != this.screenHeight) {
                    this.screenWidth = this.getWidth();
                    this.screenHeight = this.getHeight();
                    this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
                    this.backGraphics = this.backBuffer.getGraphics();
                    if (this.fontStyle == 0) {
                        this.rowHeight = Task.max(this.boldFont.getHeight() + 3, 25);
                    } else if (this.fontStyle == 4) {
                        this.rowHeight = Task.max(this.boldFont.getHeight() + 3 + this.boldFont.getHeight() / 3, 25);
                    } else {
                        this.rowHeight = Task.max(this.boldFont.getHeight() + 3 + 1, 25);
                    }

                    this.listHeight = this.screenHeight - 2 * this.rowHeight;
                    Screen.width = this.screenWidth;
                    Menu.visibleRows = this.listHeight / this.rowHeight;
                }
            }

            this.handleKey(key);
        }

    }

    /**
     * Central dispatcher. It reads screenId and the canonical key, changes menus, screens,
     * purchase state and playback, then redraws the back buffer and calls showScreen or repaint.
     */
    final void handleKey(int key) {
        int selected;
        int mode;
        switch(this.screenId) {
        case 0:
            switch(key) {
            case -6:
            case -5:
                selected = ((Menu)this.menuStack.lastElement()).selected();
                // The short root menu has no "Make combinations", so its rows 3 and 4 become 4 and
                // 5. For example, "About" at row 3 on a locked app is handled as case 4.
                if ((!this.fullVersion || this.accountType == 3) && selected >= 3) {
                    ++selected;
                }

                switch(selected) {
                case 1:
                    this.screenId = 10;
                    this.menuStack.addElement(new Menu(0, "Basic vibrations", null, this.selectLabel, 0, this.backLabel, new Icon[0]));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, "Continuous................................................................................................................................."));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(4, "Continuous"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, ""));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, "Slowest................................................................................................................................."));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(5, "Slowest 1"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(5, "Slowest 2"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(5, "Slowest 3"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(5, "Slowest 4"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, ""));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, "Slow................................................................................................................................."));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(6, "Slow 1"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(6, "Slow 2"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(6, "Slow 3"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(6, "Slow 4"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, ""));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, "Middle................................................................................................................................."));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(7, "Middle 1"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(7, "Middle 2"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(7, "Middle 3"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(7, "Middle 4"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, ""));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, "Fast................................................................................................................................."));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(8, "Fast 1"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(8, "Fast 2"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(8, "Fast 3"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(8, "Fast 4"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, ""));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, "Faster................................................................................................................................."));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(9, "Faster 1"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(9, "Faster 2"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(9, "Faster 3"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(9, "Faster 4"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, ""));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, "Fastest................................................................................................................................."));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(10, "Fastest 1"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(10, "Fastest 2"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(10, "Fastest 3"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(10, "Fastest 4"));
                    ((Menu)this.menuStack.lastElement()).move(-2);
                    // The list alternates a dotted header row, entries with icon ids 4 to 10, and
                    // an empty spacer row. The move(-2) after building steps from the first header
                    // to "Continuous" at row 2, so the selection starts on a playable entry.
                    this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                    this.showScreen(10, 1);
                    break;
                case 2:
                    this.screenId = 20;
                    this.menuStack.addElement(new Menu(0, "Changing vibrations", null, this.selectLabel, 0, this.backLabel, new Icon[0]));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, "Slowing down................................................................................................................................."));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(11, "Slowing down 1"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(11, "Slowing down 2"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(11, "Slowing down 3"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(11, "Slowing down 4"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, ""));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, "Speeding up................................................................................................................................."));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(12, "Speeding up 1"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(12, "Speeding up 2"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(12, "Speeding up 3"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(12, "Speeding up 4"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, ""));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, "Random................................................................................................................................."));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(13, "Random 1"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(13, "Random 2"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(13, "Random 3"));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(13, "Random 4"));
                    ((Menu)this.menuStack.lastElement()).move(-2);
                    // The changing list has three groups of four entries, at rows 2–5, 8–11 and
                    // 14–17, each preceded by a header and separated by spacers.
                    this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                    this.showScreen(20, 1);
                    break;
                case 3:
                    this.screenId = 300;
                    this.menuStack.addElement(new Menu(0, "Make combinations", null, this.selectLabel, 0, this.backLabel, new Icon[0]));

                    // One "Custom n" row per purchased mode plus one more for the next,
                    // purchasable slot.
                    for(int index = 0; index < this.customCount + 1; ++index) {
                        ((Menu)this.menuStack.lastElement()).add(new Icon(17, new StringBuffer().append("Custom ").append(index + 1).toString()));
                    }

                    this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                    this.showScreen(300, 1);
                    break;
                case 4:
                    this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, null, new StringBuffer().append("Created by Demo Software").append(this.newline).append(this.newline).append("Contact:").append(this.newline).append("support@massager.example").toString(), this.normalFont, this.rowHeight, this.listHeight);
                    this.drawScreen(this.backGraphics, this.currentScreen);
                    this.showScreen(2, 0);
                    break;
                case 5:
                    // Exit ends the MIDlet directly, without saving first.
                    this.midlet.notifyDestroyed();
                    return;
                default:
                    return;
                }

                return;
            case -2:
            case -1:
                ((Menu)this.menuStack.lastElement()).move(key);
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.repaint();
                return;
            default:
                return;
            }
        case 2:
            this.handleInfoKey(key);
            return;
        case 3:
            switch(key) {
            case -11:
            // The launch offer's right label is Exit, so declining or Back closes the app.
            case -7:
                this.midlet.notifyDestroyed();
                break;
            case -6:
            case -5:
                this.drawWaitIcon(this.backGraphics);
                this.repaint();
                this.serviceRepaints();
                String[] params = SmsConfig.params();
                // The wait icon is painted before sending, because opening the connection and
                // sending can block. On success the outcome depends on the country code: "US" and
                // "HK" need the code that comes back by SMS and go to the password screen, while
                // other codes unlock immediately.
                if (this.sendSms(params[0], params[1])) {
                    if (!SmsConfig.params()[3].equals("US") && !SmsConfig.params()[3].equals("HK")) {
                        this.fullVersion = true;
                        this.storage.save();
                        this.menuStack.removeAllElements();
                        this.menuStack.addElement(new Menu(0, "Body Massager", null, this.selectLabel, 0, null, new Icon[]{new Icon(1, "Basic vibrations"), new Icon(7, "Changing vibrations"), new Icon(16, "Make combinations"), new Icon(15, "About"), new Icon(3, "Exit")}));
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, null, "Thanks. All prepared vibration modes activated.", this.normalFont, this.rowHeight, this.listHeight);
                        this.drawScreen(this.backGraphics, this.currentScreen);
                        this.showScreen(2, 1);
                    } else {
                        // For "US" and "HK" the app is marked unlocked and confirmation pending,
                        // and both flags are saved before the password screen appears, so a
                        // restart resumes at that screen.
                        this.fullVersion = true;
                        this.confirmPending = true;
                        this.storage.save();
                        this.menuStack.removeAllElements();
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, this.exitLabel, new StringBuffer().append("You have been asked to confirm your purchase. After confirming (replying) you will receive sms with your password.").append(this.newline).append("Retype the password now to finish activation.").toString(), this.normalFont, this.rowHeight, this.listHeight);
                        this.drawScreen(this.backGraphics, this.currentScreen);
                        this.showScreen(4, 1);
                    }
                } else {
                    // A failed send keeps the user on an offer screen (id 3) with a hint about
                    // messaging permissions. Ok retries and Exit quits.
                    this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, this.exitLabel, "Could not send the message. Please enable 'Messaging permissions' of this app and  try again.", this.normalFont, this.rowHeight, this.listHeight);
                    this.drawScreen(this.backGraphics, this.currentScreen);
                    this.showScreen(3, 1);
                }
                break;
            case -2:
            case -1:
                this.currentScreen.scroll(key);
                this.drawScreen(this.backGraphics, this.currentScreen);
                this.repaint();
                break;
            default:
                break;
            }

            return;
        case 4:
            switch(key) {
            case -11:
            case -7:
                this.midlet.notifyDestroyed();
                break;
            case -6:
            case -5:
                this.passwordBox = new TextBox("Password", null, 32, TextField.ANY);
                this.passwordBox.addCommand(this.okCommand);
                this.passwordBox.addCommand(this.backCommand);
                this.passwordBox.setCommandListener(this);
                this.midlet.display.setCurrent(this.passwordBox);
                break;
            case -2:
            case -1:
                this.currentScreen.scroll(key);
                this.drawScreen(this.backGraphics, this.currentScreen);
                this.repaint();
                break;
            default:
                break;
            }

            return;
        case 10:
            switch(key) {
            case -11:
            case -7:
                this.screenId = 0;
                this.menuStack.removeElementAt(this.menuStack.size() - 1);
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.showScreen(0, -1);
                break;
            case -6:
            case -5:
                // In a locked app with SMS parameters, every row past 2 leads to the offer screen
                // instead of playing. Row 2 ("Continuous") plays for free.
                if (((Menu)this.menuStack.lastElement()).selected() > 2 && !this.fullVersion && SmsConfig.params() != null) {
                    String[] params = SmsConfig.params();
                    String offer = new StringBuffer().append("To activate all 37 listed vibration modes forever it is necessary this app sends sms '").append(params[0]).append("' to ").append(params[1]).append(" price ").append(params[2]).append(" ").append(this.newline).append("Send now?").append(this.newline).append(this.newline).append("(").append(params[2]).append(" is the final price you will pay to enable all 37 listed vibration modes forever.)").toString();
                    if (SmsConfig.params()[3].equals("FR")) {
                        this.currentScreen = new Screen(21, null, null, this.yesLabel, 0, this.noLabel, offer, this.normalFont, this.rowHeight, this.listHeight);
                    } else if (SmsConfig.params()[3].equals("US")) {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, new StringBuffer().append(offer).append(this.newline).append(this.newline).append(this.newline).append("Complete terms:").append(this.newline).append("Cost is ").append(params[2]).append(". Msg rates may apply. This is not a subscription service. The charges will be billed to your wireless phone bill or deducted from your prepaid balance. You confirm you have read and agree to this Terms and Conditions, and are the owner of the phone. If you are under 18, you confirm that you have parental permission to incur these charges. You may stop the service by sending 'stop' to 55500. Supported carriers: AT&T, Sprint, T-mobile, Verizon, Alltel, Cingular, Dobson, Nextel, Boost, Virgin mobile, Cricket, US Cellular. For information text HELP to 55500 or call us toll free at 1(555)010-0100. ").toString(), this.normalFont, this.rowHeight, this.listHeight);
                    } else if (SmsConfig.params()[3].equals("CA")) {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, new StringBuffer().append(offer).append(this.newline).append(this.newline).append(this.newline).append("Complete terms:").append(this.newline).append("Cost is ").append(params[2]).append(". Message and data rates may apply. The charges will be billed to your wireless phone bill or deducted from your prepaid balance. You confirm you have read and agreed to these Terms and Conditions, and are the owner of the phone or have permission of the owner to incur these charges. If you are under 18, you confirm that you have parental permission and consent to incur these charges. To begin, text your message to 55511. You may prevent any further messages by sending \u2018STOP\u2019 or \u2018ARRET\u2019 to short code 55511. Supported Carriers Include: Aliant Mobility, Bell Mobility, Fido, MTS, Northern Tel Mobility, Rogers Wireless, SaskTel Mobility, T\u00e9l\u00e9bec Mobilit\u00e9, TELUS Mobility and Virgin Mobile Canada. For information text \u2018HELP\u2019, \u2018AIDE\u2019 or \u2018INFO\u2019 to short code 55511 or call us toll free at +1 555 010 0199.").toString(), this.normalFont, this.rowHeight, this.listHeight);
                    } else {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, offer, this.normalFont, this.rowHeight, this.listHeight);
                    }

                    this.drawScreen(this.backGraphics, this.currentScreen);
                    this.showScreen(30, 1);
                    // The first shown offer is persisted, which makes later launches start with
                    // the offer screen.
                    if (!this.priceShown) {
                        this.priceShown = true;
                        this.storage.save();
                    }
                    return;
                }

                // list rows (headers and spacers skipped) mapped to vibration modes
                mode = 2;
                // Row 11 ("Slow 1") gives mode 7 and row 38 ("Fastest 4") gives mode 26. A row
                // with no case keeps mode 2.
                switch(((Menu)this.menuStack.lastElement()).selected()) {
                case 2:
                    mode = 2;
                    break;
                case 5:
                    mode = 3;
                    break;
                case 6:
                    mode = 4;
                    break;
                case 7:
                    mode = 5;
                    break;
                case 8:
                    mode = 6;
                    break;
                case 11:
                    mode = 7;
                    break;
                case 12:
                    mode = 8;
                    break;
                case 13:
                    mode = 9;
                    break;
                case 14:
                    mode = 10;
                    break;
                case 17:
                    mode = 11;
                    break;
                case 18:
                    mode = 12;
                    break;
                case 19:
                    mode = 13;
                    break;
                case 20:
                    mode = 14;
                    break;
                case 23:
                    mode = 15;
                    break;
                case 24:
                    mode = 16;
                    break;
                case 25:
                    mode = 17;
                    break;
                case 26:
                    mode = 18;
                    break;
                case 29:
                    mode = 19;
                    break;
                case 30:
                    mode = 20;
                    break;
                case 31:
                    mode = 21;
                    break;
                case 32:
                    mode = 22;
                    break;
                case 35:
                    mode = 23;
                    break;
                case 36:
                    mode = 24;
                    break;
                case 37:
                    mode = 25;
                    break;
                case 38:
                    mode = 26;
                    break;
                default:
                    break;
                }

                // A single-mode sequence with a repeat count of 100000, stopped through
                // stopRequest when the user presses a key.
                this.sequenceRunnable.modes = new int[]{mode};
                this.sequenceRunnable.repeats = new int[]{100000};
                this.sequenceThread = new Thread(this.sequenceRunnable);
                this.sequenceThread.start();
                if (!this.fullVersion) {
                    this.currentScreen = new Screen(0, "Info", null, this.okLabel, 0, null, new StringBuffer().append("Vibrating..").append(this.newline).append(this.newline).append("Press Ok to stop.").toString(), this.normalFont, this.rowHeight, this.listHeight);
                } else {
                    this.currentScreen = new Screen(0, "Info", null, this.okLabel, 0, null, new StringBuffer().append("Vibrating..").append(this.newline).append("Press Ok to stop.").append(this.newline).append(this.newline).append("Become our fan at:").append(this.newline).append("fans.example/massager").append(this.newline).append("and win a prize every month!").toString(), this.normalFont, this.rowHeight, this.listHeight);
                }

                this.drawScreen(this.backGraphics, this.currentScreen);
                // Direction 0 shows the playing screen without a slide. Any of the four keys on it
                // stops playback and returns to the list.
                this.showScreen(11, 0);
                return;
            case -2:
                // skip header and spacer rows
                if (((Menu)this.menuStack.lastElement()).selected() == 38) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 2) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 8) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 14) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 20) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 26) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 32) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                }

                ((Menu)this.menuStack.lastElement()).move(key);
                // Down from row 8 ("Slowest 4") takes three moves, past spacer 9 and header 10,
                // and lands on row 11 ("Slow 1"). From row 2 it lands on row 5. Row 38, the last
                // entry, gets one extra move.
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.repaint();
                return;
            case -1:
                // Up from an entry that follows a header, such as row 5, takes three moves back to
                // the previous group's last entry, row 2. Row 2 gets one extra move.
                if (((Menu)this.menuStack.lastElement()).selected() == 2) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 5) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 11) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 17) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 23) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 29) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 35) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                }

                ((Menu)this.menuStack.lastElement()).move(key);
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.repaint();
                return;
            default:
                break;
            }

            return;
        case 11:
            this.handleBasicPlayingKey(key);
            return;
        case 20:
            switch(key) {
            case -11:
            case -7:
                this.menuStack.removeElementAt(this.menuStack.size() - 1);
                this.screenId = 0;
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.showScreen(0, -1);
                break;
            case -6:
            case -5:
                if (((Menu)this.menuStack.lastElement()).selected() > 2 && !this.fullVersion && SmsConfig.params() != null) {
                    String[] params = SmsConfig.params();
                    String offer = new StringBuffer().append("To activate all 37 listed vibration modes forever it is necessary this app sends sms '").append(params[0]).append("' to ").append(params[1]).append(" price ").append(params[2]).append(" ").append(this.newline).append("Send now?").append(this.newline).append(this.newline).append("(").append(params[2]).append(" is the final price you will pay to enable all 37 listed vibration modes forever.)").toString();
                    if (SmsConfig.params()[3].equals("FR")) {
                        this.currentScreen = new Screen(21, null, null, this.yesLabel, 0, this.noLabel, offer, this.normalFont, this.rowHeight, this.listHeight);
                    } else if (SmsConfig.params()[3].equals("US")) {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, new StringBuffer().append(offer).append(this.newline).append(this.newline).append(this.newline).append("Complete terms:").append(this.newline).append("Cost is ").append(params[2]).append(". Msg rates may apply. This is not a subscription service. The charges will be billed to your wireless phone bill or deducted from your prepaid balance. You confirm you have read and agree to this Terms and Conditions, and are the owner of the phone. If you are under 18, you confirm that you have parental permission to incur these charges. You may stop the service by sending 'stop' to 55500. Supported carriers: AT&T, Sprint, T-mobile, Verizon, Alltel, Cingular, Dobson, Nextel, Boost, Virgin mobile, Cricket, US Cellular. For information text HELP to 55500 or call us toll free at 1(555)010-0100. ").toString(), this.normalFont, this.rowHeight, this.listHeight);
                    } else if (SmsConfig.params()[3].equals("CA")) {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, new StringBuffer().append(offer).append(this.newline).append(this.newline).append(this.newline).append("Complete terms:").append(this.newline).append("Cost is ").append(params[2]).append(". Message and data rates may apply. The charges will be billed to your wireless phone bill or deducted from your prepaid balance. You confirm you have read and agreed to these Terms and Conditions, and are the owner of the phone or have permission of the owner to incur these charges. If you are under 18, you confirm that you have parental permission and consent to incur these charges. To begin, text your message to 55511. You may prevent any further messages by sending \u2018STOP\u2019 or \u2018ARRET\u2019 to short code 55511. Supported Carriers Include: Aliant Mobility, Bell Mobility, Fido, MTS, Northern Tel Mobility, Rogers Wireless, SaskTel Mobility, T\u00e9l\u00e9bec Mobilit\u00e9, TELUS Mobility and Virgin Mobile Canada. For information text \u2018HELP\u2019, \u2018AIDE\u2019 or \u2018INFO\u2019 to short code 55511 or call us toll free at +1 555 010 0199.").toString(), this.normalFont, this.rowHeight, this.listHeight);
                    } else {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, offer, this.normalFont, this.rowHeight, this.listHeight);
                    }

                    this.drawScreen(this.backGraphics, this.currentScreen);
                    this.showScreen(30, 1);
                    if (!this.priceShown) {
                        this.priceShown = true;
                        this.storage.save();
                    }
                    return;
                }

                // Changing-list rows map to modes 27 to 38 in order, for example row 8 ("Speeding
                // up 1") to mode 31.
                mode = 2;
                switch(((Menu)this.menuStack.lastElement()).selected()) {
                case 2:
                    mode = 27;
                    break;
                case 3:
                    mode = 28;
                    break;
                case 4:
                    mode = 29;
                    break;
                case 5:
                    mode = 30;
                    break;
                case 8:
                    mode = 31;
                    break;
                case 9:
                    mode = 32;
                    break;
                case 10:
                    mode = 33;
                    break;
                case 11:
                    mode = 34;
                    break;
                case 14:
                    mode = 35;
                    break;
                case 15:
                    mode = 36;
                    break;
                case 16:
                    mode = 37;
                    break;
                case 17:
                    mode = 38;
                    break;
                default:
                    break;
                }

                this.sequenceRunnable.modes = new int[]{mode};
                this.sequenceRunnable.repeats = new int[]{100000};
                this.sequenceThread = new Thread(this.sequenceRunnable);
                this.sequenceThread.start();
                if (!this.fullVersion) {
                    this.currentScreen = new Screen(0, "Info", null, this.okLabel, 0, null, new StringBuffer().append("Vibrating..").append(this.newline).append(this.newline).append("Press Ok to stop.").toString(), this.normalFont, this.rowHeight, this.listHeight);
                } else {
                    this.currentScreen = new Screen(0, "Info", null, this.okLabel, 0, null, new StringBuffer().append("Vibrating..").append(this.newline).append("Press Ok to stop.").append(this.newline).append(this.newline).append("Become our fan at:").append(this.newline).append("fans.example/massager").append(this.newline).append("and win a prize every month!").toString(), this.normalFont, this.rowHeight, this.listHeight);
                }

                this.drawScreen(this.backGraphics, this.currentScreen);
                this.showScreen(21, 0);
                return;
            case -2:
                // Down from row 5 or 11 skips a spacer and a header: from 5 it lands on row 8. Row
                // 17, the last entry, gets one extra move.
                if (((Menu)this.menuStack.lastElement()).selected() == 17) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 5) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 11) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                }

                ((Menu)this.menuStack.lastElement()).move(key);
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.repaint();
                return;
            case -1:
                if (((Menu)this.menuStack.lastElement()).selected() == 2) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 8) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                } else if (((Menu)this.menuStack.lastElement()).selected() == 14) {
                    ((Menu)this.menuStack.lastElement()).move(key);
                    ((Menu)this.menuStack.lastElement()).move(key);
                }

                ((Menu)this.menuStack.lastElement()).move(key);
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.repaint();
                return;
            default:
                break;
            }

            return;
        case 21:
            this.handleChangingPlayingKey(key);
            return;
        case 30:
            switch(key) {
            case -11:
            case -7:
                // Back from the list offer returns to the list it came from, read from the root
                // menu's selection (1 basic, 2 changing). Otherwise it redraws the top menu as the
                // root screen.
                if (((Menu)this.menuStack.elementAt(0)).selected() == 1) {
                    this.screenId = 10;
                    this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                    this.showScreen(10, -1);
                } else if (((Menu)this.menuStack.elementAt(0)).selected() == 2) {
                    this.screenId = 20;
                    this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                    this.showScreen(20, -1);
                } else {
                    this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                    this.showScreen(0, -1);
                }
                break;
            case -6:
            case -5:
                this.drawWaitIcon(this.backGraphics);
                this.repaint();
                this.serviceRepaints();
                String[] params = SmsConfig.params();
                // Same purchase handling as the launch offer, except that a failed send keeps
                // screen 30 with a Back label instead of Exit.
                if (this.sendSms(params[0], params[1])) {
                    if (!SmsConfig.params()[3].equals("US") && !SmsConfig.params()[3].equals("HK")) {
                        this.fullVersion = true;
                        this.storage.save();
                        this.menuStack.removeAllElements();
                        this.menuStack.addElement(new Menu(0, "Body  Massager", null, this.selectLabel, 0, null, new Icon[]{new Icon(1, "Basic vibrations"), new Icon(7, "Changing vibrations"), new Icon(16, "Make combinations"), new Icon(15, "About"), new Icon(3, "Exit")}));
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, null, "Thanks. All prepared vibration modes activated.", this.normalFont, this.rowHeight, this.listHeight);
                        this.drawScreen(this.backGraphics, this.currentScreen);
                        this.showScreen(2, 1);
                        return;
                    }

                    this.fullVersion = true;
                    this.confirmPending = true;
                    this.storage.save();
                    this.menuStack.removeAllElements();
                    this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, this.exitLabel, new StringBuffer().append("You have been asked to confirm your purchase. After confirming (replying) you will receive sms with your password.").append(this.newline).append("Retype the password now to finish activation.").toString(), this.normalFont, this.rowHeight, this.listHeight);
                    this.drawScreen(this.backGraphics, this.currentScreen);
                    this.showScreen(4, 1);
                    return;
                }

                this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, this.backLabel, "Could not send the message. Please enable 'Messaging permissions' of this app and  try again.", this.normalFont, this.rowHeight, this.listHeight);
                this.drawScreen(this.backGraphics, this.currentScreen);
                this.showScreen(30, 1);
                return;
            case -2:
            case -1:
                this.currentScreen.scroll(key);
                this.drawScreen(this.backGraphics, this.currentScreen);
                this.repaint();
                return;
            default:
                break;
            }

            return;
        case 300:
            this.handleCustomListKey(key);
            return;
        case 302:
            this.handleCustomMenuKey(key);
            return;
        case 304:
            this.handleCustomPlayingKey(key);
            return;
        case 306:
            this.handleEditKey(key);
            return;
        case 308:
            switch(key) {
            case -11:
            case -7:
                this.menuStack.removeElementAt(this.menuStack.size() - 1);
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.showScreen(306, -1);
                break;
            case -6:
            case -5:
                // In the picker, row n lists mode n, so the 1-based selection is the chosen mode.
                // The picker is popped first so that selected()/4 reads the Edit menu's vibration
                // row and gives the part index.
                selected = ((Menu)this.menuStack.lastElement()).selected();
                this.menuStack.removeElementAt(this.menuStack.size() - 1);
                int part = ((Menu)this.menuStack.lastElement()).selected() / 4;
                this.partValues.removeElementAt(part);
                this.partValues.insertElementAt(new Integer(selected), part);
                ((Icon)((Menu)this.menuStack.elementAt(this.menuStack.size() - 1)).items().elementAt(((Menu)this.menuStack.elementAt(this.menuStack.size() - 1)).selected() - 1)).setId(Task.modeIcon(selected));
                ((Icon)((Menu)this.menuStack.elementAt(this.menuStack.size() - 1)).items().elementAt(((Menu)this.menuStack.elementAt(this.menuStack.size() - 1)).selected() - 1)).setLabel(Task.modeName(selected));
                // The row at selected() - 1 is the vibration row itself. Its icon and label are
                // updated in place so the Edit menu need not be rebuilt.
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.showScreen(306, -1);
                break;
            case -2:
            case -1:
                ((Menu)this.menuStack.lastElement()).move(key);
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.repaint();
                break;
            default:
                break;
            }

            return;
        case 330:
            switch(key) {
            case -11:
            case -7:
                this.screenId = 300;
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.showScreen(300, -1);
                break;
            case -6:
            case -5:
                this.drawWaitIcon(this.backGraphics);
                this.repaint();
                this.serviceRepaints();
                String[] params = SmsConfig.params();
                // A successful send raises customCount and saves it, then creates storage for the
                // newly bought slot, whose number is the selected last row. "US" and "HK" also set
                // confirmPending and switch to the password screen with an empty menu stack.
                if (this.sendSms(params[0], params[1])) {
                    if (!SmsConfig.params()[3].equals("US") && !SmsConfig.params()[3].equals("HK")) {
                        this.customCount++;
                        this.storage.save();
                        this.storage.createCustom(((Menu)this.menuStack.lastElement()).selected());
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, null, "Thanks. Chosen Custom mode activated.", this.normalFont, this.rowHeight, this.listHeight);
                        this.drawScreen(this.backGraphics, this.currentScreen);
                        this.showScreen(2, 1);
                    } else {
                        this.customCount++;
                        this.confirmPending = true;
                        this.storage.save();
                        this.storage.createCustom(((Menu)this.menuStack.lastElement()).selected());
                        this.menuStack.removeAllElements();
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, this.exitLabel, new StringBuffer().append("You have been asked to confirm your purchase. After confirming (replying) you will receive sms with your password.").append(this.newline).append("Retype the password now to finish activation.").toString(), this.normalFont, this.rowHeight, this.listHeight);
                        this.drawScreen(this.backGraphics, this.currentScreen);
                        this.showScreen(4, 1);
                    }
                } else {
                    // On failure the offer is shown again as screen 330, with Back returning to
                    // the custom list.
                    this.currentScreen = new Screen(0, this.infoTitle, null, this.okLabel, 0, this.backLabel, "Could not send the message. Please enable 'Messaging permissions' of this app and  try again.", this.normalFont, this.rowHeight, this.listHeight);
                    this.drawScreen(this.backGraphics, this.currentScreen);
                    this.showScreen(330, 1);
                }

                return;
            case -2:
            case -1:
                this.currentScreen.scroll(key);
                this.drawScreen(this.backGraphics, this.currentScreen);
                this.repaint();
                return;
            default:
                break;
            }
            break;
        case 1000:
            // The error screen is final: showScreen no longer changes screenId, and only select or
            // the centre key, which exit the app, do anything.
            if (key == -6 || key == -5) {
                this.midlet.notifyDestroyed();
            }
            break;
        default:
            break;
        }

    }

    /**
     * Any confirm or back key pops every menu except the root and shows it without a slide. Up and
     * down scroll the info text.
     */
    private void handleInfoKey(int key) {
        switch(key) {
        case -11:
        case -7:
        case -6:
        case -5:
            while(this.menuStack.size() > 1) {
                this.menuStack.removeElementAt(this.menuStack.size() - 1);
            }

            this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
            this.showScreen(0, 0);
            break;
        case -2:
        case -1:
            this.currentScreen.scroll(key);
            this.drawScreen(this.backGraphics, this.currentScreen);
            this.repaint();
            break;
        default:
            break;
        }

    }

    /**
     * Stops playback by setting stopRequest to 2 every 70 ms until sequenceThread ends. The event
     * thread blocks meanwhile, which is why the wait icon is painted first. An interrupt ends the
     * wait early and the list is shown anyway.
     */
    private void handleBasicPlayingKey(int key) {
        switch(key) {
        case -11:
        case -7:
        case -6:
        case -5:
            try {
                this.drawWaitIcon(this.backGraphics);
                this.repaint();
                this.serviceRepaints();

                while(this.sequenceThread.isAlive()) {
                    this.sequenceRunnable.stopRequest = 2;
                    Thread.sleep(70L);
                }
            } catch (InterruptedException e) {
            }

            this.screenId = 10;
            this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
            this.showScreen(10, 0);
            break;
        default:
            break;
        }

    }

    /**
     * Same stop-and-wait sequence as basic playback, returning to the changing list (screen 20).
     */
    private void handleChangingPlayingKey(int key) {
        switch(key) {
        case -11:
        case -7:
        case -6:
        case -5:
            try {
                this.drawWaitIcon(this.backGraphics);
                this.repaint();
                this.serviceRepaints();

                while(this.sequenceThread.isAlive()) {
                    this.sequenceRunnable.stopRequest = 2;
                    Thread.sleep(70L);
                }
            } catch (InterruptedException e) {
            }

            this.screenId = 20;
            this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
            this.showScreen(20, 0);
            break;
        default:
            break;
        }

    }

    private void handleCustomListKey(int key) {
        switch(key) {
        case -11:
        case -7:
            this.screenId = 0;
            this.menuStack.removeElementAt(this.menuStack.size() - 1);
            this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
            this.showScreen(0, -1);
            break;
        case -6:
        case -5:
            // While SMS parameters exist, the last row is the unpurchased slot and leads to an
            // offer. Row 1 being last means no custom mode is owned yet, so that offer adds an
            // introduction to custom modes.
            if (((Menu)this.menuStack.lastElement()).selected() == ((Menu)this.menuStack.lastElement()).itemCount() && SmsConfig.params() != null) {
                String[] params;
                String offer;
                if (((Menu)this.menuStack.lastElement()).selected() == 1) {
                    params = SmsConfig.params();
                    offer = new StringBuffer().append("You have now activated all ready-made vibration modes.").append(this.newline).append(this.newline).append("Custom modes will allow you to create your own vibration programs and combinations. That is much more fun!").append(this.newline).append(this.newline).append("To activate mode Custom 1 forever it is necessary this app sends sms '").append(params[0]).append("' to ").append(params[1]).append(" price ").append(params[2]).append(" ").append(this.newline).append("Send now?").toString();
                    if (SmsConfig.params()[3].equals("FR")) {
                        this.currentScreen = new Screen(21, null, null, this.yesLabel, 0, this.noLabel, offer, this.normalFont, this.rowHeight, this.listHeight);
                    } else if (SmsConfig.params()[3].equals("US")) {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, new StringBuffer().append(offer).append(this.newline).append(this.newline).append(this.newline).append("Complete terms:").append(this.newline).append("Cost is ").append(params[2]).append(". Msg rates may apply. This is not a subscription service. The charges will be billed to your wireless phone bill or deducted from your prepaid balance. You confirm you have read and agree to this Terms and Conditions, and are the owner of the phone. If you are under 18, you confirm that you have parental permission to incur these charges. You may stop the service by sending 'stop' to 55500. Supported carriers: AT&T, Sprint, T-mobile, Verizon, Alltel, Cingular, Dobson, Nextel, Boost, Virgin mobile, Cricket, US Cellular. For information text HELP to 55500 or call us toll free at 1(555)010-0100. ").toString(), this.normalFont, this.rowHeight, this.listHeight);
                    } else if (SmsConfig.params()[3].equals("CA")) {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, new StringBuffer().append(offer).append(this.newline).append(this.newline).append(this.newline).append("Complete terms:").append(this.newline).append("Cost is ").append(params[2]).append(". Message and data rates may apply. The charges will be billed to your wireless phone bill or deducted from your prepaid balance. You confirm you have read and agreed to these Terms and Conditions, and are the owner of the phone or have permission of the owner to incur these charges. If you are under 18, you confirm that you have parental permission and consent to incur these charges. To begin, text your message to 55511. You may prevent any further messages by sending \u2018STOP\u2019 or \u2018ARRET\u2019 to short code 55511. Supported Carriers Include: Aliant Mobility, Bell Mobility, Fido, MTS, Northern Tel Mobility, Rogers Wireless, SaskTel Mobility, T\u00e9l\u00e9bec Mobilit\u00e9, TELUS Mobility and Virgin Mobile Canada. For information text \u2018HELP\u2019, \u2018AIDE\u2019 or \u2018INFO\u2019 to short code 55511 or call us toll free at +1 555 010 0199.").toString(), this.normalFont, this.rowHeight, this.listHeight);
                    } else {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, offer, this.normalFont, this.rowHeight, this.listHeight);
                    }

                    this.drawScreen(this.backGraphics, this.currentScreen);
                    this.showScreen(330, 1);
                } else {
                    params = SmsConfig.params();
                    offer = new StringBuffer().append("To activate mode \"Custom ").append(((Menu)this.menuStack.lastElement()).selected()).append("\" forever it is necessary this app sends sms '").append(params[0]).append("' to ").append(params[1]).append(" price ").append(params[2]).append(".").append(this.newline).append("Send now?").toString();
                    if (SmsConfig.params()[3].equals("FR")) {
                        this.currentScreen = new Screen(21, null, null, this.yesLabel, 0, this.noLabel, offer, this.normalFont, this.rowHeight, this.listHeight);
                    } else if (SmsConfig.params()[3].equals("US")) {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, new StringBuffer().append(offer).append(this.newline).append(this.newline).append(this.newline).append("Complete terms:").append(this.newline).append("Cost is ").append(params[2]).append(". Msg rates may apply. This is not a subscription service. The charges will be billed to your wireless phone bill or deducted from your prepaid balance. You confirm you have read and agree to this Terms and Conditions, and are the owner of the phone. If you are under 18, you confirm that you have parental permission to incur these charges. You may stop the service by sending 'stop' to 55500. Supported carriers: AT&T, Sprint, T-mobile, Verizon, Alltel, Cingular, Dobson, Nextel, Boost, Virgin mobile, Cricket, US Cellular. For information text HELP to 55500 or call us toll free at 1(555)010-0100. ").toString(), this.normalFont, this.rowHeight, this.listHeight);
                    } else if (SmsConfig.params()[3].equals("CA")) {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, new StringBuffer().append(offer).append(this.newline).append(this.newline).append(this.newline).append("Complete terms:").append(this.newline).append("Cost is ").append(params[2]).append(". Message and data rates may apply. The charges will be billed to your wireless phone bill or deducted from your prepaid balance. You confirm you have read and agreed to these Terms and Conditions, and are the owner of the phone or have permission of the owner to incur these charges. If you are under 18, you confirm that you have parental permission and consent to incur these charges. To begin, text your message to 55511. You may prevent any further messages by sending \u2018STOP\u2019 or \u2018ARRET\u2019 to short code 55511. Supported Carriers Include: Aliant Mobility, Bell Mobility, Fido, MTS, Northern Tel Mobility, Rogers Wireless, SaskTel Mobility, T\u00e9l\u00e9bec Mobilit\u00e9, TELUS Mobility and Virgin Mobile Canada. For information text \u2018HELP\u2019, \u2018AIDE\u2019 or \u2018INFO\u2019 to short code 55511 or call us toll free at +1 555 010 0199.").toString(), this.normalFont, this.rowHeight, this.listHeight);
                    } else {
                        this.currentScreen = new Screen(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, offer, this.normalFont, this.rowHeight, this.listHeight);
                    }

                    this.drawScreen(this.backGraphics, this.currentScreen);
                    this.showScreen(330, 1);
                }

                return;
            }

            // Any owned slot loads its parts from storage. parts[0] holds the modes and parts[1]
            // the repeat counts, and they stay shared with the part editor until saved.
            this.editIndex = ((Menu)this.menuStack.lastElement()).selected();
            Vector[] parts = this.storage.loadCustom(this.editIndex);
            this.partValues = parts[0];
            this.partRepeats = parts[1];
            this.screenId = 302;
            // The slot menu offers Play (row 1) and Edit (row 2).
            this.menuStack.addElement(new Menu(0, new StringBuffer().append("Custom ").append(this.editIndex).toString(), null, this.selectLabel, 0, this.backLabel, new Icon[]{new Icon(18, new StringBuffer().append("Play Custom ").append(this.editIndex).toString()), new Icon(19, new StringBuffer().append("Edit Custom ").append(this.editIndex).toString())}));
            this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
            this.showScreen(302, 1);
            break;
        case -2:
        case -1:
            ((Menu)this.menuStack.lastElement()).move(key);
            this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
            this.repaint();
            break;
        default:
            break;
        }

    }

    private void handleCustomMenuKey(int key) {
        switch(key) {
        case -11:
        case -7:
            this.screenId = 300;
            this.menuStack.removeElementAt(this.menuStack.size() - 1);
            this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
            this.showScreen(300, -1);
            break;
        case -6:
        case -5:
            switch(((Menu)this.menuStack.lastElement()).selected()) {
            case 1:
                // The Integer vectors are copied into int arrays for the Player, and a new thread
                // is started because a finished Thread cannot be restarted.
                int[] modes = new int[this.partValues.size()];

                for(int index = 0; index < modes.length; ++index) {
                    modes[index] = ((Integer)this.partValues.elementAt(index)).intValue();
                }

                int[] repeats = new int[this.partRepeats.size()];

                for(int index = 0; index < repeats.length; ++index) {
                    repeats[index] = ((Integer)this.partRepeats.elementAt(index)).intValue();
                }

                this.sequenceRunnable.modes = modes;
                this.sequenceRunnable.repeats = repeats;
                this.sequenceThread = new Thread(this.sequenceRunnable);
                this.sequenceThread.start();
                if (!this.fullVersion) {
                    this.currentScreen = new Screen(0, "Info", null, this.okLabel, 0, null, new StringBuffer().append("Vibrating..").append(this.newline).append(this.newline).append("Press Ok to stop.").toString(), this.normalFont, this.rowHeight, this.listHeight);
                } else {
                    this.currentScreen = new Screen(0, "Info", null, this.okLabel, 0, null, new StringBuffer().append("Vibrating..").append(this.newline).append("Press Ok to stop.").append(this.newline).append(this.newline).append("Become our fan at:").append(this.newline).append("fans.example/massager").append(this.newline).append("and win a prize every month!").toString(), this.normalFont, this.rowHeight, this.listHeight);
                }

                this.drawScreen(this.backGraphics, this.currentScreen);
                this.showScreen(304, 0);
                return;
            case 2:
                this.menuStack.addElement(new Menu(0, "Edit", null, this.selectLabel, 0, this.saveLabel, new Icon[0]));

                // each part takes four rows: header, vibration, repeat count, spacer
                for(int index = 0; index < this.partValues.size(); ++index) {
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, new StringBuffer().append("Part ").append(index + 1).append(".................................................................................................................................").toString()));
                    int iconId = Task.modeIcon(((Integer)this.partValues.elementAt(index)).intValue());
                    ((Menu)this.menuStack.lastElement()).add(new Icon(iconId, Task.modeName(((Integer)this.partValues.elementAt(index)).intValue())));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(20, new StringBuffer().append("Repeat ").append(((Integer)this.partRepeats.elementAt(index)).intValue()).append("x").toString()));
                    ((Menu)this.menuStack.lastElement()).add(new Icon(0, ""));
                }

                ((Menu)this.menuStack.lastElement()).add(new Icon(0, "Add......................................................................................................................................................"));
                ((Menu)this.menuStack.lastElement()).add(new Icon(16, new StringBuffer().append("Add part ").append(this.partValues.size() + 1).toString()));
                ((Menu)this.menuStack.lastElement()).move(-2);
                // The list ends with an "Add" header and an "Add part n+1" row. move(-2) moves the
                // selection from the first header to part 1's vibration row.
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.showScreen(306, 1);
                break;
            default:
                break;
            }
            break;
        case -2:
        case -1:
            ((Menu)this.menuStack.lastElement()).move(key);
            this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
            this.repaint();
            break;
        default:
            break;
        }

    }

    /**
     * Stops custom playback the same way as the list players, then returns to the slot menu (302),
     * which is still on top of the stack.
     */
    private void handleCustomPlayingKey(int key) {
        switch(key) {
        case -11:
        case -7:
        case -6:
        case -5:
            try {
                this.drawWaitIcon(this.backGraphics);
                this.repaint();
                this.serviceRepaints();

                while(this.sequenceThread.isAlive()) {
                    this.sequenceRunnable.stopRequest = 2;
                    Thread.sleep(70L);
                }
            } catch (InterruptedException e) {
            }

            this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
            this.showScreen(302, 0);
            break;
        default:
            break;
        }

    }

    /**
     * Handles the Edit menu. Its right key, labelled Save, writes the parts back through
     * saveCustom and returns to the slot menu. Select opens a mode picker on vibration rows, a
     * numeric box on repeat rows, or appends a part on the last row.
     */
    private void handleEditKey(int key) {
        switch(key) {
        case -11:
        case -7:
            this.drawWaitIcon(this.backGraphics);
            this.repaint();
            this.serviceRepaints();
            this.storage.saveCustom(this.editIndex, this.partValues, this.partRepeats);
            this.menuStack.removeElementAt(this.menuStack.size() - 1);
            this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
            this.showScreen(302, -1);
            break;
        case -6:
        case -5:
            // Vibration rows are 4i+2, excluding the final "Add part" row, which also satisfies
            // the test. The picker lists all 38 modes, and the selection moves down current - 1
            // times: mode 7 gives six moves.
            if ((((Menu)this.menuStack.lastElement()).selected() - 2) % 4 == 0 && ((Menu)this.menuStack.lastElement()).selected() != ((Menu)this.menuStack.lastElement()).itemCount()) {
                int current = ((Integer)this.partValues.elementAt(((Menu)this.menuStack.lastElement()).selected() / 4)).intValue();
                this.menuStack.addElement(new Menu(0, "Vibration", null, this.selectLabel, 0, this.backLabel, new Icon[0]));

                for(int index = 0; index < 38; ++index) {
                    ((Menu)this.menuStack.lastElement()).add(new Icon(Task.modeIcon(index + 1), Task.modeName(index + 1)));
                }

                for(int index = 0; index < current - 1; ++index) {
                    ((Menu)this.menuStack.lastElement()).move(-2);
                }

                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.showScreen(308, 1);
                return;
            }

            // Repeat rows are 4i+3. The numeric box takes at most 5 digits and its title shows the
            // current count; commandAction applies the result.
            if ((((Menu)this.menuStack.lastElement()).selected() - 2) % 4 == 1) {
                int repeat = ((Integer)this.partRepeats.elementAt(((Menu)this.menuStack.lastElement()).selected() / 4)).intValue();
                this.passwordBox = new TextBox(String.valueOf(repeat), null, 5, TextField.NUMERIC);
                this.passwordBox.addCommand(this.okCommand);
                this.passwordBox.addCommand(this.backCommand);
                this.passwordBox.setCommandListener(this);
                this.midlet.display.setCurrent(this.passwordBox);
                return;
            }

            // A new part gets mode 2 and 10 repeats. The old "Add" header and "Add part" rows
            // become its header and vibration rows, followed by new repeat, spacer, "Add" and "Add
            // part" rows. With one part, selecting row 6 relabels row 5 "Part 2", and the new "Add
            // part 3" row is row 10.
            if (((Menu)this.menuStack.lastElement()).selected() == ((Menu)this.menuStack.lastElement()).itemCount()) {
                this.partValues.addElement(new Integer(2));
                this.partRepeats.addElement(new Integer(10));
                ((Icon)((Menu)this.menuStack.elementAt(this.menuStack.size() - 1)).items().elementAt(((Menu)this.menuStack.elementAt(this.menuStack.size() - 1)).selected() - 2)).setLabel(new StringBuffer().append("Part ").append(this.partValues.size()).append(".................................................................................................................................").toString());
                ((Icon)((Menu)this.menuStack.elementAt(this.menuStack.size() - 1)).items().elementAt(((Menu)this.menuStack.elementAt(this.menuStack.size() - 1)).selected() - 1)).setId(Task.modeIcon(2));
                ((Icon)((Menu)this.menuStack.elementAt(this.menuStack.size() - 1)).items().elementAt(((Menu)this.menuStack.elementAt(this.menuStack.size() - 1)).selected() - 1)).setLabel(Task.modeName(2));
                ((Menu)this.menuStack.lastElement()).add(new Icon(20, "Repeat 10x"));
                ((Menu)this.menuStack.lastElement()).add(new Icon(0, ""));
                ((Menu)this.menuStack.lastElement()).add(new Icon(0, "Add......................................................................................................................................................"));
                ((Menu)this.menuStack.lastElement()).add(new Icon(16, new StringBuffer().append("Add part ").append(this.partValues.size() + 1).toString()));
                this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
                this.repaint();
                return;
            }
            break;
        case -2:
            // Down from the last row gets one extra move. From a repeat row (4i+3) two extra moves
            // skip the spacer and the next header, so row 3 goes to row 6.
            if (((Menu)this.menuStack.lastElement()).selected() == ((Menu)this.menuStack.lastElement()).itemCount()) {
                ((Menu)this.menuStack.lastElement()).move(key);
            } else if ((((Menu)this.menuStack.lastElement()).selected() + 1) % 4 == 0) {
                ((Menu)this.menuStack.lastElement()).move(key);
                ((Menu)this.menuStack.lastElement()).move(key);
            }

            ((Menu)this.menuStack.lastElement()).move(key);
            this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
            this.repaint();
            return;
        case -1:
            // Up from row 2 gets one extra move. From any later vibration row two extra moves skip
            // back over the header and spacer, so row 6 goes to row 3.
            if (((Menu)this.menuStack.lastElement()).selected() == 2) {
                ((Menu)this.menuStack.lastElement()).move(key);
            } else if ((((Menu)this.menuStack.lastElement()).selected() - 2) % 4 == 0) {
                ((Menu)this.menuStack.lastElement()).move(key);
                ((Menu)this.menuStack.lastElement()).move(key);
            }

            ((Menu)this.menuStack.lastElement()).move(key);
            this.drawMenu(this.backGraphics, (Menu)this.menuStack.lastElement());
            this.repaint();
            return;
        default:
            break;
        }

    }

    /**
     * Forwards to Display.vibrate, where duration is in milliseconds.
     */
    public final void vibrate(int duration) {
        this.midlet.display.vibrate(duration);
    }

    /**
     * Builds the purchase message from the keyword, an account tag, a variant and the country
     * code, and sends it as a text message through the Wireless Messaging API. The result is true
     * only if send returned without an exception; any failure, including denied permission, gives
     * false.
     */
    private boolean sendSms(String keyword, String number) {
        boolean sent = false;

        try {
            String sms = new StringBuffer().append(keyword).append(" V").toString();
            if (this.accountType == 1) {
                sms = new StringBuffer().append(sms).append("qGET").toString();
            } else if (this.accountType == 2) {
                sms = new StringBuffer().append(sms).append("qMOB").toString();
            } else if (this.accountType == 3) {
                sms = new StringBuffer().append(sms).append("qOVI").toString();
            } else if (this.accountType == 4) {
                sms = new StringBuffer().append(sms).append("qOV4").toString();
            } else if (this.accountType == 5) {
                sms = new StringBuffer().append(sms).append("qGEP").toString();
            } else if (this.accountType == 6) {
                sms = new StringBuffer().append(sms).append("qPOG").toString();
            } else if (this.accountType == 7) {
                sms = new StringBuffer().append(sms).append("qMOC").toString();
            } else if (this.accountType == 8) {
                sms = new StringBuffer().append(sms).append("qGES").toString();
            } else if (this.accountType == 9) {
                sms = new StringBuffer().append(sms).append("qFB1").toString();
            } else if (this.accountType == 10) {
                sms = new StringBuffer().append(sms).append("qMOG").toString();
            } else if (this.accountType == 11) {
                sms = new StringBuffer().append(sms).append("qHAG").toString();
            } else if (this.accountType == 12) {
                sms = new StringBuffer().append(sms).append("qMO9").toString();
            } else if (this.accountType == 13) {
                sms = new StringBuffer().append(sms).append("qMOR").toString();
            } else if (this.accountType == 14) {
                sms = new StringBuffer().append(sms).append("qDAN").toString();
            } else if (this.accountType == 15) {
                sms = new StringBuffer().append(sms).append("qHAH").toString();
            } else if (this.accountType == 16) {
                sms = new StringBuffer().append(sms).append("qCNE").toString();
            } else if (this.accountType == 17) {
                sms = new StringBuffer().append(sms).append("qSOT").toString();
            } else if (this.accountType == 18) {
                sms = new StringBuffer().append(sms).append("qDO3").toString();
            } else if (this.accountType == 19) {
                sms = new StringBuffer().append(sms).append("qJEC").toString();
            } else if (this.accountType == 20) {
                sms = new StringBuffer().append(sms).append("qDA2").toString();
            }

            sms = new StringBuffer().append(sms).append("qV14").toString();
            // An unlocked app is buying custom slot customCount + 1, which is added to the
            // message. A locked app instead reports whether this is its first launch.
            if (this.fullVersion) {
                sms = new StringBuffer().append(sms).append("qB").append(this.customCount + 1).toString();
            } else if (this.launches == 1) {
                sms = new StringBuffer().append(sms).append("qA01").toString();
            } else {
                sms = new StringBuffer().append(sms).append("qA02").toString();
            }

            sms = new StringBuffer().append(sms).append("q").append(SmsConfig.params()[3]).toString();
            // For "US" and "HK" the randomly chosen code is embedded in the message and its index
            // is kept in passwordIndex for the later password check.
            if (SmsConfig.params()[3].equals("US") || SmsConfig.params()[3].equals("HK")) {
                this.passwordIndex = (byte)Task.random(this.codeTable.length);
                sms = new StringBuffer().append(sms).append(" DT").append(this.codeTable[this.passwordIndex]).append("HN").toString();
            }

            String url = new StringBuffer().append("sms://").append(number).toString();
            MessageConnection connection = (MessageConnection)Connector.open(url);
            TextMessage textMessage = (TextMessage)connection.newMessage("text");
            textMessage.setPayloadText(sms);
            connection.send(textMessage);
            sent = true;
        } catch (Exception e) {
            // silent
        }

        return sent;
    }

    /**
     * Records the new screenId and repaints, sliding the list area in when transitions are
     * enabled. Direction 1 slides from the right, -1 from the left, 0 repaints at once. Once the
     * error screen (1000) is up, every call is ignored.
     */
    private void showScreen(int screenId, int direction) {
        if (this.screenId != 1000) {
            this.screenId = screenId;
            if (this.transitionsEnabled) {
                // A slide needs a direction and no slide already running. Otherwise the whole
                // screen repaints at once.
                if (direction == 0 || this.transitionState != 0) {
                    this.repaint();
                    this.serviceRepaints();
                    return;
                }

                this.transitionState = direction;
                long start = new Date().getTime();
                if (this.transitionState == 1) {
                    // bars first, then the list area slides in from the right
                    this.repaint(0, 0, this.screenWidth, this.rowHeight);
                    this.serviceRepaints();
                    this.repaint(0, this.rowHeight + this.listHeight, this.screenWidth, this.rowHeight);
                    this.serviceRepaints();

                    // Busy-loops for 110 ms on the calling thread, repainting only the list area.
                    // On a 240-pixel-wide screen, 55 ms in gives offset 240 - 120 = 120.
                    while(new Date().getTime() - start <= 110L) {
                        this.transitionOffset = this.screenWidth - (int)(new Date().getTime() - start) * this.screenWidth / 110;
                        this.repaint(0, this.rowHeight, this.screenWidth, this.listHeight);
                        this.serviceRepaints();
                    }

                    this.transitionState = 0;
                    this.transitionOffset = 0;
                    this.repaint();
                    this.serviceRepaints();
                    return;
                }

                if (this.transitionState == -1) {
                    // bars are painted unshifted, then the list area slides in from the left
                    this.transitionState = 1;
                    this.repaint(0, 0, this.screenWidth, this.rowHeight);
                    this.serviceRepaints();
                    this.repaint(0, this.rowHeight + this.listHeight, this.screenWidth, this.rowHeight);
                    this.serviceRepaints();
                    this.transitionState = -1;

                    while(new Date().getTime() - start <= 110L) {
                        // The offset grows with elapsed time while paint anchors the image's right
                        // edge there, so after 55 ms on a 240-pixel screen the right edge is at x
                        // = 120.
                        this.transitionOffset = (int)(new Date().getTime() - start) * this.screenWidth / 110;
                        this.repaint(0, this.rowHeight, this.screenWidth, this.listHeight);
                        this.serviceRepaints();
                    }

                    this.transitionState = 0;
                    this.transitionOffset = 0;
                    this.repaint();
                    this.serviceRepaints();
                }
            } else {
                this.repaint();
                this.serviceRepaints();
            }
        }

    }

    /**
     * Replaces the view with an error screen whose only action exits. It is drawn before
     * showScreen sets id 1000, after which no other screen can replace it.
     */
    public final void showError(String str) {
        this.errorScreen = new Screen(0, "!!! ERROR !!!", null, "Exit", 0, null, new StringBuffer().append("Error: ").append(str).toString(), this.normalFont, this.rowHeight, this.listHeight);
        this.drawScreen(this.backGraphics, this.errorScreen);
        this.showScreen(1000, 0);
    }
}
