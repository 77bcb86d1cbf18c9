/*
 * Shows one wallpaper category as a shuffled two-column image grid, with the categories listed in
 * a sliding side menu. The categories come from PrefHelper's stored wallpaper list and are sorted
 * by title. The first one is shown at start, and picking another rebuilds the grid. Each grid path
 * is derived from the category's image name and count and loaded from WALLPAPER_URL. Tapping an
 * image opens PreviewActivity with the position and the whole path list. A floating button scrolls
 * back to the top.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.SubData;
import com.prirebex.catcher.exo_fake_video_call.slidingmenu.SlidingMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AppConstants;
import unnamed.AppDataProvider;
import unnamed.EndlessScrollListener;
import unnamed.PrefHelper;
import unnamed.SlidingBaseActivity;

public class WallpaperActivity extends SlidingBaseActivity {
    RecyclerView wallpaperList, categoryList;
    WallpaperAdapter wallpaperAdapter;
    GridLayoutManager gridManager;
    TextView titleView;
    FloatingActionButton scrollFab;

    /**
     * Replaced by a new list on every buildWallpaperList call, together with a new adapter, rather
     * than cleared in place.
     */
    ArrayList<String> wallpaperPaths = new ArrayList<>();

    ArrayList<SubData> categories = new ArrayList<>();
    /**
     * imagePrefix and imageCount describe the category currently shown. They are derived from its
     * image name (without extension) and its count string.
     */
    private String imagePrefix;
    private int imageCount;
    private SlidingMenu slidingMenu;
    private int currentPosition;

    /**
     * Set when the floating button is tapped, so the upward scrolling of the smooth scroll does
     * not show the button again. Cleared once the list reaches the top.
     */
    private boolean scrollToTopRequested = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        initWindow();

        loadAppLovinBanner(findViewById(R.id.appLovinView),
                findViewById(R.id.appLovinLayout));
        loadAdmobBanner(findViewById(R.id.admobView),
                findViewById(R.id.admobLayout));

        slidingMenu = getSlidingMenu();
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadowleft);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(2);
        setBehindContentView(R.layout.layout_drawer_category);
        getSlidingMenu().setMode(0);

        titleView = findViewById(R.id.txtTitle);
        titleView.setText("EXO");
        titleView.setSelected(true);

        scrollFab = findViewById(R.id.floatingActionButton);
        scrollFab.hide();

        wallpaperList = findViewById(R.id.recyclerView);
        gridManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        wallpaperList.setLayoutManager(gridManager);

        categoryList = findViewById(R.id.catListView);
        categoryList.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false));

        // The hint is shown only on first visit. The flag is saved right after showing it, so the
        // user need not dismiss it for the hint to stay suppressed.
        if (!PrefHelper.getBoolean(getApplicationContext(),
                "hintWallpaper", false)) {
            showHintOverlay();
            PrefHelper.putBoolean(getApplicationContext(), "hintWallpaper", true);
        }

        // An empty or null category list, an image name without ".", or a non-numeric count throws
        // here. The catch then leaves both the category list and the grid without an adapter.
        try {
            categories.clear();
            categories = PrefHelper
                    .getWallpaperList(getApplicationContext());
            // Titles compare case-insensitively, and any pair with a null title compares equal.
            Collections.sort(categories, new Comparator<SubData>() {
                @Override
                public int compare(SubData first, SubData second) {
                    if ((first.getTitle() != null) && (second.getTitle() != null)) {
                        return first.getTitle().compareToIgnoreCase(second.getTitle());
                    }
                    return 0;
                }
            });
            imagePrefix = categories.get(0).getImage();
            // Drops the extension, e.g. "nature.png" becomes "nature".
            imagePrefix = imagePrefix.substring(0, imagePrefix.lastIndexOf("."));
            imageCount = Integer.parseInt(categories.get(0).getCount());
            categoryList.setAdapter(new CategoryAdapter(WallpaperActivity.this));
            buildWallpaperList();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // onLoadMore is empty, so this listener only drives the floating button's visibility
        // through onScrolled.
        wallpaperList.addOnScrollListener(new EndlessScrollListener(gridManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {

            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Check scroll down
                if (dy > 0) {
                    // Hide Button
                    if (scrollFab.getVisibility() == View.VISIBLE)
                        scrollFab.hide();
                } else if (dy < 0) {
                    // Show Button
                    if (scrollFab.getVisibility() != View.VISIBLE && !scrollToTopRequested)
                        scrollFab.show();
                }

                // canScrollVertically(-1) is false only when the list is already at its top.
                if (!view.canScrollVertically(-1)) {
                    // Disable "scroll to top request". If user
                    // scrolls down again, FAB will appear again.
                    scrollToTopRequested = false;
                }
            }
        });

        scrollFab.setOnClickListener(v -> {
                scrollToTopRequested = true;
                wallpaperList.smoothScrollToPosition(0);
                scrollFab.hide();
        });

        findViewById(R.id.layBack).setOnClickListener(view -> {
            slidingMenu.toggle(true);
        });

        findViewById(R.id.btnPlay).setOnClickListener(view -> {
            onPlayClicked();
        });
        findViewById(R.id.playView).setOnClickListener(view -> {
            onPlayClicked();
        });
    }

    /**
     * Example: prefix "nature" and count 3 give "nature/nature_1.jpg" through
     * "nature/nature_3.jpg", then shuffled so the order changes on each build. A count of 0
     * produces an empty list, and the previous adapter stays in place.
     */
    private void buildWallpaperList() {
        wallpaperPaths = new ArrayList<>();

        try {
            for (int i = 1; i <= imageCount; i++) {
                String path = imagePrefix + File.separator + imagePrefix + "_" + i + ".jpg";
                wallpaperPaths.add(path);
            }
            Collections.shuffle(wallpaperPaths);
            if (wallpaperPaths.size() != 0) {
                wallpaperAdapter = new WallpaperAdapter(WallpaperActivity.this, wallpaperPaths);
                wallpaperList.setAdapter(wallpaperAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showHintOverlay() {
        final Dialog dialog = new Dialog(WallpaperActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.layout_overlay_wallpaper);
        LinearLayout overlay = dialog.findViewById(R.id.overlay);
        overlay.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

        String basePath = "";
        ArrayList<String> paths;
        Activity context;

        public WallpaperAdapter(Activity context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;

            basePath = AppConstants.WALLPAPER_URL;
        }

        @Override
        public void onBindViewHolder(WallpaperViewHolder holder, final int position) {
            // Paths are relative, so each one is prefixed with WALLPAPER_URL at bind time.
            String fullUrl = basePath + paths.get(position);
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)

                    .load(fullUrl).apply(new RequestOptions().centerCrop());

            // The placeholder drawable is shown as a thumbnail until the full image loads.
            requestBuilder.thumbnail(Glide.with(context).load(R.drawable.placeholder)
                    .apply(new RequestOptions().centerCrop()));
            requestBuilder.into(holder.thumbnailView);

            holder.itemLayout.setOnClickListener(view -> {
                currentPosition = position;
                Intent intentPreview = new Intent(getApplicationContext(), PreviewActivity.class);
                // The position is sent as a string, along with the same shuffled list, so the
                // preview sees the order the grid shows.
                intentPreview.putExtra("currentPos", "" + currentPosition);
                intentPreview.putStringArrayListExtra("allDataArrayList", paths);
                startActivity(intentPreview);
            });
        }

        @Override
        public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_wallpaper, parent, false);
            return new WallpaperViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        public class WallpaperViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnailView;
            RelativeLayout itemLayout;

            WallpaperViewHolder(View view) {
                super(view);

                thumbnailView = view.findViewById(R.id.imageView);

                itemLayout = view.findViewById(R.id.mainLayout);
            }
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        /**
         * Advances on every bind, not per position, so a row's border color depends on bind order
         * and may change when it is rebound. Starting from 0, the first bind uses index 1, and it
         * wraps to 0 after the last color.
         */
        int colorIndex = 0;

        CategoryAdapter(Activity context) {

        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, final int position) {
            if (colorIndex < AppDataProvider.HEX_COLORS.length - 1)
                colorIndex++;
            else
                colorIndex = 0;
            int color = Color.parseColor(AppDataProvider.HEX_COLORS[colorIndex]);
            holder.thumbnail.setBorderColor(color);

            // CATEGORY_URL plus the category's full image name, extension included, unlike the
            // grid paths.
            String fullUrl = AppConstants.CATEGORY_URL +
                    categories.get(position).getImage();
            RequestBuilder<Drawable> requestBuilder = Glide.with(WallpaperActivity.this)

                    .load(fullUrl).apply(new RequestOptions().centerCrop());

            requestBuilder.thumbnail(Glide.with(WallpaperActivity.this).load(R.drawable.placeholder)
                    .apply(new RequestOptions().centerCrop()));
            requestBuilder.into(holder.thumbnail);

            holder.titleView.setText(categories.get(position).getTitle());
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the side menu with animation before the grid is rebuilt.
                    slidingMenu.toggle(true);

                    SubData wallpaperCategory = categories.get(position);

                    // Same derivation as in onCreate: the image name without its extension, and
                    // the count parsed as an int.
                    imagePrefix = wallpaperCategory.getImage();
                    imagePrefix = imagePrefix.substring(0, imagePrefix.lastIndexOf("."));
                    imageCount = Integer.parseInt(wallpaperCategory.getCount());

                    // Category id "1" always shows the fixed title "EXO", the same title set in
                    // onCreate; other categories show their own title.
                    if (wallpaperCategory.getId().equals("1"))
                        titleView.setText("EXO");
                    else
                        titleView.setText(wallpaperCategory.getTitle());

                    buildWallpaperList();
                }
            });
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(
                    WallpaperActivity.this).inflate(R.layout.adapter_wallpaper_list, parent, false);
            return new CategoryViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            CircleImageView thumbnail;
            LinearLayout itemLayout;

            CategoryViewHolder(View view) {
                super(view);

                titleView = view.findViewById(R.id.txtTitle);
                thumbnail = view.findViewById(R.id.imageView);

                itemLayout = view.findViewById(R.id.mainLayout);
            }
        }
    }
}
