/*
 * Lists the themes from AppDataProvider in a two-column staggered grid and records the user's
 * choice. When AdMob is enabled and a native ad id is stored, NativeAdAdapter wraps the theme
 * adapter and inserts ads at the "EpGap" interval. Tapping a theme writes its id to the "theme"
 * preference, and a full redraw moves the check mark. Banner ads are loaded into the two banner
 * containers, and the play and back buttons go to inherited handlers.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.ThemeData;

import java.util.ArrayList;

import unnamed.AppDataProvider;
import unnamed.BaseActivity;
import unnamed.NativeAdAdapter;
import unnamed.PrefHelper;

public class ThemeActivity extends BaseActivity {

    RecyclerView themeList;
    ThemeAdapter themeAdapter;
    /**
     * Filled once in setupThemeList; the adapter keeps this same list reference rather than a
     * copy.
     */
    private ArrayList<ThemeData> themes = new ArrayList<>();

    StaggeredGridLayoutManager gridLayoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        loadAppLovinBanner(findViewById(R.id.appLovinView),
                findViewById(R.id.appLovinLayout));
        loadAdmobBanner(findViewById(R.id.admobView),
                findViewById(R.id.admobLayout));

        themeList = findViewById(R.id.recyclerView);
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        themeList.setLayoutManager(gridLayoutManager);

        setupThemeList();

        findViewById(R.id.btnPlay).setOnClickListener(view -> {
            onPlayClicked();
        });
        findViewById(R.id.layBack).setOnClickListener(view -> {
            onBackPressed();
        });
    }

    private void setupThemeList() {
        themes.addAll(AppDataProvider.getThemeList());
        themeAdapter = new ThemeAdapter(ThemeActivity.this, themes);
        // "isAdmobEnable" defaults to 1, so ads count as on unless the preference says otherwise.
        // The native wrapper is used only when an ad id is also stored.
        boolean isAd = PrefHelper.getInt(ThemeActivity.this, "isAdmobEnable", 1) == 1;
        String nativeAdId = PrefHelper.getString(ThemeActivity.this, "adMobNative", "");
        if (isAd && !nativeAdId.equals("")) {
            // Defaults to 4 and is passed to adItemInterval as the spacing between inserted native
            // ads.
            int gap = PrefHelper.getInt(getApplicationContext(), "EpGap", 4);
            NativeAdAdapter.Builder builder = NativeAdAdapter.Builder
                    .with(nativeAdId, themeAdapter, "custom");
            builder.adItemInterval(gap);
            NativeAdAdapter nativeAdAdapter = builder.build();
            themeList.setAdapter(nativeAdAdapter);
        } else {
            themeList.setAdapter(themeAdapter);
        }
    }

    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        Activity context;
        ArrayList<ThemeData> themes;
        /**
         * Read from the "theme" preference, which is stored as a string with default "1". A stored
         * value that is not an integer makes the constructor throw.
         */
        int selectedThemeId;

        public ThemeAdapter(Activity context, ArrayList<ThemeData> themes) {
            this.context = context;
            this.themes = themes;
            selectedThemeId = Integer.parseInt(PrefHelper.getString(getApplicationContext(),
                    "theme", "1"));
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, final int position) {
            holder.titleView.setText(themes.get(position).getTitle());
            holder.thumbnailView.setImageResource(themes.get(position).getImage());

            // Exactly the items whose id equals selectedThemeId show the check mark; all others
            // hide it.
            if (selectedThemeId == themes.get(position).getId())
                holder.checkView.setVisibility(View.VISIBLE);
            else
                holder.checkView.setVisibility(View.GONE);

            // The tap updates both the in-memory id and the preference. notifyDataSetChanged then
            // rebinds every row, clearing the old check mark and drawing the new one.
            holder.rootLayout.setOnClickListener(view -> {
                selectedThemeId = themes.get(position).getId();
                PrefHelper.putString(getApplicationContext(), "theme", "" + themes.get(position).getId());
                notifyDataSetChanged();
            });
        }


        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_theme, parent, false);
            return new ThemeViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView thumbnailView;
            ImageView checkView;
            RelativeLayout rootLayout;

            ThemeViewHolder(View view) {
                super(view);

                titleView = view.findViewById(R.id.txtTitle);
                thumbnailView = view.findViewById(R.id.imageView);
                checkView = view.findViewById(R.id.imgCheck);
                rootLayout = view.findViewById(R.id.mainLayout);
            }
        }
    }
}
