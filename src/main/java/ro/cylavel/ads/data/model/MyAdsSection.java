/*
 * A section header whose type is always OTHERS, with a text label added.
 */
package ro.cylavel.ads.data.model;

/**
 * Header row of the pending my-ads tab, labelled with the group name sent by the server.
 */
public class MyAdsSection extends Section {

    private final String label;

    public MyAdsSection(String label) {
        // Passes OTHERS, so getType() always returns 1 for these headers.
        super(OTHERS);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
