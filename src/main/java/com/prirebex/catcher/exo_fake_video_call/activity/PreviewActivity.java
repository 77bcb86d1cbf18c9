/*
 * Pages through a list of server wallpapers full screen and saves the visible one to the gallery.
 * onCreate takes the relative paths and start index from the intent, gives the pager an inner
 * adapter that loads each page with Glide from WALLPAPER_URL, and wires the Save button.
 * saveCurrentWallpaper maps the pager's current item to the same paths list the adapter draws
 * from, then reuses a cached copy or downloads one. Both routes finish in saveToGallery, which
 * reports the result with a toast.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prirebex.catcher.exo_fake_video_call.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.AppDataProvider;
import unnamed.BaseActivity;
import unnamed.DownloadError;
import unnamed.DownloadListener;
import unnamed.DownloadManager;

/**
 * The wallpapers of "allDataArrayList" (paths relative to WALLPAPER_URL) full screen, starting at
 * "currentPos" (sent as a string) and swiped one by one. Save downloads the shown one into the
 * cache's Wallpaper folder and copies it from there to the gallery.
 */
public class PreviewActivity extends BaseActivity {

    public static final String FOLDER = "Wallpaper";

    public ViewPager2 viewPager;
    public ArrayList<String> paths;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        paths = getIntent().getStringArrayListExtra("allDataArrayList");
        // Integer.parseInt throws NumberFormatException when the extra is absent or not a plain
        // integer, so the caller must send the index as a decimal string such as "3".
        int currentPos = Integer.parseInt(getIntent().getStringExtra("currentPos"));

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PreviewAdapter());
        // This is called after setAdapter so the page exists; false jumps straight to it instead
        // of animating through the earlier pages.
        viewPager.setCurrentItem(currentPos, false);

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentWallpaper();
            }
        });
    }

    /**
     * Saves the shown wallpaper; a file already in the cache folder is not downloaded again.
     */
    public void saveCurrentWallpaper() {
        // Without the permission this asks for it and the tap ends here; nothing is downloaded
        // until Save is pressed again.
        if (!checkStoragePermission(this, false)) {
            return;
        }
        String path = paths.get(viewPager.getCurrentItem());
        // Keeps the text after the last slash: "abc/abc_3.jpg" gives "abc_3.jpg". A path with no
        // slash gives lastIndexOf -1, so the substring starts at 0 and keeps the whole path.
        final String fileName = path.substring(path.lastIndexOf("/") + 1);
        String folder = AppDataProvider.getCachePath(getApplicationContext(), FOLDER);
        // The cache is keyed by file name alone, so a second save of the same wallpaper skips the
        // network.
        if (new File(folder, fileName).exists()) {
            saveToGallery(fileName);
            return;
        }
        // Writes to the same folder and name the exists check looks at, so the next save of this
        // wallpaper finds it.
        DownloadManager.download(AppConstants.WALLPAPER_URL + path, folder, fileName)
                .build()
                .start(new DownloadListener() {
                    @Override
                    public void onComplete() {
                        saveToGallery(fileName);
                    }

                    @Override
                    public void onError(DownloadError error) {
                        // A failed download only shows a toast; nothing reaches the gallery.
                        Toast.makeText(getApplicationContext(), getString(R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void saveToGallery(String fileName) {
        boolean saved = AppDataProvider.saveCacheFileToGallery(getApplicationContext(), FOLDER, fileName);
        Toast.makeText(getApplicationContext(), getString(saved ? R.string.preview_saved : R.string.some_error_occurred), Toast.LENGTH_SHORT).show();
    }

    public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {

        @NonNull
        @Override
        public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PreviewActivity.this).inflate(R.layout.adapter_preview, parent, false);
            return new PreviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
            // The placeholder drawable shows until the full image arrives; centerCrop fills the
            // page, cutting the edges of images with another aspect ratio.
            Glide.with(PreviewActivity.this)
                    .load(AppConstants.WALLPAPER_URL + paths.get(position))
                    .apply(new RequestOptions().centerCrop())
                    .thumbnail(Glide.with(PreviewActivity.this).load(R.drawable.placeholder))
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        public class PreviewViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;

            public PreviewViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
