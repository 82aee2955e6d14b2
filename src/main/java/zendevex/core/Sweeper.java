package zendevex.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Holds one minefield as squares[x][y] with running totals for flags, explosions and hidden
 * squares, and tells each listener of every reveal and flag. Mines are placed only on the first
 * reveal, so the revealed square can be left out of the random picks.
 */
public class Sweeper {

	// the maximum number of neighbours each square can have
	private static final int MaxNumberOfNeighbours = 8;
	
	// returned when a value is not visible to the player
	private static final int Unknown = -1;
	
	// the total number of mines in the field
	private final int numberOfMines;
	
	// the total number of squares that contain mines
	private final int numberOfMinedSquares;

	// the number of columns in the field
	private final int width;
	
	// the number of rows in the field
	private final int height;
	
	// the maximum number of mines per square
	private final int maxMinesPerSquare;

	// the number of flags that have been planted
	private int flagCount;
	
	// the number of mines that have exploded in the field
	private int explodedCount;

	// the number of mined squares that have exploded in the field
	private int explodedSquaresCount;
	
	// the number of cells that have not been revealed yet
	private int unrevealedSquaresCount;

	// if true the mines have been placed in the field
	private boolean initialised;

	// if true the game is in progress, if false then the game has been completed
	private boolean running;

	// if true a one square wide border where no mines will be placed must be maintained
	private boolean safeBorder;
	
	// if true flagged squares can be revealed
	private boolean revealingFlagged;

	// if true flags are allowed in the field
	private boolean usingFlags;
	
	// if true the the game will continue after an explosion
	// if false the game will end
	private boolean practice;
	
	// two dimensional array used to hold the squares in the field
	private Square[][] squares;

	// an array to hold the objects listening for changes in the squares
	private List<SweeperListener> listeners;
	

	/**
	 * Calculates the maximum number of squares that can have mines on them.
	 * @param width the number of columns in the field.
	 * @param height the number of rows in the field.
	 * @param safeBorder true if the field maintains a safe border around the edge.
	 * @return the number of squares that may be mined
	 */
	public static int getMaxNumberOfMinedSquares(int width, int height, boolean safeBorder) {
		// multiply the width by the height to get the number of cells, if safe border is true then reduce the number by the size of the border
		return (safeBorder) ? (width - 2) * (height - 2) : width * height;
	}
	
	
	/**
	 * Gets the maximum number of neighbours a square can have
	 * @return the maximum number of neighbours
	 */
	public static int getMaxNumberOfNeighbours() {
		return MaxNumberOfNeighbours;
	}

	
	/**
	 * Loads the default test board, field1.
	 * @return a sweeper object with the mines as specified in the resource field1 next to this class
	 * @throws IOException
	 */
	public static Sweeper loadTestBoard() throws IOException {
		return loadTestBoard("field1");
	}
	
	
	/**
	 * Loads a test board where the board has already been generated.
	 * The first line holds the number of rows followed by one token per column.
	 * Every following line starts with a row label, then one token per column:
	 * "-" for no mine or the number of mines in the square.
	 * @param fileName the name of the resource next to this class
	 * @return a sweeper object with the mines as specified in the fileName resource
	 * @throws IOException
	 */
	public static Sweeper loadTestBoard(String fileName) throws IOException {
		// The reader starts as null so the finally block only closes one that was actually opened.
		BufferedReader br = null;
		try {
			// create a stream reader from the file to load the field
			br = new BufferedReader(new InputStreamReader(Sweeper.class.getResourceAsStream(fileName)));
			
			// read the first line which holds the number of rows and the column headers
			String s = br.readLine();
			// For a header "3 0 1 2 3" the first token gives height 3 and the four that follow
			// give width 4; the column tokens themselves are never read.
			StringTokenizer st = new StringTokenizer(s);
			
			// the first token is the number of rows
			int height = Integer.parseInt(st.nextToken());
			
			// the remaining tokens give the number of columns
			int width = st.countTokens();

			// create the field matrix
			int[][] field = new int[width][height];

			// Each row line needs at least width tokens after its label; a short line throws
			// NoSuchElementException, and extra tokens are ignored.
			for (int y = 0; y < height; y++) {
				s = br.readLine();
				
				st = new StringTokenizer(s);
				
				// skip the first token in the line, it's the row label
				st.nextToken();
				
				for (int x = 0; x < width; x++) {
					String token = st.nextToken();
					
					// Both "-" and "0" give an empty square.
					if (token.equals("-")) {
						field[x][y] = 0;
					} else {
						field[x][y] = Integer.parseInt(token);
					}
				}
			}

			// create the sweeper object
			Sweeper res = Sweeper.newSweeperFromFieldMatrix(field);
			
			res.printField();
			
			return res;
			
		} finally {
			if (br != null) {
				br.close();
			}
		}
	}
	
	
	/**
	 * Generate a sweeper object where the board has already been generated.
	 * The matrix is indexed as field[x][y] and holds the number of mines in each square,
	 * where 0 indicates no mine.
	 * @param field the mine counts of the squares
	 * @return an initialised sweeper object
	 */
	public static Sweeper newSweeperFromFieldMatrix(int[][] field) {
		// the width and height of the board are determined by the matrix size
		int width = field.length;
		// The matrix needs at least one column, and every column is taken to be as long as the
		// first.
		int height = field[0].length;
		
		int numberOfMines = 0;
		int numberOfMinedSquares = 0;
		int maxMinesPerSquare = 0;
		// A loaded board never uses a safe border, so mines on the edge are accepted.
		boolean safeBorder = false;
		
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (field[x][y] > 0) {
					// The largest count becomes the per-square limit, so the constructor's upper
					// bound always holds; counts 1, 3 and 2 give 6 mines on 3 squares with limit
					// 3, and 6 <= 9.
					if (field[x][y] > maxMinesPerSquare) {
						maxMinesPerSquare = field[x][y];
					}
					
					numberOfMines += field[x][y];
					numberOfMinedSquares++;
				}
			}
		}
			
		// The totals counted above are exactly what the constructor checks against.
		Sweeper res = new Sweeper(width, height, numberOfMines, numberOfMinedSquares, safeBorder, maxMinesPerSquare);
		
		// copy the field array to the board
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Every mine count is set in this pass before the separate init pass, so no square
				// works out its neighbour counts while a neighbour is still unset.
				res.squares[x][y].setMines(field[x][y]);
			}
		}
		
		// initialise the squares so that they know about their neighbours mine status
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				res.squares[x][y].init();
			}
		}
		
		// initialisation now complete
		res.initialised = true;
		
		// Being marked initialised stops the first reveal from calling generateField and
		// overwriting the loaded mines.
		return res;
	}
	
	
	/**
	 * Constructor for the Sweeper object.
	 * @param width the number of columns in the field.
	 * @param height the number of rows in the field.
	 * @param numberOfMines the total number of mines in the field.
	 * @param numberOfMinedSquares the total number of squares that contain mines.
	 * @param safeBorder true if the one square wide edge of the field is kept free of mines.
	 * @param maxMinesPerSquare the maximum number of mines each square can have.
	 */
	public Sweeper(int width, int height, int numberOfMines, int numberOfMinedSquares, boolean safeBorder, int maxMinesPerSquare) {
		// Every mined square holds at least one mine and at most maxMinesPerSquare, so 5 mined
		// squares with a limit of 3 accept 5 to 15 mines.
		if (numberOfMines < numberOfMinedSquares) {
			throw new IllegalArgumentException("too few mines for the number of mined squares");
		}
		
		if (numberOfMines > numberOfMinedSquares * maxMinesPerSquare) {
			throw new IllegalArgumentException("too many mines for the number of mined squares");
		}
		
		// A 10 x 8 field allows (10-2)*(8-2) = 48 mined squares with a safe border, or 80 without.
		if (numberOfMinedSquares > getMaxNumberOfMinedSquares(width, height, safeBorder)) {
			throw new IllegalArgumentException("too many mined squares");
		}

		this.width = width;
		this.height = height;

		this.numberOfMines = numberOfMines;
		
		this.numberOfMinedSquares = numberOfMinedSquares;
		this.maxMinesPerSquare = maxMinesPerSquare;

		// create the two dimensional array of squares that make up the field
		this.squares = new Square[width][height];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Each square gets a reference back to this sweeper and its own coordinates.
				this.squares[x][y] = new Square(this, x, y);
			}
		}

		// there are no flags or exploded mines
		this.flagCount = 0;
		this.explodedCount = 0;
		this.explodedSquaresCount = 0;
		
		// all of the cells are hidden
		this.unrevealedSquaresCount = width * height;

		// the board has not been initialised
		this.initialised = false;
		
		// the game is in progress
		this.running = true;
		
		// whether the field has a safe border
		this.safeBorder = safeBorder;
		
		// flagged squares are not revealed
		this.revealingFlagged = false;
		
		// flags are allowed
		this.usingFlags = true;

		// the game will not end after an explosion
		this.practice = true;
		
		this.listeners = new ArrayList<SweeperListener>();
	}
	
	
	/**
	 * Generates a field with mines.
	 * A blank field must be created using the constructor before this can be called as it fills the sweeper
	 * board and sweeper squares with data.
	 * If the number of mined squares is at least 75% of all available squares then the safe squares are picked
	 * and every other square is mined. Otherwise the squares are mined by picking at random from the squares
	 * other than the starting square that haven't been mined already.
	 * @param fieldX the column of the first revealed square
	 * @param fieldY the row of the first revealed square
	 */
	private void generateField(int fieldX, int fieldY) {
		// the number of mines generated
		int generated = 0;
		
		// work out the maximum number of squares we can mine
		int maxNumberOfMinedSquares = getMaxNumberOfMinedSquares(width, height, safeBorder);

		// create a random number generator
		Random rand = new Random();

		// a list of squares that should have mines on them
		List<Square> squaresWithMines = new ArrayList<Square>();
		
		// the first revealed square is kept free of mines
		Square start = squares[fieldX][fieldY];
		
		// The division is done in double; 30 of 48 squares (0.625) are picked at random, while 40
		// of 48 (0.83) switch to picking the smaller set of safe squares instead.
		if (numberOfMinedSquares * 1.0 / maxNumberOfMinedSquares < 0.75) {
			// fewer than 75% of the available squares get mines, so pick the mined squares at random

			while (squaresWithMines.size() < numberOfMinedSquares) {
				// A pick that hits the start square or a square already listed adds nothing, so
				// the loop keeps drawing until the list reaches the wanted size.
				addRandomSquareToList(squaresWithMines, start, rand);
			}

		} else {
			// at least 75% of the available squares get mines, so pick the safe squares and mine the rest
			
			List<Square> squaresWithoutMines = new ArrayList<Square>();
			
			if (safeBorder) {
				// Border squares go on the safe list first so they can never be mined.
				squaresWithoutMines.addAll(getBorder());
			}
			
			// When every available square must be mined no safe squares are added, so the start
			// square is mined too unless it lies on the safe border.
			if (numberOfMinedSquares < maxNumberOfMinedSquares) {
				// add the starting square to the list of safe squares if it is not already present 
				if (!squaresWithoutMines.contains(squares[fieldX][fieldY])) {
					squaresWithoutMines.add(squares[fieldX][fieldY]);
				}
				
				// add safe squares until only the squares to be mined are left
				while (width * height > numberOfMinedSquares + squaresWithoutMines.size()) {
					addRandomSquareToList(squaresWithoutMines, start, rand);
				}
			}
			
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// Every square not on the safe list is mined, so this list ends up exactly
					// numberOfMinedSquares long.
					if (!squaresWithoutMines.contains(squares[x][y])) {
						squaresWithMines.add(squares[x][y]);
					}
				}
			}
		}
		
		// place a mine on each square to ensure that each square has at least 1 mine on it
		for (Square s : squaresWithMines) {
			// One mine on each chosen square first meets the mined-square count before any extra
			// mines go out.
			s.setMines(1);
			generated++;
		}

		int i;
		
		// Extra mines go one at a time onto random mined squares that still have room; the
		// constructor's upper bound on mines guarantees room exists until the total is reached.
		while (generated < numberOfMines) {
			// select a cell at random and then place 1 more mine (if there is capacity to do so without going over the max)
			// if not then we must go back around until a mine can be placed on a cell
			
			i = rand.nextInt(squaresWithMines.size());
			
			if (squaresWithMines.get(i).getMines() < maxMinesPerSquare) {
				int mines = squaresWithMines.get(i).getMines();
				squaresWithMines.get(i).setMines(++mines);
				generated++;
			}
		}

		// initialise the squares so that they know about their neighbours mine status
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Neighbour counts are worked out only after every mine is in place.
				squares[x][y].init();
			}
		}

		// initialisation now complete
		initialised = true;
	}

	
	/**
	 * Picks a random square (inside the border if the border is safe) and adds it to the list
	 * unless it is the starting square or already in the list.
	 * @param list the list to add the square to.
	 * @param start the starting square.
	 * @param rand a random number generator.
	 */
	private void addRandomSquareToList(List<Square> list, Square start, Random rand) {
		int x;
		int y;
		
		// find the next random spot
		if (!safeBorder) {
			x = rand.nextInt(width);
			y = rand.nextInt(height);
		} else {
			// With a safe border x is drawn from 1 to width-2 and y from 1 to height-2, so the
			// outer ring is never picked; width and height must be at least 3, as nextInt rejects
			// a bound of zero or less.
			x = rand.nextInt(width - 2) + 1;
			y = rand.nextInt(height - 2) + 1;
		}
		
		// The call may add nothing, so callers loop on the list size.
		if (!squares[x][y].equals(start) && !list.contains(squares[x][y])) {
			list.add(squares[x][y]);
		}
	}

	
	/**
	 * Reveals and then methodically works through the squares that are freed up as a result
	 * Non-recursive version, replacing Depth First with Breadth First
	 * @param revealList the squares waiting to be revealed
	 * @return boolean true if change actually happen, otherwise false.
	 */
	private boolean reveal_nonRecursiveBFS(LinkedList<Square> revealList) {
		// has the revealing change the state of the board
		boolean changed = false;

		// revealing this square has the potential to reveal other cells
		while (revealList.size() > 0) {
			// Remove current square from front of revealList
			Square square = revealList.removeFirst();

			// reveal the square and if there was a change then the board changed
			if (square.reveal()) {
				changed = true;

				unrevealedSquaresCount--;

				for (SweeperListener l : listeners) {
					l.reveal(square);
				}
			}

			// If the square is revealed (not exploded) then reveal its neighbours
			if (square.isRevealed()) {
				// if the square is empty reveal all the neighbours
				if (square.isEmpty()) {
					for (Square s : square.getNeighbours()) {
						// The contains check keeps a square from being queued twice while it
						// waits.
						if (s.isRevealable() && !revealList.contains(s)) {
							revealList.addLast(s);
						}
					}
				}
			} 
			// an exploded square ends the game unless this is practice
			else if (square.isExploded()) {
				explodedCount++;

				if (!practice) {
					finish();
				}
			}
		}

		// once all squares have been revealed we can now see if the puzzle is solved
		checkSolution();

		return changed;
	}

	/**
	 * Calls reveal_nonRecursiveBFS
	 * @param square
	 * @return boolean true if change actually happen, otherwise false.
	 */
	private boolean reveal_NonRecursiveBFS(Square square) {
		// has the revealing changed the state of the board
		boolean changed = false;

		if (running) {
			if (!initialised) {
				// The first reveal places the mines with this square left out of the random picks.
				generateField(square.x, square.y);
			}

			if(square.isRevealable()) {
				// Now reveal other squares based on the square just revealed
				
				// FIFO queue for the search
				LinkedList<Square> revealList = new LinkedList<Square>();
				
				revealList.add(square);
				
				changed = reveal_nonRecursiveBFS(revealList);
			}
		}

		return changed;
	}

	
	/**
	 * Reveals all the squares on the border and then cascades to finish revealing the field
	 * @return boolean true if change actually happen, otherwise false.
	 */
	public boolean revealBorder() {
		// has the revealing change the state of the board
		boolean changed = false;

		for (Square s : getBorder()) {
			// reveal is called before the || so that it still runs for later squares once changed
			// is already true.
			changed = reveal(s) || changed;
		}
		
		return changed;
	}

	
	/**
	 * Returns a list of all the squares on the border 
	 * @return the border squares
	 */
	private List<Square> getBorder() {
		// define and initialise a list to store the squares
		List<Square> border = new ArrayList<Square>();

		//top and bottom
		for(int x = 0; x < width; x++) {
			// The side loop starts at 1 and stops before height-1 so corners are listed once; a 10
			// x 8 field gives 20 + 12 = 32 squares.
			border.add(squares[x][0]);
			border.add(squares[x][height-1]);
		}
		
		//left and right
		for(int y = 1; y < height - 1; y++) {
			border.add(squares[0][y]);
			border.add(squares[width-1][y]);
		}

		return border;
	}
	

	/**
	 * Reveals and then methodically works through the squares that are freed up as a result
	 * @param square: Square that is revealed
	 * @return boolean true if change actually happen, otherwise false.
	 */
	public boolean reveal(Square square) {
		// has the revealing change the state of the board
		boolean changed = false;

		if (running) {
			if (!initialised) {
				// The first reveal places the mines with this square left out of the random picks.
				generateField(square.x, square.y);
			}

			if(square.isRevealable()) {				
				// Now reveal other squares based on the square just revealed
				if (square.reveal()) {
					changed = true;

					unrevealedSquaresCount--;

					for (SweeperListener l : listeners) {
						l.reveal(square);
					}
				}

				// If the square is revealed (not exploded) then reveal its neighbours
				if (square.isRevealed()) {
					// if the square is empty reveal all the neighbours
					if (square.isEmpty()) {
						for (Square s : square.getNeighbours()) {
							if (s.isRevealable()) {
								// The flood fill is recursive, so its depth grows with the size of
								// the connected empty region.
								reveal(s);
							}
						}
					}
				} 
				// an exploded square ends the game unless this is practice
				else if (square.isExploded()) {
					// explodedCount counts mines and explodedSquaresCount counts squares; a square
					// holding 3 mines adds 3 and 1.
					explodedCount += square.getMines();
					explodedSquaresCount++;

					if (!practice) {
						finish();
					}
				}
			}

			// once all squares have been revealed we can now see if the puzzle is solved
			checkSolution();
		}
		
		return changed;
	}

	
	/**
	 * Reveals the neighbours of the given square if the square is already revealed
	 * and it has something to chord against.
	 * @param square the square to use in the calculation to reveal the neighbours
	 * @return boolean true if change actually happen, otherwise false.
	 */
	public boolean chord(Square square) {
		// has the revealing change the state of the board
		boolean changed = false;

		if (running) {
			// Only a revealed square that passes isGoodForChording reveals its neighbours, and
			// only the hidden ones; each reveal may cascade further.
			if (square.isRevealed() && square.isGoodForChording()) {
				for (Square s : square.getNeighbours()) {
					if (s.isHidden()) {
						// reveal is called before the || so that it is not skipped once changed is
						// true.
						changed = reveal(s) || changed;
					}
				}
			}
			
			// see if the puzzle is solved
			checkSolution();
		}
		
		return changed;
	}


	/**
	 * Flags a hidden or already flagged square
	 * @param square
	 * @return true if the square was flagged
	 */
	public boolean flag(Square square) {
		// has the flag change the state of the board
		boolean changed = false;

		// if the game is running then the user has the option of using flags
		if (running) {
			// An already flagged square is accepted too, so repeated calls keep going through
			// Square.flag.
			if (isUsingFlags() && (square.isHidden() || square.isFlagged())) {
				// remove the square's old flags from the count, flag the square, add its new flags to the count
				flagCount -= square.getFlags();

				square.flag();

				flagCount += square.getFlags();

				// Listeners run after flagCount is updated, so getFlagCount inside a listener
				// gives the new total. A square going from 2 flags to 3 raises the total by
				// exactly 1.
				for (SweeperListener l : listeners) {
					l.flag(square);
				}

				changed = true;
			}

			// see if the puzzle is solved
			checkSolution();
		}
		
		return changed;
	}


	/**
	 * Clears the flags of every flagged square while the game is running
	 * @return boolean true if change actually happen, otherwise false.
	 */
	public boolean clearAllFlags() {
		// has the flag change the state of the board
		boolean changed = false;
		
		if (running) {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					if (squares[x][y].isFlagged()) {
						// clearFlags is called before the || so that it runs on every flagged
						// square.
						changed = (squares[x][y].clearFlags() || changed);
						for (SweeperListener l : listeners) {
							l.flag(squares[x][y]);
						}
					}
				}
			}
		}
		
		return changed;
	}


	/**
	 * Returns -1 unless the square is revealed, exploded, misflagged or missed
	 * Otherwise returns the number of mines in the square 
	 * @param square
	 * @return the number of mines or -1
	 */
	public int getMines(Square square) {
		// Outside these shown states the count stays hidden and Unknown (-1) is returned, which no
		// real count can equal.
		if (!square.isRevealed() && !square.isExploded() && !square.isMisflagged() && !square.isMissed()) {
			return Unknown;
		} else {
			return square.getMines();
		}
	}


	/**
	 * Returns -1 if the square is not revealed yet
	 * @param square
	 * @return the number of mines around the square or -1
	 */
	public int getNeighbourMineCount(Square square) {
		if (square.isRevealed()) {
			return square.getNeighbourMinesCount();
		} else {
			return Unknown;
		}
	}


	public int getFlags(Square square) {
		return square.getFlags();
	}


	public Square getSquare(int x, int y) {
		return squares[x][y];
	}


	public int getWidth() {
		return width;
	}


	public int getHeight() {
		return height;
	}


	/**
	 * Package-private, so only classes in this package can lower the flag total.
	 */
	void decreaseFlagCount(int count) {
		flagCount -= count;
	}

	public int getFlagCount() {
		return flagCount;
	}


	public int getExplodedCount() {
		return explodedCount;
	}

	public int getExplodedSquaresCount() {
		return explodedSquaresCount;
	}

	public int getUnrevealedSquaresCount() {
		return unrevealedSquaresCount;
	}

	/**
	 * 
	 * @return the number of mines not yet flagged or exploded
	 */
	public int getRemainCount() {
		// With 10 mines, 7 flags and 2 exploded mines this gives 1; more flags than mines make it
		// negative.
		return (numberOfMines - (flagCount + explodedCount));
	}


	public boolean isInitialised() {
		return initialised;
	}


	public boolean isRunning() {
		return running;
	}


	public boolean isSolved() {
		// With 10 mines, 2 exploded and 8 squares unrevealed this test passes.
		if (maxMinesPerSquare == 1) {
			// when there is only one mine allowed the hidden + exploded squares must account for every mine
			if (explodedCount + unrevealedSquaresCount == numberOfMines) {
				return true;
			} else {
				return false;
			}
		}

		// when there is more than one mine allowed then there can be multiple mines at any cell
		if (explodedSquaresCount + unrevealedSquaresCount == numberOfMinedSquares && getRemainCount() == 0) {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					if (squares[x][y].isHidden()) {
						return false;
					} else if (squares[x][y].isFlagged()) {
						if (squares[x][y].getMines() != squares[x][y].getFlags()) {
							return false;
						}
					} else if (!squares[x][y].isRevealed() && !squares[x][y].isExploded()) {
						// this state does not affect the result
						squares[x][y].isMisflagged();
					}
				}
			}

			return true;
		}

		return false;
	}


	public void checkSolution() {
		if (running && isSolved()) {
			finish();
		}
	}


	/**
	 * If the puzzle is solved then flags are added to all hidden cells
	 * Otherwise flagged cells whose flags don't match their mines are revealed
	 */
	public void finish() {
		// the game has finished
		if (running) {
			// Flags and revealing of flagged squares are switched on so the flag and reveal calls
			// below take effect while running is still true.
			setUsingFlags(true);
			setRevealingFlagged(true);

			if (isSolved()) {
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						if (squares[x][y].isHidden()) {
							flag(squares[x][y]);
						}
					}
				}
			} else {
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						if (squares[x][y].isFlagged()) {
							if (squares[x][y].getMines() != squares[x][y].getFlags()) {
								reveal(squares[x][y]);
							}
						}
					}
				}
			}

			// running is cleared last because flag and reveal do nothing once it is false.
			running = false;
		}
	}


	/**
	 * Sets whether flagged squares can be revealed
	 * @param isRevealingFlagged
	 */
	public void setRevealingFlagged(boolean isRevealingFlagged) {
		this.revealingFlagged = isRevealingFlagged;
	}


	public int getMineCount() {
		return numberOfMines;
	}


	public int getMinedSquaresCount() {
		return numberOfMinedSquares;
	}


	public void addSweeperListener(SweeperListener l) {
		// A listener already in the list, by equals, is not added again.
		if(!listeners.contains(l)) {
			listeners.add(l);
		}
	}


	public String printDebugLabel(int x, int y) {
		String text = "";

		text += "number of mines = " + numberOfMines;
		text += "\nnumber of mined squares = " + numberOfMinedSquares;
		text += "\nflags = " + flagCount;
		text += "\nexploded = " + explodedCount;
		text += "\nunrevealed = " + unrevealedSquaresCount;
		text += "\nremains = " + getRemainCount();
		text += "\nx = " +  x + "   y = " + y;
		text += "\nhidden = " + getSquare(x, y).isHidden();
		text += "\ncount = " + getSquare(x, y).getNeighbourMinesCount();
		text += "\nflags = " + getSquare(x, y).getFlags();
		text += "\nmines = "  + getSquare(x, y).getMines();
		text += "\nsuccess = " + isSolved();
		text += "\nrunning = " + isRunning();
		text += "\npractice = " + isPractice();
		text += "\nrevealingFlagged = " + isRevealingFlagged();
		text += "\nusingFlags = " + isUsingFlags();

		return text;
	}


	/**
	 * Returns the board with its mines and counts in a grid format
	 */
	String printField() {
		String res = "";
		int i;
		
		// add the top border
		String border = "+";
		i = 0;
		
		for (int x = 0; x < width; x++) {
			border += "--" + i;
			// Column labels keep only the last digit so each column stays three characters wide;
			// 12 columns are labelled 0 to 9, then 0 and 1.
			i = (i + 1) % 10;
		}
		
		border += "--+\n";
		
		res += border;
		
		// add the rows
		i = 0;
		
		for (int y = 0; y < height; y++) {
			res += i + " ";
			
			for (int x = 0; x < width; x++) {
				if (squares[x][y].getMines() > 0) {
					res += format(squares[x][y].getMines(), true);
				} else {
					res += format(squares[x][y].getNeighbourMinesCount(), false);
				}
			}
			
			res += " " + i + "\n";

			i = (i + 1) % 10;
		}
		
		// add the bottom border
		res += border;

		return res;
	}

	
	/**
	 * Convenience method to pad the integer with spaces to be the same length
	 * @param i the number to be correctly formatted.
	 * @param isMine true if the number is a mine count, shown in brackets.
	 * @return the padded text
	 */
	static String format(int i, boolean isMine) {
		// A mine count of 3 gives "(3)", an empty count gives three spaces, 5 gives " 5 " and 12
		// gives "12 ".
		if (isMine) {
			return "(" + Integer.toString(i) + ")";
		} else if (i == 0) {
			return "   ";
		} else if (i < 10) {
			return " " + Integer.toString(i) + " ";
		} else {
			return Integer.toString(i) + " ";
		}
	}
	
	
	/**
	 * Returns the board in a grid format.
	 */
	@Override
	public String toString() {
		String res = "";
		int i;
		
		// add the top border
		String border = "+";
		i = 0;
		
		for (int x = 0; x < width; x++) {
			border += "--" + i;
			i = (i + 1) % 10;
		}
		
		border += "--+\n";
		
		res += border;
		
		// add the rows
		i = 0;
		
		for (int y = 0; y < height; y++) {
			res += i + " ";
			
			for (int x = 0; x < width; x++) {
				res += squares[x][y].print();
			}
			
			res += " " + i + "\n";

			i = (i + 1) % 10;
		}
		
		// add the bottom border
		res += border;

		return res;
	}


	public int getMaxMinesPerSquare() {
		return maxMinesPerSquare;
	}


	/**
	 * Tests revealingFlagged, default: false. 
	 * @return revealingFlagged
	 */
	public boolean isRevealingFlagged() {
		return revealingFlagged;
	}


	public boolean isSafeBorder() {
		return safeBorder;
	}

	
	void setSafeBorder(boolean safeBorder) {
		this.safeBorder = safeBorder;
	}


	public boolean isUsingFlags() {
		return usingFlags;
	}

	
	/**
	 * Sets whether flags can be used
	 * @param usingFlags
	 */
	public void setUsingFlags(boolean usingFlags) {
		this.usingFlags = usingFlags;

		// if flags are no longer allowed then clear any that have already been planted 
		if (initialised && !usingFlags) {
			clearAllFlags();
		}
	}


	public boolean isPractice() {
		return practice;
	}


	public void setPractice(boolean practice) {
		this.practice = practice;
	}
}
