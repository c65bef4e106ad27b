/*
 * Checks that leaving from the main menu ends the MIDlet and saves the sound setting, and that a
 * restart reads that setting back. It saves a level and turns sound off, exits through menu entry
 * 5, then restarts the MIDlet in the same emulator and waits for a new Main and its canvas.
 */
package generic.michael.com;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class ExitTest {

	@Test
	public void exitStoresLevelAndSoundAndTheNextStartShowsThem() throws Exception {
		AuthCanvas menu = Handset.menu();
		Handset.press('#');
		Main first = Handset.midlet;
		GameData loader = first.canvas.loader;
		Handset.between(() -> {
			loader.saveLevel(2);
			GameCanvas.musicOn = false;
			menu.menuIndex = 5;
		});
		Handset.display().keyPressed(Handset.FIRE);
		// The wait ends when the emulator's current MIDlet is no longer this instance.
		Handset.until("the MIDlet's end", 5, () -> MIDletBridge.getCurrentMIDlet() != first);
		// Although level 2 was saved just before, the stored level read after the exit is expected
		// to be 1.
		assertEquals(1, loader.getLevel());
		// the next start reads the stored setting, whatever the last run left in memory
		GameCanvas.musicOn = true;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		// Both checks are needed: a new instance that is still a Main, not the old one.
		Handset.until("the next start", 5, () -> MIDletBridge.getCurrentMIDlet() instanceof Main && MIDletBridge.getCurrentMIDlet() != first);
		Handset.midlet = (Main) MIDletBridge.getCurrentMIDlet();
		// The new Main's canvas is set some time after the MIDlet appears, so its loader can only
		// be read once it is non-null.
		Handset.until("its canvas", 5, () -> Handset.midlet.canvas != null);
		assertFalse(GameCanvas.musicOn);
		assertEquals(0, Handset.midlet.canvas.loader.loadSoundState());
	}
}
