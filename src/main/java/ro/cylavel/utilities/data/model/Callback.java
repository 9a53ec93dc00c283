/*
 * Being Serializable, an instance can travel in a Bundle or Intent extra; call has a getter and a
 * setter, while fields is only ever set.
 */
package ro.cylavel.utilities.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A field's callback: the endpoint (call) to ask for its values and the fields whose values it sends.
 */
public class Callback implements Serializable {
    private String call;
    private ArrayList<String> fields;

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public void setFields(ArrayList<String> fields) {
        this.fields = fields;
    }
}
