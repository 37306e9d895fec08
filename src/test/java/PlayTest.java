/*
 * Plays level 0 through the harness: walking and scrolling, the ladder, dropping from a platform,
 * the hop and the crouch. It also covers the gun against a marker-spawned enemy, a grenade throw,
 * the clamp on fine scrolling, and an enemy's contact damage and frame placement. walkRightTo is
 * shared with ActivationTest and the level tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Level 0: moving about the map, the gun, grenades and enemies. */
public class PlayTest {

    /** Holds right one frame at a time until the player's world x reaches x. */
    static void walkRightTo(Game game, int x) {
        // Stops on the first frame where gridX is at least x, so with 7 px steps it can pass x by
        // up to 6 px. The 80-frame bound ends a walk that is blocked.
        for (int i = 0; i < 80 && PieceController.gridX < x; ++i) {
            game.hold(Game.RIGHT, 1);
        }
    }

    @Test
    public void walkScrollJumpClimbAndDrop() throws Exception {
        Game game = Game.onLevelZero();
        // Walking right moves 7 px a step and scrolls the map once the player passes x 37.
        walkRightTo(game, 58);
        assertEquals(58, PieceController.gridX);
        assertEquals(1, GameLevel.viewX);
        // The ladder foot (flag 6) is at column 5: up starts the climb, held up reaches the top.
        walkRightTo(game, 79);
        game.press(Game.UP);
        assertEquals(17, PieceController.state);
        game.hold(Game.UP, 10);
        game.tick(4);
        assertEquals(0, PieceController.state);
        assertEquals(72, PieceController.gridY);
        // At the platform's drop edge (flag 13) down hangs from it, and down again lets go.
        walkRightTo(game, 151);
        game.press(Game.DOWN);
        game.tick(6);
        // Down at the edge leads to state 14, hanging; a second down drops the player back to the
        // floor at gridY 126.
        assertEquals(14, PieceController.state);
        game.press(Game.DOWN);
        game.tick(8);
        assertEquals(126, PieceController.gridY);
        // Key 1 hops forward eight 7 px steps without falling; down on the floor crouches.
        int before = PieceController.gridX;
        game.press(Game.KEY_1);
        assertEquals(16, PieceController.state);
        game.tick(8);
        assertEquals(0, PieceController.state);
        // Eight steps of 7 px give the 56 px hop, and the height stays at the floor's 126.
        assertEquals(before + 56, PieceController.gridX);
        assertEquals(126, PieceController.gridY);
        // Down is held across three frames by calling the view directly; state 2 is the crouch,
        // and the key is released after the check.
        game.view.keyPressed(Game.DOWN);
        game.tick(3);
        assertEquals(2, PieceController.state);
        game.view.keyReleased(Game.DOWN);
    }

    @Test
    public void theGunKillsAnEnemySpawnedFromItsMarker() throws Exception {
        Game game = Game.start();
        game.newGame();
        // The marker on the ladder's platform (row 3, column 8) is in view from the start: the
        // first frame of play spends it on an enemy.
        assertEquals(0, TileMap.flags[3][8]);
        Enemy enemy = activeEnemy(game.view.levelScreen.enemies);
        assertNotNull(enemy);
        assertEquals(8, enemy.gridX);
        assertEquals(3, enemy.gridY);
        game.tick(12);
        walkRightTo(game, 79);
        game.press(Game.UP);
        game.hold(Game.UP, 10);
        game.tick(4);
        game.press(Game.KEY_9);
        game.tick(4);
        // After the climb, key 9 brings the player to state 8 with the gun ready to fire.
        assertEquals(8, PieceController.state);
        // Seven hits, one every second frame while 5 is held, bring it down; its last frame
        // leaves an effect on the HUD.
        for (int i = 0; i < 40 && enemy.active; ++i) {
            game.hold(Game.KEY_5, 1);
        }
        assertFalse(enemy.active);
        assertEquals(1, GameLevel.hud.effects.size());
    }

    @Test
    public void aGrenadeCostsOneOfTheStackAndFlies() throws Exception {
        Game game = Game.onLevelZero();
        // On the floor without the gun raised, 5 throws a grenade: state 26 at once and the stack
        // drops from 3 to 2.
        game.press(Game.KEY_5);
        assertEquals(26, PieceController.state);
        assertEquals(2, GameView.grenades);
        game.tick(1);
        // The grenade takes the player's first shot slot, and its x grows from one frame to the
        // next.
        Shot grenade = game.view.levelScreen.player.shots[0];
        assertTrue(grenade.alive);
        assertTrue(grenade.homing);
        int x = grenade.x;
        game.tick(1);
        assertTrue(grenade.x > x);
    }

    @Test
    public void theFineScrollStopsAtTheMapsLastColumn() throws Exception {
        Game game = Game.onLevelZero();
        // The view already shows the last column and the player stands 3 px right of centre.
        GameLevel.viewX = TileMap.columns - TileMap.viewColumns;
        GameLevel.viewOffsetX = -15;
        PieceController.screenX = 33;
        game.tick(1);
        assertEquals(TileMap.columns - TileMap.viewColumns, GameLevel.viewX);
        assertEquals(-15, GameLevel.viewOffsetX);
    }

    @Test
    public void anEnemyCostsOneAmmoPerContactAndAlignsItsBigFramesToItsBase() throws Exception {
        Game game = Game.onLevelZero();
        GameLevel.gameplayActive = false;
        Enemy enemy = game.view.levelScreen.enemies.x[2];
        enemy.active = true;
        // Facing right into a player facing right: the second tick of contact is cooled down.
        enemy.direction = 0;
        // 5 px to the player's left at the same y puts the two in contact; two updates in a row
        // cost only one ammo.
        enemy.x = PieceController.screenX - 5;
        enemy.y = PieceController.screenY;
        int ammo = GameView.ammo;
        enemy.update();
        enemy.update();
        assertEquals(ammo - 1, GameView.ammo);
        // Facing left, a frame keeps the base frame's bottom and right edge (x 50 + 27, y 60 + 30).
        Image screen = Image.createImage(128, 160);
        game.view.graphics = screen.getGraphics();
        enemy.direction = 1;
        enemy.x = 50;
        enemy.y = 60;
        // With the right edge at 50 + 27 = 77 and the bottom at 60 + 30 = 90, pixel (46, 89) is in
        // the last row and (76, 57) in the last column.
        assertTrue(drawsOver(enemy, 1, screen, 46, 89));
        assertTrue(drawsOver(enemy, 4, screen, 76, 57));
    }

    /** Draws the enemy's frame for the state on a magenta screen and tells if it covers the pixel. */
    static boolean drawsOver(Enemy enemy, int state, Image screen, int x, int y) {
        Graphics fill = screen.getGraphics();
        fill.setColor(0xFF00FF);
        // Filling magenta first means any changed pixel came from the enemy's frame.
        fill.fillRect(0, 0, 128, 160);
        enemy.state = state;
        enemy.update();
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB, so the alpha byte is masked off before comparing.
        return (pixel[0] & 0xFFFFFF) != 0xFF00FF;
    }

    static Enemy activeEnemy(Camera pool) {
        // x[i] is checked before y[i] at each index, so when both kinds have active enemies the
        // lowest index wins, x first.
        for (int i = 0; i < 3; ++i) {
            if (pool.x[i].active) {
                return pool.x[i];
            }
            if (pool.y[i].active) {
                return pool.y[i];
            }
        }
        return null;
    }
}
