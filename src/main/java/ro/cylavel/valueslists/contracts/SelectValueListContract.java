/*
 * Pairs the calls a value-picking screen receives (View shows the filtered values and delivers a
 * chosen id with its input name) with the calls it makes into its presenter (ViewActions).
 */
package ro.cylavel.valueslists.contracts;

import java.util.ArrayList;

import ro.cylavel.utilities.inputs.Value;
import ro.cylavel.utilities.interfaces.BaseView;

public class SelectValueListContract {

    public interface View extends BaseView {
        void showValues(ArrayList<Value> values);

        void selectValue(String id, String inputName);
    }

    public interface ViewActions {
        void setValues(ArrayList<Value> values);

        void onSearch(String searchQuery);

        void selectValue(String id);

        void setInputName(String inputName);
    }
}
