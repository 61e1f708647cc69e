// Stand-in for the Google Drive Android API's Metadata (play-services-drive), which no registry here serves:
// only the link getters the app calls, holding the links it is made with.
package com.google.android.gms.drive;

/** The details of a Drive file or folder; here only its links. */
public class Metadata {
    private final String alternateLink;
    private final String webViewLink;

    public Metadata(String alternateLink, String webViewLink) {
        this.alternateLink = alternateLink;
        this.webViewLink = webViewLink;
    }

    /** A link for opening the file in a relevant Google editor or viewer. */
    public String getAlternateLink() {
        return alternateLink;
    }

    /** A link for viewing the file's web content (only public folders have one). */
    public String getWebViewLink() {
        return webViewLink;
    }
}
