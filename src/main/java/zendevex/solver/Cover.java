/*
 * Wraps one board Square for the solver, holding the solver's working guess for that cell and
 * passing queries about the real square and its neighbours on to the Square or the Solver's
 * Sweeper. init links each cover to the covers of its neighbouring squares by asking the Solver,
 * so it can only run after the Solver has built a cover for every square. The neighbour counting
 * methods then read the guess field of those linked covers directly, treating -1 as not yet
 * decided.
 */
package zendevex.solver;

import zendevex.core.Square;

import java.util.ArrayList;
import java.util.List;

public class Cover
{
    /**
     * Marker guess for an undecided cell; such neighbours are skipped when guesses are summed and
     * counted by getNeighbourUnknownCount.
     */
    private static final int Unknown = -1;

    private Square square;
    /**
     * Starts at 0 from the Java default until the Solver sets it; guessNeighbours writes 0 for a
     * hidden neighbour deduced empty and 1 for one deduced to be a mine.
     */
    private int guess;
    
    private List<Cover> neighbours;

    private Solver solver;

    public Cover(Square square, Solver solver)
    {
        this.square = square;
        this.solver = solver;
    }

    public void init()
    {
        neighbours = new ArrayList<Cover>();

        for (Square neighbour: square.getNeighbours())
        {
            neighbours.add( solver.covers(neighbour) );
        }
    }

    public int guess()
    {
        return guess;
    }

    public void guess(int guess)
    {
        this.guess = guess;
    }

    public int getMines()
    {
        return solver.getSweeper().getMines(square);
    }

    public int getNeighbourMineCount()
    {
        return solver.getSweeper().getNeighbourMineCount(square);
    }

    public int getNeighbourGuessesCount()
    {
        // Sums the guesses of decided neighbours only, so neighbours guessed 1, 0, -1 and 1 give
        // 2.
        int count = 0;

        for (Cover neighbour: getNeighbours())
        {
            if (neighbour.guess != Unknown) 
            {
                count += neighbour.guess;
            }      
        }

        return count;
    }


    public int getNeighbourUnknownCount()
    {
        int count = 0;

        for (Cover neighbour: getNeighbours())
        {
            if (neighbour.guess == Cover.Unknown) 
            {
                count ++;
            }      
        }

        return count;
    }

    public int getNeighbourKnownMinesCount()
    {
        // Both counts come straight from the Square's neighbour states, not from the neighbours'
        // guesses.
        int count = 0; 

        // FIXME this should be only those that are known
        count += square.getNeighbourExplodedCount() + 
                 square.getNeighbourFlagsCount();

        return count;
    }

    public List<Cover> getNeighbours()
    {
        // Null until init has run.
        return neighbours;
    }

    
    public int getNeighbourExplodedCount()
    {
        return square.getNeighbourExplodedCount();
    }

    public int getNeighbourFlagsCount()
    {
        return square.getNeighbourFlagsCount();
    }

    public int getNeighbourHiddenCount()
    {
        return square.getNeighbourHiddenCount();
    }

    public boolean isMissed()
    {
        return square.isMissed();
    }

    public boolean isRevealable()
    {
        return square.isRevealable();
    }

    public int getGuess()
    {
        return guess;
    }

    public void setGuess(int guess)
    {
        this.guess = guess;
    }
   
    public boolean isEmpty()
    {
        return square.isEmpty();
    }
    
    public boolean isExploded()
    {
        return square.isExploded();
    }

    public boolean isFlagged()
    {
        return square.isFlagged();
    }

    public boolean isHidden()
    {
        return square.isHidden();
    }

    public boolean isMisflagged()
    {
        return square.isMisflagged();
    }
    public boolean isRevealed()
    {
        return square.isRevealed();
    }

    public Square getSquare()
    {
        return square;
    }




    public String toString()
    {
        return square.getCoordString();
    }




}
