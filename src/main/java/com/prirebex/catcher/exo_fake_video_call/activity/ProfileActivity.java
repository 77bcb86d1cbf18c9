/*
 * Lets the user edit one stored contact's name, number and picture. onCreate reads the UserData
 * passed under "currentUser", fills the two text fields and builds a three-column grid of picture
 * choices. The grid holds asset image names for the user, then absolute paths of saved files, then
 * a final "more" tile. Tapping a picture stores its name or path in the shared field image, which
 * the adapter compares against each entry to draw the selection marks. Save checks both fields,
 * writes a new UserData under the same id and restarts MainActivity in a cleared task. onResume
 * rebuilds the grid only while AppState.refreshNeeded is true, then clears it.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.safedk.android.utils.Logger;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppDataProvider;
import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.UserDatabase;

public class ProfileActivity extends BaseActivity {

    /**
     * Kept so the adapter's anonymous listener can pass this screen to the storage permission
     * check.
     */
    public Activity activity = this;
    public StaggeredGridLayoutManager layoutManager;
    /**
     * Each entry is one of three kinds: an asset base name without a path separator, an absolute
     * file path, or the literal "more". onBindViewHolder tells them apart by exactly these tests.
     */
    public ArrayList<String> items = new ArrayList<>();
    public ProfileImageAdapter adapter;
    public UserDatabase userStore;
    /**
     * image holds the current picture choice, either an asset name or a file path. It changes on
     * each tap and is written to the database only by Save.
     */
    public String userName, contact, image;
    public EditText nameInput, contactInput;
    public RecyclerView recyclerView;
    public UserData user;

    // Built-in images of the user, then saved ones, then the "more" tile.
    public final void loadImages() {
        // Clearing first lets onResume call this again without duplicating entries.
        items.clear();
        items.add("exo_" + user.getId());
        // The id is used as a 1-based index. For example, user id 2 with DEFAULT_LEVELS[1] equal
        // to 3 gives exo_2, exo_2_1, exo_2_2 and exo_2_3.
        int levelCount = AppDataProvider.DEFAULT_LEVELS[user.getId() - 1];
        for (int i = 0; i < levelCount; i++) {
            items.add("exo_" + user.getId() + "_" + (i + 1));
        }
        loadSavedImages();
        // Appended last so the tile always ends the list, which is where onResume scrolls.
        items.add("more");
        // A new adapter is built on every reload instead of notifying the old one.
        adapter = new ProfileImageAdapter(ProfileActivity.this, items);
        recyclerView.setAdapter(adapter);
    }

    public final void loadSavedImages() {
        try {
            // Saved images are matched by whether their absolute path contains "exo_<id>_", so they
            // show only for the user whose id is in the file path (user 1 does not get exo_12_4).
            File rootDir = new File(AppDataProvider.getCachePath(getApplicationContext(), "EXO"));
            if (rootDir.isDirectory()) {
                File[] files = rootDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getAbsolutePath().contains("exo_" + user.getId() + "_")) {
                        items.add(files[i].getAbsolutePath());
                    }
                }
            }
        } catch (Exception ex) {
            // A failure here only drops the saved images; the built-in ones and the "more" tile
            // are still added.
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_profile);
        initScreen();
        loadAppLovinBanner(findViewById(R.id.appLovinView), findViewById(R.id.appLovinLayout));
        loadAdmobBanner(findViewById(R.id.admobView), findViewById(R.id.admobLayout));
        // Precondition: the intent must carry this extra, because every later step dereferences
        // user.
        user = (UserData) getIntent().getSerializableExtra("currentUser");
        userStore = new UserDatabase(getApplicationContext());
        nameInput = findViewById(R.id.editName);
        contactInput = findViewById(R.id.editContact);
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Runs after user and recyclerView are assigned, since loadImages reads both.
        loadImages();
        // Starts as the stored picture, so it stays unchanged when the user saves without tapping
        // one.
        image = user.getImage();
        userName = user.getName();
        nameInput.setText(userName);
        // Puts the cursor after the existing text.
        nameInput.setSelection(userName.length());
        contact = user.getContact();
        contactInput.setText(contact);
        contactInput.setSelection(contact.length());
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
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = nameInput.getText().toString();
                contact = contactInput.getText().toString();
                // Only an exactly empty field is rejected. A name made of spaces passes.
                if (userName.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Name.", Toast.LENGTH_SHORT).show();
                } else if (contact.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Contact No.", Toast.LENGTH_SHORT).show();
                } else {
                    // Builds a fresh record from the form, the current picture choice and the
                    // original video, with type forced to 0. The id is passed separately, so the
                    // same row is updated.
                    UserData userData = new UserData();
                    userData.setType(0);
                    userData.setName(userName);
                    userData.setContact(contact);
                    userData.setImage(image);
                    userData.setVideo(user.getVideo());
                    userStore.updateUser(user.getId(), userData);
                    Toast.makeText(getApplicationContext(), "Profile Updated Successfully.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TASK with NEW_TASK empties the existing task before MainActivity
                    // starts, so Back cannot return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityLogged(ProfileActivity.this, intent);
                    finish();
                }
            }

            // Logs the call, then starts the activity unless the intent is null.
            public void startActivityLogged(Activity target, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                target.startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppState.refreshNeeded) {
            loadImages();
            // Scrolls toward the end, where the newly saved images and the "more" tile sit.
            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());
            // Cleared so later resumes keep the current grid and scroll position.
            AppState.refreshNeeded = false;
        }
    }

    /**
     * Renders the items list. Views are recycled, so every bind sets both layouts' visibility and
     * both selection marks explicitly.
     */
    public class ProfileImageAdapter extends RecyclerView.Adapter<ProfileImageAdapter.ImageViewHolder> {

        public Activity context;
        public ArrayList<String> items;

        public ProfileImageAdapter(Activity context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public ProfileImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_profile, parent, false);
            return new ProfileImageAdapter.ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, final int position) {
            // The "more" sentinel shows the add tile in place of a picture.
            if (items.get(position).equals("more")) {
                holder.moreLayout.setVisibility(View.VISIBLE);
                holder.mainLayout.setVisibility(View.GONE);
                holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Proceeds only when the permission check returns true.
                        if (checkStoragePermission(activity, false)) {
                            AppState.refreshNeeded = false;
                            Intent intent = new Intent(getApplicationContext(), MoreImageActivity.class);
                            intent.putExtra("currentUser", user);
                            startActivityLogged(ProfileActivity.this, intent);
                            onActionDone();
                        }
                    }

                    // Logs the call, then starts the activity unless the intent is null.
                    public void startActivityLogged(Activity target, Intent intent) {
                        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                        if (intent == null) {
                            return;
                        }
                        target.startActivity(intent);
                    }
                });
            } else {
                holder.moreLayout.setVisibility(View.GONE);
                holder.mainLayout.setVisibility(View.VISIBLE);
                // A path separator marks a saved file, which Glide loads with a circular crop and
                // the avatar drawable as a thumbnail while it loads.
                if (items.get(position).contains(File.separator)) {
                    RequestBuilder<Drawable> request = Glide.with(context).load(items.get(position)).apply(new RequestOptions().circleCrop());
                    request.thumbnail(Glide.with(context).load(R.drawable.avatar));
                    request.into(holder.image);
                } else {
                    // Asset names map to a decoded JPEG, so "exo_2_1" reads "image/exo_2_1.jpg".
                    Bitmap bitmap = AppDataProvider.loadAssetBitmap(getApplicationContext(), "image/" + items.get(position) + ".jpg");
                    holder.image.setImageBitmap(bitmap);
                }
                // String equality against the current choice marks at most the rows whose entry
                // equals image.
                if (items.get(position).equals(image)) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    holder.strokeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.GONE);
                    holder.strokeIcon.setVisibility(View.GONE);
                }
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the choice and rebinds every row, so the old mark disappears and
                        // the new one shows. Nothing is saved until Save.
                        image = items.get(position);
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout moreLayout, mainLayout;
            public ImageView image, selectedIcon, strokeIcon;

            public ImageViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageView);
                selectedIcon = itemView.findViewById(R.id.imgSelected);
                strokeIcon = itemView.findViewById(R.id.imgStroke);
                mainLayout = itemView.findViewById(R.id.mainLayout);
                moreLayout = itemView.findViewById(R.id.moreLayout);
            }
        }
    }
}
