package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

import app.core.ServiceLocator;

/**
 * The date and price text that screens show, forms send and JSON carries.
 */
public class FormatRulesTest {

    private static class Stamped {
        Date date;
    }

    @Test
    public void datesAreShownSentAndCarriedInTheirFormats() {
        Date day = new GregorianCalendar(2026, Calendar.JANUARY, 31).getTime();
        assertEquals("Jan 31, 2026", DateFormatter.format(day));
        assertEquals("2026-01-31", DateFormatter.formatForServer(day));
        assertEquals("", DateFormatter.format(null));

        // Unix seconds both ways; a missing date counts as 0.
        assertEquals(day, DateFormatter.parseDate(DateFormatter.toTimestamp(day)));
        assertEquals(0, DateFormatter.toTimestamp(null));

        // The app's Gson reads and writes ISO-8601 UTC, as the server does.
        Gson gson = ServiceLocator.getGson();
        Stamped stamped = gson.fromJson("{\"date\":\"2026-01-31T12:00:00Z\"}", Stamped.class);
        Calendar noon = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        noon.clear();
        noon.set(2026, Calendar.JANUARY, 31, 12, 0, 0);
        assertEquals(noon.getTime(), stamped.date);
        assertEquals("{\"date\":\"2026-01-31T12:00:00Z\"}", gson.toJson(stamped));
        assertNull(gson.fromJson("{\"date\":null}", Stamped.class).date);

        // JSON that a plain Gson wrote (as some screens hand listings on) reads back the same.
        assertEquals(noon.getTime(), gson.fromJson(new Gson().toJson(stamped), Stamped.class).date);
    }

    @Test
    public void pricesAreGroupedForDisplayAndReducedToDigitsForForms() {
        assertEquals("1,234,567", PriceFormatter.format(1234567));
        assertEquals("1,234.5", PriceFormatter.format(1234.5));
        assertEquals("0", PriceFormatter.formatPrice(0));

        // Display text with a currency symbol goes back to the plain number.
        String shown = "$" + PriceFormatter.formatInteger(25000);
        assertEquals("25000", PriceFormatter.normalize(shown));
        assertEquals("25000", PriceFormatter.format(shown));
        assertEquals("1234.50", PriceFormatter.toNumberString("A$1,234.50"));
        assertEquals("", PriceFormatter.extractDigits("free"));
        assertEquals("", PriceFormatter.normalize(null));
    }
}
