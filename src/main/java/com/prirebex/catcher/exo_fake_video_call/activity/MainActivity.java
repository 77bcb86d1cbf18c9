/*
 * Shows the stored contacts as a one-column RecyclerView, with a side drawer of menu items, and
 * sends taps to other screens through navigateTo and its numeric action codes. onCreate makes the
 * database, the list view and its layout manager, then builds the drawer and the list.
 * setupUserList seeds the database from AppDataProvider on the first run only, and may wrap the
 * list adapter in a native ad adapter. The activity and UserListAdapter share one users list
 * object, so rows appended in onResume or removed on delete change what the adapter shows. Tapping
 * a contact stores it in selectedUser before navigateTo(2) reads it.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.safedk.android.utils.Logger;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import me.talrezo.alarmio.activities.SetAlarmActivity;

import unnamed.AppConstants;
import unnamed.AppDataProvider;
import unnamed.BaseActivity;
import unnamed.NativeAdAdapter;
import unnamed.PrefHelper;
import unnamed.UserDatabase;

public class MainActivity extends BaseActivity {

    public UserListAdapter adapter;
    public StaggeredGridLayoutManager layoutManager;
    /**
     * The adapter keeps this same list object, so adding to or removing from it changes the rows
     * once the adapter is notified.
     */
    public ArrayList<UserData> users = new ArrayList<>();
    public Drawer drawer = null;
    public UserDatabase database;
    public RecyclerView recyclerView;
    /**
     * Set by a row's click listener just before navigateTo(2), which passes it to the call setup
     * screen.
     */
    public UserData selectedUser;
    /**
     * Holds the last code passed to navigateTo. It is kept even when the gate in navigateTo
     * refuses to proceed.
     */
    public int pendingAction = 0;

    /**
     * Opens a dialog that shows the stored vibrate setting and lets the user turn it on or off.
     * Each choice saves the setting and closes the dialog, and cancel closes it without saving.
     */
    public final void showVibrateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_vibrate, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final ImageView vOn = dialogView.findViewById(R.id.imgOn);
        final ImageView vOff = dialogView.findViewById(R.id.imgOff);
        // With no saved value, the default of true shows vibration as on.
        if (PrefHelper.getBoolean(getApplicationContext(), "vibrate", true)) {
            vOn.setVisibility(View.VISIBLE);
            vOff.setVisibility(View.GONE);
        } else {
            vOn.setVisibility(View.GONE);
            vOff.setVisibility(View.VISIBLE);
        }
        dialogView.findViewById(R.id.vCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.vOn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vOn.setVisibility(View.VISIBLE);
                vOff.setVisibility(View.GONE);
                PrefHelper.putBoolean(getApplicationContext(), "vibrate", true);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.vOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vOn.setVisibility(View.GONE);
                vOff.setVisibility(View.VISIBLE);
                PrefHelper.putBoolean(getApplicationContext(), "vibrate", false);
                dialog.dismiss();
            }
        });
    }


    /**
     * Rebuilds the visible list from the database. Clearing first keeps repeated calls from
     * doubling the rows. It needs database and recyclerView to be set already.
     */
    public final void setupUserList() {
        users.clear();

        // The firstTime flag makes the built-in users be inserted once. Without setting it to
        // false afterwards, each launch would insert them again and the list would fill with
        // duplicates.
        if (PrefHelper.getBoolean(getApplicationContext(), "firstTime", true)) {
            for (UserData user : AppDataProvider.getUserList()) {
                database.insertUser(user);
            }
            PrefHelper.putBoolean(getApplicationContext(), "firstTime", false);
        }

        users.addAll(database.getAllUsers());

        adapter = new UserListAdapter(this, users);
        // Ads are wrapped in only when isAdmobEnable is 1 (the default) and a native ad id is
        // stored. Otherwise the plain adapter is attached.
        int isAdmobEnabled = PrefHelper.getInt(this, "isAdmobEnable", 1);
        final String admobNativeId = PrefHelper.getString(this, "adMobNative", "");
        if (isAdmobEnabled == 1 && !admobNativeId.equals("")) {
            int adGap = PrefHelper.getInt(getApplicationContext(), "AdGap", 4);
            // The ad interval comes from the AdGap setting, default 4. The wrapper, not adapter,
            // becomes the view's adapter, so recyclerView.getAdapter() returns the wrapper from
            // here on.
            RecyclerView.Adapter wrapper = NativeAdAdapter.Builder.with(admobNativeId, adapter, "medium").adItemInterval(adGap).build();
            recyclerView.setAdapter(wrapper);
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Builds the side drawer with a header, a section title and menu items, and routes item clicks
     * by identifier. It passes savedInstanceState so the drawer can restore its state after
     * recreation.
     */
    public final void setupDrawer(Bundle savedInstanceState) {
        final int drawerItemIconColor = getResources().getColor(R.color.tint_white);
        Typeface typeface = ResourcesCompat.getFont(getApplicationContext(), R.font.font_bold);

        View headerView = getLayoutInflater().inflate(R.layout.layout_header, null);

        // The identifiers do not follow the display order; clicks are routed by identifier, not
        // position. Theme is listed first but has identifier 5.
        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(this)
                .withSliderBackgroundColor(getResources().getColor(R.color.colorPrimary))
                .withHeader(headerView)
                .withHeaderDivider(true)
                .withDelayOnDrawerClose(300)
                .addDrawerItems(
                        new PrimaryDrawerItem()
                                .withName("Theme")
                                .withIcon(R.drawable.drawer_movie)
                                .withIconColor(drawerItemIconColor)
                                .withTypeface(typeface)
                                .withIdentifier(5)
                                .withSelectable(false),
                        new PrimaryDrawerItem()
                                .withName("Ringtone")
                                .withIcon(R.drawable.drawer_ringtone)
                                .withIconColor(drawerItemIconColor)
                                .withTypeface(typeface)
                                .withIdentifier(4)
                                .withSelectable(false),
                        new PrimaryDrawerItem()
                                .withName("Vibration")
                                .withIcon(R.drawable.drawer_exciting)
                                .withIconColor(drawerItemIconColor)
                                .withTypeface(typeface)
                                .withIdentifier(6)
                                .withSelectable(false),
                        new PrimaryDrawerItem()
                                .withName("Wallpaper")
                                .withIcon(R.drawable.drawer_wallpaper)
                                .withIconColor(drawerItemIconColor)
                                .withTypeface(typeface)
                                .withIdentifier(7)
                                .withSelectable(false),
                        new PrimaryDrawerItem()
                                .withName("EXO Chat")
                                .withIcon(R.drawable.drawer_whatsapp)
                                .withIconColor(drawerItemIconColor)
                                .withTypeface(typeface)
                                .withIdentifier(8)
                                .withSelectable(false),
                        new PrimaryDrawerItem()
                                .withName("Alarm")
                                .withIcon(R.drawable.drawer_alarm)
                                .withIconColor(drawerItemIconColor)
                                .withTypeface(typeface)
                                .withIdentifier(10)
                                .withSelectable(false),
                        new SectionDrawerItem().withName("Support via").withTypeface(typeface).withTextColor(getResources().getColor(R.color.grey)),
                        new PrimaryDrawerItem()
                                .withName("Share App")
                                .withIcon(R.drawable.drawer_share)
                                .withIconColor(drawerItemIconColor)
                                .withTypeface(typeface)
                                .withIdentifier(3)
                                .withSelectable(false),
                        new PrimaryDrawerItem()
                                .withName("Rate Us")
                                .withIcon(R.drawable.drawer_rate)
                                .withIconColor(drawerItemIconColor)
                                .withTypeface(typeface)
                                .withIdentifier(2)
                                .withSelectable(false),
                        new PrimaryDrawerItem()
                                .withName("More Apps")
                                .withIcon(R.drawable.drawer_more)
                                .withIconColor(drawerItemIconColor)
                                .withTypeface(typeface)
                                .withIdentifier(1)
                                .withSelectable(false)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Header or section clicks may come with no item; the null check skips
                        // them.
                        if (drawerItem != null) {
                            // Drawer identifiers are long values, cast to int for the switch.
                            switch ((int) drawerItem.getIdentifier()) {
                                case 1:
                                    openMoreApps();
                                    break;
                                case 2:
                                    rateApp(getApplicationContext());
                                    break;
                                // Drawer identifier 3 means share here, while navigateTo(3) means
                                // add user; the two code sets differ for 3.
                                case 3:
                                    shareApp();
                                    break;
                                case 5:
                                    // Identifiers 4, 5, 7, 8 and 10 are passed to navigateTo
                                    // unchanged, so their values must match the codes in its
                                    // switch.
                                    navigateTo(5);
                                    break;
                                case 4:
                                    navigateTo(4);
                                    break;
                                case 6:
                                    // Vibration opens a dialog in place rather than going through
                                    // navigateTo, so it is not gated by canProceed.
                                    showVibrateDialog();
                                    break;
                                case 7:
                                    navigateTo(7);
                                    break;
                                case 8:
                                    navigateTo(8);
                                    break;
                                case 10:
                                    navigateTo(10);
                                    break;
                            }
                        }
                        // Returns false for every item, so the click is not marked as consumed.
                        return false;
                    }
                });

        drawer = drawerBuilder.withSavedInstance(savedInstanceState).build();

        // Only on a fresh start is a selection set, with false so the click listener does not
        // fire. After recreation the restored drawer state is left as is.
        if (savedInstanceState == null) {
            drawer.setSelection(0, false);
        }
    }

    /**
     * Wires ad containers, the database, the list and the drawer, then sets the button listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initScreen();

        //AppLovin Nativeads
        ViewGroup applovinContainer = findViewById(R.id.appLovinView);
        RelativeLayout applovinLayout = findViewById(R.id.appLovinLayout);
        loadAppLovinBanner(applovinContainer, applovinLayout);

        FrameLayout admobFrame = findViewById(R.id.admobView);
        FrameLayout admobFrameLayout = findViewById(R.id.admobLayout);
        loadAdmobBanner(admobFrame, admobFrameLayout);

        // Created before setupUserList, which reads and seeds it.
        database = new UserDatabase(getApplicationContext());
        recyclerView = findViewById(R.id.recyclerView);

        // One span, vertical, so the grid manager lays rows out as a single column.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        setupDrawer(savedInstanceState);
        // Must come after the database, recyclerView and layout manager lines above, since it uses
        // them to fill and attach the list.
        setupUserList();
        initScreen();

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayClicked();
            }
        });
        // The add button goes through navigateTo(3), which clears AppConstants.currentUser before
        // opening the add screen.
        findViewById(R.id.btnAddUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(3);
            }
        });

        // Opens the drawer; the null check guards the case where it has not been built.
        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer != null)
                    drawer.openDrawer();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Before onCreate has built the list, adapter is null and nothing is appended.
        if (adapter != null) {
            // A user left in AppConstants.currentUser is appended once. The holder is then cleared so
            // the next resume does not add the same user again.
            if (AppConstants.currentUser != null) {
                users.add(AppConstants.currentUser);
                adapter.notifyDataSetChanged();
                // The count comes from the adapter attached to the view, which is the ad wrapper
                // when ads are on, not the plain adapter.
                recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
                AppConstants.currentUser = null;
            }
        }
    }

    public void navigateTo(int action) {
        // The code is stored before the gate check, and the switch reads it back from
        // pendingAction. Codes: 2 set call for selectedUser, 3 add user, 4 ringtone, 5 theme, 7
        // wallpaper, 8 chat list, 10 alarm. Any other code starts nothing, but onActionDone still
        // runs.
        pendingAction = action;
        // canProceed decides whether anything runs. When it returns false, no screen opens and
        // onActionDone is not called.
        if (canProceed(this, false)) {
            switch (pendingAction) {
                case 2:
                    Intent setCallIntent = new Intent(getApplicationContext(), SetCallActivity.class);
                    // selectedUser is set by the tapped row just before code 2 is requested.
                    setCallIntent.putExtra("currentUser", selectedUser);
                    startActivitySafely(this, setCallIntent);
                    break;
                case 3:
                    // Clearing the holder here means onResume appends a user only if the add
                    // screen leaves a new one in it.
                    AppConstants.currentUser = null;
                    startActivitySafely(this, new Intent(getApplicationContext(), AddUserActivity.class));
                    break;
                case 4:
                    startActivitySafely(this, new Intent(getApplicationContext(), RingtoneActivity.class));
                    break;
                case 5:
                    startActivitySafely(this, new Intent(getApplicationContext(), ThemeActivity.class));
                    break;
                case 7:
                    startActivitySafely(this, new Intent(getApplicationContext(), WallpaperActivity.class));
                    break;
                case 8:
                    startActivitySafely(this, new Intent(getApplicationContext(), ChatListActivity.class));
                    break;
                case 10:
                    startActivitySafely(this, new Intent(getApplicationContext(), SetAlarmActivity.class));
                    break;
            }
            // Runs once for each call that passes the gate, whatever the code.
            onActionDone();
        }
    }


    /**
     * Back first closes an open drawer; only with the drawer closed does the activity handle back
     * as usual.
     */
    @Override
    public void onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    // Logs the call and ignores a null intent before starting the activity
    public static void startActivitySafely(Activity activity, Intent intent) {
        // The log line is written before the null check, so it is written even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Binds each UserData in the shared list to a row with name, number, avatar and an optional
     * delete button. It also gives each bound avatar a border color from a rotating palette.
     */
    public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

        public Activity context;
        public ArrayList<UserData> users;
        /**
         * Index into AppDataProvider.HEX_COLORS for the next bound row; it advances on every bind,
         * not per position.
         */
        public int colorIndex = 0;

        public UserListAdapter(Activity context, ArrayList<UserData> users) {
            this.context = context;
            this.users = users;
        }


        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_list, parent, false);
            return new UserViewHolder(v);
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            final UserData user = users.get(position);
            holder.nameView.setText(user.getName());
            holder.numberView.setText(user.getContact());
            // The index advances before use and wraps to 0 after the last entry. With 3 colors,
            // bindings use 1, 2, 0, 1 and so on. Colors follow bind order, so a row can get a
            // different border when it is rebound after scrolling.
            if (colorIndex < AppDataProvider.HEX_COLORS.length - 1) {
                colorIndex++;
            } else {
                colorIndex = 0;
            }
            holder.avatarView.setBorderColor(Color.parseColor(AppDataProvider.HEX_COLORS[colorIndex]));
            // Type 0 marks users that cannot be deleted. Their image field is either a file path
            // or an asset name.
            if (user.getType() == 0) {
                holder.deleteButton.setVisibility(View.GONE);
                // A value with a path separator is loaded from that path by Glide, with the
                // default avatar on error. Otherwise it is an asset name: a value of sample reads
                // image/sample.jpg.
                if (user.getImage().contains(File.separator)) {
                    Glide.with(context).load(user.getImage()).apply(new RequestOptions().circleCrop()).error(Glide.with(context).load(R.drawable.avatar)).into(holder.avatarView);
                } else {
                    // Asset images are decoded directly into the view, with no circle crop or
                    // error fallback.
                    Bitmap bitmap = AppDataProvider.loadAssetBitmap(getApplicationContext(), "image/" + user.getImage() + ".jpg");
                    holder.avatarView.setImageBitmap(bitmap);
                }
            } else {
                // Users of any other type are deletable, and their image always goes through
                // Glide with the default avatar as fallback.
                holder.deleteButton.setVisibility(View.VISIBLE);
                Glide.with(context).load(user.getImage()).apply(new RequestOptions().circleCrop()).error(Glide.with(context).load(R.drawable.avatar)).into(holder.avatarView);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the tapped user in the activity field before navigateTo(2), which
                    // reads it to fill the call screen.
                    selectedUser = user;
                    navigateTo(2);
                }
            });
            // The position is captured at bind time. The notifyDataSetChanged call after a delete
            // rebinds rows, so later listeners get the shifted positions.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(user, position));
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so rows appended by onResume appear after
            // notifyDataSetChanged.
            return users.size();
        }

        public class UserViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView numberView;
            public ImageView deleteButton;
            public CircleImageView avatarView;
            public LinearLayout itemLayout;

            /**
             * Looks up the row's views once, when the holder is created, so binding only sets
             * their values.
             */
            public UserViewHolder(View v) {
                super(v);
                numberView = v.findViewById(R.id.txtNo);
                nameView = v.findViewById(R.id.txtName);
                deleteButton = v.findViewById(R.id.imgDelete);
                avatarView = v.findViewById(R.id.imageView);
                itemLayout = v.findViewById(R.id.mainLayout);
            }

        }

        /**
         * Asks for confirmation before deleting one user, keeping the UserData and its list
         * position from bind time.
         */
        public class DeleteClickListener implements View.OnClickListener {

            public final UserData user;
            public final int position;

            public DeleteClickListener(UserData user, int position) {
                this.user = user;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // The dialog is built on the activity, not the adapter's context field.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setMessage(getResources().getString(R.string.delete_contact));
                alertDialog.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                // Only the Yes button deletes. No and cancel only close the dialog.
                alertDialog.setPositiveButton("Yes", new ConfirmDeleteListener());
                alertDialog.setCancelable(true);
                alertDialog.create().show();
            }

            /**
             * Removes the user from the database first, then from the list at the captured
             * position, then refreshes all rows.
             */
            public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    database.deleteUser(user);
                    // This is the adapter's list field, the same object as the activity's users,
                    // so both see the removal.
                    users.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
