package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of every screen: the ad slots and hooks, the network and permission checks, and the store,
 * share and config links.
 */
public class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_STORAGE = 102;

    /**
     * Ads are not part of this build: the slot's layout is hidden.
     */
    public void loadAppLovinBanner(View adView, View adLayout) {
        adLayout.setVisibility(View.GONE);
    }

    /**
     * Ads are not part of this build: the slot's layout is hidden.
     */
    public void loadAdmobBanner(View adView, View adLayout) {
        adLayout.setVisibility(View.GONE);
    }

    /**
     * The ad set-up hook; ads are not part of this build, so it does nothing.
     */
    public void initScreen() {
    }

    /**
     * The interstitial counter hook; ads are not part of this build, so it does nothing.
     */
    public void onActionDone() {
    }

    /**
     * The interstitial gate before an action; with no ads it always lets the action through.
     */
    public boolean canProceed(Activity activity, boolean force) {
        return true;
    }

    /**
     * True when a network is connected; otherwise shows a toast if showMessage is set.
     */
    public boolean checkInternet(Activity activity, boolean showMessage) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showMessage) {
            Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    /**
     * True when the camera permission is granted; otherwise requests it and returns false. The
     * flag is not used.
     */
    public boolean checkPermissions(Activity activity, boolean force) {
        return checkOrRequest(activity, Manifest.permission.CAMERA, REQUEST_CAMERA);
    }

    /**
     * True when the app may write to storage; otherwise requests the permission and returns false.
     * From Android 10 the app's own folders need no permission, so it is always true there. The
     * flag is not used.
     */
    public boolean checkStoragePermission(Activity activity, boolean force) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return checkOrRequest(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STORAGE);
    }

    private static boolean checkOrRequest(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Opens the store page of the package, in the web store when no store app is installed.
     */
    public void openStorePage(Context context, String packageName) {
        try {
            context.startActivity(viewIntent("market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    public void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    /**
     * Shares this app's store link as text.
     */
    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Opens the config's "moreApps" link.
     */
    public void openMoreApps() {
        openStoredLink("moreApps");
    }

    /**
     * The top bar's play button: opens the config's "playGames" link.
     */
    public void onPlayClicked() {
        openStoredLink("playGames");
    }

    private void openStoredLink(String key) {
        String link = PrefHelper.getString(this, key, "");
        if (!link.equals("")) {
            startActivity(viewIntent(link));
        }
    }

    private static Intent viewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A plain Context may start it, so it needs its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Opens the screen (where an interstitial would show first) and closes this one.
     */
    public void startWithAd(Context context, Class<?> cls) {
        startActivity(new Intent(context, cls));
        finish();
    }

    public void closeCurrentScreen() {
        finish();
    }

    /**
     * Keeps the screen on, shows over the lock screen and turns the screen on (the call screens
     * open from alarms).
     */
    public void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }
}
