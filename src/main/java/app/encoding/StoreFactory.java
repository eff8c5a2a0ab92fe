/*
 * Creates a named Transport whose values the given Converter turns into bytes.
 */
package app.encoding;

import com.google.android.datatransport.Transport;

public interface StoreFactory {

    <T> Transport<T> create(
    String name, Class<T> valueType, Encoding encoding, Converter<T, byte[]> converter
     );
}
