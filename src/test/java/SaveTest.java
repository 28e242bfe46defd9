/*
 * Checks starting a new game, continuing, and the record the game writes to the record store named
 * store. Before each test the store is deleted on the display queue and the game is reset with
 * gameinit. saveAtLevelSeven saves heroPower[5] 7, 50 battles and area 12, then resets memory, so
 * only a load can bring those values back. The main menu is opened through Game.open and driven
 * with keys.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Jobs 3, 4 and 19: new game, continue, and the save in the record store. */
public class SaveTest {
	JangbiCanvas game;

	@Before
	public void noSave() throws Exception {
		game = Game.start();
		Game.serially(() -> {
			try {
				// A missing store makes deleteRecordStore throw; that is ignored, so each test
				// starts with no save either way.
				RecordStore.deleteRecordStore("store");
			} catch (Exception e) {
			}
			game.gameinit();
		});
	}

	Intro menu() {
		Game.open(JangbiCanvas.MAINMENU);
		return (Intro) Game.state();
	}

	void saveAtLevelSeven() {
		Game.serially(() -> {
			game.heroPower[5] = 7;
			game.Battle_counter = 50;
			JangbiCanvas.location = 12;
			game.gameSave();
			game.gameinit();
		});
	}

	@Test
	public void newGameScrollsThePrologAndSkipOpensTheMapAtXinye() {
		Intro menu = menu();
		Game.press(Game.SELECT);
		assertEquals(Intro.PROLOG, menu.State);
		int top = menu.cnFrame;
		// SOFT1 is pressed only once the prolog has counted frames, so the skip is tested while it
		// runs.
		Game.waitFor(() -> menu.cnFrame > top + 2);
		Game.press(Game.SOFT1);
		Game.waitForState(Mapping.class);
		assertEquals(1, JangbiCanvas.location);
		assertEquals(1, game.heroPower[5]);
		// A new game starts at area 1 with heroPower[5] at 1, heroPower[0] at 120 and no battles.
		assertEquals(120, game.heroPower[0]);
		assertEquals(0, game.Battle_counter);
	}

	@Test
	public void prologEndsByItselfAfterFourHundredFrames() {
		Intro menu = menu();
		Game.press(Game.SELECT);
		// Jumping cnFrame to 390 leaves ten frames before the 400 given in the test's name.
		menu.cnFrame = 390;
		Game.waitForState(Mapping.class);
	}

	@Test
	public void newGameOverASaveAsksFirst() {
		saveAtLevelSeven();
		Intro menu = menu();
		// With a save present the cursor starts on entry 1, so one UP reaches the new-game entry.
		assertEquals(1, menu.MenuValue);
		Game.press(Game.UP, Game.SELECT);
		assertEquals(Intro.WARN, menu.State);
		// The warning's choice starts on the side that returns to the menu, and LEFT then RIGHT
		// ends there again. SOFT2 also returns, and the loaded heroPower[5] of 7 stays.
		Game.press(Game.LEFT, Game.RIGHT, Game.SELECT);
		assertEquals(Intro.MAINMENU, menu.State);
		Game.press(Game.UP, Game.SELECT, Game.SOFT2);
		assertEquals(Intro.MAINMENU, menu.State);
		assertEquals(7, game.heroPower[5]);
		// A single RIGHT moves to the choice that starts the prolog and resets heroPower[5] and
		// Battle_counter.
		Game.press(Game.UP, Game.SELECT, Game.RIGHT, Game.SELECT);
		assertEquals(Intro.PROLOG, menu.State);
		assertEquals(1, game.heroPower[5]);
		assertEquals(0, game.Battle_counter);
	}

	@Test
	public void continueOpensTheMapAtTheSavedArea() {
		Intro menu = menu();
		// With no save, SELECT on entry 1 does nothing and the same Intro stays current.
		Game.press(Game.DOWN, Game.SELECT);
		assertSame(menu, Game.state());
		saveAtLevelSeven();
		menu();
		Game.press(Game.SELECT);
		Game.waitForState(Mapping.class);
		assertEquals(12, JangbiCanvas.location);
		assertEquals(7, game.heroPower[5]);
		assertEquals(50, game.Battle_counter);
	}

	@Test
	public void aSaveKeepsStatsEquipmentAreaCountersAndFlagsAcrossARestart() {
		Game.serially(() -> {
			game.heroPower[9] = 70000;
			game.heroPower[13] = 300;
			game.heroPower[0] = 200;
			game.heroPower[6] = 900;
			game.heroPower[3] = 40;
			game.heroPower[5] = 12;
			game.heroPower[16] = 2;
			game.Total_Point = 123456;
			game.Battle_counter = 189;
			game.Story_counter = 13;
			game.temp[64] = 4;
			game.temp[69] = 29;
			JangbiCanvas.location = 15;
			JangbiCanvas.sound_flag = 0;
			JangbiCanvas.vibration_flag = 0;
			game.gameSave();
			game.gameinit();
			// These are changed after gameinit, so the asserts can only pass if opening the menu
			// loads the save over them.
			game.Total_Point = 1;
			game.Battle_counter = 2;
		});
		menu();
		assertArrayEquals(new int[] {70000, 300, 200, 900, 40, 12, 2, 2016},
				new int[] {game.heroPower[9], game.heroPower[13], game.heroPower[0], game.heroPower[6], game.heroPower[3], game.heroPower[5], game.heroPower[16], game.heroPower[10]});
		assertArrayEquals(new int[] {123456, 189, 13, 15, 4, 99, 29},
				new int[] {game.Total_Point, game.Battle_counter, game.Story_counter, JangbiCanvas.location, game.temp[64], game.temp[65], game.temp[69]});
		assertEquals(0, JangbiCanvas.sound_flag);
		assertEquals(1, JangbiCanvas.light_flag);
		assertEquals(0, JangbiCanvas.vibration_flag);
	}

	@Test
	public void theRecordIsOneOf53BytesWithIntsLowestByteFirst() throws Exception {
		Game.serially(() -> {
			game.heroPower[9] = 300;
			// A second save must replace record 1 rather than add a record.
			game.gameSave();
			JangbiCanvas.location = 9;
			JangbiCanvas.sound_flag = 1;
			JangbiCanvas.light_flag = 0;
			JangbiCanvas.vibration_flag = 1;
			game.gameSave();
		});
		RecordStore store = RecordStore.openRecordStore("store", false);
		assertEquals(1, store.getNumRecords());
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		assertEquals(53, record.length);
		assertEquals(9, record[24]);
		// 300 is 44 + 1 * 256, written lowest byte first as 44, 1, 0, 0 in bytes 25 to 28; bytes
		// 42 to 45 hold 120 the same way.
		assertArrayEquals(new byte[] {44, 1, 0, 0}, java.util.Arrays.copyOfRange(record, 25, 29));
		assertArrayEquals(new byte[] {120, 0, 0, 0}, java.util.Arrays.copyOfRange(record, 42, 46));
		// Bytes 0, 6, 9 and 13 are checked together: OR-ing them gives 0 only if all four are 0.
		assertEquals(0, record[0] | record[6] | record[9] | record[13]);
		assertEquals(15, record[3]);
		assertEquals(99, record[18]);
		// The last three bytes are the sound 1, light 0 and vibration 1 set before the second
		// save.
		assertArrayEquals(new byte[] {1, 0, 1}, java.util.Arrays.copyOfRange(record, 50, 53));
	}
}
