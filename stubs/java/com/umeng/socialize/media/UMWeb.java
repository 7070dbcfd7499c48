// Stand-in for the Umeng U-Share SDK (com.umeng.socialize, not served by any registry): only the members this app calls.
package com.umeng.socialize.media;

/** A web page to share: its url, title, description and thumbnail. */
public class UMWeb {
    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** A text share carries no thumbnail. */
    public void setThumb(UMImage thumb) {
    }
}
