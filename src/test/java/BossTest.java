/*
 * Checks the boss on level 1. One test continues a save and pays the level's prompt, then checks
 * that marker flag 18 at row 10, column 15 is spent (set to 0) when the boss appears. It then
 * shoots until the level is won. The other test builds a boss directly and checks that its burst
 * reaches a player 50 px away and costs 2 ammo.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class BossTest {

    @After
    public void unpaid() {
        org.microemu.cldc.sms.Connection.setPaid(false);
    }

    @Test
    public void theBossOfLevelOneSpawnsFromItsMarkerAndKillingItWins() throws Exception {
        Game game = Game.start();
        RecordStore2.writeRecord("gameslfy", "1#8");
        game.press(Game.DOWN);
        game.press(Game.SELECT);
        assertEquals(1, GameView.level);
        // Level 1 is behind the paywall: this test pays for it on the gateway stand-in.
        org.microemu.cldc.sms.Connection.setPaid(true);
        game.view.imageSheet.keyPressed(Game.SOFT_RIGHT);
        game.tick(2);
        assertFalse(ActivationCanvas.active);
        // Coming back from the prompt the game is paused: the right soft key resumes it.
        assertTrue(GameView.paused);
        game.press(Game.SOFT_RIGHT);
        game.newGame();
        game.tick(12);
        assertEquals(198, PieceController.gridY);
        game.press(Game.KEY_9);
        game.tick(4);
        assertEquals(18, TileMap.flags[10][15]);
        for (int i = 0; i < 40 && !Boss.active; ++i) {
            game.hold(Game.RIGHT, 1);
        }
        assertTrue(Boss.active);
        assertEquals(0, TileMap.flags[10][15]);
        assertEquals(20, Boss.stage);
        // Each straight hit takes one stage. The boss hits back hard; the revive prompt, confirmed,
        // gives the ammo back.
        for (int i = 0; i < 200 && !GameView.levelWon; ++i) {
            if (ActivationCanvas.active) {
                game.view.imageSheet.keyPressed(Game.SOFT_RIGHT);
                game.tick(2);
            }
            if (GameView.paused) {
                game.press(Game.SOFT_RIGHT);
            }
            if (PieceController.state == 0) {
                game.press(Game.KEY_9);
            }
            game.hold(Game.KEY_5, 1);
        }
        assertTrue(GameView.levelWon);
        assertFalse(Boss.active);
        assertTrue(Boss.stage <= 0);
    }

    @Test
    public void theBurstHitsAPlayerWithinItsWideFrame() throws Exception {
        Game game = Game.start();
        GameView.level = 1;
        // Empty Image2 slots hold no image, so update runs the boss's logic with nothing loaded to
        // draw.
        Boss boss = new Boss(game.view, new Image2(), new Image2(), new Image2(), new Image2(), new Image2(), 20);
        Boss.spawn(20, 120);
        Boss.direction = 0;
        Boss.state = 3;
        // 50 px right of the boss: past its 31 px idle frame, inside its 71 px burst.
        PieceController.state = 0;
        PieceController.screenX = 70;
        PieceController.screenY = 88;
        PieceController.scrollX = 0;
        PieceController.scrollY = 0;
        GameView.ammo = 8;
        boss.update();
        // The burst resolves in a single update: state goes from 3 back to 0 and ammo drops by 2,
        // from 8 to 6.
        assertEquals(0, Boss.state);
        assertEquals(6, GameView.ammo);
    }
}
