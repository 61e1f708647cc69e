package w5;

/** A marketing card: its text and its (double-resolution) icon URL. */
public class MarketingCard {
    private String text;
    private String x2icon;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getX2icon() {
        return x2icon;
    }

    public void setX2icon(String x2icon) {
        this.x2icon = x2icon;
    }
}
