/*
 * Holds the level grid as three static byte layers shared with the rest of the game: tile ids,
 * decoration ids and per-cell flags. loadLevel fills them from a bundled resource. Each frame,
 * draw renders a 9 by 10 window of tiles plus the decorations on flags 6 to 9 and turns spawn
 * markers into enemies or the boss. drawDecor renders the remaining decorations in a separate
 * pass. Enemy reads the flags to test for walls and writes marker 21 back when an enemy leaves, so
 * respawning loops between the two classes.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class TileMap {
	public GameView game;
	public Image2 tileImage;
	public int tilesPerRow;
	public static byte[][] flags;
	public static byte[][] tileIds;
	public static byte[][] decoIds;
	public static int rows;
	public static int columns;
	public static int tileWidth = 18;
	public static int tileHeight = 18;
	public static int viewColumns = 9;
	public static int viewRows = 10;
	Camera enemies;

	public TileMap(GameView game, Camera enemies) {
		this.game = game;
		this.enemies = enemies;
		// rows and columns are static, so building a map clears the sizes left by the previous
		// level.
		this.rows = 0;
		this.columns = 0;
		this.setTilesPerRow(GameView.level);
	}

	/**
	 * Sets how many 18-pixel tiles one row of the tile sheet holds for levels 0 to 2; any other
	 * level keeps the current value.
	 */
	private void setTilesPerRow(int level) {
		if (level == 0) {
			this.tilesPerRow = 7;
		} else if (level == 1) {
			this.tilesPerRow = 6;
		} else if (level == 2) {
			this.tilesPerRow = 7;
		}

	}

	/**
	 * Before reading, a game.imageSheet status of 2 sets the sheet's level to 3 and activates it.
	 * Otherwise game.active becomes true only for a number below imageSheet.payCount, and when it
	 * is false the sheet is activated at level 1. The level file is read in either case, and the
	 * method returns true every time.
	 */
	public final boolean loadLevel(int number, Image2 image) {
		if (this.game.imageSheet.status == 2) {
			this.game.imageSheet.level = 3;
			this.game.imageSheet.activate();
		} else {
			if (number > this.game.imageSheet.payCount - 1) {
				this.game.active = false;
			} else {
				this.game.active = true;
			}

			if (!this.game.active) {
				this.game.imageSheet.level = 1;
				this.game.imageSheet.activate();
			}
		}

		tileIds = null;
		this.tileImage = image;
		String path = "/res/data/" + String.valueOf(number) + ".txt";
		InputStream stream = this.getClass().getResourceAsStream(path);
		DataInputStream dataStream = new DataInputStream(stream);

		// Layout: column count, unsigned row count, then the tile, decoration and flag layers
		try {
			columns = dataStream.readByte();
			rows = unsignedByte(dataStream.readByte());
			tileIds = new byte[rows][columns];
			decoIds = new byte[rows][columns];
			flags = new byte[rows][columns];

			for (int row = 0; row < rows; ++row) {
				for (int col = 0; col < columns; ++col) {
					tileIds[row][col] = dataStream.readByte();
				}
			}

			for (int row = 0; row < rows; ++row) {
				for (int col = 0; col < columns; ++col) {
					decoIds[row][col] = dataStream.readByte();
				}
			}

			for (int row = 0; row < rows; ++row) {
				for (int col = 0; col < columns; ++col) {
					flags[row][col] = dataStream.readByte();
				}
			}
		} catch (Exception ignored) {
		}
		// Read failures are swallowed, which can leave the layers partly filled or tileIds null;
		// close is tried separately, so it runs even after a failed read.
		try {
			dataStream.close();
		} catch (Exception ignored) {
		}

		return true;
	}

	/**
	 * Renders the window whose top-left cell is startColumn, startRow at screen point originX,
	 * originY. Nothing is clamped, so the caller must keep startRow + 10 and startColumn + 9
	 * inside the map. Ids are 1-based sheet indices: with 7 tiles per row, id 9 gives sheet column
	 * 1, row 1, source (18, 18); id 0 is empty.
	 */
	public final void draw(int startColumn, int startRow, int originX, int originY) {
		int rowOffset = 0;

		for (int row = startRow; row < startRow + viewRows; ++row) {
			int columnOffset = 0;

			for (int col = startColumn; col < startColumn + viewColumns; ++col) {
				int frameX = (tileIds[row][col] - 1) % this.tilesPerRow;
				int frameY = (tileIds[row][col] - 1) / this.tilesPerRow;
				if (tileIds[row][col] != 0) {
					this.game.drawFrame(originX + tileWidth * columnOffset, originY + tileHeight * rowOffset, tileWidth,
							tileHeight, frameX * tileWidth, tileHeight * frameY, this.tileImage, true);
				}

				// Decorations on flags 6 to 9 are drawn here with their tile; all others are left
				// to drawDecor.
				if (decoIds[row][col] != 0 && (flags[row][col] == 6 || flags[row][col] == 7
						|| flags[row][col] == 8 || flags[row][col] == 9)) {
					frameX = (decoIds[row][col] - 1) % this.tilesPerRow;
					frameY = (decoIds[row][col] - 1) / this.tilesPerRow;
					this.game.drawFrame(originX + tileWidth * columnOffset, originY + tileHeight * rowOffset, tileWidth,
							tileHeight, frameX * tileWidth, tileHeight * frameY, this.tileImage, true);
				}

				// Spawn markers are consumed once they scroll into view
				if (flags[row][col] == 21) {
					// The point passed is the bottom-left of the cell (+18), which Enemy.start
					// converts to the sprite's top.
					this.enemies.spawnEnemy(originX + tileWidth * columnOffset, originY + tileHeight * rowOffset + 18,
							col, row);
					flags[row][col] = 0;
				}

				// Boss markers are cleared too, and nothing here writes 18 back.
				if (flags[row][col] == 18) {
					Boss.spawn(originX + tileWidth * columnOffset, originY + tileHeight * rowOffset + 18);
					flags[row][col] = 0;
				}

				++columnOffset;
			}

			++rowOffset;
		}

	}

	/**
	 * Maps a signed byte to 0 to 255, e.g. -56 becomes 200.
	 */
	private static int unsignedByte(byte value) {
		int result = value;
		if (value < 0) {
			result = value + 256;
		}

		return result;
	}

	/**
	 * Second pass over the same window that draws only the decorations draw skipped, using the
	 * same id-to-sheet mapping.
	 */
	public final void drawDecor(int startColumn, int startRow, int originX, int originY) {
		int rowOffset = 0;

		for (int row = startRow; row < startRow + viewRows; ++row) {
			int columnOffset = 0;

			for (int col = startColumn; col < startColumn + viewColumns; ++col) {
				if (decoIds[row][col] != 0 && flags[row][col] != 6 && flags[row][col] != 7
						&& flags[row][col] != 8 && flags[row][col] != 9) {
					int frameX = (decoIds[row][col] - 1) % this.tilesPerRow;
					int frameY = (decoIds[row][col] - 1) / this.tilesPerRow;
					this.game.drawFrame(originX + tileWidth * columnOffset, originY + tileHeight * rowOffset, tileWidth,
							tileHeight, frameX * tileWidth, tileHeight * frameY, this.tileImage, true);
				}

				++columnOffset;
			}

			++rowOffset;
		}

	}
}
