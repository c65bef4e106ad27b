/*
 * Exercises combat against the running game in MicroEmulator through Handset. player reaches a
 * state with no enemies, enemyBeside plants a kind of enemy next to the player, and fire taps the
 * fire key on its own frame. The tests then check combo timers and states, boss removal, the
 * player's health bar as seen in screen pixels, rebuilding of a mirrored frame sheet, the form
 * change on the star key, and the hit-box and polygon helpers. Every test shares one MIDlet and
 * its statics, so each starts from a fresh game screen.
 */
package generic.michael.com;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class CombatTest {

	/** The game after its intro, with no enemy left. */
	static Fighter player() throws Exception {
		Handset.game();
		// hurried runs every game timer out on each poll, so the intro script ends within the 60 s
		// only because its waits are skipped.
		Handset.hurried("the intro's end", 60, () -> GameScreen.scriptIndex == 1 && GameScreen.waitState == 0);
		Handset.between(Handset::defeatEnemies);
		// Defeat is applied on the event thread. The test then waits for the game itself to report
		// idle before handing the player back.
		Handset.until("no enemy left", 5, () -> GameScreen.idle);
		return GameScreen.humans[0];
	}

	/** An enemy of the kind standing still just right of the player, facing it. */
	static Fighter enemyBeside(Fighter p, int kind) throws Exception {
		// A one-slot array lets the lambda, which runs on the event thread, pass the found enemy
		// back to this thread.
		Fighter[] added = new Fighter[1];
		Handset.between(() -> {
			GameScreen.addHuman((byte) kind, (byte) 0, (byte) 0, p.posX + 15, p.posY, 4, (byte) 2, 0);
			// Only the first matching human from index 2 up is taken and given the large delay. If
			// several of that kind exist, the others are left alone.
			for (int i = 2; added[0] == null && i < GameScreen.humans.length; i++) {
				if (GameScreen.humans[i] != null && GameScreen.humans[i].kind == kind) {
					GameScreen.humans[i].delay = 100000;
					added[0] = GameScreen.humans[i];
				}
			}
		});
		if (added[0] == null) {
			throw new AssertionError("no enemy added");
		}
		return added[0];
	}

	/** Presses fire on a frame of its own, as a player tapping the key does. */
	static void fire() throws Exception {
		// Waiting for fireHeld to clear makes sure the previous press has been consumed, so this
		// press starts a fresh attack.
		Handset.until("the next frame", 2, () -> !GameScreen.fireHeld);
		Handset.display().keyPressed(Handset.FIRE);
		// the handset hands the key on to the canvas on its own thread
		Handset.until("the press", 2, () -> GameScreen.fireHeld);
		// The key is held 20 ms, well under the 100-ms frame, so the game sees a single tap.
		Thread.sleep(20);
		Handset.display().keyReleased(Handset.FIRE);
	}

	@Test
	public void comboStaggersThenItsLastFrameKnocksDown() throws Exception {
		Fighter p = player();
		Handset.between(() -> p.facing = 1);
		Fighter enemy = enemyBeside(p, 4);
		fire();
		assertTrue(p.attacked);
		// After the first hit the enemy is in state 3 and its timer has dropped by one damage from
		// its kind's base.
		assertEquals(3, enemy.state);
		assertEquals(Sprite.baseTimers[4] - p.damage, enemy.timer);
		fire();
		fire();
		// Three taps leave the player on frame 2 of its combo. The fourth, the combo's last, moves
		// the enemy to state 4, and by then it has taken four hits' worth of damage.
		assertEquals(2, p.frame);
		fire();
		assertEquals(4, enemy.state);
		assertEquals(Sprite.baseTimers[4] - 4 * p.damage, enemy.timer);
	}

	@Test
	public void bossKnockedDownWithoutHealthIsRemoved() throws Exception {
		Fighter p = player();
		Handset.between(() -> p.facing = 1);
		Fighter boss = enemyBeside(p, 7);
		// A timer of 1 means any hit brings it to zero or below, the condition the removal depends
		// on.
		Handset.between(() -> boss.timer = 1);
		fire();
		assertTrue(boss.timer <= 0);
		Handset.until("the boss's removal", 5, () -> !Handset.hasEnemy(7));
	}

	@Test
	public void enemyAttackLowersThePlayersTimerAndItsBarShowsThroughTheBottomPanel() throws Exception {
		Fighter p = player();
		Fighter enemy = enemyBeside(p, 4);
		int before = p.timer;
		// Setting state 2 makes the planted enemy attack. Exactly one hit is expected, lowering
		// the timer by the enemy's damage.
		Handset.between(() -> enemy.state = 2);
		Handset.until("a hit on the player", 5, () -> p.timer < before);
		assertEquals(before - enemy.damage, p.timer);
		// more hits would change the bar between a frame and its reading
		Handset.between(Handset::defeatEnemies);
		Handset.until("the shorter bar through the panel", 2, () -> {
			// The bar starts at x 31 and takes timer*10 / (base*10/60) px. For a base of 600 and
			// timer 300, 600*10/60 = 100 and 3000/100 = 30, so the bar ends before x 61.
			int end = 31 + p.timer * 10 / (Sprite.baseTimers[p.kind] * 10 / 60);
			int[] bar = row(192);
			// The bar's first and last pixels must match while the pixel just past its end
			// differs, which shows the bar's length on row 192.
			return bar[31] == bar[end - 1] && bar[end - 1] != bar[end];
		});
	}

	@Test
	public void projectileFacingLeftRebuildsItsDeadThrowersMirroredSheet() throws Exception {
		player();
		Handset.between(() -> {
			// Both sheets of slot 6 are dropped first, so the wait below passes only if adding
			// thing 11 rebuilds the mirrored one.
			GameCanvas.manFrames[6] = null;
			GameCanvas.charFrames[6] = null;
			GameScreen.addThing((byte) 11, 100, 20, (byte) 0, 2, 0, 0, 0);
		});
		Handset.until("the mirrored sheet", 2, () -> GameCanvas.charFrames[6] != null);
	}

	@Test
	public void starChangesFormPlaysTheCartoonAndInputWorksAgain() throws Exception {
		Fighter p = player();
		Handset.between(() -> p.energy = 100);
		// 42 is the character code of '*'. With energy at 100 the press switches the player to
		// kind 0 and starts the cartoon, whose first value must be positive.
		Handset.press(42);
		assertEquals(0, p.kind);
		assertEquals(1, GameCanvas.cartoonData[0][0] > 0 ? 1 : 0);
		Handset.until("the cartoon's end", 5, () -> GameCanvas.ready);
		int x = p.posX;
		Handset.display().keyPressed(Handset.LEFT);
		// Moving left proves that key input is handled again once the cartoon has ended.
		Handset.until("the player to move", 5, () -> p.posX < x);
		Handset.display().keyReleased(Handset.LEFT);
	}

	@Test
	public void boxesOverlapWithinTheTargetsWidthAndAVerticalEdgeKeepsItsSide() throws Exception {
		Handset.start();
		// a 10-px box from x 25 lies within a 20-px box from x 10; a 30-px box from x 25 misses a 10-px box from x 10
		assertEquals(3, Fighter.hitZone(25, 0, 10, 10, 10, 0, 20, 10, 7, 1));
		assertEquals(2, Fighter.hitZone(25, 0, 30, 10, 10, 0, 10, 10, 7, 1));
		int[][] triangle = {{20, 0}, {20, 20}, {30, 0}};
		// The point (25, 5) lies inside the triangle. (10, 5) lies left of its vertical edge at x
		// 20.
		assertTrue(GameScreen.insidePolygon(triangle, 25, 5));
		assertFalse(GameScreen.insidePolygon(triangle, 10, 5));
	}

	/** A pixel row of the last frame that the handset shows, read between two frames. */
	static int[] row(int y) throws Exception {
		int[] rgb = new int[GameCanvas.screenWidth];
		// The read runs on the event thread, between frames, so the image is not half painted.
		Handset.between(() -> ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage()
				.getRGB(rgb, 0, rgb.length, 0, y, rgb.length, 1));
		return rgb;
	}
}
