/*
 * Boots the game once: the first startApp gets the display, builds the game view and shows the
 * splash. Any later call returns at once because gameView is already set, such as startApp again
 * after pauseApp. Pause and destroy do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp shows the splash, which hands the display to the game view after about three
 * seconds and starts its loop.
 */
public final class GameAppBase extends MIDlet {

    Display display;
    GameView gameView;

    protected void startApp() {
        if (this.gameView != null) {
            return;
        }
        this.display = Display.getDisplay(this);
        this.gameView = new GameView(this);
        this.display.setCurrent(new SplashView(this, this.gameView));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
