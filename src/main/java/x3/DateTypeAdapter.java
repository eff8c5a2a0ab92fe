package x3;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson adapter for java.util.Date: writes ISO-8601 UTC text such as "2026-01-31T12:00:00Z", the
 * format the server uses. It reads that format (with any zone offset), and also the en-US text
 * that a plain Gson writes, since some screens hand dates on in that form.
 */
public class DateTypeAdapter extends TypeAdapter<Date> {

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(iso("yyyy-MM-dd'T'HH:mm:ss'Z'").format(value));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        DateFormat[] formats = {
                iso("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"),
                iso("yyyy-MM-dd'T'HH:mm:ssXXX"),
                DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US)
        };
        for (DateFormat format : formats) {
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
            }
        }
        throw new JsonSyntaxException("Unparseable date: \"" + text + "\" at " + in.getPath());
    }

    private static SimpleDateFormat iso(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
