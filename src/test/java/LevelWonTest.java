/*
 * Hops the pit from x 296 and presses up by the exit. Level stays 0 for 20 frames and becomes 1 on
 * the 21st. On that frame level 1 with 8 ammo is saved and the unpaid level's prompt opens in
 * state 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelWonTest {

    @Test
    public void theExitTileWinsSavesAndAsksToUnlockTheNextLevel() throws Exception {
        Game game = Game.onLevelZero();
        // The hop from x 296 clears the pit of column 18 and lands by the exit of column 20.
        PlayTest.walkRightTo(game, 296);
        game.press(Game.KEY_1);
        game.tick(8);
        game.press(Game.UP);
        assertTrue(GameView.levelWon);
        game.tick(20);
        assertEquals(0, GameView.level);
        game.tick(1);
        assertEquals(1, GameView.level);
        assertEquals("1#8", RecordStore2.readRecord("gameslfy"));
        // Level 1 is not paid for (payCount 1): loading it asks to activate it.
        assertTrue(ActivationCanvas.active);
        assertEquals(10, game.view.imageSheet.state);
    }
}
