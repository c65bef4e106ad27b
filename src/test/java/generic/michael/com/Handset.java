/*
 * Shares one headless MIDlet among all tests and gives them key presses, waits and access to the
 * game's statics. start launches it only once. between runs a change on the MIDlet's event thread
 * and blocks until it is done, which is how tests touch game state without racing the frame loop.
 * until polls a condition, and hurried does the same while running every game timer out. menu and
 * game open a fresh screen and wait for it to become current.
 */
package generic.michael.com;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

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

	interface Change {
		void run() throws Exception;
	}

	static Main midlet;

	static synchronized Main start() throws Exception {
		// start is synchronized, so the MIDlet is launched at most once per JVM, even from
		// parallel callers.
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
		// The key stays down for one frame and then gets one more frame after release, so each
		// press is seen and handled before the next.
		frames(1);
		display().keyReleased(key);
		frames(1);
	}

	/** Runs the change on the MIDlet's event thread, between two frames, and waits for it. */
	static void between(Change change) throws Exception {
		Exception[] failure = new Exception[1];
		CountDownLatch done = new CountDownLatch(1);
		// callSerially queues the change on the event thread between paints. Only Exceptions are
		// captured and rethrown on the test thread, while the finally block releases the latch for
		// any outcome.
		Display.getDisplay(midlet).callSerially(() -> {
			try {
				change.run();
			} catch (Exception e) {
				failure[0] = e;
			} finally {
				done.countDown();
			}
		});
		done.await();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	static void frames(int n) throws InterruptedException {
		// 110 ms a frame, slightly longer than the 100-ms frame, so n calls span at least n
		// frames.
		Thread.sleep(n * 110L);
	}

	/** Waits up to the given seconds of play for the condition. */
	static void until(String what, double seconds, Condition c) throws Exception {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		// The condition is checked before the deadline, so one that already holds returns at once.
		// On timeout the message carries describe's snapshot of the game.
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + describe());
			}
			Thread.sleep(20);
		}
	}

	/** As until, with every game timer (dialog pages, waits, the win picture) run out at once. */
	static void hurried(String what, double seconds, Condition c) throws Exception {
		until(what, seconds, () -> {
			between(() -> {
				// Each poll moves every stored timestamp a minute back, so any wait shorter than a
				// minute is over on the next frame. Null values are skipped.
				for (java.util.Enumeration e = GameCanvas.timestamps.keys(); e.hasMoreElements();) {
					Object key = e.nextElement();
					Long t = (Long) GameCanvas.timestamps.get(key);
					if (t != null) {
						GameCanvas.timestamps.put(key, new Long(t.longValue() - 60000));
					}
				}
			});
			return c.holds();
		});
	}

	/** Defeats every enemy at once, as KILLHUMAN does; run it through between. */
	static void defeatEnemies() {
		// Index 0, the player, is skipped, and every other human gets timer 0 and state 5. This
		// touches game state, so it must run inside between.
		for (int i = 1; i < GameScreen.humans.length; i++) {
			Fighter f = GameScreen.humans[i];
			if (f != null) {
				f.timer = 0;
				f.state = 5;
			}
		}
	}

	static boolean hasEnemy(int kind) {
		for (int i = 1; i < GameScreen.humans.length; i++) {
			if (GameScreen.humans[i] != null && GameScreen.humans[i].kind == kind) {
				return true;
			}
		}
		return false;
	}

	/** The game's state, for a failure's message. */
	static String describe() {
		StringBuilder sb = new StringBuilder(" waitState=" + GameScreen.waitState + " script=" + GameScreen.scriptIndex
				+ "/" + GameScreen.scriptPos + " map=" + GameCanvas.mapIndex + " camera=" + GameScreen.camera);
		for (int i = 0; i < GameScreen.humans.length; i++) {
			Fighter f = GameScreen.humans[i];
			if (f != null) {
				sb.append(" [" + i + "] kind " + f.kind + " state " + f.state + " at " + f.posX + "," + f.posY + " timer " + f.timer);
			}
		}
		return sb.toString();
	}

	static BaseScreen screen() {
		return midlet.canvas.currentScreen;
	}

	/** A new main menu, as a screen's exit opens it. */
	static AuthCanvas menu() throws Exception {
		start();
		// The screen is compared with the one before the request, so a menu that was already
		// showing does not satisfy the wait.
		BaseScreen old = screen();
		between(GameCanvas::requestAuthScreen);
		until("the menu", 5, () -> screen() != old && screen() instanceof AuthCanvas);
		return (AuthCanvas) screen();
	}

	/** A new game screen, entered behind the purchase check as the menu's start entry does. */
	static GameScreen game() throws Exception {
		start();
		BaseScreen old = screen();
		between(() -> GameCanvas.requestGameScreen(0));
		// A GameScreen alone is not enough. The player, humans[0], must also exist before tests
		// use it.
		until("the game screen", 5, () -> screen() != old && screen() instanceof GameScreen && GameScreen.humans[0] != null);
		return (GameScreen) screen();
	}
}
