package userstore;

import java.util.Set;

/**
 * Whether and how to show the tier upsell dialog: the flag, the dialog kind and look, the moments
 * it may show, and how long (ms) the answer holds. Unset object fields are null.
 */
public class TsdEligibilityResult {
    private boolean shouldShowTsd;
    private UpsellType tsdType;
    private DialogStyle tsdVariation;
    private Set<FleTiming> tsdTiming;
    private long timeToLive;
    private boolean timeToLiveIsSet;

    public boolean isShouldShowTsd() {
        return shouldShowTsd;
    }

    public void setShouldShowTsd(boolean shouldShowTsd) {
        this.shouldShowTsd = shouldShowTsd;
    }

    public UpsellType getTsdType() {
        return tsdType;
    }

    public void setTsdType(UpsellType tsdType) {
        this.tsdType = tsdType;
    }

    public boolean isSetTsdType() {
        return tsdType != null;
    }

    public DialogStyle getTsdVariation() {
        return tsdVariation;
    }

    public void setTsdVariation(DialogStyle tsdVariation) {
        this.tsdVariation = tsdVariation;
    }

    public boolean isSetTsdVariation() {
        return tsdVariation != null;
    }

    public Set<FleTiming> getTsdTiming() {
        return tsdTiming;
    }

    public void setTsdTiming(Set<FleTiming> tsdTiming) {
        this.tsdTiming = tsdTiming;
    }

    public boolean isSetTsdTiming() {
        return tsdTiming != null;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
        this.timeToLiveIsSet = true;
    }

    public boolean isSetTimeToLive() {
        return timeToLiveIsSet;
    }
}
