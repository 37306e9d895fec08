/*
 * Selects entry 0 from a fresh menu and times the briefing. Level 0 with 8 ammo and 3 grenades is
 * set at once. introShowing stays true through frame 29 and clears on frame 30, and play goes live
 * one frame later. After 12 more frames the player stands at gridY 126 in state 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The briefing plays once per run of the game, so this test has a JVM of its own. */
public class NewGameTest {

    @Test
    public void newGamePlaysTheBriefingThenLevelZero() throws Exception {
        Game game = Game.start();
        game.press(Game.SELECT);
        assertSame(game.view.levelScreen, game.view.screen);
        assertEquals(0, GameView.level);
        assertEquals(8, GameView.ammo);
        assertEquals(3, GameView.grenades);
        // The briefing takes 30 frames, the one of the key press included.
        game.tick(28);
        assertTrue(GameView.introShowing);
        game.tick(1);
        assertFalse(GameView.introShowing);
        assertFalse(GameLevel.gameplayActive);
        game.tick(1);
        assertTrue(GameLevel.gameplayActive);
        // The player starts in the air and lands on the floor of row 7.
        game.tick(12);
        assertEquals(126, PieceController.gridY);
        assertEquals(0, PieceController.state);
    }
}
