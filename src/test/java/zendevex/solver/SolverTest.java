/*
 * Tests the solver against the board from Sweeper.loadTestBoard, with the solver registered as a
 * listener on that board. One test checks tips before and after revealing a corner and then solves
 * the field. The other checks that analysing a square flags a mine only while the solver is
 * enabled.
 */
package zendevex.solver;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import zendevex.core.Sweeper;

class SolverTest
{
    final Sweeper sweeper;
    final Solver solver;

    /**
     * JUnit 5 creates a new instance per test by default, so each test starts from a freshly
     * loaded board.
     */
    SolverTest() throws Exception
    {
        sweeper = Sweeper.loadTestBoard();
        solver = new Solver(sweeper, null);
        sweeper.addSweeperListener(solver);
    }

    @Test
    void deducesTipsAndSolvesField1()
    {
        solver.reevaluate();
        assertEquals("-", solver.getTip(sweeper.getSquare(0, 0)));
        sweeper.reveal(sweeper.getSquare(0, 0));
        solver.reevaluate();
        assertEquals("0", solver.getTip(sweeper.getSquare(0, 0)));
        assertEquals("1", solver.getTip(sweeper.getSquare(1, 3)));
        assertEquals("0", solver.getTip(sweeper.getSquare(0, 3)));
        assertTrue(sweeper.getSquare(0, 3).isHidden());

        solver.solve();
        assertTrue(sweeper.getSquare(5, 1).isFlagged());
        assertTrue(sweeper.isSolved());
        assertFalse(sweeper.isRunning());
    }

    @Test
    void flagsCertainMinesOnlyWhileEnabled()
    {
        sweeper.reveal(sweeper.getSquare(0, 0));
        solver.setEnabled(false);
        // The same square returns true below once enabled, so this false comes from the disabled
        // state.
        assertFalse(solver.analyseOneSquare(sweeper.getSquare(2, 2)));
        solver.setEnabled(true);
        assertFalse(solver.analyseOneSquare(sweeper.getSquare(1, 2)));
        assertTrue(solver.analyseOneSquare(sweeper.getSquare(2, 2)));
        // Square (1, 3) had tip "1" in the other test; its neighbour with tip "0" stays hidden
        // rather than revealed.
        assertTrue(sweeper.getSquare(1, 3).isFlagged());
        assertTrue(sweeper.getSquare(0, 3).isHidden());
    }
}
