/*
 * Exercises the screens that create, crop, edit, schedule and delete users, against a UserDatabase
 * seeded before each test with the nine users from AppDataProvider, so a new user is read at index
 * 9. AddUserActivity checks its fields in order (name, contact, image, video) and sends a picked
 * image through CropImageActivity, which writes a square JPEG to the cache Image folder and leaves
 * its path in the static AppConstants.croppedImagePath. SetCallActivity schedules an alarm to
 * MyBroadcastReceiver and treats type 0 users and type 1 users differently: type 0 users go to
 * ProfileActivity and PreVideoActivity, type 1 users to EditUserActivity and a confirmed delete.
 * Helpers write JPEG files, start screens with a currentUser extra and read back toasts and
 * started screens.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;
import com.prirebex.catcher.exo_fake_video_call.receiver.MyBroadcastReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSupport;
import unnamed.AppConstants;
import unnamed.AppDataProvider;
import unnamed.UserDatabase;

/** Adding, cropping, editing and calling a user. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Opened over the application context, so it reads the rows the screens write.
     */
    private UserDatabase db;

    @Before
    public void seed() {
        db = new UserDatabase(ctx);
        // Tests rely on this count of nine and on the order getAllUsers returns.
        for (UserData u : AppDataProvider.getUserList()) db.insertUser(u);
        // The static path outlives a test; clearing it lets each test tell whether a crop saved
        // anything.
        AppConstants.croppedImagePath = null;
    }

    /** A JPEG w x h. */
    private File jpeg(String name, int w, int h) throws Exception {
        return jpeg(new File(ctx.getFilesDir(), name), w, h);
    }

    private static File jpeg(File f, int w, int h) throws Exception {
        // Only the size matters to the tests: shown and saved widths and heights are checked,
        // never content.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    /**
     * setup drives the screen to resumed with currentUser set, so it opens on that user.
     */
    private static <T extends Activity> T start(Class<T> cls, UserData u) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("currentUser", u)).setup().get();
    }

    /**
     * If the click shows no toast this still returns the previous one; tests compare the text to
     * tell which check stopped a save.
     */
    private static String click(Activity a, int id) {
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Short names are relative to the package, hence values such as .activity.MainActivity.
        return i == null ? null : i.getComponent().getShortClassName();
    }

    /**
     * Reading the row back returns the id the database holds rather than the 0 passed in, which
     * the edit test compares against.
     */
    private UserData custom() throws Exception {
        db.insertUser(new UserData(0, 1, "Ann", "123", jpeg("u.jpg", 8, 8).getPath(), "/v.mp4", false));
        return db.getAllUsers().get(9);
    }

    private Bitmap shown(CropImageActivity c) {
        return ((BitmapDrawable) c.cropImageView.getDrawable()).getBitmap();
    }

    /** The turn that made the shown image (Robolectric's bitmaps keep no real pixels). */
    private String rotation(CropImageActivity c) {
        // getCreatedFromMatrix is the matrix the shown bitmap was made with; its post operations
        // list the turn, such as [rotate 90.0].
        return shadowOf(shadowOf(shown(c)).getCreatedFromMatrix()).getPostOperations().toString();
    }

    @Test
    public void addUserAsksInOrderCropsCopiesAndStoresTypeOneUser() throws Exception {
        AddUserActivity a = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        // Save checks name, then contact, then image, each with its own toast; filling one field
        // at a time walks through that order.
        assertEquals("Please Enter Name.", click(a, R.id.btnSave));
        type(a, R.id.editName, "Ann");
        assertEquals("Please Enter Contact No.", click(a, R.id.btnSave));
        type(a, R.id.editContact, "123");
        assertEquals("Please Pick Image.", click(a, R.id.btnSave));

        a.findViewById(R.id.pickImage).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals("image/*", pick.getType());
        // A picked 40x20 image is not used directly: the screen starts CropImageActivity, whose
        // intent is read next.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("p.jpg", 40, 20))));
        Intent crop = shadowOf(a).getNextStartedActivity();
        // The crop intent runs a real CropImageActivity so croppedImagePath is written before the
        // result comes back.
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertTrue(TestSupport.waitUntil(() -> c.cropImageView.getDrawable() != null));
        c.findViewById(R.id.buttonDone).performClick();
        assertTrue(TestSupport.waitUntil(c::isFinishing));
        // The result carries no data, so the image must come from croppedImagePath, which the
        // stored user's image is checked against later.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals("Please Pick Video.", click(a, R.id.btnSave));

        a.findViewById(R.id.pickVideo).performClick();
        Intent pickVideo = shadowOf(a).getNextStartedActivity();
        assertEquals("video/*", pickVideo.getType());
        // A real mp4 from the app assets; the screen copies it into cache Video, checked by equal
        // length and parent folder.
        File video = new File("src/main/assets/video/exo_1.mp4").getAbsoluteFile();
        shadowOf(a).receiveResult(pickVideo, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(video.length(), a.videoFile.length());
        assertEquals(new File(ctx.getCacheDir(), "Video"), a.videoFile.getParentFile());

        assertEquals("Contact Added Successfully.", click(a, R.id.btnSave));
        assertTrue(a.isFinishing());
        ArrayList<UserData> users = db.getAllUsers();
        UserData u = users.get(9);
        assertEquals(10, users.size());
        // The new user is type 1, and after saving AppConstants.currentUser has its id.
        assertEquals(1, u.getType());
        assertEquals("Ann", u.getName());
        assertEquals("123", u.getContact());
        assertEquals(AppConstants.croppedImagePath, u.getImage());
        assertEquals(a.videoFile.getPath(), u.getVideo());
        assertEquals(u.getId(), AppConstants.currentUser.getId());
    }

    @Test
    public void addUserRefusesBadPicksAndDeletedMedia() throws Exception {
        AddUserActivity a = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        a.findViewById(R.id.pickImage).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // A result with no data URI is refused with a toast and starts no crop.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals("Pick Another Image.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A provider that gives no file path for the picked video.
        Uri media = Uri.parse("content://gallery/video/7");
        // The cursor's only column holds null, so the picked video has no file path.
        shadowOf(ctx.getContentResolver()).setCursor(media, new BaseCursor() {
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return null; }
            @Override public void close() { }
        });
        a.findViewById(R.id.pickVideo).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(media));
        assertEquals("Pick Another Video.", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.pickVideo).performClick();
        // A file URI to a file that does not exist is refused the same way.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(ctx.getFilesDir(), "gone.mp4"))));
        assertEquals("Pick Another Video.", ShadowToast.getTextOfLatestToast());

        // Sets a cropped path as a finished crop would.
        AppConstants.croppedImagePath = jpeg("c.jpg", 8, 8).getPath();
        a.findViewById(R.id.pickImage).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A canceled pick leaves imageBitmap null.
        assertNull(a.imageBitmap);
        // Result code 3 with RESULT_OK loads the image from croppedImagePath, so save now passes
        // the image check and stops at the video check.
        shadowOf(a).callOnActivityResult(3, Activity.RESULT_OK, null);
        type(a, R.id.editName, "Ann");
        type(a, R.id.editContact, "1");
        assertEquals("Please Pick Video.", click(a, R.id.btnSave));
        // imgDelete clears the image again, so save falls back to the image toast.
        a.findViewById(R.id.imgDelete).performClick();
        assertEquals("Please Pick Image.", click(a, R.id.btnSave));
        // None of these attempts added a row.
        assertEquals(9, db.getAllUsers().size());
    }

    @Test
    public void cropLoadsRotatesBothWaysAndSavesSquareJpeg() throws Exception {
        Intent i = new Intent(ctx, CropImageActivity.class)
                .putExtra("imageUri", Uri.fromFile(jpeg("p.jpg", 40, 20)).toString());
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, i).setup().get();
        assertTrue(TestSupport.waitUntil(() -> c.cropImageView.getDrawable() != null));
        assertEquals(40, shown(c).getWidth());
        c.findViewById(R.id.buttonRotateRight).performClick();
        assertEquals(20, shown(c).getWidth());
        assertEquals("[rotate 90.0]", rotation(c));
        // Left applies -90 to the already turned image, bringing the width back to 40.
        c.findViewById(R.id.buttonRotateLeft).performClick();
        assertEquals(40, shown(c).getWidth());
        assertEquals("[rotate -90.0]", rotation(c));

        c.findViewById(R.id.buttonDone).performClick();
        assertTrue(TestSupport.waitUntil(c::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        File saved = new File(AppConstants.croppedImagePath);
        // Done writes into cache Image and stores the path in croppedImagePath.
        assertEquals(new File(ctx.getCacheDir(), "Image"), saved.getParentFile());
        byte[] head = java.nio.file.Files.readAllBytes(saved.toPath());
        // The first two bytes, read low byte first, must be FF then D8, the JPEG start-of-image
        // marker.
        assertEquals(0xD8FF, (head[0] & 0xFF) | (head[1] & 0xFF) << 8);
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        // A square of side 20, the shorter side of 40x20.
        assertEquals(20, b.getWidth());
        assertEquals(20, b.getHeight());
    }

    @Test
    public void cropDoneBeforeAnImageLoadedSavesNothing() throws Exception {
        // The URI names a missing file, so no image loads; Done shows a retry toast, keeps the
        // screen open and sets no path.
        Intent i = new Intent(ctx, CropImageActivity.class)
                .putExtra("imageUri", Uri.fromFile(new File(ctx.getFilesDir(), "gone.jpg")).toString());
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, i).setup().get();
        c.findViewById(R.id.buttonDone).performClick();
        assertTrue(TestSupport.waitUntil(() -> "Image not saved, please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(c.isFinishing());
        assertNull(AppConstants.croppedImagePath);
    }

    @Test
    public void setCallSchedulesTheReceiverAndGoesHome() {
        // With CAMERA granted, the call button schedules instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SetCallActivity a = start(SetCallActivity.class, db.getAllUsers().get(0));
        TextView seconds = a.findViewById(R.id.txtSeconds);
        // The text is progress plus 2 seconds: progress 0 shows 2 and progress 8 shows 10.
        assertEquals("2", seconds.getText().toString());
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(8);
        assertEquals("10", seconds.getText().toString());
        // Taken just before the click; the trigger time must be within 1000 ms of now + 10 s.
        long now = System.currentTimeMillis();
        assertEquals("Call set in 10 seconds", click(a, R.id.btnCall));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(now + 10000, alarm.triggerAtTime, 1000);
        // The alarm's PendingIntent targets MyBroadcastReceiver and carries the user's id, type,
        // name and video as string extras.
        Intent call = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyBroadcastReceiver.class.getName(), call.getComponent().getClassName());
        assertEquals("1", call.getStringExtra("mId"));
        assertEquals("0", call.getStringExtra("mType"));
        assertEquals("Kai", call.getStringExtra("mName"));
        assertEquals("exo_1", call.getStringExtra("mVideo"));
        // After scheduling, the screen sends the user to the home screen.
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void setCallWithoutCameraAsksForItAndSchedulesNothing() {
        SetCallActivity a = start(SetCallActivity.class, db.getAllUsers().get(0));
        a.findViewById(R.id.btnCall).performClick();
        // Without the grant the click requests CAMERA and schedules nothing.
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void setCallBundledUserEditsProfileSelectsVideoAndHintsOnce() {
        // Index 1 is a type 0 user with id 2.
        SetCallActivity a = start(SetCallActivity.class, db.getAllUsers().get(1));
        // The first visit shows a hint that closes when its overlay is tapped.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.overlay).performClick();
        assertFalse(hint.isShowing());
        // For type 0 users the delete button reads Select Video and opens PreVideoActivity with
        // videoCall instead of deleting, so the count stays 9.
        assertEquals("Select Video", ((TextView) a.findViewById(R.id.txtDelete)).getText().toString());
        a.findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, ((UserData) edit.getSerializableExtra("currentUser")).getId());
        a.findViewById(R.id.btnDelete).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(PreVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("videoCall", video.getStringExtra("videoState"));
        assertEquals(9, db.getAllUsers().size());

        start(SetCallActivity.class, db.getAllUsers().get(2));
        // A second SetCallActivity shows no new hint, so it appears only once.
        assertSame(hint, ShadowDialog.getLatestDialog());
    }

    @Test
    public void setCallCustomUserEditsAndDeletesAfterConfirm() throws Exception {
        SetCallActivity a = start(SetCallActivity.class, custom());
        // A type 1 user gets no hint dialog.
        assertNull(ShadowDialog.getLatestDialog());
        a.findViewById(R.id.btnEdit).performClick();
        assertEquals(".activity.EditUserActivity", started(a));
        a.findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismissal; the canceled confirm deletes nothing.
        shadowOf(a.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertEquals(10, db.getAllUsers().size());
        a.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes the row, opens MainActivity and finishes this screen.
        shadowOf(a.getMainLooper()).idle();
        assertEquals(9, db.getAllUsers().size());
        assertEquals(".activity.MainActivity", started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void profilePicksBundledOrDownloadedPictureAndSaves() throws Exception {
        // Two pictures in cache EXO with different user prefixes; exo_2_4 is the one row 4
        // selects, as the saved image shows.
        File dir = new File(ctx.getCacheDir(), "EXO");
        dir.mkdirs();
        File mine = jpeg(new File(dir, "exo_2_4.jpg"), 8, 8);
        jpeg(new File(dir, "exo_3_4.jpg"), 8, 8);
        ProfileActivity a = start(ProfileActivity.class, db.getAllUsers().get(1));
        assertEquals(6, ChoiceScreensTest.list(a).getAdapter().getItemCount());
        assertTrue(ChoiceScreensTest.shown(a, 0, R.id.imgSelected));
        ChoiceScreensTest.row(a, 4, R.id.mainLayout).performClick();
        assertTrue(ChoiceScreensTest.shown(a, 4, R.id.imgSelected));
        assertFalse(ChoiceScreensTest.shown(a, 0, R.id.imgSelected));
        // Row 5 opens MoreImageActivity instead of selecting a picture.
        ChoiceScreensTest.row(a, 5, R.id.moreLayout).performClick();
        assertEquals(".activity.MoreImageActivity", started(a));

        type(a, R.id.editName, "");
        assertEquals("Please Enter Name.", click(a, R.id.btnSave));
        type(a, R.id.editName, "B");
        type(a, R.id.editContact, "");
        assertEquals("Please Enter Contact No.", click(a, R.id.btnSave));
        // A save stopped by an empty field writes nothing, so the stored name is unchanged.
        assertEquals("Baekhyun", db.getAllUsers().get(1).getName());
        type(a, R.id.editContact, "42");
        assertEquals("Profile Updated Successfully.", click(a, R.id.btnSave));
        UserData u = db.getAllUsers().get(1);
        assertEquals("B", u.getName());
        assertEquals("42", u.getContact());
        // Saving updates name, contact and image to the picked file's absolute path, and keeps
        // type 0 and the video.
        assertEquals(mine.getAbsolutePath(), u.getImage());
        assertEquals(0, u.getType());
        assertEquals("exo_2", u.getVideo());
        assertEquals(".activity.MainActivity", started(a));
    }

    @Test
    public void editUserUpdatesTheSameRow() throws Exception {
        UserData u = custom();
        EditUserActivity a = start(EditUserActivity.class, u);
        assertEquals("Ann", ((EditText) a.findViewById(R.id.editName)).getText().toString());
        type(a, R.id.editName, "Bo");
        assertEquals("Contact Updated Successfully.", click(a, R.id.btnSave));
        UserData saved = db.getAllUsers().get(9);
        // The same row is updated by id: still ten users, with id, type, image and video unchanged
        // and only the name new.
        assertEquals(10, db.getAllUsers().size());
        assertEquals(u.getId(), saved.getId());
        assertEquals("Bo", saved.getName());
        assertEquals(1, saved.getType());
        assertEquals(u.getImage(), saved.getImage());
        assertEquals("/v.mp4", saved.getVideo());
        assertEquals(".activity.MainActivity", started(a));
    }
}
