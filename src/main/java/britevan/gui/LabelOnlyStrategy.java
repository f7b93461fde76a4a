/*
 * A number field strategy whose format turns every value into the empty string.
 */
package britevan.gui;

public class LabelOnlyStrategy extends NumberFieldStrategy {
    public String format(long l) {
        return "";
    }
}
