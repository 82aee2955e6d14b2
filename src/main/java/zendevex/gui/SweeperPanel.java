package zendevex.gui;

import zendevex.core.Square;
import zendevex.core.Sweeper;
import zendevex.core.SweeperHistory;
import zendevex.core.SweeperListener;
import zendevex.solver.Solver;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class SweeperPanel extends JPanel implements MouseListener,
		ActionListener, SweeperListener {

	/** Used to keep track of game. Square objects generated here. */
	private Sweeper sweeper;
	/** Used to analyse the game. */
	private Solver solver;
	/** Representation of the squares, used to respond to mouse events. */
	private SquareButton[][] squareButtons;
	/** True means that the left mouse button is down. */
	private boolean button1Pressed;
	/** Location of last mouse over event. */
	private int x;
	private int y;
	/** True means that a square just exploded. */
	private boolean exploded;
	/** The smiley face. */
	private JButton statusButton;
	private JButton solveButton;
	private JButton replayButton;
	/** Debug information about the square under the mouse. */
	private JLabel debugSweeperLabel = new JLabel();
	private JLabel debugHistoryLabel = new JLabel();
	private PreferencesPanel preferences = new PreferencesPanel(this);
	private JPanel replayPanel;
	// Padding below the replay panel, shown and hidden together with it.
	private Component replayPanelPadding = Box.createVerticalStrut(10);
	private JPanel minePanel;
	private JButton replayStepButton;
	private JButton replayFastForwardButton;
	private JSpinner replayStepSpinner;
	private JButton replayJumpToEndButton;
	private NumberPanel counterPanel;
	private NumberPanel timePanel;
	private SweeperHistory history;
	private static Map<String, Icon> icons;

	// Static initializer: loads all icons from the "images" folder.
	static {
		// Numbered variants are loaded below. Open covers 0 through 24, and misflag starts at 0.
		String[] iconNames = { 
				"hidden", "flag", "misflag", "exploded", "missed",
				"pressed", "facesmile", "faceooh", "faceclock", "facedead",
				"facepirate", "facewin", "fastforward", "playall", "step",
				"time0", "time1", "time2", "time3", "time4", "time5", "time6",
				"time7", "time8", "time9", "time-" };
		icons = new HashMap<String, Icon>();
		for (String iconName : iconNames) {
			icons.put(iconName, createImageIcon(iconName));
		}
		for (String iconName : new String[] {"exploded", "flag" }) {
			for (int i = 1; i <= 3; i++) {
				icons.put(iconName + i, createImageIcon(iconName + i));
			}
		}
		for (String iconName : new String[] {"misflag"}) {
			for (int i = 0; i <= 3; i++) {
				icons.put(iconName + i, createImageIcon(iconName + i));
			}
		}
		for (String iconName : new String[] {"missed" }) {
			for (int i = 1; i <= 3; i++) {
				icons.put(iconName + i, createImageIcon(iconName + i));
			}
		}
		for (String iconName : new String[] {"open"}) {
			for (int i = 0; i <= 24; i++) {
				icons.put(iconName + i, createImageIcon(iconName + i));
			}
		}
	}

	/**
	 * When the resource is missing, getResource gives null and the ImageIcon constructor throws.
	 * The map then holds null under that name, so getIcon prints no warning and returns null, and
	 * getIconSize on it would throw.
	 */
	private static ImageIcon createImageIcon(String iconName) {
		try {
			return new ImageIcon(SweeperPanel.class.getResource("images/"
					+ iconName + ".gif"));
		} catch (NullPointerException e) {
			System.err.println("Cannot find icon: " + iconName + ".gif");
			return null;
		}
	}

	static Dimension getIconSize(Icon icon) {
		return new Dimension(icon.getIconWidth(), icon.getIconHeight());
	}

	static Dimension getIconSize(String name) {
		return getIconSize(getIcon(name));
	}

	static Icon getIcon(String name) {
		if (!icons.containsKey(name))
			System.err.println("Cannot find icon: " + name);
		return icons.get(name);
	}

	public SweeperPanel() {
		add(createScorePanel());
		add(Box.createVerticalStrut(10));
		add(createReplayPanel());
		add(replayPanelPadding);
		add(createMinePanel());

		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createRaisedBevelBorder(), BorderFactory
						.createEmptyBorder(5, 5, 5, 5)));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Must come after the create calls, because reset uses counterPanel, timePanel,
		// replayPanel and minePanel.
		reset(true);
	}

	private void reset(boolean newGame) {
		if (newGame) {
			sweeper = preferences.newMinesweeperModel();
			history = new SweeperHistory(sweeper);
			setReplayPanelVisible(false);
		} else {
			// If !newGame then replay the history.
			sweeper = history.replay();
			preferences.applyCurrentGameOptions(sweeper);
			setReplayPanelVisible(preferences.isReplayEnabled());
		}
		fillMinePanel();
		solver = new Solver(sweeper, this);
		// Listeners are attached to the sweeper created in this reset. Each reset gives a fresh
		// sweeper, so registrations do not pile up.
		sweeper.addSweeperListener(this);
		sweeper.addSweeperListener(history);
		sweeper.addSweeperListener(solver);
		setSolverEnabled(preferences.isSolverEnabled());
		// Reset the internal variables.
		x = 0;
		y = 0;
		button1Pressed = false;
		exploded = false;
		counterPanel.reset();
		timePanel.reset();
		// Reveal the border when the safe border option is on.
		if (sweeper.isSafeBorder())
			sweeper.revealBorder();

		updateChildComponents();
		packFrame();
	}

	public void setApplet() {
		preferences.setApplet();
		reset(true);
	}

	public void setMaxBoardSize(int size) {
		preferences.setMaxBoardSize(size);
		reset(true);
	}

	private JPanel createScorePanel() {
		JPanel scorePanel = new JPanel();
		statusButton = createButton(getIcon("facesmile"),
				getIcon("faceooh"));
		solveButton = createButton(getIcon("facepirate"),
				getIcon("faceooh"));
		replayButton = createButton(getIcon("faceclock"),
				getIcon("faceooh"));
		counterPanel = new NumberPanel();
		timePanel = new NumberPanel();
		scorePanel.setLayout(new BoxLayout(scorePanel, BoxLayout.X_AXIS));
		scorePanel.add(counterPanel);
		scorePanel.add(Box.createGlue());
		scorePanel.add(Box.createHorizontalStrut(10));
		scorePanel.add(statusButton);
		scorePanel.add(Box.createHorizontalStrut(5));
		scorePanel.add(solveButton);
		scorePanel.add(Box.createHorizontalStrut(5));
		scorePanel.add(replayButton);
		scorePanel.add(Box.createHorizontalStrut(10));
		scorePanel.add(Box.createGlue());
		scorePanel.add(timePanel);

		scorePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLoweredBevelBorder(), BorderFactory
						.createEmptyBorder(5, 5, 5, 5)));
		return scorePanel;
	}

	private JPanel createReplayPanel() {
		replayPanel = new JPanel();
		replayStepButton = createButton(getIcon("step"));
		replayFastForwardButton = createButton(getIcon("fastforward"));
		// Defaults to 10, within 1 to 999. The "###" pattern fits the three digits of the maximum.
		replayStepSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 999, 1));
		replayStepSpinner.setEditor(new JSpinner.NumberEditor(replayStepSpinner, "###"));
		replayJumpToEndButton = createButton(getIcon("playall"));
		replayPanel.add(replayStepButton);
		replayPanel.add(replayStepSpinner);
		replayPanel.add(replayFastForwardButton);
		replayPanel.add(replayJumpToEndButton);
		replayPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLoweredBevelBorder(), BorderFactory
						.createEmptyBorder(5, 5, 5, 5)));
		return replayPanel;
	}

	private JButton createButton(Icon icon, Icon pressedIcon) {
		JButton button = createButton(icon);
		button.setPressedIcon(pressedIcon);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		return button;
	}

	private JButton createButton(Icon icon) {
		JButton button = new JButton();
		button.setIcon(icon);
		button.addActionListener(this);
		// The preferred size is the icon size, so the button does not grow beyond its image.
		button.setPreferredSize(getIconSize(icon));
		// Not focusable, so clicks do not pull focus or draw a focus ring.
		button.setFocusable(false);
		return button;
	}

	/** Sets up the initial minePanel GUI. */
	private JPanel createMinePanel() {
		minePanel = new JPanel();
		minePanel.setBorder(BorderFactory.createLoweredBevelBorder());
		return createPaddedPanel(minePanel);
	}
	
	static JPanel createPaddedPanel(JPanel panel) {
		// Wraps the panel in a panel with negative empty insets on top and sides.
		JPanel paddedPanel = new JPanel();
		// Negative insets pull the wrapped panel 5 pixels outward on the top, left and right.
		paddedPanel.setBorder(BorderFactory.createEmptyBorder(-5, -5, 0, -5));
		paddedPanel.add(panel);
		return paddedPanel;
	}

	private void fillMinePanel() {
		minePanel.removeAll();
		minePanel.setLayout(new GridLayout(sweeper.getHeight(), sweeper
				.getWidth()));
		squareButtons = new SquareButton[sweeper.getWidth()][sweeper
				.getHeight()];
		// Rows are added in order, top to bottom, because GridLayout fills left to right, then top
		// to bottom. The array, by contrast, is indexed [x][y].
		for (int y = 0; y < sweeper.getHeight(); y++) {
			for (int x = 0; x < sweeper.getWidth(); x++) {
				squareButtons[x][y] = new SquareButton(x, y, this, sweeper);
				minePanel.add(squareButtons[x][y]);
			}
		}
	}

	// ------------------ Handle events ----------------------

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == statusButton) {
			reset(true);
		} else if (e.getSource() == solveButton) {
			if (sweeper.isRunning()) {
				solver.solve();
			}
		} else if (e.getSource() == replayButton) {
			reset(false);
		} else if (e.getSource() == replayStepButton) {
			history.step();
		} else if (e.getSource() == replayFastForwardButton) {
			// SpinnerNumberModel built from int values holds Integer, so the cast holds.
			int steps = (Integer) replayStepSpinner.getModel().getValue();
			history.fastForward(steps);
		} else if (e.getSource() == replayJumpToEndButton) {
			history.skipToEnd();
		}
		// Every action, including a reset, ends with the panels refreshed.
		updateChildComponents();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		x = ((SquareButton) e.getComponent()).x();
		y = ((SquareButton) e.getComponent()).y();
		// With the left button held, entering a square moves the pressed look onto it.
		squareButtons[x][y].setPressed(button1Pressed);
		writeDebugSweeperLabel();
	}

	public void mouseExited(MouseEvent e) {
		x = ((SquareButton) e.getComponent()).x();
		y = ((SquareButton) e.getComponent()).y();
		squareButtons[x][y].setPressed(false);
	}

	public void mousePressed(MouseEvent e) {
		if (sweeper.isRunning()) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				button1Pressed = true;
			}
			// Only a left press shows the pressed look. A right press leaves button1Pressed false.
			squareButtons[x][y].setPressed(button1Pressed);
			statusButton.setIcon(getIcon("faceooh"));
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (sweeper.isRunning()) {
			// Acts on the square recorded by the last mouseEntered, not on the event's position.
			// Releasing over another square acts on that square.
			Square square = sweeper.getSquare(x, y);
			if (SwingUtilities.isRightMouseButton(e)) { // Right mouse button
				if (square.isHidden() || square.isFlagged()) {
					// Right click on hidden or flagged square, flag it or increment flag number.
					sweeper.flag(square);
				} else if (square.isRevealed()) {
					// Right click on revealed square, analyse it and chord.
					solver.analyseOneSquare(square);
					// The square is analysed before chording, while its neighbours are still
					// unchanged.
					sweeper.chord(square);
				}
			} else if (SwingUtilities.isLeftMouseButton(e)) { // Left mouse button
				sweeper.reveal(square);
				button1Pressed = false;
			}
			if (preferences.isSolverEnabled()) {
				// Reevaluate the solver after each click.
				solver.reevaluate();
			}
			updateChildComponents();
		}
	}

	// ---------------- SweeperListener methods --------------
	
	// Flag change only; mine not revealed.
	public void flag(Square square) {
		squareButtons[square.x][square.y].refreshIcon();
	}

	public void reveal(Square square) {
		// The timer starts at the first reveal, not when the board appears.
		if (!timePanel.isRunning()) {
			timePanel.start();
		}
		getButton(square).refreshIcon();
		if (square.isExploded() || square.isMisflagged()) {
			exploded = true;
		}
	}

	private SquareButton getButton(Square square) {
		return squareButtons[square.x][square.y];
	}

	/** Refreshes the score, number and replay panels and the debug labels. */
	private void updateChildComponents() {
		updateScorePanel();
		updateNumberPanels();
		updateReplayPanel();
		writeDebugSweeperLabel();
		writeDebugHistoryLabel();
	}

	private void updateNumberPanels() {
		if (sweeper.isUsingFlags()) {
			// Number of remaining flags allowed.
			counterPanel.setValue(sweeper.getRemainCount());
		} else {
			// Number of safe squares left to reveal.
			counterPanel.setValue(sweeper.getUnrevealedSquaresCount()
					- sweeper.getMinedSquaresCount() + sweeper.getExplodedSquaresCount());
		}

		// True only in the first update after the game ends, since the timer is stopped here.
		// Every button is then refreshed once, so squares whose state no reveal event reported get
		// redrawn.
		if (timePanel.isRunning() && !sweeper.isRunning()) {
			timePanel.stop();
			// The game has ended: refresh every button once.
			for (int y = 0; y < sweeper.getHeight(); y++) {
				for (int x = 0; x < sweeper.getWidth(); x++) {
					squareButtons[x][y].refreshIcon();
				}
			}
		}
	}

	private void updateScorePanel() {
		if (sweeper.isRunning()) {
			// The exploded flag is used up here. The dead face shows for one update, and a running
			// game returns to the smile on the next one.
			if (exploded) {
				statusButton.setIcon(getIcon("facedead"));
				exploded = false;
			} else {
				statusButton.setIcon(getIcon("facesmile"));
			}
		} else {
			// Permanent statuses.
			if (sweeper.isSolved()) {
				statusButton.setIcon(getIcon("facewin"));
			} else {
				statusButton.setIcon(getIcon("facedead"));
			}
		}
		// solveButton should be disabled if solver is disabled or the game is over.
		solveButton.setEnabled(preferences.isSolverEnabled() && sweeper.isRunning());
	}

	private void updateReplayPanel() {
		if (preferences.isReplayEnabled()) {
			replayButton.setEnabled(history.canReplay());
			replayStepButton.setEnabled(history.isReplaying());
			replayFastForwardButton.setEnabled(history.isReplaying());
			replayJumpToEndButton.setEnabled(history.isReplaying());
		} else {
			replayButton.setEnabled(false);
		}
	}

	/** Shows or hides the replay panel. */
	public void setReplayPanelVisible(boolean replayEnabled) {
		replayPanel.setVisible(replayEnabled);
		replayPanelPadding.setVisible(replayEnabled);
		updateReplayPanel();
		packFrame();
	}

	void setSolverEnabled(boolean solverEnabled) {
		solveButton.setEnabled(solverEnabled);
		// The tool tip switch is shared by the whole application, not just this panel.
		ToolTipManager.sharedInstance().setEnabled(solverEnabled);
		solver.setEnabled(solverEnabled);
	}

	public static String toHTML(String string) {
		// The regex turns each newline into a line break, since a JLabel shows several lines only
		// as HTML.
		return "<html>" + string.replaceAll("\\n", "<br>") + "</html>";
	}

	// ---------------- Stuff for the debug JLabel to write in ------------
	private void writeDebugSweeperLabel() {
		debugSweeperLabel.setText(toHTML(sweeper.printDebugLabel(x, y)));
	}

	public JLabel getDebugSweeperLabel() {
		return debugSweeperLabel;
	}

	private void writeDebugHistoryLabel() {
		debugHistoryLabel.setText(toHTML(history.toString()));
		// Scroll to the current line. 
		preferences.scrollDebugHistoryLabel(debugHistoryLabel.getHeight()
				* history.getNextStepId() / (history.getTotalSteps() + 1));
	}

	public JLabel getDebugHistoryLabel() {
		return debugHistoryLabel;
	}

	// ----------------------- Messages from the GUI --------------------------
	public PreferencesPanel getPreferencesPanel() {
		return preferences;
	}

	/**
	 * Changes whether clicking a revealed square will reveal neighbouring
	 * flagged squares.
	 * 
	 * @param isRevealingFlagged
	 *            True means squares will be automatically revealed on flagged
	 *            neighbouring squares.
	 */
	public void setRevealingFlagged(boolean isRevealingFlagged) {
		sweeper.setRevealingFlagged(isRevealingFlagged);
	}

	/**
	 * Sets whether flags are used and refreshes the panels.
	 * 
	 * This method does not restart the game.
	 */
	public void setUsingFlags(boolean usingFlags) {
		sweeper.setUsingFlags(usingFlags);
		updateChildComponents();
	}

	/**
	 * Sets practice mode on the sweeper.
	 * 
	 * @param practice
	 *            True means practice mode is enabled.
	 */
	public void setPractice(boolean practice) {
		sweeper.setPractice(practice);
	}

	/**
	 * Resizes the enclosing JFrame, if there is one.
	 */
	private void packFrame() {
		// getTopLevelAncestor is null until the panel is in a window, and it is not a JFrame in
		// other containers. The resulting exception is ignored, so nothing is packed then, for
		// example during the constructor.
		try {
			JFrame frame = (JFrame) this.getTopLevelAncestor();
			frame.pack();
		} catch (Exception e) {
			// No enclosing JFrame. Nothing to pack.
		}
	}

}
