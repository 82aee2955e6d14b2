/*
 * Fills the About window with one label giving the game's name and its rule.
 */
package zendevex.gui;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Body of the About window.
 */
public class AboutPanel extends JPanel
{
    public AboutPanel()
    {
        // Leaves a ten-pixel empty margin on all four sides.
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(new JLabel(SweeperPanel.toHTML("Zendevex\nA mine-sweeping game where a square can hold up to three mines.")));
    }
}
