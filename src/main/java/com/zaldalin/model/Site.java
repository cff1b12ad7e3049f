package com.zaldalin.model;

/**
 * A web site of the hub: a row of the website table.
 */
public class Site {
    private Integer mId;
    private String mTitle;
    private String mUrl;
    /**
     * 1 when the site is shown as a tab, 0 otherwise.
     */
    private int mIsEnabled;

    public Site(Integer id, String title, String url, int isEnabled) {
        mId = id;
        mTitle = title;
        mUrl = url;
        mIsEnabled = isEnabled;
    }

    public Integer getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getIsEnabled() {
        return mIsEnabled;
    }

    @Override
    public String toString() {
        return "Site{" + mId + ", " + mTitle + ", " + mUrl + ", enabled=" + mIsEnabled + "}";
    }
}
