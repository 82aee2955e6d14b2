package zendevex.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Records every reveal and flag that a sweeper reports, one step each, and replays them on a
 * fresh copy of the same board.
 */
public class SweeperHistory implements SweeperListener {

	/**
	 * One recorded move: a reveal, a flag, or the clearing of a square's flags when flags are
	 * turned off; the square equals by its coordinates.
	 */
	private static class Step {
		private final boolean reveal;
		private final Square square;
		private final boolean cleared;

		Step(boolean reveal, Square square, boolean cleared) {
			this.reveal = reveal;
			this.square = square;
			this.cleared = cleared;
		}

		boolean matches(Step other) {
			return reveal == other.reveal && cleared == other.cleared && square.equals(other.square);
		}

		@Override
		public String toString() {
			return (reveal ? "reveal " : cleared ? "clear " : "flag ") + square.getCoordString();
		}
	}

	// the sweeper whose mines are copied by replay and whose moves are played by step
	private Sweeper sweeper;

	// the recorded steps, in order
	private List<Step> steps = new ArrayList<Step>();

	// the index of the next step to play while replaying
	private int nextStep;

	// true from replay() until the last step is played
	private boolean replaying;

	public SweeperHistory(Sweeper sweeper) {
		this.sweeper = sweeper;
	}

	public void flag(Square square) {
		record(false, square);
	}

	public void reveal(Square square) {
		record(true, square);
	}

	/**
	 * A reported move that equals the next step of a replay counts as that step played; any other
	 * move ends the replay, drops the steps not yet played and is recorded after those played.
	 */
	private void record(boolean reveal, Square square) {
		// the sweeper reports a flag while flags are off only when it clears them
		Step step = new Step(reveal, square, !reveal && !sweeper.isUsingFlags());
		if (replaying && steps.get(nextStep).matches(step)) {
			moveOn();
			return;
		}
		if (replaying) {
			steps.subList(nextStep, steps.size()).clear();
			replaying = false;
		}
		steps.add(step);
	}

	private void moveOn() {
		nextStep++;
		replaying = nextStep < steps.size();
	}

	/**
	 * Builds a new sweeper with the same mines and safe border, nothing revealed or flagged, and
	 * starts replaying on it from the first step.
	 */
	public Sweeper replay() {
		int[][] field = new int[sweeper.getWidth()][sweeper.getHeight()];
		for (int x = 0; x < sweeper.getWidth(); x++) {
			for (int y = 0; y < sweeper.getHeight(); y++) {
				field[x][y] = sweeper.getSquare(x, y).getMines();
			}
		}
		boolean safeBorder = sweeper.isSafeBorder();
		sweeper = Sweeper.newSweeperFromFieldMatrix(field);
		sweeper.setSafeBorder(safeBorder);
		sweeper.addSweeperListener(this);
		nextStep = 0;
		replaying = canReplay();
		return sweeper;
	}

	/** Plays the next step; it moves on by at least one even when the move changes nothing. */
	public void step() {
		if (!replaying) {
			return;
		}
		int played = nextStep;
		Step step = steps.get(nextStep);
		Square square = sweeper.getSquare(step.square.x, step.square.y);
		if (step.reveal) {
			sweeper.reveal(square);
		} else if (step.cleared) {
			// clears the same squares in the same order, keeping the current use of flags
			boolean usingFlags = sweeper.isUsingFlags();
			sweeper.setUsingFlags(false);
			sweeper.setUsingFlags(usingFlags);
		} else {
			sweeper.flag(square);
		}
		if (replaying && nextStep == played) {
			moveOn();
		}
	}

	public void fastForward(int count) {
		for (int i = 0; i < count; i++) {
			step();
		}
	}

	public void skipToEnd() {
		while (replaying) {
			step();
		}
	}

	public boolean isReplaying() {
		return replaying;
	}

	public boolean canReplay() {
		return !steps.isEmpty();
	}

	public int getNextStepId() {
		return replaying ? nextStep : steps.size();
	}

	public int getTotalSteps() {
		return steps.size();
	}

	/**
	 * One step a line, the next one to play marked with a star while replaying.
	 */
	@Override
	public String toString() {
		String res = "";
		for (int i = 0; i < steps.size(); i++) {
			res += (replaying && i == nextStep ? "* " : "  ") + (i + 1) + " " + steps.get(i) + "\n";
		}
		return res;
	}
}
