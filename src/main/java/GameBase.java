/*
 * Sets the contract each screen follows. Width and height are copied from GameView's static screen
 * size when a screen object is built, so a later change to those statics does not reach an
 * existing screen.
 */
import java.util.Vector;

/**
 * A screen of the game view. SceneManager loads imagePaths into the view's pool, in order, before
 * enter; GameView passes paints to draw and keys to handleKey and onKeyReleased.
 */
public abstract class GameBase {

    GameView gameView;
    Vector<String> imagePaths;
    int width = GameView.screenWidth;
    int height = GameView.screenHeight;

    public abstract void enter(GameView gameView);

    public abstract void unload();

    public abstract void handleKey(int key);

    public abstract void onKeyReleased(int key);

    public abstract void draw();
}
