/*
 * Tests the unlock flow on the main menu against a local PayServer. The setup stores a locked
 * state: GameCanvas.offsetY and the pass threshold are both 100. One test sends a code, gets the
 * default answer and stays locked. The other has the server answer paid, so the game unlocks and
 * starts. The server runs for one test only and is stopped afterwards.
 */
package generic.michael.com;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import payserver.PayServer;

public class PurchaseTest {

	private PayServer server;
	private AuthCanvas menu;

	@Before
	public void unpaidMenu() throws Exception {
		// the game's setting (stubs/handset/game.jad) points the check at this port
		server = new PayServer(8172);
		Handset.start();
		Handset.between(() -> {
			GameCanvas.offsetY = 100;
			// The setup stores a nonzero threshold before the menu opens, so the menu starts
			// locked.
			Handset.midlet.canvas.loader.savePassThreshold(100);
		});
		menu = Handset.menu();
		Handset.press('#');
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private int page() throws Exception {
		java.lang.reflect.Field f = AuthCanvas.class.getDeclaredField("screenState");
		f.setAccessible(true);
		// Element 1 of the private screenState array names the menu's page.
		return ((int[]) f.get(menu))[1];
	}

	private void enterCode(String digits) throws Exception {
		for (char c : digits.toCharArray()) {
			Handset.press(c);
		}
	}

	@Test
	public void unpaidAnswerLeavesTheGameLocked() throws Exception {
		Handset.between(() -> menu.menuIndex = 0);
		Handset.press(Handset.FIRE);
		// While locked, the start entry opens page 2 instead of the game. The soft keys then
		// return to the list.
		assertEquals(2, page());
		Handset.press(Handset.SOFT_LEFT);
		Handset.press(Handset.SOFT_RIGHT);
		assertEquals(0, page());
		Handset.between(() -> menu.menuIndex = 3);
		Handset.press(Handset.FIRE);
		assertEquals(1, menu.stage);
		enterCode("12345678901");
		Handset.press(Handset.SOFT_LEFT);
		// An 11-digit code is not sent: the left soft key leaves stage 1 unchanged.
		assertEquals(1, menu.stage);
		Handset.press(Handset.SOFT_RIGHT);
		// The right soft key deletes the last digit, leaving ten.
		assertEquals("1234567890", menu.pinInput.toString());
		enterCode("12");
		Handset.press(Handset.SOFT_LEFT);
		// With twelve digits the left soft key sends the code. Stage 3 means the answer arrived,
		// and the message shown is the one asserted below.
		Handset.until("the answer", 10, () -> menu.stage == 3);
		assertEquals("网络验证中，请等待", menu.messageBuffer.toString());
		// The request body must carry the twelve digits as the pwd parameter.
		assertTrue(server.lastBody.indexOf("&pwd=123456789012") >= 0);
		// After an unpaid answer, both offsetY and the stored threshold stay nonzero.
		assertTrue(GameCanvas.offsetY != 0);
		assertEquals(100, Handset.midlet.canvas.loader.getPassThreshold());
		Handset.press(Handset.SOFT_LEFT);
		assertEquals(1, menu.stage);
		// Leaving the answer returns to stage 1 with the input cleared. The right soft key on an
		// empty input goes back to the list.
		assertEquals(0, menu.pinInput.length());
		Handset.press(Handset.SOFT_RIGHT);
		assertEquals(0, page());
		Handset.between(() -> menu.menuIndex = 0);
		Handset.press(Handset.FIRE);
		assertEquals(2, page());
		assertTrue(Handset.screen() instanceof AuthCanvas);
	}

	@Test
	public void paidAnswerStoresThePassAndStartsTheGame() throws Exception {
		server.answerPaid();
		Handset.between(() -> menu.menuIndex = 3);
		Handset.press(Handset.FIRE);
		enterCode("123456789012");
		Handset.press(Handset.SOFT_LEFT);
		Handset.until("the answer", 10, () -> menu.stage == 3);
		// A paid answer zeroes offsetY and the stored threshold at the same time.
		assertEquals(0, GameCanvas.offsetY);
		assertEquals(0, Handset.midlet.canvas.loader.getPassThreshold());
		Handset.press(Handset.SOFT_LEFT);
		assertEquals(0, page());
		Handset.press(Handset.FIRE);
		// FIRE on the still-selected entry 3 now opens page 3 at stage 0 instead of the code
		// entry.
		assertEquals(3, page());
		assertEquals(0, menu.stage);
		Handset.press('#');
		Handset.between(() -> menu.menuIndex = 0);
		Handset.press(Handset.FIRE);
		Handset.until("the game screen", 5, () -> Handset.screen() instanceof GameScreen);
	}
}
