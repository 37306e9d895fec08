/*
 * Animates and moves one boss enemy, keeping its position, state, size tables and remaining hits
 * in static fields that Shot and GameView read and write. Each update call runs think, which moves
 * the boss toward the player or along a patrol and randomly picks a state, and then attack, which
 * draws the frame for that state and advances its animation. States follow the image strips: 0
 * walk, 1 turn, 2 hit, 3 attack, 4 dead. When state 2 finishes it plays state 3, and the last
 * frame of state 3 checks for contact with the player and takes 2 from GameView.ammo.
 */
import java.util.Random;

public final class Boss {
    /**
     * A hit counter that Shot lowers; when it reaches 0 or below, the boss is deactivated and the
     * level is won.
     */
    public static int stage;
    public GameView game;
    public Image2 walkImage;
    public Image2 turnImage;
    public Image2 hitImage;
    public Image2 attackImage;
    public Image2 deadImage;
    public int frame0;
    public int frame2Index;
    public int frame3Index;
    public int frame4Index;
    public static int startX;
    public static int startY;
    /**
     * widths, heights and frameCounts are indexed by state 0-4, one entry per image strip.
     */
    public static int[] widths;
    public static int[] heights;
    public static int[] frameCounts;
    /**
     * Per-state frame sizes: for example, state 0 is 31 by 32 with 4 frames and state 3 is 71 by
     * 31 with a single frame.
     */
    public int[] defaultWidths = new int[]{31, 26, 42, 71, 72};
    public int[] defaultHeights = new int[]{32, 32, 31, 31, 27};
    public int[] defaultFrames = new int[]{4, 1, 2, 1, 2};
    public static int levelX;
    public static boolean active = false;
    static int direction;
    public static int state;
    /**
     * Counts think calls since the last state decision; the random choices are made only after it
     * passes 10.
     */
    int tick = 0;
    boolean useTracking = true;

    public Boss(GameView game, Image2 walkImage, Image2 turnImage, Image2 hitImage, Image2 attackImage, Image2 deadImage, int initialStage) {
        this.game = game;
        this.walkImage = walkImage;
        this.turnImage = turnImage;
        this.hitImage = hitImage;
        this.attackImage = attackImage;
        this.deadImage = deadImage;
        stage = initialStage;
        levelX = GameView.screenWidth;
        this.setState(GameView.level);
        new Random(System.currentTimeMillis());
    }

    /**
     * Only levels 1 and 2 assign the size tables. Each level places the boss at the right screen
     * edge, inactive, until spawn is called.
     */
    private void setState(int level) {
        if(level == 0) {
            startX = levelX;
            startY = 85;
            active = false;
        } else if(level == 1) {
            widths = this.defaultWidths;
            heights = this.defaultHeights;
            frameCounts = this.defaultFrames;
            startX = levelX;
            startY = 95;
            active = false;
        } else if(level == 2) {
            widths = this.defaultWidths;
            heights = this.defaultHeights;
            frameCounts = this.defaultFrames;
            startX = levelX;
            startY = 95;
            active = false;
        }

    }

    final void update() {
        if(active) {
            // Passes the player's x and limitY, which think uses as the player's width.
            this.think(PieceController.screenX, PieceController.limitY);
            this.attack();
        }
    }

    /**
     * Inclusive box test: a box at ax 0 with width 10 and one at bx 10 give bx - ax = 10, which is
     * not above aw, so boxes whose edges touch count as overlapping.
     */
    private static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return bx - ax >= -bw && bx - ax <= aw && by - ay >= -bh && by - ay <= ah?true:false;
    }

    private void fireAtPlayer(int offsetX, int offsetY) {
        if(active) {
            // No damage while the player is in state 4, 18, 20 or 21.
            if(PieceController.state != 4 && PieceController.state != 18 && PieceController.state != 20 && PieceController.state != 21) {
                // The player box uses screenX and screenY, limitY as its width and a fixed height
                // of 48.
                if(!overlaps(startX - offsetX, startY - offsetY, widths[state], heights[state], PieceController.screenX, PieceController.screenY, PieceController.limitY, 48)) {
                    ;
                } else {
                    // Each hit takes 2; for example, ammo 1 becomes -1, which puts the player into
                    // state 18.
                    GameView.ammo -= 2;
                    if(GameView.ammo < 0) {
                        PieceController.state = 18;
                    }

                }
            }
        }
    }

    private void attack() {
        if(active) {
            int offsetX = 0;
            if(direction == 1) {
                // Facing direction 1, wider strips are shifted left so their right edge lines up
                // with the walk frame: the attack strip shifts 71 - 31 = 40 px.
                offsetX = widths[state] - widths[0];
            }

            // Aligns the bottoms: the attack strip is 31 high against 32, so it is drawn 1 px
            // lower.
            int offsetY = heights[state] - heights[0];
            boolean flip = true;
            if(direction == 1) {
                flip = false;
            }

            switch(state) {
            case 0:
                // The walk strip loops frames 0-3, using frame0 times the frame width as the
                // source x.
                this.game.drawFrame(startX, startY, widths[0], heights[0], widths[0] * this.frame0, 0, this.walkImage, flip);
                ++this.frame0;
                if(this.frame0 >= frameCounts[0]) {
                    this.frame0 = 0;
                }
                break;
            case 1:
                this.game.drawFrame(startX - offsetX, startY - offsetY, widths[1], heights[1], 0, 0, this.turnImage, flip);
                break;
            case 2:
                this.game.drawFrame(startX - offsetX, startY - offsetY, widths[2], heights[2], widths[2] * this.frame2Index, 0, this.hitImage, flip);
                ++this.frame2Index;
                if(this.frame2Index >= frameCounts[2]) {
                    this.frame2Index = 0;
                    this.frame3Index = 0;
                    state = 3;
                }
                break;
            case 3:
                this.game.drawFrame(startX - offsetX, startY - offsetY, widths[3], heights[3], widths[3] * this.frame3Index, 0, this.attackImage, flip);
                ++this.frame3Index;
                if(this.frame3Index >= frameCounts[3]) {
                    this.frame3Index = 0;
                    // Contact is checked only after the last attack frame; with one frame in the
                    // strip, that happens on the first draw of state 3.
                    this.fireAtPlayer(offsetX, offsetY);
                    state = 0;
                }
                break;
            case 4:
                // Finishing this strip ends the level through levelWon.
                this.game.drawFrame(startX - offsetX, startY - offsetY, widths[4], heights[4], widths[4] * this.frame4Index, 0, this.deadImage, flip);
                ++this.frame4Index;
                if(this.frame4Index >= frameCounts[4]) {
                    this.frame4Index = 0;
                    state = 0;
                    GameView.levelWon = true;
                }
            }

        }
    }

    /**
     * Sets y so the bottom of the walk frame sits on groundY: ground 127 with height 32 gives 95.
     */
    public static void spawn(int x, int groundY) {
        startX = x;
        startY = groundY - heights[0];
        active = true;
    }

    private static void patrol() {
        if(direction == 0) {
            // Moves 3 px per call and reverses when a 5 px step would pass -10 or 136. From x -4,
            // -9 is still allowed and x becomes -7; next, -12 is past the limit, so direction
            // flips to 1.
            if(startX - 5 < -10) {
                direction = 1;
            } else {
                startX -= 3;
            }
        } else if(direction == 1) {
            if(startX + 5 > 136) {
                direction = 0;
            } else {
                startX += 3;
            }
        }

    }

    private static void track(int playerX, int playerWidth) {
        if(direction == 0) {
            // The boss reverses when the player's box is wholly on the other side of it, and
            // otherwise steps 5 px while the player is past its far edge. A player overlapping the
            // boss's width leaves it in place.
            if(playerX + playerWidth < startX) {
                direction = 1;
                return;
            }

            if(playerX > startX + widths[0]) {
                startX += 5;
            }
        } else if(direction == 1) {
            if(playerX + playerWidth < startX) {
                startX -= 5;
                return;
            }

            if(playerX > startX + widths[0]) {
                direction = 0;
            }
        }

    }

    private void think(int playerX, int playerWidth) {
        // Both positions are shifted by the current scroll so the boss stays fixed in the level
        // while the view moves.
        playerX += PieceController.scrollX;
        startY += PieceController.scrollY;
        switch(state) {
        case 0:
            if(this.tick > 10) {
                // After 10 ticks, a roll above 60 starts the hit-and-attack sequence, a second
                // roll above 60 just tracks, and otherwise the boss turns. tick is reset only when
                // the state changes.
                if(this.game.randomInRange(0, 100) > 60) {
                    state = 2;
                    this.tick = 0;
                    break;
                }

                if(this.game.randomInRange(0, 100) > 60) {
                    track(playerX, playerWidth);
                    break;
                }

                state = 1;
                this.tick = 0;
                break;
            }

            if(this.useTracking) {
                track(playerX, playerWidth);
                break;
            }

            patrol();
            break;
        case 1:
            // The turn state holds until tick passes 10 and a roll above 60 returns it to walking.
            if(this.tick > 10 && this.game.randomInRange(0, 100) > 60) {
                state = 0;
                this.tick = 0;
            }
            break;
        default:
            break;
        }
        ++this.tick;
    }
}
