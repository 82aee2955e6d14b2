/*
 * Deduces mine locations on a Sweeper board by keeping a Cover per square, indexed [x][y], and
 * propagating counting rules between them. The constructor builds all covers before calling init
 * on any, since init looks up neighbour covers through covers(Square). reevaluate resets every
 * cover's guess from the board state and then applies guessNeighbours until nothing changes; solve
 * wraps that with flagging and chording on the Sweeper, repeating until a full pass changes
 * nothing. getTip exposes a cover's guess as text, with "-" for undecided.
 */
package zendevex.solver;

import zendevex.core.Square;
import zendevex.core.Sweeper;
import zendevex.core.SweeperListener;
import zendevex.gui.SweeperPanel;

public class Solver implements SweeperListener
{
    private static final int Unknown = -1;
    private static final String UnknownString = "-";

    private Cover[][] covers;
    
    private final Sweeper sweeper;

    private final int width;
    private final int height;

    /**
     * Only checked by analyseOneSquare, so disabling stops this class flagging squares but not
     * guessing or chording.
     */
    private boolean enabled;

    public Solver(Sweeper sweeper, SweeperPanel panel)
    {
        this.sweeper = sweeper;
        width = sweeper.getWidth();
        height = sweeper.getHeight();

        covers = new Cover[width][height];

        for (int y=0; y < height; y++)
        {
            for (int x=0; x < width; x++)
            {
                covers[x][y] = new Cover(sweeper.getSquare(x, y), this);
            }
        }

        // Second pass: every cover must already exist before any init runs, or the neighbour lists
        // would pick up null entries.
        for (int y=0; y < height; y++)
        {
            for (int x=0; x < width; x++)
            {
                covers[x][y].init();
            }
        }
        
        enabled = true;

    }

    public int getGuess(Square square)
    {
        return covers(square).guess();
    }

    public String getTip(Square square)
    {
        if (getGuess(square) == Unknown)
        {
            return UnknownString;
        }
        else
        {
            return Integer.toString(getGuess(square));
        }
    }

    Cover getCover(Square square)
    {
        return covers(square);
    }

    Cover covers(Square square)
    {
        return covers[square.x][square.y];
    }


    void guess(Cover square, int guess)
    {
        square.setGuess(guess);
    }



    public void reveal(Square square)
    {
    }

    public void flag(Square square)
    {
        sweeper.getFlags(square);
    }

    public void guess(Square square)
    {
    }


    /**
     * FIXME need to work in opposite direction too!  i.e. if one particular
     * square is guessed but none of its neighbours are 'certain', then reduce
     * their probabilities.
     */
    public void reevaluate()
    {
        boolean changed = false;

        // This pass rebuilds all guesses from scratch so results from an earlier call do not carry
        // over; a hidden cell becomes Unknown and cells in the other listed states take a value
        // from the Sweeper.
        for (int y=0; y < height; y++)
        {
            for (int x=0; x < width; x++)
            {
                Cover square = covers[x][y];

                if (square.isHidden())
                {
                    guess(square, Solver.Unknown);
                }
                else if (square.isFlagged())
                {
                    guess(square, sweeper.getFlags(square.getSquare()));
                }
                else if (square.isRevealed() || square.isMisflagged() || square.isExploded() )
                {
                    guess(square, sweeper.getMines(square.getSquare()));
                }
            }
        }
        
        // Repeats until a pass changes nothing; this ends because each change turns an Unknown
        // hidden cover into 0 or 1 and nothing in the loop sets a guess back to Unknown.
        while (true)
        {
            changed = false;

            for (int y=0; y < height; y++)
            {
                for (int x=0; x < width; x++)
                {
                    Cover square = covers[x][y];

                    if (square.isRevealed())
                    {
                        changed |= guessNeighbours(square);
                    }
                }
            }

            if (!changed)
            {
                break;
            }
        }
    }

    public boolean flagNeighbours(Square square)
    {
        // FIXME decouple these?
        return analyseOneSquare(square);
    }

    public boolean analyseOneSquare(Square s)
    {
        boolean changed = false;

        if (enabled)
        {
            Cover square = covers(s);

            // Applies when every hidden, flagged or exploded neighbour is needed to reach the mine
            // count, e.g. a count of 3 with one flag and two hidden neighbours flags both hidden
            // ones.
            if (
            (square.isRevealed())
            &&
            square.getNeighbourMineCount() == 
            square.getNeighbourHiddenCount() + 
            square.getNeighbourFlagsCount() + 
            square.getNeighbourExplodedCount() )
            {
                for (Square neighbour: s.getNeighbours())
                {
                    if (neighbour.isHidden())
                    {
                        // Counts as a change only when the Sweeper's flag call reports one.
                        changed |= sweeper.flag(neighbour);
                    }
                }
            }
        }

        return changed;
    }


    boolean guessNeighbours(Cover square)
    {
        boolean changed = false;

        if (square.isRevealed())
        {
            // all mines around this square are accounted for: the unknown neighbours are safe
            if (square.getNeighbourGuessesCount() == sweeper.getNeighbourMineCount(square.getSquare()))
            {
                // For example a count of 2 with two neighbours already guessed 1 marks every
                // remaining undecided hidden neighbour 0.
                for (Cover neighbour: square.getNeighbours())
                {
                    // Only undecided hidden cells are changed, so revisiting a square does not
                    // report the same change twice.
                    if (neighbour.isHidden() && neighbour.getGuess() == Unknown)
                    {
                        changed = true;
                        guess(neighbour, 0);
                    }
                }
            }
            
            // every unknown neighbour is needed to reach the mine count: they are all mines
            else if (
                square.getNeighbourUnknownCount() + square.getNeighbourGuessesCount() ==
                sweeper.getNeighbourMineCount(square.getSquare()) )
            {
                // E.g. a count of 3, guesses summing to 1 and two undecided neighbours give 2 + 1
                // == 3, so both become 1.
                for (Cover neighbour: square.getNeighbours())
                {
                    if (neighbour.isHidden() && neighbour.getGuess() == Unknown)
                    {
                        changed = true;
                        guess(neighbour, 1);
                    }
                }
            }
        }

        return changed;
    }

    public void solve()
    {
        boolean changed = false;

        while (true)
        {
            changed = false;
            // Guesses are rebuilt each pass because the flagging and chording below change the
            // board they depend on.
            reevaluate();  

            for (int y=0; y < height; y++)
            {
                for (int x=0; x < width; x++)
                {
                    Cover square = covers[x][y];
                    changed |= guessNeighbours(square);
                }
            }

            for (int y=0; y < height; y++)
            {
                for (int x=0; x < width; x++)
                {
                    Cover square = covers[x][y];
                    changed |= analyseOneSquare(square.getSquare());
                }
            }

            for (int y=0; y < height; y++)
            {
                for (int x=0; x < width; x++)
                {
                    Cover square = covers[x][y];
                    // Chording is left to the Sweeper; its boolean result joins the change flag
                    // that keeps the loop running.
                    changed |= sweeper.chord(square.getSquare());
                }
            }


            if (!changed)
            {
                break;
            }
        }
    }

    Sweeper getSweeper()
    {
        return sweeper;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
