/*
 * Drives the menu after a fresh start: the game's view must be current with a menu screen and
 * selection 0 after ten ticks, and direction keys step the selection by one, wrapping at 0 and 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashHandsOverToTheMenu() throws Exception {
        Game game = Game.start();
        assertSame(game.view, Display.getDisplay(game.app).getCurrent());
        assertTrue(game.view.screen instanceof MenuView);
        game.tick(10);
        assertEquals(0, MenuView.selected);
    }

    @Test
    public void directionKeysMoveTheSelectionAndWrap() throws Exception {
        Game game = Game.start();
        // MenuView.selected is static, so this relies on start leaving it at 0; up then wraps to
        // 4.
        game.press(Game.UP);
        assertEquals(4, MenuView.selected);
        game.press(Game.DOWN);
        assertEquals(0, MenuView.selected);
        game.press(Game.LEFT);
        assertEquals(4, MenuView.selected);
        game.press(Game.RIGHT);
        assertEquals(0, MenuView.selected);
        for (int i = 0; i < 3; ++i) {
            game.press(Game.DOWN);
        }
        assertEquals(3, MenuView.selected);
    }
}
