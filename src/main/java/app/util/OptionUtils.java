/*
 * Joins the names of the chosen attribute options into one display string. All three methods give
 * the same result.
 */
package app.util;

import java.util.List;

import app.model.AttributeOption;

/**
 * Text of a multiple-choice value: the names of the chosen options, joined with ", ".
 */
public class OptionUtils {

    public static String joinNames(List<AttributeOption> options) {
        StringBuilder builder = new StringBuilder();
        for (AttributeOption option : options) {
            // The separator goes only between names, so one option gives its bare name and an
            // empty list gives an empty string.
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(option.getName());
        }
        return builder.toString();
    }

    public static String joinOptions(List<AttributeOption> options) {
        return joinNames(options);
    }

    public static String join(List<AttributeOption> options) {
        return joinNames(options);
    }
}
