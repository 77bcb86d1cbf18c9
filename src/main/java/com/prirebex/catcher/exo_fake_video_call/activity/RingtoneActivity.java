/*
 * Lists the ringtones from AppDataProvider in one column and lets the user mark one as chosen and
 * preview any of them. The chosen row's index is kept in preferences under "ringtone" as text.
 * Previews use one MediaPlayer shared by the activity and its adapter, while selectedId and
 * selectedPath name the row now playing. Each RingData's interrupted flag mirrors whether its row
 * shows the pause icon; binds, taps and playback completion keep it in step. When native ads are
 * enabled, the list adapter is wrapped in NativeAdAdapter. onPause stops playback and clears the
 * playing row, and onDestroy releases the player.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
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

import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.RingData;

import java.util.ArrayList;

import unnamed.AppDataProvider;
import unnamed.BaseActivity;
import unnamed.NativeAdAdapter;
import unnamed.PrefHelper;

public class RingtoneActivity extends BaseActivity {

    public StaggeredGridLayoutManager layoutManager;
    public ArrayList<RingData> ringtones = new ArrayList<>();
    public RingtoneAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * An empty string means nothing is playing. selectedId is the playing ringtone's id as text
     * and selectedPath is its asset base name.
     */
    public String selectedId = "", selectedPath = "";
    /**
     * Shared by the adapter. playRingtone swaps in a new instance when it plays id 1.
     */
    public MediaPlayer player = new MediaPlayer();
    public int selectedPosition;

    public final void loadRingtones() {
        // addAll appends, so this relies on being called once, from onCreate.
        ringtones.addAll(AppDataProvider.getRingList());
        adapter = new RingtoneAdapter(RingtoneActivity.this, ringtones);
        int isAdmobEnable = PrefHelper.getInt(RingtoneActivity.this, "isAdmobEnable", 1);
        String adMobNative = PrefHelper.getString(RingtoneActivity.this, "adMobNative", "");
        // Ads are inserted only when the isAdmobEnable setting is 1 (its default) and a native
        // unit id is stored. Otherwise the plain adapter is shown.
        if (isAdmobEnable == 1 && !adMobNative.equals("")) {
            // Read from the "RingGap" setting with a default of 6 and passed as the builder's ad
            // interval.
            int ringGap = PrefHelper.getInt(getApplicationContext(), "RingGap", 6);
            NativeAdAdapter.Builder builder = NativeAdAdapter.Builder.with(adMobNative, adapter, "medium");
            builder.adItemInterval(ringGap);
            NativeAdAdapter nativeAdAdapter = builder.build();
            recyclerView.setAdapter(nativeAdAdapter);
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ringtone);
        loadAppLovinBanner(findViewById(R.id.appLovinView), findViewById(R.id.appLovinLayout));
        loadAdmobBanner(findViewById(R.id.admobView), findViewById(R.id.admobLayout));
        recyclerView = findViewById(R.id.recyclerView);
        // A span count of 1 makes the grid a single-column list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        loadRingtones();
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback so sound does not outlive the screen, and frees the player.
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.stop();
        }
        if (adapter != null) {
            // Clearing the playing ids before rebinding resets every row to the play icon and its
            // interrupted flag to false.
            selectedId = "";
            selectedPath = "";
            adapter.notifyDataSetChanged();
        }
    }

    public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.RingtoneViewHolder> {

        public Activity context;
        public ArrayList<RingData> ringtones;
        public int checkedPosition, clickedPosition;

        public RingtoneAdapter(Activity context, ArrayList<RingData> ringtones) {
            this.context = context;
            this.ringtones = ringtones;
            // The index is stored as text, so the default "0" checks the first row.
            checkedPosition = Integer.parseInt(PrefHelper.getString(getApplicationContext(), "ringtone", "0"));
        }

        @Override
        public RingtoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_ringtone, parent, false);
            return new RingtoneViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RingtoneViewHolder holder, final int position) {
            holder.nameText.setText(ringtones.get(position).getName());
            holder.durationText.setText(ringtones.get(position).getDuration());
            // The ringtone with id 1 hides its duration.
            if (ringtones.get(position).getId() == 1) {
                holder.durationText.setVisibility(View.GONE);
            } else {
                holder.durationText.setVisibility(View.VISIBLE);
            }
            // The row whose id matches the playing id shows pause. The flag set here decides what
            // the next tap on the icon does.
            if (!selectedId.equals("") && selectedId.equals(String.valueOf(ringtones.get(position).getId()))) {
                holder.playIcon.setImageResource(R.drawable.music_player_pause);
                ringtones.get(position).setInterrupted(true);
            } else {
                holder.playIcon.setImageResource(R.drawable.music_player_play);
                ringtones.get(position).setInterrupted(false);
            }
            // The check mark compares adapter positions with the stored index.
            if (checkedPosition == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkedPosition = position;
                    // Stored as text; position 3 is saved as "3".
                    PrefHelper.putString(getApplicationContext(), "ringtone", position + "");
                    notifyDataSetChanged();
                }
            });
            holder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A true flag means this row is playing, so the tap stops it. Otherwise the
                    // tap starts this row, and the row that was playing loses its pause icon on
                    // the rebind because selectedId has changed.
                    if (ringtones.get(position).isInterrupted()) {
                        selectedId = "";
                        selectedPath = "";
                        ringtones.get(position).setInterrupted(false);
                        stopPlayback();
                    } else {
                        // The completion listener reads clickedPosition to reset the row that
                        // finished.
                        clickedPosition = position;
                        selectedId = String.valueOf(ringtones.get(clickedPosition).getId());
                        selectedPath = ringtones.get(position).getPath();
                        ringtones.get(position).setInterrupted(true);
                        selectedPosition = position;
                        // selectedPath is set above because playRingtone reads it for every id
                        // except 1.
                        playRingtone(ringtones.get(selectedPosition).getId());
                    }
                    // Rebinds all rows so the icons and flags match the new playing state.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return ringtones.size();
        }

        /**
         * Only stops playback. The same player is reused after the reset in playRingtone.
         */
        public void stopPlayback() {
            if (player != null) {
                player.stop();
            }
        }

        // Id 1 plays the system default ringtone, any other id an asset file.
        public void playRingtone(int id) {
            try {
                // reset returns the player to idle so a new data source can be set on it.
                player.reset();
                if (id == 1) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // Releases the player and replaces it with one already prepared for the default
                    // ringtone. The volume is scaled by ring stream level / its maximum, so on a
                    // maximum of 7 level 7 gives 1.0 and level 3 about 0.43.
                    player.release();
                    player = MediaPlayer.create(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                    try {
                        double volume = audioManager.getStreamVolume(AudioManager.STREAM_RING)
                                / (double) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                        player.setVolume((float) volume, (float) volume);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Asset ringtones resolve to "ringtone/<path>.mp3" inside the app's assets.
                    AssetFileDescriptor afd = getAssets().openFd("ringtone/" + selectedPath + ".mp3");
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // The player has its own reference to the data once setDataSource returns, so
                    // the descriptor is closed before the blocking prepare.
                    afd.close();
                    player.prepare();
                }
                player.start();
                // The listener is attached to whichever player is current, including one just
                // created for id 1.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        selectedId = "";
                        selectedPath = "";
                        // Resets the row that was started last and rebinds so it shows play again.
                        ringtones.get(clickedPosition).setInterrupted(false);
                        notifyDataSetChanged();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                // Nothing plays: the row shows play again, and a player that could not be
                // created is replaced so later taps can play.
                selectedId = "";
                selectedPath = "";
                if (player == null) {
                    player = new MediaPlayer();
                }
            }
        }

        public class RingtoneViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText, durationText;
            public LinearLayout mainLayout;
            public ImageView playIcon, checkIcon;

            public RingtoneViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.txtName);
                durationText = itemView.findViewById(R.id.txtDuration);
                playIcon = itemView.findViewById(R.id.imgPlay);
                checkIcon = itemView.findViewById(R.id.imgCheck);
                mainLayout = itemView.findViewById(R.id.mainLayout);
            }
        }
    }
}
