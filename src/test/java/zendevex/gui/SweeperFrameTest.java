/*
 * Starts the game window through main, then clicks its Game menu items on the event thread to open
 * the About and Preferences windows.
 */
package zendevex.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Starts the window as main does and uses its Game menu. */
class SweeperFrameTest
{
    /**
     * Finds a visible frame by its exact title, or returns null.
     */
    static JFrame visibleFrame(String title)
    {
        for (Frame frame : Frame.getFrames())
        {
            if (frame.isVisible() && frame.getTitle().equals(title)) return (JFrame) frame;
        }
        return null;
    }

    @AfterEach
    void closeWindows()
    {
        // Disposes every frame so that windows from one test do not linger into the next.
        for (Frame frame : Frame.getFrames()) frame.dispose();
    }

    @Test
    void menuOpensAboutAndPreferencesWindows() throws Exception
    {
        SweeperFrame.main(new String[0]);
        // Waits until events queued before this one, including any that main posted, have run.
        SwingUtilities.invokeAndWait(() -> { });
        JFrame frame = visibleFrame("Zendevex");
        assertEquals(1, SweeperPanelTest.find(frame.getContentPane(), SweeperPanel.class).size());
        // Game menu items in order: About, Preferences, Exit.
        JMenu game = frame.getJMenuBar().getMenu(0);
        assertEquals("Game", game.getText());
        assertEquals("Exit", game.getItem(2).getText());

        SwingUtilities.invokeAndWait(() -> game.getItem(0).doClick());
        assertNotNull(visibleFrame("About Zendevex"));
        SwingUtilities.invokeAndWait(() -> game.getItem(1).doClick());
        JFrame preferences = visibleFrame("Preferences");
        assertEquals(1, SweeperPanelTest.find(preferences.getContentPane(), PreferencesPanel.class).size());
    }
}
