/*
 * Covers map play: a full run from the intro through the three maps to the win picture and back to
 * the menu, the enemy reached at the end of the level when walking along the top of the band, the
 * camera clamp in Level.paintBackground, and the spawning of things and triggers from map cells by
 * Level.paintForeground.
 */
package generic.michael.com;

import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest {

	/** Holds right until the condition holds, defeating the enemies that the way brings. */
	private static void walkRightUntil(String what, Handset.Condition c) throws Exception {
		// Input is ignored while the title shows, so the key is pressed only after it ends.
		Handset.until("the title's end", 10, () -> !GameScreen.showingTitle);
		Handset.display().keyPressed(Handset.RIGHT);
		try {
			Handset.until(what, 60, () -> {
				Handset.between(() -> {
					// Enemies are defeated only during open play, not during scripted waits or
					// titles, so scripts run as written.
					if (!GameScreen.idle && GameScreen.waitState == 0 && !GameScreen.showingTitle) {
						Handset.defeatEnemies();
					}
				});
				return c.holds();
			});
		} finally {
			Handset.display().keyReleased(Handset.RIGHT);
		}
	}

	@Test
	public void levelFlowFromIntroThroughThreeMapsToWin() throws Exception {
		Handset.game();
		assertEquals(1, GameCanvas.mapIndex);
		assertTrue(GameScreen.showingTitle);
		// the intro: Anna comes in and leaves, then two kind-4 enemies enter
		Handset.until("the intro", 10, () -> GameScreen.waitState == 1 && Handset.hasEnemy(7));
		Handset.hurried("the intro's end", 60, () -> GameScreen.scriptIndex == 1 && GameScreen.waitState == 0);
		assertFalse(Handset.hasEnemy(7));
		assertTrue(Handset.hasEnemy(4));
		Handset.between(Handset::defeatEnemies);
		Handset.until("no enemy left", 5, () -> GameScreen.idle);
		// walking right scrolls; the trigger in column 12 adds a kind-4 enemy
		walkRightUntil("the column-12 trigger", () -> GameScreen.camera > 0 && Handset.hasEnemy(4));
		walkRightUntil("the kind-3 fighter", () -> Handset.hasEnemy(3));
		Handset.between(Handset::defeatEnemies);
		Handset.until("the cleared title", 5, () -> GameScreen.showingTitle);
		// Map 2 counts as entered only when the camera is back at 0, after the new level has been
		// built.
		Handset.until("map 2", 10, () -> GameCanvas.mapIndex == 2 && GameScreen.camera == 0);
		walkRightUntil("the kind-6 fighter", () -> Handset.hasEnemy(6));
		Handset.between(Handset::defeatEnemies);
		Handset.until("map 3", 10, () -> GameCanvas.mapIndex == 3 && GameScreen.camera == 0);
		walkRightUntil("world x 880", () -> GameScreen.waitState == 1);
		// Row 0, column 47 of map 3 has an all-zero cell by this point.
		assertEquals(0, Level.tileMap[2][0][47]);
		Handset.hurried("the boss script", 90, () -> GameScreen.scriptIndex == 2 && GameScreen.waitState == 0);
		assertTrue(Handset.hasEnemy(7));
		Handset.between(Handset::defeatEnemies);
		Handset.hurried("the win picture", 30, () -> GameScreen.won);
		Handset.hurried("the main menu", 30, () -> Handset.screen() instanceof AuthCanvas);
		assertEquals(1, GameCanvas.mapIndex);
	}

	@Test
	public void levelEndFighterComesAlongTheTopOfTheBand() throws Exception {
		GameScreenTest.hold(Handset.UP, CombatTest.player());
		walkRightUntil("the kind-3 fighter or the map's end", () -> Handset.hasEnemy(3) || GameScreen.camera == 880);
		assertTrue(Handset.hasEnemy(3));
	}

	@Test
	public void scrollStopsAtTheMapsEnd() throws Exception {
		Handset.menu();
		Level[] level = new Level[1];
		Handset.between(() -> {
			GameCanvas.mapIndex = 1;
			// The Level is built while the main menu shows, with mapIndex set by hand to 1.
			level[0] = new Level(Handset.midlet.canvas);
			GameScreen.camera = 100;
			GameScreen.cameraOffset = 5;
			level[0].paintBackground(GameCanvas.backGraphics, 5);
		});
		// 100 + 5 stays under the end, so the camera moves and cameraOffset keeps its value.
		assertEquals(105, GameScreen.camera);
		assertEquals(5, GameScreen.cameraOffset);
		// 48 columns of 22 px less the 176-px screen
		Handset.between(() -> {
			GameScreen.camera = 877;
			level[0].paintBackground(GameCanvas.backGraphics, 5);
		});
		// 877 + 5 = 882 passes 880, so the camera is clamped and cameraOffset zeroed.
		assertEquals(880, GameScreen.camera);
		assertEquals(0, GameScreen.cameraOffset);
		// Camera is a static shared with later tests, so it is reset to 0.
		Handset.between(() -> GameScreen.camera = 0);
	}

	@Test
	public void cellsInViewBecomeThingsAndTriggersAndBrokenBoxesLeaveTheirs() throws Exception {
		Handset.game();
		int[][] map = Level.tileMap[0];
		Handset.between(() -> {
			// Cell (5, 2) gets trigger kind 9 with count 2. Cell (6, 3) gets thing kind 21. Both
			// lie in view at the map's start.
			map[5][2] |= 9 << 24 | 2 << 8;
			map[6][3] |= 21 << 16;
		});
		// The unsigned shift reads field 3, which paintForeground clears once a slot takes the
		// trigger.
		Handset.until("the trigger", 5, () -> (map[5][2] >>> 24) == 0);
		ItemTrigger trigger = null;
		for (int i = 0; i < GameScreen.triggers.length; i++) {
			if (GameScreen.triggers[i] != null && GameScreen.triggers[i].column == 2) {
				trigger = GameScreen.triggers[i];
			}
		}
		assertEquals(5, trigger.row);
		assertEquals(9, trigger.kind);
		assertEquals(2, trigger.remaining);
		Handset.until("the thing", 5, () -> (map[6][3] >> 16 & 0xff) == 0);
		Sprite thing = null;
		for (int i = 10; i < GameScreen.things.length; i++) {
			if (GameScreen.things[i] != null && GameScreen.things[i].kind == 21) {
				thing = GameScreen.things[i];
			}
		}
		// The thing stands at its column's x less the camera, with its bottom on row 6's lower
		// edge, 7*26 = 182.
		assertEquals(3 * 22 - GameScreen.camera, thing.posX);
		assertEquals(7 * 26, thing.posY + Sprite.getFrameStat(21, 0, 0, 3));
		// a box broken there leaves trigger 5 and keeps the tile and the count
		Handset.between(() -> {
			// The cell holds tile 2, count 1 and the box kind 28 in field 2.
			map[4][1] = 2 | 1 << 8 | 28 << 16;
			Fighter.spawnEffect(4, 1, null);
		});
		assertEquals(2 | 1 << 8 | 5 << 24, map[4][1]);
	}
}
