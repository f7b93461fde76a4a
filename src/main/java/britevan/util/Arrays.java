package britevan.util;

/**
 * Sorting with a britevan Comparator.
 */
public class Arrays
{
    /**
     * Sorts a[from] up to but not including a[to]; equal elements keep their order.
     */
    public static void sort(Object[] a, int from, int to, final Comparator c)
    {
        // The object sort in java.util.Arrays is stable, which is what keeps equal elements in
        // order. This adapter only forwards to the britevan comparator.
        java.util.Arrays.sort(a, from, to, new java.util.Comparator() {
            public int compare(Object o1, Object o2)
            {
                return c.compare(o1, o2);
            }
        });
    }
}
