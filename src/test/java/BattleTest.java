/*
 * Drives battles on the shared game by pressing keys through Game and by setting Battle and
 * JangbiCanvas fields, then asserts on the numbers the fight leaves. Each test starts on the map
 * after gameinit, with the canvas's nextInt() rolls fixed at 100 so results repeat each run.
 * openBattle presses select on the map and waits for loading 10 with State 0. fight presses select
 * once more and waits for State 2, the running fight that specials and the pause menu return to.
 * Changes that must not fall between a frame's steps run through Game.serially.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Jobs 13 to 18: a battle from its opening to victory or defeat. */
public class BattleTest {
	/**
	 * Indexed by the arrow numbers the special stores from temp[50] on, so a stored 0 maps to UP,
	 * 1 to LEFT, 2 to DOWN and 3 to RIGHT.
	 */
	static final int[] ARROW_KEYS = {Game.UP, Game.LEFT, Game.DOWN, Game.RIGHT};

	JangbiCanvas game;
	Battle battle;

	@Before
	public void mapAtXinye() {
		game = Game.start();
		// gameinit and changeState run on the display queue so they cannot interleave with a frame
		// already under way.
		Game.serially(() -> {
			game.gameinit();
			game.rand = Game.always(100);
			game.changeState(JangbiCanvas.Mapping);
		});
	}

	void openBattle() {
		Game.press(Game.SELECT);
		battle = Game.waitForState(Battle.class);
		Game.waitFor(() -> battle.loading == 10 && battle.State == 0);
	}

	void fight() {
		openBattle();
		Game.press(Game.SELECT);
		Game.waitFor(() -> battle.State == 2);
	}

	@Test
	public void openingLoadsThenShowsItsLineAndBackReturnsToTheMap() {
		openBattle();
		Game.waitFor(() -> battle.randomMsgChosen == 1);
		Game.press(Game.SOFT2);
		Game.waitForState(Mapping.class);
		game.Battle_counter = 6;
		openBattle();
		Game.press(Game.SELECT);
		assertEquals(1, battle.line);
		assertEquals(0, battle.LogKey);
		Game.press(Game.SELECT);
		Game.waitFor(() -> battle.State == 2);
		assertEquals(0, battle.randomMsgChosen);
	}

	@Test
	public void heroWalksAndHisWeakAttackHurtsTheEnemyAhead() {
		fight();
		int x = battle.heroX[0];
		Game.press(Game.RIGHT);
		Game.waitFor(() -> battle.heroX[0] >= x + 10);
		Game.press(53);
		// Places the enemy 20 pixels ahead on the hero's row with 50 life and clears heroPower[2],
		// all in one queued step so no frame sees half of it.
		Game.serially(() -> {
			battle.enemyX[0] = battle.heroX[0] + 20;
			battle.enemyY[0] = battle.heroY[0];
			battle.enemyLife[0] = 50;
			game.heroPower[2] = 0;
		});
		assertTrue(game.temp[4] > 0);
		Game.press(49);
		Game.waitFor(() -> battle.enemyLife[0] < 50);
		// 15 / 2 is integer division, so the expected life is 50 - 7 = 43, and heroPower[2] rises
		// from 0 to 1.
		assertEquals(50 - 15 / 2, battle.enemyLife[0]);
		assertEquals(1, game.heroPower[2]);
		Game.press(53);
		Game.waitFor(() -> game.heroPower[2] >= 4);
	}

	/** Starts a special with this much power and stops its 15-frame clock. */
	void special(int power) {
		// Key 48 must switch State to 11 at once; this is checked without waiting because press
		// returns only after the key has run on the queue.
		game.heroPower[2] = power;
		Game.press(48);
		assertEquals(11, battle.State);
		Game.serially(() -> battle.cnFrame = 1000);
	}

	/** Presses the first n of the arrows the special shows. */
	void answer(int n) {
		// temp[50 + k] holds the k-th shown arrow as 0 to 3.
		for (int k = 0; k < n; k++)
			Game.press(ARROW_KEYS[game.temp[50 + k]]);
	}

	void stunnedAtNoPower() {
		// A failed special sets heroState[0] to 60 with State back at 2 and power at 0. The helper
		// then waits for heroState[0] to return to 0, so the next special starts from a free hero.
		Game.waitFor(() -> battle.heroState[0] == 60);
		assertEquals(2, battle.State);
		assertEquals(0, game.heroPower[2]);
		Game.waitFor(() -> battle.heroState[0] == 0);
	}

	@Test
	public void specialsNeedTheArrowsRepeatedOrStunTheHero() {
		fight();
		special(120);
		// With 120 power the special shows 5 arrows, and answering all 5 reaches State 4 with 40
		// power left.
		assertEquals(5, battle.DDRtype);
		answer(5);
		Game.waitFor(() -> battle.State == 4);
		assertEquals(40, game.heroPower[2]);
		Game.waitFor(() -> battle.State == 2);
		special(40);
		// With 40 power the special shows 3 arrows; the three failures below are a wrong first
		// key, two right keys followed by a wrong one, and the clock run out by setting cnFrame to
		// 0.
		assertEquals(3, battle.DDRtype);
		Game.press(55);
		stunnedAtNoPower();
		special(40);
		answer(2);
		Game.press(55);
		stunnedAtNoPower();
		special(40);
		Game.serially(() -> battle.cnFrame = 0);
		stunnedAtNoPower();
		// The key lands after a paint, before the next frame's step.
		Game.serially(() -> {
			battle.enemyLife[0] = 60;
			game.keyPressed(42);
			battle.makeBalance = 0;
		});
		assertEquals(6, battle.State);
		// Key 42 switches State to 6 at once and leaves heroPower[16] at 2.
		assertEquals(2, game.heroPower[16]);
		Game.waitFor(() -> battle.State == 2);
		// The expected life is written as 60 - 10 - 1 = 49; the other ordering below expects 60 -
		// 22 = 38.
		assertEquals(60 - 10 - 1, battle.enemyLife[0]);
		// This time the key lands after the frame's step and before its paint.
		Game.serially(() -> {
			// nextFrame runs one frame's step on the queue, so the key that follows lands before
			// that frame is painted.
			battle.nextFrame();
			game.keyPressed(42);
		});
		Game.waitFor(() -> battle.State == 2);
		assertEquals(60 - 22, battle.enemyLife[0]);
	}

	@Test
	public void pauseMenuTogglesOptionsShowsHelpAndAboutAndResumes() {
		fight();
		Game.press(Game.SOFT2);
		assertEquals(15, battle.State);
		Game.press(Game.DOWN, Game.SELECT, Game.DOWN, Game.DOWN, Game.SELECT);
		assertEquals(0, JangbiCanvas.vibration_flag);
		Game.press(Game.SOFT2, Game.DOWN, Game.DOWN, Game.SELECT, Game.SOFT1);
		assertEquals(game.iHELP, game.Qstate);
		assertEquals(1, game.selection);
		Game.press(Game.SOFT2, Game.UP, Game.UP, Game.SELECT);
		assertEquals(game.iABOUT, game.Qstate);
		Game.press(Game.SOFT2, Game.DOWN, Game.DOWN, Game.SELECT);
		assertEquals(2, battle.State);
		// vibration_flag is static and the game is shared by every test in the JVM, so it is set
		// back to 1 for the tests after this one.
		JangbiCanvas.vibration_flag = 1;
	}

	@Test
	public void fifteenKillsWinKeepTheFoundItemScoreAndSave() {
		fight();
		Game.serially(() -> {
			// With temp[5] at 14 and enemy 0 put at life 0, state 3 and frame 3, the fight must
			// reach State 12 with Winflag 0.
			game.temp[5] = 14;
			battle.rand = Game.always(100);
			battle.enemyLife[0] = 0;
			battle.enemyState[0] = 3;
			battle.enemyFrame[0] = 3;
		});
		Game.waitFor(() -> battle.State == 12 && battle.Winflag == 0);
		// Found item 20 belongs in slot temp[64 + 20 / 5] = temp[68], where select keeps it.
		assertEquals(20, game.temp[43]);
		Game.press(Game.SELECT);
		assertEquals(20, game.temp[68]);
		Game.waitFor(() -> game.Total_Ani == 2);
		assertEquals(25, game.tempTotal);
		Game.press(Game.SELECT);
		Game.waitForState(Mapping.class);
		// gameinit clears memory first, so the score of 25 and item 20 can only come from the save
		// made on the way back to the map.
		game.gameinit();
		game.gameLoad();
		assertEquals(25, game.Total_Point);
		assertEquals(20, game.temp[68]);
	}

	@Test
	public void aKeyBeforeTheResultIsFirstPaintedDoesNotSkipTheScore() {
		fight();
		Image shot = Image.createImage(JangbiCanvas.swWidth, JangbiCanvas.swHeight);
		// Paint and key run in one queued step, so the select reaches the battle before any frame
		// has shown the result, and the score must still be counted.
		Game.serially(() -> {
			battle.rand = Game.always(100);
			game.temp[5] = 15;
			battle.enemyLife[0] = -1;
			battle.makeBalance = 1;
			game.paint(shot.getGraphics());
			game.keyPressed(Game.SELECT);
		});
		assertEquals(12, battle.State);
		Game.waitFor(() -> game.Total_Ani != 0);
		assertEquals(25, game.Total_Point);
	}

	@Test
	public void defeatUndoesTheKillsTakesExperienceRefillsAndContinueReloads() {
		// Set before the battle opens, so the save taken when it opens holds heroPower[13] at 10
		// and heroPower[9] at 100.
		game.heroPower[13] = 10;
		game.heroPower[9] = 100;
		fight();
		Game.serially(() -> {
			game.heroPower[13] = 12;
			game.heroPower[16] = 0;
			game.heroPower[0] = 0;
		});
		Game.waitFor(() -> battle.State == 10);
		// gameinit wipes memory, so the values checked after continue must come from the reload.
		Game.serially(game::gameinit);
		Game.press(Game.SOFT1);
		Game.waitForState(Mapping.class);
		assertEquals(10, game.heroPower[13]);
		// 151 / 5 = 30 by integer division, so experience goes from 100 to 70, while heroPower[13]
		// returns to 10 and heroPower[0] and heroPower[16] refill to 120 and 3.
		assertEquals(100 - 151 / 5, game.heroPower[9]);
		assertEquals(120, game.heroPower[0]);
		assertEquals(3, game.heroPower[16]);
	}

	@Test
	public void pickupsHealThirtyAndGiveAnArrowWithinTheirCaps() {
		fight();
		Game.serially(() -> {
			// A pickup at the hero's own position: 100 + 30 would be 130 but stops at 120, and
			// heroPower[16] goes from 1 to 2.
			game.heroPower[0] = 100;
			game.heroPower[16] = 1;
			game.temp[31] = 1;
			game.temp[33] = battle.ArrowX = battle.heroX[0];
			game.temp[34] = battle.ArrowY = battle.heroY[0];
			battle.ArrowMakeKey = 1;
		});
		Game.waitFor(() -> battle.ArrowMakeKey == 0 && game.temp[31] == 0);
		assertEquals(120, game.heroPower[0]);
		assertEquals(2, game.heroPower[16]);
	}

	@Test
	public void defeatTakesNoMoreExperienceThanThereIsAndMenuOpensTheMainMenu() {
		game.heroPower[9] = 10;
		fight();
		game.heroPower[0] = 0;
		Game.waitFor(() -> battle.State == 10);
		// Experience of 10 ends at 0 rather than below it.
		assertEquals(0, game.heroPower[9]);
		Game.press(Game.SOFT2);
		Game.waitFor(() -> Game.state() instanceof Intro && ((Intro) Game.state()).State == Intro.MAINMENU);
	}
}
