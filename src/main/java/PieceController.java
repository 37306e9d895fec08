/**
 * Runs the player piece as a numbered state machine: the value of state picks the sprite strip,
 * the frame size from frameWidths and frameHeights, and which keys do anything. update is one
 * tick: it acts on at most one pressed key, scrolls the map so screenX and screenY drift back
 * toward the point (30, 45) while GameLevel's view column, row and pixel offsets move with it, and
 * then applies ground contact or, while locked, walks the piece forward. render then draws the
 * current frame and advances that state's frame counter, and most animations finish and change
 * state there rather than in update. Position is kept both in map pixels (gridX and gridY, with 18
 * px tiles looked up in TileMap.flags) and on screen (screenX and screenY); moves usually change
 * both, while scrolling changes only the screen pair. Most of this state is static and so shared
 * by every instance, and four pooled Shot objects carry both gun fire and grenade throws.
 */
public final class PieceController
{
	/**
	 * Each strip holds its frames side by side; drawPiece takes a frame from x = frame number ×
	 * the state's width, always at y 0.
	 */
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
	/**
	 * While true, update returns at once, so no input, scrolling or ground contact runs; render
	 * does not check it and still draws the piece and moves shots.
	 */
	public static boolean paused = false;
	public GameView renderer;
	public Camera enemies;
	/**
	 * Reset to 0 at the start of each update, then set to how many pixels the view shifted this
	 * tick, equal to the change the scroll step made to screenX or screenY.
	 */
	public static int scrollX;
	public static int scrollY;
	/**
	 * Top-left of the 16 × 28 base frame on screen; drawPiece offsets wider or taller frames from
	 * this point.
	 */
	public static int screenX;
	public static int screenY;
	/**
	 * The same spot in map pixels, but gridY is the bottom of the base frame: start puts it 28 px
	 * below screenY plus GameLevel.levelOffset rows of 18 px. Dividing either value by 18 gives
	 * the tile column or row.
	 */
	public static int gridX;
	public static int gridY;
	/**
	 * Incremented on each tick the piece stands on ground while not locked, and set back to 0 once
	 * it passes 5.
	 */
	public static int lockCount;
	public static int limitY = 34;
	/**
	 * Pixels per walk tick, per full scroll step and per ladder step.
	 */
	private static int step = 7;
	/**
	 * Holds GameView.screenWidth; past bottomY − 20 the view stops scrolling sideways and
	 * moveRight stops moving the piece.
	 */
	private int bottomY;
	/**
	 * Frame counters for the sprite strips, advanced by drawPiece and the key handlers. Some
	 * double as phase markers, such as baGunFrame −1 for a fresh start and jumpNoFrame 4 for a
	 * finished rise.
	 */
	public static int walkFrame;
	public static int spuatFrame;
	public static int playerTurnFrame;
	public static int baGunFrame;
	public static int gunBackFrame;
	public static int standFireFrame;
	public static int spuatGunStateFrame;
	public static int spuatFireFrame;
	public static int flapMineFrame;
	public static int jumpNoFrame;
	public static int jumpYesFrame;
	public static int fromJumpFrame;
	public static int climbLadderFrame;
	public static int downJumpFrame;
	public static int gunWalkFrame;
	public static int spuatBaGunFrame;
	public static int climbLadderUpFrame;
	/**
	 * 0 faces right and 1 faces left; the code has branches for only these two values.
	 */
	public static int facing;
	/**
	 * Indexed by state, as is frameHeights. Entry 0, 16 wide and 28 high, is the base frame from
	 * which movement, tile probes and drawing offsets are measured.
	 */
	public static final int[] frameWidths =
	{
		16, 16, 16, 17, 17, 17, 19, 19, 16, 25,
		17, 17, 25, 16, 14, 14, 21, 20, 20, 20,
		17, 17, 22, 19, 15, 15, 17,  0,  0,  0
	};
	public static final int[] frameHeights =
	{
		28, 24, 24, 28, 28, 28, 32, 32, 28, 28,
		24, 24, 22, 30, 30, 30, 26, 28, 12, 14,
		28, 28, 28, 24, 25, 25, 28, 43,  0,  0
	};
	/**
	 * Screen point (30, 45) that update scrolls the view to keep screenX and screenY at.
	 */
	int centerX;
	int centerY;
	/**
	 * Set only by tryStartFall. While true, update skips ground contact and walks the piece
	 * forward each tick; states 15, 16 and 18 clear it.
	 */
	public static boolean locked;
	// Current animation state; also the index into frameWidths and frameHeights.
	public static int state;
	public Shot[] shots;
	/**
	 * Direction flags for strips that play forward into a hold state and later backward out of it:
	 * false plays forward, true backward. moving serves states 1 and 2, rotating 10 and 11,
	 * flipped 23, dropping 3 and 4, hitting 20 and 21, and landed picks the direction of state 15.
	 */
	boolean moving;
	boolean rotating;
	boolean flipped;
	boolean dropping;
	boolean hitting;
	boolean landed;
	/**
	 * Draws spent in state 16; its value decides when that hop rises, falls and ends.
	 */
	int fromJumpCount;
	
	public PieceController(GameView renderer, Camera enemies, Image2 walkSprite, Image2 spuatSprite, Image2 playerTurnSprite, Image2 baGunSprite, Image2 gunBackSprite, Image2 gunTurnSprite, Image2 standFireSprite, Image2 spuatGunStateSprite, Image2 spuatFireSprite, Image2 flapMineSprite, Image2 jumpNoSprite, Image2 jumpYesSprite, Image2 fromJumpSprite, Image2 climbLadderSprite, Image2 fallSprite, Image2 deadSprite, Image2 downJumpSprite, Image2 gunWalkSprite, Image2 spuatBaGunSprite, Image2 climbLadderUpSprite, Image2 blom0Sprite, Image2 bolmShowSprite)
	{
		this.moving = false;
		this.rotating = false;
		this.flipped = false;
		this.dropping = false;
		this.hitting = false;
		this.landed = false;
		this.fromJumpCount = 0;
		int[] partDeltaX = {16, 14, 14, 12, 14, 6, 0, 6, -6};
		int[] partDeltaY = {0, 6, -6, 14, 6, 14, 16, 14, 14};
		this.centerX = 30;
		this.centerY = 45;
		this.renderer = renderer;
		this.enemies = enemies;
		this.walkSprite = walkSprite;
		this.spuatSprite = spuatSprite;
		this.playerTurnSprite = playerTurnSprite;
		this.baGunSprite = baGunSprite;
		this.gunBackSprite = gunBackSprite;
		this.gunTurnSprite = gunTurnSprite;
		this.standFireSprite = standFireSprite;
		this.spuatGunStateSprite = spuatGunStateSprite;
		this.spuatFireSprite = spuatFireSprite;
		this.flapMineSprite = flapMineSprite;
		this.jumpNoSprite = jumpNoSprite;
		this.jumpYesSprite = jumpYesSprite;
		this.fromJumpSprite = fromJumpSprite;
		this.climbLadderSprite = climbLadderSprite;
		this.fallSprite = fallSprite;
		this.deadSprite = deadSprite;
		this.downJumpSprite = downJumpSprite;
		this.gunWalkSprite = gunWalkSprite;
		this.spuatBaGunSprite = spuatBaGunSprite;
		this.climbLadderUpSprite = climbLadderUpSprite;
		this.lockCount = 0;
		this.facing = 0;
		this.bottomY = GameView.screenWidth;
		// Only slots 0 to 3 are created, and every loop over shots stops before 4.
		this.shots = new Shot[5];
		for (int i = 0; i < 4; i++)
		{
			this.shots[i] = new Shot(renderer, blom0Sprite, bolmShowSprite);
		}
	}
	
	/**
	 * Spawns a shot from the front of the base frame: facing right it starts at the right edge
	 * (screenX + 16) moving +14 per step, facing left at screenX moving −14. y is 22 px below
	 * screenY when downward, else 5. The first slot that is not alive is used; with all four alive
	 * nothing is fired. A facing other than 0 or 1 leaves x and speed at 0.
	 */
	private void fireShot(boolean downward, int partType)
	{
		int partOffsetX = 0;
		int partOffsetY = 0;
		int partSpeed = 0;
		int partY;
		if (downward)
		{
			partY = screenY + 22;
		}
		else
		{
			partY = screenY + 5;
		}
		if (facing == 0)
		{
			partOffsetX = screenX + frameWidths[0];
			partSpeed = 14;
		}
		else if (facing == 1)
		{
			partOffsetX = screenX;
			partSpeed = -14;
		}
		for (int i = 0; i < 4; i++)
		{
			if (!this.shots[i].alive)
			{
				this.shots[i].fire(partOffsetX, partY, partType, partSpeed, 0, downward);
				return;
			}
		}
	}
	
	/**
	 * Zeroes the frame counters for a fresh start; gunWalkFrame and climbLadderUpFrame keep their
	 * values.
	 */
	private static void resetCounters()
	{
		walkFrame = 0;
		spuatFrame = 0;
		playerTurnFrame = 0;
		baGunFrame = 0;
		gunBackFrame = 0;
		standFireFrame = 0;
		spuatGunStateFrame = 0;
		spuatFireFrame = 0;
		flapMineFrame = 0;
		jumpNoFrame = 0;
		jumpYesFrame = 0;
		fromJumpFrame = 0;
		climbLadderFrame = 0;
		downJumpFrame = 0;
		spuatBaGunFrame = 0;
	}
	
	/**
	 * Places the piece standing with its feet at startY: screenY is the top of the 28 px base
	 * frame, while gridY adds GameLevel.levelOffset rows of 18 px for the map position. Example:
	 * startY 100 and levelOffset 2 give screenY 72 and gridY 136. Only the view column is reset;
	 * viewOffsetX and the vertical view are left as they are.
	 */
	public final void start(int startX, int startY, int param3, int param4)
	{
		this.state = 0;
		resetCounters();
		facing = 0;
		screenX = startX;
		screenY = startY - this.frameHeights[0];
		GameLevel.viewX = 0;
		gridX = startX;
		gridY = GameLevel.levelOffset * 18 + startY;
	}
	
	private static void clearLockCount()
	{
		lockCount = 0;
	}
	
	/**
	 * Only on level 0, tile 22 under the centre of the feet sets GameView.levelWon.
	 */
	private void checkLanding()
	{
		// The probe is the middle of the base frame one pixel below the feet. isNotTile returns
		// false for any spot off the map, so such a spot also sets levelWon.
		if (GameView.level == 0 && !isNotTile(gridX + this.frameWidths[0] / 2, gridY + 1, 22))
		{
			GameView.levelWon = true;
		}
	}
	
	public final void update()
	{
		if (paused)
		{
			return;
		}
		this.scrollX = 0;
		this.scrollY = 0;
		// States 5 and 20 take no keys; the scroll and ground steps below still run in them.
		if (this.state != 5 && this.state != 20)
		{
			// Keys are checked in a fixed priority and only the first pressed one acts. The jump
			// and switch flags are cleared once used so a press acts once; down, up, fire, left
			// and right are not cleared here and act on every tick they stay set.
			if (Input.jumpPressed)
			{
				tryStartFall();
				Input.jumpPressed = false;
			}
			else if (Input.jumpAltPressed)
			{
				tryStartFall();
				Input.jumpAltPressed = false;
			}
			else if (Input.switchPressed)
			{
				// State 0 opens through 6 into gun walk 8, and 8 closes through 7 back to 0. States 2
				// and 11 swap through state 23, running spuatBaGun frames 0 up to 2 or 2 down to 0.
				switch (this.state)
				{
					case 0:
						this.state = 6;
						break;
					case 2:
						this.spuatBaGunFrame = 0;
						this.flipped = false;
						this.state = 23;
						break;
					case 8:
						this.state = 7;
						break;
					case 11:
						this.spuatBaGunFrame = 2;
						this.flipped = true;
						this.state = 23;
						break;
				}
				Input.switchPressed = false;
			}
			else if (Input.downPressed)
			{
				onDownPress();
			}
			else if (Input.upPressed)
			{
				onUpPress();
				// The win tile is tested after the up handler, so any move it just made counts.
				checkLanding();
			}
			else if (Input.firePressed)
			{
				onFirePress();
			}
			else if (Input.leftPressed)
			{
				moveLeft();
			}
			else if (Input.rightPressed)
			{
				moveRight();
			}
			else
			{
				// With no key held, the walk cycle returns to its first frame; gunWalkFrame keeps
				// its value.
				walkFrame = 0;
			}
		}
		// The map shifts step (7) px at a time to keep the piece near centerX (30). Each time
		// GameLevel.viewOffsetX passes 18 px it is brought back by 18, and GameLevel.viewX moves one
		// column.
		if (!Boss.active && screenX < this.bottomY - 20)
		{
			// Right of the target by a full step: pull the piece back 7 px and shift the map,
			// unless the last column is already in view (viewX at columns − viewColumns).
			if (screenX >= this.centerX + this.step)
			{
				if (GameLevel.viewX < TileMap.columns - TileMap.viewColumns)
				{
					screenX -= this.step;
					this.scrollX = -this.step;
					GameLevel.viewOffsetX -= this.step;
					if (GameLevel.viewOffsetX <= -18)
					{
						GameLevel.viewOffsetX += 18;
						GameLevel.viewX++;
					}
				}
			}
			else if (screenX <= this.centerX - this.step)
			{
				// Left of the target by a full step: the same in reverse, while viewX is above 0.
				if (GameLevel.viewX > 0)
				{
					screenX += this.step;
					this.scrollX = this.step;
					GameLevel.viewOffsetX += this.step;
					if (GameLevel.viewOffsetX > 0)
					{
						GameLevel.viewOffsetX -= 18;
						GameLevel.viewX--;
					}
				}
			}
			else if (screenX - this.step < this.centerX && screenX + this.step > this.centerX)
			{
				// Within one step of the target, snap screenX exactly to centerX. Example: screenX
				// 33 gives deltaX 3, so screenX becomes 30, scrollX −3 and viewOffsetX drops by 3.
				if (screenX >= this.centerX && GameLevel.viewX < TileMap.columns - TileMap.viewColumns)
				{
					int deltaX = screenX - this.centerX;
					screenX = this.centerX;
					this.scrollX = -deltaX;
					GameLevel.viewOffsetX -= deltaX;
					if (GameLevel.viewOffsetX <= -18)
					{
						GameLevel.viewOffsetX += 18;
						GameLevel.viewX++;
					}
				}
				else if (screenX < this.centerX && GameLevel.viewX > 0)
				{
					// Example: screenX 26 gives deltaX 4, scrollX +4 and screenX 30.
					int deltaX = this.centerX - screenX;
					this.scrollX = deltaX;
					screenX = this.centerX;
					GameLevel.viewOffsetX += deltaX;
					if (GameLevel.viewOffsetX >= 0)
					{
						GameLevel.viewOffsetX -= 18;
						GameLevel.viewX--;
					}
				}
			}
			else
			{
				this.scrollX = 0;
			}
		}
		// The vertical camera follows the same scheme around centerY (45), using GameLevel.viewY
		// and viewOffsetY.
		if (screenY < this.centerY - this.step)
		{
			// Above 38 on screen: scroll the view up 7 px while viewY is above 0.
			if (GameLevel.viewY > 0)
			{
				screenY += this.step;
				this.scrollY = this.step;
				GameLevel.viewOffsetY += this.step;
				if (GameLevel.viewOffsetY >= 0)
				{
					GameLevel.viewOffsetY -= 18;
					GameLevel.viewY--;
				}
			}
		}
		else if (screenY > this.centerY + this.step)
		{
			// Below 52 on screen: scroll down 7 px unless the last rows are already shown.
			if (GameLevel.viewY < TileMap.rows - TileMap.viewRows)
			{
				screenY -= this.step;
				GameLevel.viewOffsetY -= this.step;
				this.scrollY = -this.step;
				if (GameLevel.viewOffsetY <= -18)
				{
					GameLevel.viewOffsetY += 18;
					GameLevel.viewY++;
				}
			}
			else if (screenY + this.frameHeights[0] > GameView.screenHeight)
			{
				// At the bottom of the map the view cannot scroll further, so an idle frame that
				// passes the screen bottom sets GameView.levelLost.
				GameView.levelLost = true;
			}
		}
		else if (screenY > this.centerY)
		{
			if (GameLevel.viewY < TileMap.rows - TileMap.viewRows)
			{
				// Here screenY is 46 to 52, so the gap is at most 7 and % 18 leaves it unchanged.
				// Example: screenY 49 gives deltaY 4 and screenY 45.
				int deltaY = (screenY - this.centerY) % 18;
				screenY -= deltaY;
				this.scrollY = -deltaY;
				GameLevel.viewOffsetY -= deltaY;
				if (GameLevel.viewOffsetY <= -18)
				{
					GameLevel.viewOffsetY += 18;
					GameLevel.viewY++;
				}
			}
			else if (screenY + this.frameHeights[0] > GameView.screenHeight)
			{
				GameView.levelLost = true;
			}
		}
		else
		{
			if (screenY < this.centerY)
			{
				if (GameLevel.viewY > 0)
				{
					// Example: screenY 40 gives deltaY 5, screenY 45 and scrollY +5.
					int deltaY = (this.centerY - screenY) % 18;
					screenY += deltaY;
					this.scrollY = deltaY;
					GameLevel.viewOffsetY += deltaY;
					if (GameLevel.viewOffsetY >= 0)
					{
						GameLevel.viewOffsetY -= 18;
						GameLevel.viewY--;
					}
				}
			}
			else
			{
				this.scrollY = 0;
			}
		}
		// Ground contact runs only when not locked; states 14, 15, 17, 24 and 25 move the piece
		// themselves and skip it.
		if (!locked)
		{
			if (this.state == 14 || this.state == 15 || this.state == 17 || this.state == 24 || this.state == 25)
			{
				return;
			}
			// The foot probe is the middle of the base frame shifted 3 px toward the back, so the
			// piece drops only once that point leaves solid ground. Example: facing right at gridX
			// 40, the probe x is 40 + 8 − 3 = 45.
			int offsetX = 0;
			if (facing == 0)
			{
				offsetX = 3;
			}
			else if (facing == 1)
			{
				offsetX = -3;
			}
			if (isPassable(gridX + this.frameWidths[0] / 2 - offsetX, gridY + 1))
			{
				// Nothing solid below: drop 10 px this tick in state 5, which takes no keys until
				// ground is found.
				screenY += 10;
				gridY += 10;
				this.state = 5;
				this.downJumpFrame = 0;
				return;
			}
			// Snap down onto the tile row below
			int yDiff = 10 - (gridY + 10) % 18;
			gridY += yDiff;
			screenY += yDiff;
			lockCount++;
			// Landing from a drop sets downJumpFrame 1, which drawPiece shows once before
			// returning to state 0.
			if (this.state == 5)
			{
				this.downJumpFrame = 1;
			}
			if (lockCount > 5)
			{
				clearLockCount();
				return;
			}
		}
		else
		{
			// While locked, the piece walks forward each tick as if the facing key were held;
			// moveRight and moveLeft accept state 16 for this.
			if (facing == 0)
			{
				moveRight();
				return;
			}
			if (facing == 1)
			{
				moveLeft();
				return;
			}
		}
	}
	
	/**
	 * There is no bounds check, so x and y must map inside TileMap.flags. A spot is passable when
	 * its flag is none of GameLevel.solidFlags.
	 */
	private static boolean isPassable(int x, int y)
	{
		for (int position = 0; position < GameLevel.solidFlags.length; position++)
		{
			// TileMap.flags is indexed by row first: y / 18 picks the row and x / 18 the column.
			if (GameLevel.solidFlags[position] == TileMap.flags[y / 18][x / 18])
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * This uses the same rule against GameLevel.wallFlags.
	 */
	private static boolean isClearOfWall(int x, int y)
	{
		for (int position = 0; position < GameLevel.wallFlags.length; position++)
		{
			if (GameLevel.wallFlags[position] == TileMap.flags[y / 18][x / 18])
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * In state 0 a press with at least one grenade spends it and starts state 26; the flag is
	 * cleared so this press throws once, and with no grenades nothing happens. In states 8 and 11
	 * the flag stays set, so the fire states 9 and 12 keep shooting until it is released.
	 */
	private void onDownPress()
	{
		switch (this.state)
		{
			case 0:
				if (GameView.grenades <= 0)
				{
					return;
				}
				this.state = 26;
				GameView.grenades--;
				Input.downPressed = false;
				return;
			case 8:
				this.state = 9;
				return;
			case 9:
				return;
			case 11:
				this.state = 12;
				break;
		}
	}
	
	/**
	 * A press against the current facing only turns the piece, or with the gun out starts the turn
	 * state 13. Movement needs the key still held on a later update.
	 */
	private void moveRight()
	{
		// Only states 0, 8, 5 and 16 move; every other state ignores the key.
		if (this.state == 0 || this.state == 8 || this.state == 5 || this.state == 16)
		{
			if (facing != 0)
			{
				switch (this.state)
				{
					case 0:
						walkFrame = 0;
						break;
					case 7:
						baGunFrame = 0;
						break;
				}
				if (this.state == 8)
				{
					this.state = 13;
					return;
				}
				facing = 0;
				return;
			}
			switch (this.state)
			{
				case 0:
					// The walk and gun walk strips cycle through frames 0 to 3, one per moving
					// tick.
					walkFrame++;
					if (walkFrame > 3)
					{
						walkFrame = 0;
					}
					break;
				case 8:
					gunWalkFrame++;
					if (gunWalkFrame > 3)
					{
						gunWalkFrame = 0;
					}
					break;
			}
			if (screenX > this.bottomY - 20)
			{
				return;
			}
			// Walls are tested one step ahead of the front edge at two heights: one pixel above
			// the feet and 14 px (half the base height) above that.
			if (!isClearOfWall(gridX + this.step + this.frameWidths[0], gridY - 1) || !isClearOfWall(gridX + this.step + this.frameWidths[0], gridY - 1 - this.frameHeights[0] / 2))
			{
				// Blocked: move only up to the tile boundary. Example: gridX 30 puts the front
				// edge at 46; 46 % 18 is 10, so xDiff is 8 and the edge ends at 54, a multiple of
				// 18. An edge already on a boundary gives 0.
				int xDiff = (18 - (gridX + this.frameWidths[0]) % 18) % 18;
				gridX += xDiff;
				screenX += xDiff;
				return;
			}
			gridX += this.step;
			screenX += this.step;
		}
	}
	
	private void moveLeft()
	{
		if (this.state == 0 || this.state == 8 || this.state == 5 || this.state == 16)
		{
			if (facing != 1)
			{
				switch (this.state)
				{
					case 0:
						walkFrame = 0;
						break;
					case 8:
						baGunFrame = 0;
						break;
				}
				if (this.state == 8)
				{
					this.state = 13;
					return;
				}
				facing = 1;
				return;
			}
			switch (this.state)
			{
				case 0:
					walkFrame++;
					if (walkFrame > 3)
					{
						walkFrame = 0;
					}
					break;
				case 8:
					gunWalkFrame++;
					if (gunWalkFrame > 3)
					{
						gunWalkFrame = 0;
					}
					break;
			}
			// Stops once a step would take screenX below 10.
			if (screenX - this.step < 10)
			{
				return;
			}
			if (!isClearOfWall(gridX - this.step, gridY - 1) || !isClearOfWall(gridX - this.step, gridY - 1 - this.frameHeights[0] / 2))
			{
				// Blocked: back the left edge onto its tile boundary. Example: gridX 40 gives
				// xDiff 4 and gridX 36.
				int xDiff = gridX % 18;
				gridX -= xDiff;
				screenX -= xDiff;
				return;
			}
			gridX -= this.step;
			screenX -= this.step;
		}
	}
	
	/**
	 * Works only when standing. The probe is 5 px below the feet, at gridX facing right or gridX −
	 * 16 facing left; if that spot is on the map and its tile is not 0, the piece enters state 16
	 * and is locked, so update carries it forward each tick.
	 */
	private void tryStartFall()
	{
		if (this.state == 0 && isNotTile(gridX + -facing * this.frameWidths[0], gridY + 5, 0))
		{
			this.state = 16;
			locked = true;
		}
	}
	
	/**
	 * In state 0 the tile in front of the feet picks the action; in other states up runs the
	 * reverse half of a two-way strip, raises the gun (20) or climbs in state 17.
	 */
	private void onUpPress()
	{
		switch (this.state)
		{
			case 0:
				// The probe is one pixel below the feet at the front edge: gridX + 16 facing
				// right, gridX facing left. Off the map getTile gives −1, which matches no case.
				switch (getTile(gridX + (-facing + 1) * this.frameWidths[0], gridY + 1))
				{
					case 1:
						this.moving = false;
						this.dropping = false;
						this.state = 3;
						break;
					case 2:
						if (facing == 0)
						{
							// Places the front edge 13 px into its tile. Example: gridX 30 gives
							// front edge 46 and xDiff 10, so gridX becomes 33 and the edge sits at
							// 49.
							int xDiff = (gridX + this.frameWidths[0]) % 18;
							screenX = screenX - xDiff + 13;
							gridX = gridX - xDiff + 13;
							this.state = 14;
						}
						break;
					case 3:
						if (facing == 1)
						{
							// Places the left edge 6 px into the tile holding gridX − 1. Example:
							// gridX 40 gives (57 % 18) 3, so gridX becomes 40 + 15 − 13 = 42.
							int xDiff = (gridX + 17) % 18;
							screenX = screenX + (18 - xDiff) - 13;
							gridX = gridX + (18 - xDiff) - 13;
							this.state = 14;
						}
						break;
					case 6:
						// Both branches put the left edge 5 px into the probed tile and lift 5 px;
						// state 17 is drawn at screenX − 5, so its sprite lines up with the tile.
						if (facing == 0)
						{
							int xDiff = (gridX + this.frameWidths[0]) % 18;
							screenX = screenX - xDiff + this.frameWidths[0] + 5;
							gridX = gridX - xDiff + this.frameWidths[0] + 5;
							gridY -= 5;
							screenY -= 5;
						}
						else
						{
							int xDiff = gridX % 18;
							screenX = screenX - xDiff + 5;
							gridX = gridX - xDiff + 5;
							gridY -= 5;
							screenY -= 5;
						}
						this.state = 17;
						break;
					case 9:
					case 12:
					case 13:
						this.moving = false;
						this.dropping = false;
						this.state = 3;
						break;
				}
				if (isNotTile(gridX, gridY - 1, 2))
				{
					return;
				}
				break;
			// Up in state 2 sets moving, so state 1 plays backward to standing.
			case 2:
				this.moving = true;
				this.state = 1;
				return;
			case 4:
				return;
			case 8:
				this.state = 20;
				return;
			// rotating with spuatGunStateFrame 1 makes state 10 play frames 1 then 0 and return to
			// gun walk 8.
			case 11:
				this.rotating = true;
				this.state = 10;
				this.spuatGunStateFrame = 1;
				return;
			// State 14 accepts up only once its rise has ended at jumpNo frame 4; landed makes
			// state 15 carry on upward.
			case 14:
				if (this.jumpNoFrame == 4)
				{
					this.state = 15;
					this.landed = true;
					this.jumpNoFrame = 0;
					this.jumpYesFrame = 0;
					return;
				}
				break;
			case 15:
				return;
			// The probe is the middle of the base frame 7 px above the feet: tile 7 climbs one
			// step and cycles climbLadderFrame through 0 to 4, tile 9 starts state 24, anything
			// else holds still.
			case 17:
				switch (getTile(gridX + this.frameWidths[0] / 2, gridY - this.step))
				{
					case 7:
						gridY -= this.step;
						screenY -= this.step;
						this.climbLadderFrame++;
						if (this.climbLadderFrame > 4)
						{
							this.climbLadderFrame = 0;
							return;
						}
						return;
					case 9:
						this.state = 24;
						return;
					default:
						return;
				}
		}
	}
	
	/**
	 * In state 0 the same front-foot probe as onUpPress decides the action. Elsewhere fire starts
	 * state 10 from 8, drops out of 14 into state 5, or moves down in state 17.
	 */
	private void onFirePress()
	{
		switch (this.state)
		{
			case 0:
				switch (getTile(gridX + (-facing + 1) * this.frameWidths[0], gridY + 1))
				{
					case 1:
					case 2:
					case 3:
					case 6:
						this.state = 1;
						break;
					case 9:
					{
						this.state = 25;
						if (facing == 0)
						{
							int xDiff = (gridX + this.frameWidths[0]) % 18;
							screenX = screenX - xDiff + this.frameWidths[0] + 5;
							gridX = gridX - xDiff + this.frameWidths[0] + 5;
							gridY += 5;
							screenY += 5;
							break;
						}
						int xDiff = gridX % 18;
						screenX = screenX - xDiff + 5;
						gridX = gridX - xDiff + 5;
						gridY += 5;
						screenY += 5;
						break;
					}
					case 13:
						if (facing == 0)
						{
							this.state = 15;
							this.landed = false;
							// landed false with jumpYesFrame 4 runs state 15 backward: 44 px down
							// over four draws, ending in state 14 at jumpNo frame 4.
							this.jumpYesFrame = 4;
							int xDiff = (gridX + this.frameWidths[0]) % 18;
							screenX = screenX - xDiff + 13;
							gridX = gridX - xDiff + 13;
						}
						break;
				}
				return;
			case 2:
				return;
			case 4:
				return;
			case 8:
				this.state = 10;
				return;
			case 11:
				return;
			case 14:
				// State 5 is not in update's skip list, so ground contact then drops the piece
				// until it lands.
				this.state = 5;
				this.jumpNoFrame = 0;
				return;
			case 15:
				return;
			case 17:
				switch (getTile(gridX + this.frameWidths[0] / 2, gridY + this.step))
				{
					case 6:
						this.state = 0;
						return;
					case 7:
						gridY += this.step;
						screenY += this.step;
						this.climbLadderFrame++;
						if (this.climbLadderFrame > 4)
						{
							this.climbLadderFrame = 0;
						}
						break;
				}
				return;
		}
	}
	
	/**
	 * The piece is drawn before the shots are advanced; drawing also steps the state machine, so
	 * most animations advance only when render runs.
	 */
	public final void render()
	{
		drawPiece();
		drawParts();
	}
	
	private void drawParts()
	{
		// For each slot, in this order: Shot.update, a hit test against the enemies camera's x and
		// y, move, then a bounds check.
		for (int i = 0; i < 4; i++)
		{
			this.shots[i].update();
			this.shots[i].checkHits(this.enemies.x, this.enemies.y);
			this.shots[i].move();
			this.shots[i].checkBounds();
		}
	}
	
	private void drawPiece()
	{
		int width = this.frameWidths[this.state];
		int height = this.frameHeights[this.state];
		int spare = 0;
		// Facing left, a frame wider than 16 is drawn flipOffsetX further left so its right edge
		// stays at screenX + 16. Example: state 6 is 19 wide and shifts 3 px.
		int flipOffsetX = 0;
		if (this.facing == 1)
		{
			flipOffsetX = this.frameWidths[this.state] - this.frameWidths[0];
		}
		// Drawing at screenY − spare keeps the frame bottom at screenY + 28. Example: state 6 is
		// 32 high and is drawn 4 px higher; state 1 is 24 high and is drawn 4 px lower.
		spare = this.frameHeights[this.state] - this.frameHeights[0];
		boolean facingRight = true;
		if (this.facing == 1)
		{
			facingRight = false;
		}
		switch (this.state)
		{
			case 0:
				// States 0, 14 and 16 are drawn at screenX and screenY with no size offsets.
				this.renderer.drawFrame(screenX, screenY, width, height, this.walkFrame * width, 0, this.walkSprite, facingRight);
				return;
			case 1:
				// Forward: frames 0 and 1 over two draws, then hold state 2. As state 2 leaves
				// spuatFrame at 1, the backward run shows frames 1 and 0 before standing again.
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, this.spuatFrame * width, 0, this.spuatSprite, facingRight);
				if (this.moving)
				{
					this.spuatFrame--;
					if (this.spuatFrame < 0)
					{
						this.spuatFrame = 0;
						this.state = 0;
						this.moving = false;
						return;
					}
				}
				else
				{
					this.spuatFrame++;
					if (this.spuatFrame > 1)
					{
						this.spuatFrame = 0;
						this.state = 2;
						this.moving = true;
						return;
					}
				}
				break;
			case 2:
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, width, 0, this.spuatSprite, facingRight);
				this.spuatFrame = 1;
				return;
			case 3:
				// Forward: frames 0 and 1, then state 4, which holds frame 1 while up is held. On
				// release state 3 runs backward from playerTurnFrame 0, so the way back is one
				// draw of frame 0.
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, this.playerTurnFrame * width, 0, this.playerTurnSprite, facingRight);
				if (this.dropping)
				{
					this.playerTurnFrame--;
					if (this.playerTurnFrame < 0)
					{
						this.playerTurnFrame = 0;
						this.state = 0;
						this.dropping = false;
						return;
					}
				}
				else
				{
					this.playerTurnFrame++;
					if (this.playerTurnFrame > 1)
					{
						this.playerTurnFrame = 0;
						this.state = 4;
						this.dropping = true;
						return;
					}
				}
				break;
			case 4:
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, width, 0, this.playerTurnSprite, facingRight);
				if (!Input.upPressed)
				{
					this.state = 3;
					return;
				}
				break;
			case 5:
				// Frame 0 shows while update drops the piece 10 px a tick; once update finds
				// ground it sets frame 1, drawn once before state 0.
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, this.downJumpFrame * width, 0, this.downJumpSprite, facingRight);
				if (this.downJumpFrame == 1)
				{
					this.downJumpFrame = 0;
					this.state = 0;
					return;
				}
				break;
			// A baGunFrame of -1 marks a fresh start. State 6 then plays frames 0 to 2 and moves to
			// gun walk (8). State 7 plays frames 2 down to 0 and returns to 0.
			case 6:
				if (this.baGunFrame < 0)
				{
					this.baGunFrame = 0;
				}
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, this.baGunFrame * width, 0, this.baGunSprite, facingRight);
				this.baGunFrame++;
				if (this.baGunFrame > 2)
				{
					this.baGunFrame = -1;
					this.state = 8;
					return;
				}
				break;
			case 7:
				if (this.baGunFrame < 0)
				{
					this.baGunFrame = 2;
				}
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, this.baGunFrame * width, 0, this.baGunSprite, facingRight);
				this.baGunFrame--;
				if (this.baGunFrame < 0)
				{
					this.baGunFrame = -1;
					this.state = 0;
					return;
				}
				break;
			case 8:
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, this.gunWalkFrame * width, 0, this.gunWalkSprite, facingRight);
				return;
			// While down is held, every second draw fires a shot. Releasing down returns
			// to gun walk 8; state 12 returns to 11 the same way.
			case 9:
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, this.standFireFrame * width, 0, this.standFireSprite, facingRight);
				this.standFireFrame++;
				if (this.standFireFrame > 1)
				{
					this.standFireFrame = 0;
					fireShot(false, 1);
				}
				if (!Input.downPressed)
				{
					this.state = 8;
					this.standFireFrame = 0;
					return;
				}
				break;
			case 10:
				// Fire in state 8 plays frames 0 and 1 into hold state 11; the way back is started
				// by onUpPress.
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, this.spuatGunStateFrame * width, 0, this.spuatGunStateSprite, facingRight);
				if (this.rotating)
				{
					this.spuatGunStateFrame--;
					if (this.spuatGunStateFrame < 0)
					{
						this.spuatGunStateFrame = 0;
						this.state = 8;
						this.rotating = false;
						return;
					}
				}
				else
				{
					this.spuatGunStateFrame++;
					if (this.spuatGunStateFrame > 1)
					{
						this.spuatGunStateFrame = 0;
						this.state = 11;
						this.rotating = true;
						return;
					}
				}
				break;
			case 11:
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, width, 0, this.spuatGunStateSprite, facingRight);
				return;
			case 12:
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, this.spuatFireFrame * width, 0, this.spuatFireSprite, facingRight);
				this.spuatFireFrame++;
				if (this.spuatFireFrame > 1)
				{
					this.spuatFireFrame = 0;
					fireShot(false, 1);
				}
				if (!Input.downPressed)
				{
					this.state = 11;
					this.spuatFireFrame = 0;
					return;
				}
				break;
			case 13:
				// Lasts one draw: shows gunTurn frame 0, flips facing and returns to gun walk 8.
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, 0, 0, this.gunTurnSprite, facingRight);
				if (this.facing == 0)
				{
					this.facing = 1;
				}
				else
				{
					this.facing = 0;
				}
				this.state = 8;
				return;
			case 14:
				// Frames 0 to 2 advance without moving; leaving frames 2 and 3 lifts the piece 14
				// px each, 28 in all, and frame 4 then holds until up or fire is pressed.
				this.renderer.drawFrame(screenX, screenY, width, height, this.jumpNoFrame * width, 0, this.jumpNoSprite, facingRight);
				if (this.jumpNoFrame == 0)
				{
					this.jumpNoFrame = 1;
					return;
				}
				if (this.jumpNoFrame == 1)
				{
					this.jumpNoFrame = 2;
					return;
				}
				if (this.jumpNoFrame == 2)
				{
					this.jumpNoFrame = 3;
					screenY -= 14;
					gridY -= 14;
					return;
				}
				if (this.jumpNoFrame == 3)
				{
					screenY -= 14;
					gridY -= 14;
					this.jumpNoFrame = 4;
					return;
				}
				break;
			// With landed set, frames 0 to 4 move gridY by -16, -10, -6, +4 and -12, which is 40
			// px up. The piece then moves 5 px forward, clears locked and returns to state 0.
			// Without landed, the steps run backwards. From frame 4 they go +12, +6, +10 and +16,
			// which is 44 px down, and end at jumpNo frame 4 of state 14.
			case 15:
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, this.jumpYesFrame * width, 0, this.jumpYesSprite, facingRight);
				if (this.landed)
				{
					if (this.jumpYesFrame == 0)
					{
						screenY -= 16;
						gridY -= 16;
						this.jumpYesFrame = 1;
						return;
					}
					if (this.jumpYesFrame == 1)
					{
						screenY -= 10;
						gridY -= 10;
						this.jumpYesFrame = 2;
						return;
					}
					if (this.jumpYesFrame == 2)
					{
						screenY -= 6;
						gridY -= 6;
						this.jumpYesFrame = 3;
						return;
					}
					if (this.jumpYesFrame == 3)
					{
						screenY += 4;
						gridY += 4;
						this.jumpYesFrame = 4;
						return;
					}
					if (this.jumpYesFrame == 4)
					{
						screenY -= 12;
						gridY -= 12;
						if (this.facing == 0)
						{
							screenX += 5;
							gridX += 5;
						}
						else if (this.facing == 1)
						{
							screenX -= 5;
							gridX -= 5;
						}
						locked = false;
						this.state = 0;
						this.jumpYesFrame = 0;
						return;
					}
				}
				else
				{
					if (this.jumpYesFrame == 0)
					{
						screenY += 16;
						gridY += 16;
						this.jumpYesFrame = 0;
						this.jumpNoFrame = 4;
						this.state = 14;
						return;
					}
					if (this.jumpYesFrame == 1)
					{
						screenY += 10;
						gridY += 10;
						this.jumpYesFrame = 0;
						return;
					}
					else if (this.jumpYesFrame == 2)
					{
						screenY += 6;
						gridY += 6;
						this.jumpYesFrame = 1;
						return;
					}
					else if (this.jumpYesFrame == 3)
					{
						screenY -= 4;
						gridY -= 4;
						this.jumpYesFrame = 2;
						return;
					}
					else if (this.jumpYesFrame == 4)
					{
						// The backward path clears locked at this first step and goes on to frame
						// 2, not 3.
						screenY += 12;
						gridY += 12;
						locked = false;
						this.jumpYesFrame = 2;
						return;
					}
				}
				break;
			case 16:
				// Draws 1 and 2 show frames 0 and 1 and raise screenY 4 px each; draws 3 to 7 show
				// frame 2, with draws 4 to 6 lowering it 4 px each; draw 7 sets frame 3. Draw 8
				// shows frame 3, returns to state 0, unlocks, resets the count and raises 4 px, so
				// screenY ends where it began. gridY never changes, so tile checks ignore the hop.
				this.renderer.drawFrame(screenX, screenY, width, height, this.fromJumpFrame * width, 0, this.fromJumpSprite, facingRight);
				this.fromJumpCount++;
				if (this.fromJumpFrame == 0)
				{
					this.fromJumpFrame = 1;
				}
				else if (this.fromJumpFrame == 1)
				{
					this.fromJumpFrame = 2;
				}
				else if (this.fromJumpFrame == 3)
				{
					this.state = 0;
					this.fromJumpCount = 0;
					locked = false;
					this.fromJumpFrame = 0;
				}
				if (this.fromJumpCount >= 7)
				{
					this.fromJumpFrame = 3;
					return;
				}
				if (this.fromJumpCount < 3)
				{
					screenY -= 4;
					return;
				}
				if (this.fromJumpCount > 3)
				{
					screenY += 4;
					return;
				}
				break;
			case 17:
				this.renderer.drawFrame(screenX - 5, screenY, width, height, this.climbLadderFrame * width, 0, this.climbLadderSprite, facingRight);
				return;
			case 18:
				// Draws one frame and clears locked. With GameView.ammo below 0 it stays in this
				// state and each draw sets renderer.imageSheet.level to 2 and calls activate;
				// otherwise it moves to state 4.
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, 0, 0, this.fallSprite, facingRight);
				locked = false;
				if (GameView.ammo < 0)
				{
					this.renderer.imageSheet.level = 2;
					this.renderer.imageSheet.activate();
					return;
				}
				this.state = 4;
				return;
			case 19:
				// Sets GameView.levelLost on every draw.
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, 0, 0, this.deadSprite, facingRight);
				GameView.levelLost = true;
				return;
			case 20:
				// From gun walk, up plays frames 0 and 1 into state 21, which holds frame 2 while
				// up is held. Releasing up returns here with hitting set and gunBackFrame 0, so
				// one draw of frame 0 returns to state 8.
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, this.gunBackFrame * width, 0, this.gunBackSprite, facingRight);
				if (this.hitting)
				{
					this.gunBackFrame--;
					if (this.gunBackFrame < 0)
					{
						this.gunBackFrame = 0;
						this.state = 8;
						this.hitting = false;
						return;
					}
				}
				else
				{
					this.gunBackFrame++;
					if (this.gunBackFrame > 1)
					{
						this.gunBackFrame = 0;
						this.state = 21;
						this.hitting = true;
						return;
					}
				}
				break;
			case 21:
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, width * 2, 0, this.gunBackSprite, facingRight);
				if (!Input.upPressed)
				{
					this.state = 20;
					this.hitting = true;
					return;
				}
				break;
			case 22:
				return;
			case 23:
				// Forward from state 2 plays frames 0, 1 and 2 and holds in 11; from 11 it starts
				// at frame 2 and plays 2, 1 and 0 back to state 2.
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, width * this.spuatBaGunFrame, 0, this.spuatBaGunSprite, facingRight);
				if (this.flipped)
				{
					this.spuatBaGunFrame--;
					if (this.spuatBaGunFrame < 0)
					{
						this.spuatBaGunFrame = 0;
						this.state = 2;
						this.flipped = false;
						return;
					}
				}
				else
				{
					this.spuatBaGunFrame++;
					if (this.spuatBaGunFrame > 2)
					{
						this.spuatBaGunFrame = 0;
						this.state = 11;
						this.flipped = true;
						return;
					}
				}
				break;
			case 24:
				// Three draws lift the piece 10, 15 and 10 px, 35 in all, then it stands in state
				// 0.
				this.renderer.drawFrame(screenX - flipOffsetX - 5, screenY - spare, width, height, this.climbLadderUpFrame * width, 0, this.climbLadderUpSprite, facingRight);
				if (this.climbLadderUpFrame == 0)
				{
					this.climbLadderUpFrame = 1;
					screenY -= 10;
					gridY -= 10;
					return;
				}
				if (this.climbLadderUpFrame == 1)
				{
					this.climbLadderUpFrame = 2;
					screenY -= 15;
					gridY -= 15;
					return;
				}
				if (this.climbLadderUpFrame == 2)
				{
					this.climbLadderUpFrame = 0;
					screenY -= 10;
					gridY -= 10;
					this.state = 0;
					return;
				}
				break;
			// With climbLadderUpFrame at 0, as state 24 leaves it, this goes straight to state 17 after a
			// 15 px drop.
			case 25:
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, width * this.climbLadderUpFrame, 0, this.climbLadderSprite, facingRight);
				if (this.climbLadderUpFrame == 0)
				{
					this.state = 17;
					screenY += 15;
					gridY += 15;
					this.climbLadderUpFrame = 0;
					return;
				}
				if (this.climbLadderUpFrame == 1)
				{
					this.climbLadderUpFrame = 0;
					screenY += 15;
					gridY += 15;
					return;
				}
				if (this.climbLadderUpFrame == 2)
				{
					this.climbLadderUpFrame = 1;
					screenY += 10;
					gridY += 10;
					return;
				}
				break;
			// This state is entered from onDownPress at the cost of a grenade. It plays two frames,
			// then returns to 0 and fires a downward type 3 shot.
			case 26:
				this.renderer.drawFrame(screenX - flipOffsetX, screenY - spare, width, height, width * this.flapMineFrame, 0, this.flapMineSprite, facingRight);
				this.flapMineFrame++;
				if (this.flapMineFrame > 1)
				{
					this.flapMineFrame = 0;
					this.state = 0;
					fireShot(true, 3);
					return;
				}
				break;
		}
	}
	
	/**
	 * Returns false for any spot off the map, so an off-map spot counts as tile n: as tile 22 in
	 * checkLanding and as tile 0 in tryStartFall.
	 */
	private static boolean isNotTile(int x, int y, int n)
	{
		if (y < 0 || x < 0 || y / 18 >= TileMap.rows || x / 18 >= TileMap.columns)
		{
			return false;
		}
		return n != TileMap.flags[y / 18][x / 18];
	}
	
	/**
	 * Off the map it returns −1, which matches no case in the switches that read it, so those
	 * presses do nothing there.
	 */
	private static int getTile(int x, int y)
	{
		if (y < 0 || x < 0 || y / 18 >= TileMap.rows || x / 18 >= TileMap.columns)
		{
			return -1;
		}
		return TileMap.flags[y / 18][x / 18];
	}
}
