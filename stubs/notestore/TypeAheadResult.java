// Stand-in for the note store API's TypeAheadResult (the suggestions for a typed search prefix): only the members this tree calls.
package notestore;

import java.util.List;

public class TypeAheadResult {
    private final List<TypeAheadSuggestion> typeAheadSuggestions;

    public TypeAheadResult(List<TypeAheadSuggestion> typeAheadSuggestions) {
        this.typeAheadSuggestions = typeAheadSuggestions;
    }

    public List<TypeAheadSuggestion> getTypeAheadSuggestions() {
        return typeAheadSuggestions;
    }
}
