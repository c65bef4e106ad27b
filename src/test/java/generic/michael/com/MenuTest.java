/*
 * Checks the main menu and its pages through key presses: six entries that wrap, the sound page
 * toggling music and the menu track, and help and about pages whose scrolling stops at their last
 * lines. Private state is read by reflection.
 */
package generic.michael.com;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {

	@Test
	public void startReachesMainMenuWhoseSixEntriesWrap() throws Exception {
		Handset.start();
		// Any screen counts, the splash or the menu. FIRE then moves on before a fresh menu is
		// opened.
		Handset.until("the splash or the menu", 5, () -> Handset.screen() != null);
		Handset.press(Handset.FIRE);
		AuthCanvas menu = Handset.menu();
		Handset.press('#');
		int start = menu.menuIndex;
		// Six presses of DOWN go once around the six entries, back to where they started.
		for (int i = 0; i < 6; i++) {
			Handset.press(Handset.DOWN);
		}
		assertEquals(start, menu.menuIndex);
		Handset.between(() -> menu.menuIndex = 5);
		Handset.press(Handset.DOWN);
		// DOWN from the last entry wraps to 0, and UP from 0 wraps to 5.
		assertEquals(0, menu.menuIndex);
		Handset.press(Handset.UP);
		assertEquals(5, menu.menuIndex);
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own runtime class, so a field declared in a
		// superclass is not found.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void soundPageTogglesTheMenuTrack() throws Exception {
		AuthCanvas menu = Handset.menu();
		Handset.press('#');
		GameData loader = Handset.midlet.canvas.loader;
		Handset.between(() -> {
			loader.stopMusic();
			GameCanvas.musicOn = false;
			menu.menuIndex = 1;
		});
		Handset.press(Handset.FIRE);
		// Element 1 of screenState names the page. 1 is the sound page and 0 the menu list.
		assertEquals(1, ((int[]) field(menu, "screenState"))[1]);
		Handset.press(Handset.RIGHT);
		assertTrue(GameCanvas.musicOn);
		// Turning sound on with RIGHT also starts track 1, after the music was stopped above.
		assertEquals((byte) 1, field(loader, "currentTrack"));
		Handset.press(Handset.LEFT);
		assertFalse(GameCanvas.musicOn);
		Handset.press(Handset.SOFT_LEFT);
		assertEquals(0, ((int[]) field(menu, "screenState"))[1]);
	}

	@Test
	public void helpAndAboutPagesScrollWithinTheirLinesAndReturn() throws Exception {
		AuthCanvas menu = Handset.menu();
		Handset.press('#');
		Handset.between(() -> menu.menuIndex = 4);
		Handset.press(Handset.FIRE);
		Handset.until("the help page", 5, () -> Handset.screen() instanceof AboutScreen);
		AboutScreen help = (AboutScreen) Handset.screen();
		int lines = ((String[]) field(help, "lines")).length;
		Handset.press('2');
		assertEquals((byte) 0, field(help, "scrollOffset"));
		for (int i = 0; i < lines; i++) {
			// The keys go in without waiting frames, alternating '8' and DOWN, one press per line,
			// which is more than the page can scroll.
			Handset.display().keyPressed(i % 2 == 0 ? '8' : Handset.DOWN);
		}
		Handset.frames(2);
		// Scrolling stops at lines-9. UP and '2' each move back one, giving lines-11.
		assertEquals((byte) (lines - 9), field(help, "scrollOffset"));
		Handset.press(Handset.UP);
		Handset.press('2');
		assertEquals((byte) (lines - 11), field(help, "scrollOffset"));
		Handset.press(Handset.SOFT_LEFT);
		Handset.until("the menu", 5, () -> Handset.screen() instanceof AuthCanvas);
		Handset.between(GameCanvas::requestAboutScreen);
		Handset.until("the about page", 5, () -> Handset.screen() instanceof AboutScreen && Handset.screen() != help);
		// The about page's first line must match the given string exactly.
		assertEquals("版本：1.0.0", ((String[]) field(Handset.screen(), "lines"))[0]);
		Handset.press(Handset.SOFT_LEFT);
		Handset.until("the menu", 5, () -> Handset.screen() instanceof AuthCanvas);
	}
}
