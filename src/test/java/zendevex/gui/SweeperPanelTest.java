/*
 * Drives a whole SweeperPanel as a user would, clicking squares, buttons and preference boxes, and
 * reads its state back from icons: the squares, the digits of the counter and timer, and the face.
 * Most tests load field3, a 10 by 8 board whose mines are listed in FIELD3_MINES, through the
 * debug option.
 */
package zendevex.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/** Drives a real SweeperPanel with mouse events on its squares and clicks on its buttons. */
class SweeperPanelTest
{
    // the mined squares of field3: x, y, mines
    static final int[][] FIELD3_MINES = { {1, 1, 3}, {8, 2, 2}, {4, 4, 1}, {1, 6, 2}, {7, 6, 3} };

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh panel.
     */
    final SweeperPanel panel = new SweeperPanel();

    /**
     * Walks the component tree depth first, parents before children; tests rely on this order to
     * pick out the counter, the timer and the face.
     */
    static <T> List<T> find(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents())
        {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(find((Container) c, type));
        }
        return found;
    }

    /**
     * Matches on the button's own coordinates and fails loudly when no button has them.
     */
    SquareButton square(int x, int y)
    {
        for (SquareButton b : find(panel, SquareButton.class))
        {
            if (b.x() == x && b.y() == y) return b;
        }
        throw new AssertionError("no square " + x + ", " + y);
    }

    /**
     * Sends enter, press and release in that order with the chosen button; no click event is sent.
     */
    void click(int x, int y, int button)
    {
        SquareButton b = square(x, y);
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, button));
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, button));
    }

    void reveal(int x, int y) { click(x, y, MouseEvent.BUTTON1); }

    void flag(int x, int y) { click(x, y, MouseEvent.BUTTON3); }

    /**
     * Compares by identity, which holds only while getIcon returns the same instance for a given
     * name.
     */
    void assertIcon(String name, int x, int y)
    {
        assertSame(SweeperPanel.getIcon(name), square(x, y).getIcon(), "square " + x + ", " + y);
    }

    /** The digits that a NumberPanel shows. */
    static String shown(NumberPanel number)
    {
        // Maps each digit label back to its character by icon identity, in label order; a label
        // with no digit icon adds nothing, so -5 reads "-05".
        String text = "";
        for (JLabel digit : find(number, JLabel.class))
        {
            for (char c : "0123456789-".toCharArray())
            {
                if (SweeperPanel.getIcon("time" + c) == digit.getIcon()) text += c;
            }
        }
        return text;
    }

    /**
     * The counter is the first NumberPanel found and the timer the second.
     */
    String counter() { return shown(find(panel, NumberPanel.class).get(0)); }

    NumberPanel timer() { return find(panel, NumberPanel.class).get(1); }

    JButton button(String icon)
    {
        for (JButton b : find(panel, JButton.class))
        {
            if (b.getIcon() == SweeperPanel.getIcon(icon)) return b;
        }
        throw new AssertionError("no button " + icon);
    }

    /**
     * The face is the first button found.
     */
    JButton face() { return find(panel, JButton.class).get(0); }

    /**
     * Options are found by action command inside the preferences panel.
     */
    JCheckBox option(String command)
    {
        for (JCheckBox box : find(panel.getPreferencesPanel(), JCheckBox.class))
        {
            if (box.getActionCommand().equals(command)) return box;
        }
        throw new AssertionError("no option " + command);
    }

    JSpinner spinner(int index) { return find(panel.getPreferencesPanel(), JSpinner.class).get(index); }

    JComboBox<?> sizeBox() { return find(panel.getPreferencesPanel(), JComboBox.class).get(0); }

    int squareCount() { return find(panel, SquareButton.class).size(); }

    /**
     * Ticking debugLoadFile and then pressing the face starts a new game on field3: 80 squares and
     * 3+2+1+2+3 = 11 mines.
     */
    void loadField3()
    {
        option("debugLoadFile").doClick();
        face().doClick();
    }

    @Test
    void startsLargeGameWithRevealedBorderAndFullCounter()
    {
        // The default board is 30 by 16 with 198 on the counter; the safe border is opened at the
        // start, so no square in the top or bottom row is hidden.
        assertEquals(30 * 16, squareCount());
        assertEquals("198", counter());
        for (int x = 0; x < 30; x++)
        {
            assertTrue(square(x, 0).getIcon() != SweeperPanel.getIcon("hidden"));
            assertTrue(square(x, 15).getIcon() != SweeperPanel.getIcon("hidden"));
        }
        assertSame(SweeperPanel.getIcon("facesmile"), face().getIcon());
        assertTrue(button("facepirate").isVisible() && button("faceclock").isVisible());
    }

    @Test
    void revealOpensEmptyAreaAndStartsTimer()
    {
        // The timer waits for the first reveal; revealing (4,0) opens a blank area edged with
        // numbers while (0,0) stays hidden.
        loadField3();
        assertFalse(timer().isRunning());
        reveal(4, 0);
        assertIcon("open0", 4, 0);
        assertIcon("open1", 5, 3);
        assertIcon("open2", 7, 1);
        assertIcon("hidden", 0, 0);
        assertTrue(timer().isRunning());
    }

    @Test
    void practiceExplosionShowsDeadFaceOnceAndPlayGoesOn()
    {
        loadField3();
        // In practice mode, (1,1)'s three mines explode, the counter drops from 11 to 8, and the
        // dead face lasts only until the next move.
        reveal(1, 1);
        assertIcon("exploded3", 1, 1);
        assertSame(SweeperPanel.getIcon("facedead"), face().getIcon());
        assertEquals("008", counter());
        reveal(4, 0);
        assertSame(SweeperPanel.getIcon("facesmile"), face().getIcon());
        assertIcon("open0", 4, 0);
    }

    @Test
    void flagCyclesToMaximumAndBackWithCounter()
    {
        loadField3();
        String[] icons = { "flag1", "flag2", "flag3", "hidden" };
        String[] counts = { "010", "009", "008", "011" };
        for (int i = 0; i < 4; i++)
        {
            // (5,5) holds no mine; each right-click adds one flag up to three, and a fourth clears
            // them: 11-1 = 010, 11-2 = 009, 11-3 = 008, then back to 011.
            flag(5, 5);
            assertIcon(icons[i], 5, 5);
            assertEquals(counts[i], counter());
        }
    }

    @Test
    void chordOpensHiddenNeighboursOnceFlagsMatch()
    {
        loadField3();
        // Right-clicking the open (3,3) chords it; with no flag beside it nothing opens, but after
        // one flag on the single-mine (4,4) its hidden neighbours open.
        reveal(3, 3);
        flag(3, 3);
        assertIcon("hidden", 3, 4);
        flag(4, 4);
        flag(3, 3);
        assertIcon("open1", 3, 4);
        assertIcon("open3", 2, 2);
        assertIcon("flag1", 4, 4);
    }

    @Test
    void openingEverySafeSquareWithExactFlagsWins()
    {
        loadField3();
        // Each mine gets as many flags as it holds, then every square still showing hidden is
        // revealed, which skips the flagged ones.
        for (int[] mine : FIELD3_MINES)
        {
            for (int i = 0; i < mine[2]; i++) flag(mine[0], mine[1]);
        }
        for (int x = 0; x < 10; x++)
        {
            for (int y = 0; y < 8; y++)
            {
                if (square(x, y).getIcon() == SweeperPanel.getIcon("hidden")) reveal(x, y);
            }
        }
        assertSame(SweeperPanel.getIcon("facewin"), face().getIcon());
        assertFalse(timer().isRunning());
    }

    @Test
    void explosionWithoutPracticeEndsGameAndShowsMistakes()
    {
        loadField3();
        // This click turns practice off.
        option("practice").doClick();
        // (4,0) holds no mine, so its flag shows as misflag0 once the explosion ends the game; the
        // unflagged (8,2) shows missed2, and later reveals do nothing.
        flag(4, 0);
        reveal(1, 1);
        assertSame(SweeperPanel.getIcon("facedead"), face().getIcon());
        assertIcon("exploded3", 1, 1);
        assertIcon("missed2", 8, 2);
        assertIcon("misflag0", 4, 0);
        assertFalse(timer().isRunning());
        reveal(5, 5);
        assertIcon("hidden", 5, 5);
    }

    @Test
    void faceButtonStartsNewGame()
    {
        loadField3();
        // A second click unticks debugLoadFile, so the face goes back to the default large board.
        flag(5, 5);
        option("debugLoadFile").doClick();
        face().doClick();
        assertEquals(30 * 16, squareCount());
        assertEquals("198", counter());
    }

    @Test
    void currentGameOptions()
    {
        loadField3();
        flag(5, 5);
        // Turning flags off clears the flag on (5,5) and changes what the counter shows;
        // right-clicks do nothing until flags are turned back on.
        option("useFlags").doClick();
        assertIcon("hidden", 5, 5);
        assertEquals("075", counter()); // 80 squares, 5 of them mined
        flag(5, 5);
        assertIcon("hidden", 5, 5);
        option("useFlags").doClick();

        flag(5, 5);
        // By default a reveal on a flagged square is ignored; once revealFlagged is ticked the
        // reveal opens it, and (5,5), having no mine, shows misflag0.
        reveal(5, 5);
        assertIcon("flag1", 5, 5);
        option("revealFlagged").doClick();
        reveal(5, 5);
        assertIcon("misflag0", 5, 5);

        assertFalse(option("solver").isEnabled());
        option("debugPanel").doClick();
        assertTrue(panel.getDebugSweeperLabel().getParent().isVisible());
        // With the debug panel shown, hovering a square writes its coordinates to one label, while
        // the other label lists the history, including the reveal of (5,5).
        SquareButton b = square(3, 2);
        b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
        assertTrue(panel.getDebugSweeperLabel().getText().contains("x = 3   y = 2"));
        assertTrue(panel.getDebugHistoryLabel().getText().contains("reveal (5, 5)"));

        // Turning replay off disables the replay button.
        option("replayEnabled").doClick();
        assertFalse(button("faceclock").isEnabled());
    }

    @Test
    void newGameSettings()
    {
        // Index 0 is the fixed 8 by 8 size, so its spinners are locked.
        JComboBox<?> sizes = sizeBox();
        sizes.setSelectedIndex(0);
        assertEquals(8, spinner(0).getValue());
        assertFalse(spinner(0).isEnabled());
        face().doClick();
        assertEquals(64, squareCount());

        // Index 4 allows custom sizes: the width goes one step up to 9 and the height to 9; the
        // mine spinner is capped at 49 while the safe border is on, rises to 81 with it off, and
        // falls back to 49 when it returns; the board then has 81 squares and 20 mines of at most
        // one each.
        sizes.setSelectedIndex(4);
        assertTrue(spinner(0).isEnabled());
        spinner(0).setValue(spinner(0).getNextValue());
        spinner(1).setValue(9);
        spinner(2).setValue(999);
        assertEquals(49, spinner(2).getValue()); // (9-2) * (9-2) inside the safe border
        option("safeBorder").doClick();
        spinner(2).setValue(81);
        assertEquals(81, spinner(2).getValue());
        option("safeBorder").doClick();
        assertEquals(49, spinner(2).getValue());
        spinner(2).setValue(20);
        spinner(3).setValue(1);
        face().doClick();
        assertEquals(81, squareCount());
        assertEquals("020", counter());

        // Width 1 and height 3 still end in a 64-square board.
        spinner(3).setValue(3);
        spinner(0).setValue(1);
        spinner(1).setValue(3);
        face().doClick();
        assertEquals(64, squareCount());

        // Loading field3 replaces any custom size with its own 80 squares and 11 mines.
        loadField3();
        assertEquals(80, squareCount());
        assertEquals("011", counter());
    }

    @Test
    void replayStepsFastForwardsAndJumpsToTheSameGame()
    {
        // Collects the first four hidden squares inside the border, row by row; the first three
        // get flagged and the fourth revealed, then every icon and the counter are recorded.
        List<int[]> hidden = new ArrayList<int[]>();
        for (int y = 1; y < 15 && hidden.size() < 4; y++)
        {
            for (int x = 1; x < 29 && hidden.size() < 4; x++)
            {
                if (square(x, y).getIcon() == SweeperPanel.getIcon("hidden")) hidden.add(new int[] { x, y });
            }
        }
        assertFalse(button("step").getParent().isVisible());
        for (int i = 0; i < 3; i++) flag(hidden.get(i)[0], hidden.get(i)[1]);
        reveal(hidden.get(3)[0], hidden.get(3)[1]);
        List<Icon> played = new ArrayList<Icon>();
        for (SquareButton b : find(panel, SquareButton.class)) played.add(b.getIcon());
        String count = counter();

        // The clock face rebuilds the board for replay and shows the replay controls; the first
        // step only flags the first square.
        button("faceclock").doClick();
        assertTrue(button("step").getParent().isVisible());
        assertIcon("hidden", hidden.get(0)[0], hidden.get(0)[1]);
        button("step").doClick();
        assertIcon("flag1", hidden.get(0)[0], hidden.get(0)[1]);
        assertIcon("hidden", hidden.get(1)[0], hidden.get(1)[1]);
        // Fast forward plays as many steps as the spinner holds, so 2 flags the next two squares
        // but does not reach the reveal.
        find(button("step").getParent(), JSpinner.class).get(0).setValue(2);
        button("fastforward").doClick();
        assertIcon("flag1", hidden.get(2)[0], hidden.get(2)[1]);
        assertIcon("hidden", hidden.get(3)[0], hidden.get(3)[1]);
        // Play all finishes the replay: the board and the counter match the game as played, and
        // step is disabled.
        button("playall").doClick();
        List<Icon> replayed = new ArrayList<Icon>();
        for (SquareButton b : find(panel, SquareButton.class)) replayed.add(b.getIcon());
        assertEquals(played, replayed);
        assertEquals(count, counter());
        assertFalse(button("step").isEnabled());
    }

    @Test
    void embeddingLimitsTheBoardSizes()
    {
        // Embedded mode keeps only Small, Medium and Custom and starts on a 20 by 12 board; a
        // maximum of 1 drops Medium and falls back to 64 squares.
        panel.setApplet();
        assertEquals(List.of("Small", "Medium", "Custom"), items());
        assertEquals(20 * 12, squareCount());
        panel.setMaxBoardSize(1);
        assertEquals(List.of("Small", "Custom"), items());
        assertEquals(64, squareCount());
    }

    List<Object> items()
    {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < sizeBox().getItemCount(); i++) items.add(sizeBox().getItemAt(i));
        return items;
    }

    @Test
    void numberPanelClampsAndCountsSeconds() throws Exception
    {
        // -5 becomes "005" and then "-05"; -200 and 1500 clamp to -99 and 999; start resets to 0,
        // 1.3 seconds allows exactly one one-second tick, and reset returns to zero.
        NumberPanel number = new NumberPanel();
        number.setValue(-5);
        assertEquals("-05", shown(number));
        number.setValue(-200);
        assertEquals("-99", shown(number));
        number.setValue(1500);
        assertEquals("999", shown(number));
        number.start();
        Thread.sleep(1300);
        number.stop();
        assertEquals("001", shown(number));
        number.reset();
        assertEquals("000", shown(number));
    }
}
