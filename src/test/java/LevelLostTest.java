/*
 * Walks the player from level 0's start into the pit at column 18 and checks the loss. levelLost
 * is set, and 14 frames later the save still reads level 0 with 8 ammo while the level screen is
 * showing. One frame after that, the menu is showing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelLostTest {

    @Test
    public void fallingIntoThePitShowsTheBannerThenTheMenu() throws Exception {
        Game game = Game.onLevelZero();
        // The floor has a one-column pit at column 18: walking on drops the player to the bottom.
        PlayTest.walkRightTo(game, 317);
        for (int i = 0; i < 20 && !GameView.levelLost; ++i) {
            game.hold(Game.RIGHT, 1);
        }
        assertTrue(GameView.levelLost);
        game.tick(14);
        assertEquals("0#8", RecordStore2.readRecord("gameslfy"));
        assertSame(game.view.levelScreen, game.view.screen);
        game.tick(1);
        assertSame(game.view.menuScreen, game.view.screen);
    }
}
