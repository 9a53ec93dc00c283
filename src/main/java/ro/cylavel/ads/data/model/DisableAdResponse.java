/*
 * An immutable key/value pair: the numeric id of a reason and the text shown for it.
 */
package ro.cylavel.ads.data.model;

/**
 * One reason offered for deactivating an ad (disable-reason/{id}).
 */
public class DisableAdResponse {

    private final int key;
    private final String value;

    public DisableAdResponse(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
