/*
 * Checks the title screen and the main menu of the shared game, opening the main menu on the
 * display queue before each test and holding that Intro in menu. Keys go through Game.press, and
 * the tests assert on Intro's State, MenuValue and HelpPage and on JangbiCanvas's static flags.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Jobs 1, 2, 5, 6 and 7: the title screen and the main menu with its option, help and about screens. */
public class MenuTest {
	Intro menu;

	@Before
	public void mainMenu() {
		Game.start();
		Game.open(JangbiCanvas.MAINMENU);
		menu = (Intro) Game.state();
	}

	@Test
	public void titleGivesWayToTheMenuAfterFifteenFramesOrAKey() {
		assertNotNull(menu.img_title);
		Game.open(JangbiCanvas.INTRO);
		Intro title = (Intro) Game.state();
		assertEquals(Intro.INTRO, title.State);
		Game.waitFor(() -> title.State == Intro.MAINMENU);
		Game.open(JangbiCanvas.INTRO);
		Intro again = (Intro) Game.state();
		// A cnFrame of -1000 keeps the title from timing out, so only the RIGHT press can bring up
		// the menu.
		again.cnFrame = -1000;
		Game.press(Game.RIGHT);
		assertEquals(Intro.MAINMENU, again.State);
	}

	@Test
	public void upAndDownWalkTheEightEntriesRound() {
		assertEquals(0, menu.MenuValue);
		Game.press(Game.UP);
		// UP from the first entry wraps round to the last one, Exit, and three DOWNs from there
		// land on Option.
		assertEquals("Exit", JangbiCanvas.strMenu[menu.MenuValue]);
		Game.press(Game.DOWN, Game.DOWN, Game.DOWN);
		assertEquals("Option", JangbiCanvas.strMenu[menu.MenuValue]);
	}

	@Test
	public void optionsToggleTheFlagsAndDoneReturns() {
		Game.press(Game.DOWN, Game.DOWN, Game.SELECT);
		assertEquals(Intro.OPTION, menu.State);
		Game.press(Game.SELECT);
		assertEquals(0, JangbiCanvas.light_flag);
		Game.press(Game.DOWN, Game.SELECT, Game.DOWN, Game.SELECT);
		assertEquals(0, JangbiCanvas.sound_flag);
		assertEquals(0, JangbiCanvas.vibration_flag);
		// Light was toggled first, sound after one DOWN and vibration after two, so two UPs return
		// to light. The line that leaves is three DOWNs below light.
		Game.press(Game.UP, Game.UP, Game.SELECT);
		assertEquals(1, JangbiCanvas.light_flag);
		Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT);
		assertEquals(Intro.MAINMENU, menu.State);
		// Entering options again and pressing SOFT2 also leaves them.
		Game.press(Game.SELECT, Game.SOFT2);
		assertEquals(Intro.MAINMENU, menu.State);
	}

	@Test
	public void helpCyclesThreePagesAndBackResetsIt() {
		Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT);
		assertEquals(Intro.HELP, menu.State);
		Game.press(Game.SOFT1, Game.SOFT1);
		assertEquals(2, menu.HelpPage);
		Game.press(Game.SOFT1);
		assertEquals(0, menu.HelpPage);
		// Back is pressed on page 1, so the reset of HelpPage to 0 can be seen.
		Game.press(Game.SOFT1, Game.SOFT2);
		assertEquals(Intro.MAINMENU, menu.State);
		assertEquals(0, menu.HelpPage);
	}

	@Test
	public void aboutShowsTheCopyrightUntilBack() {
		Game.press(Game.UP, Game.UP, Game.SELECT);
		assertEquals(Intro.ABOUT, menu.State);
		Game.press(Game.SELECT);
		assertEquals(Intro.ABOUT, menu.State);
		Game.press(Game.SOFT2);
		assertEquals(Intro.MAINMENU, menu.State);
	}
}
