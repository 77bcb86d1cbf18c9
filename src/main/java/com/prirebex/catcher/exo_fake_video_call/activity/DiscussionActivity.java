/*
 * Runs a scripted chat with one chosen profile: the profile header comes from AppDataProvider,
 * then LoadChatTask fetches a JSON script whose "ask" lines are posted one at a time as incoming
 * messages, and the user advances by picking one of two "children" answers. The activity and
 * MessageAdapter share one messages list with the newest entry at index 0, drawn at the bottom by
 * a reversed layout manager. The send and back controls stay disabled while asks are being posted
 * and are enabled again after the last one. Two media players run alongside: a bip on each
 * incoming message when the sound switch is on, and background music that is rebuilt on every
 * resume.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.YourApplication;
import com.prirebex.catcher.exo_fake_video_call.model.ChatData;
import com.prirebex.catcher.exo_fake_video_call.model.DiscussionMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.AppDataProvider;
import unnamed.BaseActivity;
import unnamed.PrefHelper;

public class DiscussionActivity extends BaseActivity {

    /**
     * Profile list from AppDataProvider; profileId indexes it for the header and for the thumbnail
     * of every incoming message.
     */
    public List<ChatData> chatList;
    public Integer profileId;
    public TextView nameText, functionText, leaveText;
    public ImageView thumbImage, writingImage;
    public LinearLayout sendLayout;
    public RelativeLayout backLayout;
    /**
     * The same list object is handed to MessageAdapter, so each add at index 0 here must be
     * followed by notifyItemInserted(0).
     */
    public ArrayList<DiscussionMessage> messages;
    public LinearLayoutManager layoutManager;
    public MessageAdapter adapter;
    public MediaPlayer bipPlayer;



    /**
     * Script node whose asks are being or have been shown; it is null until LoadChatTask sets it,
     * and sendLayout is only enabled by showNextMessages, which runs after that.
     */
    public JSONObject currentNode;
    /**
     * Kept as fields so the choice listeners read the same two option objects the dialog text was
     * filled from.
     */
    public JSONObject firstChild;
    public JSONObject secondChild;

    /**
     * Key of the array whose first entry is both the option label and the text sent as the
     * outgoing message.
     */
    public final String getAnswerKey() {
        return "answer";
    }

    /**
     * Position in currentNode's "ask" array; showNextMessages resets it to 0 and its runnable
     * advances it once per posted message.
     */
    public int askIndex = 0;
    /**
     * Every script text has the R.string.username placeholder replaced with this value before it
     * is shown.
     */
    public String userName = "";
    public AlertDialog exitDialog;
    public SwitchCompat soundSwitch;
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion);
        loadAppLovinBanner(findViewById(R.id.appLovinView), findViewById(R.id.appLovinLayout));
        PrefHelper.putBoolean(getApplicationContext(), "oneChat", true);
        messages = new ArrayList();
        backLayout = findViewById(R.id.layBack);
        nameText = findViewById(R.id.profileName);
        leaveText = findViewById(R.id.leaveDiscussion);

        functionText = findViewById(R.id.profileFunction);
        thumbImage = findViewById(R.id.discussionThumb);
        sendLayout = findViewById(R.id.discussionSend);
        writingImage = findViewById(R.id.writingImg);
        soundSwitch = findViewById(R.id.switchCompat);
        // Both controls start disabled; showNextMessages enables them once the first script's asks
        // have all been posted.
        backLayout.setEnabled(false);
        sendLayout.setEnabled(false);
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DiscussionActivity.this.onBackPressed();
            }
        });
        // Bundle.getInt gives 0 when the extra is absent, so a missing profileId selects the first
        // profile.
        profileId = Integer.valueOf(getIntent().getExtras().getInt("profileId"));
        userName = getIntent().getExtras().getString("userName");
        chatList = AppDataProvider.getChatList();
        nameText.setText((chatList.get(profileId.intValue())).getName());
        functionText.setText((chatList.get(profileId.intValue())).getFunction());
        thumbImage.setImageResource((chatList.get(profileId.intValue())).getThumb());
        adapter = new MessageAdapter(this, messages);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        // With a reversed layout, item 0 sits at the bottom, so inserting at 0 and scrolling to 0
        // keeps the newest message in view.
        layoutManager.setReverseLayout(true);
        ((RecyclerView) findViewById(R.id.discussionListView)).setLayoutManager(layoutManager);
        ((RecyclerView) findViewById(R.id.discussionListView)).setAdapter(adapter);
        // Runs off the main thread; its onPostExecute sets currentNode and starts the first asks.
        new LoadChatTask().execute(new Void[0]);
        sendLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // A node with "children" offers a reply; a node without it marks the end of the
                // script.
                if (currentNode.has("children")) {
                    View choiceView = getLayoutInflater().inflate(R.layout.layout_answer_choice, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(DiscussionActivity.this);
                    builder.setView(choiceView);
                    final AlertDialog choiceDialog = builder.create();
                    try {
                        // Only the first two children are read; if there is just one,
                        // getJSONObject(1) throws, the catch below logs it, and the second option
                        // keeps its layout text.
                        firstChild = currentNode.getJSONArray("children").getJSONObject(0);
                        if (firstChild.has(getAnswerKey())) {
                            ((TextView) choiceView.findViewById(R.id.fchoiceText)).setText(firstChild.getJSONArray(getAnswerKey()).getString(0));
                        }
                        secondChild = currentNode.getJSONArray("children").getJSONObject(1);
                        if (secondChild.has(getAnswerKey())) {
                            ((TextView) choiceView.findViewById(R.id.schoiceText)).setText(secondChild.getJSONArray(getAnswerKey()).getString(0));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    choiceView.findViewById(R.id.fchoice).setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View view) {
                            try {
                                // Stays disabled until showNextMessages has posted every ask of
                                // the next node.
                                sendLayout.setEnabled(false);
                                // replace puts userName in literally, so a $ or \ in the name is
                                // copied as typed.
                                messages.add(0, new DiscussionMessage(Calendar.getInstance().getTime(), firstChild.getJSONArray(getAnswerKey()).getString(0).replace(getResources().getString(R.string.username), userName), YourApplication.MessageType.OUTGOING_MSG, 0, 8));
                                adapter.notifyItemInserted(0);
                                layoutManager.scrollToPosition(0);
                                // The next node is the chosen answer's first child, e.g.
                                // root.children[1].children[0] after picking the second option,
                                // and its "ask" lines come next.
                                currentNode = firstChild.getJSONArray("children").getJSONObject(0);
                                showNextMessages(chatList, profileId, adapter, layoutManager);
                                choiceDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    choiceView.findViewById(R.id.schoice).setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View view) {
                            try {
                                sendLayout.setEnabled(false);
                                messages.add(0, new DiscussionMessage(Calendar.getInstance().getTime(), secondChild.getJSONArray(getAnswerKey()).getString(0).replace(getResources().getString(R.string.username), userName), YourApplication.MessageType.OUTGOING_MSG, 0, 8));
                                adapter.notifyItemInserted(0);
                                layoutManager.scrollToPosition(0);
                                currentNode = secondChild.getJSONArray("children").getJSONObject(0);
                                showNextMessages(chatList, profileId, adapter, layoutManager);
                                choiceDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    choiceDialog.show();
                } else {
                    // End of script: the leave label turns into a control that closes the activity
                    // directly, without the exit dialog.
                    Toast.makeText(getApplicationContext(),"Your discussion has ended!",Toast.LENGTH_SHORT).show();

                    leaveText.setText("Leave discussion");
                    leaveText.setTextColor(Color.parseColor("#f8ad00"));
                    leaveText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });

                }
            }
        });
        // Set to null in onDestroy; the posted runnable checks for null before playing it.
        bipPlayer = MediaPlayer.create(this, R.raw.bip);
        bipPlayer.setVolume(50, 50);

        // The cast expects the writingImg drawable to be an AnimationDrawable; stopping first
        // makes start replay it from its first frame.
        Drawable drawable = writingImage.getDrawable();
        if (drawable != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            animationDrawable.start();
        }
    }

    /**
     * Back presses, including the header back button, open the exit dialog rather than finishing
     * at once.
     */
    public void onBackPressed() {
        showExitDialog();
    }

    public final void showExitDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        // Not cancelable, so only the tvPositive and tvNegative buttons close it; tvPositive also
        // finishes the activity.
        dialogBuilder.setCancelable(false);
        View dialogView = inflater.inflate(R.layout.dialog_gamezop, null);
        dialogBuilder.setView(dialogView);

        dialogView.findViewById(R.id.playView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openMoreApps();
            }
        });
        dialogView.findViewById(R.id.tvRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp(getApplicationContext());
            }
        });
        dialogView.findViewById(R.id.tvPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
            }
        });
        dialogView.findViewById(R.id.tvNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog = dialogBuilder.create();
        // Transparent window background so only the inflated layout's own shape shows.
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitDialog.show();

    }

    /**
     * Posts each of currentNode's asks as an incoming message, the first after 1500 ms and each
     * following one 1000 ms later; with three asks they appear at 1.5 s, 2.5 s and 3.5 s, and
     * after the third askIndex equals the length, so the typing image hides and the controls are
     * enabled.
     */
    public final void showNextMessages(final List<ChatData> chats, final Integer profileIndex, final MessageAdapter messageAdapter, final LinearLayoutManager linearLayoutManager) {
        try {
            askIndex = 0;
            // If the node has no "ask" array this throws, the catch at the end logs it, nothing is
            // posted and the controls keep their current state.
            final JSONArray asks = currentNode.getJSONArray("ask");
            // Created on the calling main thread, so the runnable's view and adapter updates run
            // on the UI thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    writingImage.setVisibility(View.VISIBLE);
                    sendLayout.setEnabled(false);
                    backLayout.setEnabled(false);
                    Date time = Calendar.getInstance().getTime();
                    String askText = "";
                    try {
                        // With an empty ask array this throws, an empty incoming message is still
                        // added, and then askIndex 1 is not below length 0, so the controls are
                        // enabled.
                        askText = asks.getString(askIndex);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    messages.add(0, new DiscussionMessage(time, askText.replace(getResources().getString(R.string.username), userName), YourApplication.MessageType.INCOMING_MSG, (chats.get(profileIndex.intValue())).getThumb()));
                    messageAdapter.notifyItemInserted(0);
                    linearLayoutManager.scrollToPosition(0);
                    // The bip plays only while the switch is on and the player has not been
                    // released.
                    if (soundSwitch.isChecked()) {
                        if (bipPlayer != null) {
                            bipPlayer.start();
                        }
                    }
                    askIndex++;
                    // Reposting the same runnable reuses the shared askIndex, so messages stay in
                    // array order.
                    if (askIndex < asks.length()) {
                        handler.postDelayed(this, 1000);
                        return;
                    }
                    writingImage.setVisibility(View.GONE);
                    sendLayout.setEnabled(true);
                    backLayout.setEnabled(true);
                }
            }, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the next chat_N.json script from AppConstants.CHAT_URL and starts its first asks.
     */
    public class LoadChatTask extends AsyncTask<Void, Void, String> {
        /**
         * Number of chat files, read from preferences as a string.
         */
        public int chatCount;
        /**
         * Number of the file to load next; onPreExecute sets it before doInBackground builds the
         * file name.
         */
        public int chatIndex;
        public JSONObject chatData;

        public LoadChatTask() {
        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                // For chatIndex 3 this requests CHAT_URL + "chat_3.json"; on any failure chatData
                // stays null and the exception message is returned.
                String json = new AppConstants().getData(AppConstants.CHAT_URL + "chat_" + chatIndex + ".json");
                chatData = new JSONObject(json);
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }

        public void onPostExecute(String result) {
            // Runs on the UI thread; a null chatData means the load failed, so no asks are
            // started.
            if (chatData != null) {
                currentNode = chatData;
                if (currentNode.has("ask")) {
                    showNextMessages(chatList, profileId, adapter, layoutManager);
                }
            }
            adapter.notifyItemInserted(0);
            layoutManager.scrollToPosition(0);
            super.onPostExecute(result);
        }

        public void onPreExecute() {
            // Both counters are stored as strings and parsed here; a stored value that is not a
            // number makes parseInt throw.
            chatCount = Integer.parseInt(PrefHelper.getString(getApplicationContext(), "chatCount", "0"));
            chatIndex = Integer.parseInt(PrefHelper.getString(getApplicationContext(), "chatCounter", "0"));
            // Move on to the next chat file, wrapping back to the first after the last one.
            if (chatIndex < chatCount) {
                this.chatIndex = chatIndex + 1;
            } else {
                this.chatIndex = 1;
            }
            // With chatCount 3 a stored counter of 1 becomes 2 and 3 becomes 1; with chatCount 0
            // it is always 1, and it is saved before loading so the next opening moves on even if
            // this load fails.
            PrefHelper.putString(getApplicationContext(), "chatCounter", "" + this.chatIndex);
            super.onPreExecute();
        }
    }

    /**
     * Chooses between two row layouts by message type; incoming rows show the profile thumbnail
     * and outgoing rows do not.
     */
    public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Activity activity;
        /**
         * The activity's own list, so items the activity inserts are what the adapter counts and
         * binds.
         */
        public ArrayList<DiscussionMessage> messages;

        public MessageAdapter(Activity activity, ArrayList<DiscussionMessage> messages) {
            this.activity = activity;
            this.messages = messages;
        }

        public int getItemCount() {
            return messages.size();
        }

        public int getItemViewType(int position) {
            // The enum ordinal serves as the view type, matching the comparison in
            // onCreateViewHolder.
            return (messages.get(position)).getType().ordinal();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The casts match onCreateViewHolder: the incoming type gets IncomingViewHolder and
            // every other type gets OutgoingViewHolder.
            if ((messages.get(position)).getType() == YourApplication.MessageType.INCOMING_MSG) {
                ((IncomingViewHolder) viewHolder).bind(position);
            } else {
                ((OutgoingViewHolder) viewHolder).bind(position);
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == YourApplication.MessageType.INCOMING_MSG.ordinal()) {
                return new IncomingViewHolder(this, LayoutInflater.from(activity).inflate(R.layout.layout_discussion_list_row_in, viewGroup, false));
            }
            return new OutgoingViewHolder(this, LayoutInflater.from(activity).inflate(R.layout.layout_discussion_list_row_out, viewGroup, false));
        }

        public final class IncomingViewHolder extends RecyclerView.ViewHolder {
            public TextView timeText;
            public TextView textView;
            public ImageView thumbImage;

            public IncomingViewHolder(MessageAdapter messageAdapter, View view) {
                super(view);
                timeText = view.findViewById(R.id.time);
                textView = view.findViewById(R.id.text);
                thumbImage = view.findViewById(R.id.thumb);
            }

            /**
             * messages here is the adapter's list, the same one the activity inserts into.
             */
            public final void bind(int position) {
                DiscussionMessage discussionMessage = messages.get(position);
                // A new formatter per bind; HH:mm gives 24-hour time, e.g. 14:05.
                timeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(discussionMessage.getTime()));
                textView.setText(discussionMessage.getText());
                thumbImage.setImageResource(discussionMessage.getThumb());
            }
        }

        /**
         * Outgoing rows bind only time and text, so the thumb value stored with outgoing messages
         * is not shown.
         */
        public final class OutgoingViewHolder extends RecyclerView.ViewHolder {
            public TextView timeText;
            public TextView textView;

            public OutgoingViewHolder(MessageAdapter messageAdapter, View view) {
                super(view);
                timeText = view.findViewById(R.id.time_out);
                textView = view.findViewById(R.id.text_out);
            }

            public final void bind(int position) {
                DiscussionMessage discussionMessage = messages.get(position);
                timeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(discussionMessage.getTime()));
                textView.setText(discussionMessage.getText());
            }
        }
    }
    /**
     * Background music; onResume builds a new one each time, onPause stops it, and onDestroy
     * releases it.
     */
    public MediaPlayer musicPlayer;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released and cleared so the player's native resources are freed when the activity is
        // destroyed.
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        // Set to null so a message still posted after this does not start a released player.
        if (bipPlayer != null) {
            bipPlayer.release();
            bipPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A stopped player cannot restart without preparing, so onResume releases this one and
        // creates a fresh player.
        if (musicPlayer != null) musicPlayer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stopped MediaPlayer cannot start again without being prepared, so a new player is
        // created on every resume, and the stopped one is released.
        if (musicPlayer != null) musicPlayer.release();
        // Plays from the start of the track on every resume, so music restarts rather than
        // continuing where it paused.
        musicPlayer = MediaPlayer.create(this, R.raw.uniti);
        musicPlayer.setVolume(50.0f, 50.0f);
        if (musicPlayer != null) {
            musicPlayer.start();
        }
    }
}
