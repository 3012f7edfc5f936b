/*
 * Renders each inbox message as a row and keeps the set of selected row positions used for
 * multi-select deletion. getView fills in the date, title and content. It also shows an optional
 * view-more label whose tags carry the message link and UUID. Clicking that label logs the open
 * and hands the link to FragmentLauncher, unless InboxFragment's edit mode is on. Selection
 * changes and removals call notifyDataSetChanged so rows redraw with their selection background.
 */
package com.meldavo.message;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;

import java.util.ArrayList;

public class MegMessageAdapter extends ArrayAdapter<MegMessage> implements View.OnClickListener {
    /**
     * The same list handed to the ArrayAdapter superclass, so removing from it changes what the
     * adapter shows.
     */
    private ArrayList<MegMessage> messages;
    private Context context;
    /**
     * Resource ids used only as keys for View.setTag(int, Object) on the view-more label.
     */
    private int MEG_MESSAGE_LINK = R.id.meg_message_link;
    private int MEG_MESSAGE_UUID = R.id.meg_message_uuid;
    /**
     * Keyed by row position and holding only true entries, because selectView deletes a key on
     * deselect; size() is therefore the selected count.
     */
    private SparseBooleanArray mSelectedItemsIds ;


    public MegMessageAdapter(Context context, int textViewResourceId, ArrayList<MegMessage> messages) {
        super(context, textViewResourceId, messages);
        mSelectedItemsIds = new SparseBooleanArray();
        this.messages = messages;
        this.context = context;

    }

    View view;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Reuses convertView when given; every field below is set on each call so a recycled row
        // does not keep the previous message's state.
        view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.inbox_list_item, null);
        }

        // Selected positions get a highlight background and all others are reset to a plain one.
        if (mSelectedItemsIds.get(position)) {
            view.setBackgroundColor(Color.parseColor("#CADEF9"));
        }else {
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        MegMessage message = messages.get(position);

        if (message != null) {

            TextView messageDate = (TextView) view.findViewById(R.id.messageDate);
            messageDate.setTextColor(Color.parseColor("#888888"));
            messageDate.setText(message.getFullDateTime());

            TextView messageTitle = (TextView) view.findViewById(R.id.messageTitle);
                // Rows with an empty or null title hide the title view entirely.
                if(TextUtils.isEmpty(message.getTitle()))  {
                    messageTitle.setVisibility(View.GONE);
                }else {
                    messageTitle.setVisibility(View.VISIBLE);
                    messageTitle.setTextColor(Color.parseColor("#000000"));
                    messageTitle.setText(message.getTitle());
                }


            TextView messageContext = (TextView) view.findViewById(R.id.messageContext);
            messageContext.setTextColor(Color.parseColor("#666666"));
            messageContext.setText(message.getContent());

            TextView messageViewMore = (TextView) view.findViewById(R.id.messageViewMore);
            // Only messages with a real link get the clickable label, tinted with the event's
            // primary colour; the no-link sentinel value hides it.
            if (!message.getLink().equals("http://nolink")){
                messageViewMore.setVisibility(View.VISIBLE);
                messageViewMore.setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
                messageViewMore.setTag(MEG_MESSAGE_LINK, message.getLink());
                messageViewMore.setTag(MEG_MESSAGE_UUID, message.getUUID());
                messageViewMore.setOnClickListener(this);
                messageViewMore.setText(LocalizationManager.getString("view_more"));
            } else {
                // recycled rows may still show the link of a previous message
                messageViewMore.setVisibility(View.GONE);
            }

        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Ignored in edit mode so taps during selection do not open links. The link tag also
        // resolves the event whose identifier is logged with the message UUID, and context must be
        // a FragmentActivity for the cast.
        if (!InboxFragment.isEditModeActivated()){
            String link = (String) v.getTag(MEG_MESSAGE_LINK);
            String identifier = EventsManager.getInstance().getEventFromMeglink(link).getIdentifier();
            LoggingUtils.logInAnalytics(context.getApplicationContext(), "opened_link_in_message|" + v.getTag(MEG_MESSAGE_UUID), identifier);
            FragmentLauncher.handleMeglink((FragmentActivity) context, "", link, 0, null);
        }
    }

    @Override
    public void remove(MegMessage object) {
        // Removes the message from the backing list and from storage at once, then redraws.
        messages.remove(object);
        MegMessageManager.getInstance(context).deleteMessage(object);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Flips one position, e.g. toggling 3 twice adds and then deletes key 3, leaving the count
        // as before.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Replaces the array rather than clearing it, so a reference returned earlier by
        // getSelectedIds keeps the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);

            notifyDataSetChanged();

    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, so later selection changes show through it until removeSelection
        // replaces it.
        return mSelectedItemsIds;
    }

}
