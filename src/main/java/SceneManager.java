/**
 * Switches the game view from one screen to another.
 */
public final class SceneManager {

    private GameView gameView;

    /**
     * Must be called before show, which uses the view both to load images and to set its screen.
     */
    public final void attach(GameView gameView) {
        this.gameView = gameView;
    }

    /**
     * Releases from when asked, loads to's images into the pool in order, enters to and makes it the
     * view's screen.
     */
    public final void show(GameBase from, GameBase to, boolean release) {
        if (release && from != null) {
            from.unload();
        }
        // The images go into the pool before enter runs, so enter can rely on them already being
        // loaded.
        for (int index = 0; index < to.imagePaths.size(); ++index) {
            this.gameView.addFrame(to.imagePaths.elementAt(index));
        }
        to.enter(this.gameView);
        // The view switches screen only after enter has run, so the view's paints and keys go to a
        // screen that has already entered.
        this.gameView.screen = to;
    }
}
