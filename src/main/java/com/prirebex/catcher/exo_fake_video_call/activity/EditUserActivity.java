package com.prirebex.catcher.exo_fake_video_call.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.io.File;

/**
 * Edits a custom user (type 1) passed as "currentUser": the add-user form filled in with the
 * user's name, contact, image and video. Save runs AddUserActivity's checks, updates that row and
 * reopens MainActivity, which reads the list again.
 */
public class EditUserActivity extends AddUserActivity
{

    public UserData editedUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        editedUser = (UserData) getIntent().getSerializableExtra("currentUser");
        nameEdit.setText(editedUser.getName());
        contactEdit.setText(editedUser.getContact());

        // The stored image is the cropped file; a file that can no longer be read leaves the image
        // empty, so Save asks for a new one as when adding.
        imagePath = editedUser.getImage();
        imageBitmap = BitmapFactory.decodeFile(imagePath);
        if (imageBitmap != null)
        {
            userImageView.setImageBitmap(imageBitmap);
            userImageView.setVisibility(View.VISIBLE);
            imageDeleteView.setVisibility(View.VISIBLE);
        }

        if (editedUser.getVideo() != null)
        {
            videoFile = new File(editedUser.getVideo());
            Glide.with(this).load(editedUser.getVideo()).apply(new RequestOptions().frame(1000)).into(userVideoView);
            userVideoView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            videoDeleteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the checked form under the edited user's id and goes back to a fresh MainActivity,
     * clearing the screens of the old details.
     */
    @Override
    public boolean saveEditedUser(UserData data)
    {
        data.setId(editedUser.getId());
        database.updateUser(editedUser.getId(), data);
        Toast.makeText(getApplicationContext(), "Contact Updated Successfully.",
                Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        return true;
    }
}
