package app.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Price and number text: grouped display text such as "1,234" or "1,234.5" (Locale.US), and the
 * plain number left when the symbols and separators of such text are taken out again.
 */
public class PriceFormatter {

    public static String format(int value) {
        return NumberFormat.getNumberInstance(Locale.US).format(value);
    }

    /**
     * Grouped text with up to three decimals; trailing zeros are dropped ("1,234.5").
     */
    public static String format(double value) {
        return NumberFormat.getNumberInstance(Locale.US).format(value);
    }

    public static String formatPrice(int value) {
        return format(value);
    }

    public static String formatInteger(int value) {
        return format(value);
    }

    public static String formatNumber(int value) {
        return format(value);
    }

    public static String formatNumber(double value) {
        return format(value);
    }

    /**
     * The digits of the text alone, so "$1,234" gives "1234"; null or no digits give "".
     */
    public static String normalize(String text) {
        return keep(text, false);
    }

    /**
     * Form value of an integer field: the digits of its display text.
     */
    public static String format(String text) {
        return normalize(text);
    }

    public static String parseInteger(String text) {
        return normalize(text);
    }

    public static String toPlainNumber(String text) {
        return normalize(text);
    }

    public static String extractDigits(String text) {
        return normalize(text);
    }

    /**
     * The digits and decimal points of the text, so "$1,234.50" gives "1234.50".
     */
    public static String extractDecimal(String text) {
        return keep(text, true);
    }

    public static String toNumberString(String text) {
        return extractDecimal(text);
    }

    private static String keep(String text, boolean decimal) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= '0' && c <= '9') || (decimal && c == '.')) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
