/*
 * Models one cell of the grid, holding its mine count, flag count and revealed bit, and derives
 * every display and game state from those three fields. init() collects the adjacent squares
 * through the owning Sweeper and caches the sum of their mines. Mines must therefore be placed,
 * and every in-bounds square obtainable, before init() runs. reveal(), flag() and clearFlags()
 * change the state and return whether anything changed. print() then renders the resulting state
 * as a three-character cell.
 */
package zendevex.core;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a Square on the Sweeper game grid.
 *
 */
public class Square {

	private int mines;
	private int flags;
	private int neighbourMineCount;
	private boolean revealed;

	public final int x, y;
	private List<Square> neighbours;
	public Sweeper sweeper;

	/**
	 * Constructor
	 * 
	 * @param sweeper The MineSweeper this square belongs to.
	 * @param x x coordinate of this Square
	 * @param y y coordinate of this Square
	 */
	public Square(Sweeper sweeper, int x, int y) {
		this.sweeper = sweeper;
		this.x = x;
		this.y = y;
		mines = 0;
		flags = 0;
		revealed = false;
		// The capacity is only a sizing hint; the list is filled later by findOutNeighbours().
		neighbours = new ArrayList<>(Sweeper.getMaxNumberOfNeighbours());
	}

	/**
	 * Initialization. Count up how many mines are in the squares neighbouring this Square.
	 */
	void init() {
		findOutNeighbours();
		neighbourMineCount = 0;
		for(Square s : getNeighbours()) {
			neighbourMineCount += s.getMines();
		}
	}

	private void findOutNeighbours() {		
		// These are the eight surrounding offsets, filtered by the boundary check, so a corner
		// such as (0,0) keeps only (0,1), (1,0) and (1,1).
		int[][] neighbourCoords = new int[][] {
			{-1,-1}, {-1,0}, {-1,1},
			{ 0,-1},         { 0,1},
			{ 1,-1}, { 1,0}, { 1,1}};	
		for(int i = 0, length = neighbourCoords.length; i < length; i++) {
			int nx = x + neighbourCoords[i][0];
			int ny = y + neighbourCoords[i][1];

			if(isInBoundary(nx, ny)) {
				neighbours.add(sweeper.getSquare(nx, ny));
			}
		}

	}

	private boolean isInBoundary(int x, int y) {
		if(x < 0 || x >= sweeper.getWidth() || y < 0 || y >= sweeper.getHeight()) {
			return false;
		}
		return true;
	}

	public List<Square> getNeighbours() {
		return neighbours;
	}

	/**
	 * @return Total number of MINES in the neighbouring squares. Computed in init().
	 */
	int getNeighbourMinesCount() {
		return neighbourMineCount;
	}
	
	/**
	 * @return Number of neighbouring hidden squares
	 */
	public int getNeighbourHiddenCount() {
		int counter = 0;
		for(Square s : getNeighbours()) {
			if(s.isHidden())
				counter++;
		}
		return counter;
	}

	/**
	 * @return Total number of flags in the neighbouring squares.
	 */
	public int getNeighbourFlagsCount() {
		int counter = 0;
		for(Square s : getNeighbours()) {
			if(s.isFlagged())
				counter += s.flags;
		}

		return counter;
	}

	/**
	 * @return Total number of exploded mines in the neighbouring square.
	 */
	public int getNeighbourExplodedCount() {
		int counter = 0;
		for(Square s : getNeighbours()) {
			if(s.isExploded()) {
				counter += s.mines;
			}
		}
		return counter;
	}

	public boolean isHidden() {
		// Hidden and flagged exclude each other through the flag count, and both require the
		// square to be unrevealed.
		if(!revealed && flags == 0)
			return true;
		else
			return false;
	}

	public boolean isFlagged() {
		if(!revealed && flags > 0)
			return true;
		else
			return false;
	}

	public boolean isRevealed() {
		if(revealed && mines == 0 && flags == 0)
			return true;
		else
			return false;
	}

	public boolean isExploded() {
		if(revealed && mines > 0)
			return true;
		else
			return false;
	}

	public boolean isMisflagged() {
		// reveal() leaves the flags in place, so a revealed flagged square with no mines shows as
		// misflagged.
		if(revealed && mines == 0 && flags > 0)
			return true;
		else
			return false;
	}

	public boolean isEmpty() {
		if(isRevealed() && neighbourMineCount == 0) {
			return true;
		}
		return false;
	}

	public boolean isMissed() {
		// A mine can only count as missed once the game has stopped running.
		if(!sweeper.isRunning() && isHidden() && mines > 0)
			return true;
		else
			return false;
	}

	public boolean isRevealable() {
		// Flagged squares are revealable only when the Sweeper allows revealing flagged squares.
		if(isHidden() || (sweeper.isRevealingFlagged() && isFlagged()))
			return true;
		else
			return false;
	}

	boolean reveal() {
		if(!revealed) {
			revealed = true;
			if(flags > 0) {
				// The Sweeper's flag total drops, but the flags stay on the square so
				// isMisflagged() can still detect them.
				sweeper.decreaseFlagCount(flags);
			}
			return true;
		}
		return false;
	}

	boolean flag() {
		if(!revealed) {
			// Flags cycle from 0 up to the per-square maximum and back; with a maximum of 2 the
			// sequence is 0, 1, 2, 0.
			flags = (flags+1) % (sweeper.getMaxMinesPerSquare()+1);
			return true;
		}
		return false;
	}

	boolean clearFlags() {
		if(flags > 0){
			sweeper.decreaseFlagCount(flags);
			flags = 0;
			return true;
		}
		return false;	
	}

	int getMines() {
		return mines;
	}

	int getFlags() {
		return flags;
	}

	void setMines(int mines) {
		this.mines = mines;
	}

	boolean isGoodForChording() {
		// A square is ready when flags plus exploded mines account for every adjacent mine, for
		// example a count of 2 with one flagged neighbour and one exploded single mine.
		if(neighbourMineCount == getNeighbourFlagsCount() + getNeighbourExplodedCount()) {
			return true;
		}
		return false;
	}
	
	public String getCoordString() {
		return new StringBuilder().append('(').append(x).append(", ").append(y).append(')').toString();
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("(").append(x).append(", ").append(y).append(")").toString();
	}

	public String print() {
		// Each state test is mutually exclusive given the fields, so the order only matters for
		// readability; the final throw covers unexpected field combinations.
		if(isHidden())
			return "[ ]";
		else if(isFlagged()) {
			return new StringBuilder().append('{').append(flags).append('}').toString();
		}
		else if(isRevealed()) {
			if(neighbourMineCount == 0)
				return "   ";
			else
				return Sweeper.format(neighbourMineCount, false);
		}
		else if(isExploded()) {
			return new StringBuilder().append('*').append(mines).append('*').toString();
		}
		else if(isMisflagged()) {
			return "{X}";
		}
		throw new IllegalStateException(new StringBuilder()
				.append("Square[").append(x).append("][").append(y)
				.append("] is in unknown state.").toString());
	}

	@Override
	public int hashCode() {
		// Hashing and equality use only the coordinates, matching equals() below.
		final int prime = 31;
		int result = 1;
		result = prime * result + x;
		result = prime * result + y;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Square other = (Square) obj;
		if (x != other.x)
			return false;
		if (y != other.y)
			return false;
		return true;
	}
}
