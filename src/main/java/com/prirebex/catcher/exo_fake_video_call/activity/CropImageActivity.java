/*
 * Crops one image for the caller. The image Uri arrives as the "imageUri" string extra and is
 * loaded into a CropImageView with a circle-square frame, which the user can rotate in 90° steps.
 * Done starts SaveCroppedImageTask, which writes the cropped bitmap as a JPEG into the cache
 * "Image" folder off the main thread. On success it has the file scanned, puts the absolute path
 * in AppConstants.croppedImagePath and finishes with RESULT_OK. Cancel and back finish without
 * RESULT_OK, so AddUserActivity ignores the result.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.isseiaoki.simplecropview.CropImageView;
import com.prirebex.catcher.exo_fake_video_call.R;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppConstants;
import unnamed.AppDataProvider;
import unnamed.BaseActivity;
import unnamed.CropCallback;
import unnamed.CropRequest;

public class CropImageActivity extends BaseActivity
{

    public CropImageView cropImageView;
    public Uri imageUri;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        loadAppLovinBanner(findViewById(R.id.appLovinView), findViewById(R.id.appLovinLayout));
        loadAdmobBanner(findViewById(R.id.admobView),  findViewById(R.id.admobLayout));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The extra must be present: AddUserActivity stores the picked Uri as a string, and it is
        // parsed back here.
        imageUri = Uri.parse(extras.getString("imageUri"));

        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);

        String path= AppDataProvider.getCacheFolderPath(getApplicationContext(), "Image");
        File dir=new File(path);
        if(!dir.exists())
        {
            // mkdir creates only the last folder level, so this works only when the parent folder
            // already exists; the save task writes its JPEG into this folder.
            dir.mkdir();
        }

        CropRequest cropRequest=cropImageView.load(imageUri);
        cropRequest.setShowProgress(true);
        cropRequest.setCallback(this.cropListener);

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

        findViewById(R.id.buttonRotateLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ROTATE_M90D turns the image 90° counter-clockwise and ROTATE_90D turns it 90°
                // clockwise.
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
            }
        });

        findViewById(R.id.buttonRotateRight).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
            }
        });

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel behaves like back: no result is set, so the caller's onActivityResult
                // ignores it.
                onBackPressed();
            }
        });

        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new task is made on each tap because an AsyncTask instance can run only once.
                new SaveCroppedImageTask().execute();
            }
        });
    }

    /**
     * Both callbacks are empty, so a failed image load shows nothing here; the failure appears
     * only when Done cannot save.
     */
    public final CropCallback cropListener = new CropCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Throwable e) {
        }
    };

    // Saves the cropped bitmap as a JPEG and returns its path to the caller
    public class SaveCroppedImageTask extends AsyncTask<String, Void, Void>
    {
        public ProgressDialog progressDialog;
        /**
         * fullPath is read in onPostExecute: non-null means the JPEG was written, null means the
         * save failed.
         */
        public File fullPath;

        @Override
        public Void doInBackground(String... params)
        {
            // Runs on the background thread, so the bitmap is read from the crop view off the main
            // thread.
            Bitmap tempBitmap = cropImageView.getCroppedBitmap();
            String fileName="IMG_"+ AppDataProvider.getTimestamp()+".jpg";
            String path=AppDataProvider.getCacheFolderPath(getApplicationContext(), "Image");
            // The two-argument File constructor adds the separator, giving e.g.
            // <folder>/IMG_<timestamp>.jpg.
            fullPath=new File(path,fileName);
            // The stream is closed whether or not the write succeeds.
            try (FileOutputStream outputStream = new FileOutputStream(fullPath))
            {
                // Saves at quality 100. A bitmap that is not loaded yet, or a failed write,
                // leaves fullPath null so nothing is handed back.
                if (!tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream))
                {
                    fullPath = null;
                }
                outputStream.flush();
            } catch (Exception e)
            {
                fullPath = null;
            }
            return null;
        }

        public void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (fullPath == null)
            {
                // The screen stays open, so Done can be tapped again.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Image not saved, please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Asks the media scanner to index the new file; its callback is empty, so finishing
            // does not wait for the scan.
            MediaScannerConnection.scanFile(CropImageActivity.this, new String[]{fullPath.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri)
                {

                }
            });
            progressDialog.dismiss();
            // The path is returned through this static field rather than the result intent;
            // AddUserActivity reads it for request code 3.
            AppConstants.croppedImagePath=fullPath.getAbsolutePath();
            setResult(RESULT_OK);
            finish();
        }

        public void onPreExecute()
        {
            // The dialog cannot be cancelled, which blocks input until onPostExecute dismisses it
            // in either branch.
            progressDialog = new ProgressDialog(CropImageActivity.this);
            progressDialog.setMessage("Processing Image");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

    }
}
