package com.meldavo.licenses;

/**
 * One entry of res/raw/licenses, filled by Gson; the field names are the JSON keys.
 */
public class LicenseItem {

    private String title;
    private String copyright;
    private String text;

    /**
     * Gson fills the fields by name; any key absent from the JSON leaves its field null.
     */
    public LicenseItem() {
    }

    public String getTitle() {
        return title;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getText() {
        return text;
    }
}
