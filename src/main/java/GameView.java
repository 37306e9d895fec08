/*
 * Hosts the game canvas and its timed loop: run asks for a repaint about every 170 ms, paint saves
 * the Graphics and has the current screen draw itself, and key and command events are mapped to
 * internal codes and passed to that same screen. A pool of 39 image slots is filled in order by
 * addFrame, handed out in load order by nextFrame and emptied by clearFrames, so screens load and
 * release their images through it. Static fields hold game state that screens share, such as
 * level, ammo and the pause, win, lose and dialog flags. The drawing helpers only work during a
 * paint, because they use the Graphics saved there.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameView extends GameCanvas implements Runnable, CommandListener {

    ActivationCanvas imageSheet;
    boolean active;
    public static int grenades;
    public static int level;
    public static int ammo;
    public static boolean gameStarted;
    public static int startOffsetX;
    public static int startOffsetY;
    /**
     * Set by showNotify when the level screen comes back after being hidden.
     */
    public static boolean paused;
    public static boolean levelWon;
    public static boolean levelLost;
    public static boolean introShowing;
    public static boolean exitDialogShown;
    GameAppBase app;
    public Graphics graphics;
    /**
     * loadedCount is how many pool slots are filled. cursor is the one-based position of the last
     * frame nextFrame returned, so 0 means none has been returned yet.
     */
    short loadedCount;
    short cursor;
    Image2[] frames;
    public GameBase screen;
    Thread thread;
    /**
     * startTime and pausedDuration are swapped by startThread and stopThread so elapsed time can
     * carry over a stop.
     */
    private long startTime;
    private long pausedDuration;
    static int screenHeight;
    static int screenWidth;
    GameLevel levelScreen;
    MenuView menuScreen;
    SceneManager screenManager;
    /**
     * Set by hideNotify and read once by the next showNotify.
     */
    boolean wasHidden;
    private Random random;
    /**
     * Read only in updateFrame, so an exit takes effect after the next frame has been drawn.
     */
    boolean exitRequested;

    /**
     * Negates a negative draw, then folds it into the inclusive range. Example: min 2 and max 5
     * give nextInt % 4 + 2, which is a value from 2 to 5.
     */
    public final int randomInRange(int min, int max) {
        int nextInt = this.random.nextInt();
        if (nextInt < 0) {
            nextInt = -nextInt;
        }
        return nextInt % (max + 1 - min) + min;
    }

    protected GameView(GameAppBase app) {
        super(false);
        this.graphics = null;
        this.loadedCount = 0;
        this.cursor = 0;
        this.screen = null;
        this.thread = null;
        this.levelScreen = null;
        this.menuScreen = null;
        this.screenManager = null;
        this.wasHidden = false;
        this.random = new Random(System.currentTimeMillis());
        this.exitRequested = false;
        this.setFullScreenMode(true);
        this.app = app;
        this.imageSheet = new ActivationCanvas(this.app, this.app.display);
        // Fixed logical size used for the repaint region and for layout. It does not depend on
        // getWidth or getHeight.
        GameView.screenHeight = 160;
        GameView.screenWidth = 128;
        GameView.startOffsetY = 0;
        // Every slot is created up front. addFrame fills slots in order and does not wrap, so at
        // most 39 loads can happen between calls to clearFrames.
        this.frames = new Image2[39];
        for (int index = 38; index >= 0; --index) {
            this.frames[index] = new Image2();
        }
        this.levelScreen = new GameLevel();
        this.menuScreen = new MenuView();
        this.screenManager = new SceneManager();
        this.screenManager.attach(this);
        // The menu is the first screen. The level screen and manager are built here so later
        // switches can refer to them.
        this.screenManager.show(null, this.menuScreen, false);
    }

    /**
     * Releases every slot, then resets both counters so the next addFrame fills slot 0 and the
     * next nextFrame returns the first frame again.
     */
    protected final void clearFrames() {
        for (int index = 0; index < this.frames.length; ++index) {
            this.frames[index].release();
        }
        System.gc();
        this.loadedCount = 0;
        this.cursor = 0;
    }

    /**
     * Loads into the next free slot and returns that slot, counting it only after the load call.
     */
    protected final Image2 addFrame(String path) {
        this.frames[this.loadedCount].load(path);
        ++this.loadedCount;
        return this.frames[this.loadedCount - 1];
    }

    /**
     * Cycles through the loaded frames in load order. Example: with 2 loaded, successive calls
     * move cursor to 1, 2 and then past 2 back to 1, returning frames 0, 1 and 0.
     */
    protected final Image2 nextFrame() {
        if (++this.cursor > this.loadedCount) {
            this.cursor = 1;
        }
        return this.frames[this.cursor - 1];
    }

    /**
     * Checks only the pool bounds, so a slot that has not been loaded can still be returned.
     */
    protected final Image2 getFrame(int index) {
        if (index >= 0 && index < 39) {
            return this.frames[index];
        }
        return null;
    }

    /**
     * Key flags are cleared so a key held across the interruption does not stay pressed. After a
     * hide, coming back to the level screen pauses it unless the exit dialog is shown.
     */
    protected final void showNotify() {
        GameLevel.clearKeyFlags();
        if (this.wasHidden) {
            this.repaint();
            if (this.screen.equals(this.levelScreen) && !GameView.exitDialogShown) {
                GameView.paused = true;
            }
            this.wasHidden = false;
        }
        // Forces a draw before returning, so the restored canvas is repainted at once.
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Clears key flags so a key held when the canvas was hidden does not stay pressed, and marks
     * the hide for showNotify.
     */
    protected final void hideNotify() {
        GameLevel.clearKeyFlags();
        this.wasHidden = true;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * The saved Graphics is what drawFrame and the dialog helpers draw on, so those helpers only
     * work while draw is running.
     */
    public final void paint(Graphics graphics) {
        this.graphics = graphics;
        this.screen.draw();
    }

    /**
     * Starts a new loop thread. run keeps looping only while this.thread is still the thread it
     * runs on.
     */
    public final void startThread() {
        this.pausedDuration = System.currentTimeMillis() - this.startTime;
        (this.thread = new Thread(this)).start();
    }

    /**
     * Clearing the field ends run's loop at its next check.
     */
    private void stopThread() {
        this.startTime = System.currentTimeMillis() - this.pausedDuration;
        this.thread = null;
    }

    public final void requestExit() {
        this.exitRequested = true;
    }

    /**
     * serviceRepaints blocks until paint, and so the screen's draw, has finished. This means an
     * exit request is handled after a complete frame.
     */
    private void updateFrame() {
        if (this.screen == null) {
            return;
        }
        this.repaint(0, 0, GameView.screenWidth, GameView.screenHeight);
        this.serviceRepaints();
        if (this.exitRequested) {
            this.stopThread();
            this.app.notifyDestroyed();
        }
    }

    /**
     * With flip true it draws with transform 0 (Sprite.TRANS_NONE), and with flip false with 2
     * (TRANS_MIRROR). Anchor 20 is TOP|LEFT. Nothing is drawn when there is no image or no saved
     * Graphics.
     */
    public final void drawFrame(int destX, int destY, int width, int height, int srcX, int srcY, Image2 image, boolean flip) {
        if (image.image == null || this.graphics == null) {
            return;
        }
        if (flip) {
            this.graphics.drawRegion(image.image, srcX, srcY, width, height, 0, destX, destY, 20);
        } else {
            this.graphics.drawRegion(image.image, srcX, srcY, width, height, 2, destX, destY, 20);
        }
    }

    /**
     * Mode 0 draws unrotated, 1 uses TRANS_ROT90, 2 uses TRANS_ROT180 and 3 uses TRANS_ROT270. Any
     * other mode draws nothing.
     */
    public final void drawFrameByMode(int destX, int destY, int width, int height, int srcX, int srcY, Image2 image, int mode) {
        if (image.image == null || this.graphics == null) {
            return;
        }
        switch (mode) {
            case 0: {
                this.graphics.drawRegion(image.image, srcX, srcY, width, height, 0, destX, destY, 20);
                break;
            }
            case 1: {
                this.graphics.drawRegion(image.image, srcX, srcY, width, height, 5, destX, destY, 20);
                break;
            }
            case 2: {
                this.graphics.drawRegion(image.image, srcX, srcY, width, height, 3, destX, destY, 20);
                break;
            }
            case 3: {
                this.graphics.drawRegion(image.image, srcX, srcY, width, height, 6, destX, destY, 20);
                break;
            }
        }
    }

    /**
     * Command type 4 is Command.OK and becomes key -6. Every other type becomes -7.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == 4) {
            this.screen.handleKey(-6);
        } else {
            this.screen.handleKey(-7);
        }
    }

    /**
     * Both key paths go through mapKey, so screens see the same code for a press and for its
     * release.
     */
    protected final void keyPressed(int key) {
        this.screen.handleKey(mapKey(key));
    }

    protected final void keyReleased(int key) {
        this.screen.onKeyReleased(mapKey(key));
    }

    /**
     * Prints each raw code, then folds device codes of either sign and the keypad keys 50, 52, 53,
     * 54 and 56 (KEY_NUM2, 4, 5, 6, 8) into shared negative codes. Example: 54, 5 and -5 all
     * return -4. Unlisted codes pass through unchanged.
     */
    private static int mapKey(int key) {
        System.out.println(key);
        switch (key) {
            case -22:
            case 22: {
                return -6;
            }
            case -21:
            case 21: {
                return -7;
            }
            case -20:
            case 20:
            case 53: {
                return -5;
            }
            case -6:
            case 6:
            case 56: {
                return -2;
            }
            case -5:
            case 5:
            case 54: {
                return -4;
            }
            case -2:
            case 2:
            case 52: {
                return -3;
            }
            case -1:
            case 1:
            case 50: {
                return -1;
            }
            default: {
                return key;
            }
        }
    }

    /**
     * Each tick draws the game, or repaints the activation canvas instead while its static flag is
     * set.
     */
    public final void run() {
        Thread current = Thread.currentThread();
        try {
            while (current == this.thread) {
                long startMillis = System.currentTimeMillis();
                if (!ActivationCanvas.active) {
                    this.updateFrame();
                } else {
                    this.imageSheet.repaint();
                }
                long elapsed = System.currentTimeMillis() - startMillis;
                // Pads each tick to 170 ms. Example: a 50 ms frame waits 120 ms, while a 200 ms
                // frame only yields.
                if (elapsed < 170L) {
                    synchronized (this) {
                        this.wait(170L - elapsed);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Draws count copies of the whole image side by side from the right edge at the top. Example:
     * width 10 puts copies at x 118, 108 and so on. A count of 0 or less draws nothing.
     */
    final void drawStack(Image2 image, int count) {
        final int width = image.width();
        final int height = image.height();
        if (count > 0) {
            for (int index = 0; index < count; ++index) {
                this.drawFrame(GameView.screenWidth - (index + 1) * width, 0, width, height, 0, 0, image, true);
            }
        }
    }

    /**
     * Uses a monospace, plain, large font in white, with the prompt centred and one label at each
     * lower corner, 32 px above the bottom.
     */
    public final void drawExitDialog() {
        Font font = Font.getFont(32, 0, 16);
        this.graphics.setFont(font);
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355\u4e48\uff1f", GameView.screenWidth / 2 - font.stringWidth("\u8fd4\u56de\u4e3b\u83dc\u5355\u4e48\uff1f") / 2, GameView.screenHeight / 2, 20);
        this.graphics.drawString("\u53d6\u6d88", 0, GameView.screenHeight - 30 - 2, 20);
        this.graphics.drawString("\u786e\u5b9a", GameView.screenWidth - font.stringWidth("\u786e\u5b9a"), GameView.screenHeight - 30 - 2, 20);
    }

    /**
     * Uses a proportional, plain, large font. Both lines are centred horizontally, the second 18
     * px below the first.
     */
    public final void drawPauseDialog() {
        Font font = Font.getFont(64, 0, 16);
        this.graphics.setFont(font);
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawString("\u6682\u505c\u6e38\u620f", GameView.screenWidth / 2 - font.stringWidth("\u6682\u505c\u6e38\u620f") / 2, GameView.screenHeight / 2, 20);
        this.graphics.drawString("\u6309\u53f3\u8f6f\u952e\u8fd4\u56de\u6e38\u620f", GameView.screenWidth / 2 - font.stringWidth("\u6309\u53f3\u8f6f\u952e\u8fd4\u56de\u6e38\u620f") / 2, GameView.screenHeight / 2 + 18, 20);
    }

    /**
     * Clears the canvas to white and draws lines centred in black from startLine onward. An
     * out-of-range start falls back to 0.
     */
    public final void drawTextPage(final String[] lines, final int startLine) {
        Font font = Font.getFont(64, 0, 8);
        this.graphics.setFont(font);
        int width = this.getWidth();
        int height = this.getHeight();
        int fontHeight = font.getHeight();
        int linesPerPage = height / fontHeight;
        this.graphics.setColor(255, 255, 255);
        this.graphics.fillRect(0, 0, width, height);
        this.graphics.setColor(0, 0, 0);
        int offset = startLine;
        if (offset < 0) {
            offset = 0;
        }
        if (offset > lines.length) {
            offset = 0;
        }
        // The <= lets one extra line past a full page be drawn. Example: height 160 and a font
        // height of 16 give 10 lines per page, so up to 11 lines are drawn.
        for (int i = offset; i < lines.length && i - offset <= linesPerPage; ++i) {
            this.graphics.drawString(lines[i], GameView.screenWidth / 2 - font.stringWidth(lines[i]) / 2, (i - offset) * fontHeight, 20);
        }
        this.graphics.setColor(0);
        // A black 35 px bar at the bottom covers the text, and the confirm label is drawn at its
        // right.
        this.graphics.fillRect(0, GameView.screenHeight - 33 - 2, GameView.screenWidth, 35);
        this.graphics.setColor(255, 12, 196);
        this.graphics.drawString("\u786e\u5b9a", GameView.screenWidth - font.stringWidth("\u786e\u5b9a"), GameView.screenHeight - 30 - 2, 20);
    }

    static {
        // Starting values for a new run: 3 grenades, 50 ammo, level 0, the intro flag set and all
        // other flags cleared.
        GameView.grenades = 3;
        GameView.level = 0;
        GameView.ammo = 50;
        GameView.gameStarted = false;
        GameView.startOffsetX = 0;
        GameView.paused = false;
        GameView.levelWon = false;
        GameView.levelLost = false;
        GameView.introShowing = true;
        GameView.exitDialogShown = false;
    }
}
