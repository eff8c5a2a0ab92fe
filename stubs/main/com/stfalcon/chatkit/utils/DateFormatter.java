/*
 * Stand-in for the ChatKit UI library (com.stfalcon.chatkit), which no registry serves: the text of
 * the date headers between the days of a message list.
 */
package com.stfalcon.chatkit.utils;

import java.util.Calendar;
import java.util.Date;

public class DateFormatter {

    public interface Formatter {
        String format(Date date);
    }

    public static boolean isSameDay(Date a, Date b) {
        Calendar first = Calendar.getInstance();
        first.setTime(a);
        Calendar second = Calendar.getInstance();
        second.setTime(b);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
