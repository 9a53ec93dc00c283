/*
 * Phone field of a form that carries the user's validated numbers, both as a list and as the map
 * shape that ViewActions.setPhoneNumbers takes.
 */
package ro.cylavel.phonevalidation.data.models;

import java.util.ArrayList;
import java.util.HashMap;

import ro.cylavel.fields.data.models.Field;

/**
 * A phone field of the add-ad form, with the user's phone numbers that are already validated.
 */
public class PhoneValidationField extends Field {
    private ArrayList<String> mPhones = new ArrayList<>();

    public PhoneValidationField(Field field) {
        super(field);
    }

    public void setPhones(ArrayList<String> phones) {
        // Null becomes an empty list, so the getters never return null; a non-null list is kept as
        // given, not copied.
        mPhones = phones != null ? phones : new ArrayList<String>();
    }

    public ArrayList<String> getPhones() {
        return mPhones;
    }

    /**
     * Every listed number is a validated one.
     */
    public HashMap<String, Boolean> getPhonesAsMap() {
        HashMap<String, Boolean> phones = new HashMap<>();
        // Duplicates collapse: a list that holds one number twice gives a map with a single key
        // for it.
        for (String phone : mPhones) {
            phones.put(phone, true);
        }
        return phones;
    }
}
