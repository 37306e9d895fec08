/*
 * Keeps a list of death marks and works through it once per update. Each mark is moved by the
 * player's scroll, drawn, then aged, and it is removed once it reaches LIFETIME updates.
 */
import java.util.Vector;

/**
 * Short-lived marks left where an enemy went down: the good sprite stays on the spot, moving with
 * the map, for a few live ticks.
 */
public final class Hud {

    private static final int LIFETIME = 8;
    private GameView gameView;
    private Image2 good;
    /**
     * Each effect is {x, bottom y, age}.
     */
    Vector<int[]> effects = new Vector<>();

    public Hud(GameView gameView, Image2 good) {
        this.gameView = gameView;
        this.good = good;
    }

    public final void addEffect(int x, int y) {
        this.effects.addElement(new int[]{x, y, 0});
    }

    public final void update() {
        // Walking backwards keeps removeElementAt from shifting a mark that has not yet been
        // visited this pass.
        for (int index = this.effects.size() - 1; index >= 0; --index) {
            int[] effect = this.effects.elementAt(index);
            // Adding the scroll keeps the mark fixed to its spot on the map while the view moves.
            effect[0] += PieceController.scrollX;
            effect[1] += PieceController.scrollY;
            this.gameView.drawFrame(effect[0], effect[1] - this.good.height(), this.good.width(), this.good.height(), 0, 0, this.good, true);
            // A mark added at age 0 is drawn on eight updates. Its age reaches 8 on the eighth,
            // which removes it.
            if (++effect[2] >= LIFETIME) {
                this.effects.removeElementAt(index);
            }
        }
    }
}
