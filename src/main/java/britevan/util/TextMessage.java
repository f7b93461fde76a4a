package britevan.util;

/**
 * The longer messages shown in message screens, as HTML for the HTML renderer, from the alltext
 * bundle.
 */
public final class TextMessage
{
    /**
     * Each text is looked up once, when this class is first used, and then kept in the constant.
     */
    public static final String BATTERY_RECONDITION = Text.get("TEXT_MESSAGE_BATTERY_RECONDITION");
    public static final String MEDIA_CARD_FORMAT_CONFIRM = Text.get("TEXT_MESSAGE_MEDIA_CARD_FORMAT_CONFIRM");
    public static final String MEDIA_DATA_SAVE_NOT_SUPPORTED = Text.get("TEXT_MESSAGE_MEDIA_DATA_SAVE_NOT_SUPPORTED");
    public static final String MEDIA_DATA_SAVE_PENDING = Text.get("TEXT_MESSAGE_MEDIA_DATA_SAVE_PENDING");
    public static final String MEDIA_SCREEN_SAVE_PENDING = Text.get("TEXT_MESSAGE_MEDIA_SCREEN_SAVE_PENDING");
    public static final String SCREEN_SYSTEM_SETTINGS_DELETE_CONFIRM = Text.get("TEXT_MESSAGE_SCREEN_SYSTEM_SETTINGS_DELETE_CONFIRM");
}
