package generic.michael.com;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {

	@Test
	public void startReachesMainMenuWhoseSixEntriesWrap() throws Exception {
		Handset.start();
		Handset.until("the splash or the menu", 5, () -> Handset.screen() != null);
		Handset.press(Handset.FIRE);
		AuthCanvas menu = Handset.menu();
		Handset.press('#');
		int start = menu.menuIndex;
		for (int i = 0; i < 6; i++) {
			Handset.press(Handset.DOWN);
		}
		assertEquals(start, menu.menuIndex);
		menu.menuIndex = 5;
		Handset.press(Handset.DOWN);
		assertEquals(0, menu.menuIndex);
		Handset.press(Handset.UP);
		assertEquals(5, menu.menuIndex);
	}
}
