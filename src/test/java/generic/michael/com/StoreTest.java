package generic.michael.com;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StoreTest {

	@Test
	public void listLevelAndTextResource() throws Exception {
		Handset.start();
		GameData data = Handset.midlet.canvas.loader;
		try {
			RecordStore.deleteRecordStore("list");
		} catch (Exception e) {
		}
		String[][] list = data.loadList();
		assertEquals(5, list.length);
		assertEquals("----", list[4][0]);
		assertEquals("---", list[4][2]);
		list[0] = new String[] {"a", "b", "c"};
		assertTrue(data.saveList(list));
		assertEquals("a", data.loadList()[0][0]);
		list[1][1] = null;
		assertFalse(data.saveList(list));
		try {
			RecordStore.deleteRecordStore("level");
		} catch (Exception e) {
		}
		assertEquals(1, data.getLevel());
		// the empty store is closed again, so a save can replace it
		RecordStore.deleteRecordStore("level");
		data.saveLevel(3);
		assertEquals(3, data.getLevel());
		String jad = data.readTextResource("/handset/game.jad");
		assertTrue(jad.startsWith("MIDlet-1: "));
		assertFalse(jad.endsWith("\n"));
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("ASCII"));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	/** A 2 x 1 PNG whose two pixels use palette entries 10 20 30 and 40 50 60. */
	private static byte[] twoColourPng() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", new byte[] {0, 0, 0, 2, 0, 0, 0, 1, 8, 3, 0, 0, 0});
		chunk(out, "PLTE", new byte[] {0x10, 0x20, 0x30, 0x40, 0x50, 0x60});
		Deflater deflater = new Deflater();
		deflater.setInput(new byte[] {0, 0, 1});
		deflater.finish();
		byte[] idat = new byte[64];
		int n = deflater.deflate(idat);
		chunk(out, "IDAT", java.util.Arrays.copyOf(idat, n));
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	@Test
	public void recolouredPaletteEntryShowsItsNewColour() throws Exception {
		Handset.start();
		PngRecolorer recolorer = new PngRecolorer();
		recolorer.fileData = twoColourPng();
		// a match across two entries is no entry
		recolorer.recolor(0x20, 0x30, 0x40, 0xff0000);
		recolorer.recolor(0x40, 0x50, 0x60, 0x00ff00);
		Image image = Image.createImage(recolorer.fileData, 0, recolorer.fileData.length);
		int[] rgb = new int[2];
		image.getRGB(rgb, 0, 2, 0, 0, 2, 1);
		assertEquals(0x102030, rgb[0] & 0xffffff);
		assertEquals(0x00ff00, rgb[1] & 0xffffff);
	}
}
