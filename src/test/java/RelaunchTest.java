/*
 * Two launches share one throwaway user.home: the first plays until the activation canvas opens,
 * declines it and runs to the end; the second must reopen that prompt after one select.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/** A declined tick-250 prompt is remembered: the next launch asks again when a level loads. */
public class RelaunchTest {

    @Test
    public void aDeclinedTick250PromptAsksAgainOnTheNextLaunch() throws Exception {
        // The emulator's file record stores live under user.home: this test gets a fresh one.
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        Game game = Game.start("file");
        game.newGame();
        // The 300-tick cap makes a prompt that never opens fail the assertions below rather than
        // hang the test.
        for (int i = 0; i < 300 && !ActivationCanvas.active; ++i) {
            game.tick(1);
        }
        assertEquals(11, game.view.imageSheet.state);
        game.view.imageSheet.keyPressed(Game.SOFT_LEFT);
        game.tick(21);
        assertTrue(game.ended());

        // The same "file" argument and user.home let this start read what the first game stored.
        Game later = Game.start("file");
        assertEquals(2, later.view.imageSheet.status);
        later.press(Game.SELECT);
        assertTrue(ActivationCanvas.active);
        assertEquals(11, later.view.imageSheet.state);
    }
}
