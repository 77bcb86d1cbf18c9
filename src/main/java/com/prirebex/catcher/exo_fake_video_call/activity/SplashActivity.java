/*
 * Loads the remote app configuration on a background task and stores its parts through PrefHelper:
 * the ad model, the video list, the wallpaper categories, three count strings and the appNext
 * value. After the load it compares the installed versionName with the advertised "version". If
 * the installed version is older, it shows a blocking update dialog. Otherwise continueToStart
 * opens StartActivity, with or without a splash ad, or shows a retry prompt that re-runs the same
 * task.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.AdModel;
import com.prirebex.catcher.exo_fake_video_call.model.SubData;
import com.prirebex.catcher.exo_fake_video_call.model.VideoData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.PrefHelper;

public class SplashActivity extends BaseActivity {

    /**
     * Written on the background thread in doInBackground and read on the main thread in
     * continueToStart. It stays false when the request or the "data" object fails before
     * isAdDataReady is consulted.
     */
    private boolean adReady = false;
    /**
     * The title, message and package fields are filled from the "title", "msg" and "package" keys,
     * and only showUpdateDialog reads them.
     */
    private String dialogTitle = "";
    private String dialogMessage = "";
    private String updatePackage = "";
    TextView retryView, messageView;
    SpinKitView loaderView;
    /**
     * Set from the "splashAd" key; it chooses between startWithAd and a direct launch of
     * StartActivity.
     */
    boolean splashAdEnabled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        retryView = findViewById(R.id.txtTry);
        loaderView = findViewById(R.id.loader);
        messageView = findViewById(R.id.txtView);

        // Nothing else starts navigation; the task's onPostExecute decides between the update
        // dialog and continueToStart.
        new ConfigLoadTask().execute();
    }

    /**
     * Not cancelable, so the user must pick a button. Both buttons finish the activity, so this
     * path never reaches StartActivity.
     */
    private void showUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogTitle).setCancelable(false).setMessage(dialogMessage).setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openStorePage(getApplicationContext(), updatePackage);
                finish();
            }
        }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog updateMsgDialog = builder.create();
        updateMsgDialog.show();
    }


    /**
     * adReady is set only after the "data" object parses and PrefHelper reports the ad data
     * ready; otherwise the retry UI appears.
     */
    private void continueToStart() {
        if (adReady) {
            if (splashAdEnabled)
                startWithAd(getApplicationContext(), StartActivity.class);
            else {
                Intent startIntent = new Intent(getApplicationContext(), StartActivity.class);
                startActivity(startIntent);
                finish();
            }
        } else {
            loaderView.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
            messageView.setText("Something went wrong, Please try again.");
            retryView.setOnClickListener(view -> {
                // A retry runs only when checkInternet passes. It repeats the whole task,
                // including the PrefHelper.reset in onPreExecute.
                if (checkInternet(SplashActivity.this, true))
                    new ConfigLoadTask().execute();
            });
        }
    }

    private class ConfigLoadTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            loaderView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.GONE);
            messageView.setText("Loading... Please wait");

            // Runs on the main thread before every load, retries included, so it always precedes
            // the saves made in doInBackground.
            PrefHelper.reset(getApplicationContext());
        }

        /**
         * Both stay "" if parsing throws before the "version" key is read, which makes
         * onPostExecute skip the comparison.
         */
        String latestVersion = "";
        String currentVersion = "";

        /**
         * Keys are read in a fixed order, and the first missing key or JSON error jumps to the
         * catch. Everything after that point is left unstored. For example, a missing "wallpaper"
         * array leaves the counts, appNext, splashAd, dialog text and version unset. It returns
         * the exception message or "", and onPostExecute only forwards that value to super.
         */
        protected String doInBackground(Void... params) {
            try {
                ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
                String data = new AppConstants().getData(AppConstants.CONFIG_URL);

                JSONObject jsonObject = new JSONObject(data);
                JSONObject appDataObject = jsonObject.getJSONObject("data");
                // Gson maps the whole "data" object onto AdModel; the null check guards the case
                // where Gson returns no object.
                AdModel appModel = new Gson().fromJson(appDataObject.toString(), AdModel.class);
                if (appModel != null) {
                    PrefHelper.saveAdModel(getApplicationContext(), appModel);
                    adReady = PrefHelper.isAdDataReady(getApplicationContext());
                }

                JSONArray videoArray = jsonObject.getJSONArray("video");
                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject videoObject = videoArray.getJSONObject(i);

                    VideoData videoData = new VideoData();
                    // Only "id" and "count" are taken from each "video" entry; getInt throws if
                    // either is missing.
                    videoData.setId(videoObject.getInt("id"));
                    videoData.setCount(videoObject.getInt("count"));

                    videoDataArrayList.add(videoData);
                }
                PrefHelper.saveVideoList(getApplicationContext(), videoDataArrayList);

                JSONArray wallpaperArray = jsonObject.getJSONArray("wallpaper");
                List<SubData> dataList;
                // Arrays.asList gives a fixed-size view of the Gson array, so it is copied into an
                // ArrayList before saving. An empty array saves nothing.
                dataList = Arrays.asList(new GsonBuilder().create().fromJson(wallpaperArray.toString(), SubData[].class));
                if (dataList.size() != 0)
                    PrefHelper.saveWallpaperList(getApplicationContext(), new ArrayList<SubData>(dataList));

                // The three counts are stored as strings under the same key names they have in the
                // JSON.
                String imgCount = jsonObject.getString("imgCount");
                PrefHelper.putString(getApplicationContext(), "imgCount", imgCount);

                String proCount = jsonObject.getString("proCount");
                PrefHelper.putString(getApplicationContext(), "proCount", proCount);

                String chatCount = jsonObject.getString("chatCount");
                PrefHelper.putString(getApplicationContext(), "chatCount", chatCount);

                String appNext = jsonObject.getString("appNext");
                PrefHelper.saveAppNext(getApplicationContext(), appNext);

                splashAdEnabled = jsonObject.getBoolean("splashAd");
                dialogMessage = jsonObject.getString("msg");
                dialogTitle = jsonObject.getString("title");
                updatePackage = jsonObject.getString("package");
                latestVersion = jsonObject.getString("version");
                // versionName of this installed package, compared in onPostExecute.
                currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
            return "";
        }

        protected void onPostExecute(String result) {
            try {
                // An empty latestVersion means the load failed or had no version. continueToStart
                // then shows the retry prompt if adReady is false.
                if (!latestVersion.equals("")) {
                    // The dotted parts are compared as integers from the left, a missing part
                    // counting as 0, so "1.10" is newer than "1.9" and older than "2.0". A
                    // non-numeric part throws and is handled below.
                    String[] currentParts = currentVersion.split("\\.");
                    String[] latestParts = latestVersion.split("\\.");
                    int compare = 0;
                    // Example: current "1.2", latest "1.2.1" gives parts [1,2] and [1,2,1].
                    // Indexes 0 and 1 tie, and index 2 compares 0 with 1, so compare is -1 and the
                    // update dialog is shown.
                    for (int i = 0; compare == 0 && i < Math.max(currentParts.length, latestParts.length); i++)
                        compare = Integer.compare(i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0,
                                i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0);
                    if (compare < 0)
                        showUpdateDialog();
                    else
                        continueToStart();
                } else {
                    continueToStart();
                }
            } catch (Exception ignored) {
                continueToStart();
            }
            super.onPostExecute(result);
        }
    }
}
