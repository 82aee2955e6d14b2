/*
 * Lets the player set options for the game in play, the size and mine settings for the next game,
 * and whether a debug area showing the SweeperPanel's debug and history labels is visible.
 * Checkbox and combo box events reach actionPerformed, which dispatches on the action command to
 * setters. These store the value and, for options that affect the current game, pass it on to the
 * SweeperPanel. Spinner changes reach stateChanged, which recomputes the ceiling on mined squares.
 * newMinesweeperModel reads the spinners and flags to build a Sweeper. The constructor must build
 * the debug panel before the settings panel, because building the options calls setShowDebugPanel,
 * which uses debugPanel and its scroll bar.
 */
package zendevex.gui;

import zendevex.core.Sweeper;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PreferencesPanel extends JPanel implements ActionListener, ChangeListener
{
    // Three types of option
    // current games (solver, usingFlags, etc)
    // new game (width, height, etc)
    // debug stuff (debug panel shown, test game loading)
    
    
    private static final int GAP = 10;
    
    /**
     * Preset board dimensions and mine counts; toString gives the label shown in the size combo
     * box.
     */
    private static enum BoardSize
    {
        SMALL(8,8,9,"Small"),
            MEDIUM(20,12,49,"Medium"),
            LARGE(30,16,99,"Large"),
            HUGE(80,40,699,"Huge");
        
        private int width;
        private int height;
        private int mines;
        private String label;
        
        BoardSize (int width, int height, int mines, String label)
        {
            this.width = width;
            this.height = height;
            this.mines = mines;
            this.label = label;
        }
        
        public int getWidth (){ return width;}
        public int getHeight(){ return height;}
        public int getMines (){ return mines; }

        public String toString()
        {
            return label;
        }
    }
    
    /**
     * Presets in combo box order, so a combo index below maxBoardSize is also an index into this
     * array; the entry just after them is Custom.
     */
    private static BoardSize[] boardSizes =
    {
        BoardSize.SMALL,
        BoardSize.MEDIUM,
        BoardSize.LARGE,
        BoardSize.HUGE
    };
    
    private SweeperPanel sweeperPanel;
    // The following values are default values.
    // To change whether these features are enabled, use the applet or GUI.
    private boolean solverEnabled = false;
    private boolean revealingFlagged;
    private boolean practice;
    private boolean safeBorder;
    private boolean usingFlags;
    private boolean showDebugPanel = false;
    private boolean replayEnabled;
    /**
     * Index of the chosen preset in boardSizes, or equal to maxBoardSize when Custom is chosen.
     */
    private int boardSize;
    
    /**
     * Number of presets offered; starts at boardSizes.length (4) and can only shrink, through
     * setMaxBoardSize.
     */
    private int maxBoardSize;
    
    private boolean debugLoadFile = false;
    private JPanel debugPanel;
    private JSpinner widthInput;
    private JSpinner heightInput;
    private JSpinner mineCountInput;
    private JSpinner maxMinesPerSquareInput;
    private JComboBox sizeBox;
    private JCheckBox safeBorderBox;
    /**
     * Counts label and control pairs added by the create helpers; each panel builder resets it and
     * passes it to makeCompactGrid as the row count.
     */
    private int springLayoutRowCount;
    private JCheckBox debugEnabledCheckBox;
    private JScrollBar debugHistoryLabelScrollBar;
    
    public PreferencesPanel (SweeperPanel sweeperPanel)
    {
        practice = true;
        revealingFlagged = false;
        safeBorder = true;
        usingFlags = true;
        // Index 2 in boardSizes is LARGE: 30 by 16 with 99 mined squares.
        boardSize = 2; // Large
        replayEnabled = true;
        maxBoardSize = boardSizes.length;
        
        this.sweeperPanel = sweeperPanel;
        
        // Show tooltips instantly instead of waiting for 750 milliseconds.
        ToolTipManager.sharedInstance().setInitialDelay(0);
        
        setLayout (new BoxLayout(this,BoxLayout.PAGE_AXIS));
        debugPanel = createDebugPanel();
        JPanel settingsPanel = createSettingsPanel();
        add(settingsPanel);
        add(debugPanel);
        
    }
    
    private JPanel createDebugPanel()
    {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),BorderFactory.createLoweredBevelBorder()));
        
        panel.setLayout (new GridLayout());
        
        // Show the sweeper's debug information
        panel.add(sweeperPanel.getDebugSweeperLabel());
        
        // Show the move history of the sweeper
        JScrollPane historyPane = new JScrollPane();
        // Kept so that setShowDebugPanel and scrollDebugHistoryLabel can move the history view
        // later.
        debugHistoryLabelScrollBar = historyPane.getVerticalScrollBar();
        historyPane.setPreferredSize(new Dimension(100,100));
        historyPane.setViewportView(sweeperPanel.getDebugHistoryLabel());
        
        panel.add(historyPane);
        
        return panel;
        
        
    }
    
    private JPanel createSettingsPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        
        panel.add(createOptionsPanel());
        panel.add(createNewGamePanel());
        
        return panel;
    }
    
    private JPanel createOptionsPanel()
    {
        // Starts a new row count for this panel's grid.
        springLayoutRowCount = 0;
        
        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Current game"));
        
        JCheckBox solverBox              = createCheckBox(panel,"Use solver",solverEnabled,"solver");
        // The user cannot toggle a disabled checkbox, so solverEnabled keeps its default of false
        // unless setSolverEnabled is called some other way.
        solverBox.setEnabled(false);
        
        createCheckBox(panel,"Practice",practice,"practice");
        createCheckBox(panel,"Use flags",usingFlags,"useFlags");
        createCheckBox(panel,"Reveal flagged squares",revealingFlagged,"revealFlagged");
        
        createCheckBox(panel,"Enable replay",replayEnabled,"replayEnabled");
        debugEnabledCheckBox = createCheckBox(panel,"Show debugging panel",showDebugPanel,"debugPanel");
        // Applies the initial visibility to debugPanel, which the constructor has already built;
        // this panel has no frame yet, so the pack step inside does nothing.
        setShowDebugPanel(showDebugPanel);
        
        
        // Lays out rows of label and control in two columns with GAP margins and half a GAP
        // between rows.
        SpringUtilities.makeCompactGrid(panel,springLayoutRowCount,2,GAP,GAP,GAP,GAP/2);
        
        return panel;
    }
    
    private JPanel createNewGamePanel()
    {
        springLayoutRowCount = 0;
        
        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(BorderFactory.createTitledBorder ("New Game"));
        
        // One slot per offered preset plus a trailing Custom entry; with 4 presets, indices 0 to 3
        // are presets and 4 is Custom.
        String[] sizeStrings = new String[maxBoardSize+1];
        for (int i=0; i<maxBoardSize; i++)
        {
            sizeStrings[i] = boardSizes[i].toString();
        }
        sizeStrings[maxBoardSize] = "Custom";
        sizeBox = createComboBox(panel, "Board size", sizeStrings);
        
        // Spinner limits come from the largest offered preset, for example 80 wide and 40 high
        // with HUGE; the mine spinner starts with a maximum of 1 until setMaxNumberOfMinedSquares
        // raises it.
        widthInput       = createSpinner (panel,"Width", 1,1,boardSizes[maxBoardSize-1].getWidth());
        heightInput      = createSpinner (panel,"Height",1,1,boardSizes[maxBoardSize-1].getHeight());
        mineCountInput   = createSpinner (panel,
                        SweeperPanel.toHTML("Number of mined\nsquares"),     1,1,1);
        safeBorderBox = createCheckBox(panel,"Safe border",safeBorder,"safeBorder");
        createCheckBox(panel,"Load test game",debugLoadFile,"debugLoadFile");
        maxMinesPerSquareInput       = createSpinner (panel,
                        SweeperPanel.toHTML("Max number of\nmines per square"),   3,1,3);
        // Needs every spinner to exist already; setBoardSize then sets width and height, and each
        // change fires stateChanged, which raises the mine ceiling before the preset mine count is
        // written.
        setSafeBorder (safeBorder);
        setBoardSize(boardSize);
        sizeBox.setSelectedIndex(boardSize);
        // Puts the enabled state of the new-game controls in line with the load-test-game flag.
        setDebugLoadFile(debugLoadFile);

        
        SpringUtilities.makeCompactGrid(panel,springLayoutRowCount,2,GAP,GAP,GAP,GAP/2);
        
        return panel;

    }

    /**
     * Cuts the presets to the first two (Small and Medium) and locks the debug panel checkbox.
     */
    void setApplet()
    {
        setMaxBoardSize(2); 
        setDebugPanelEnabled(false);
    }
        
    /**
     * No action command is set, because actionPerformed picks out the combo box by its type.
     */
    private JComboBox createComboBox (JPanel panel, String labelString, String[] options)
    {
        JComboBox box  = new JComboBox (options);
        JLabel label = new JLabel (labelString);
        
        box.addActionListener(this);
        
        label.setLabelFor(box);
        panel.add(label);
        panel.add(box);
        
        springLayoutRowCount++;
        
        return box;

    }
        
    private JSpinner createSpinner (JPanel panel, String labelString,int value, int min, int max)
    {
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(value,min,max, 1));
        JLabel label      = new JLabel (labelString);
        spinner.setEditor(new JSpinner.NumberEditor(spinner, "###")); // plain digits, no grouping separators


        spinner.addChangeListener(this);
        
        label.setLabelFor(spinner);
        panel.add(label);
        panel.add(spinner);
        
        springLayoutRowCount++;
        
        return spinner;

    }
    
    private JTextField createTextField (JPanel panel, String labelString, String text, int columns, String actionCommand)
    {
        JTextField field = new JTextField(text);
        JLabel label = new JLabel (labelString);
        
        field.setActionCommand(actionCommand);
        field.addActionListener(this);
        field.setColumns(columns);

        label.setLabelFor(field);
        panel.add(label);
        panel.add(field);
        
        springLayoutRowCount++;
        
        return field;

    }
    
    private JCheckBox createCheckBox (JPanel panel, String labelString, boolean defaultSelected, String actionCommand)
    {
        JCheckBox cBox = new JCheckBox();
        JLabel label      = new JLabel (labelString);
                
        cBox.setActionCommand(actionCommand);
        cBox.addActionListener(this);
        // Setting the selection programmatically fires no ActionEvent, so the initial values do
        // not run the setters.
        cBox.setSelected(defaultSelected);
        
        label.setLabelFor(cBox);
        panel.add(label);
        panel.add(cBox);
        
        springLayoutRowCount++;
        
        return cBox;

    }

    /**
     * Builds the next game from the spinners, or from a test board when debugLoadFile is set, then
     * applies the current-game flags. The total mine count assumes each mined square holds on
     * average (max+1)/2 mines, using integer division: 99 squares with a maximum of 3 gives 99*4/2
     * = 198; with a maximum of 1 it gives 99; 9 squares with a maximum of 2 gives 27/2 = 13.
     */
    public Sweeper newMinesweeperModel()
    {
        Sweeper sweeper;
        if (!debugLoadFile)
        {
            int width = getIntValue(widthInput);
            int height = getIntValue(heightInput);
            int numberOfMinedSquares = getIntValue(mineCountInput);
            
            int maxMinesPerSquare = getIntValue(maxMinesPerSquareInput);
            int numberOfMines = (numberOfMinedSquares*(maxMinesPerSquare+1))/2;
            
            try
            {
                sweeper = new Sweeper(width,height,numberOfMines,numberOfMinedSquares,safeBorder,maxMinesPerSquare);
            }
            catch (IllegalArgumentException e)
            {
                // When Sweeper rejects the arguments, the spinners are loaded with preset 0
                // (Small) and the method calls itself again with those values.
                setBoardSize(0);
                sweeper = newMinesweeperModel();
            }
        }
        else
        {
            try
            {
                sweeper = Sweeper.loadTestBoard("field3");
            }
            catch (IOException e)
            {
                System.err.println("IOException when reading src/zendevex/core/field1");
                e.printStackTrace(System.err);
                // Clearing the flag makes the recursive call take the spinner branch instead of
                // retrying the file.
                setDebugLoadFile(false);
                sweeper = newMinesweeperModel();
            }

        }
            
    
        // Runs for both the generated and the loaded board.
        applyCurrentGameOptions(sweeper);
        return sweeper;
    }
    
    /**
     * Public so that the current-game flags can also be pushed onto a Sweeper that already exists.
     */
    public void applyCurrentGameOptions(Sweeper sweeper)
    {
        sweeper.setRevealingFlagged(revealingFlagged);
        sweeper.setPractice        (practice);
        sweeper.setUsingFlags      (usingFlags);        
    }
    
    private int getIntValue(JSpinner spinner)
    {
        // The spinner models hold Numbers, so the value is unboxed through Number.
        return ((Number)(spinner.getModel().getValue())).intValue();    
    }
    
    /**
     * Checkbox events are told apart by the action command that createCheckBox set; an unknown
     * command is ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() instanceof JCheckBox)
        {
            boolean selected = ((JCheckBox)e.getSource()).isSelected();
            
            if (e.getActionCommand().equals("solver"))
            {
                setSolverEnabled(selected);
            }
            else if (e.getActionCommand().equals("revealFlagged"))
            {
                setRevealingFlagged(selected);
            }   
            else if (e.getActionCommand().equals("practice"))
            {
                setPractice(selected);
            }
            else if (e.getActionCommand().equals("useFlags"))
            {
                setUseFlags(selected);
            }
            else if (e.getActionCommand().equals("safeBorder"))
            {
                setSafeBorder (selected);
            }
            else if (e.getActionCommand().equals("debugPanel"))
            {
                setShowDebugPanel (selected);
            }
            else if (e.getActionCommand().equals("debugLoadFile"))
            {
                setDebugLoadFile(selected);
            }
            else if (e.getActionCommand().equals("replayEnabled"))
            {
                setReplayEnabled(selected);
            }
                
        }
        else if (e.getSource() instanceof JComboBox)
        {
            // The last index in the list is Custom, which setBoardSize turns into maxBoardSize.
            int index = ((JComboBox)e.getSource()).getSelectedIndex();
            setBoardSize (index);
        }
    }
    
    private void setPractice(boolean practice)
    {
        this.practice = practice;
        sweeperPanel.setPractice (practice);
    }
    
    private void setUseFlags(boolean usingFlags)
    {
        this.usingFlags = usingFlags;
        sweeperPanel.setUsingFlags (usingFlags);
    }

    public boolean isSolverEnabled(){ return solverEnabled; }

    private void setSolverEnabled(boolean solverEnabled)
    {
        this.solverEnabled = solverEnabled;
        sweeperPanel.setSolverEnabled(solverEnabled);
    }
    
    private void setRevealingFlagged(boolean revealingFlagged)
    {
        this.revealingFlagged = revealingFlagged;
        sweeperPanel.setRevealingFlagged(revealingFlagged);
    }
    
    /**
     * Sweeper.getMaxNumberOfMinedSquares takes safeBorder as input, so a change here has to
     * recompute the mine ceiling.
     */
    private void setSafeBorder (boolean safeBorder)
    {
        this.safeBorder = safeBorder;
        setMaxNumberOfMinedSquares();
    }
    
    /**
     * Any of the four spinners, including the mine spinner itself, leads here and recomputes the
     * ceiling from the current width and height.
     */
    public void stateChanged(ChangeEvent e)
    {
        setMaxNumberOfMinedSquares();
    }
    
    /**
     * Only shrinks the preset list; a value not below maxBoardSize returns at once. With 2, items
     * 3 and 2 (Huge, Large) are removed from the end down, leaving Small, Medium and Custom, and
     * the spinner limits drop to MEDIUM's 20 by 12. maxBoardSize is updated before setBoardSize
     * runs, so a stored boardSize of 2 now counts as Custom, with the spinners unlocked.
     */
    void setMaxBoardSize (int maxsize)
    {
        if (maxsize < maxBoardSize)
        {
            for (int i=maxBoardSize-1; i>=maxsize; i--)
            {
                sizeBox.removeItemAt(i);
            }
        }
        else return;
        
        SpinnerNumberModel snm = (SpinnerNumberModel)heightInput.getModel();
        snm.setMaximum(boardSizes[maxsize-1].getHeight());
        snm = (SpinnerNumberModel)widthInput.getModel();
        snm.setMaximum(boardSizes[maxsize-1].getWidth());
        
        setMaxNumberOfMinedSquares();
        maxBoardSize = maxsize;
        setBoardSize(boardSize);
    }
    
    /**
     * Caps the mine spinner at what Sweeper allows for the current width, height and safe border,
     * and pulls the current value down if it is now over the cap.
     */
    private void setMaxNumberOfMinedSquares()
    {
        int width     = getIntValue(widthInput);
        int height    = getIntValue(heightInput);
        int maxNumberOfMinedSquares = Sweeper.getMaxNumberOfMinedSquares (width,height,safeBorder);
        SpinnerNumberModel snm = (SpinnerNumberModel)mineCountInput.getModel();
        snm.setMaximum(maxNumberOfMinedSquares);
        if (getIntValue(mineCountInput)>maxNumberOfMinedSquares)
            snm.setValue(maxNumberOfMinedSquares);
  
    }
    
    /**
     * A preset index writes its values into the spinners and locks them. Any index at or past
     * maxBoardSize is clamped to the Custom index and unlocks the spinners, keeping their current
     * values. A negative index changes nothing but is still stored.
     */
    private void setBoardSize(int index)
    {
        if (index >=0 && index < maxBoardSize)
        {
            widthInput.setValue(boardSizes[index].getWidth());
            heightInput.setValue(boardSizes[index].getHeight());
            mineCountInput.setValue(boardSizes[index].getMines());
            setSpinnersEnabled(false);
        }
        else if (index >= maxBoardSize)
        {
            index = maxBoardSize;
            setSpinnersEnabled(true);
        }
        boardSize = index;
    }
    
    private void setSpinnersEnabled(boolean enabled)
    {
        widthInput.setEnabled(enabled);
        heightInput.setEnabled(enabled);
        mineCountInput.setEnabled(enabled);
    }
    
    /**
     * Turning the flag off leaves the width, height and mine spinners as they were; their enabled
     * state follows the next setBoardSize call.
     */
    private void setDebugLoadFile(boolean debugLoadFile)
    {
        this.debugLoadFile = debugLoadFile;
        if (debugLoadFile)
        {
            sizeBox.setEnabled(false);
            safeBorderBox.setEnabled(false);
            setSpinnersEnabled(false);
            maxMinesPerSquareInput.setEnabled(false);
        }
        else
        {
            sizeBox.setEnabled(true);
            safeBorderBox.setEnabled(true);
            maxMinesPerSquareInput.setEnabled(true);
        }
    }
    
    private void setShowDebugPanel(boolean showDebugPanel)
    {
        this.showDebugPanel = showDebugPanel;
        debugPanel.setVisible(showDebugPanel);
        debugHistoryLabelScrollBar.setValue(999);
        // getTopLevelAncestor is null while the panel is still being built, and other containers
        // are not JFrames; any exception just skips the repack.
        try
        {
            JFrame frame = (JFrame)getTopLevelAncestor();
            frame.pack();
        }
        catch (Exception e)
        {}
        
    }

    void scrollDebugHistoryLabel(int height)
    {
        debugHistoryLabelScrollBar.setValue(height);
    }
    
    /**
     * Only locks the checkbox; the panel's current visibility is left unchanged.
     */
    private void setDebugPanelEnabled (boolean enabled)
    {
        debugEnabledCheckBox.setEnabled(enabled);
    }

    
    public boolean isReplayEnabled ()
    {
        return replayEnabled;
    }
    
    /**
     * Also shows or hides the replay panel at once through the SweeperPanel.
     */
    private void setReplayEnabled (boolean replayEnabled)
    {
        this.replayEnabled = replayEnabled;
        sweeperPanel.setReplayPanelVisible(replayEnabled);
        
    }
    
}
