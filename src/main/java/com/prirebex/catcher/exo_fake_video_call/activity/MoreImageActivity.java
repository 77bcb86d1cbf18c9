/*
 * Shows a three-column grid of remote profile images for one user and downloads a tapped image
 * into a cache folder, with progress in a modal dialog. onCreate reads the user, sets the folder
 * and grid, then initProfiles builds the item list and adapter. Each bind and each tap calls
 * updateFileState, which rewrites the shared path fields and the downloaded flag that the caller
 * reads right after. A tap on a missing file goes through startDownload to showDownloadDialog,
 * which pauses, resumes or starts the download tracked by downloadId. On completion the adapter is
 * refreshed, so each bound item checks its file again.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.ProfileData;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import unnamed.AppDataProvider;
import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.DownloadError;
import unnamed.DownloadManager;
import unnamed.DownloadStatus;
import unnamed.DownloadListener;
import unnamed.DownloadRequest;
import unnamed.OnCancelListener;
import unnamed.OnPauseListener;
import unnamed.OnProgressListener;
import unnamed.OnStartListener;
import unnamed.PrefHelper;
import unnamed.Progress;
import unnamed.StorageUtils;

public class MoreImageActivity extends BaseActivity {

    /**
     * Shared by updateFileState, startDownload and showDownloadDialog; each call overwrites them,
     * so they describe only the most recent image handled.
     */
    public String fileName, filePath, downloadDir, remoteUrl, folderPath, imagePath;
    public RecyclerView recyclerView;
    public StaggeredGridLayoutManager layoutManager;
    public ArrayList<ProfileData> profiles = new ArrayList<>();
    /**
     * Zero means no tracked download; the cancel and error callbacks set it back to zero so the
     * next dialog starts a fresh request.
     */
    public int downloadId = 0;
    /**
     * Written only by updateFileState and read right after that call, because any later bind can
     * overwrite it.
     */
    public boolean downloaded = false;
    public AlertDialog progressDialog;
    public TextView progressText, downloadSpeedText;
    public ProgressBar progressBar;
    public ImageAdapter adapter;
    public UserData userData;

    /**
     * Derives the local file name from the part after the last slash and checks whether
     * downloadDir plus that name exists. With no slash, lastIndexOf gives -1, so the whole string
     * is used; for "x/exo_3_4" the name is "exo_3_4".
     */
    public final void updateFileState(String imgPath) {

        imagePath = imgPath;

        int start = imagePath.lastIndexOf("/");
        int end = imagePath.length();

        fileName = imagePath.substring(start + 1, end);
        remoteUrl = imagePath;

        folderPath = downloadDir;
        filePath = folderPath + fileName;
        File file = new File(filePath);

        if (file.exists()) {

            downloaded = true;

        } else {

            downloaded = false;

        }

    }

    /**
     * The bare image path becomes the file name, while the remote address adds the base URL and
     * ".jpg"; the folder is created if absent before the dialog starts the transfer.
     */
    public void startDownload(String imgPath) {

        imagePath = imgPath;

        fileName = imgPath;
        remoteUrl = AppState.profileImageUrl + imgPath + ".jpg";

        File folder = new File(downloadDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        folderPath = downloadDir;
        filePath = downloadDir + fileName;

        showDownloadDialog();

    }

    /**
     * Both counts are stored as strings and parsed, so a non-numeric stored value throws
     * NumberFormatException. With the defaults 7 and 16, images 4 to 10 are added and none is
     * locked; with proCount 6, images 7 to 10 would be locked.
     */
    public final void initProfiles() {

        int imgCount = Integer.parseInt(PrefHelper.getString(
                getApplicationContext(),
                "imgCount",
                "7"));
        int proImgCount = Integer.parseInt(PrefHelper.getString(
                getApplicationContext(),
                "proCount",
                "16"));

        // Image numbers start at 4; those above the pro count are locked.
        for (int i = 0; i < imgCount; i++) {

            String path = "exo_" + userData.getId() + "_" + (i + 4);
            boolean locked = (i + 4) > proImgCount;
            profiles.add(
                    new ProfileData(path, locked)
            );

        }

        // Reversing puts the highest image number first, so with the defaults the grid starts at
        // 10 and ends at 4.
        Collections.reverse(profiles);

        // The adapter keeps this same list object, so the grid shows exactly what was just added.
        adapter = new ImageAdapter(this, profiles);
        recyclerView.setAdapter(adapter);

    }

    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        public Activity context;
        public ArrayList<ProfileData> items;

        public ImageAdapter(Activity context, ArrayList<ProfileData> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Loads the full image with a center crop, showing the placeholder drawable as the
         * thumbnail until it arrives, then sets the download icon from whether the file already
         * exists locally.
         */
        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {

            String imgUrl = AppState.profileImageUrl + items.get(position).getImgPath() + ".jpg";

            RequestBuilder<Drawable> request = Glide
                    .with(context)
                    .load(imgUrl)
                    .apply(new RequestOptions().centerCrop());

            request.thumbnail(Glide
                    .with(context)
                    .load(R.drawable.placeholder));
            request.into(holder.thumbnail);

            updateFileState(items.get(position).getImgPath());

            if (downloaded) {

                holder.downloadIcon.setVisibility(View.GONE);

            } else {

                holder.downloadIcon.setVisibility(View.VISIBLE);

            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (StorageUtils.isSdCardMounted()) {

                        // The state is computed again on tap because other binds have overwritten
                        // the shared fields since this item was bound.
                        updateFileState(items.get(position).getImgPath());
                        if (downloaded) {

                            Toast.makeText(
                                    getApplicationContext(),
                                    "Already Downloaded",
                                    Toast.LENGTH_LONG)
                                    .show();

                        } else {

                            startDownload(items.get(position).getImgPath());

                        }

                    } else {

                        Toast.makeText(
                                getApplicationContext(),
                                "SD Card not found",
                                Toast.LENGTH_LONG)
                                .show();

                    }

                }
            });

        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.adapter_more_image, parent, false);

            return new ImageViewHolder(view);

        }

        @Override
        public int getItemCount() {

            // Follows the list built in initProfiles; nothing here adds or removes items.
            return items.size();

        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;
            public ImageView downloadIcon;
            public RelativeLayout itemLayout;

            public ImageViewHolder(View itemView) {
                super(itemView);

                thumbnail = itemView.findViewById(R.id.imageView);
                downloadIcon = itemView.findViewById(R.id.imgDownload);
                itemLayout = itemView.findViewById(R.id.mainLayout);

            }

        }

    }

    /**
     * Shows a non-cancelable dialog, then acts on the status of downloadId: a running download is
     * paused, a paused one resumed, and otherwise a new request is built from the fields set by
     * startDownload.
     */
    @SuppressLint("RestrictedApi")
    public final void showDownloadDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MoreImageActivity.this);

        View view = getLayoutInflater().inflate(R.layout.dialog_downloading, null);

        // Padding is given in dp and converted to pixels; at density 2.0 the view gets 38 left, 10
        // top, 28 right and 10 bottom.
        int padding = (int) (5 * getResources().getDisplayMetrics().density);
        builder.setView(view,
                (int) (19 * getResources().getDisplayMetrics().density),
                padding,
                (int) (14 * getResources().getDisplayMetrics().density),
                padding
        );
        builder.setTitle("Downloading");
        builder.setCancelable(false);
        // Cancels every download in the manager, not just downloadId; the dialog closes as the
        // button is pressed.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                DownloadManager.cancelAll();

            }
        });

        progressDialog = builder.create();
        progressDialog.show();

        progressText = view.findViewById(R.id.progressTextView);
        progressBar = view.findViewById(R.id.progressBar);
        downloadSpeedText = view.findViewById(R.id.downloadSpeedTextView);

        if (DownloadStatus.RUNNING == DownloadManager.getStatus(downloadId)) {

            DownloadManager.pause(downloadId);
            return;

        }

        // Stays indeterminate until the start callback switches to real progress.
        progressBar.setIndeterminate(true);

        if (DownloadStatus.PAUSED == DownloadManager.getStatus(downloadId)) {

            DownloadManager.resume(downloadId);
            return;

        }

        // Same name rule as updateFileState, so the saved file matches the name that method later
        // checks.
        int start = imagePath.lastIndexOf("/");
        int end = imagePath.length();

        fileName = imagePath.substring(start + 1, end);
        filePath = folderPath + File.separator + fileName;

        DownloadRequest task = DownloadManager
                .download(remoteUrl, folderPath, fileName)
                .build();

        task.setOnStartListener(new OnStartListener() {
            @Override
            public void onStart() {

                progressBar.setIndeterminate(false);

            }
        });

        task.setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {
            }
        });

        task.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {

                downloadId = 0;
                progressBar.setProgress(0);
                progressText.setText("0%");
                downloadSpeedText.setText("");
                progressBar.setIndeterminate(false);

            }
        });

        task.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {

                long total = progress.totalBytes;
                long currentProgress = progress.bytesDownloaded;

                // Integer percent: 512000 of 2048000 bytes gives 25, shown as "25%".
                long progressPercent = currentProgress * 100 / total;

                progressBar.setProgress((int) progressPercent);
                progressText.setText(progressPercent + "%");
                downloadSpeedText.setText(formatProgress(progress.bytesDownloaded, progress.totalBytes));

            }
        });

        // The returned id is kept so a later dialog and onDestroy can query, pause, resume or
        // cancel this download.
        downloadId = task.start(new DownloadListener() {
            @Override
            public void onComplete() {

                progressDialog.dismiss();
                MediaScannerConnection.scanFile(MoreImageActivity.this, new String[]{
                        filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
                // Marks shared app state as changed so other screens that read this flag can
                // reload.
                AppState.refreshNeeded = true;
                // Rebinding runs updateFileState per item, which hides the download icon for the
                // file just saved.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(DownloadError error) {

                // Resets the dialog widgets and downloadId so the next tap builds a new request
                // instead of resuming.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.some_error_occurred) + " ", Toast.LENGTH_SHORT).show();
                downloadSpeedText.setText("");
                progressBar.setProgress(0);
                progressText.setText("0%");
                downloadId = 0;
                progressBar.setIndeterminate(false);

            }
        });

    }

    /**
     * Divides bytes by 1048576 and keeps two decimals; Locale.ENGLISH keeps a dot as separator, so
     * 1572864 becomes "1.50MB".
     */
    public String formatSize(long size) {
        return String.format(Locale.ENGLISH,
                "%.2fMB",
                (double) size / (1024 * 1024));
    }

    /**
     * Gives text such as "0.50MB/1.50MB" for the speed label.
     */
    public String formatProgress(long progress, long size) {
        return formatSize(progress) + "/" + formatSize(size);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_image);
        loadAppLovinBanner(findViewById(R.id.appLovinView), findViewById(R.id.appLovinLayout));
        loadAdmobBanner(findViewById(R.id.admobView), findViewById(R.id.admobLayout));
        // Must be read before initProfiles, which builds every image path from this user's id.
        userData = (UserData) getIntent().getSerializableExtra("currentUser");

        // The folder and layout manager are set before initProfiles, since binding needs
        // downloadDir and the adapter is attached there.
        downloadDir = AppDataProvider.getCacheFolderPath(
                getApplicationContext(),
                "EXO");
        recyclerView = findViewById(R.id.recyclerView);
        // Three columns stacked vertically; items of different heights fill columns unevenly.
        layoutManager = new StaggeredGridLayoutManager(
                3,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        initProfiles();

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked();
            }
        });
        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A download still running would report to this closed screen and its dialog.
        DownloadManager.cancel(downloadId);
        // Dismissing the dialog here keeps its window from outliving the destroyed activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
