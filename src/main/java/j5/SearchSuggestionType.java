package j5;

/**
 * The kind of a search suggestion row; any other value is shown as a header row.
 */
public enum SearchSuggestionType {
    SearchSuggestionTypeQuery(0),
    SearchSuggestionTypeAttributeOption(1);

    private final int mValue;

    private SearchSuggestionType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
