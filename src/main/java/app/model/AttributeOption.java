/*
 * One choice of a selectable field; two options are compared by id alone, and an option is shown
 * by its name.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class AttributeOption {
    @SerializedName("id") private int id;
    @SerializedName("name") private String name;

    public boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof AttributeOption)) {
            // A non-option argument falls through to Object.equals, which returns false here
            // because the identity check above has already failed.
            return super.equals(o);
        }

        AttributeOption rhs = (AttributeOption) o;
        return rhs.id == id;
    }

    @Override
    public String toString() {
        return name;
    }
}
