/**
 * Models one projectile that is reused through fire. A straight shot moves sideways at speed and
 * hits anything in its height band on the side the player faces. A homing shot follows the tile
 * map: it falls with growing dy, explodes on a wall flag or a target, and then plays a four-frame
 * blast. move, checkHits, checkEnemyHit and checkBounds update position and clear alive; update
 * draws only homing shots. A hit changes shared static state: Boss.stage and Boss.state, an
 * enemy's state and fadeTimer, GameView.ammo and PieceController.state.
 */
public final class Shot {
    private Image2 blastImage;
    private Image2 blastShowImage;
    public GameView game;
    public int screenW;
    public int screenH;
    public boolean alive;
    public boolean homing;
    public int blastWidth;
    public int blastHeight;
    public int frameWidth;
    public int frameHeight;
    public int x;
    public int y;
    public int speed;
    public int dy;
    int phase = 0;
    private int phaseFrame;
    private int phaseCount;

    public Shot(GameView game, Image2 blastImage, Image2 blastShowImage) {
        this.alive = false;
        this.homing = false;
        this.blastShowImage = blastShowImage;
        this.blastImage = blastImage;
        this.game = game;
        // screenW gets the screen height and screenH the width. checkBounds compares y with
        // screenW and x with screenH, so each axis is tested against its own screen size.
        this.screenW = GameView.screenHeight;
        this.screenH = GameView.screenWidth;
    }

    /**
     * Only homing shots draw here. Phase 0 loops blastImage frames 0-3. Phase 1 plays
     * blastShowImage once, then clears alive.
     */
    public final void update() {
        if(!this.alive) {
            ;
        } else if(this.homing) {
            switch(this.phase) {
            case 0:
                if(!this.homing) {
                    return;
                }

                this.game.drawFrameByMode(this.x, this.y, this.blastWidth, this.blastHeight, 0, 0, this.blastImage, this.phaseFrame);
                ++this.phaseFrame;
                if(this.phaseFrame >= 4) {
                    this.phaseFrame = 0;
                    return;
                }
                break;
            case 1:
                this.game.drawFrame(this.x, this.y, this.frameWidth, this.frameHeight, this.frameWidth * this.phaseCount, 0, this.blastShowImage, true);
                ++this.phaseCount;
                if(this.phaseCount >= 4) {
                    this.phaseCount = 0;
                    this.phase = 0;
                    this.alive = false;
                    return;
                }
            }
        }

    }

    /**
     * blastWidth and blastHeight are set only for homing shots. A straight shot keeps earlier
     * values, which checkBounds still subtracts.
     */
    public final void fire(int x, int y, int kind, int speed, int dy, boolean homing) {
        this.x = x;
        this.y = y;
        this.alive = true;
        this.phase = 0;
        this.homing = homing;
        this.speed = speed;
        this.dy = dy;
        // Resetting both frame counters makes a reused shot start its loop and its blast from
        // frame 0.
        this.phaseFrame = 0;
        this.phaseCount = 0;
        if(homing) {
            this.blastWidth = this.blastImage.width();
            this.blastHeight = this.blastImage.height();
        }

        // the second image holds four frames side by side
        this.frameWidth = this.blastShowImage.width() / 4;
        this.frameHeight = this.blastShowImage.height();
    }

    /**
     * Tiles are 18 px and flags is indexed [row][column]. Returns true when the tile flag is not
     * in solidFlags.
     */
    private static boolean hitsBlock(int x, int y) {
        for(int i = 0; i < GameLevel.solidFlags.length; ++i) {
            if(GameLevel.solidFlags[i] == TileMap.flags[y / 18][x / 18]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns false when the tile flag is one of wallFlags.
     */
    private static boolean hitsWall(int x, int y) {
        for(int i = 0; i < GameLevel.wallFlags.length; ++i) {
            if(GameLevel.wallFlags[i] == TileMap.flags[y / 18][x / 18]) {
                return false;
            }
        }

        return true;
    }

    public final void move() {
        if(!this.alive) {
            ;
        } else if(!this.homing) {
            // Straight shots move with the scroll plus their speed each call and never consult the
            // tile map.
            this.x = this.x + PieceController.scrollX + this.speed;
            this.y += PieceController.scrollY;
        } else {
            this.x += PieceController.scrollX;
            this.y += PieceController.scrollY;
            // Once exploding, a homing shot only follows the scroll so the blast stays in place.
            if(this.phase != 0) {
                return;
            }

            this.x += this.speed;
            // drop by dy while the tile below is passable
            if(hitsBlock(GameLevel.viewX * 18 - GameLevel.viewOffsetX + this.x, GameLevel.viewY * 18 - GameLevel.viewOffsetY + this.y + this.dy + 8)) {
                this.y += this.dy;
                this.dy += 5;
            } else if(this.dy >= 0) {
                this.dy = 0;
            } else {
                this.dy += 5;
            }

            // Probes the tile 5 px ahead and 5 px up in world space. For example, viewX 3,
            // viewOffsetX 6 and x 35 give 54 - 6 + 35 + 5 = 88, which is column 4. A wall flag
            // there starts the blast.
            if(!hitsWall(GameLevel.viewX * 18 - GameLevel.viewOffsetX + this.x + 5, GameLevel.viewY * 18 - GameLevel.viewOffsetY + this.y - 5)) {
                this.phase = 1;
                return;
            }
        }

    }

    public final void checkHits(Enemy[] enemies, Enemy[] otherEnemies) {
        if(!this.alive) {
            ;
        } else {
            int i;
            // While the boss is active only the boss is tested, so enemies cannot be hit.
            if(Boss.active) {
                // A straight shot needs no x contact: its y + 5 must fall inside the boss's height
                // band, trimmed by 5 px at the bottom.
                if(!this.homing && Boss.active && this.y + 5 > Boss.startY && this.y + 5 < Boss.startY + Boss.heights[0] - 5) {
                    // The boss must also be past the player's frame on the side the player faces.
                    // The shot returns either way, so a shot in the band but on the wrong side
                    // stays alive.
                    if(PieceController.facing == 0 && Boss.startX > PieceController.screenX + PieceController.frameWidths[0] || PieceController.facing == 1 && Boss.startX + Boss.widths[0] < PieceController.screenX) {
                        this.alive = false;
                        --Boss.stage;
                        Boss.state = 3;
                        if(Boss.stage <= 0) {
                            Boss.active = false;
                            GameView.levelWon = true;
                            return;
                        }
                    }
                    return;
                }

                // A homing shot needs real box overlap, and it takes 3 from stage against 1 for a
                // straight shot.
                if(overlaps(Boss.startX, Boss.startY, Boss.widths[0], Boss.heights[0], this.x, this.y - 3, this.blastWidth, this.blastHeight)) {
                    this.alive = false;
                    Boss.stage -= 3;
                    Boss.state = 3;
                    if(Boss.stage <= 0) {
                        Boss.active = false;
                        GameView.levelWon = true;
                    }
                }
                return;
            }

            if(!this.homing) {
                for(i = 0; i < enemies.length; ++i) {
                	System.out.println(enemies[i].y);
                	System.out.println(enemies[i].spriteHeight);
                    // The first active enemy in the height band and on the facing side is hit at
                    // once, wherever the shot is along x; it loses 1 fadeTimer and goes to state
                    // 5.
                    if(enemies[i].active && this.y + 5 > enemies[i].y && this.y + 5 < enemies[i].y + enemies[i].spriteHeight - 5 && (PieceController.facing == 0 && enemies[i].x > PieceController.screenX + PieceController.frameWidths[0] || PieceController.facing == 1 && enemies[i].x + enemies[i].frameWidths[0] < PieceController.screenX)) {
                        enemies[i].fadeTimer += -1;
                        enemies[i].state = 5;
                        this.alive = false;
                        return;
                    }
                }
                
                for(i=0;i<otherEnemies.length;i++){
                	System.out.println(otherEnemies[i].y);
                	System.out.println(otherEnemies[i].spriteHeight);
                	if(otherEnemies[i].active && this.y + 5 > otherEnemies[i].y && this.y + 5 < otherEnemies[i].y + otherEnemies[i].spriteHeight - 5 && (PieceController.facing == 0 && otherEnemies[i].x > PieceController.screenX + PieceController.frameWidths[0] || PieceController.facing == 1 && otherEnemies[i].x + otherEnemies[i].frameWidths[0] < PieceController.screenX)) {
                		otherEnemies[i].fadeTimer += -1;
                		otherEnemies[i].state = 5;
                		this.alive = false;
                		return;
                	}
                }
            } else {
                for(i = 0; i < enemies.length; ++i) {
                    // Homing shots skip enemies already in state 5 or 6 and do nothing while
                    // exploding. A hit starts the blast instead of removing the shot and takes 3
                    // fadeTimer.
                    if(enemies[i].active && enemies[i].state != 5 && enemies[i].state != 6 && this.phase != 1) {
                        if(overlaps(enemies[i].x, enemies[i].y, enemies[i].spriteWidth, enemies[i].spriteHeight, this.x, this.y - 3, this.blastWidth, this.blastHeight)) {
                            this.phase = 1;
                            this.phaseCount = 0;
                            enemies[i].fadeTimer += -3;
                            enemies[i].state = 5;
                            return;
                        }
                    }
                }
                
                for(i = 0; i < otherEnemies.length; ++i) {
                    if(otherEnemies[i].active && otherEnemies[i].state != 5 && otherEnemies[i].state != 6 && this.phase != 1) {
                        if(overlaps(otherEnemies[i].x, otherEnemies[i].y, otherEnemies[i].spriteWidth, otherEnemies[i].spriteHeight, this.x, this.y - 3, this.blastWidth, this.blastHeight)) {
                            this.phase = 1;
                            this.phaseCount = 0;
                            otherEnemies[i].fadeTimer += -3;
                            otherEnemies[i].state = 5;
                            return;
                        }
                    }
                }
            }
            return;
        }

    }

    private static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return bx - ax >= -bw && bx - ax <= aw && by - ay >= -bh && by - ay <= ah?true:false;
    }

    public final void checkEnemyHit(int targetX, int targetY, int targetWidth, int targetHeight, int shooterX, int shooterWidth, int shooterFacing) {
        if(!this.alive) {
            ;
        } else if(!this.homing) {
            // A straight shot is removed on this call whether or not it hits.
            this.alive = false;
            if(this.y > targetY + 5 && this.y < targetY + targetHeight - 5 && PieceController.state != 5 && PieceController.state != 6) {
                if(PieceController.state != 3 && PieceController.state != 4 && PieceController.state != 20 && PieceController.state != 21 && PieceController.state != 18 && PieceController.state != 19) {
                    // It hits only when the target is past the shooter on the side the shooter
                    // faces and the player's state is not on the excluded list; the hit takes 1
                    // ammo and sets player state 18.
                    if(shooterFacing == 0 && targetX > shooterX + shooterWidth || shooterFacing == 1 && targetX + targetWidth < shooterX) {
                        --GameView.ammo;
                        PieceController.state = 18;
                    }
                    return;
                }
            }
        } else if(this.phase != 1 && overlaps(targetX, targetY, targetWidth, targetHeight, this.x, this.y, this.blastWidth, this.blastHeight)) {
            // A homing shot that overlaps starts its blast and takes 3 ammo. If the player is in
            // an excluded state, the shot is simply removed.
            if(PieceController.state != 3 && PieceController.state != 4 && PieceController.state != 20 && PieceController.state != 21 && PieceController.state != 18 && PieceController.state != 19) {
                this.phase = 1;
                GameView.ammo -= 3;
                PieceController.state = 18;
                return;
            }
            this.alive = false;
        }

    }

    public final void checkBounds() {
        if(!this.alive) {
            ;
        } else {
            // The left edge test uses x minus blastWidth.
            if(this.y <= 0 || this.y >= this.screenW || this.x - this.blastWidth <= 0 || this.x >= this.screenH) {
                this.alive = false;
            }

        }
    }
}
