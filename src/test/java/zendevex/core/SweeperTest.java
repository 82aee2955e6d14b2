/*
 * Exercises Sweeper directly: loading text boards, building from mine matrices, constructor
 * limits, mine placement on the first reveal, cascades, flag cycling, chords, winning and losing.
 */
package zendevex.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SweeperTest {

	/**
	 * Sums mines square by square, so it checks where mines were actually placed rather than a
	 * stored total.
	 */
	static int minesOnBoard(Sweeper sweeper) {
		int mines = 0;
		for (int x = 0; x < sweeper.getWidth(); x++) {
			for (int y = 0; y < sweeper.getHeight(); y++) {
				mines += sweeper.getSquare(x, y).getMines();
			}
		}
		return mines;
	}

	@Test
	void loadsTestBoardsAndBuildsBoardsFromMineCounts() throws Exception {
		Sweeper field1 = Sweeper.loadTestBoard();
		assertEquals(8, field1.getWidth());
		assertEquals(6, field1.getHeight());
		assertEquals(3, field1.getMineCount());
		assertEquals(1, field1.getSquare(5, 1).getMines());
		assertTrue(field1.printField().contains("(1)"));

		// The matrix is indexed [x][y], so this board is 3 wide and 2 tall, with two mines on
		// (0,1) and one on (1,0); (0,0) touches both, which gives 3.
		Sweeper built = Sweeper.newSweeperFromFieldMatrix(new int[][] { { 0, 2 }, { 1, 0 }, { 0, 0 } });
		assertEquals(3, built.getMineCount());
		assertEquals(2, built.getMaxMinesPerSquare());
		assertEquals(3, built.getSquare(0, 0).getNeighbourMinesCount());
		assertTrue(built.isInitialised());
		assertTrue(built.reveal(built.getSquare(2, 1)));
		assertEquals(1, built.getSquare(1, 0).getMines());
	}

	@Test
	void constructorRefusesImpossibleMineCounts() {
		// Rejected: 4 mines cannot fill 5 mined squares, 16 mines exceed 5 squares of at most 3,
		// and 10 squares do not fit in the 9 inner squares a safe border leaves on a 5 by 5 board;
		// accepted: 27 mines, three each, in exactly those 9.
		assertThrows(IllegalArgumentException.class, () -> new Sweeper(8, 8, 4, 5, false, 3));
		assertThrows(IllegalArgumentException.class, () -> new Sweeper(8, 8, 16, 5, false, 3));
		assertThrows(IllegalArgumentException.class, () -> new Sweeper(5, 5, 10, 10, true, 1));
		new Sweeper(5, 5, 27, 9, true, 3);
	}

	@Test
	void firstRevealPlacesMinesAwayFromStartAndSafeBorder() {
		// A safe border keeps every mine inside it, so opening the whole border explodes nothing,
		// and all 30 mines are on the board afterwards.
		Sweeper sparse = new Sweeper(10, 8, 30, 15, true, 3);
		sparse.revealBorder();
		assertEquals(0, sparse.getExplodedCount());
		assertEquals(30, minesOnBoard(sparse));

		// 24 single mines on 25 squares: the first reveal keeps its own square free, so every
		// other square is mined, the centre reads 8, and the game is won at once.
		Sweeper dense = new Sweeper(5, 5, 24, 24, false, 1);
		dense.reveal(dense.getSquare(2, 2));
		assertEquals(8, dense.getSquare(2, 2).getNeighbourMinesCount());
		assertEquals(24, minesOnBoard(dense));
		assertTrue(dense.isSolved());
		assertFalse(dense.isRunning());
	}

	@Test
	void revealCascadesThroughEmptySquaresOnly() throws Exception {
		Sweeper sweeper = Sweeper.loadTestBoard();
		// A flagged square refuses to reveal; the cascade from (0,0) spreads far yet leaves the
		// flag in place and stops short of (0,3); revealing an open square again returns false.
		sweeper.flag(sweeper.getSquare(1, 0));
		assertFalse(sweeper.reveal(sweeper.getSquare(1, 0)));
		assertTrue(sweeper.reveal(sweeper.getSquare(0, 0)));
		assertTrue(sweeper.getSquare(4, 5).isRevealed());
		assertTrue(sweeper.getSquare(2, 2).isRevealed());
		assertTrue(sweeper.getSquare(1, 0).isFlagged());
		assertTrue(sweeper.getSquare(0, 3).isHidden());
		assertFalse(sweeper.reveal(sweeper.getSquare(0, 0)));
	}

	@Test
	void flagsCycleAndCountUnlessFlagsAreOff() throws Exception {
		Sweeper sweeper = Sweeper.loadTestBoard("field2");
		// Flags on (0,0) go 1, 2, then back to 0; the listener already sees the new flag count,
		// and the remaining count is 5 minus the flags.
		Square square = sweeper.getSquare(0, 0);
		int[] expected = { 1, 2, 0 };
		int[] seen = new int[1];
		sweeper.addSweeperListener(new SweeperListener() {
			public void flag(Square flagged) { seen[0] = sweeper.getFlagCount(); }
			public void reveal(Square revealed) {}
		});
		for (int flags : expected) {
			assertTrue(sweeper.flag(square));
			assertEquals(flags, seen[0]);
			assertEquals(flags, square.getFlags());
			assertEquals(flags, sweeper.getFlagCount());
			assertEquals(5 - flags, sweeper.getRemainCount());
		}
		// Turning flags off removes existing flags, zeroes the count and makes later flagging
		// fail.
		sweeper.flag(square);
		sweeper.reveal(sweeper.getSquare(4, 0));
		sweeper.setUsingFlags(false);
		assertEquals(0, sweeper.getFlagCount());
		assertTrue(square.isHidden());
		assertFalse(sweeper.flag(square));
	}

	@Test
	void chordCountsFlagsAndExplodedNeighbours() throws Exception {
		Sweeper sweeper = Sweeper.loadTestBoard("field2");
		// The 2 at (5,2) chords only once its flagged neighbours carry two flags in all.
		Square two = sweeper.getSquare(5, 2);
		sweeper.reveal(two);
		sweeper.flag(sweeper.getSquare(6, 2));
		assertFalse(sweeper.chord(two));
		sweeper.flag(sweeper.getSquare(6, 2));
		assertTrue(sweeper.chord(two));
		assertTrue(sweeper.getSquare(4, 1).isRevealed());

		// On a fresh board the explosion at (6,2) leaves play going, and chording (5,3) counts
		// that exploded neighbour in place of flags.
		Sweeper other = Sweeper.loadTestBoard("field2");
		other.reveal(other.getSquare(6, 2));
		other.reveal(other.getSquare(5, 3));
		assertTrue(other.chord(other.getSquare(5, 3)));
		assertTrue(other.getSquare(4, 4).isRevealed());
	}

	@Test
	void winNeedsEverySafeSquareAndExactFlagsOnMultiMineBoards() {
		// With single mines, opening every mine-free square wins and flags the mine; with two
		// mines on a square, the game also waits for exactly two flags there.
		Sweeper single = Sweeper.newSweeperFromFieldMatrix(new int[][] { { 1, 0 }, { 0, 0 } });
		single.reveal(single.getSquare(1, 0));
		single.reveal(single.getSquare(0, 1));
		assertTrue(single.isRunning());
		single.reveal(single.getSquare(1, 1));
		assertFalse(single.isRunning());
		assertTrue(single.getSquare(0, 0).isFlagged());

		Sweeper multi = Sweeper.newSweeperFromFieldMatrix(new int[][] { { 2, 0 }, { 0, 0 } });
		multi.reveal(multi.getSquare(1, 0));
		multi.reveal(multi.getSquare(0, 1));
		multi.reveal(multi.getSquare(1, 1));
		assertTrue(multi.isRunning());
		multi.flag(multi.getSquare(0, 0));
		assertTrue(multi.isRunning());
		multi.flag(multi.getSquare(0, 0));
		assertTrue(multi.isSolved());
		assertFalse(multi.isRunning());
	}

	@Test
	void explosionEndsGameOutsidePracticeAndShowsMistakes() throws Exception {
		Sweeper sweeper = Sweeper.loadTestBoard("field2");
		// Without practice, one explosion ends the game: the wrong flag shows as misflagged, the
		// flagged mine (6,2) as exploded, an unflagged mine as missed, and later reveals fail.
		sweeper.setPractice(false);
		sweeper.flag(sweeper.getSquare(0, 0));
		sweeper.flag(sweeper.getSquare(6, 2));
		sweeper.reveal(sweeper.getSquare(1, 1));
		assertFalse(sweeper.isRunning());
		assertTrue(sweeper.getSquare(1, 1).isExploded());
		assertTrue(sweeper.getSquare(0, 0).isMisflagged());
		assertTrue(sweeper.getSquare(6, 2).isExploded());
		assertTrue(sweeper.getSquare(3, 4).isMissed());
		assertEquals(-1, sweeper.getMines(sweeper.getSquare(5, 5)));
		assertFalse(sweeper.reveal(sweeper.getSquare(4, 0)));
	}

	@Test
	void testBoardFormatTakesDashOrZeroAndIgnoresExtraTokens() throws Exception {
		// The "format" board must parse to 3 by 2 with three mines on (2,1); the "short" board
		// runs out of tokens while it is being read.
		Sweeper sweeper = Sweeper.loadTestBoard("format");
		assertEquals(3, sweeper.getWidth());
		assertEquals(2, sweeper.getHeight());
		assertEquals(0, sweeper.getSquare(0, 0).getMines());
		assertEquals(3, sweeper.getSquare(2, 1).getMines());
		assertEquals(3, sweeper.getMineCount());
		assertThrows(java.util.NoSuchElementException.class, () -> Sweeper.loadTestBoard("short"));
	}
}
