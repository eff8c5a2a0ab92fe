package app.encoding;

/**
 * Creates a value store for valueType, given a converter from values to byte arrays.
 */
public interface StoreFactory {

    <T> ValueStore<T> create(
    String name, Class<T> valueType, Encoding encoding, Converter<T, byte[]> converter
     );
}
