package zendevex.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid layout helper for panels that use SpringLayout.
 */
public class SpringUtilities
{
    /**
     * Lays out the children of parent, added row by row, as rows x cols cells: each column as
     * wide as its widest cell, each row as tall as its tallest, initialX and initialY in from the
     * top-left edge and xPad and yPad between cells. The parent's own size is set to fit them.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad)
    {
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int col = 0; col < cols; col++)
        {
            Spring width = Spring.constant(0);
            for (int row = 0; row < rows; row++)
            {
                width = Spring.max(width, cell(parent, layout, row, col, cols).getWidth());
            }
            for (int row = 0; row < rows; row++)
            {
                SpringLayout.Constraints constraints = cell(parent, layout, row, col, cols);
                constraints.setX(x);
                constraints.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(col < cols - 1 ? xPad : initialX)));
        }

        Spring y = Spring.constant(initialY);
        for (int row = 0; row < rows; row++)
        {
            Spring height = Spring.constant(0);
            for (int col = 0; col < cols; col++)
            {
                height = Spring.max(height, cell(parent, layout, row, col, cols).getHeight());
            }
            for (int col = 0; col < cols; col++)
            {
                SpringLayout.Constraints constraints = cell(parent, layout, row, col, cols);
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(row < rows - 1 ? yPad : initialY)));
        }

        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        parentConstraints.setConstraint(SpringLayout.EAST, x);
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
    }

    private static SpringLayout.Constraints cell(Container parent, SpringLayout layout, int row, int col, int cols)
    {
        Component component = parent.getComponent(row * cols + col);
        return layout.getConstraints(component);
    }
}
