/*
 * Immutable: both fields are final and set only by the constructor, which accepts nulls unchecked.
 */
package ro.cylavel.courier.data.models;

/**
 * A pickup date: the value sent to the server and the title shown.
 */
public class CourierDate {

    private final String mTag;
    private final String mTitle;

    public CourierDate(String tag, String title) {
        mTag = tag;
        mTitle = title;
    }

    public String getTag() {
        return mTag;
    }

    public String getTitle() {
        return mTitle;
    }
}
