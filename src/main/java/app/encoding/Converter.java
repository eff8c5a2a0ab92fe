package app.encoding;

/**
 * Data model converter from one type to another.
 *
 * @param <T> type of source
 * @param <U> type of target
 */
public interface Converter<T, U> {

    /**
     * Convert one model to another.
     *
     * @param t source of data to convert
     * @return converted value
     */
    U convert(T t);
}
