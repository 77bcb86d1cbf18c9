/*
 * Shows one contact's call-setup screen, built from the serialized "currentUser" extra, and turns
 * a delay chosen on a seek bar into an alarm that fires MyBroadcastReceiver with the contact's
 * fields as extras. onCreate must set user and secondsText before any handler runs, because
 * scheduleCall and every button read them. Type 0 contacts get a video picker in place of delete
 * and open a different edit screen, while other types can be edited or deleted from the local
 * database. When overlay permission is missing, the call path detours through a settings screen,
 * and on return with request code 4 onActivityResult resumes scheduling if the permission was
 * granted.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.safedk.android.utils.Logger;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;
import com.prirebex.catcher.exo_fake_video_call.receiver.MyBroadcastReceiver;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Locale;
import java.util.Random;

import unnamed.AppDataProvider;
import unnamed.PrefHelper;
import unnamed.UserDatabase;
import unnamed.BaseActivity;

public class SetCallActivity extends BaseActivity {

    /**
     * Views are bound in onCreate; scheduleCall parses secondsText as an integer, so its text must
     * stay a plain number, which the seek bar listener keeps it as.
     */
    public TextView editText, deleteText, contactText, nameText, secondsText;
    public ImageView deleteImage, deleteNoImage;
    /**
     * Contact shown here, read from the intent in onCreate; its type 0 or non-zero value switches
     * labels, image loading and what the edit and delete buttons do.
     */
    public UserData user;
    public UserDatabase database;
    public SeekBar seekBar;
    public CircleImageView avatar;


    /**
     * Shows the hint that points at "Select Video" over the whole screen; a tap anywhere closes
     * it. onCreate stores the "hintVideo" flag, so it shows only once.
     */
    public static void showVideoHint(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.layout_overlay_video);
        dialog.findViewById(R.id.overlay).setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Static bridge to the generic overlay-permission dialog, used by the call handler when
     * building the vendor-specific permission dialog throws.
     */
    public static void openPermissionDialog(SetCallActivity activity) {
        activity.showPermissionDialog();
    }

    /**
     * Non-cancelable dialog whose only button opens the system overlay-permission page for this
     * package with request code 4, the code onActivityResult watches to schedule the call on
     * return.
     */
    public final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SetCallActivity.this);
        builder.setTitle("Please Enable the below permissions");
        builder.setMessage(
                "- Display pop-up windows while running in the background\n\n" +

                        "You will not receive call if you disable these permissions");

        builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                loggedStartActivityForResult(SetCallActivity.this, intent, 4);
            }
        });
        builder.setCancelable(false).show();
    }

    /**
     * Reads the delay, packs the contact into broadcast extras, arms a single wake-up alarm and
     * sends the user to the home screen so the call arrives later. Id and type are concatenated
     * onto an empty string, so they travel as strings and the receiver must parse them back.
     */
    public void scheduleCall() {
        // Throws NumberFormatException if the text is not an integer; on the call button path the
        // surrounding catch only prints the stack trace.
        int seconds = Integer.parseInt(secondsText.getText().toString());
        Intent intent = new Intent(getApplicationContext(), MyBroadcastReceiver.class);
        intent.putExtra("mId", "" + user.getId());
        intent.putExtra("mType", "" + user.getType());
        intent.putExtra("mName", user.getName());
        intent.putExtra("mContact", user.getContact());
        intent.putExtra("mImage", user.getImage());
        intent.putExtra("mVideo", user.getVideo());
        // The request code and intent target are fixed, so every scheduled call maps to the same
        // PendingIntent. FLAG_UPDATE_CURRENT gives it this call's extras, and AlarmManager.set then
        // replaces a pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The delay is computed in int milliseconds: for 10 seconds, 10 * 1000 = 10000 ms is added
        // to the current wall-clock time, and RTC_WAKEUP wakes the device when it comes due. On
        // newer Android versions set() may deliver the alarm inexactly.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds * 1000), pendingIntent);

        Toast.makeText(getApplicationContext(), "Call set in " + seconds + " seconds", Toast.LENGTH_SHORT).show();

        // Launching the home screen as a new task moves the user out of the app while the alarm
        // waits.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loggedStartActivity(this, startMain);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 comes only from showPermissionDialog; the call is scheduled only if
        // overlay permission was actually granted, otherwise nothing happens and the user must
        // press the call button again.
        if (requestCode == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                scheduleCall();
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_call);
        initScreen();
        loadAppLovinBanner(findViewById(R.id.appLovinView), findViewById(R.id.appLovinLayout));
        loadAdmobBanner(findViewById(R.id.admobView), findViewById(R.id.admobLayout));

        // A missing or non-UserData extra leaves user null, and the type check below then throws.
        user = (UserData) getIntent().getSerializableExtra("currentUser");
        database = new UserDatabase(getApplicationContext());

        seekBar = findViewById(R.id.seekBar);
        avatar = findViewById(R.id.imageView);
        contactText = findViewById(R.id.txtNo);
        nameText = findViewById(R.id.txtName);
        secondsText = findViewById(R.id.txtSeconds);
        editText = findViewById(R.id.txtEdit);
        deleteText = findViewById(R.id.txtDelete);
        deleteImage = findViewById(R.id.imgDel);
        deleteNoImage = findViewById(R.id.imgDelNo);

        // Type 0 contacts relabel the two buttons to "Edit Contact" and "Select Video" and swap
        // the delete icon for its alternate.
        if (user.getType() == 0) {
            deleteNoImage.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.GONE);
            editText.setText("Edit Contact");
            deleteText.setText("Select Video");
            if (!PrefHelper.getBoolean(getApplicationContext(), "hintVideo", false)) {
                showVideoHint(SetCallActivity.this);
                PrefHelper.putBoolean(getApplicationContext(), "hintVideo", true);
            }
        }

        int index;
        Random random = new Random();
        // The index runs from 0 to HEX_COLORS.length-1, so with 5 colors it
        // is 0..4. parseColor throws if an entry is not a valid color string.
        int range = AppDataProvider.HEX_COLORS.length;
        index = random.nextInt(range);
        avatar.setBorderColor(Color.parseColor(AppDataProvider.HEX_COLORS[index]));
        nameText.setText(user.getName());
        contactText.setText(user.getContact());


        if (user.getType() == 0) {
            // An image string containing a path separator is loaded by Glide as a file path;
            // otherwise it names a bundled asset, e.g. "bts_0" becomes "image/bts_0.jpg".
            if (user.getImage().contains(File.separator)) {
                RequestBuilder<Drawable> request = Glide.with(SetCallActivity.this).load(user.getImage()).apply(new RequestOptions().circleCrop());
                request.thumbnail(Glide.with(SetCallActivity.this).load(R.drawable.avatar));
                request.into(avatar);

            } else {
                Bitmap bitmap = AppDataProvider.loadAssetBitmap(getApplicationContext(),
                        "image/" + user.getImage() + ".jpg");
                avatar.setImageBitmap(bitmap);
            }
        } else {
            // Non-zero types always load through Glide with a circular crop, showing the default
            // avatar drawable as a thumbnail while the real image loads.
            RequestBuilder<Drawable> request = Glide.with(SetCallActivity.this).load(user.getImage()).apply(new RequestOptions().circleCrop());
            request.thumbnail(Glide.with(SetCallActivity.this).load(R.drawable.avatar));
            request.into(avatar);
        }


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds 2 so the shortest delay is 2 seconds: progress 0 shows 2, progress 10 shows
                // 12.
                secondsText.setText(String.valueOf(progress + 2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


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


        // Type 0 opens ProfileActivity and other types open EditUserActivity, both with the same
        // contact; onActionDone runs after either.
        findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.getType() != 0) {
                    Intent intent = new Intent(getApplicationContext(), EditUserActivity.class);
                    intent.putExtra("currentUser", user);
                    loggedStartActivity(SetCallActivity.this, intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                    intent.putExtra("currentUser", user);
                    loggedStartActivity(SetCallActivity.this, intent);
                }
                onActionDone();
            }
        });


        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For non-zero types this button deletes after confirmation; for type 0 it opens
                // the video picker in "videoCall" mode.
                if (user.getType() != 0) {
                    showDeleteConfirm();
                } else {
                    Intent intent = new Intent(getApplicationContext(), PreVideoActivity.class);
                    intent.putExtra("currentUser", user);
                    intent.putExtra("videoState", "videoCall");
                    loggedStartActivity(SetCallActivity.this, intent);
                    onActionDone();
                }
            }

            public final void showDeleteConfirm() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(SetCallActivity.this);
                builder.setMessage(getResources().getString(R.string.delete_contact));
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the contact is removed, MainActivity restarts with its task
                        // cleared, so no screen still showing the deleted contact remains on the
                        // back stack.
                        database.deleteUser(user);
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loggedStartActivity(SetCallActivity.this, intent);
                        finish();
                    }
                });

                builder.setCancelable(true);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


        findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // checkPermissions with false decides whether scheduling may go ahead at all;
                    // any exception anywhere in this chain is only printed, so the tap then shows
                    // nothing.
                    if (checkPermissions(SetCallActivity.this, false)) {
                        // On one manufacturer's devices running M or later without overlay
                        // permission, a vendor permission editor is offered first; everywhere
                        // else, or once permission is granted, the call is scheduled at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                            if (!Settings.canDrawOverlays(SetCallActivity.this)) {
                                try {

                                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                                    intent.putExtra("extra_pkgname", getPackageName());
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SetCallActivity.this);
                                    builder.setTitle("Please Enable the below permissions");
                                    builder.setMessage(
                                            "1. Display pop-up windows while running in the background\n\n" +

                                                    "2. Display pop-up window\n\n" +

                                                    "You will not receive call if you disable these permissions");

                                    builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The vendor screen is started without a request code,
                                            // so, unlike the generic dialog, returning from it
                                            // schedules nothing and the user must tap the call
                                            // button again.
                                            loggedStartActivity(SetCallActivity.this, intent);
                                        }
                                    });
                                    builder.setCancelable(false).show();
                                } catch (Exception e) {
                                    openPermissionDialog(SetCallActivity.this);
                                }
                            } else {
                                scheduleCall();
                            }

                        } else {
                            scheduleCall();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    // Logs the call for SafeDK before starting the activity.
    public static void loggedStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is skipped after logging, so the caller sees no error.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    // Logs the call for SafeDK before starting the activity for a result.
    public static void loggedStartActivityForResult(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
