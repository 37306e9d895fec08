/*
 * Plays level 0 through the harness and checks the soft keys. Right toggles the pause, and left
 * opens and closes the exit dialog. Putting another Displayable in front of the canvas pauses the
 * game once it comes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The soft keys in play: pause, the exit dialog, and the pause after a hide. */
public class DialogsTest {

    @Test
    public void rightSoftKeyPausesAndResumes() throws Exception {
        Game game = Game.onLevelZero();
        game.press(Game.SOFT_RIGHT);
        assertTrue(GameView.paused);
        int x = PieceController.gridX;
        game.hold(Game.RIGHT, 2);
        // Paused, two frames of held right leave gridX alone. Unpaused, the same two frames move
        // it 14 px, two steps of 7.
        assertEquals(x, PieceController.gridX);
        game.press(Game.SOFT_RIGHT);
        assertFalse(GameView.paused);
        game.hold(Game.RIGHT, 2);
        assertEquals(x + 14, PieceController.gridX);
    }

    @Test
    public void exitDialogSavesCancelsAndConfirmsToTheMenu() throws Exception {
        Game game = Game.onLevelZero();
        assertEquals("", RecordStore2.readRecord("gameslfy"));
        game.press(Game.SOFT_LEFT);
        assertTrue(GameView.exitDialogShown);
        // Opening the dialog saves level 0 with 8 ammo straight away, before any choice. Left
        // again cancels, and left then right confirms back to the menu.
        assertEquals("0#8", RecordStore2.readRecord("gameslfy"));
        game.press(Game.SOFT_LEFT);
        assertFalse(GameView.exitDialogShown);
        assertSame(game.view.levelScreen, game.view.screen);
        game.press(Game.SOFT_LEFT);
        game.press(Game.SOFT_RIGHT);
        assertSame(game.view.menuScreen, game.view.screen);
    }

    @Test
    public void hidingAndShowingTheGameAsksForAResume() throws Exception {
        Game game = Game.onLevelZero();
        Display display = Display.getDisplay(game.app);
        display.setCurrent(new Form("call"));
        // Settling between the two setCurrent calls lets the hide be handled before the show.
        game.settle();
        display.setCurrent(game.view);
        game.settle();
        assertTrue(GameView.paused);
        game.press(Game.SOFT_RIGHT);
        assertFalse(GameView.paused);
    }
}
