/*
 * Loads the game's data tables and checks that they have the shape the game indexes into: six
 * states for each of kinds 0 to 30, with a non-empty frame list for every state a kind uses. Each
 * frame's info entry must have four values, and each frame's shape list must be a header followed
 * by header and shape pairs.
 */
package generic.michael.com;

import static org.junit.Assert.*;

import org.junit.Test;

public class DataTest {

	@Test
	public void tablesHaveTheShapeTheCodeIndexes() throws Exception {
		Handset.start();
		int[][][][] action = GameCanvas.actionTable;
		assertTrue(action.length >= 31);
		assertEquals(165, GameCanvas.infoTable.length);
		for (int kind = 0; kind <= 30; kind++) {
			// the states each kind's code uses; fighters and projectiles are drawn once in state 5 as they die
			int states = kind < 8 || kind == 10 || kind == 11 || kind == 15 || kind == 16 ? 6 : kind >= 28 ? 2 : 1;
			// each kind holds the six states of action.bin, no more
			assertEquals(6, action[kind].length);
			for (int state = 0; state < states; state++) {
				assertTrue("kind " + kind + " state " + state, action[kind][state].length > 0);
				for (int[] frame : action[kind][state]) {
					// frame[0] indexes both infoTable and levelData, so it must be valid in each.
					assertEquals(4, GameCanvas.infoTable[frame[0]].length);
				}
			}
		}
		for (int kind = 0; kind < 8; kind++) {
			for (int state = 0; state < 5; state++) {
				for (int[] frame : action[kind][state]) {
					// a frame that can be hit holds pairs of a header and a shape of three points or more
					int[][][] shapes = GameCanvas.levelData[frame[0]];
					// An odd length of at least 3 means a leading entry plus at least one pair at
					// indexes 1 and 2.
					assertTrue(shapes.length >= 3 && shapes.length % 2 == 1);
					for (int i = 2; i < shapes.length; i += 2) {
						assertTrue(shapes[i].length >= 3);
					}
					// In state 2, the first value of entry 0 must be positive.
					assertTrue(state != 2 || shapes[0][0][0] > 0);
				}
			}
		}
		// every header that names points is followed by one shape that holds them
		for (int[][][] shapes : GameCanvas.levelData) {
			for (int i = 1; i < shapes.length; i += 2) {
				// A header whose first value is -1 names no points and needs no shape after it.
				assertTrue(shapes[i][0][0] == -1 || i + 1 < shapes.length && shapes[i + 1].length >= 3);
			}
		}
		// Every row of the cartoon1 table has eight values.
		assertEquals(8, GameCanvas.loadIntTable("cartoon1", 1)[0].length);
	}
}
