/*
 * Calls Battle's key buffer, attack chain, experience, damage and found-item methods directly, on
 * the test thread, and checks the numbers they leave in Battle and JangbiCanvas. Before each test
 * the shared game is reset with gameinit, heroPower[10] is set to 151, and a new Battle is built
 * from the game with 1.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The battle rules the fights rest on, run on a Battle of the started game. */
public class RulesTest {
	JangbiCanvas game;
	Battle battle;

	@Before
	public void battle() {
		game = Game.start();
		game.gameinit();
		game.heroPower[10] = 151;
		battle = new Battle(game, 1);
	}

	@Test
	public void keyBufferHoldsFiveKeysFirstInFirstOut() {
		battle.ClearKeyBuffer();
		// An empty buffer answers 99.
		assertEquals(99, battle.getKey());
		// Six keys go in and five stay, with 1 still at the head, so the sixth was dropped;
		// checkKey only peeks, and two getKey calls leave 3.
		for (int k = 1; k <= 6; k++)
			battle.putKey(k);
		assertEquals(5, battle.GetBufferSize());
		assertEquals(1, battle.checkKey());
		assertEquals(1, battle.getKey());
		assertEquals(2, battle.getKey());
		assertEquals(3, battle.GetBufferSize());
	}

	/** One frame per entry: queues the press (0 for none) and lets CalKey take the next link. */
	String links(int... presses) {
		battle.ClearKeyBuffer();
		battle.series_key[1] = 99;
		StringBuilder out = new StringBuilder();
		for (int press : presses) {
			if (press != 0)
				battle.putKey(press);
			battle.CalKey(battle.checkKey());
			out.append(battle.series_key[0]).append(' ');
		}
		return out.toString();
	}

	@Test
	public void attackChainsRunOnToTheirFinishersAndBreakWithoutAPress() {
		// Three presses of 30 give 30, 31 and 32, run on to 33, then drop to 99. 30, 30, 70
		// switches into the run from 76 to 80 and ends at 6, and a lone 30 followed by nothing
		// goes to 6.
		assertEquals("30 31 32 33 99 ", links(30, 30, 30, 0, 0));
		assertEquals("70 71 72 73 99 ", links(70, 70, 70, 0, 0));
		assertEquals("30 31 76 77 78 79 80 6 ", links(30, 30, 70, 0, 0, 0, 0, 0));
		assertEquals("30 6 ", links(30, 0));
	}

	@Test
	public void experienceCarriesOverIntoOneLevelWithItsGains() {
		game.heroPower[9] = 100;
		// Enemy 0 gives 12, so 100 becomes 112, still under 151, and heroPower[5] stays 1.
		battle.Get_ExpPoint(0);
		assertEquals(112, game.heroPower[9]);
		assertEquals(1, game.heroPower[5]);
		game.heroPower[9] = 145;
		game.heroPower[0] = 20;
		// 145 + 12 = 157 passes 151, leaving 6 carried over. heroPower[10] becomes 306,
		// heroPower[6] is set between 130 and 135, heroPower[0] refills to it, and heroPower[3]
		// becomes 15.
		battle.Get_ExpPoint(0);
		assertEquals(6, game.heroPower[9]);
		assertEquals(2, game.heroPower[5]);
		assertEquals(306, game.heroPower[10]);
		assertTrue(game.heroPower[6] >= 130 && game.heroPower[6] <= 135);
		assertEquals(game.heroPower[6], game.heroPower[0]);
		assertEquals(15, game.heroPower[3]);
		game.heroPower[5] = 4;
		game.heroPower[9] = game.heroPower[10];
		battle.enemyType[1] = 3;
		battle.Get_ExpPoint(1);
		assertEquals(20, game.heroPower[9]);
		assertEquals(787, game.heroPower[10]);
		assertEquals(16, game.heroPower[3]);
		assertEquals(1, game.heroPower[4]);
	}

	@Test
	public void enemyHitsAreCutByDefenceAndEquipmentAndStopAtZero() {
		battle.Chapter = 2;
		battle.enemyType[0] = 2;
		game.heroPower[4] = 5;
		game.temp[65] = 8;
		game.heroPower[0] = 100;
		battle.GetEnemyPower(0);
		battle.Cal_damage(0);
		// 20 * 91 / 100 = 18 by integer division, so 100 becomes 82; at 10 life the same hit
		// leaves 0, not a negative value.
		assertEquals(100 - 20 * 91 / 100, game.heroPower[0]);
		game.heroPower[0] = 10;
		battle.Cal_damage(0);
		assertEquals(0, game.heroPower[0]);
	}

	/** Equips worn in the found item's slot, then the won screen's key decides whether found is kept. */
	int keep(int worn, int found) {
		// found / 5 picks the slot: 21 uses temp[68], 17 uses temp[67] and 5 uses temp[65].
		game.temp[64 + found / 5] = worn;
		game.temp[43] = found;
		battle.State = 12;
		battle.Winflag = 0;
		battle.isKeyEnabled = true;
		battle.keyPressed(-5, 0);
		return game.temp[64 + found / 5];
	}

	@Test
	public void aFoundItemIsKeptUnlessTheWornOneIsBetter() {
		// Worn 23 stays over found 21, which is left in temp[43]. Found 17 replaces worn 16, and
		// temp[43] becomes 99. Worn 99 gives way to 5.
		assertEquals(23, keep(23, 21));
		assertEquals(21, game.temp[43]);
		assertEquals(17, keep(16, 17));
		assertEquals(99, game.temp[43]);
		assertEquals(5, keep(99, 5));
	}
}
