package britevan.util;

import java.awt.Dimension;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

/**
 *  Various utility functions which are only used by classes in the client UI
 *  package.
 */
public class UIHelper
{
  private final static int[] TENS =
  {
    1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000
  };
  private final static int WINDOW_BORDER_WIDTH = 4;
  private final static int WINDOW_TITLEBAR_HEIGHT = 20;

  /**
   * valueThousands is the value times 1000. For example, 12345 with 2 places rounds to 12350 and
   * prints "12.35". More than 3 places pads with zeros, so 4 places prints "12.3450".
   */
  public static String formatFixed(int valueThousands, int decimalPlaces)
  {
    // Twelve chars hold the sign, ten digits, and the point. Padding beyond 3 decimals can
    // overflow the buffer.
    char[] buf = new char[12];
    int pos = 0;
    long d;
    long thouDisplay;

    // set thouDisplay value

    thouDisplay = roundThousandScaledValue(valueThousands, decimalPlaces);

    // set sign
    if (valueThousands < 0)
    {
      buf[pos++] = '-';
    }

    // start to set digits
    int thisDecimalPlace;

    if (decimalPlaces > 3)
    {
      thisDecimalPlace = 3;
    }
    else
    {
      thisDecimalPlace = decimalPlaces;
    }
    // leading zeros are skipped
    int firstDigit = 9;
    // Digits below this index are cut off; 2 decimals stops at the tens of thousandths.
    int lastDigit = 3 - thisDecimalPlace;
    boolean firstDisplay = true;

    for (int i = firstDigit; i >= lastDigit; i--)
    {
      d = (thouDisplay / TENS[i]) % 10;
      if (firstDisplay)
      {
        if (d != 0)
        {
          firstDisplay = false;
        }
        else
        {
          // it's a zero
          if (i == 3)
          {
            // we need at least one zero to show if all digits are zeros
            buf[pos++] = '0';
            firstDisplay = false;
          }
          continue;
        }
      }
      if (i == 2)
      {
        buf[pos++] = '.';
      }
      // Remainders of a negative value are negative, so the sign is dropped here and added once
      // above.
      buf[pos++] = (char) ('0' + (d < 0 ? -d : d));
    }

    // fill in zeros for decimal places beyond the available precision
    for (int i = thisDecimalPlace; i < decimalPlaces; i++)
    {
      buf[pos++] = '0';
    }
    return new String(buf, 0, pos);
  }

  /**
   * The value is scaled by 10^powerChipsToThousands. For example, 1234 with power 2 and 1 place
   * rounds to 1239 and prints "12.3".
   */
  public static String formatFixedByPower(int value, int decimalPlaces, int powerChipsToThousands)
  {
    char[] buf = new char[12];
    int pos = 0;
    long d;
    long scaledDisplay;

    // set scaledDisplay value

    scaledDisplay = roundScaledValue(value, decimalPlaces, powerChipsToThousands);

    // set sign
    if (value < 0)
    {
      buf[pos++] = '-';
    }

    // start to set digits
    int thisDecimalPlace;

    if (decimalPlaces > powerChipsToThousands)
    {
      thisDecimalPlace = powerChipsToThousands;
    }
    else
    {
      thisDecimalPlace = decimalPlaces;
    }
    // leading zeros are skipped
    int firstDigit = 9;
    // TENS holds only ten entries, so power must be between 0 and 9.
    int lastDigit = powerChipsToThousands - thisDecimalPlace;
    boolean firstDisplay = true;

    for (int i = firstDigit; i >= lastDigit; i--)
    {
      d = (scaledDisplay / TENS[i]) % 10;
      if (firstDisplay)
      {
        if (d != 0)
        {
          firstDisplay = false;
        }
        else
        {
          // it's a zero
          if (i == powerChipsToThousands)
          {
            // we need at least one zero to show if all digits are zeros
            buf[pos++] = '0';
            firstDisplay = false;
          }
          continue;
        }
      }
      if (i == powerChipsToThousands - 1)
      {
        buf[pos++] = '.';
      }
      buf[pos++] = (char) ('0' + (d < 0 ? -d : d));
    }

    // set the decimalPoint if in "integer mode" but decimal places requested
    if (powerChipsToThousands == 0 && decimalPlaces > 0)
    {
      buf[pos++] = '.';
    }

    // fill in zeros for decimal places beyond the available precision
    for (int i = thisDecimalPlace; i < decimalPlaces; i++)
    {
      buf[pos++] = '0';
    }
    return new String(buf, 0, pos);
  }

  /**
   * Adds half of the last kept digit, away from zero. For 1 place that is 50 thousandths, so 1950
   * becomes 2000 and prints "2.0". Places above 2 are not rounded.
   */
  private static long roundThousandScaledValue(int value, int decimal)
  {
    long display = value;

    if (value > 0)
    {
      if (decimal == 2)
      {
        display += 5;
      }
      else if (decimal == 1)
      {
        display += 50;
      }
      else if (decimal == 0)
      {
        display += 500;
      }
    }
    else if (value < 0)
    {
      if (decimal == 2)
      {
        display += -5;
      }
      else if (decimal == 1)
      {
        display += -50;
      }
      else if (decimal == 0)
      {
        display += -500;
      }
    }
    return display;
  }

  private static long roundScaledValue(int value, int decimalPlaces, int powerOfTen)
  {
    if (powerOfTen == 0)
    {
      return value;
    }

    long display = value;

    if (value > 0)
    {
      // Half a unit in the last kept place. Power 3 and 1 place adds 5*10^1 = 50. If places are at
      // least the power, the exponent is negative and the addend is below 1, which the long
      // conversion truncates to 0.
      display += (5 * Math.pow(10, (powerOfTen - decimalPlaces - 1)));
    }
    else if (value < 0)
    {
      display += (-5 * Math.pow(10, (powerOfTen - decimalPlaces - 1)));
    }
    return display;
  }


  /**
   *  Convert a value expressed in chips to nanoseconds.
   */
  public static long chipsToNanoseconds(int chips)
  {
    // 1228800 chips per second gives ns = chips*1e9/1228800. The long cast keeps the product from
    // overflowing.
    return(((long) chips * 1000000000L) / 1228800L);
  }


  /**
   *  Returns a text string with a hex dump of a block of data.  Handy for
   *  debugging.
   */
  public static String hexDump(byte[] data, int offset, int length)
  {
    // About 5 chars per byte is only a starting capacity; the buffer grows as needed.
    StringBuffer retval = new StringBuffer(length * 4 + length);
    int linecount = 0;

    for (int i = 0; i < length; i++)
    {
      if (linecount == 0)
      {
        // The row label counts from 0 within this dump, not from offset.
        retval.append(zeroPadToHex(i, 8));
        retval.append('|');
      }
      retval.append(' ');
      retval.append(zeroPadToHex(0xff & data[offset++], 2));
      linecount++;

      if (linecount == 16 || i == length - 1)
      {
        hexDumpDoEndOfLine(retval, data, offset - linecount, linecount);
        linecount = 0;
      }
    }

    return retval.toString();
  }

  /* hexDump helper to add the space and ascii representation at the end of lines
   */
  private static void hexDumpDoEndOfLine(StringBuffer retval, byte[] data, int offset,
      int count)
  {
    // Short final rows are padded so the ASCII column lines up.
    for (int i = 16 - count; i > 0; i--)
    {
      retval.append("   ");
    }
    retval.append(" |");
    int i;

    for (i = 0; i < count; i++)
    {
      // Bytes are sign-extended, so values 0x80 and above become large chars and are shown as '.'.
      char c = (char) data[offset + i];

      if (c < ' ' || c >= 127)
      {
        c = '.';
      }
      retval.append(c);
    }
    while (i++ < 16)
    {
      retval.append(' ');
    }
    retval.append("|\n");
  }

  private static String zeroPadToHex(int value, int length)
  {
    StringBuffer retval = new StringBuffer(Integer.toHexString(value));

    while (retval.length() < length)
    {
      retval.insert(0, '0');
    }
    return retval.toString();
  }

  /**
   *  Recursively remove all newlines from a string.
   *
   */
  public static String stripNewlines(String s)
  {
    int firstNewline = s.indexOf("\n");

    if (firstNewline < 0)
    {
      // No newline found, we are done.
      return s;
    }
    else
    {
      // If a letter or digit precedes the first newline, every newline becomes a space and the
      // next call returns. Otherwise one newline is removed per recursion, so depth grows with the
      // count of newlines.
      if (firstNewline >= 1 && Character.isLetterOrDigit(s.charAt(firstNewline - 1)))
      {
        // A word has been broken by a newline, we simply replace all newlines by spaces.
        s = s.replace('\n', ' ');
      }
      else
      {
        // Just remove the newline.
        s = s.substring(0, firstNewline) + s.substring(firstNewline + 1);
      }
      return stripNewlines(s);
    }
  }

  /**
   *  Generates a String representation of a double in scientific notation.
   *
   *@param  d               a double to format
   *@param  decimalDigits   number of decimal places of the mantissa.
   *@return                 String
   */
  public static String formatScientific(double d, int decimalDigits)
  {
    if (d == Double.POSITIVE_INFINITY)
    {
      return "\u221e";
    }
    else if (d == Double.NEGATIVE_INFINITY)
    {
      return "-\u221e";
    }
    else if (Double.isNaN(d))
    {
      return "NAN";
    }

    double mantissa;
    int exponent;

    if (d == 0)
    {
      exponent = 0;
      mantissa = 0;
    }
    else
    {
      // float precision can put the exponent off by one near powers of ten, leaving the mantissa
      // at 10 or just under 1.
      exponent = (int) Math.floor(FastMath.float_log10((float) Math.abs(d)));
      mantissa = d * Math.pow(10, -exponent);
    }

    // The number format follows the default locale, so the mantissa may use a comma as its decimal
    // separator.
    NumberFormat numform = NumberFormat.getInstance();

    numform.setMinimumFractionDigits(decimalDigits);
    numform.setMaximumFractionDigits(decimalDigits);

    StringBuffer sb = new StringBuffer();

    sb.append(numform.format(mantissa));
    sb.append("E");
    sb.append(exponent);
    return sb.toString();
  }


  /**
   *  Splits the string s into tokens using the separator sep filling in the
   *  tokens array. The last array entry receives the rest of the string.
   */
  public static void split(String s, char sep, String[] tokens)
  {
    int start = 0;
    int i = 0;
    int next_occurence;

    // The last entry always takes the rest of the string, separators included. Unused entries are
    // set to "" so no stale values remain.
    for (; i < tokens.length; i++)
    {
      next_occurence = s.indexOf(sep, start);
      if (next_occurence < 0 || i == tokens.length - 1)
      {
        // i++ here skips the current entry in the fill loop below.
        tokens[i++] = s.substring(start);
        break;
      }
      else
      {
        tokens[i] = s.substring(start, next_occurence);
        start = next_occurence + 1;
      }
    }
    // If there were fewer tokens than array entries, fill the remaining
    // entries with empty strings.
    for (; i < tokens.length; i++)
    {
      tokens[i] = "";
    }
  }


  /**
   *  Formats a floating point number to a number format with <var>digits</var>
   *  decimal places.
   *
   *@param  value   value to format
   *@param  digits  number of decimals
   *@return         formatted number in a string
   */
  public static String format(double value, int digits)
  {
    NumberFormat nf = new DecimalFormat();
    nf.setMaximumFractionDigits(digits);
    nf.setMinimumFractionDigits(digits);
    return nf.format(value);
  }


  /**
   *  Compare two version numbers. Each version number can consist of an
   *  arbitrary number of digits separated by dots ('.').
   *
   *@return    0 if versions a and b are equal, less than zero if a<b, or greater
   *      than zero if a>b.
   */
  public static int compareVersionNumbers(String a, String b)
  {
    int[] aversion = parseVersion(a);
    int[] bversion = parseVersion(b);
    int minlength = Math.min(aversion.length, bversion.length);

    for (int i = 0; i < minlength; i++)
    {
      // Subtraction gives the sign only. "1.2" is less than "1.2.0" because the longer version
      // wins. Non-numeric parts throw NumberFormatException.
      int test = aversion[i] - bversion[i];

      if (test != 0)
      {
        return test;
      }
    }
    return aversion.length - bversion.length;
  }


  /**
   *  Parse a version string.
   */
  private static int[] parseVersion(String s)
  {
    StringTokenizer st = new StringTokenizer(s, ".");
    int[] retval = new int[st.countTokens()];

    for (int i = 0; i < retval.length; i++)
    {
      retval[i] = Integer.parseInt(st.nextToken());
    }
    return retval;
  }


  /**
   *  Take a point which represents the location of the upper-left-hand corner of
   *  the outside of the window and transform it to represent the location of the
   *  upper-left-hand corner of the client area in the window.
   *
   *@param  location  Point to be massaged.
   */
  public static void fixWindowLocation(Point location)
  {
    if (RuntimeConfiguration.isEmbedded())
    {
      location.translate(-WINDOW_BORDER_WIDTH, -WINDOW_TITLEBAR_HEIGHT);
    }
  }


  /**
   *  Fix the size of a window to account for moving from an embedded environment
   *  to a standalone environment.
   *
   *@param  size  a Dimension object representing the size of the window as it
   *      would appear in an embedded context.  Its contents will be changed to
   *      represent the size of the window when not embedded.
   */
  public static void fixWindowSize(Dimension size)
  {
    // add the size of the borders and the title bar
    if (!RuntimeConfiguration.isEmbedded())
    {
      size.width += 2 * WINDOW_BORDER_WIDTH;
      size.height += WINDOW_BORDER_WIDTH + WINDOW_TITLEBAR_HEIGHT;
    }
  }

  /**
   *  Format a message with a string and optional parameters, substituting to
   *  every occurrence of "%1" the first value, "%2" the second, and so on until
   *  "%9".
   */
  public static String formatMessage(String value, String[] param)
  {
    int idx = value.indexOf('%');

    if (idx >= 0)
    {
      StringBuffer sb = new StringBuffer(60);
      int copied_to = 0;

      do
      {
        sb.append(value.substring(copied_to, idx));
        char ch = value.charAt(idx + 1);

        // Only a single digit after '%' is read. "%1" maps to param[0]. A '%' at the end of the
        // string, or one followed by a non-digit, throws.
        sb.append(param[ch - '1']);
        copied_to = idx + 2;
      } while (idx >= 0 && (idx = value.indexOf('%', copied_to)) >= 0);
      sb.append(value.substring(copied_to));
      return sb.toString();
    }
    else
    {
      return value;
    }
  }

  public static class DebugTimer
  {

    private static final Logger logger = LogManager.getLogger(DebugTimer.class);
    /**
     * -1 marks a running timer; once stopped, stop holds the elapsed milliseconds, not an end
     * time.
     */
    private long start, stop = -1;
    private String name;

    public DebugTimer(String name)
    {
      this.name = name;
      this.start = System.currentTimeMillis();
    }

    public String getMessage()
    {
      return name + " took " + getElapsedTime() + " milliseconds.";
    }

    public void stop()
    {
      stop = (System.currentTimeMillis() - start);
      if (logger.isDebugEnabled())
      {
        logger.debug(getMessage());
      }
    }

    private boolean isRunning()
    {
      return stop == -1;
    }

    /**
     * Reading the time stops a running timer, so later calls return the same value.
     */
    public long getElapsedTime()
    {
      if (isRunning())
      {
        stop();
      }
      return stop;
    }
  }
}
