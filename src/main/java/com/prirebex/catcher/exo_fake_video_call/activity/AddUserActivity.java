/*
 * Builds a new user from a typed name and contact, a cropped image and a copied video, and stores
 * it in UserDatabase. Each pick button sets pickMode before runPicker, so openPicker launches the
 * image picker (request 1) or the video picker (request 2). onActivityResult sends a picked image
 * on to CropImageActivity (request 3) and reads the finished crop back from
 * AppConstants.croppedImagePath. A picked video is copied into the cache "Video" folder. Save
 * checks every field, calls the saveEditedUser hook, and otherwise inserts the record, publishes
 * it as AppConstants.currentUser and finishes.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.safedk.android.utils.Logger;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.io.File;

import org.apache.commons.io.FileUtils;

import unnamed.AppConstants;
import unnamed.AppDataProvider;
import unnamed.BaseActivity;
import unnamed.UserDatabase;

public class AddUserActivity extends BaseActivity
{

    /**
     * imagePath is set only by a successful crop result (request 3); userName and userContact are
     * read from the inputs only when Save is tapped.
     */
    public String userName, userContact, imagePath;
    /**
     * Points at the cache copy, not the picked original; it is null until a copy succeeds and
     * again after delete or a failed copy, and Save requires it non-null.
     */
    public File videoFile;
    public EditText nameEdit, contactEdit;
    public ImageView userImageView, userVideoView, imageDeleteView, videoDeleteView, playButton;
    /**
     * Save tests this bitmap rather than imagePath to decide whether an image has been chosen.
     */
    public Bitmap imageBitmap;
    /**
     * Starts at 0 and keeps the last value a pick button set; openPicker ignores any value other
     * than 1 or 2.
     */
    public int pickMode = 0;
    public UserDatabase database;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        initScreen();
        loadAppLovinBanner(findViewById(R.id.appLovinView),
                findViewById(R.id.appLovinLayout));
        loadAdmobBanner(
                findViewById(R.id.admobView),
                findViewById(R.id.admobLayout));
        database = new UserDatabase(getApplicationContext());
        userImageView = findViewById(R.id.imgUser);
        userVideoView = findViewById(R.id.vidUser);
        imageDeleteView = findViewById(R.id.imgDelete);
        videoDeleteView = findViewById(R.id.vidDelete);
        playButton = findViewById(R.id.imgPlay);
        nameEdit = findViewById(R.id.editName);
        contactEdit = findViewById(R.id.editContact);
        imageDeleteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only the bitmap is cleared; imagePath keeps the old crop path, but Save rejects
                // the form until a new image is decoded.
                imageBitmap = null;
                userImageView.setVisibility(View.GONE);
                imageDeleteView.setVisibility(View.GONE);
            }
        });

        videoDeleteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only the reference is dropped; the copied file stays in the cache folder.
                videoFile = null;
                userVideoView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                videoDeleteView.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onPlayClicked();
            }
        });

        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        findViewById(R.id.pickImage).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // pickMode must be set before runPicker, because openPicker reads it to choose the
                // intent.
                pickMode = 1;
                runPicker(AddUserActivity.this);
            }
        });

        findViewById(R.id.pickVideo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pickMode = 2;
                runPicker(AddUserActivity.this);
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                userName = nameEdit.getText().toString();
                userContact = contactEdit.getText().toString();
                // Checks run in order: name, contact, image, video. The first failure shows its
                // toast and nothing is saved. Only a truly empty string fails, so a name of spaces
                // passes.
                if (userName.equalsIgnoreCase(""))
                {
                    Toast.makeText(getApplicationContext(), "Please Enter Name.",
                            Toast.LENGTH_SHORT).show();
                } else if (userContact.equalsIgnoreCase(""))
                {
                    Toast.makeText(getApplicationContext(), "Please Enter Contact No.",
                            Toast.LENGTH_SHORT).show();
                } else if (imageBitmap == null)
                {
                    Toast.makeText(getApplicationContext(), "Please Pick Image.",
                            Toast.LENGTH_SHORT).show();
                } else if (videoFile == null)
                {
                    Toast.makeText(getApplicationContext(), "Please Pick Video.",
                            Toast.LENGTH_SHORT).show();
                } else
                {
                    UserData data = new UserData();
                    data.setType(1);
                    data.setName(userName);
                    data.setContact(userContact);
                    // Both stored paths point at app-made copies: the cropped JPEG and the cached
                    // video, not the user's original media.
                    data.setImage(imagePath);
                    data.setVideo(videoFile.toString());
                    // EditUserActivity stores its edited user here instead of adding a new one.
                    if (saveEditedUser(data))
                    {
                        // Returning skips the insert, the currentUser update and finish() in this
                        // class.
                        return;
                    }

                    database.insertUser(data);
                    // The row id is read back after the insert so that currentUser carries the
                    // database id, not just the typed fields.
                    data.setId(database.getLastInsertedId());

                    // Shared static state: other screens read the newly added user from here.
                    AppConstants.currentUser = data;
                    Toast.makeText(getApplicationContext(), "Contact Added Successfully.",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Called by Save once every check has passed. Adding a user returns false, so the new record
     * is inserted; EditUserActivity overrides it to update the user it edits and returns true.
     */
    public boolean saveEditedUser(UserData data)
    {
        return false;
    }

    public static void runPicker(AddUserActivity addUserActivity)
    {
        // Static bridge used by the click listeners; it only forwards to openPicker on the given
        // instance.
        addUserActivity.openPicker();
    }

    // Opens the picker chosen by pickMode (1 = image, 2 = video)
    public final void openPicker()
    {
        if (pickMode == 1)
        {
            pickImage();
        } else if (pickMode == 2)
        {
            pickVideo();
        }
        // Runs after every pick tap, even when pickMode matched neither picker and nothing was
        // launched.
        onActionDone();
    }

    /**
     * Turns a content Uri into a file path through the DATA column. If the query gives no cursor,
     * or the column holds no path, it falls back to the Uri's own path. A null Uri returns null.
     */
    public String getRealPathFromUri(Uri contentUri, Context context)
    {
        if (contentUri == null)
            return null;
        // The same DATA column serves video Uris too, because request 2 resolves its path through
        // this method.
        String[] proj = {MediaStore.Images.Media.DATA};
        String result;
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null)
        {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            cursor.close();
            if (result == null)
            {
                result = contentUri.getPath();
            }
        } else
        {
            result = contentUri.getPath();
        }

        return result;
    }

    public final void pickImage()
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 1 makes onActivityResult send the chosen image to the crop screen instead
        // of using it directly.
        startActivityForResultSafely(this, intent, 1);
    }

    public final void pickVideo()
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        // Request code 2 makes onActivityResult copy the chosen file into the cache folder.
        startActivityForResultSafely(this, intent, 2);
    }

    public static void startActivityForResultSafely(ComponentActivity activity, Intent intent,
                                                    int requestCode)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent returns quietly without starting anything.
        if (intent == null)
        {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Cancelled or failed results are dropped, and super is reached only on RESULT_OK.
        if (resultCode == RESULT_OK)
        {
            if (requestCode != 1)
            {
                if (requestCode != 2)
                {
                    if (requestCode == 3)
                    {
                        // CropImageActivity writes this static before returning RESULT_OK; while
                        // it is null, the crop result leaves the current image as it was.
                        if (AppConstants.croppedImagePath != null)
                        {
                            imagePath = AppConstants.croppedImagePath;
                            // decodeFile returns null for an unreadable file, which leaves
                            // imageBitmap null so Save still asks for an image.
                            imageBitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
                            userImageView.setImageBitmap(imageBitmap);
                            userImageView.setVisibility(View.VISIBLE);
                            imageDeleteView.setVisibility(View.VISIBLE);
                        }
                    }
                } else
                {
                    // The path may be the Uri's own path when the resolver query gives no DATA
                    // value.
                    String videoPath=getRealPathFromUri(intent.getData(),AddUserActivity.this);
                    File sourceVideo=new File(videoPath);


                    String name="VID_"+ AppDataProvider.getTimestamp()+".mp4";
                    String path=AppDataProvider.getCacheFolderPath(getApplicationContext(), "Video");
                    // The folder path and name are joined with no separator added, e.g. folder +
                    // "VID_" + timestamp + ".mp4".
                    videoFile=new File(path+name);

                    // Glide's frame option is in microseconds, so 1000 takes the thumbnail from 1
                    // ms into the original video, not from the copy.
                    RequestOptions options = new RequestOptions().frame(1000 * 1);
                    Glide.with(getBaseContext()).load(videoPath).apply(options).into(userVideoView);

                    // The preview is shown before the copy runs; if the copy then fails, videoFile
                    // is null and Save still asks for a video.
                    userVideoView.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    videoDeleteView.setVisibility(View.VISIBLE);

                    try
                    {
                        // If the copy fails, a toast is shown and no video is kept.
                        FileUtils.copyFile(sourceVideo,videoFile);
                    }
                    catch (Exception ex)
                    {
                        videoFile = null;
                        Toast.makeText(getApplicationContext(), "Pick Another Video.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else
            {
                try
                {
                    Intent cropIntent = new Intent(getApplicationContext(), CropImageActivity.class);
                    // The Uri travels as a string extra, and CropImageActivity parses it back with
                    // Uri.parse.
                    cropIntent.putExtra("imageUri",intent.getData().toString());
                    startActivityForResultSafely(this, cropIntent, 3);
                } catch (Exception e)
                {
                    // This also covers a result without data, where getData() throws before the
                    // crop screen starts.
                    Toast.makeText(getApplicationContext(), "Pick Another Image.",
                            Toast.LENGTH_SHORT).show();
                }
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
