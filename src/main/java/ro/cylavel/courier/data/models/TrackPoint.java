/*
 * Mutable holder filled through setters; the error flag is kept apart from the status.
 */
package ro.cylavel.courier.data.models;

/**
 * One tracking status of an order. Status 0 is passed, 2 is the current one, 1 is still to come.
 */
public class TrackPoint {

    private String mDate;
    private String mMessage;
    private String mTitle;
    /**
     * Independent of mStatus: a point can be flagged as error in any status.
     */
    private boolean mError;
    /**
     * Defaults to 0 when never set, which the status scheme above reads as passed.
     */
    private int mStatus;

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isError() {
        return mError;
    }

    public void setError(boolean error) {
        mError = error;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
