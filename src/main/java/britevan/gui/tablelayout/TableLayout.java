package britevan.gui.tablelayout;

/**
 * The clearthought TableLayout, built from float sizes. Sizes follow its rules: -1 fills the
 * remaining space, -2 takes the preferred size, a fraction below 1 is a share of the space and a
 * whole number is pixels. Constraints are given as "col,row" strings or TableLayoutConstraints.
 */
public class TableLayout extends info.clearthought.layout.TableLayout
{
    public TableLayout(float[][] sizes)
    {
        super(toDouble(sizes));
    }

    /**
     * Static because it runs inside the super(...) argument. It copies row by row, so ragged rows
     * keep their lengths, and float to double keeps -1 and -2 exact.
     */
    private static double[][] toDouble(float[][] sizes)
    {
        double[][] result = new double[sizes.length][];
        for (int i = 0; i < sizes.length; i++)
        {
            result[i] = new double[sizes[i].length];
            for (int j = 0; j < sizes[i].length; j++)
                result[i][j] = sizes[i][j];
        }
        return result;
    }
}
