package generic.michael.com;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator, without a window, on the handset profile in stubs/,
 * and presses its keys. The MIDlet's own thread paints a frame every 100 ms.
 */
class Handset {

	static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20;

	interface Condition {
		boolean holds() throws Exception;
	}

	static Main midlet;

	static synchronized Main start() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] {"--device", "handset/device.xml", "--rms", "memory",
					"--appclassloader", "system", "--propertiesjad", "stubs/handset/game.jad", "generic.michael.com.Main"});
			midlet = (Main) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static void press(int key) throws Exception {
		display().keyPressed(key);
		frames(1);
		display().keyReleased(key);
		frames(1);
	}

	static void frames(int n) throws InterruptedException {
		Thread.sleep(n * 110L);
	}

	/** Waits up to the given seconds of play for the condition. */
	static void until(String what, double seconds, Condition c) throws Exception {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static GameScreen2 screen() {
		return midlet.canvas.currentScreen;
	}

	/** The main menu, as the splash or a screen's exit leaves it. */
	static AuthCanvas menu() throws Exception {
		start();
		if (!(screen() instanceof AuthCanvas)) {
			GameCanvas.requestGameScreen();
			until("the menu", 5, () -> screen() instanceof AuthCanvas);
		}
		return (AuthCanvas) screen();
	}

	/** A new game screen, entered behind the purchase check as the menu's start entry does. */
	static GameScreen game() throws Exception {
		start();
		GameCanvas.requestFormScreen(0);
		until("the game screen", 5, () -> screen() instanceof GameScreen && GameScreen.humans[0] != null);
		return (GameScreen) screen();
	}
}
