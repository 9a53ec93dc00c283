/*
 * Fills a vertical RecyclerView with the list from Utils.getCrossApps, under a toolbar with the up
 * arrow enabled. The private adapter binds each CrossApp to a row. The row and its button share
 * one click listener, which asks the app at tap time whether it is installed. onResume rebinds
 * every row, so the button text from getStatus follows installs made while the screen was in the
 * background.
 */
package ro.cylavel.crossapps.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ro.cylavel.R;
import ro.cylavel.crossapps.data.models.CrossApp;
import ro.cylavel.utilities.Utils;
import ro.cylavel.utilities.network.ImageLoaderUtils;

/**
 * Lists the partner apps; each row opens the app when it is installed, or its store page.
 */
public class CrossAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cross_apps);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary, null));
        toolbar.setTitle(R.string.partner_apps);
        // getSupportActionBar returns this toolbar only after setSupportActionBar, so the toolbar
        // must be installed before the up arrow is enabled.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView list = findViewById(R.id.cross_apps_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // A null list from Utils.getCrossApps is accepted here, because the adapter constructor
        // turns it into an empty one.
        list.setAdapter(new CrossAppsAdapter(Utils.getCrossApps(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An app installed meanwhile now shows "Deschide".
        RecyclerView list = findViewById(R.id.cross_apps_list);
        if (list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow; sending it to onBackPressed makes it close the screen
        // the same way as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static class CrossAppsAdapter extends RecyclerView.Adapter<CrossAppsAdapter.Holder> {
        private final ArrayList<CrossApp> mApps;

        CrossAppsAdapter(ArrayList<CrossApp> apps) {
            // A null list becomes an empty one, so getItemCount returns 0 and no row is ever
            // bound.
            mApps = apps != null ? apps : new ArrayList<>();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing parent with attachToRoot false lets the row take its layout params from the
            // RecyclerView, which then attaches the view itself.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cross_app_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            CrossApp app = mApps.get(position);
            holder.title.setText(app.getTitle());
            holder.subtitle.setText(app.getSubtitle());
            // A non-empty icon URL is loaded through ImageLoaderUtils; a null or empty URL falls
            // back to the app's own drawable.
            if (app.getIconUrl() != null && !app.getIconUrl().isEmpty()) {
                ImageLoaderUtils.INSTANCE.loadImage(holder.itemView.getContext(), app.getIconUrl(), holder.icon, false, null, null, null, null);
            } else {
                holder.icon.setImageDrawable(app.getIconDrawable(holder.itemView.getContext()));
            }
            // The button text is worked out again on every bind, and the rebind in onResume relies
            // on that.
            holder.action.setText(app.getStatus(holder.itemView.getContext()));
            // The installed check runs at each tap rather than at bind time, so a row bound before
            // an uninstall still sends the user to the store page.
            View.OnClickListener open = v -> {
                if (app.isCrossAppInstalled(v.getContext())) {
                    app.startCrossApp(v.getContext());
                } else {
                    app.openCrossAppInPlay(v.getContext());
                }
            };
            // The button and the whole row get the same listener, so a tap anywhere on the row
            // acts like the button.
            holder.action.setOnClickListener(open);
            holder.itemView.setOnClickListener(open);
        }

        @Override
        public int getItemCount() {
            return mApps.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView title;
            final TextView subtitle;
            final Button action;

            Holder(View view) {
                super(view);
                icon = view.findViewById(R.id.cross_app_icon);
                title = view.findViewById(R.id.cross_app_title);
                subtitle = view.findViewById(R.id.cross_app_subtitle);
                action = view.findViewById(R.id.cross_app_action);
            }
        }
    }
}
