/*
 * Lists the contacts from UserDatabase behind a fixed "All Member" entry and lets the user pick
 * which one the main alarm uses, storing its id under "mainAlarm". loadUsers rebuilds both the
 * list and the adapter on each call, and wraps the adapter in a native-ad adapter when the stored
 * ad settings enable one. UserAdapter marks the row whose id matches the stored selection with a
 * check icon and, for a picked type 0 contact other than the group entry, opens the video picker
 * in "alarmCall" mode.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.safedk.android.utils.Logger;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.util.ArrayList;

import unnamed.AppDataProvider;
import unnamed.PrefHelper;
import unnamed.UserDatabase;
import unnamed.NativeAdAdapter;
import unnamed.BaseActivity;

public class SettingActivity extends BaseActivity {

    public UserDatabase database;
    public ArrayList<UserData> users = new ArrayList<>();
    public RecyclerView recyclerView;
    public StaggeredGridLayoutManager layoutManager;

    public UserAdapter adapter;

    public final void loadUsers() {
        users.clear();
        // The built-in group entry always sits at position 0; its name "All Member" is what the
        // click handler checks to skip the video picker.
        users.add(new UserData(0, 0, "All Member", "", "bts_0", "bts_0", false));
        users.addAll(database.getAllUsers());
        adapter = new UserAdapter(SettingActivity.this, users);
        int isAdmob = PrefHelper.getInt(SettingActivity.this, "isAdmobEnable", 1);
        String adMobNative = PrefHelper.getString(SettingActivity.this, "adMobNative", "");
        // Ads are mixed in only when AdMob is enabled (default 1) and a native unit id is stored;
        // "AdGap" (default 4) sets the interval between ad items.
        if (isAdmob == 1 && !adMobNative.equals("")) {
            int distance = PrefHelper.getInt(getApplicationContext(), "AdGap", 4);
            NativeAdAdapter.Builder builder = NativeAdAdapter.Builder.with(adMobNative, adapter, "medium");
            builder.adItemInterval(distance);
            NativeAdAdapter nativeAdapter = builder.build();
            recyclerView.setAdapter(nativeAdapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initScreen();
        loadAppLovinBanner(findViewById(R.id.appLovinView), findViewById(R.id.appLovinLayout));
        loadAdmobBanner(findViewById(R.id.admobView), findViewById(R.id.admobLayout));
        database = new UserDatabase(getApplicationContext());

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        loadUsers();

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

    // Logs the call for SafeDK before starting the activity.
    public static void loggedStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {
        public Activity activity;
        public ArrayList<UserData> users;
        public int selectedId;

        public UserAdapter(Activity activity, ArrayList<UserData> users) {
            this.activity = activity;
            this.users = users;
            // Selection starts from the stored "mainAlarm" id, or 0 when nothing has been stored
            // yet.
            this.selectedId = PrefHelper.getInt(getApplicationContext(), "mainAlarm", 0);
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            // Marking the holder non-recyclable keeps it from being reused for another position.
            holder.setIsRecyclable(false);
            holder.nameText.setText(users.get(position).getName());
            if (users.get(position).getType() == 0) {
                // The index is the row position, so EMOJIS must be longer than the largest
                // position of any type 0 row or this throws ArrayIndexOutOfBoundsException; other
                // types show one fixed emoji built from a surrogate pair.
                holder.emojiText.setText(AppDataProvider.EMOJIS[position]);
            } else {
                holder.emojiText.setText("\uD83E" +
                        "\uDDD1");
            }
            if (selectedId == users.get(position).getId()) {
                holder.checkImage.setVisibility(View.VISIBLE);
            } else {
                holder.checkImage.setVisibility(View.GONE);
            }
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap stores the row's id and redraws every row, so only rows whose id
                    // matches keep the check; two contacts sharing an id would both show it.
                    selectedId = users.get(position).getId();
                    PrefHelper.putInt(getApplicationContext(), "mainAlarm", selectedId);
                    notifyDataSetChanged();
                    // The video picker opens only for type 0 rows other than the group entry;
                    // picking the group or any other type only saves the selection.
                    if (!users.get(position).getName().equals("All Member") &&
                            users.get(position).getType() == 0) {
                        Intent intent = new Intent(getApplicationContext(), PreVideoActivity.class);
                        intent.putExtra("currentUser", users.get(position));
                        intent.putExtra("videoState", "alarmCall");
                        loggedStartActivity(SettingActivity.this, intent);
                        onActionDone();
                    }
                }
            });


        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.adapter_setting, parent, false);
            return new UserViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        public class UserViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText, emojiText;
            public ImageView checkImage;
            public LinearLayout mainLayout;

            public UserViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.txtName);
                emojiText = itemView.findViewById(R.id.txtEmoji);
                checkImage = itemView.findViewById(R.id.imgCheck);
                mainLayout = itemView.findViewById(R.id.mainLayout);
            }
        }
    }
}
