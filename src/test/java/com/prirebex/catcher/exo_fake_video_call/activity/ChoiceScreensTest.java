/*
 * Robolectric tests of three pick-one lists: theme, ringtone and the user called by the alarm.
 * Each test lays the RecyclerView out through list() so every row is bound. It then clicks rows
 * through row(), reads the check marks with shown() and asserts what each tap stores in
 * preferences. The ringtone tests drive the preview player with a shadow media length of one
 * second, so idling two seconds makes a preview complete.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.AppDataProvider;
import unnamed.PrefHelper;
import unnamed.UserDatabase;

/** The theme, ringtone and alarm-caller choices. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceScreensTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Lays every row out and returns the list. */
    static RecyclerView list(Activity a) {
        // An exact 1000 by 20000 pixel size is tall enough to bind every row of these lists.
        // Without this layout, findViewHolderForAdapterPosition gives null for rows not yet
        // created.
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        return rv;
    }

    static View row(Activity a, int pos, int id) {
        return list(a).findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    static boolean shown(Activity a, int pos, int id) {
        return row(a, pos, id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void themeTapMovesCheckAndStoresId() {
        // Theme ids are 1-based strings: a stored "5" checks position 4, and tapping position 2
        // stores "3".
        PrefHelper.putString(ctx, "theme", "5");
        Activity a = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertEquals(7, list(a).getAdapter().getItemCount());
        assertTrue(shown(a, 4, R.id.imgCheck));
        row(a, 2, R.id.mainLayout).performClick();
        assertEquals("3", PrefHelper.getString(ctx, "theme", ""));
        assertTrue(shown(a, 2, R.id.imgCheck));
        assertFalse(shown(a, 4, R.id.imgCheck));
    }

    @Test
    public void ringtoneCheckStoredAndPreviewPlaysAndStops() {
        // Every data source gets a 1000 ms length with no preparation delay, so a preview starts
        // at once and ends after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RingtoneActivity a = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        assertEquals(16, list(a).getAdapter().getItemCount());
        // With nothing stored, position 0 is checked. The duration text stays hidden on a row that
        // is not previewing.
        assertTrue(shown(a, 0, R.id.imgCheck));
        assertFalse(shown(a, 0, R.id.txtDuration));
        // The ringtone preference stores the position itself: row 5 stores "5". The preview's
        // selectedId is the position plus one: row 2 gives "3" and row 7 gives "8".
        row(a, 5, R.id.mainLayout).performClick();
        assertEquals("5", PrefHelper.getString(ctx, "ringtone", ""));
        assertTrue(shown(a, 5, R.id.imgCheck));
        assertFalse(shown(a, 0, R.id.imgCheck));

        row(a, 2, R.id.imgPlay).performClick();
        assertTrue(a.player.isPlaying());
        assertEquals("3", a.selectedId);
        // A second tap on the playing row stops the player and clears selectedId.
        row(a, 2, R.id.imgPlay).performClick();
        assertFalse(a.player.isPlaying());
        assertEquals("", a.selectedId);
    }

    @Test
    public void ringtonePreviewSwitchesRowsAndEndsOnCompletionOrLeaving() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        org.robolectric.android.controller.ActivityController<RingtoneActivity> c =
                Robolectric.buildActivity(RingtoneActivity.class).setup();
        RingtoneActivity a = c.get();
        row(a, 0, R.id.imgPlay).performClick();
        assertTrue(a.player.isPlaying());
        // Tapping further rows moves the single preview to the last row tapped; the row left
        // behind is not marked interrupted.
        row(a, 2, R.id.imgPlay).performClick();
        row(a, 7, R.id.imgPlay).performClick();
        assertTrue(a.player.isPlaying());
        assertEquals("8", a.selectedId);
        list(a);
        assertFalse(a.ringtones.get(2).isInterrupted());
        // Two seconds pass the one-second length, so completion clears selectedId, and the
        // completed row is not marked interrupted either.
        shadowOf(a.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("", a.selectedId);
        list(a);
        assertFalse(a.ringtones.get(7).isInterrupted());
        row(a, 4, R.id.imgPlay).performClick();
        // Pausing the activity stops a running preview and clears selectedId.
        c.pause();
        assertFalse(a.player.isPlaying());
        assertEquals("", a.selectedId);
    }

    @Test
    public void settingListsAllMemberAndUsersAndStoresChoice() {
        // Stores the bundled users and Mine, deletes the tenth stored user, then inserts Mine
        // again. Mine's id (11) now differs from its row (10), so the stored mainAlarm shows that
        // the user id is kept, not the row.
        UserDatabase db = new UserDatabase(ctx);
        for (UserData u : AppDataProvider.getUserList()) db.insertUser(u);
        UserData mine = new UserData(0, 1, "Mine", "1", "/x.jpg", "/x.mp4", false);
        db.insertUser(mine);
        db.deleteUser(db.getAllUsers().get(9));
        db.insertUser(mine);
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Row 0 is the All Member entry, checked by default; the 10 stored users follow it.
        assertEquals(11, list(a).getAdapter().getItemCount());
        assertEquals("All Member", ((TextView) row(a, 0, R.id.txtName)).getText().toString());
        assertTrue(shown(a, 0, R.id.imgCheck));

        row(a, 3, R.id.mainLayout).performClick();
        // Picking a user stores its id and starts PreVideoActivity in the alarmCall state with
        // that user.
        assertEquals(3, PrefHelper.getInt(ctx, "mainAlarm", -1));
        assertTrue(shown(a, 3, R.id.imgCheck));
        assertFalse(shown(a, 0, R.id.imgCheck));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alarmCall", next.getStringExtra("videoState"));
        assertEquals(3, ((UserData) next.getSerializableExtra("currentUser")).getId());

        assertEquals("Mine", ((TextView) row(a, 10, R.id.txtName)).getText().toString());
        row(a, 10, R.id.mainLayout).performClick();
        assertEquals(11, PrefHelper.getInt(ctx, "mainAlarm", -1));
        row(a, 0, R.id.mainLayout).performClick();
        // All Member stores 0.
        assertEquals(0, PrefHelper.getInt(ctx, "mainAlarm", -1));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
