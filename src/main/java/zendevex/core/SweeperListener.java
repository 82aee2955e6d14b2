/*
 * Sweeper calls these on every registered listener after a square's flags change or it is
 * revealed.
 */
package zendevex.core;

public interface SweeperListener {
	void flag(Square square);
	
	void reveal(Square square);
}
