package j5;

import app.model.AttributeFormField;
import app.model.AttributeOption;

import com.google.gson.annotations.SerializedName;

/**
 * A search suggestion row: a query, an attribute option, or a header (see SearchSuggestionType).
 */
public class SearchSuggestion {

    @SerializedName("type") public int type;

    @SerializedName("text") public String text;

    @SerializedName("attribute") public AttributeFormField attribute;

    @SerializedName("option") public AttributeOption option;
}
