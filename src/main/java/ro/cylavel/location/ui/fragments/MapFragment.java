/*
 * Hosts a Google map that shows or edits a location mark, chosen by the request_for argument. With
 * 20 it draws the marks passed in the arguments. With 22 the user places a pin, a round area or a
 * poly area, and 21 runs initForModify. onCreateView wires the views and calls getMapAsync, and
 * onMapReady then aims the camera and branches on the request code. While editing, the mode
 * buttons rebuild mSelectedMark through addLocation, and the mark calls back into the validation
 * methods and onMapClick. The check button returns the mark, the mode and the city and county ids
 * as the activity result.
 */
package ro.cylavel.location.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.location.data.models.City;
import ro.cylavel.location.data.models.Coordinate;
import ro.cylavel.location.data.models.County;
import ro.cylavel.location.data.models.Mark;
import ro.cylavel.location.data.models.Pin;
import ro.cylavel.location.data.models.PolyArea;
import ro.cylavel.location.data.models.RoundArea;
import ro.cylavel.location.data.repository.CityRepository;
import ro.cylavel.location.data.repository.CountyRepository;
import ro.cylavel.location.data.tasks.LoadLocationTextTask;
import ro.cylavel.location.ui.activities.LocationActivity;
import ro.cylavel.location.ui.interfaces.MarkerValidator;
import ro.cylavel.location.ui.interfaces.OnMapAfterSelectLocationListener;
import ro.cylavel.utilities.fragments.BaseFragment;

/**
 * Acts as the map callback, the touch listener for the mode and navigation buttons, the click
 * listener for the location row, and the MarkerValidator given to each editable mark.
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback, View.OnTouchListener,
        OnMapAfterSelectLocationListener, MarkerValidator, View.OnClickListener {

    public static final String TAG = "map_fragment";
    private static final String SELECTED_LOCATION = "selected_location";
    private static final String ACTIVE_MODE = "active_mode";
    /**
     * Limit in meters between a mark and mLocationCenterPoint. Both checks use a strict less-than,
     * so 19999 m passes and 20000 m fails.
     */
    private final static int MAXIMUM_VALIDATION_RANGE = 20000;//20 km
    /**
     * Marks shown in mode 20, read from the markers argument. centerMap and navigation use only
     * the first one.
     */
    private ArrayList<Mark> mReceivedLocations;
    private ImageView mPinButton;
    private ImageView mRoundAreaButton;
    private ImageView mPolyButton;
    private GoogleMap mMap;
    /**
     * The mark being edited. addLocation replaces it with a new instance, onSaveInstanceState
     * saves it, and the check button returns it.
     */
    private Mark mSelectedMark;
    /**
     * mStartingPointCoordinate aims the camera and mLocationCenterPoint is the reference for the
     * distance checks. Both come from the arguments and are reset to the picked city's coordinates
     * in onActivityResult.
     */
    private Coordinate mLocationCenterPoint, mStartingPointCoordinate;
    private LinearLayout mModesMenu;
    private FloatingActionButton mCheckButton;
    private FloatingActionButton mCenterMapButton;
    private Button mNavigationButton;
    /**
     * Edit mode: 1 is a pin, 2 a round area and 3 a poly area. A value of 0 means no mode is
     * chosen yet, which lets initForAdd take markerType from the arguments.
     */
    private int mActiveMode;
    /**
     * Request code from the arguments: 20 shows marks, 22 adds and 21 modifies. It stays 0 when
     * the fragment has no arguments.
     */
    private int mRequestFor;
    /**
     * Read from the arguments. When false, tapping the location row only shows a toast, and the
     * row is drawn in light gray.
     */
    private boolean isLocationChangeable = true;
    private TextView locationLabel;
    private ImageView locationIcon;
    private LinearLayout locationWrapperLayout;
    /**
     * Repositories built once per fragment. Only onActivityResult uses them, to turn the picked
     * ids into a city and a county.
     */
    private CityRepository cityRepository = CityRepository.CityRepositoryFactory.Companion.builder().build();
    private CountyRepository countyRepository = CountyRepository.CountyRepositoryFactory.Companion.builder().build();
    /**
     * City and county ids. They stay 0 until set from the arguments or from the LocationActivity
     * result, and they are sent back with the result.
     */
    private int cityId;
    private int countyId;

    /**
     * The most recently started lookup. loadLocationText replaces it on every call.
     */
    private LoadLocationTextTask loadLocationTextTask = null;

    /**
     * Receives the location text. Both callbacks reach the views through helpers that post to the
     * UI thread.
     */
    private LoadLocationTextTask.LoadLocationTextListener loadLocationTextListener = new LoadLocationTextTask.LoadLocationTextListener() {

        @Override
        public void onLocationLoaded(String locationText) {
            showLocationText(locationText);
        }

        @Override
        public void onLocationError(Exception e) {
            // The error toast is skipped when the fragment has no context.
            e.printStackTrace();
            if (getContext() != null) {
                showErrorMessage(getContext().getString(R.string.load_location_error));
            }
        }
    };

    /**
     * Builds the view, reads the arguments and saved state, and requests the map. Setup that needs
     * the map waits for onMapReady.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without a container no view is made and nothing below runs, so the map is never
        // requested.
        if (container == null) {
            return null;
        }

        if (getArguments() != null) {
            // Falls back to 20 (show mode) when arguments exist but lack request_for.
            mRequestFor = getArguments().getInt("request_for", 20);
        }

        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        mModesMenu = rootView.findViewById(R.id.maps_menu);
        mPinButton = rootView.findViewById(R.id.pin_mode_button);
        mRoundAreaButton = rootView.findViewById(R.id.round_mode_button);
        mPolyButton = rootView.findViewById(R.id.poly_mode_button);
        mCheckButton = rootView.findViewById(R.id.check_location_button);

        mCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataForActivityResult();
            }
        });

        mCenterMapButton = rootView.findViewById(R.id.center_map_button);
        mCenterMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                centerMap();
            }
        });

        mNavigationButton = rootView.findViewById(R.id.navigation_button);

        // if the activity is for put or add the buttons are not necessary.
        if (mRequestFor != 20) {
            if (mNavigationButton != null) {
                mNavigationButton.setVisibility(View.GONE);
            }
            if (mCenterMapButton != null) {
                mCenterMapButton.hide();
            }
        }

        // The location row opens LocationActivity through onClick.
        locationWrapperLayout = rootView.findViewById(R.id.location_wrapper);
        locationWrapperLayout.setOnClickListener(this);
        locationLabel = rootView.findViewById(R.id.location_label);
        locationIcon = rootView.findViewById(R.id.location_icon);

        mReceivedLocations = new ArrayList<>();
        // Restored mode and mark take priority, because initForAdd only reads the arguments when
        // they are still 0 or null.
        if (savedInstanceState != null) {
            mActiveMode = savedInstanceState.getInt(ACTIVE_MODE);
            mSelectedMark = savedInstanceState.getParcelable(SELECTED_LOCATION);
        }

        if (getArguments() != null) {
            isLocationChangeable = getArguments().getBoolean("is_location_changeable", true);
            String cityId = getArguments().getString("city_id", "");
            String countyId = getArguments().getString("county_id", "");
            boolean hasCity = false;
            boolean hasLocation = false;

            // The local strings shadow the int fields, hence the this. prefix. Integer.valueOf
            // throws NumberFormatException for a non-numeric id.
            if (!cityId.isEmpty()) {
                this.cityId = Integer.valueOf(cityId);
                hasCity = true;
            }
            // the location counts as set only when both the city and the county are given
            if (!countyId.isEmpty()) {
                this.countyId = Integer.valueOf(countyId);
                hasLocation = hasCity;
            }

            // For add or modify, a missing city or county ends the screen. For example, city_id
            // "5" with county_id "" leaves hasLocation false and finishes the activity. Execution
            // still continues to loadLocationText.
            if (!hasLocation && (mRequestFor == 22 || mRequestFor == 21)) {
                Toast.makeText(getContext(), getString(R.string.location_is_unset), Toast.LENGTH_LONG).show();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            // The label is loaded here and again in onResume, where the newer call cancels this
            // task.
            loadLocationText();
        }

        // The touch listeners are set even in show mode, where initForShow later hides the mode
        // menu.
        setModeButtonsListeners();

        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        return rootView;
    }

    /**
     * Reloads the label each time the fragment resumes and recolors the row by
     * isLocationChangeable.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadLocationText();
        updateLocationViewState();
    }

    /**
     * Show mode hides the location row. Other modes show it and start a lookup for the current
     * cityId and countyId, first calling cancel(true) on any earlier task.
     */
    private void loadLocationText() {
        if (mRequestFor == 20) {
            locationWrapperLayout.setVisibility(View.GONE);
        } else {
            locationWrapperLayout.setVisibility(View.VISIBLE);
            if (loadLocationTextTask == null) {
                loadLocationTextTask = new LoadLocationTextTask();
            } else {
                loadLocationTextTask.cancel(true);
                loadLocationTextTask = new LoadLocationTextTask();
            }
            LoadLocationTextTask.LoadLocationTextTaskParams params = new LoadLocationTextTask.LoadLocationTextTaskParams(
                    cityId,
                    countyId,
                    loadLocationTextListener);
            loadLocationTextTask.execute(params);
        }
    }

    /**
     * Posting through runOnUiThread lets the listener call this from a background thread. When the
     * fragment is detached, the text is dropped.
     */
    private void showLocationText(final String locationText) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    locationLabel.setText(locationText);
                }
            });
        }
    }

    /**
     * Same UI-thread hop as showLocationText, with the message shown as a short toast.
     */
    private void showErrorMessage(final String errorMessage) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Runs once the map is loaded. Without arguments nothing is set up and mMap stays null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (getArguments() == null) {
            return;
        }
        mMap = googleMap;
        // Rotation gestures and the compass are turned off, so the user cannot turn the map.
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        // Either coordinate may be null. initCameraPosition handles a null coordinate, and the
        // distance checks skip their work when the center point is null.
        mStartingPointCoordinate = (Coordinate) getArguments().getSerializable("location_start");
        mLocationCenterPoint = (Coordinate) getArguments().getSerializable("location_center_point");

        initCameraPosition(mStartingPointCoordinate);

        // Any code other than 20, 21 or 22 finishes the host activity.
        switch (mRequestFor) {
            case 20:
                initForShow();
                break;
            case 22:
                initForAdd();
                break;
            case 21:
                initForModify();
                break;
            default:
                if (getActivity() != null) {
                    getActivity().finish();
                }
        }
    }

    /**
     * Show mode hides the edit menu, shows the center button and draws every received mark.
     */
    private void initForShow() {
        mModesMenu.setVisibility(View.GONE);
        setVisibilityForCenterMapButton(true);
        setLocationsFromIntent();
    }

    /**
     * Picks the edit mode and mark, preferring restored state, and styles the matching mode
     * button. It then builds and draws the mark, or starts a new pin when there is no mark.
     */
    private void initForAdd() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // mActiveMode is 0 only on a first start, so after a rotation the saved mode wins over
        // markerType.
        if (mActiveMode == 0) {
            mActiveMode = bundle.getInt("markerType");
        }

        switch (mActiveMode) {
            case 1:
                setMapTagButtonStyle(R.drawable.left_curved_primary_background, R.color.primary, mPinButton);
                if (mSelectedMark == null) {
                    // The mark argument is cast to the type that matches the mode, and a
                    // Parcelable of another type throws ClassCastException. A poly area is read
                    // from the location key rather than mark.
                    mSelectedMark = (Pin) bundle.getParcelable("mark");
                }
                break;
            case 2:
                setMapTagButtonStyle(R.drawable.right_curved_primary_background, R.color.primary, mRoundAreaButton);
                if (mSelectedMark == null) {
                    mSelectedMark = (RoundArea) bundle.getParcelable("mark");
                }
                break;
            case 3:
                // The poly button gets a plain primary color rather than a curved drawable.
                mPolyButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
                if (mSelectedMark == null) {
                    mSelectedMark = (PolyArea) bundle.getParcelable("location");
                }
                break;
        }

        // addLocation rebuilds mSelectedMark (a poly area is kept), so the mark shown below may be
        // the rebuilt copy, not the instance read from the bundle.
        if (mSelectedMark != null) {
            mSelectedMark.setEditable(true);
            addLocation();
            showLocation(mSelectedMark);
        } else {
            // With no mark at all, editing starts in pin mode with a new empty Pin, and this
            // branch makes no showLocation call.
            mActiveMode = 1;
            setMapTagButtonStyle(R.drawable.left_curved_primary_background, R.color.primary, mPinButton);
            addLocation();
        }
    }

    private void initForModify() {
    }

    /**
     * On Jelly Bean and newer, the drawable becomes the button's background.
     */
    private void setMapTagButtonStyle(int drawable, int color, View button) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(ResourcesCompat.getDrawable(getResources(), drawable, null));
        } else {
            mPinButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), color, null));
        }
    }

    /**
     * Binds the mark to the map with this fragment as its listener and then draws it. In show mode
     * it also reveals the navigation button.
     */
    private void showLocation(Mark mark) {
        if (mNavigationButton != null && mRequestFor == 20) {
            mNavigationButton.setVisibility(View.VISIBLE);
        }
        mark.setMap(mMap, this);
        mark.showOnMap();
    }

    @SuppressWarnings("unchecked")
    private void setLocationsFromIntent() {
        // The markers argument is cast to ArrayList<Mark> without a check. A null or empty list
        // draws nothing.
        mReceivedLocations = (ArrayList<Mark>) getArguments().getSerializable("markers");
        if (mReceivedLocations != null && !mReceivedLocations.isEmpty()) {
            for (Mark mark : mReceivedLocations) {
                showLocation(mark);
            }
        }
    }

    /**
     * Clears the map and rebuilds mSelectedMark for mActiveMode, carrying over its center. Round
     * area to pin keeps the center and drops the range, while round to round keeps both. Any other
     * mode value, such as 0, gives a new empty Pin. The result is editable and wired to mMap and
     * to this validator, but it is not drawn here.
     */
    private void addLocation() {
        mMap.clear();

        switch (mActiveMode) {
            case 1:
                if (mSelectedMark == null) {
                    mSelectedMark = new Pin();
                } else {
                    mSelectedMark = new Pin(mSelectedMark.getCenterCoordinate());
                }
                break;
            case 2:
                if (mSelectedMark == null) {
                    mSelectedMark = new RoundArea();
                } else {
                    if (!(mSelectedMark instanceof RoundArea)) {
                        mSelectedMark = new RoundArea(mSelectedMark.getCenterCoordinate());
                    } else {
                        mSelectedMark = new RoundArea(
                                mSelectedMark.getCenterCoordinate(),
                                ((RoundArea) mSelectedMark).getRange());
                    }
                }
                break;
            case 3:
                if (mSelectedMark == null) {
                    mSelectedMark = new PolyArea();
                } else if (!(mSelectedMark instanceof PolyArea)) {
                    // An existing poly area is kept as is so its vertices are not lost.
                    mSelectedMark = new PolyArea(mSelectedMark.getCenterCoordinate());
                }
                break;
            default:
                mSelectedMark = new Pin();
                break;
        }
        mSelectedMark.setEditable(true);
        mSelectedMark.setMap(mMap, this);
        mSelectedMark.setMarkerValidator(this);
    }

    /**
     * Sends touches on the mode, check and navigation buttons to onTouch.
     */
    private void setModeButtonsListeners() {

        if (mPinButton != null) {
            mPinButton.setOnTouchListener(this);
        }

        if (mRoundAreaButton != null) {
            mRoundAreaButton.setOnTouchListener(this);
        }

        if (mPolyButton != null) {
            mPolyButton.setOnTouchListener(this);
        }

        if (mCheckButton != null) {
            mCheckButton.setOnTouchListener(this);
        }

        if (mNavigationButton != null) {
            mNavigationButton.setOnTouchListener(this);
        }
    }

    /**
     * A null coordinate, or one whose latitude or longitude is exactly 0, falls back to a fixed
     * default view at zoom 11. Any other coordinate is shown at zoom 13.
     */
    private void initCameraPosition(Coordinate coordinate) {
        if (coordinate == null || coordinate.getLatValue() == 0 || coordinate.getLongValue() == 0) {
            // set a default coordinate
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom
                    (new LatLng(44.4107359, 26.1340031), 11f));
        } else {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom
                    (new LatLng(coordinate.getLatValue(), coordinate.getLongValue()), 13f));
        }
    }

    /**
     * Mode buttons act on the first touch event they receive, usually ACTION_DOWN, and the
     * mActiveMode guard stops later events in the same gesture from rebuilding the mark. Returning
     * true consumes the gesture. The check button lands in default and returns false, so its
     * OnClickListener still fires.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (view.getId()) {
            case R.id.pin_mode_button:
                if (mActiveMode != 1) {
                    setMapTagButtonStyle(R.drawable.left_curved_primary_background, R.color.primary, mPinButton);
                    setMapTagButtonStyle(R.drawable.left_curved_white_background, R.color.white, mPolyButton);
                    setMapTagButtonStyle(R.drawable.right_curved_white_background, R.color.white, mRoundAreaButton);
                    mActiveMode = 1;
                    // Hides the check button until the new mark is placed, after which onMapClick
                    // can show it again.
                    setVisibilityForCheckButton(false);
                    addLocation();
                }
                return true;
            case R.id.round_mode_button:
                if (mActiveMode != 2) {
                    setMapTagButtonStyle(R.drawable.left_curved_white_background, R.color.white, mPinButton);
                    setMapTagButtonStyle(R.drawable.left_curved_white_background, R.color.white, mPolyButton);
                    setMapTagButtonStyle(R.drawable.right_curved_primary_background, R.color.primary, mRoundAreaButton);
                    mActiveMode = 2;
                    setVisibilityForCheckButton(false);
                    addLocation();
                }
                return true;
            case R.id.poly_mode_button:
                if (mActiveMode != 3) {
                    setMapTagButtonStyle(R.drawable.left_curved_white_background, R.color.white, mPinButton);
                    setMapTagButtonStyle(R.drawable.left_curved_primary_background, R.color.primary, mPolyButton);
                    setMapTagButtonStyle(R.drawable.right_curved_white_background, R.color.white, mRoundAreaButton);
                    mActiveMode = 3;
                    setVisibilityForCheckButton(false);
                    addLocation();
                }
                return true;
            case R.id.navigation_button: {
                // Navigation acts only on ACTION_UP and consumes the earlier events of the
                // gesture.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                // Builds a google.navigation URI from the first received mark's center, with both
                // coordinates narrowed to float.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + (float) mReceivedLocations.get(0).getCenterCoordinate().getLatValue() + ","
                        + (float) mReceivedLocations.get(0).getCenterCoordinate().getLongValue());

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // The intent is sent only if some activity resolves it, so without the Maps app
                // the tap does nothing.
                if (getActivity() != null && mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Saves the mark and mode for onCreateView to restore. A null mark is left out, so it reads
     * back as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSelectedMark != null) {
            outState.putParcelable(SELECTED_LOCATION, mSelectedMark);
        }
        outState.putInt(ACTIVE_MODE, mActiveMode);
    }

    /**
     * Called by the mark when the map is tapped. It shows the check button when the mark's center
     * latitude is non-zero and hides it otherwise.
     */
    @Override
    public void onMapClick() {
        if (mSelectedMark != null &&
                (mSelectedMark.getCenterCoordinate().getLatValue() != 0 ||
                        mSelectedMark.getCenterCoordinate().getLatValue() != 0)) {
            setVisibilityForCheckButton(true);
        } else {
            setVisibilityForCheckButton(false);
        }
    }

    private void setVisibilityForCheckButton(boolean visibility) {
        if (mCheckButton != null) {
            if (visibility) {
                mCheckButton.show();
            } else {
                mCheckButton.hide();
            }
        }
    }

    /**
     * Acts only in show mode (20).
     */
    private void setVisibilityForCenterMapButton(boolean visibility) {
        if (mCenterMapButton != null && mRequestFor == 20) {
            if (visibility) {
                mCenterMapButton.show();
            } else {
                mCenterMapButton.show();
            }
        }
    }

    /**
     * Centers on the first received mark only. A null or empty list does nothing.
     */
    private void centerMap() {
        if (mReceivedLocations != null) {
            if (!mReceivedLocations.isEmpty()) {
                Mark mark = mReceivedLocations.get(0);
                mark.centerMapToMark();
            }
        }
    }

    /**
     * Returns markerType, the mark as a Parcelable, and the county and city ids to the caller with
     * RESULT_OK, then closes the activity.
     */
    private void setDataForActivityResult() {
        if (getActivity() != null) {
            Intent returnData = new Intent();
            returnData.putExtra("markerType", mActiveMode);
            returnData.putExtra("mark", (Parcelable) mSelectedMark);
            returnData.putExtra("county_id", countyId);
            returnData.putExtra("city_id", cityId);
            getActivity().setResult(Activity.RESULT_OK, returnData);
            getActivity().finish();
        }
    }

    /**
     * Checks a dragged position against mLocationCenterPoint with Location.distanceBetween, which
     * writes the distance in meters into distance[0]. Missing data passes: with no center point or
     * no location the result is true. An out-of-range position shows a toast and returns false
     * without moving anything.
     */
    @Override
    public boolean validateDistanceOnDrag(Coordinate currentLocation) {
        boolean ok = true;

        if (mLocationCenterPoint != null && currentLocation != null) {
            float[] distance = new float[1];
            Location.distanceBetween(currentLocation.getLatValue(), currentLocation.getLongValue(),
                    mLocationCenterPoint.getLatValue(), mLocationCenterPoint.getLongValue(), distance);

            ok = (distance[0] < MAXIMUM_VALIDATION_RANGE);
            if (!ok) {
                Toast.makeText(getContext(), getString(R.string.mark_out_of_range), Toast.LENGTH_SHORT).show();
            }
        }
        return ok;
    }

    /**
     * Unlike the drag check, missing data fails here because ok starts false. An out-of-range
     * point, for example one 25000 m away, is moved in place to the center point before false is
     * returned.
     */
    @Override
    public boolean validateDistanceOnStart(Coordinate currentLocation) {
        boolean ok = false;
        if (mLocationCenterPoint != null && currentLocation != null) {
            float[] distance = new float[1];
            Location.distanceBetween(currentLocation.getLatValue(), currentLocation.getLongValue(),
                    mLocationCenterPoint.getLatValue(), mLocationCenterPoint.getLongValue(), distance);

            ok = (distance[0] < MAXIMUM_VALIDATION_RANGE);
            if (!ok) {
                currentLocation.setLatLong(mLocationCenterPoint.getLatValue(), mLocationCenterPoint.getLongValue());
                Toast.makeText(getContext(), getString(R.string.mark_out_of_range), Toast.LENGTH_SHORT).show();
            }
        }
        return ok;
    }

    @Override
    public void applyNotification(RemoteMessage remoteMessage, String type) {

    }

    /**
     * Only the location row registers this listener.
     */
    @Override
    public void onClick(View v) {
        if (v != null && v.getId() == R.id.location_wrapper) {
            openLocationSelectionActivity();
        }
    }

    /**
     * Opens LocationActivity with request code 11 when the location may change. Otherwise a toast
     * says it cannot be changed.
     */
    private void openLocationSelectionActivity() {
        if (isLocationChangeable) {
            Intent intent = new Intent(getContext(), LocationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("origin_screen", "isFromAdd");
            intent.putExtras(bundle);
            startActivityForResult(intent, 11);
        } else {
            Toast.makeText(getContext(), getString(R.string.unchangeable_location), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the LocationActivity result. Only when both the city and the county are found are
     * the ids, the start point and the center point replaced with the city's values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11 && resultCode == Activity.RESULT_OK && data != null) {
            City city = null;
            County county = null;
            if (data.getExtras() != null) {
                // getInt returns 0 for a missing extra, and that 0 is still looked up.
                int cityId = data.getExtras().getInt("city_id");
                city = cityRepository.getWhereId(cityId);
                int countyId = data.getExtras().getInt("county_id");
                county = countyRepository.getWhereId(countyId);
            }

            if (city != null && county != null) {
                this.cityId = city.getId();
                this.countyId = county.getId();
                mStartingPointCoordinate = new Coordinate(city.getLat(), city.getLng());
                mLocationCenterPoint = new Coordinate(city.getLat(), city.getLng());
                if (mSelectedMark instanceof PolyArea) {
                    // A poly area's corners lie in the previous city, so it starts over here.
                    mSelectedMark = new PolyArea(mStartingPointCoordinate);
                } else if (mSelectedMark != null) {
                    mSelectedMark.setCenterCoordinate(mStartingPointCoordinate);
                }
                // addLocation rebuilds the mark around the new center, keeping a round area's
                // range, before it is drawn.
                addLocation();
                if (mSelectedMark != null) {
                    showLocation(mSelectedMark);
                }

                // Sets the label directly as "city label, county code" without starting a new
                // lookup task.
                if (loadLocationTextListener != null) {
                    loadLocationTextListener.onLocationLoaded(city.getLabel() + ", " + county.getCode());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Colors the label and icon grayText when the location can be changed and light_gray when it
     * is locked.
     */
    private void updateLocationViewState() {
        int locationColor = isLocationChangeable
                ? ResourcesCompat.getColor(getResources(), R.color.grayText, null)
                : ResourcesCompat.getColor(getResources(), R.color.light_gray, null);
        locationLabel.setTextColor(locationColor);
        locationIcon.setColorFilter(locationColor, PorterDuff.Mode.SRC_IN);
    }
}
