package cz.obrirel.sbazar.model;

/**
 * A suggested search sentence with the highlighted part [from, to).
 */
public class FulltextSuggestion {

    public final String text;
    public final int from;
    public final int to;

    public FulltextSuggestion(String text, int from, int to) {
        this.text = text;
        this.from = from;
        this.to = to;
    }
}
