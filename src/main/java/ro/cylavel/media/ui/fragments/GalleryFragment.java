/*
 * Full-screen image gallery: the image URLs and starting index come from the fragment arguments
 * and are shown in a pager of zoomable PhotoViews. When there is more than one image, a row of
 * radio buttons tracks the pager in both directions: selecting a page checks its button and
 * checking a button moves the pager, and both paths write mImageCurrentIndex. When the "isVideo"
 * argument is true, the first list entry is dropped and the index shifted down by one so the same
 * item stays selected. Each view creation reports a page view to the tracker.
 */
package ro.cylavel.media.ui.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import ro.cylavel.App;
import ro.cylavel.R;
import ro.cylavel.utilities.fragments.BaseFragment;
import ro.cylavel.utilities.network.ImageLoaderUtils;
import ro.cylavel.utilities.tracker.Tracker;
import ro.cylavel.utilities.views.CustomGalleryViewPager;

import uk.co.senab.photoview.PhotoView;

public class GalleryFragment extends BaseFragment {
    private final static String ISLOCKED_ARG = "isLocked";
    private CustomGalleryViewPager mDetailsGalleryPager;
    private ImagePagerAdapter mImageAdapter;
    private ArrayList<String> mImages;
    private RadioGroup mDetailsGalleryRadioGroup;
    private FrameLayout mDetailsGalleryLayout;

    /**
     * Zero-based position of the shown image in the trimmed list; the pager and radio listeners
     * keep it current.
     */
    private int mImageCurrentIndex = 0;

    public GalleryFragment() {
    }

    @Override
    public void applyNotification(RemoteMessage notification, String notificationType) {
        // Required
    }

    /**
     * A saved index replaces the one derived from the arguments; a missing key yields 0.
     */
    public void setSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mImageCurrentIndex = savedInstanceState.getInt("imageCurrentIndex", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment is not being placed in a layout, so no view is built.
        if (container == null) {
            return null;
        }

        int count;

        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // The arguments are required here and must hold the "images" list and "imageCurrentIndex".
        mImageCurrentIndex = getArguments().getInt("imageCurrentIndex");
        mImages = (ArrayList<String>) getArguments().getSerializable("images");

        if (getArguments().getBoolean("isVideo")) {
            // Works on a copy so removing the first entry does not change the list held in the
            // arguments. Example: index 3 over [video, a, b, c] becomes index 2 over [a, b, c],
            // still pointing at c.
            mImages = new ArrayList<>(mImages);
            mImages.remove(0);
            mImageCurrentIndex--;
        }

        count = mImages.size();
        // Runs after the isVideo shift, so a saved index is applied without being shifted.
        setSavedInstanceState(savedInstanceState);

        // Only the lower bound is clamped: with isVideo and a starting index of 0, the shift gives
        // -1, which resets to the first image.
        if (mImageCurrentIndex < 0) {
            mImageCurrentIndex = 0;
        }

        mDetailsGalleryRadioGroup = (RadioGroup) view.findViewById(R.id.detailsGalleryRadioGroup);
        mDetailsGalleryPager = (CustomGalleryViewPager) view.findViewById(R.id.detailsGalleryPager);
        mDetailsGalleryLayout = (FrameLayout) view.findViewById(R.id.detailsGalleryLayout);
        mImageAdapter = new ImagePagerAdapter(mImages);

        mDetailsGalleryPager.setAdapter(mImageAdapter);
        mDetailsGalleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Required
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Required
            }

            @Override
            public void onPageSelected(int newPosition) {
                // When there is a single image no buttons exist, getChildAt returns null, and the
                // null check skips the update.
                mImageCurrentIndex = newPosition;

                RadioButton radioButton = (RadioButton) mDetailsGalleryRadioGroup
                        .getChildAt(mImageCurrentIndex);
                if (radioButton != null) {
                    radioButton.setChecked(true);
                }
            }
        });

        // A single image gets neither an indicator row nor the radio listener.
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                RadioButton radioButton = new RadioButton(getActivity());
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                int p = 0;
                layoutParams.setMargins(p, 0, p, 0);
                radioButton.setLayoutParams(layoutParams);
                radioButton.setPadding(0, 0, 0, 0);
                Drawable selector = ContextCompat.getDrawable(App.getAppContext(), R.drawable.selector_radio);
                radioButton.setButtonDrawable(selector);
                // Button ids are the position plus one, and the checked listener subtracts one
                // again, so the button with id 3 selects page 2.
                radioButton.setId(i + 1);

                // The starting button is checked while the buttons are added, before the checked
                // listener is attached.
                if (i == mImageCurrentIndex) {
                    radioButton.setChecked(true);
                }

                mDetailsGalleryRadioGroup.addView(radioButton);

            }

            mDetailsGalleryRadioGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup arg0, int arg1) {
                            // Turns the checked button id back into a zero-based page position.
                            mImageCurrentIndex = arg1 - 1;
                            try {
                                mDetailsGalleryPager.setCurrentItem(mImageCurrentIndex);
                            } catch (Exception e) {
                            }
                        }
                    });

        }

        // Applied after the adapter is set so the pager opens on the starting image, matching the
        // button checked earlier.
        mDetailsGalleryPager.setCurrentItem(mImageCurrentIndex);

        Tracker.getTracker().trackPage(getActivity(), "Galerie anunt");

        return view;
    }

    /**
     * Builds each page on demand by inflating a layout and loading the URL into its PhotoView. The
     * page object is the inflated view itself, which is why isViewFromObject compares by identity
     * and destroyItem removes that view.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> images = new ArrayList<>();

        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<String> images) {
            // Keeps its own copy, so later changes to the caller's list do not reach the pager.
            this.images.addAll(images);
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        public ArrayList<String> getItems() {
            return images;
        }

        /**
         * Replaces the contents in place and notifies the pager so it counts and lays out the
         * pages again.
         */
        public void setItems(ArrayList<String> newImages) {
            images.clear();
            images.addAll(newImages);
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.gallery_item,
                    view, false);
            ProgressBar loading = (ProgressBar) imageLayout
                    .findViewById(R.id.loading);
            // Tints the loading spinner with the app's primary color.
            loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.primary),
                    PorterDuff.Mode.SRC_IN);
            PhotoView imageView = (PhotoView) imageLayout
                    .findViewById(R.id.imageDetails);

            // Loads the image at this position through ImageLoaderUtils into the PhotoView.
            ImageLoaderUtils.INSTANCE.loadImage(getContext(), images.get(position), imageView, false,
                    null, null, null, null);

            // The page must be added to the container and returned so destroyItem and
            // isViewFromObject can match it later.
            view.addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
    }
}
