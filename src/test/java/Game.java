/*
 * Test harness for the game. launch runs the MIDlet headless in MicroEmulator, and startRunning
 * polls until the game view is current and its loop thread is set. start then stops that loop and
 * swaps in a seeded Random. From then on frames run only when a test calls tick, which paints the
 * current canvas on a helper thread. hold and press feed keys straight to the view between frames,
 * and settle uses callSerially as a barrier on the display's event queue.
 */
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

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

    private Game(GameAppBase app) {
        this.app = app;
        this.view = app.gameView;
    }

    static GameAppBase launch(String rms) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // A prompt left up by an earlier launch in this JVM would hold the new loop; a phone
        // starts with none.
        ActivationCanvas.active = false;
        Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "--device", "device/motorola.xml", "GameAppBase"});
        return (GameAppBase) MIDletBridge.getCurrentMIDlet();
    }

    /** Launches and waits until the splash has handed over and the loop runs. */
    static GameAppBase startRunning(String rms) throws Exception {
        GameAppBase app = launch(rms);
        long end = System.currentTimeMillis() + 10000;
        // Waits for both the view being current and its thread being set, polling every 20 ms and
        // failing after 10 seconds.
        while (Display.getDisplay(app).getCurrent() != app.gameView || app.gameView.thread == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the splash never handed over to the game view");
            }
            Thread.sleep(20);
        }
        return app;
    }

    static Game start() throws Exception {
        return start("memory");
    }

    static Game start(String rms) throws Exception {
        GameAppBase app = startRunning(rms);
        Thread loop = app.gameView.thread;
        app.gameView.thread = null;
        // join blocks until the loop thread has ended, so once start returns no frame runs except
        // through tick.
        loop.join();
        // A fixed seed makes the enemies' and the boss's choices repeat from run to run.
        Field random = GameView.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(app.gameView, new Random(7));
        return new Game(app);
    }

    /** True once the MIDlet has ended (notifyDestroyed). */
    boolean ended() {
        return MIDletBridge.getMIDletContext(this.app) == null;
    }

    /** Starts a new game and lets the player land on level 0's floor. */
    static Game onLevelZero() throws Exception {
        Game game = start();
        game.newGame();
        game.tick(12);
        return game;
    }

    /** Runs frames as the loop does: the prompt while it is up, else the game view. */
    void tick(int frames) {
        for (int i = 0; i < frames; ++i) {
            settle();
            // The canvas is picked per frame, so from the frame after a prompt opens it is painted
            // instead of the view.
            Canvas canvas = ActivationCanvas.active ? this.view.imageSheet : this.view;
            // On the display's own thread, as the loop's repaints are; a paint that ends the
            // MIDlet never returns from serviceRepaints, so the wait is bounded.
            Thread painter = new Thread(() -> {
                canvas.repaint();
                canvas.serviceRepaints();
            });
            // As a daemon, a painter stuck in a paint that ended the MIDlet cannot keep the JVM
            // alive.
            painter.setDaemon(true);
            painter.start();
            try {
                painter.join(5000);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
            // A paint still running after 5 s fails the test unless the MIDlet has ended
            // meanwhile.
            if (painter.isAlive() && !ended()) {
                throw new AssertionError("a paint never returned");
            }
        }
        // The final settle lets events queued by the last paint be handled before the caller reads
        // any state.
        settle();
    }

    /** Waits until the display has handled what is queued before now (shows, hides, repaints). */
    void settle() {
        if (ended()) {
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the countdown after everything already queued, so reaching it means
        // those events were handled. The 5 s limit reports a stuck queue only while the MIDlet is
        // still alive.
        Display.getDisplay(this.app).callSerially(done::countDown);
        try {
            if (!done.await(5, TimeUnit.SECONDS) && !ended()) {
                throw new AssertionError("the display's event queue is stuck");
            }
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Confirms menu entry 0 and plays through the briefing, if it shows, into live play. */
    void newGame() {
        press(SELECT);
        // Stops as soon as play is live, after at most 60 frames; the briefing, when it shows,
        // takes about 30 of them.
        for (int i = 0; i < 60 && !GameLevel.gameplayActive; ++i) {
            tick(1);
        }
    }

    /** Holds the key for the given frames, then lets go. */
    void hold(int key, int frames) {
        // Keys go to the view directly on the test thread, not through the display queue; press is
        // hold for one frame.
        this.view.keyPressed(key);
        tick(frames);
        this.view.keyReleased(key);
    }

    void press(int key) {
        hold(key, 1);
    }

}
