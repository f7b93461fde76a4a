package britevan.util.chanstd;

/**
 * No band has the index or name asked for.
 */
public class BandNotFoundException extends Exception
{
    /**
     * A checked exception, so every band lookup by index or name has to handle the miss.
     */
    public BandNotFoundException(String message)
    {
        super(message);
    }
}
