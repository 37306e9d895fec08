/*
 * Shows a centred logo on a white 128 by 160 screen for about three seconds, using a background
 * thread. The thread then makes GameView the current display, starts that view's loop and drops
 * its references to the logo.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashView extends GameCanvas implements Runnable {

    Image logoImage;
    Image currentImage;
    Thread loaderThread;
    GameAppBase app;
    GameView gameView;

    public SplashView(GameAppBase app, GameView gameView) {
        super(false);
        this.logoImage = null;
        this.currentImage = null;
        this.setFullScreenMode(true);
        this.gameView = gameView;
        this.app = app;
        this.loaderThread = new Thread(this);
        // The logo is loaded before the thread starts, so the first paint already has an image. A
        // failed load leaves it null.
        this.loadLogo();
        this.currentImage = this.logoImage;
        this.loaderThread.start();
    }

    public final void paint(Graphics graphics) {
        this.drawLogo(graphics);
    }

    private void loadLogo() {
        try {
            this.logoImage = Image.createImage("/res/logo.png");
        } catch (IOException ex) {
        }
    }

    /**
     * The second sleep happens after the repaint, so the logo is visible before GameView takes
     * over the display.
     */
    public final void run() {
        try {
            Thread.sleep(1500L);
            this.currentImage = this.logoImage;
            this.repaint();
            Thread.sleep(1500L);
            this.app.display.setCurrent(this.gameView);
            this.gameView.startThread();
            this.releaseLogo();
        } catch (InterruptedException ex) {
        }
    }

    private void drawLogo(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 160);
        // Anchor 3 is HCENTER|VCENTER, so the image is centred on the point 64, 80.
        graphics.drawImage(this.currentImage, 64, 80, 3);
    }

    private void releaseLogo() {
        this.logoImage = null;
        this.currentImage = null;
        this.loaderThread = null;
        System.gc();
    }
}
