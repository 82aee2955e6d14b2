package zendevex.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Shows a number from -99 to 999 as three digit images. As a timer it counts whole seconds up
 * from 0 between start and stop.
 */
public class NumberPanel extends JPanel implements ActionListener
{
    private JLabel[] digits = new JLabel[3];
    private Timer timer = new Timer(1000, this);
    private int value;

    public NumberPanel()
    {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        for (int i = 0; i < digits.length; i++)
        {
            digits[i] = new JLabel();
            add(digits[i]);
        }
        setValue(0);
    }

    /**
     * A value that does not fit in three places shows the nearest one that does.
     */
    public void setValue(int value)
    {
        this.value = Math.max(-99, Math.min(999, value));
        String text = String.format("%03d", Math.abs(this.value));
        if (this.value < 0)
        {
            text = "-" + text.substring(1);
        }
        for (int i = 0; i < digits.length; i++)
        {
            digits[i].setIcon(SweeperPanel.getIcon("time" + text.charAt(i)));
        }
    }

    public void reset()
    {
        timer.stop();
        setValue(0);
    }

    public void start()
    {
        setValue(0);
        timer.start();
    }

    public void stop()
    {
        timer.stop();
    }

    public boolean isRunning()
    {
        return timer.isRunning();
    }

    /** One second has passed. */
    public void actionPerformed(ActionEvent e)
    {
        setValue(value + 1);
    }
}
