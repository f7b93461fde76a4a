package britevan.util;

/**
 * Orders two objects for Arrays.sort: negative, zero or positive as o1 comes before, with or
 * after o2.
 */
public interface Comparator
{
    /**
     * Results must be consistent: swapping the arguments flips the sign. If they are not, the sort
     * may throw.
     */
    int compare(Object o1, Object o2);
}
