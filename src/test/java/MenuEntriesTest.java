/*
 * Starts each test at the menu and moves the selection: one down reaches continue and two reach
 * help. Up wraps, so one up from entry 0 reaches exit and two reach credits, entry 3. Each test
 * confirms with select, then checks the screen, the values loaded from the save, the help page
 * index or that the MIDlet ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Menu entries 1 to 4: continue, help, credits and exit. */
public class MenuEntriesTest {

    @Test
    public void continueStartsTheSavedLevelWithTheSavedAmmo() throws Exception {
        Game game = Game.start();
        RecordStore2.writeRecord("gameslfy", "2#5");
        // As a lost game leaves them: every grenade thrown.
        GameView.grenades = 0;
        game.press(Game.DOWN);
        game.press(Game.SELECT);
        assertSame(game.view.levelScreen, game.view.screen);
        assertEquals(2, GameView.level);
        assertEquals(5, GameView.ammo);
        assertEquals(3, GameView.grenades);
        // Level 2's map is 20 columns wide, so this shows the saved level's map was loaded too.
        assertEquals(20, TileMap.columns);
    }

    @Test
    public void continueWithoutASaveStartsLevelZeroWithEightAmmo() throws Exception {
        Game game = Game.start();
        game.press(Game.DOWN);
        game.press(Game.SELECT);
        assertSame(game.view.levelScreen, game.view.screen);
        assertEquals(0, GameView.level);
        assertEquals(8, GameView.ammo);
        // With no save, continue falls back to level 0 with 8 ammo, and level 0 opens no
        // activation prompt.
        assertFalse(ActivationCanvas.active);
    }

    @Test
    public void helpPagesWrapForwardClampBackAndConfirmReturns() throws Exception {
        Game game = Game.start();
        game.press(Game.DOWN);
        game.press(Game.DOWN);
        game.press(Game.SELECT);
        assertFalse(game.view.menuScreen.navigating);
        // Up on page 0 stays on 0, so paging back stops at the first page instead of wrapping.
        game.press(Game.UP);
        assertEquals(0, pageIndex());
        // One page per press: seventeen downs from page 0 reach page 17, the last.
        for (int i = 0; i < 17; ++i) {
            game.press(Game.DOWN);
        }
        assertEquals(17, pageIndex());
        // Right steps forward too, and the last page wraps to 0.
        game.press(Game.RIGHT);
        assertEquals(0, pageIndex());
        game.press(Game.DOWN);
        game.press(Game.DOWN);
        // Two downs from page 0 reach page 2, and left steps back to page 1.
        game.press(Game.LEFT);
        assertEquals(1, pageIndex());
        game.press(Game.SELECT);
        assertTrue(game.view.menuScreen.navigating);
        assertEquals(0, MenuView.selected);
    }

    @Test
    public void creditsShowUntilConfirmed() throws Exception {
        Game game = Game.start();
        game.press(Game.UP);
        game.press(Game.UP);
        game.press(Game.SELECT);
        assertFalse(game.view.menuScreen.navigating);
        assertEquals(3, MenuView.selected);
        game.tick(2);
        // After two frames on the credits, the right soft key returns to the menu.
        game.press(Game.SOFT_RIGHT);
        assertTrue(game.view.menuScreen.navigating);
    }

    @Test
    public void exitEndsTheMidletAfterTheNextFrame() throws Exception {
        // This test keeps the loop running, because the exit takes effect in a loop frame. It
        // waits up to 3 s for the MIDlet context to clear, then expects the loop's thread field to
        // be null.
        GameAppBase app = Game.startRunning("memory");
        app.gameView.keyPressed(Game.UP);
        app.gameView.keyPressed(Game.SELECT);
        long end = System.currentTimeMillis() + 3000;
        while (org.microemu.MIDletBridge.getMIDletContext(app) != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(null, org.microemu.MIDletBridge.getMIDletContext(app));
        assertEquals(null, app.gameView.thread);
    }

    static int pageIndex() throws Exception {
        java.lang.reflect.Field field = MenuView.class.getDeclaredField("pageIndex");
        // Passing null to getInt works only because pageIndex is a static field.
        field.setAccessible(true);
        return field.getInt(null);
    }
}
