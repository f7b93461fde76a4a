package britevan.util.chanstd;

/**
 * The frequency lies in no channel of the band.
 */
public class InvalidFrequencyException extends Exception
{
    /**
     * A checked exception, so callers converting a frequency must handle it.
     */
    public InvalidFrequencyException(String message)
    {
        super(message);
    }
}
