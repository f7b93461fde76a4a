package britevan.util.chanstd;

/**
 * The channel number is outside every segment of the band.
 */
public class InvalidChannelException extends Exception
{
    /**
     * A checked exception, so callers converting a channel number must handle it.
     */
    public InvalidChannelException(String message)
    {
        super(message);
    }
}
