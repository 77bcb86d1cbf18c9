/*
 * On each broadcast, builds a UserData from the string extras of the incoming intent, picks a
 * call-screen activity from the stored theme, and starts that activity with the call attached. The
 * currentCall and activityClass fields are overwritten on every receive. The mId and mType extras
 * must hold decimal integers, and the theme preference must hold one too.
 */
package com.prirebex.catcher.exo_fake_video_call.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.DuoScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.FaceTimeScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.HikeScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.MessengerScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.SkypeScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.SnapChatScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.WhatsAppScreenActivity;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import unnamed.PrefHelper;

public class MyBroadcastReceiver extends BroadcastReceiver {
    public UserData currentCall;
    public Class activityClass = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.currentCall = new UserData();
        // Integer.parseInt throws NumberFormatException when the extra is missing or not numeric,
        // so the sender must supply mId and mType as digit strings.
        this.currentCall.setId(Integer.parseInt(intent.getStringExtra("mId")));
        this.currentCall.setType(Integer.parseInt(intent.getStringExtra("mType")));
        this.currentCall.setName(intent.getStringExtra("mName"));
        this.currentCall.setContact(intent.getStringExtra("mContact"));
        this.currentCall.setImage(intent.getStringExtra("mImage"));
        this.currentCall.setVideo(intent.getStringExtra("mVideo"));
        // Pick the call screen that matches the selected theme
        switch (Integer.parseInt(PrefHelper.getString(context, "theme", "1"))) {
            case 1:
                this.activityClass = WhatsAppScreenActivity.class;
                break;
            case 2:
                this.activityClass = MessengerScreenActivity.class;
                break;
            case 3:
                this.activityClass = SkypeScreenActivity.class;
                break;
            case 4:
                this.activityClass = HikeScreenActivity.class;
                break;
            case 5:
                this.activityClass = DuoScreenActivity.class;
                break;
            case 6:
                this.activityClass = SnapChatScreenActivity.class;
                break;
            case 7:
                this.activityClass = FaceTimeScreenActivity.class;
                break;
        }
        Intent callIntent = new Intent(context, this.activityClass);
        // NEW_TASK is required because a receiver's Context is not an Activity, and CLEAR_TASK
        // starts the call screen in a fresh task.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The screen receives the built call under the key currentCall and the fixed value
        // videoCall under videoState.
        callIntent.putExtra("currentCall", this.currentCall);
        callIntent.putExtra("videoState", "videoCall");
        startActivitySafely(context, callIntent);
    }

    /**
     * Logs the call, then does nothing when the intent is null; onReceive always passes a freshly
     * built intent, so that guard only matters for other callers.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
