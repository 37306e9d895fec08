/*
 * Runs a single level on a MIDP canvas. enter() resets the run from a new game or from the saved
 * "gameslfy" record and binds preloaded frames to fields. It then loads the map and boss images
 * for GameView.level and builds the Hud, Camera, PieceController, TileMap and Boss. Each draw()
 * call is one tick: it clears the screen and runs the first active state in a fixed priority (exit
 * dialog, pause, won, lost, intro, then play). Key handlers only flip static flags that the next
 * tick reads. Winning, losing or confirming exit drops the level objects, releases the stage
 * images and switches screens through screenManager.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Gameplay screen.
 *
 * <p>Owns the full runtime for a single level: HUD, player, enemies, boss, map
 * rendering, pause / win / lose results, and level progression back into the
 * menu flow.</p>
 */
public final class GameLevel extends GameBase {

    /**
     * Filled by enter() with a fixed list of nine tile values; kept static so it can be reached
     * without a GameLevel reference.
     */
    public static int[] solidFlags;
    public static int[] wallFlags;

    /**
     * Starting viewY for the level: enter() sets it to 4 on level 1 and to 0 otherwise.
     */
    public static int levelOffset;
    /**
     * Starting viewX; enter() always sets it to 0 before passing it to setViewport.
     */
    public static int timer;

    /**
     * Map viewport, stored by setViewport() and passed unchanged to every tileMap.draw and
     * drawDecor call; within this class only enter() sets them.
     */
    public static int viewOffsetX;
    public static int viewOffsetY;
    public static int viewX;
    public static int viewY;

    /**
     * Ticks spent in the won or lost state, reset to 0 by enter(); draw() ends the state and
     * blinks its picture from this count.
     */
    public static int pauseCounter;

    /**
     * Intro and outro pictures are reloaded on each tick they are drawn and nulled right after, so
     * none stays referenced between ticks.
     */
    private Image introImage1 = null;
    private Image introImage2 = null;
    private Image introImage3 = null;
    private Image dataImage = null;

    TileMap tileMap;
    PieceController player;
    Boss boss;
    Camera enemies;
    public static Hud hud;

    private Image2 stageBackground = null;
    private Image2 walkSprite = null;
    private Image2 spuatSprite = null;
    private Image2 playerTurnSprite = null;
    private Image2 baGunSprite = null;
    private Image2 gunBackSprite = null;
    private Image2 gunTurnSprite = null;
    private Image2 standFireSprite = null;
    private Image2 spuatGunStateSprite = null;
    private Image2 spuatFireSprite = null;
    private Image2 flapMineSprite = null;
    private Image2 jumpNoSprite = null;
    private Image2 jumpYesSprite = null;
    private Image2 fromJumpSprite = null;
    private Image2 climbLadderSprite = null;
    private Image2 fallSprite = null;
    private Image2 deadSprite = null;
    private Image2 downJumpSprite = null;
    private Image2 gunWalkSprite = null;
    private Image2 spuatBaGunSprite = null;
    private Image2 climbLadderUpSprite = null;
    private Image2 blom0Sprite = null;
    private Image2 goodSprite = null;
    private Image2 bolmShowSprite = null;
    private Image2 looseSprite = null;
    private Image2 topSprite = null;
    private Image2 enemy0WalkSprite = null;
    private Image2 enemy0Sprite = null;
    private Image2 enemy0ThrowSprite = null;
    private Image2 enemy0DeadSprite = null;
    private Image2 enemy1WalkSprite = null;
    private Image2 enemy1Sprite = null;
    private Image2 enemy1ThrowSprite = null;
    private Image2 enemy1DeadSprite = null;
    private Image2 lvSprite = null;
    private Image2 biaoSprite = null;

    /**
     * Slot 0 holds the stage map; slots 1 to 5 hold the boss walk, turn, bei, attack and dead
     * images, in the order they are passed to Boss.
     */
    Image2[] stageSprites;

    /**
     * Starts at 1 and grows once per draw(); on the call where it reaches 250 that tick only
     * activates imageSheet, and only if its status is 0.
     */
    public int frameCount = 1;
    /**
     * True only during a tick of normal play; draw() clears it at the start of every tick that
     * reaches the state checks.
     */
    public static boolean gameplayActive = false;
    String[] briefingLinesA = {"首要任务：", "端掉敌人在基地外", "的一些巡逻岗哨…"};
    String[] briefingLinesB = {"其次任务：", "进一步瓦解敌人在", "基地的控制力……"};
    String[] briefingLinesC = {"最后任务：", "解决敌人的最后实", "力，夺取科研成果"};
    int introTick;
    /**
     * Offsets of up to eight ammo icons, relative to the bottom bar; drawHud indexes them by ammo
     * count, so GameView.ammo must stay within 0 to 8.
     */
    int[] ammoIconX;
    int[] ammoIconY;

    public GameLevel() {
        introTick = 0;
        ammoIconX = new int[]{6, 13, 28, 40, 39, 28, 13, 6};
        ammoIconY = new int[]{7, 0, 0, 7, 22, 33, 33, 22};
        // enter() reads getFrame(0) to getFrame(35) into the fields named after these paths, in
        // this order; position 24 (winscreen.png) is not read there.
        imagePaths = new Vector();
        imagePaths.addElement("/res/player_walk.png");
        imagePaths.addElement("/res/player_spuat.png");
        imagePaths.addElement("/res/player_player_turn.png");
        imagePaths.addElement("/res/player_ba_gun.png");
        imagePaths.addElement("/res/player_gun_back.png");
        imagePaths.addElement("/res/player_gun_turn.png");
        imagePaths.addElement("/res/player_stand_fire.png");
        imagePaths.addElement("/res/player_spuat_gun_state.png");
        imagePaths.addElement("/res/player_spuat_fire.png");
        imagePaths.addElement("/res/player_flapmine.png");
        imagePaths.addElement("/res/player_jump_no.png");
        imagePaths.addElement("/res/player_jump_yes.png");
        imagePaths.addElement("/res/player_from_jump.png");
        imagePaths.addElement("/res/player_climb_ladder.png");
        imagePaths.addElement("/res/player_fall.png");
        imagePaths.addElement("/res/player_dead.png");
        imagePaths.addElement("/res/player_down_jump.png");
        imagePaths.addElement("/res/player_gun_walk.png");
        imagePaths.addElement("/res/player_spuat_ba_gun.png");
        imagePaths.addElement("/res/player_climb_ladder_up.png");
        imagePaths.addElement("/res/blom0.png");
        imagePaths.addElement("/res/good.png");
        imagePaths.addElement("/res/bolm_show.png");
        imagePaths.addElement("/res/loose.png");
        imagePaths.addElement("/res/winscreen.png");
        imagePaths.addElement("/res/top.png");
        imagePaths.addElement("/res/enemy0_walk.png");
        imagePaths.addElement("/res/enemy0.png");
        imagePaths.addElement("/res/enemy0_throw.png");
        imagePaths.addElement("/res/enemy0_dead.png");
        imagePaths.addElement("/res/enemy1_walk.png");
        imagePaths.addElement("/res/enemy1.png");
        imagePaths.addElement("/res/enemy1_throw.png");
        imagePaths.addElement("/res/enemy1_dead.png");
        imagePaths.addElement("/res/lv.png");
        imagePaths.addElement("/res/biao.png");
    }

    /**
     * Binds gameplay services and creates the current level.
     */
    public final void enter(GameView view) {
        System.gc();
        gameView = view;
        // Selection 0 is a new game: counters are reset only while GameView.gameStarted is set, so
        // after a win, which clears it, the advanced level carries over. Selection 1 continues
        // from the save record.
        if (MenuView.selected == 0) {
            if (GameView.gameStarted) {
                GameView.level = 0;
                GameView.ammo = 8;
                GameView.grenades = 3;
            }
        } else if (MenuView.selected == 1) {
            String[] parts = RecordStore2.splitRecord(RecordStore2.readRecord("gameslfy"), "#");
            // A continue needs at least two '#'-separated fields, level then ammo; grenades start at
            // 3. A non-numeric field makes parseInt throw NumberFormatException.
            if (parts.length > 1) {
                GameView.level = Integer.parseInt(parts[0]);
                GameView.ammo = Integer.parseInt(parts[1]);
                GameView.grenades = 3;
            } else {
                GameView.level = 0;
                GameView.ammo = 8;
                GameView.grenades = 3;
            }
            // Reset so a later enter() from a win takes the new-game branch instead of rereading
            // the record.
            MenuView.selected = 0;
        }
        // All result and dialog flags are cleared for the new level, but introShowing is left as
        // the caller set it.
        GameView.paused = false;
        GameView.levelWon = false;
        GameView.levelLost = false;
        GameView.exitDialogShown = false;
        // Drops any key still flagged from the previous screen so the player does not start
        // moving.
        clearKeyFlags();
        pauseCounter = 0;
        levelOffset = 0;
        timer = 0;

        walkSprite = gameView.getFrame(0);
        spuatSprite = gameView.getFrame(1);
        playerTurnSprite = gameView.getFrame(2);
        baGunSprite = gameView.getFrame(3);
        gunBackSprite = gameView.getFrame(4);
        gunTurnSprite = gameView.getFrame(5);
        standFireSprite = gameView.getFrame(6);
        spuatGunStateSprite = gameView.getFrame(7);
        spuatFireSprite = gameView.getFrame(8);
        flapMineSprite = gameView.getFrame(9);
        jumpNoSprite = gameView.getFrame(10);
        jumpYesSprite = gameView.getFrame(11);
        fromJumpSprite = gameView.getFrame(12);
        climbLadderSprite = gameView.getFrame(13);
        fallSprite = gameView.getFrame(14);
        deadSprite = gameView.getFrame(15);
        downJumpSprite = gameView.getFrame(16);
        gunWalkSprite = gameView.getFrame(17);
        spuatBaGunSprite = gameView.getFrame(18);
        climbLadderUpSprite = gameView.getFrame(19);
        blom0Sprite = gameView.getFrame(20);
        goodSprite = gameView.getFrame(21);
        bolmShowSprite = gameView.getFrame(22);
        looseSprite = gameView.getFrame(23);
        topSprite = gameView.getFrame(25);
        enemy0WalkSprite = gameView.getFrame(26);
        enemy0Sprite = gameView.getFrame(27);
        enemy0ThrowSprite = gameView.getFrame(28);
        enemy0DeadSprite = gameView.getFrame(29);
        enemy1WalkSprite = gameView.getFrame(30);
        enemy1Sprite = gameView.getFrame(31);
        enemy1ThrowSprite = gameView.getFrame(32);
        enemy1DeadSprite = gameView.getFrame(33);
        lvSprite = gameView.getFrame(34);
        biaoSprite = gameView.getFrame(35);
        System.gc();
        if (GameView.level == 1) {
            levelOffset = 4;
        } else {
            levelOffset = 0;
        }
        timer = 0;
        // viewX starts at 0 and viewY at levelOffset (4 on level 1, otherwise 0); the pixel offsets
        // come from GameView.startOffsetX and GameView.startOffsetY.
        setViewport(timer, levelOffset, GameView.startOffsetX, GameView.startOffsetY);
        // Both tables are rebuilt on each enter(), so the static arrays always hold these values
        // once a level is running.
        solidFlags = new int[]{1, 2, 3, 5, 6, 9, 12, 13, 22};
        wallFlags = new int[]{4, 12, 13};
        // All six Image2 objects are created even when some stay unloaded, so releaseSprites can
        // call release() on every slot.
        stageSprites = new Image2[6];
        for (int i = 0; i < 6; i++) {
            stageSprites[i] = new Image2();
        }
        // Level 0 loads only the map; slots 1 to 5 stay empty Image2 objects that Boss still
        // receives. A level outside 0 to 2 loads nothing.
        if (GameView.level == 0) {
            stageSprites[0].load("/res/map0.png");
        } else if (GameView.level == 1) {
            stageSprites[0].load("/res/map1.png");
            stageSprites[1].load("/res/boss1_walk.png");
            stageSprites[2].load("/res/boss1_turn.png");
            stageSprites[3].load("/res/boss1_bei.png");
            stageSprites[4].load("/res/boss1_attack.png");
            stageSprites[5].load("/res/boss1_dead.png");
        } else if (GameView.level == 2) {
            stageSprites[0].load("/res/map2.png");
            stageSprites[1].load("/res/boss2_walk.png");
            stageSprites[2].load("/res/boss2_turn.png");
            stageSprites[3].load("/res/boss2_bei.png");
            stageSprites[4].load("/res/boss2_attack.png");
            stageSprites[5].load("/res/boss2_dead.png");
        }
        stageBackground = stageSprites[0];
        hud = new Hud(gameView, goodSprite);
        // The Camera is built first because both PieceController and TileMap take it as an
        // argument.
        enemies = new Camera(gameView, enemy0WalkSprite, enemy0Sprite, enemy0ThrowSprite, enemy0DeadSprite, enemy1WalkSprite, enemy1Sprite, enemy1ThrowSprite, enemy1DeadSprite, blom0Sprite, bolmShowSprite);
        player = new PieceController(gameView, enemies, walkSprite, spuatSprite, playerTurnSprite, baGunSprite, gunBackSprite, gunTurnSprite, standFireSprite, spuatGunStateSprite, spuatFireSprite, flapMineSprite, jumpNoSprite, jumpYesSprite, fromJumpSprite, climbLadderSprite, fallSprite, deadSprite, downJumpSprite, gunWalkSprite, spuatBaGunSprite, climbLadderUpSprite, blom0Sprite, bolmShowSprite);
        player.start(30, 50, 8, 4);
        this.tileMap = new TileMap(gameView, enemies);
        this.tileMap.loadLevel(GameView.level, stageBackground);
        // The boss is always constructed; draw() updates it only while Boss.active is set.
        boss = new Boss(gameView, stageSprites[1], stageSprites[2], stageSprites[3], stageSprites[4], stageSprites[5], 20);
    }

    /**
     * Releases the six stage images and drops the array; the null check lets a second call return
     * without work.
     */
    private void releaseSprites() {
        if (stageSprites != null) {
            for (int i = 0; i < stageSprites.length; i++) {
                stageSprites[i].release();
            }
        }
        stageSprites = null;
    }

    /**
     * Asks the view to clear its frames when one is bound; does nothing before the first enter().
     */
    public final void unload() {
        if (gameView != null) {
            gameView.clearFrames();
        }
    }

    /**
     * Handles a key press during play.
     */
    public final void handleKey(int keyCode) {
        // Key 49, 51 and 57 are the MIDP number-key codes for 1, 3 and 9; negative codes are the
        // device's soft and direction keys. Flags set here stay up until a release clears them.
        switch (keyCode) {
            // When the exit dialog is up, this key confirms leaving. It drops the level, releases
            // the stage images and returns to the menu. Otherwise it toggles pause, except during
            // the intro, where it can only unpause.
            case -6:
                if (GameView.exitDialogShown) {
                    if (!GameView.introShowing) {
                        GameView.exitDialogShown = false;
                    } else if (GameView.exitDialogShown) {
                        GameView.exitDialogShown = false;
                    }
                    hud = null;
                    enemies = null;
                    player = null;
                    tileMap = null;
                    boss = null;
                    releaseSprites();
                    gameView.screenManager.show(this, gameView.menuScreen, true);
                    break;
                } else if (GameView.introShowing) {
                    if (GameView.paused) {
                        GameView.paused = !GameView.paused;
                    }
                } else {
                    GameView.paused = !GameView.paused;
                }
                break;
            // Opens the exit dialog when the game is not paused, or closes it when it is already
            // shown; it never tears the level down.
            case -7:
                if (GameView.exitDialogShown) {
                    if (!GameView.introShowing) {
                        GameView.exitDialogShown = false;
                    } else if (GameView.exitDialogShown) {
                        GameView.exitDialogShown = false;
                    }
                } else if (!GameView.paused) {
                    GameView.exitDialogShown = true;
                }
                break;
            // Key 55 and any unlisted code fall through to default and are ignored.
            case 55:
            default:
                break;
            case 57:
                Input.switchPressed = true;
                break;
            case 51:
                Input.jumpAltPressed = true;
                break;
            case 49:
                Input.jumpPressed = true;
                break;
            // PieceController attacks on downPressed and crouches or climbs down on firePressed,
            // so the 5 key (-5) sets the first and the 8 key (-2) the second, as the help page says.
            case -5:
                Input.downPressed = true;
                break;
            case -4:
                Input.rightPressed = true;
                break;
            case -3:
                Input.leftPressed = true;
                break;
            case -2:
                Input.firePressed = true;
                break;
            case -1:
                Input.upPressed = true;
                break;
        }
    }

    /**
     * Handles a key release during play.
     */
    public final void onKeyReleased(int keyCode) {
        // Any release clears every input flag first, so releasing one key also stops keys still
        // held; the switch below then only clears a flag already cleared.
        clearKeyFlags();
        switch (keyCode) {
            case -7:
                break;
            case -6:
                break;
            case 55:
                break;
            case 57:
                Input.switchPressed = false;
                break;
            case 51:
                Input.jumpAltPressed = false;
                break;
            case 49:
                Input.jumpPressed = false;
                break;
            case -5:
                Input.downPressed = false;
                break;
            case -4:
                Input.rightPressed = false;
                break;
            case -3:
                Input.leftPressed = false;
                break;
            case -2:
                Input.firePressed = false;
                break;
            case -1:
                Input.upPressed = false;
                break;
        }
    }

    /**
     * Runs one tick of whichever level state is currently active.
     */
    public final void draw() {
        // Set on every tick before any early return.
        gameView.imageSheet.level = 3;
        frameCount++;
        if (frameCount == 250 && gameView.imageSheet.status == 0) {
            gameView.imageSheet.activate();
            return;
        }
        // Cleared before the state checks, so any tick that ends in a dialog, result or intro
        // leaves it false.
        gameplayActive = false;
        gameView.graphics.setColor(0, 0, 0);
        gameView.graphics.fillRect(0, 0, 176, 204);
        // While the exit dialog is up, the save record is rewritten every tick with the current
        // level. No game logic runs, so the level stays frozen.
        if (GameView.exitDialogShown) {
            RecordStore2.writeRecord("gameslfy", RecordStore2.encodeValue(GameView.level, 8));
            gameView.drawExitDialog();
            System.gc();
            return;
        }
        if (GameView.paused) {
            gameView.drawPauseDialog();
            System.gc();
            return;
        }
        // A win lasts 21 ticks. The outro picture is drawn on even counts 2 to 20, ten times, and
        // the black fill between them makes it blink. On the 21st tick the level advances.
        if (GameView.levelWon) {
            System.gc();
            if (++pauseCounter > 20) {
                GameView.level++;
                // After level 2 the level wraps to 0, so the three levels repeat.
                if (GameView.level > 2) {
                    GameView.level = 0;
                }
                // Clearing gameStarted makes the next enter() skip its new-game reset, so the
                // advanced level, ammo and grenades carry over.
                GameView.gameStarted = false;
                RecordStore2.writeRecord("gameslfy", RecordStore2.encodeValue(GameView.level, 8));
                hud = null;
                enemies = null;
                player = null;
                tileMap = null;
                boss = null;
                releaseSprites();
                System.gc();
                // Shows this same screen again, so the next level is built by a fresh enter() on
                // this object.
                gameView.screenManager.show(this, this, true);
            } else if (pauseCounter % 2 == 0) {
                drawOutro();
                introImage1 = null;
                introImage2 = null;
                introImage3 = null;
            }
        } else if (GameView.levelLost) {
            drawMap();
            player.render();
            enemies.update();
            drawMapDecor();
            drawHud();
            RecordStore2.writeRecord("gameslfy", RecordStore2.encodeValue(GameView.level, 8));
            // After 15 ticks the level is torn down and the menu is shown. The loose banner blinks
            // on even counts 2 to 14, seven times.
            if (++pauseCounter > 14) {
                hud = null;
                enemies = null;
                player = null;
                tileMap = null;
                boss = null;
                releaseSprites();
                System.gc();
                gameView.screenManager.show(this, gameView.menuScreen, true);
            } else if (pauseCounter % 2 == 0) {
                drawLooseBanner();
            }
        } else if (GameView.introShowing) {
            drawIntro();
            // The intro images are dropped each tick, so drawIntro loads them from resources on
            // every call.
            introImage1 = null;
            introImage2 = null;
            introImage3 = null;
            dataImage = null;
        } else {
            gameplayActive = true;
            // The player moves before the map is drawn, so this tick's frame already shows the new
            // position.
            player.update();
            drawMap();
            // In player states 4 and 21 the player is drawn before the enemies' sprites, so
            // those sprites cover the player; in every other state the player is drawn last, on
            // top.
            if (PieceController.state == 4 || PieceController.state == 21) {
                player.render();
                enemies.update();
            } else {
                enemies.update();
                player.render();
            }
            // The boss is drawn after both player and enemies, so it appears over them.
            if (Boss.active) {
                boss.update();
            }
            hud.update();
            // Map decor is drawn after all sprites so it covers them, and the HUD is drawn last so
            // it stays on top.
            drawMapDecor();
            drawHud();
        }
        System.gc();
    }

    /**
     * Each call advances introTick and redraws the picture for the current level, anchored
     * top-left (anchor 20 is TOP|LEFT). If loading fails the image stays null, and the drawImage
     * exception is caught and printed.
     */
    private void drawIntro() {
        introTick++;
        switch (GameView.level) {
            case 0:
                introImage2 = null;
                introImage3 = null;
                introImage1 = null;
                try {
                    introImage1 = Image.createImage("/res/x1.png");
                } catch (Exception e) {
                }
                try {
                    gameView.graphics.drawImage(introImage1, 63, 20, 20);
                } catch (Exception e) {
                    System.out.println("sdfasdfsdf");
                }
                break;
            case 1:
                introImage1 = null;
                introImage3 = null;
                introImage2 = null;
                try {
                    introImage2 = Image.createImage("/res/x2.png");
                } catch (Exception e) {
                }
                try {
                    gameView.graphics.drawImage(introImage2, 63, 20, 20);
                } catch (Exception e) {
                    System.out.println("sldkjfgassdgsdg");
                }
                break;
            case 2:
                introImage1 = null;
                introImage2 = null;
                introImage3 = null;
                try {
                    introImage3 = Image.createImage("/res/x3.png");
                } catch (Exception e) {
                }
                try {
                    gameView.graphics.drawImage(introImage3, 63, 20, 20);
                } catch (Exception e) {
                    System.out.println("dsjflkasdlf");
                }
                break;
            default:
                break;
        }
        gameView.graphics.setColor(255, 255, 255);
        // Ticks 1 to 4 show only the first briefing line.
        if (introTick < 5) {
            switch (GameView.level) {
                case 0:
                    gameView.graphics.drawString(briefingLinesA[0], 0, 90, 20);
                    break;
                case 1:
                    gameView.graphics.drawString(briefingLinesB[0], 0, 90, 20);
                    break;
                case 2:
                    gameView.graphics.drawString(briefingLinesC[0], 0, 90, 20);
                    break;
            }
        } else if (introTick < 15) {
            switch (GameView.level) {
                case 0:
                    gameView.graphics.drawString(briefingLinesA[0], 0, 90, 20);
                    break;
                case 1:
                    gameView.graphics.drawString(briefingLinesB[0], 0, 90, 20);
                    break;
                case 2:
                    gameView.graphics.drawString(briefingLinesC[0], 0, 90, 20);
                    break;
            }
            if (introTick % 2 == 0) {
                dataImage = null;
                try {
                    dataImage = Image.createImage("/res/data.png");
                } catch (IOException e) {
                }
                // The clip limits drawing to a 20 by 20 square at (78, 62), and the image x offset
                // selects column 20 times level. At y 42 the rows shown are 20 to 39. Example:
                // level 1 draws at x 58, so clip x 78 to 98 shows image columns 20 to 39.
                gameView.graphics.setClip(78, 62, 20, 20);
                gameView.graphics.drawImage(dataImage, 78 - (20 * GameView.level), 42, 20);
                gameView.graphics.setClip(0, 0, 176, 208);
            }
        } else if (introTick < 30) {
            dataImage = null;
            try {
                dataImage = Image.createImage("/res/data.png");
            } catch (IOException e) {
            }
            gameView.graphics.setClip(78, 62, 20, 20);
            gameView.graphics.drawImage(dataImage, 78 - (20 * GameView.level), 62, 20);
            gameView.graphics.setClip(0, 0, 176, 208);
            for (int i = 0; i < 3; i++) {
                switch (GameView.level) {
                    case 0:
                        gameView.graphics.drawString(briefingLinesA[i], 0, 90 + (i * 20), 20);
                        break;
                    case 1:
                        gameView.graphics.drawString(briefingLinesB[i], 0, 90 + (i * 20), 20);
                        break;
                    case 2:
                        gameView.graphics.drawString(briefingLinesC[i], 0, 90 + (i * 20), 20);
                        break;
                }
            }
        } else {
            // Tick 30 ends the intro and resets the counter, so a later intro starts from tick 1
            // again.
            GameView.introShowing = false;
            introTick = 0;
        }
    }

    /**
     * Draws the same per-level picture as the intro, 20 pixels lower, with no text; draw() calls
     * it only on even won ticks.
     */
    private void drawOutro() {
        switch (GameView.level) {
            case 0:
                introImage2 = null;
                introImage3 = null;
                introImage1 = null;
                try {
                    introImage1 = Image.createImage("/res/x1.png");
                } catch (Exception e) {
                }
                try {
                    gameView.graphics.drawImage(introImage1, 63, 40, 20);
                } catch (Exception e) {
                    System.out.println("sdfasdfsdf");
                }
                break;
            case 1:
                introImage1 = null;
                introImage3 = null;
                introImage2 = null;
                try {
                    introImage2 = Image.createImage("/res/x2.png");
                } catch (Exception e) {
                }
                try {
                    gameView.graphics.drawImage(introImage2, 63, 40, 20);
                } catch (Exception e) {
                    System.out.println("sldkjfgassdgsdg");
                }
                break;
            case 2:
                introImage1 = null;
                introImage2 = null;
                introImage3 = null;
                try {
                    introImage3 = Image.createImage("/res/x3.png");
                } catch (Exception e) {
                }
                try {
                    gameView.graphics.drawImage(introImage3, 63, 40, 20);
                } catch (Exception e) {
                    System.out.println("dsjflkasdlf");
                }
                break;
        }
    }

    /**
     * Draws the whole loose sprite at (4, 50), over the frozen scene.
     */
    private void drawLooseBanner() {
        gameView.drawFrame(4, 50, looseSprite.width(), looseSprite.height(), 0, 0, looseSprite, true);
    }

    /**
     * The bar is drawn 53 pixels above the bottom edge, and each ammo icon is a 15 by 15 cell
     * taken from lvSprite at x 15 times i. Example: with ammo 3, icons sit at (6, h-46), (13,
     * h-53) and (28, h-53).
     */
    private void drawHud() {
        gameView.drawFrame(0, height - 53, biaoSprite.width(), biaoSprite.height(), 0, 0, biaoSprite, true);
        for (int i = 0; i < GameView.ammo; i++) {
            gameView.drawFrame(ammoIconX[i], (height - 53) + ammoIconY[i], 15, 15, 15 * i, 0, lvSprite, true);
        }
        // The grenade count is passed to the view, which draws topSprite for it.
        gameView.drawStack(topSprite, GameView.grenades);
    }

    /**
     * Static so enter(), key release and other code can reset input without a GameLevel instance.
     */
    public static void clearKeyFlags() {
        Input.leftPressed = false;
        Input.rightPressed = false;
        Input.upPressed = false;
        Input.firePressed = false;
        Input.jumpPressed = false;
        Input.jumpAltPressed = false;
        Input.switchPressed = false;
        Input.downPressed = false;
    }

    /**
     * The only writer of the four view fields in this class; enter() calls it once per level.
     */
    private static void setViewport(int x, int y, int offsetX, int offsetY) {
        viewX = x;
        viewY = y;
        viewOffsetX = offsetX;
        viewOffsetY = offsetY;
    }

    /**
     * Draws the map layer under the sprites, using the stored viewport.
     */
    private void drawMap() {
        tileMap.draw(viewX, viewY, viewOffsetX, viewOffsetY);
    }

    /**
     * Draws the decor layer with the same viewport; called after the sprites so it is drawn over
     * them.
     */
    private void drawMapDecor() {
        tileMap.drawDecor(viewX, viewY, viewOffsetX, viewOffsetY);
    }
}
