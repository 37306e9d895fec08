/*
 * Drives the activation prompt through the test harness. Each test reaches a prompt state (10 on a
 * locked level, 11 at frame 250 of play, 12 after a death with no ammo), answers it with a soft
 * key, then checks the prompt's state, payCount, the sent message and what was saved.
 * Connection.setPaid decides how a send turns out, and the After hook resets it to unpaid so one
 * test's payment cannot carry into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The paywall's prompts, answered with the Motorola soft keys on the gateway stand-in. */
public class ActivationTest {

    @After
    public void unpaid() {
        Connection.setPaid(false);
    }

    /** Continues a save of level 1, which a fresh store (payCount 1) has not unlocked. */
    static Game atLockedLevel() throws Exception {
        Game game = Game.start();
        assertEquals(1, game.view.imageSheet.payCount);
        // Written after start, so the menu's continue reads level 1 with 8 ammo; down moves to
        // continue and select confirms it.
        RecordStore2.writeRecord("gameslfy", "1#8");
        game.press(Game.DOWN);
        game.press(Game.SELECT);
        assertTrue(ActivationCanvas.active);
        assertEquals(10, game.view.imageSheet.state);
        return game;
    }

    @Test
    public void unpaidConfirmFailsAndDeclineQuits() throws Exception {
        Game game = atLockedLevel();
        ActivationCanvas prompt = game.view.imageSheet;
        // Unpaid, confirm moves the prompt from 10 to 20. Confirming again leaves it at 20 with
        // payCount still 1.
        prompt.keyPressed(Game.SOFT_RIGHT);
        game.tick(1);
        assertEquals(20, prompt.state);
        prompt.keyPressed(Game.SOFT_RIGHT);
        game.tick(1);
        assertEquals(20, prompt.state);
        assertEquals(1, prompt.payCount);
        // Left declines from state 20. The MIDlet is still running after 20 frames and has ended
        // after the 21st.
        prompt.keyPressed(Game.SOFT_LEFT);
        game.tick(20);
        assertFalse(game.ended());
        game.tick(1);
        assertTrue(game.ended());
    }

    @Test
    public void paidConfirmRaisesAndSavesPayCount() throws Exception {
        Connection.setPaid(true);
        Game game = atLockedLevel();
        game.view.imageSheet.keyPressed(Game.SOFT_RIGHT);
        game.tick(2);
        assertFalse(ActivationCanvas.active);
        assertEquals(2, game.view.imageSheet.payCount);
        // Past the 2007 cut-off the number carries the 1066 prefix.
        assertEquals("1066555000 YOUR_SERVICE_CODE", Connection.sent.lastElement());
        // A new canvas reads payCount from storage, so 2 here shows the count was saved and not
        // just held in memory.
        ActivationCanvas reread = new ActivationCanvas(game.app, Display.getDisplay(game.app));
        assertEquals(2, reread.payCount);
    }

    @Test
    public void theTick250PromptShowsOnceAndConfirmSavesStatus() throws Exception {
        Game game = Game.start();
        game.newGame();
        // Ticking one frame at a time stops the loop on the very frame the prompt opens, which
        // must be frame 250 of the level screen.
        for (int i = 0; i < 300 && !ActivationCanvas.active; ++i) {
            game.tick(1);
        }
        assertTrue(ActivationCanvas.active);
        assertEquals(250, game.view.levelScreen.frameCount);
        assertEquals(11, game.view.imageSheet.state);
        game.view.imageSheet.keyPressed(Game.SOFT_RIGHT);
        game.tick(2);
        assertFalse(ActivationCanvas.active);
        // status is read back by a new canvas, so 1 shows the confirm was stored.
        assertEquals(1, new ActivationCanvas(game.app, Display.getDisplay(game.app)).status);
        // After resuming, 20 more frames must not bring the prompt back, since it shows only once.
        game.press(Game.SOFT_RIGHT);
        game.tick(20);
        assertFalse(ActivationCanvas.active);
    }

    /** Continues a save with no ammo and climbs to the enemy's platform until a hit kills. */
    static Game deadWithNoAmmo() throws Exception {
        Game game = Game.start();
        RecordStore2.writeRecord("gameslfy", "0#0");
        // Down moves the selection to continue, which newGame's select then confirms, loading
        // level 0 with 0 ammo.
        game.press(Game.DOWN);
        game.newGame();
        game.tick(12);
        assertEquals(0, GameView.ammo);
        PlayTest.walkRightTo(game, 79);
        // Each loop stops as soon as the prompt opens, so the death is caught on its first frame.
        for (int i = 0; i < 12 && !ActivationCanvas.active; ++i) {
            game.hold(Game.UP, 1);
        }
        for (int i = 0; i < 40 && !ActivationCanvas.active; ++i) {
            game.hold(Game.RIGHT, 1);
        }
        assertTrue(ActivationCanvas.active);
        assertEquals(12, game.view.imageSheet.state);
        return game;
    }

    @Test
    public void declinedReviveLosesTheLevel() throws Exception {
        Game game = deadWithNoAmmo();
        game.view.imageSheet.keyPressed(Game.SOFT_LEFT);
        game.tick(1);
        assertFalse(ActivationCanvas.active);
        // Declining leaves the player in state 19, and the level counts as lost only after the
        // next resume.
        assertEquals(19, PieceController.state);
        game.press(Game.SOFT_RIGHT);
        game.tick(2);
        assertTrue(GameView.levelLost);
    }

    @Test
    public void confirmedReviveRefillsTheAmmoEvenWhenTheSendFails() throws Exception {
        Game game = deadWithNoAmmo();
        game.view.imageSheet.keyPressed(Game.SOFT_RIGHT);
        game.tick(2);
        assertFalse(ActivationCanvas.active);
        assertEquals(8, GameView.ammo);
        // The player gets up again and play goes on.
        game.press(Game.SOFT_RIGHT);
        game.tick(8);
        assertTrue(GameLevel.gameplayActive);
        assertFalse(GameView.levelLost);
    }
}
