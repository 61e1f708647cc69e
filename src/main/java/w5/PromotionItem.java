/*
 * Holds one promotion returned by GoldfishClient.fetchCards as plain mutable fields, each a String
 * with its own getter and setter. Nothing is parsed or checked here: URLs, colours and the due
 * date stay as text, and a field that is never set stays null.
 */
package w5;

/** One promotion: its id, target URL, tracking label, and banner images and colours (light and dark). */
public class PromotionItem {
    /**
     * Promotion id; equals is not overridden, so two items with the same pid still compare
     * unequal.
     */
    private String pid;
    private String url;
    private String eventLabel;
    private String backGroundColor;
    /**
     * Kept as unparsed text with no enforced format, so callers that compare dates must parse it
     * themselves.
     */
    private String dueDate;
    private String pageBannerUrl;
    private String pageBannerX2Url;
    /**
     * The dark-mode values are set apart from their light counterparts, so one may be null while
     * the other is set; callers that choose by theme need their own fallback.
     */
    private String darkModePageBannerUrl;
    private String darkModePageBannerX2Url;
    private String darkModebackGroundColor;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public String getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getPageBannerUrl() {
        return pageBannerUrl;
    }

    public void setPageBannerUrl(String pageBannerUrl) {
        this.pageBannerUrl = pageBannerUrl;
    }

    public String getPageBannerX2Url() {
        return pageBannerX2Url;
    }

    public void setPageBannerX2Url(String pageBannerX2Url) {
        this.pageBannerX2Url = pageBannerX2Url;
    }

    public String getDarkModePageBannerUrl() {
        return darkModePageBannerUrl;
    }

    public void setDarkModePageBannerUrl(String darkModePageBannerUrl) {
        this.darkModePageBannerUrl = darkModePageBannerUrl;
    }

    public String getDarkModePageBannerX2Url() {
        return darkModePageBannerX2Url;
    }

    public void setDarkModePageBannerX2Url(String darkModePageBannerX2Url) {
        this.darkModePageBannerX2Url = darkModePageBannerX2Url;
    }

    /**
     * Spelled with a lowercase b, unlike getBackGroundColor, so code that reads both colours must
     * use both spellings.
     */
    public String getDarkModebackGroundColor() {
        return darkModebackGroundColor;
    }

    public void setDarkModebackGroundColor(String darkModebackGroundColor) {
        this.darkModebackGroundColor = darkModebackGroundColor;
    }
}
