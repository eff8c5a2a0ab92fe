/*
 * Immutable value type naming an encoding scheme, compared and hashed only by its non-null name.
 */
package app.encoding;

import java.util.Objects;

/**
 * A named encoding scheme.
 */
public final class Encoding {

    public final String name;

    /**
     *
     * @param name the name of the encoding scheme.
     */
    public Encoding(String name) {
        this.name = Objects.requireNonNull(name, "name is null");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Encoding)) return false;
        return name.equals(((Encoding) o).name);
    }

    @Override
    public int hashCode() {
        // XORs the name's hash with a constant, so equal names still give equal hashes, as equals
        // requires.
        return ((name.hashCode()) ^ 1000003);
    }

    @Override
    public String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }
}
