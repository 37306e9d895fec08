/**
 * Runs one patrolling enemy that walks along tile platforms, switches at random between walking,
 * two stationary animations and two attacks, fires from a pool of three Shot objects and lowers
 * GameView.ammo on contact with the player. The owner calls update once per tick. It checks bounds
 * and runs the random state machine in updateAi while gameplay is active. It then draws and
 * advances the current animation, tests contact with the player and moves every bullet. The state
 * value also indexes frameWidths and frameHeights, so states 0 to 6 double as sprite sizes.
 * updateAi chooses states, while animate is what ends the attack and death states. TileMap.flags
 * is shared: start records the spawn cell, and checkBounds writes the spawn marker back there when
 * the enemy leaves far off-screen.
 */
public final class Enemy {
	Image2 walkImage;
	Image2 sheetImage;
	Image2 throwImage;
	Image2 deadImage;
	public GameView game;
	public Shot[] bullets;
	public int bulletCount;
	public int x;
	public int y;
	public int shotFrame;
	public int fireFrame;
	public int hitFrame;
	public int explodeFrame;
	public int flashFrame;
	/**
	 * Indexed by state: 0 walk, 1 and 2 the two attacks, 3 and 4 the stationary animations, 5 and
	 * 6 the death frames; the named width and height fields are copies of these entries.
	 */
	int[] frameWidths;
	int[] frameHeights;
	public int spriteWidth;
	public int hitWidth;
	public int explodeWidth;
	public int flashWidth;
	public int fireWidth;
	public int shotWidth;
	public int spriteHeight;
	public int hitHeight;
	public int explodeHeight;
	public int flashHeight;
	public int fireHeight;
	public int shotHeight;
	/**
	 * Pixels moved per walking step; static, so shared by every enemy.
	 */
	public static int stepSize = 6;
	public int screenHeight;
	public int screenWidth;
	public int fadeTimer;
	public boolean active;
	/**
	 * Set once the enemy has crossed the near screen edge; nothing in this class clears it.
	 */
	public boolean offscreen = false;
	public int state;
	public int direction;
	int gridX0;
	int gridX;
	int gridY;
	/**
	 * Only animate resets this, so once it passes 12, updateAi rolls a new state on every tick.
	 */
	int stateTimer = 0;
	/**
	 * Ticks left before checkHit may hurt the player again; set to 8 after each hit.
	 */
	int cooldown = 0;

	public Enemy(GameView game, Image2 walkImage, Image2 sheetImage, Image2 throwImage, Image2 deadImage,
			Image2 blastImage, Image2 blastShowImage) {
		this.x = this.y = 0;
		this.frameWidths = new int[] { 27, 31, 26, 26, 26, 34, 34 };
		this.frameHeights = new int[] { 30, 30, 33, 33, 33, 27, 27 };
		this.spriteWidth = this.frameWidths[0];
		this.hitWidth = this.frameWidths[2];
		this.explodeWidth = this.frameWidths[3];
		this.flashWidth = this.frameWidths[4];
		this.fireWidth = this.frameWidths[1];
		this.shotWidth = this.frameWidths[5];
		this.spriteHeight = this.frameHeights[0];
		this.hitHeight = this.frameHeights[2];
		this.explodeHeight = this.frameHeights[3];
		this.flashHeight = this.frameHeights[4];
		this.fireHeight = this.frameHeights[1];
		this.shotHeight = this.frameHeights[5];
		this.game = game;
		this.walkImage = walkImage;
		this.sheetImage = sheetImage;
		this.throwImage = throwImage;
		this.deadImage = deadImage;
		this.active = false;
		this.screenWidth = GameView.screenWidth;
		this.screenHeight = GameView.screenHeight;
		// Three bullets are preallocated and spawnBullet only reuses them, so at most three are in
		// flight at once.
		this.bulletCount = 3;
		this.bullets = new Shot[this.bulletCount];

		for (int index = 0; index < this.bulletCount; ++index) {
			this.bullets[index] = new Shot(game, blastImage, blastShowImage);
		}

	}

	/**
	 * Fires from the front edge of the sprite: facing right (direction 0) the shot starts at x +
	 * spriteWidth moving +14 per tick, facing left it starts at x moving -14. The firepower shot
	 * leaves 30 pixels below the top, the other 22. When all three slots are alive, the request is
	 * dropped.
	 */
	private void spawnBullet(boolean firepower, int power) {
		int bulletX = 0;
		int speed = 0;
		int bulletY;
		if (firepower) {
			bulletY = this.y + 30;
		} else {
			bulletY = this.y + 22;
		}

		if (this.direction == 0) {
			bulletX = this.x + this.spriteWidth;
			speed = 14;
		} else if (this.direction == 1) {
			bulletX = this.x;
			speed = -14;
		}

		// Reuse the first bullet slot that is not in flight
		for (int index = 0; index < this.bulletCount; ++index) {
			if (!this.bullets[index].alive) {
				this.bullets[index].fire(bulletX, bulletY, power, speed, 0, firepower);
				break;
			}
		}

	}

	/**
	 * update calls this even while the enemy is inactive, so shots already fired keep flying and
	 * hitting after the enemy is gone.
	 */
	private void drawBullets() {
		for (int index = 0; index < this.bulletCount; index++) {
			this.bullets[index].move();
			this.bullets[index].checkEnemyHit(PieceController.screenX, PieceController.screenY,
					PieceController.limitY, 48, this.x, this.frameWidths[0], this.direction);
			this.bullets[index].checkBounds();
			this.bullets[index].update();
		}

	}

	/**
	 * startX, startY is the bottom-left of the spawn cell in screen space, so y is raised by the
	 * walk frame height (30) and the current scroll is added; column and row name the cell that
	 * checkBounds restores as a marker.
	 */
	public final void start(int startX, int startY, int column, int row) {
		// State 5 moves on to the final death frame only once this has reached zero.
		this.fadeTimer = 7;
		this.gridX = column;
		this.gridY = row;
		this.x = startX;
		this.x += PieceController.scrollX;
		this.y = startY - this.frameHeights[0];
		this.y += PieceController.scrollY;
		this.state = 0;
		this.active = true;

	}

	/**
	 * A cell is clear unless its flag appears in wallFlags. Pixels are divided by 18 without
	 * clamping, so px and py must lie inside the map.
	 */
	private static boolean isClear(int px, int py) {
		for (int index = 0; index < GameLevel.wallFlags.length; ++index) {
			if (GameLevel.wallFlags[index] == TileMap.flags[py / 18][px / 18]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Position follows the scroll in every state, but the death states 5 and 6 and the attacks 1
	 * and 2 get no new roll here; animate ends them.
	 */
	private void updateAi() {
		if (!this.active) {
			return;
		}

		// The scroll is applied before the early returns, so dying or attacking enemies stay fixed
		// to the map.
		this.x += PieceController.scrollX;
		this.y += PieceController.scrollY;
		if (this.state == 5 || this.state == 6) {
			return;
		}

		if (this.state == 1 || this.state == 2) {
			return;
		}

		++this.stateTimer;
		int roll = this.game.randomInRange(0, 100);
		switch (this.state) {
		case 3:
		case 0: {
			// Worked case once stateTimer exceeds 12: roll 20 starts an attack (state 1 if a
			// second roll is at least 70, else state 2), roll 85 gives state 4, roll 60 gives
			// state 3, and rolls from 30 to 50 or exactly 70 keep walking.
			if (this.stateTimer > 12) {
				if (roll < 30) {
					if (this.game.randomInRange(0, 100) >= 70) {
						this.state = 1;
					} else {
						this.state = 2;
					}
				} else if (roll > 70) {
					this.state = 4;
				} else if (roll < 70 && roll > 50) {
					this.state = 3;
				} else {
					this.state = 0;
					this.chooseDirection();
				}
			} else {
				// During the first 12 ticks after an attack, the enemy keeps walking or turning.
				this.chooseDirection();
			}
			break;
		}

		case 4:
			// State 4 holds still until the timer passes 12; then a roll above 40 keeps state 4,
			// otherwise a second roll below 70 picks state 2 and any other picks state 1.
			if (this.stateTimer > 12) {
				if (this.game.randomInRange(0, 100) > 40) {
					this.state = 4;
				} else if (this.game.randomInRange(0, 100) < 70) {
					this.state = 2;
				} else {
					this.state = 1;
				}
			}

		}

	}

	/**
	 * A turn uses up the tick: when the player lies inside the band from y + 6 to y + spriteHeight
	 * - 6 on the other side, only direction changes and move is skipped.
	 */
	private void chooseDirection() {
		// Turn towards the player when at the same height, otherwise keep walking
		if (PieceController.screenY < this.y + this.spriteHeight - 6 && PieceController.screenY > this.y + 6) {
			if (PieceController.screenX < this.x) {
				if (this.direction != 1) {
					this.direction = 1;
					return;
				}
			} else if (this.direction != 0) {
				this.direction = 0;
				return;
			}
		}

		this.move();
	}

	private void move() {
		// Probe the tiles ahead of the enemy; turn around when blocked or at the edge
		if (this.direction == 1) {
			// viewX * 18 - viewOffsetX converts screen x to map pixels. Going left, the column
			// stepSize ahead must hold no wall flag one pixel below the bottom edge or one pixel
			// below the top, and five pixels below the bottom it must hold a solidFlags value. Any
			// failed test turns the enemy around instead of moving it.
			if (isClear(
					GameLevel.viewX * 18 - GameLevel.viewOffsetX + this.x - stepSize,
					GameLevel.viewY * 18 - GameLevel.viewOffsetY + this.y + this.spriteHeight + 1)) {
				if (isClear(
						GameLevel.viewX * 18 - GameLevel.viewOffsetX + this.x - stepSize,
						GameLevel.viewY * 18 - GameLevel.viewOffsetY + this.y + 1)) {
					if (!isSolid(
							GameLevel.viewX * 18 - GameLevel.viewOffsetX + this.x - stepSize,
							GameLevel.viewY * 18 - GameLevel.viewOffsetY + this.spriteHeight
									+ this.y + 5)) {
						if (this.x - stepSize > 0) {
							this.x -= stepSize;
						} else {
							this.direction = 0;
						}
					} else {
						this.direction = 0;
					}
				} else {
					this.direction = 0;
				}
			} else {
				this.direction = 0;
			}
		} else if (this.direction == 0) {
			// Going right, the probe column is x + spriteWidth + stepSize, e.g. 100 + 27 + 6 = 133
			// on screen. It is tested for walls ten pixels below the bottom edge and at the top
			// edge, and for a solidFlags value one pixel below the bottom.
			if (isClear(
					GameLevel.viewX * 18 - GameLevel.viewOffsetX + this.x + stepSize
							+ this.spriteWidth,
					GameLevel.viewY * 18 - GameLevel.viewOffsetY + this.y
							+ this.spriteHeight + 10)) {
				if (isClear(
						GameLevel.viewX * 18 - GameLevel.viewOffsetX + this.x + stepSize
								+ this.spriteWidth,
						GameLevel.viewY * 18 - GameLevel.viewOffsetY + this.y)) {
					if (!isSolid(
							GameLevel.viewX * 18 - GameLevel.viewOffsetX + this.x
									+ this.spriteWidth + stepSize,
							GameLevel.viewY * 18 - GameLevel.viewOffsetY + this.spriteHeight
									+ this.y + 1)) {
						// The screen edge also refuses the step and flips direction, just as a
						// blocked tile does.
						if (this.x + stepSize + this.spriteWidth < this.screenWidth) {
							this.x += stepSize;
						} else {
							this.direction = 1;
						}
					} else {
						this.direction = 1;
					}
				} else {
					this.direction = 1;
				}
			} else {
				this.direction = 1;
			}
		}

	}

	private void checkBounds() {
		if (!this.active) {
			return;
		}

		// Far outside the screen: put the spawn marker back and deactivate
		if (this.x < -this.frameWidths[0] || this.x > this.screenWidth + this.frameWidths[0]
				+ 18 + 1 || this.y < -this.frameWidths[0]
				|| this.y > this.screenHeight + this.frameWidths[0]) {
			// Writing 21 back makes TileMap.draw spawn this enemy again when its cell next scrolls
			// into view.
			TileMap.flags[this.gridY][this.gridX] = 21;
			this.active = false;
		}

		if (this.offscreen) {
			return;
		}

		// This nearer test marks the enemy offscreen once it is more than half a walk frame past
		// the left edge or beyond any other screen edge.
		if (this.x < -this.frameWidths[0] / 2 || this.x > this.screenWidth || this.y < 0
				|| this.y > this.screenHeight) {
			this.offscreen = true;
		}

	}

	/**
	 * True when px, py lies in the box from ax - marginX to ax + width and from ay - marginY to ay
	 * + height, bounds included; e.g. ax 100, width 22, marginX 15 accepts px from 85 to 122.
	 */
	private static boolean isInRange(int ax, int ay, int width, int height, int px, int py,
			int marginX, int marginY) {
		return px - ax >= -marginX && px - ax <= width && py - ay >= -marginY
				&& py - ay <= height;
	}

	/**
	 * Returns false when the cell flag is in solidFlags. It has the same tile lookup and bounds
	 * as isClear.
	 */
	private static boolean isSolid(int px, int py) {
		for (int index = 0; index < GameLevel.solidFlags.length; ++index) {
			if (GameLevel.solidFlags[index] == TileMap.flags[py / 18][px / 18]) {
				return false;
			}
		}

		return true;
	}

	private void animate() {
		if (!this.active) {
			return;
		}

		// flip is true only when facing right (direction 0).
		boolean flip = true;
		if (this.direction == 1) {
			flip = false;
		}

		// Larger frames are aligned to the base frame's bottom (and right edge when facing left)
		int offsetX = 0;
		int offsetY = 0;
		if (this.direction == 1) {
			offsetX = this.frameWidths[this.state] - this.frameWidths[0];
		}

		// For state 2 facing left, offsetX is 26 - 27 = -1 and offsetY is 33 - 30 = 3, so the
		// taller frame is drawn 3 pixels higher and its bottom lines up with the walk frame's.
		offsetY = this.frameHeights[this.state] - this.frameHeights[0];
		switch (this.state) {
		case 0:
			this.game.drawFrame(this.x, this.y, this.spriteWidth, this.spriteHeight, this.spriteWidth
					* this.shotFrame, 0, this.walkImage, flip);
			++this.shotFrame;
			if (this.shotFrame >= 2) {
				this.shotFrame = 0;
				return;
			}
			break;
		case 1:
			this.game.drawFrame(this.x - offsetX, this.y - offsetY, this.fireWidth, this.fireHeight,
					this.fireWidth * this.flashFrame, 0, this.throwImage, flip);
			++this.flashFrame;
			// The first attack lasts two drawn frames; after the second, the enemy walks again,
			// the timer restarts and the lower shot is fired.
			if (this.flashFrame == 2) {
				this.flashFrame = 0;
				this.state = 0;
				this.stateTimer = 0;
				this.spawnBullet(true, 1);
				return;
			}
			break;
		case 2:
			this.game.drawFrame(this.x - offsetX, this.y - offsetY, this.hitWidth, this.hitHeight,
					this.hitWidth * this.fireFrame, this.flashHeight * 2, this.sheetImage, flip);
			++this.fireFrame;
			if (this.fireFrame == 2) {
				this.fireFrame = 0;
				this.state = 0;
				this.stateTimer = 0;
				this.spawnBullet(false, 1);
				return;
			}
			break;
		case 3:
			this.game.drawFrame(this.x - offsetX, this.y - offsetY, this.explodeWidth, this.explodeHeight,
					this.explodeWidth * this.hitFrame, 0, this.sheetImage, flip);
			++this.hitFrame;
			if (this.hitFrame == 2) {
				this.hitFrame = 0;
				return;
			}
			break;
		case 4:
			this.game.drawFrame(this.x - offsetX, this.y - offsetY, this.flashWidth, this.flashHeight,
					this.flashWidth * this.explodeFrame, this.flashHeight, this.sheetImage, flip);
			++this.explodeFrame;
			if (this.explodeFrame == 2) {
				this.explodeFrame = 0;
				return;
			}
			break;
		case 5:
			this.game.drawFrame(this.x - offsetX, this.y - offsetY, this.shotWidth, this.shotHeight, 0, 0,
					this.deadImage, flip);
			// State 5 shows the first death frame for one tick, then moves to 6 only if fadeTimer
			// has reached zero, and otherwise returns to state 4 with a fresh timer.
			if (this.fadeTimer <= 0) {
				this.state = 6;
			} else {
				this.state = 4;
				this.stateTimer = 0;
			}
			break;
		case 6:
			this.game.drawFrame(this.x - offsetX, this.y - offsetY, this.shotWidth, this.shotHeight, this.shotWidth,
					0, this.deadImage, flip);
			// The last death frame is drawn once, a HUD effect is placed at the sprite's bottom,
			// and the enemy is deactivated without restoring its spawn marker.
			this.state = 0;
			GameLevel.hud.addEffect(this.x, this.y + this.shotHeight);
			this.active = false;
		}

	}

	/**
	 * Bounds are checked first, so an enemy deactivated there is neither drawn nor tested. AI runs
	 * only while GameLevel.gameplayActive, but the animation keeps playing, and contact is tested
	 * after the frame is drawn.
	 */
	public final void update() {
		if (this.active) {
			this.checkBounds();
			if (GameLevel.gameplayActive) {
				this.updateAi();
			}

			this.animate();
			this.checkHit();
		}

		this.drawBullets();
	}

	/**
	 * Skipped while the cooldown runs and for player states 4, 18, 20 and 21; only player state 0
	 * can be hit. The hit box depends on this enemy's direction and on PieceController.facing.
	 * Each hit lowers GameView.ammo by one; below zero the player goes to state 18, otherwise the
	 * player stays in state 0 and an 8-tick cooldown starts.
	 */
	private void checkHit() {
		if (!this.active) {
			return;
		}

		if (this.cooldown > 0) {
			--this.cooldown;
			return;
		}

		if (PieceController.state == 4 || PieceController.state == 18
				|| PieceController.state == 20 || PieceController.state == 21) {
			return;
		}

		if (PieceController.state == 0) {
			if (this.direction == 0) {
				if (PieceController.facing == 0) {
					if (isInRange(this.x + 5, this.y, this.spriteWidth - 5, this.spriteHeight - 10,
							PieceController.screenX, PieceController.screenY, 15, 38)) {
						GameView.ammo--;
						if (GameView.ammo < 0) {
							PieceController.state = 18;
						} else {
							PieceController.state = 0;
							this.cooldown = 8;
						}
					}
				} else if (PieceController.facing == 1 && isInRange(this.x + 5, this.y,
						this.spriteWidth - 5, this.spriteHeight, PieceController.screenX + 10,
						PieceController.screenY, PieceController.limitY - 10, 48)) {
					GameView.ammo--;
					if (GameView.ammo < 0) {
						PieceController.state = 18;
						return;
					}

					PieceController.state = 0;
					this.cooldown = 8;
				}
			} else if (this.direction == 1) {
				if (PieceController.facing == 0) {
					if (isInRange(this.x, this.y, this.spriteWidth - 10, this.spriteHeight,
							PieceController.screenX, PieceController.screenY, PieceController.limitY - 10,
							48)) {
						GameView.ammo--;
						if (GameView.ammo < 0) {
							PieceController.state = 18;
							return;
						}

						PieceController.state = 0;
						this.cooldown = 8;
					}
				} else if (PieceController.facing == 1 && isInRange(this.x, this.y,
						this.spriteWidth - 10, this.spriteHeight, PieceController.screenX + 10,
						PieceController.screenY, PieceController.limitY - 10, 48)) {
					GameView.ammo--;
					if (GameView.ammo < 0) {
						PieceController.state = 18;
						return;
					}

					PieceController.state = 0;
					this.cooldown = 8;
				}
			}

		}
	}
}
