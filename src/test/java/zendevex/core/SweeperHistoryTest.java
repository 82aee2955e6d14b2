/*
 * Checks that SweeperHistory records a board's moves, rebuilds the same board for replay, counts
 * cascaded reveals as already played, and drops the unplayed steps when a different move
 * interrupts a replay.
 */
package zendevex.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SweeperHistoryTest {

	/**
	 * Indexed [x][y], so square (0,0) holds two mines and (2,2) one; the history hears nothing
	 * until it is registered below.
	 */
	Sweeper sweeper = Sweeper.newSweeperFromFieldMatrix(new int[][] { { 2, 0, 0 }, { 0, 0, 0 }, { 0, 0, 1 } });
	SweeperHistory history = new SweeperHistory(sweeper);

	SweeperHistoryTest() {
		sweeper.addSweeperListener(history);
	}

	@Test
	void replayCopiesMinesAndSafeBorderAndCountsCascadesAsPlayed() {
		sweeper.setSafeBorder(true);
		sweeper.flag(sweeper.getSquare(0, 0));
		sweeper.reveal(sweeper.getSquare(2, 0));
		// The flag plus four reveals: (2,0) itself and the squares its cascade reports.
		assertEquals(5, history.getTotalSteps());
		Sweeper replayed = history.replay();
		assertNotSame(sweeper, replayed);
		assertTrue(replayed.isSafeBorder());
		assertEquals(2, replayed.getSquare(0, 0).getMines());
		assertTrue(replayed.getSquare(0, 0).isHidden());
		// The first step plays the flag; the second reveals (2,0), and the cascade's own reports
		// match the remaining three steps, so the replay ends after two calls.
		history.step();
		assertEquals(1, history.getNextStepId());
		history.step();
		assertFalse(history.isReplaying());
		assertEquals(5, history.getTotalSteps());
		assertEquals(replayed.toString(), sweeper.toString());
		// The replay is over, so these moves are appended, and turning flags off records a clear
		// step.
		replayed.flag(replayed.getSquare(2, 2));
		replayed.setUsingFlags(false);
		replayed.setUsingFlags(true);
		Sweeper again = history.replay();
		history.skipToEnd();
		assertEquals(replayed.toString(), again.toString());
		assertEquals(0, again.getFlagCount());
	}

	@Test
	void anotherMoveDuringReplayDropsTheStepsNotPlayed() {
		sweeper.flag(sweeper.getSquare(0, 0));
		sweeper.flag(sweeper.getSquare(2, 2));
		Sweeper replayed = history.replay();
		history.step();
		assertTrue(history.toString().contains("* 2 flag (2, 2)"));
		assertFalse(history.toString().contains("<"));
		// This move differs from step 2, so step 2 is dropped and the reveal is appended in its
		// place.
		replayed.reveal(replayed.getSquare(1, 0));
		assertFalse(history.isReplaying());
		assertEquals(2, history.getTotalSteps());
		assertTrue(history.toString().endsWith("  2 reveal (1, 0)\n"));
	}

	@Test
	void stepsMoveOnAfterTheReplayedGameHasEnded() {
		sweeper.reveal(sweeper.getSquare(0, 0));
		sweeper.reveal(sweeper.getSquare(1, 0));
		history.step();
		assertFalse(history.isReplaying());
		Sweeper replayed = history.replay();
		// With practice off, the first reveal explodes and ends the game, yet each step still
		// advances, so the next step id reaches 2.
		replayed.setPractice(false);
		history.skipToEnd();
		assertFalse(replayed.isRunning());
		assertEquals(2, history.getNextStepId());
	}
}
