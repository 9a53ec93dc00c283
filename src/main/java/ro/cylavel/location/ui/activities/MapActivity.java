/*
 * Shows the map screen by adding a MapFragment into map_fragment_wrapper the first time the
 * activity is created.
 */
package ro.cylavel.location.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ro.cylavel.R;
import ro.cylavel.location.ui.fragments.MapFragment;

/**
 * Hosts MapFragment with the intent extras as its arguments: request_for 20 shows an ad's marks,
 * 22 places a mark for a new ad. The fragment sets the result itself.
 */
public class MapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // After recreation the fragment manager restores the fragment by itself.
        if (savedInstanceState == null) {
            MapFragment mapFragment = new MapFragment();
            // The fragment gets the launching intent's extras unchanged, and null arguments when
            // there are none.
            mapFragment.setArguments(getIntent().getExtras());
            // Added under MapFragment.TAG so it can be found again by tag.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_fragment_wrapper, mapFragment, MapFragment.TAG).commit();
        }
    }
}
