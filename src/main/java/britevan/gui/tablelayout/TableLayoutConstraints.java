package britevan.gui.tablelayout;

/**
 * Constraints for TableLayout: a single cell or a span of cells, filling them fully.
 */
public class TableLayoutConstraints extends info.clearthought.layout.TableLayoutConstraints
{
    private TableLayoutConstraints(int col1, int row1, int col2, int row2)
    {
        // Both alignments are FULL; col2 and row2 are inclusive, so newCell covers exactly one
        // cell.
        super(col1, row1, col2, row2, FULL, FULL);
    }

    public static TableLayoutConstraints newCell(int col, int row)
    {
        return new TableLayoutConstraints(col, row, col, row);
    }

    public static TableLayoutConstraints newSpan(int col1, int row1, int col2, int row2)
    {
        return new TableLayoutConstraints(col1, row1, col2, row2);
    }
}
