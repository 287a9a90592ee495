/*
 * Backs a RecyclerView list of saved deleted or edited messages, newest first, and lets the user
 * filter it by sender or text. allMessages keeps the full list and visibleMessages keeps what the
 * rows show. The filter rebuilds visibleMessages from allMessages and then refreshes the list.
 * Tapping a row opens MessageActivity with that message's fields and counts the open toward
 * showing an interstitial ad.
 */
package messages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import in.galsatra.antidelete.R;
import in.galsatra.antidelete.activities.MessageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import avatar.AvatarFactory;
import models.DeletedMessage;
import palette.ColorPalette;
import utils.AdConfig;
import utils.AdManager;
import utils.MessageStore;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> implements Filterable {

    private final Context context;
    private final ColorPalette colors = ColorPalette.DEFAULT;
    private final SimpleDateFormat dateFormat;
    /**
     * Holds the full, unfiltered list. Filtering always searches this list and never
     * visibleMessages.
     */
    private ArrayList<DeletedMessage> allMessages;
    /**
     * Holds the rows actually shown. Positions in onBindViewHolder and getItemCount refer to this
     * list.
     */
    private ArrayList<DeletedMessage> visibleMessages;
    /**
     * Holds the latest filter result, which is handed to publishResults through FilterResults.
     */
    private ArrayList<DeletedMessage> filtered;

    private AdManager adManager;

    public MessageAdapter(@Nullable ArrayList<DeletedMessage> deletedMessages, Context context, Activity activity) {
        if (deletedMessages == null)
            deletedMessages = new ArrayList<>();
        this.allMessages = deletedMessages;
        // Both fields point to the same list object. So the reverse below also reverses the
        // caller's list in place.
        this.visibleMessages = deletedMessages;
        this.context = context;
        // Newest messages first
        Collections.reverse(this.allMessages);

        // adManager stays null when ads are removed. onMessageOpened checks isAdFree before
        // touching it.
        if (!AdConfig.isAdFree) {
            adManager = AdManager.create("ListAdapter", activity);
            if (!adManager.isInterstitialLoaded())
                loadAd();
        }

        dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    }

    // Shows an ad on every third opened message
    private void onMessageOpened() {
        AdConfig.adCounter += 1;
        // AdConfig.adCounter is static, so the count carries across adapter instances. It goes up
        // on every open, even when ads are off.
        if (!AdConfig.isAdFree && AdConfig.adCounter % 3 == 0) {
            // If no ad is loaded, the counter is stepped back so the next open retries. For
            // example, the count goes 2 to 3, no ad is ready, it drops back to 2, and the next
            // open reaches 3 again.
            if (adManager.isInterstitialLoaded()) {
                adManager.showInterstitial();

                if (AdConfig.adCounter == 6 || AdConfig.adCounter == 12)
                    Toast.makeText(context, "Tired of ads? You can remove them from menu.", Toast.LENGTH_SHORT).show();

            } else
                AdConfig.adCounter -= 1;
        }
    }

    private void loadAd() {
        adManager.loadInterstitial(false);
    }

    /**
     * Like the constructor, this reverses the passed list in place and shows it unfiltered. Any
     * active filter query is dropped until the filter runs again.
     */
    public void setMessages(ArrayList<DeletedMessage> deletedMessages) {
        this.allMessages = deletedMessages;
        this.visibleMessages = deletedMessages;
        Collections.reverse(this.allMessages);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final MessageViewHolder holder, int position) {
        final String packageName = visibleMessages.get(position).packageName;
        final String text = visibleMessages.get(position).text;
        final String sender = visibleMessages.get(position).sender;
        final String time = visibleMessages.get(position).time;
        final String type = visibleMessages.get(position).type;
        final String originalText = visibleMessages.get(position).originalText;

        // An "EDIT" label needs originalText to be present. Any other type gets blank text, which
        // clears a label left on a recycled row.
        if (type != null && type.equals("EDIT") && originalText != null) {
            holder.typeView.setText("Edited");
            holder.typeView.setTextColor(Color.parseColor("#097969"));
        } else if (type != null && type.equals("DELETE")) {
            holder.typeView.setText("Deleted");
            holder.typeView.setTextColor(Color.parseColor("#fa5f5f"));
        } else
            holder.typeView.setText("");

        holder.senderView.setText(sender);
        holder.messageView.setText(text);
        // The raw time string is set first so it stays visible when parsing fails. If it parses
        // with dateFormat, it is replaced by MessageStore's formatted version.
        holder.timeView.setText(time);
        try {
            Date date = dateFormat.parse(time);
            holder.timeView.setText(MessageStore.formatTime(date));
        } catch (Exception ignored) {
        }
        try {
            // substring throws on a null or empty sender. The catch then falls back to a "#"
            // avatar.
            String firstLetter = visibleMessages.get(position).sender.substring(0, 1);
            Drawable defaultImage = AvatarFactory.builder().createAvatar(firstLetter, colors.getColor());
            holder.senderImageView.setImageDrawable(defaultImage);
        } catch (Exception ignored) {
            Drawable defaultImage = AvatarFactory.builder().createAvatar("#", colors.getColor());
            holder.senderImageView.setImageDrawable(defaultImage);
        }

        // The listener captures this row's values at bind time. A recycled holder gets a new
        // listener on every bind.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MessageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Extra keys such as "recieved" must match exactly what MessageActivity reads.
                intent.putExtra("recieved", packageName);
                intent.putExtra("title", sender);
                intent.putExtra("text", text);
                intent.putExtra("type", type);
                intent.putExtra("original_text", originalText);
                intent.putExtra("time", time);
                context.startActivity(intent);

                // The ad counting runs after the activity is started, so an interstitial is shown
                // on top of the opened message.
                onMessageOpened();
            }
        });
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_layout_new, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, which setMessages can store.
        return visibleMessages == null ? 0 : visibleMessages.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is case-insensitive and ignores surrounding spaces. A query of only
                // spaces therefore counts as empty.
                String query = charSequence.toString().toLowerCase().trim();
                // An empty query reuses allMessages itself rather than a copy, which restores the
                // full list.
                if (query.isEmpty())
                    filtered = allMessages;
                else {
                    filtered = new ArrayList<>();
                    for (DeletedMessage message : allMessages) {
                        // A message matches if any of sender, text or originalText contains the
                        // query. Null fields are skipped. Matches keep their newest-first order.
                        if ((message.sender != null && message.sender.toLowerCase().contains(query)) ||
                                (message.text != null && message.text.toLowerCase().contains(query)) ||
                                (message.originalText != null && message.originalText.toLowerCase().contains(query))
                        )
                            filtered.add(message);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // android.widget.Filter calls this on the main thread, so the list swap and
                // refresh happen there.
                visibleMessages = (ArrayList<DeletedMessage>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each row's child views once when the row is created, so binding doesn't search the
     * layout again.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView senderView, messageView, typeView, timeView;
        public final ImageView senderImageView;

        public MessageViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.senderView = view.findViewById(R.id.sender);
            this.messageView = view.findViewById(R.id.message);
            this.typeView = view.findViewById(R.id.msgType);
            this.timeView = view.findViewById(R.id.time);
            this.senderImageView = view.findViewById(R.id.senderImg);
        }
    }
}
