// Stand-in for the note store API's TypeAheadSuggestion (one search suggestion): only the members this tree calls.
package notestore;

public class TypeAheadSuggestion {
    private final String suggestionText;

    public TypeAheadSuggestion(String suggestionText) {
        this.suggestionText = suggestionText;
    }

    public String getSuggestionText() {
        return suggestionText;
    }
}
