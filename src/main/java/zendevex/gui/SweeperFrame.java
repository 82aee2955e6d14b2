/*
 * Builds the main window around a SweeperPanel and keeps the preferences panel and an AboutPanel
 * in separate unresizable frames, which stay hidden until the Game menu asks for them. Menu items
 * carry action commands that actionPerformed dispatches on, and some get Meta-key accelerators.
 * main sets the screen menu bar property and builds the frame on the Swing event thread.
 */
package zendevex.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class SweeperFrame extends JFrame implements ActionListener
{
    private JFrame preferenceFrame;
    private JFrame aboutFrame;
    
    private SweeperFrame()
    {
        setTitle("Zendevex");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        SweeperPanel sweeperPanel = new SweeperPanel();
        // The preferences panel only gets a JFrame ancestor here, so its later debug-panel toggles
        // can repack this frame.
        preferenceFrame = createUnresizableFrame("Preferences", sweeperPanel.getPreferencesPanel());
        aboutFrame = createUnresizableFrame("About Zendevex", new AboutPanel());

        add(sweeperPanel);
        
        // createWindowsMenuBar installs the bar on this frame itself.
        if (!isOnOSX()) createWindowsMenuBar();
        

        // Packing sizes the window to the panel before it is locked against resizing and shown.
        pack();
        setLocation(600,300);
        setResizable (false);
        setVisible(true);
    }
    
    // Overridable
    protected void quit()
    {
        // Reached from the Exit menu item; this default ends the JVM.
        System.exit(0);
    }
    
    private JFrame createUnresizableFrame (String frameName, JPanel panel)
    {
        JFrame frame = new JFrame();
        frame.setTitle(frameName);
        frame.add(panel);
        frame.pack();
        frame.setResizable(false);
        
        return frame;
    }
    
    private JMenuBar createWindowsMenuBar()
    {
        JMenuBar menubar = new JMenuBar();
        JMenu menu = new JMenu("Game");

        createMenuItem("About Zendevex", "about", menu);
        createMenuItem("Preferences", "preferences", menu);
        createMenuItem("Exit", "exit", menu);

        menubar.add(menu);
        setJMenuBar(menubar);
        
        return menubar;
    }
    
    private JMenuItem createMenuItem (String text, String actionCommand, JMenu menu)
    {
        JMenuItem menuItem = new JMenuItem(text);
        menuItem.setAccelerator(getHotKey(actionCommand));
        menuItem.setActionCommand(actionCommand);
        menuItem.addActionListener(this);
        
        menu.add(menuItem);
        return menuItem;
    }
    
    /**
     * Exit maps to Meta+Q and Preferences to Meta+comma; any other command gets null, so About has
     * no accelerator.
     */
    KeyStroke getHotKey (String actionCommand)
    {
        if      (actionCommand.equals("exit")) return KeyStroke.getKeyStroke(KeyEvent.VK_Q,KeyEvent.META_MASK);
        else if (actionCommand.equals("preferences")) return KeyStroke.getKeyStroke(KeyEvent.VK_COMMA,KeyEvent.META_MASK);
        return null;
    }
    
    
    /**
     * The frames are built once and only shown here; a plain JFrame hides on close by default, so
     * the same frame can be opened again.
     */
    public void actionPerformed (ActionEvent e)
    {
        if (e.getActionCommand().equals("about"))
        {
            aboutFrame.setVisible(true);
        }
        else if (e.getActionCommand().equals("preferences"))
        {
            preferenceFrame.setVisible(true);
        }
        else if (e.getActionCommand().equals("exit"))
        {
            quit();
        }
        
    }
    
    // Always reports a non-OSX platform, so the menu bar is always created
    private boolean isOnOSX()
    {
        return false;
    }
    
    
    public static void main (String[] args)
    {
        // Swing components are built on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable (){ public void run()
        {
            try
            {
                System.setProperty("apple.laf.useScreenMenuBar", "true");
            }
            catch (Exception e)
            {
                // Sets the older property key when setting the first one throws.
                System.setProperty("com.apple.macos.useScreenMenuBar", "true");
            }
            
            new SweeperFrame();
        }});
    }
}
