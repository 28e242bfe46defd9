/*
 * Checks the map screen of the shared game: cursor movement and the area named under the cursor,
 * the loop's frame rate, image loading over a slow stream, the locked area, dumpling finds, select
 * saving and opening battles, the quick menu and the status screen. Before each test, gameinit
 * runs and a fresh Mapping is opened on the display queue, and map holds that screen. The image
 * test builds its own JangbiCanvas and Mapping from the Trickling loader instead, so the game's
 * resource reads return in pieces of 100 bytes or fewer.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Jobs 9 to 12: the map, starting a battle, the map's quick menu and the status screen. */
public class MapTest {
	JangbiCanvas game;
	Mapping map;

	@Before
	public void mapAtXinye() {
		game = Game.start();
		Game.serially(() -> {
			game.gameinit();
			game.changeState(JangbiCanvas.Mapping);
		});
		map = (Mapping) Game.state();
	}

	/** Puts the cursor at x, y and waits for a painted frame to name the area under it. */
	void cursorAt(int x, int y) {
		Game.serially(() -> {
			game.Cur_X = x;
			game.Cur_Y = y;
		});
		// Two counted frames are waited for, so at least one whole frame runs with the new cursor
		// even if a frame was already under way when it moved.
		Game.frames(2);
	}

	@Test
	public void cursorMovesFiveAndTheAreaUnderItIsNamed() {
		assertEquals(1, JangbiCanvas.location);
		Game.press(Game.RIGHT, 54);
		// RIGHT and key 54 both move the cursor, and together they must bring Cur_X to 32; away
		// from the start, location reads -1 until LEFT, 52, UP and 56 bring it back to 1.
		assertEquals(32, game.Cur_X);
		Game.frames(2);
		assertEquals(-1, JangbiCanvas.location);
		Game.press(Game.LEFT, 52, Game.UP);
		assertEquals(112, game.Cur_Y);
		Game.press(56);
		Game.frames(2);
		assertEquals(1, JangbiCanvas.location);
		cursorAt(64, 80);
		// With the cursor at row 80, UP changes Map_Y to 25 instead.
		Game.press(Game.UP);
		assertEquals(25, game.Map_Y);
	}

	@Test
	public void theMapIsPaintedOnEveryFrameOfTheLoop() throws Exception {
		long start = System.currentTimeMillis();
		int first = map.cnFrame;
		Thread.sleep(1500);
		// Over 1.5 seconds the counter must rise by more than one per 100 ms elapsed, for example
		// more than 15 frames in 1500 ms.
		assertTrue(map.cnFrame - first > (System.currentTimeMillis() - start) / 100);
	}

	/** Loads the game's classes anew, with resource streams that hand out at most 100 bytes a read. */
	static class Trickling extends ClassLoader {
		Trickling() {
			super(MapTest.class.getClassLoader());
		}

		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Only names without a dot, such as JangbiCanvas and Mapping, are defined here; others
			// come from the parent, so platform and library classes stay the ones the game links
			// against.
			if (name.contains("."))
				return super.loadClass(name, resolve);
			synchronized (getClassLoadingLock(name)) {
				// Returning a class already defined here avoids defining the same name twice,
				// which defineClass rejects.
				Class<?> type = findLoadedClass(name);
				if (type != null)
					return type;
				try {
					// The bytes are read through the .class resource's URI with Files, which needs
					// the classes as files in a directory.
					byte[] code = Files.readAllBytes(Paths.get(getParent().getResource(name + ".class").toURI()));
					return defineClass(name, code, 0, code.length);
				} catch (Exception e) {
					// Any failure, including a missing resource, is reported as
					// ClassNotFoundException with its cause kept.
					throw new ClassNotFoundException(name, e);
				}
			}
		}

		public InputStream getResourceAsStream(String name) {
			return new FilterInputStream(super.getResourceAsStream(name)) {
				// Only this read is capped, but FilterInputStream's read(byte[]) calls it, so
				// whole-array reads are capped too, while single-byte reads pass through.
				public int read(byte[] b, int off, int len) throws IOException {
					return super.read(b, off, Math.min(len, 100));
				}
			};
		}
	}

	@Test
	public void mapImagesLoadFromAStreamThatHandsOutFewBytesAtATime() throws Exception {
		ClassLoader loader = new Trickling();
		Class<?> canvasType = loader.loadClass("JangbiCanvas");
		// A null Jangbi is enough to build the canvas, and the Mapping built with it and 0 loads
		// its images through this loader's streams.
		Object canvas = canvasType.getConstructor(loader.loadClass("Jangbi")).newInstance((Object) null);
		Object trickled = loader.loadClass("Mapping").getConstructor(canvasType, int.class).newInstance(canvas, 0);
		for (String image : new String[] {"img_map", "img_blue", "img_cursur", "img_bluef", "img_dumpling"}) {
			Field field = trickled.getClass().getDeclaredField(image);
			field.setAccessible(true);
			assertNotNull(image, field.get(trickled));
		}
	}

	@Test
	public void changanIsLockedUntil189Battles() {
		cursorAt(64, 12);
		assertEquals(15, JangbiCanvas.location);
		Image shot = Image.createImage(JangbiCanvas.swWidth, JangbiCanvas.swHeight);
		Game.serially(() -> {
			// makeBalance is set and the paint done in one queued step, so the frame loop cannot
			// paint between them.
			map.makeBalance = 1;
			game.paint(shot.getGraphics());
		});
		int[] box = new int[120 * 12];
		// Reads a 120 by 12 strip centred across the screen and 62 pixels above its centre. pixel
		// & 0xff is the blue byte of the ARGB value, and any value over 128 counts as something
		// shown.
		shot.getRGB(box, 0, 120, JangbiCanvas.scrCenterX - 60, JangbiCanvas.scrCenterY - 62, 120, 12);
		assertTrue("the message box says something", Arrays.stream(box).anyMatch(pixel -> (pixel & 0xff) > 128));
		Game.press(Game.SELECT);
		// With Battle_counter below 189, select must leave the same Mapping in place.
		assertSame(map, Game.state());
		game.Battle_counter = 189;
		Game.press(Game.SELECT);
		assertEquals(3, Game.waitForState(Battle.class).Chapter);
	}

	@Test
	public void aStepSometimesFindsADumplingThatHealsThirtyUpToTheMaximum() {
		game.heroPower[0] = 50;
		// With every nextInt() roll at 0 the step finds a dumpling: 50 + 30 = 80.
		game.rand = Game.always(0);
		Game.press(Game.RIGHT);
		assertEquals(80, game.heroPower[0]);
		game.heroPower[0] = 100;
		// The second find would reach 130 but stops at 120.
		Game.press(Game.RIGHT);
		// rand gets a real Random back before the asserts, so a failure here does not leave the
		// shared game rolling 0.
		game.rand = new java.util.Random();
		assertEquals(120, game.heroPower[0]);
		assertTrue(map.dumpling > 0);
	}

	@Test
	public void selectSavesAndOpensTheBattleOfTheArea() throws Exception {
		int[][] areaChapter = {{1, 1}, {5, 1}, {6, 2}, {11, 2}, {12, 3}, {14, 3}};
		for (int[] pair : areaChapter) {
			Game.serially(() -> {
				// Setting location and reopening the map on the queue starts each round from a
				// fresh Mapping at that area.
				JangbiCanvas.location = pair[0];
				game.changeState(JangbiCanvas.Mapping);
			});
			Game.press(Game.SELECT);
			assertEquals(pair[1], Game.waitForState(Battle.class).Chapter);
		}
		// The last select saved area 14, so gameLoad must report TRUE and bring location back to
		// 14.
		assertTrue(game.gameLoad() == JangbiCanvas.TRUE);
		assertEquals(14, JangbiCanvas.location);
	}

	@Test
	public void quickMenuResumesTogglesOptionsPagesHelpAndShowsAbout() {
		Game.press(Game.SOFT2);
		assertEquals(1, game.Mstate);
		Game.press(Game.SELECT);
		assertEquals(0, game.Mstate);
		Game.press(Game.SOFT2, Game.UP, Game.UP, Game.SELECT);
		assertEquals(game.iABOUT, game.Qstate);
		// The same keys now land on options rather than about, so the quick menu's cursor does not
		// start from the top again.
		Game.press(Game.SOFT2, Game.UP, Game.UP, Game.SELECT);
		assertEquals(game.iOPTION, game.Qstate);
		Game.press(Game.DOWN, Game.SELECT);
		// One DOWN then SELECT turns sound off; SELECT, two DOWNs and SELECT turn it on again and
		// close options.
		assertEquals(0, JangbiCanvas.sound_flag);
		Game.press(Game.SELECT, Game.DOWN, Game.DOWN, Game.SELECT);
		assertEquals(1, JangbiCanvas.sound_flag);
		assertEquals(0, game.Qstate);
		Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT, Game.SOFT1);
		assertEquals(game.iHELP, game.Qstate);
		assertEquals(1, game.selection);
		Game.press(Game.SOFT2);
		assertEquals(0, game.Qstate);
	}

	@Test
	public void statusShowsTheSlotsAndBackReturnsToTheQuickMenu() {
		// Item 12 belongs in slot temp[64 + 12 / 5] = temp[66], which is slot 2 of the status
		// screen, named Twin Snake Spear.
		game.temp[66] = 12;
		Game.press(Game.SOFT2, Game.DOWN, Game.SELECT);
		Inventory status = Game.waitForState(Inventory.class);
		Game.press(Game.SELECT);
		Game.waitFor(() -> status.State == 0);
		Game.press(Game.RIGHT, Game.RIGHT, Game.SELECT, Game.SOFT1);
		assertEquals(2, status.selectedSlot);
		assertEquals("Twin Snake Spear", game.tempName);
		assertEquals(3, game.temp[72]);
		Game.press(Game.SOFT2, Game.SOFT2);
		Game.waitForState(Mapping.class);
		// Two backs from status return to the map with the quick menu still open, Mstate 1.
		assertEquals(1, game.Mstate);
	}
}
