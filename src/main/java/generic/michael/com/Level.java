/*
 * Keeps one map of cells per level and turns it into pixels and game objects as the camera moves.
 * The constructor loads the map for GameCanvas.mapIndex and draws the columns of the first screen.
 * paintBackground advances and clamps GameScreen.camera, then draws any newly visible columns into
 * a 10-column ring buffer. paintForeground spawns the things and triggers that cells in view
 * carry. field and setTile read and write one byte of a cell. All of this works through GameCanvas
 * and GameScreen statics, so GameCanvas.mapIndex must hold 1 to 3 before any call.
 */
package generic.michael.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The current map: its cells, the 220-px back buffer of tile columns, and the cells that come into
 * view turned into things and triggers. Each cell is one int whose bytes are its fields, from the
 * low byte up: 0 the tile in the map's sheet, 1 the trigger's count, 2 a thing's kind, 3 a
 * trigger's kind.
 */
public class Level {

	static int tileWidth = 22;
	static int tileHeight = 26;
	/**
	 * [map-1][row][column], 8 rows a map.
	 */
	static int[][][] tileMap = new int[3][][];
	/**
	 * The last column drawn into the back buffer.
	 */
	private int lastColumn;

	public Level(GameCanvas gg) {
		tileMap[GameCanvas.mapIndex - 1] = gg.loadMapData(GameCanvas.mapIndex);
		// The buffer is 10 tiles by 8, 220 by 208 px, and columns wrap around in it, so a column's
		// pixels stay valid only until column+10 is drawn over them.
		GameCanvas.mapBackground = Image.createImage(tileWidth * 10, tileHeight * 8);
		GameCanvas.backGraphics = GameCanvas.mapBackground.getGraphics();
		// A new level starts at the map's start.
		lastColumn = -1;
		// With a 176-px screen, (176-1)/22 = 7, so columns 0 to 7 are drawn, the first eight.
		drawColumns(GameCanvas.backGraphics, (GameCanvas.screenWidth - 1) / tileWidth);
	}

	static int field(int cell, int field) {
		// Shifts the wanted byte down and masks it. For example, cell 2 | 1<<8 | 5<<24 gives 2 for
		// field 0, 1 for field 1, 0 for field 2 and 5 for field 3.
		return (cell >> (field * 8)) & 0xff;
	}

	public static void setTile(int row, int col, int field, int value) {
		int[][] map = tileMap[GameCanvas.mapIndex - 1];
		// Clears the field's byte, then ORs in the value's low byte only, so a value of 256 or
		// more loses its upper bits and the other three fields stay untouched.
		map[row][col] = (map[row][col] & ~(0xff << (field * 8))) | ((value & 0xff) << (field * 8));
	}

	/**
	 * Moves the camera by the requested scroll, stopping it at the map's end, and draws the columns
	 * that came into view. Each column goes to its slot (col*22)%220 of the buffer.
	 */
	public void paintBackground(Graphics g, int offset) {
		// For 48 columns, 48*22 - 176 = 880, the largest camera value that still fills the screen.
		int end = tileMap[GameCanvas.mapIndex - 1][0].length * tileWidth - GameCanvas.screenWidth;
		GameScreen.camera += offset;
		if (GameScreen.camera >= end) {
			GameScreen.camera = end;
			// cameraOffset is zeroed only when the clamp applies; below the end it keeps whatever
			// the caller set.
			GameScreen.cameraOffset = 0;
		}
		// The last visible column is rounded up through screenWidth-1. At camera 880 that is
		// (880+175)/22 = 47, the map's last column.
		drawColumns(g, (GameScreen.camera + GameCanvas.screenWidth - 1) / tileWidth);
	}

	private void drawColumns(Graphics g, int last) {
		int[][] map = tileMap[GameCanvas.mapIndex - 1];
		// The tile sheet is held only while no enemies remain; the columns wait for it.
		while (lastColumn < last && GameCanvas.mapImage != null) {
			// lastColumn advances before the draw, so a column counts as drawn even where every
			// row is shorter than it.
			lastColumn++;
			// Column 12, for example, lands at 264 % 220 = 44 px.
			int slot = (lastColumn * tileWidth) % (tileWidth * 10);
			for (int row = 0; row < map.length; row++) {
				if (lastColumn < map[row].length) {
					// The clip limits drawing to one cell. Drawing the whole sheet shifted left by
					// tile*22 then leaves only that tile's slice inside the clip. Anchor 20 is
					// TOP|LEFT.
					g.setClip(slot, row * tileHeight, tileWidth, tileHeight);
					g.drawImage(GameCanvas.mapImage, slot - field(map[row][lastColumn], 0) * tileWidth, row * tileHeight, 20);
				}
			}
		}
	}

	/**
	 * Turns the cells in view into things (field 2) and triggers (field 3), clearing each field it
	 * uses. A trigger waits in its cell until a triggers slot is free.
	 */
	public void paintForeground() {
		int[][] map = tileMap[GameCanvas.mapIndex - 1];
		int last = (GameScreen.camera + GameCanvas.screenWidth - 1) / tileWidth;
		// Every call rescans all visible columns, not only new ones. Clearing each used field
		// below is what keeps a cell from spawning twice.
		for (int col = GameScreen.camera / tileWidth; col <= last; col++) {
			for (int row = 0; row < map.length; row++) {
				if (col >= map[row].length) {
					continue;
				}
				int kind = field(map[row][col], 2);
				if (kind != 0) {
					// The thing stands on the bottom of its cell.
					GameScreen.addThing((byte) kind, col * tileWidth - GameScreen.camera, (row + 1) * tileHeight - Sprite.getFrameStat(kind, 0, 0, 3), (byte) 0, 0, 0, 0, 0);
					// Only field 2 is cleared, so the cell keeps its tile, count and any trigger.
					setTile(row, col, 2, 0);
				}
				kind = field(map[row][col], 3);
				// The trigger takes the first empty slot. If every slot is full, field 3 stays
				// set, and a later call, once a slot frees, picks it up. Field 1 is passed as the
				// count and is not cleared.
				for (int i = 0; kind != 0 && i < GameScreen.triggers.length; i++) {
					if (GameScreen.triggers[i] == null) {
						// Field 1 is read here, before setTile clears field 3, which leaves it
						// unchanged anyway.
						GameScreen.triggers[i] = new ItemTrigger(row, col, field(map[row][col], 1), kind);
						setTile(row, col, 3, 0);
						break;
					}
				}
			}
		}
	}

	/**
	 * Draws the panel behind a dialog of n+1 lines, 31 px tall and 17 px more a line.
	 */
	public static void drawPanel(int x, int y, int n) {
		// The panel image is loaded on first use and kept for later calls.
		if (GameCanvas.panelImage == null) {
			GameCanvas.panelImage = GameScreen.canvas.loader.loadImage("/dc.png");
		}
		// The clip spans from x to the screen width and is left set after the call. For n = 2 it
		// is 65 px tall: copies are drawn at y, y+17 and y+34, and the last shows up to 31 rows.
		GameCanvas.paintGraphics.setClip(x, y, GameCanvas.screenWidth, 31 + n * 17);
		for (int i = 0; i <= n; i++) {
			GameCanvas.paintGraphics.drawImage(GameCanvas.panelImage, x, y + i * 17, 20);
		}
	}
}
