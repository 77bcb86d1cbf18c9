/*
 * Robolectric tests of the chat screens: a profile list that asks for a user name before opening a
 * discussion, and a discussion that plays a scripted exchange on timers. Discussions are opened
 * through discussion(). It seeds the chatCount and chatCounter preferences and waits for the
 * script to load. Timed steps are driven by run(), which advances the paused main looper's clock.
 * setUp registers both raw sounds with the shadow media player before each test so the activities
 * can prepare them.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.YourApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import testsupport.TestSupport;
import unnamed.PrefHelper;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Gives the bip and uniti raw resources a 60-second length and no preparation delay in the
        // shadow media player, keyed by their android.resource URI.
        for (int raw : new int[] {R.raw.bip, R.raw.uniti}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + ctx.getPackageName() + "/" + raw), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /**
     * Moves the main looper's clock ahead by ms and runs each posted task that falls due in that
     * span; the discussion's delayed messages only appear through this.
     */
    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Index 0 holds the newest message. After the user's answer, text(a, 0) reads the answer, and
     * after the next delay it reads the reply.
     */
    private static String text(DiscussionActivity a, int i) {
        return a.messages.get(i).getText();
    }

    @Test
    public void tapAsksForNameAndNextOpensDiscussion() {
        ChatListActivity a = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        run(100);
        // There are 9 rows. Position 3 is Chanyeol, and the profileId extra below is also 3, so
        // the adapter position is passed on as the id.
        assertEquals(9, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(3);
        assertEquals("Chanyeol", ((TextView) row.itemView.findViewById(R.id.txtName)).getText().toString());
        row.itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with the name field empty shows the Enter Name toast, keeps the dialog open
        // and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.editText)).setText("Mina");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DiscussionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("profileId", -1));
        assertEquals("Mina", next.getStringExtra("userName"));
    }

    /**
     * Seeds two scripts (chatCount 2) and the given counter, then opens profile 1 for the user
     * Ke$ha. It blocks until currentNode is set, which happens only once the script has loaded.
     */
    private DiscussionActivity discussion(String counter) throws Exception {
        PrefHelper.putString(ctx, "chatCount", "2");
        PrefHelper.putString(ctx, "chatCounter", counter);
        Intent i = new Intent(ctx, DiscussionActivity.class).putExtra("profileId", 1).putExtra("userName", "Ke$ha");
        DiscussionActivity a = Robolectric.buildActivity(DiscussionActivity.class, i).setup().get();
        assertTrue(TestSupport.waitUntil(() -> a.currentNode != null));
        return a;
    }

    @Test
    public void discussionPostsAsksTakesAnswersAndEnds() throws Exception {
        DiscussionActivity a = discussion("1");
        // Opening the discussion advances the counter from 1 to 2; the next test shows 2 wrapping
        // back to 1 when there are two scripts.
        assertEquals("2", PrefHelper.getString(ctx, "chatCounter", ""));
        // The header shows the profile's own name, Baekhyun, while the user name Ke$ha is put into
        // the message texts.
        assertEquals("Baekhyun", ((TextView) a.findViewById(R.id.profileName)).getText().toString());
        run(1500);
        assertEquals("Hello Ke$ha, how was your day?", text(a, 0));
        assertEquals(YourApplication.MessageType.INCOMING_MSG, a.messages.get(0).getType());
        assertTrue(a.bipPlayer.isPlaying());
        // Tapping send offers the current question's two answers in a dialog. Picking the second
        // closes it and posts that answer as an outgoing message.
        a.sendLayout.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("It was good, thanks!", ((TextView) choice.findViewById(R.id.fchoiceText)).getText().toString());
        assertEquals("A bit tiring", ((TextView) choice.findViewById(R.id.schoiceText)).getText().toString());
        choice.findViewById(R.id.schoice).performClick();
        assertFalse(choice.isShowing());
        assertEquals("A bit tiring", text(a, 0));
        assertEquals(YourApplication.MessageType.OUTGOING_MSG, a.messages.get(0).getType());
        run(1500);
        assertEquals("Get some rest, Ke$ha.", text(a, 0));
        // After the last reply, send only shows the ended toast, and the Leave discussion view
        // finishes the activity.
        a.sendLayout.performClick();
        assertEquals("Your discussion has ended!", ShadowToast.getTextOfLatestToast());
        TextView leave = a.findViewById(R.id.leaveDiscussion);
        assertEquals("Leave discussion", leave.getText().toString());
        leave.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void counterWrapsAsksComeOneByOneAndSoundSwitchMutesBip() throws Exception {
        DiscussionActivity a = discussion("2");
        assertEquals("1", PrefHelper.getString(ctx, "chatCounter", ""));
        // Sound is switched off before the first message, so the bip never plays.
        a.soundSwitch.performClick();
        run(1500);
        // At 1.5 s only the greeting is shown and send is disabled. One second later the question
        // replaces it at index 0 and send is enabled, so answers are taken only while a question
        // is showing.
        assertEquals(1, a.messages.size());
        assertEquals("Hi Ke$ha!", text(a, 0));
        assertFalse(a.sendLayout.isEnabled());
        assertFalse(a.bipPlayer.isPlaying());
        run(1000);
        assertEquals("Are you free now?", text(a, 0));
        assertTrue(a.sendLayout.isEnabled());
    }

    @Test
    public void missingScriptShowsNothing() throws Exception {
        // This counter and profile leave the discussion without a script: after 3 s nothing is
        // posted and send stays disabled.
        PrefHelper.putString(ctx, "chatCount", "3");
        PrefHelper.putString(ctx, "chatCounter", "2");
        Intent i = new Intent(ctx, DiscussionActivity.class).putExtra("profileId", 0).putExtra("userName", "Mina");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the load is done when setup returns
        DiscussionActivity a = Robolectric.buildActivity(DiscussionActivity.class, i).setup().get();
        run(3000);
        assertTrue(a.messages.isEmpty());
        assertFalse(a.sendLayout.isEnabled());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        DiscussionActivity a = discussion("0");
        // Back shows an exit dialog instead of leaving. tvNegative only dismisses it; a second
        // back followed by tvPositive finishes the activity.
        a.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.tvNegative).performClick();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tvPositive).performClick();
        assertTrue(a.isFinishing());
    }
}
