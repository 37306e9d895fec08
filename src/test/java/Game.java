import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator as the host does (headless, RMS in memory, the Motorola key
 * device), waits for the splash to hand over, then stops the 170 ms loop so that a test paints the
 * frames itself.
 */
final class Game {

    // Codes the device descriptor sends.
    static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, SELECT = -20;
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5;
    static final int KEY_1 = 49, KEY_5 = 53, KEY_9 = 57;

    final GameAppBase app;
    final GameView view;
    final Graphics graphics;

    private Game(GameAppBase app) {
        this.app = app;
        this.view = app.gameView;
        this.graphics = Image.createImage(GameView.screenWidth, GameView.screenHeight).getGraphics();
    }

    static GameAppBase launch() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--device", "device/motorola.xml", "GameAppBase"});
        return (GameAppBase) MIDletBridge.getCurrentMIDlet();
    }

    static Game start() throws Exception {
        GameAppBase app = launch();
        long end = System.currentTimeMillis() + 10000;
        while (Display.getDisplay(app).getCurrent() != app.gameView || app.gameView.thread == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the splash never handed over to the game view");
            }
            Thread.sleep(20);
        }
        Thread loop = app.gameView.thread;
        app.gameView.thread = null;
        loop.join();
        return new Game(app);
    }

    void tick(int frames) {
        for (int i = 0; i < frames; ++i) {
            this.view.paint(this.graphics);
        }
    }

    /** Holds the key for the given frames, then lets go. */
    void hold(int key, int frames) {
        this.view.keyPressed(key);
        tick(frames);
        this.view.keyReleased(key);
    }

    void press(int key) {
        hold(key, 1);
    }

    /** Shows the activation prompt's current screen once, as the loop does while it is up. */
    void paintPrompt() {
        this.view.imageSheet.paint(this.graphics);
    }
}
