/*
 * Lists the chat profiles from AppDataProvider.getChatList in one vertical column, and wraps the
 * list in NativeAdAdapter when ads are enabled in preferences and a native unit id is stored.
 * Tapping a row stores its adapter position in selectedProfileId and opens a name dialog. That
 * dialog stays open until a non-empty name is entered. The name is then saved in userName, and
 * startDiscussion sends both values to DiscussionActivity when canProceed allows.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.safedk.android.utils.Logger;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.ChatData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import unnamed.AppDataProvider;
import unnamed.BaseActivity;
import unnamed.NativeAdAdapter;
import unnamed.PrefHelper;

public class ChatListActivity extends BaseActivity
{
    public RecyclerView recyclerView;
    public ChatListActivity.ChatAdapter adapter;
    public StaggeredGridLayoutManager gridLayoutManager;
    /**
     * The empty list is only a placeholder; onCreate replaces it with AppDataProvider's list
     * before the adapter is built.
     */
    public ArrayList<ChatData> chatList=new ArrayList<>();

    /**
     * Holds the last name accepted by the dialog; it is never reset, so a later open reuses the
     * newest entry.
     */
    public String userName="";
    /**
     * This is the tapped row's adapter position, not a database id, yet it is sent as the
     * "profileId" extra.
     */
    public int selectedProfileId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        initScreen();
        loadAppLovinBanner(findViewById(R.id.appLovinView),
                findViewById(R.id.appLovinLayout));
        loadAdmobBanner(
                findViewById(R.id.admobView),
                findViewById(R.id.admobLayout));

        recyclerView = findViewById(R.id.recyclerView);
        // A span count of 1 with vertical orientation gives a single-column list.
        gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        chatList = AppDataProvider.getChatList();

        adapter = new ChatListActivity.ChatAdapter(this, chatList);
        // Ads default to enabled (1), but with no stored native unit id the plain adapter is used
        // anyway.
        int is_ads_enabled = PrefHelper.getInt(this, "isAdmobEnable", 1);
        String adMobUnit = PrefHelper.getString(this, "adMobNative", "");
        if (is_ads_enabled==1 && !adMobUnit.equals(""))
        {
            // The item gap between ads comes from the "AdGap" preference and is 4 when unset.
            int adGap = PrefHelper.getInt(getApplicationContext(),"AdGap",4);
            NativeAdAdapter.Builder adapterBuilder = NativeAdAdapter.Builder.with(adMobUnit, adapter, "medium");
            adapterBuilder.adItemInterval(adGap);
            NativeAdAdapter adAdapter = adapterBuilder.build();
            recyclerView.setAdapter(adAdapter);
        }
        else
        {
            recyclerView.setAdapter(adapter);
        }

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
    }

    /**
     * Static helper: a null intent is ignored, otherwise it calls startActivity.
     */
    public static void startActivitySafely(Activity activity, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
        {
            return;
        }
        activity.startActivity(intent);
    }

    public class ChatAdapter extends RecyclerView.Adapter<ChatListActivity.ChatAdapter.ChatViewHolder>
    {
        public ArrayList<ChatData> chats;
        public Activity context;
        /**
         * One counter is shared across all binds, so a row's ring colour depends on bind order,
         * not on its position, and can change when it is rebound on scroll.
         */
        public int colorIndex=0;

        public ChatAdapter(Activity context, ArrayList<ChatData> chats)
        {
            this.context = context;
            this.chats = chats;
        }

        @Override
        public void onBindViewHolder(final ChatViewHolder holder, final int position)
        {
            final ChatData chat = chats.get(position);

            holder.nameText.setText(chat.getName());
            // The second text line shows the chat's function value, despite the numberText field
            // name.
            holder.numberText.setText(chat.getFunction());

            // Cycle through the border colours, one per bound item
            if(colorIndex< AppDataProvider.HEX_COLORS.length-1){colorIndex++;}else {colorIndex=0;}
            int ringColor=Color.parseColor(AppDataProvider.HEX_COLORS[colorIndex]);
            holder.avatarImage.setBorderColor(ringColor);

            RequestOptions options = new RequestOptions().circleCrop();
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(context).load(chat.getThumb()).apply(options);
            RequestBuilder<Drawable> avatarRequest = Glide.with(context).load(R.drawable.avatar);
            // If the thumbnail fails to load, the bundled avatar drawable is shown instead.
            thumbnailRequest.error(avatarRequest);
            thumbnailRequest.into(holder.avatarImage);

            holder.mainLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // position is captured when the row is bound, so the tap reports the position
                    // from that bind.
                    selectedProfileId=position;
                    runNameDialog(ChatListActivity.this);
                }
            });

        }

        @Override
        public ChatViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType)
        {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_chat_list, parent,
                            false);
            return new ChatViewHolder(view);
        }

        @Override
        public int getItemCount()
        {
            return chats.size();
        }

        public class ChatViewHolder extends RecyclerView.ViewHolder
        {
            public TextView numberText, nameText;
            public CircleImageView avatarImage;

            public LinearLayout mainLayout;
            public ChatViewHolder(View v)
            {
                super(v);
                numberText = v.findViewById(R.id.txtNo);
                nameText = v.findViewById(R.id.txtName);
                avatarImage = v.findViewById(R.id.imageView);
                mainLayout = v.findViewById(R.id.mainLayout);
            }
        }
    }

    public static void runNameDialog(ChatListActivity chatListActivity)
    {
        // Static bridge from the row listener; it only calls showNameDialog on the given instance.
        chatListActivity.showNameDialog();
    }

    public final void showNameDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated with no parent because the dialog supplies the container when the view is set.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_name, null);
        builder.setView(dialogView);
        builder.setMessage("Enter Your Name");
        builder.setCancelable(true);
        final EditText nameInput = dialogView.findViewById(R.id.editText);
        // An empty listener is still needed so the dialog creates a positive button that can be
        // fetched after show().
        builder.setPositiveButton("Next", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        builder.setNegativeButton("Cancel", null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Replace the positive button handler so the dialog stays open on empty input
        Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only an exactly empty string is rejected; a name made of spaces is accepted.
                if (nameInput.getText().toString().equals(""))
                {
                    Toast.makeText(ChatListActivity.this, "Enter Name", Toast.LENGTH_SHORT).show();
                } else
                {
                    userName=nameInput.getText().toString();
                    alertDialog.dismiss();
                    openDiscussion(ChatListActivity.this);
                }
            }
        });
    }

    public static void openDiscussion(ChatListActivity chatListActivity)
    {
        // Static bridge from the dialog; it only calls startDiscussion.
        chatListActivity.startDiscussion();
    }

    public final void startDiscussion()
    {
        // If canProceed refuses, nothing starts, but userName and selectedProfileId stay set from
        // this attempt.
        if(canProceed(this,false))
        {
            Intent intent=new Intent(getApplicationContext(), DiscussionActivity.class);
            intent.putExtra("profileId",selectedProfileId);
            intent.putExtra("userName",userName);
            startActivitySafely(this, intent);
            onActionDone();
        }
    }



}
