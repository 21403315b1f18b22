/*
 * Shows a list of apps fetched by AppListFetcher and opens the store page of the one that is
 * tapped. initViews sets up the toolbar, hides the progress bar and starts the fetch with this
 * activity as the LoadCallback. onLoadStarted shows the bar. onLoaded stores the list in items and
 * attaches a fresh ItemAdapter. onEmpty only hides the bar. The inner adapter reads the shared
 * items field on every call, stores each row's position in its view tag while binding, and on a
 * tap reads that tag back to find the package name for openAppPage.
 */
package com.quavatia.babara.cart;

import app.ui.AppListFetcher;
import app.ui.BaseEdgeToEdgeActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class AppListActivity extends BaseEdgeToEdgeActivity implements AppListFetcher.LoadCallback {
    /**
     * Null until onLoaded runs; the adapter treats null as zero rows, and each load replaces the
     * whole list rather than merging into it.
     */
    private ArrayList<AppListFetcher.AppInfo> items;
    private ProgressBar progressBar;

    /**
     * Holds no data of its own: getItemCount, bindItem and onClick all read the activity's items
     * field, so a changed list only shows through a new adapter or a notify call.
     */
    private final class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> implements View.OnClickListener {
        /**
         * Converts 16dp to pixels with the current display metrics. halfPadding is half of
         * that, truncated: 42 gives 21, and 43 also gives 21.
         */
        private final int edgePadding = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16.0f,
            AppListActivity.this.getResources().getDisplayMetrics()
        );
        private final int halfPadding = this.edgePadding / 2;

        /**
         * Blanks both text views for a row that has no data; the thumbnail and the view tag are
         * left as they were.
         */
        private final void clearViews(ItemViewHolder holder) {
            TextView titleView = holder.getTitleView();
            if (titleView != null) {
                titleView.setText("");
            }
            TextView subtitleView = holder.getSubtitleView();
            if (subtitleView != null) {
                subtitleView.setText("");
            }
        }

        /**
         * Fills one row from items at position, then sets its padding whether or not data was
         * found; the position tag set here is what onClick later uses to map a tap back to an
         * entry.
         */
        public void bindItem(ItemViewHolder holder, int position) {
            AppListFetcher.AppInfo item;
            ArrayList<AppListFetcher.AppInfo> items = AppListActivity.this.items;
            if (items == null || (item = items.get(position)) == null) {
                clearViews(holder);
            } else {
                holder.itemView.setTag(Integer.valueOf(position));
                if (item.getName() != null) {
                    TextView titleView = holder.getTitleView();
                    if (titleView != null) {
                        titleView.setText(item.getName());
                    }
                } else {
                    TextView titleView2 = holder.getTitleView();
                    if (titleView2 != null) {
                        titleView2.setText("");
                    }
                }
                if (item.getDescription() != null) {
                    TextView subtitleView = holder.getSubtitleView();
                    if (subtitleView != null) {
                        subtitleView.setText(item.getDescription());
                    }
                } else {
                    TextView subtitleView2 = holder.getSubtitleView();
                    if (subtitleView2 != null) {
                        subtitleView2.setText("");
                    }
                }
                // Glide loads the icon URL into the thumbnail; this is skipped when the layout has
                // no thumbnail view.
                if (holder.getThumbnail() != null) {
                    com.bumptech.glide.Glide.with(AppListActivity.this).load(item.getIconUrl()).into(holder.getThumbnail());
                }
            }
            // Outer rows get the full edgePadding on their outer side and half on the side facing
            // a neighbour, so two halves meet between rows: with edgePadding 42, each gap is 21 +
            // 21 = 42. With a single row, the position 0 branch wins, so its bottom gets only the
            // half value.
            if (position == 0) {
                holder.itemView.setPadding(edgePadding, edgePadding, edgePadding, halfPadding);
            } else if (position == getItemCount() - 1) {
                holder.itemView.setPadding(edgePadding, halfPadding, edgePadding, edgePadding);
            } else {
                holder.itemView.setPadding(edgePadding, halfPadding, edgePadding, halfPadding);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the view itself; the
            // click listener is set once per created view, not on every bind.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_entry, parent, false);
            itemView.setOnClickListener(this);
            return new ItemViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            ArrayList<AppListFetcher.AppInfo> items = AppListActivity.this.items;
            return items != null ? items.size() : 0;
        }

        @Override
        public void onClick(View v) {
            ArrayList<AppListFetcher.AppInfo> items;
            AppListFetcher.AppInfo item;
            Object tag = v.getTag();
            // A view whose tag is not an Integer is ignored.
            Integer num = tag instanceof Integer ? (Integer) tag : null;
            if (num != null) {
                int intValue = num.intValue();
                // The index is checked against the current count before items.get, so a bad tag
                // cannot throw; a null entry is skipped as well.
                if (intValue >= 0 && intValue < getItemCount() && (items = AppListActivity.this.items) != null && (item = items.get(intValue)) != null) {
                    openAppPage(item.getPackageName());
                }
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public ItemAdapter() {
        }
    }

    /**
     * Looks each child view up once; any of them is null if the inflated layout lacks that id,
     * which is why every caller checks for null.
     */
    private static final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView subtitleView;
        private final TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.thumbnail);
            this.titleView = itemView.findViewById(R.id.title);
            this.subtitleView = itemView.findViewById(R.id.subtitle);
        }

        public final ImageView getThumbnail() {
            return this.thumbnail;
        }

        public final TextView getSubtitleView() {
            return this.subtitleView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }

    private final void openAppPage(String packageName) {
        // A null or empty package name does nothing.
        if (!(packageName == null || packageName.length() == 0)) {
            try {
                // The market URI goes to an installed store app; if no activity handles it,
                // startActivity throws ActivityNotFoundException and the catch block opens the web
                // page.
                Uri navigateUri = Uri.parse("market://details?id=" + packageName);
                startActivity(new Intent(Intent.ACTION_VIEW, navigateUri));
            } catch (ActivityNotFoundException e) {
                // No store app installed: fall back to the web page
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(webIntent);
            }
        }
    }

    @Override
    public void onLoadStarted() {
        showProgress();
    }

    @Override
    public void onLoaded(ArrayList<AppListFetcher.AppInfo> items) {
        // The list is used as given and shown through a new adapter created in setupRecyclerView,
        // not by updating an existing one.
        this.items = items;
        hideProgress();
        setupRecyclerView();
    }

    @Override
    public void onEmpty() {
        // Only the progress bar changes; no adapter is set, so the list stays empty.
        hideProgress();
    }

    private final void showProgress() {
        // Skipped while the activity is finishing; the visibility check avoids setting the same
        // value again.
        if (!isFinishing()) {
            ProgressBar progress = this.progressBar;
            if (progress != null && progress.getVisibility() != View.VISIBLE) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    private final void hideProgress() {
        if (!isFinishing()) {
            ProgressBar progress = this.progressBar;
            if (progress != null && progress.getVisibility() != View.GONE) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    private final void setupRecyclerView() {
        // The view is looked up on each call; setHasFixedSize tells RecyclerView that item changes
        // do not resize the list view itself.
        RecyclerView itemView = findViewById(R.id.itemView);
        if (itemView != null) {
            itemView.setLayoutManager(new LinearLayoutManager(this));
            itemView.setHasFixedSize(true);
            itemView.setAdapter(new ItemAdapter());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_app_list;
    }

    @Override
    protected Integer getBottomViewId() {
        return R.id.itemView;
    }

    @Override
    protected Integer getTopViewId() {
        return R.id.appBar;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_list);
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Cached in progressBar for showProgress and hideProgress, and kept hidden until
        // onLoadStarted.
        ProgressBar progress = findViewById(R.id.progress);
        this.progressBar = progress;
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        // Runs last, after progressBar is stored, so even an immediate onLoadStarted finds it set;
        // the activity is passed to the constructor and as the callback.
        new AppListFetcher(this).load(this, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, by closing the screen; every other item
        // goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
