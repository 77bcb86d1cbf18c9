/*
 * Lets the user choose which video plays for the current user: either "Random Video" or one of the
 * numbered clips on the file server. loadVideoList reads the saved per-user choices from
 * preferences, under a key picked by videoState, and makes sure the user has an entry. It then
 * builds the clip paths and binds them to the grid, optionally wrapped with native ads. Tapping a
 * clip calls setFileInfo, which sets the shared fileExists flag. A cached clip is saved at once
 * through saveVideoPath; a missing one goes through prepareDownload and startDownload and is saved
 * when the download completes.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.PreVideoData;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import unnamed.AppConstants;
import unnamed.AppDataProvider;
import unnamed.BaseActivity;
import unnamed.DownloadError;
import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadRequest;
import unnamed.DownloadStatus;
import unnamed.NativeAdAdapter;
import unnamed.OnCancelListener;
import unnamed.OnPauseListener;
import unnamed.OnProgressListener;
import unnamed.OnStartListener;
import unnamed.PrefHelper;
import unnamed.Progress;
import unnamed.StorageUtils;

public class PreVideoActivity extends BaseActivity {

    /**
     * Relative clip paths shown in the grid, with "Random Video" first after loadVideoList
     * reverses them.
     */
    public ArrayList<String> paths;
    public RecyclerView recyclerView;

    public PreVideoAdapter adapter;
    public StaggeredGridLayoutManager layoutManager;
    /**
     * Download target fields shared by setFileInfo, prepareDownload and startDownload; each call
     * overwrites them, so they describe only the last clip touched.
     */
    public String folderPath, baseFolder, filePath, fileName;
    public String selectedPath;
    /**
     * Id returned by the download manager, reset to 0 on cancel or error; startDownload uses it to
     * decide between pause, resume and a new download.
     */
    public int downloadId = 0;
    public String selectedItem;
    /**
     * Set by setFileInfo and read right after it by the adapter, so it is valid only for the path
     * checked most recently.
     */
    public boolean fileExists = false;
    public String remoteUrl;
    /**
     * Compared with "videoCall" to choose the preference key: "preVideo" when equal, "alarmVideo"
     * for any other value.
     */
    public String videoState;
    public UserData userData;
    public ArrayList<PreVideoData> videoList = new ArrayList<>();
    public int videoCount = 0;
    /**
     * Position of this user's entry in videoList; saveVideoPath overwrites that slot, so
     * loadVideoList must set it first.
     */
    public int selectedIndex;
    public TextView progressTextView;
    public ProgressBar progressBar;
    public TextView downloadSpeedTextView;
    public AlertDialog downloadDialog;

    public PreVideoActivity() {
        this.paths = new ArrayList<String>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pre_video);

        loadAppLovinBanner(findViewById(R.id.appLovinView), findViewById(R.id.appLovinLayout));
        loadAdmobBanner(findViewById(R.id.admobView), findViewById(R.id.admobLayout));


        // Both extras are read without a null check, so the launching intent must supply
        // "videoState" and "currentUser".
        videoState = getIntent().getExtras().getString("videoState");
        userData = (UserData) getIntent().getSerializableExtra("currentUser");

        // Clip files are cached in this folder and checked there before any download.
        baseFolder = AppDataProvider.getCacheFolderPath(getApplicationContext(), "Previd");

        this.recyclerView = findViewById(R.id.recyclerView);
        // Three vertical columns. It is replaced below when native ads are shown.
        this.layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // Must run before the click handlers fire, because it sets selectedIndex and saves the
        // list that saveVideoPath later rewrites.
        loadVideoList();

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayClicked();
            }
        });

        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The file name is the part after the last "/", and filePath is baseFolder followed directly
     * by that name. For example, "3/exo_3_2.mp4" gives "exo_3_2.mp4", and fileExists reports
     * whether that file is already cached.
     */
    public final void setFileInfo(String preVideoPath) {

        selectedItem = preVideoPath;

        fileName = selectedItem.substring(selectedItem.lastIndexOf("/") + 1, selectedItem.length());

        remoteUrl = selectedItem;
        folderPath = baseFolder;
        filePath = folderPath + fileName;
        File downloadedFile = new File(filePath);
        if (downloadedFile.exists()) {
            fileExists = true;
        } else {

            fileExists = false;
        }
    }

    /**
     * Here fileName briefly holds the whole relative path, but startDownload recomputes it as the
     * last segment. The URL keeps the full path, e.g. FILE_BASE_URL + "3/exo_3_2.mp4".
     */
    public void prepareDownload(String preVideoPath) {

        selectedItem = preVideoPath;

        fileName = selectedItem;
        remoteUrl = AppConstants.FILE_BASE_URL + selectedItem;
        File folder = new File(baseFolder);

        // The download library writes into folderPath, so the cache folder must exist before
        // startDownload runs.
        if (!folder.exists()) {
            folder.mkdirs();
        }


        folderPath = baseFolder;
        filePath = folderPath + fileName;

        startDownload();

    }

    /**
     * Rebuilds the grid from preferences. The stored list is scanned for an entry with this user's
     * id, and selectedIndex is set to it. If none exists, a "Random Video" entry is appended and
     * selectedIndex points at it. The list is saved back so that saveVideoPath always finds a slot
     * at selectedIndex.
     */
    public final void loadVideoList() {

        // The clear is followed by a reassignment, so the list shown is always the one just read
        // from preferences.
        videoList.clear();
        if (videoState.equals("videoCall")) {
            videoList = PrefHelper.getPreVideoList(getApplicationContext(), "preVideo");
        } else {

            videoList = PrefHelper.getPreVideoList(getApplicationContext(), "alarmVideo");
        }
        boolean isCurrentVideoListed = false;
        if (videoList.size() != 0) {

            for (int i = 0; i < videoList.size(); i++) {

                if (videoList.get(i).getId() == userData.getId()) {

                    selectedIndex = i;
                    isCurrentVideoListed = true;
                    break;
                }

            }
            if (!isCurrentVideoListed) {

                selectedIndex = videoList.size();
                videoList.add(new PreVideoData(userData.getId(), "Random Video"));
            }


        } else {

            selectedIndex = 0;
            videoList.add(new PreVideoData(userData.getId(), "Random Video"));
        }

        if (videoState.equals("videoCall")) {
            PrefHelper.savePreVideoList(getApplicationContext(), "preVideo", videoList);
        } else {

            PrefHelper.savePreVideoList(getApplicationContext(), "alarmVideo", videoList);
        }


        // The video data list is indexed by user id minus one, so id 3 reads element 2; if the
        // list is empty, videoCount keeps its previous value.
        if (PrefHelper.getVideoDataList(getApplicationContext()).size() != 0) {
            videoCount = PrefHelper.getVideoDataList(getApplicationContext()).get(userData.getId() - 1).getCount();
        }

        paths = new ArrayList<>();

        if (videoCount != 0) {
            // Clip names are 1-based: for id 3 and a count of 2 this builds "3/exo_3_1.mp4" and
            // "3/exo_3_2.mp4".
            for (int j = 0; j < videoCount; j++) {
                String preVideoPath = userData.getId() + "/exo_" + userData.getId() + "_" + (j + 1) + ".mp4";
                paths.add(preVideoPath);
            }

        }
        paths.add("Random Video");
        // After reversing, the example list reads "Random Video", "3/exo_3_2.mp4",
        // "3/exo_3_1.mp4", so the random option comes first and the highest-numbered clip next.
        Collections.reverse(paths);
        adapter = new PreVideoAdapter(PreVideoActivity.this, paths);

        int isAdmobEnabled = PrefHelper.getInt(PreVideoActivity.this, "isAdmobEnable", 1);
        String adMobNativeId = PrefHelper.getString(PreVideoActivity.this, "adMobNative", "");
        // Native ads are shown only if the stored flag is 1 (the default) and an ad unit id is
        // stored. The wrapper then inserts an ad every gridGap items (default 9) and needs the
        // fixed three-column GridLayoutManager, which replaces the staggered one.
        if (isAdmobEnabled == 1 && !adMobNativeId.equals("")) {
            int gridGap = PrefHelper.getInt(getApplicationContext(), "GridGap", 9);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(PreVideoActivity.this, 3);

            NativeAdAdapter.Builder adapterBuilder = NativeAdAdapter.Builder.with(adMobNativeId, adapter, "small");

            adapterBuilder.adItemInterval(gridGap);
            adapterBuilder.setLayoutManager(gridLayoutManager);

            NativeAdAdapter nativeAdapter = adapterBuilder.build();

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(nativeAdapter);
        } else {
            recyclerView.setAdapter(adapter);
        }


    }

    /**
     * Converts bytes to mebibytes with two decimals, e.g. 1572864 becomes "1.50MB". Locale.ENGLISH
     * keeps the decimal point a dot in every locale.
     */
    public String formatSize(long size) {
        return String.format(Locale.ENGLISH, "%.2fMB", size / (1024.0 * 1024.0));
    }

    @SuppressLint("RestrictedApi")
    public final void startDownload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //inflate view
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_downloading, null);
        //set view to dialog
        float density = getResources().getDisplayMetrics().density;
        // The inset values are in dp and are multiplied by the screen density to get pixels.
        builder.setView(dialogLayout, (int) (19 * density), (int) (5 * density), (int) (14 * density), (int) (5 * density));

        builder.setTitle("Downloading");
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadManager.cancelAll();
            }
        });

        //dialog creation
        downloadDialog = builder.create();

        downloadDialog.show();


        progressTextView = dialogLayout.findViewById(R.id.progressTextView);
        progressBar = dialogLayout.findViewById(R.id.progressBar);
        downloadSpeedTextView = dialogLayout.findViewById(R.id.downloadSpeedTextView);
        // Pause if the download is already running
        if (DownloadStatus.RUNNING == DownloadManager.getStatus(downloadId)) {
            DownloadManager.pause(downloadId);
            return;
        }
        progressBar.setIndeterminate(true);
        // Resume the download after pause
        if (DownloadStatus.PAUSED == DownloadManager.getStatus(downloadId)) {
            DownloadManager.resume(downloadId);

            return;
        }

        // The name is recomputed as the last path segment, so the file is saved flat in the cache
        // folder where setFileInfo looks for it.
        fileName = selectedItem.substring(selectedItem.lastIndexOf("/") + 1, selectedItem.length());
        filePath = folderPath + File.separator + fileName;

        DownloadRequest downloadRequest = DownloadManager.download(remoteUrl, folderPath, fileName).build();
        // Set a download listener for the download request
        downloadRequest.setOnStartListener(new OnStartListener() {
            @Override
            public void onStart() {
                getProgressBar(PreVideoActivity.this).setIndeterminate(false);
            }
        });
        downloadRequest.setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {
            }
        });
        downloadRequest.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {
                downloadId = 0;
                getProgressBar(PreVideoActivity.this).setProgress(0);
                getProgressTextView(PreVideoActivity.this).setText("0%");
                getDownloadSpeedTextView(PreVideoActivity.this).setText("");
                getProgressBar(PreVideoActivity.this).setIndeterminate(false);
            }
        });

        downloadRequest.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {

                // Integer percent with truncation: 512000 of 2048000 bytes gives 25.
                long progressPercent = progress.bytesDownloaded * 100 / progress.totalBytes;
                getProgressBar(PreVideoActivity.this).setProgress((int) progressPercent);
                getProgressTextView(PreVideoActivity.this).setText(progressPercent + "%");
                getDownloadSpeedTextView(PreVideoActivity.this).setText(formatProgress(progress.bytesDownloaded, progress.totalBytes));
            }


        });
        // On completion the clip becomes this user's choice through selectVideo, and the grid is
        // refreshed so the download icon and the selection mark update.
        downloadId = downloadRequest.start(new DownloadListener() {
            @Override
            public void onComplete() {
                downloadDialog.dismiss();
                // Registers the finished file with the media scanner; the scan result is ignored.
                MediaScannerConnection.scanFile(PreVideoActivity.this, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
                AppConstants.downloadCompleted = true;

                selectedPath = selectedItem;

                selectVideo(PreVideoActivity.this, selectedPath);
                adapter.notifyDataSetChanged();
            }


            @Override
            public void onError(DownloadError error) {
                // Errors close the dialog and reset the progress views and downloadId, so the next
                // tap starts a fresh download.
                downloadDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.some_error_occurred) + " ", Toast.LENGTH_SHORT).show();
                getDownloadSpeedTextView(PreVideoActivity.this).setText("");
                getProgressBar(PreVideoActivity.this).setProgress(0);
                getProgressTextView(PreVideoActivity.this).setText("0%");
                downloadId = 0;
                getProgressBar(PreVideoActivity.this).setIndeterminate(false);
            }
        });
    }

    /**
     * Example: 524288 of 2097152 bytes gives "0.50MB/2.00MB".
     */
    public String formatProgress(long current, long max) {
        return formatSize(current) + "/" + formatSize(max);
    }

    /**
     * The list is read again from preferences, and only the slot at selectedIndex is replaced with
     * this user's id and the new path. The list is then written back under the same key that
     * loadVideoList used.
     */
    public final void saveVideoPath(String preVideoPath) {
        videoList.clear();
        if (videoState.equals("videoCall")) {
            videoList = PrefHelper.getPreVideoList(getApplicationContext(), "preVideo");
        } else {

            videoList = PrefHelper.getPreVideoList(getApplicationContext(), "alarmVideo");
        }
        videoList.set(selectedIndex, new PreVideoData(userData.getId(), preVideoPath));

        if (videoState.equals("videoCall")) {
            PrefHelper.savePreVideoList(getApplicationContext(), "preVideo", videoList);
        } else {

            PrefHelper.savePreVideoList(getApplicationContext(), "alarmVideo", videoList);
        }

    }

    /**
     * Static accessors used by the anonymous download listeners to reach the current dialog views.
     */
    public static TextView getProgressTextView(PreVideoActivity preVideoActivity) {
        return preVideoActivity.progressTextView;
    }

    public static ProgressBar getProgressBar(PreVideoActivity preVideoActivity) {
        return preVideoActivity.progressBar;
    }

    public static TextView getDownloadSpeedTextView(PreVideoActivity preVideoActivity) {
        return preVideoActivity.downloadSpeedTextView;
    }

    public static void selectVideo(PreVideoActivity preVideoActivity, String selectedPath) {

        preVideoActivity.saveVideoPath(selectedPath);

    }

    public static void checkDownloaded(PreVideoActivity preVideoActivity, String path) {

        preVideoActivity.setFileInfo(path);
    }

    /**
     * Binds each path either to the "Random Video" tile or to a clip thumbnail. It reads the
     * activity's videoList and selectedIndex to mark the saved choice and writes the activity's
     * selection and download fields on click.
     */
    public class PreVideoAdapter extends RecyclerView.Adapter<PreVideoAdapter.VideoViewHolder> {

        public ArrayList<String> paths;
        public Activity activity;

        public PreVideoAdapter(Activity activity, ArrayList<String> paths) {
            this.activity = activity;
            this.paths = paths;
        }

        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.adapter_pre_video, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {

            // The selection mark is shown on the row whose path equals the path saved for this
            // user; a clip never saved shows no mark.
            if (paths.get(position).equals(videoList.get(selectedIndex).getPath())) {

                holder.selectedLayout.setVisibility(View.VISIBLE);

            } else {
                holder.selectedLayout.setVisibility(View.GONE);
            }


            if (paths.get(position).equals("Random Video")) {
                holder.moreLayout.setVisibility(View.VISIBLE);
                holder.mainLayout.setVisibility(View.GONE);
                holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        selectedPath = paths.get(position);

                        selectVideo(PreVideoActivity.this, selectedPath);
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.moreLayout.setVisibility(View.GONE);
                holder.mainLayout.setVisibility(View.VISIBLE);

                // Thumbnails are loaded from the clip URL with Glide and cropped to fill the view,
                // with the placeholder drawable shown as a thumbnail until the image loads.
                String url = AppConstants.FILE_BASE_URL + paths.get(position);

                final RequestBuilder<Drawable> requestBuilder =
                        Glide.with(activity)
                                .load(url)
                                .apply(new RequestOptions().centerCrop());
                requestBuilder.thumbnail(Glide
                        .with(activity)
                        .load(R.drawable.placeholder));
                requestBuilder.into(holder.imageView);

                // The shared fileExists flag is set here and read on the next line, so the
                // download icon appears only for clips not yet in the cache.
                checkDownloaded(PreVideoActivity.this, paths.get(position));

                if (fileExists) {
                    holder.downloadImage.setVisibility(View.GONE);
                } else {
                    holder.downloadImage.setVisibility(View.VISIBLE);
                }

                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (StorageUtils.isSdCardMounted()) {

                            // The check is repeated on click because the file may have been
                            // downloaded after this row was bound.
                            checkDownloaded(PreVideoActivity.this, paths.get(position));

                            if (fileExists) {

                                selectedPath = paths.get(position);

                                selectVideo(PreVideoActivity.this, selectedPath);
                                notifyDataSetChanged();

                            } else {

                                prepareDownload(paths.get(position));
                            }

                        } else {

                            Toast.makeText(getApplicationContext(), "SD Card not found", Toast.LENGTH_LONG).show();

                        }
                    }
                });
            }


        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public ImageView downloadImage;
            /**
             * mainLayout holds a clip thumbnail, moreLayout the "Random Video" tile, and
             * selectedLayout the mark for the saved choice; binding shows only one of the first
             * two.
             */
            public RelativeLayout mainLayout, moreLayout, selectedLayout;

            public VideoViewHolder(@NonNull View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.imageView);
                this.downloadImage = itemView.findViewById(R.id.imgDownload);
                this.selectedLayout = itemView.findViewById(R.id.selectedLayout);
                this.mainLayout = itemView.findViewById(R.id.mainLayout);
                this.moreLayout = itemView.findViewById(R.id.moreLayout);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A download still running would report to this closed screen and its dialog.
        DownloadManager.cancel(downloadId);
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
    }


}
