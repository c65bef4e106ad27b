/*
 * Drives the in-game screen through real key events: movement limits of the play band, picking
 * things up, breaking boxes, the pause toggle and its return after an interruption, the in-game
 * menu, and the continue prompt after the player's timer runs out. Helpers measure the player's
 * feet and count pickups lying on the ground, and the tests build on CombatTest's player and
 * enemyBeside.
 */
package generic.michael.com;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class GameScreenTest {

	private static int feet(Fighter p) {
		// Frame stat 3 is added to the drawn top, so this is the y of the bottom of the player's
		// current frame.
		return p.posY + p.offsetY + Sprite.getFrameStat(p.kind, p.state, p.frame, 3);
	}

	/** Holds the key until the player stops moving. */
	static void hold(int key, Fighter p) throws Exception {
		Handset.display().keyPressed(key);
		int x, y;
		// The loop samples every three frames and stops once both coordinates are unchanged, which
		// is when the player hits a band edge.
		do {
			x = p.posX;
			y = p.posY;
			Handset.frames(3);
		} while (x != p.posX || y != p.posY);
		Handset.display().keyReleased(key);
	}

	@Test
	public void playerMovesInsideThePlayBand() throws Exception {
		Fighter p = CombatTest.player();
		hold(Handset.UP, p);
		// Feet are checked in a 5-px window at each edge rather than at one value, because a step
		// can stop short of the limit.
		assertTrue(feet(p) > 104 && feet(p) <= 109);
		hold(Handset.DOWN, p);
		assertTrue(feet(p) >= 178 && feet(p) < 183);
		hold(Handset.LEFT, p);
		// The player may pass x 0 by less than one step of its kind's speed.
		assertTrue(p.posX <= 0 && p.posX > -Sprite.baseSpeeds[p.kind]);
	}

	private static void pickUp(int kind, Fighter p) throws Exception {
		// The thing is placed 20 px left of the player with its bottom at the player's feet, so
		// two frames of walking left reach it.
		Handset.between(() -> GameScreen.addThing((byte) kind, p.posX - 20, feet(p) - Sprite.getFrameStat(kind, 0, 0, 3), (byte) 0, 0, 0, 0, 0));
		Handset.display().keyPressed(Handset.LEFT);
		Handset.frames(2);
		Handset.display().keyReleased(Handset.LEFT);
		Handset.frames(2);
	}

	private static int pickUps() {
		int n = 0;
		// The count starts at slot 10 and covers kinds 20 to 26. Kind 27 and the kind-28 box are
		// left out.
		for (int i = 10; i < GameScreen.things.length; i++) {
			if (GameScreen.things[i] != null && GameScreen.things[i].kind >= 20 && GameScreen.things[i].kind <= 26) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void pickUpsHealPayAndRestoreAndBrokenBoxesDropOne() throws Exception {
		Fighter p = CombatTest.player();
		Handset.between(() -> {
			p.posX = 120;
			p.timer = 100;
		});
		pickUp(20, p);
		// Thing 20 restores the timer to kind 1's base, from the 100 set above.
		assertEquals(Sprite.baseTimers[1], p.timer);
		long gold = GameScreen.gold;
		pickUp(23, p);
		// Thing 23 adds its kind's damage value to the gold. Thing 27 sets energy to its value,
		// from zero.
		assertEquals(gold + Sprite.baseDamages[23], GameScreen.gold);
		Handset.between(() -> p.energy = 0);
		pickUp(27, p);
		assertEquals(Sprite.baseDamages[27], p.energy);
		Handset.frames(2);
		int lying = pickUps();
		Handset.between(() -> {
			p.posX = 55;
			p.facing = 1;
			// The box, kind 28, stands 30 px to the right with its bottom at the player's feet,
			// and the player faces it so one tap of fire hits it.
			GameScreen.addThing((byte) 28, p.posX + 30, feet(p) - Sprite.getFrameStat(28, 0, 0, 3), (byte) 0, 0, 0, 0, 0);
		});
		Handset.frames(2);
		CombatTest.fire();
		// The count must rise above what was lying before, so the box's drop is a new pickup.
		Handset.until("the box's drop", 5, () -> pickUps() > lying);
	}

	@Test
	public void rightSoftKeyPausesAndAnInterruptionShowsThePause() throws Exception {
		CombatTest.player();
		Handset.press(Handset.SOFT_RIGHT);
		assertEquals(3, GameScreen.screenState);
		Handset.press(Handset.SOFT_RIGHT);
		assertEquals(0, GameScreen.screenState);
		Display display = Display.getDisplay(Handset.midlet);
		// Showing another Displayable and then the canvas again stands in for an incoming call.
		// The game is expected to come back on its pause page, state 3.
		display.setCurrent(new Form("call"));
		Handset.frames(2);
		display.setCurrent(Handset.midlet.canvas);
		Handset.until("the pause page", 3, () -> GameScreen.screenState == 3);
		GameCanvas canvas = Handset.midlet.canvas;
		Thread thread = Handset.midlet.gameThread;
		Handset.midlet.pauseApp();
		Handset.midlet.startApp();
		// pauseApp followed by startApp must keep the same canvas and the same running game
		// thread.
		assertSame(canvas, Handset.midlet.canvas);
		assertSame(thread, Handset.midlet.gameThread);
		assertTrue(thread.isAlive());
		Handset.press(Handset.SOFT_RIGHT);
		assertEquals(0, GameScreen.screenState);
	}

	@Test
	public void leftSoftKeyMenuContinuesHelpsTogglesSoundAndLeaves() throws Exception {
		CombatTest.player();
		GameScreen game = (GameScreen) Handset.screen();
		Handset.press(Handset.SOFT_LEFT);
		assertEquals(4, GameScreen.screenState);
		assertEquals(0, game.menuIndex);
		Handset.press(Handset.SOFT_LEFT);
		assertEquals(0, GameScreen.screenState);
		Handset.press(Handset.SOFT_LEFT);
		// The asserts expect this sequence to land on index 4, a page where each '8' raises
		// menuScroll by one and '2' lowers it by one, starting from 0.
		Handset.press('8');
		Handset.press(Handset.SOFT_LEFT);
		assertEquals(4, game.menuIndex);
		Handset.press('8');
		Handset.press('8');
		assertEquals(2, game.menuScroll);
		Handset.press('2');
		assertEquals(1, game.menuScroll);
		Handset.press(Handset.SOFT_RIGHT);
		// The right soft key leaves that page but stays in the menu, state 4.
		assertTrue(game.menuIndex != 4);
		assertEquals(4, GameScreen.screenState);
		Handset.between(() -> game.menuIndex = 2);
		boolean music = GameCanvas.musicOn;
		// On index 2, LEFT toggles the music and '6' toggles it back.
		Handset.press(Handset.LEFT);
		assertEquals(!music, GameCanvas.musicOn);
		Handset.press('6');
		assertEquals(music, GameCanvas.musicOn);
		Handset.between(() -> game.menuIndex = 3);
		// Index 3 chosen with the left soft key leaves the game for the main menu.
		Handset.press(Handset.SOFT_LEFT);
		Handset.until("the main menu", 5, () -> Handset.screen() instanceof AuthCanvas);
	}

	@Test
	public void continuePromptRevivesOrLeaves() throws Exception {
		Fighter p = CombatTest.player();
		Fighter enemy = CombatTest.enemyBeside(p, 4);
		Handset.between(() -> p.timer = 0);
		Handset.until("the continue prompt", 5, () -> GameScreen.screenState == 1);
		// '6' selects "no" and LEFT selects "yes" again. FIRE on "yes" revives the player at (0,
		// 100) with a full timer and knocks the planted enemy into state 4.
		Handset.press('6');
		assertTrue(GameScreen.noSelected);
		Handset.press(Handset.LEFT);
		assertFalse(GameScreen.noSelected);
		Handset.press(Handset.FIRE);
		assertEquals(0, GameScreen.screenState);
		assertEquals(Sprite.baseTimers[1], p.timer);
		assertEquals(0, p.posX);
		assertEquals(100, p.posY);
		assertEquals(4, enemy.state);
		Handset.between(() -> p.timer = 0);
		Handset.until("the continue prompt", 5, () -> GameScreen.screenState == 1);
		// On the second prompt the keys '4' and then '5' are expected to end on the main menu.
		Handset.press('4');
		Handset.press('5');
		Handset.until("the main menu", 5, () -> Handset.screen() instanceof AuthCanvas);
	}
}
