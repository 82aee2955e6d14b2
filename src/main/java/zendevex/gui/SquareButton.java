/*
 * Draws one board square as an icon label for the Square at (x, y) of a given Sweeper, with
 * SweeperPanel supplying icons by name and acting as its mouse listener. refreshIcon tests the
 * square's states in a fixed order and uses the first match. When the sweeper allows more than one
 * mine per square, icon names take a count suffix. setPressed shows the pressed look only on
 * revealable squares.
 */
package zendevex.gui;

import zendevex.core.Square;
import zendevex.core.Sweeper;

import javax.swing.JLabel;

public class SquareButton extends JLabel
{
    private Square square;
    private Sweeper sweeper;
    
    /**
     * Every button starts hidden and takes the hidden icon's size as its preferred size.
     */
    SquareButton (int x, int y, SweeperPanel sweeperPanel, Sweeper mineSweeper)
    {
        sweeper = mineSweeper;
        square = sweeper.getSquare(x,y);
        
        setPreferredSize(SweeperPanel.getIconSize("hidden"));
        setIcon(SweeperPanel.getIcon("hidden"));
        addMouseListener(sweeperPanel);
    }
        
    /**
     * Builds the icon name from the state plus, where needed, a count: a revealed square with 3
     * mined neighbours shows "open3".
     */
    void refreshIcon()
    {
        if (sweeper.getMaxMinesPerSquare() == 1)
        {
            if      (square.isMissed()  ) setIcon(SweeperPanel.getIcon("missed"));
            else if (square.isHidden()  ) setIcon(SweeperPanel.getIcon("hidden"));
            else if (square.isFlagged() ) setIcon(SweeperPanel.getIcon("flag"  ));
            else if (square.isExploded()) setIcon(SweeperPanel.getIcon("exploded"));
    
            else if (square.isRevealed())
                setIcon(SweeperPanel.getIcon("open" + sweeper.getNeighbourMineCount(square)));
            
            else if (square.isMisflagged()) setIcon(SweeperPanel.getIcon("misflag"));
        }
        else // Square can have multiple mines
        {
            
            if      (square.isMissed()  ) setIcon(SweeperPanel.getIcon("missed" + sweeper.getMines(square)));
            else if (square.isHidden()  ) setIcon(SweeperPanel.getIcon("hidden"));
            else if (square.isFlagged() ) setIcon(SweeperPanel.getIcon("flag"   + sweeper.getFlags(square)));
            
            else if (square.isExploded())
            {
                // An exploded square shows its mine count, for example "exploded2", when it has no
                // flags or exactly as many flags as mines; otherwise, such as 1 flag on a 3-mine
                // square, it shows "misflag3".
                if (  sweeper.getFlags(square) == 0
                   || sweeper.getFlags(square) == sweeper.getMines(square))
                {
                    setIcon(SweeperPanel.getIcon("exploded" + sweeper.getMines(square)));
                }
                else
                {
                    setIcon(SweeperPanel.getIcon("misflag" + sweeper.getMines(square)));
                }
            }
            else if (square.isRevealed())
                setIcon(SweeperPanel.getIcon("open" + sweeper.getNeighbourMineCount(square)));
            
            else if (square.isMisflagged()) setIcon(SweeperPanel.getIcon("misflag" + sweeper.getMines(square)));
        }
        
    }
    
    void setPressed(boolean pressed)
    {
        if (square.isRevealable())
        {
            if (pressed)
            {
                setIcon(SweeperPanel.getIcon("pressed"));
            }
            else
            {
                // On release, the state icon comes back, since a press may not have changed the
                // square.
                refreshIcon();
            }
        }
    }
    
    
    int x()
    {
        return square.x;
    }

    int y()
    {
        return square.y;
    }
}
