/*
 * Shows the current event's stored messages as a list and lets the user delete them. On each
 * resume, updateInboxList builds an adapter from MegMessageManager's messages. It keeps only those
 * whose event matches EventsManager's current event, then wires either a modal multi-choice list
 * (API 11 and up) or a context menu. Deletion goes through the adapter's selection set and the
 * manager's JSON file. The static edit-mode flag is also read by the adapter to ignore link clicks
 * while rows are being selected. The list and empty-state views are static, so onCreateView must
 * run before updateInboxList or emptyInboxScreen.
 */
package com.meldavo.message;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;

import java.util.ArrayList;

@TargetApi(11)
public class InboxFragment extends BaseFragment {
    MegMessageAdapter adapter;
    /**
     * Read by MegMessageAdapter through isEditModeActivated; while true, row taps toggle selection
     * and the adapter's view-more clicks do nothing.
     */
    private static boolean editModeActivated = false;
    /**
     * Static so emptyInboxScreen can reach it without an instance; onCreateView reassigns it each
     * time the layout is inflated.
     */
    static ListView listview;
    static TextView emptyMessages;
    ArrayList<MegMessage> messagesList;
    /**
     * Set only when the delete option starts an action mode; onItemClick checks it for null before
     * retitling or finishing it.
     */
    ActionMode actionMode;


    public static InboxFragment newInstance() {
        InboxFragment fragment = new InboxFragment();
        return fragment;
    }

    public InboxFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        LoggingUtils.logViewInGA(getActivity(), "Inbox screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inbox_fragment, container, false);
        emptyMessages =  (TextView) view.findViewById(R.id.emptyMessagesList);
        listview = (ListView) view.findViewById(R.id.inboxList);
        return view;
    }

    void updateInboxList(){
        // The size call reads and sorts the current event's message file; zero switches to the
        // empty-state text instead of building an adapter.
        if (MegMessageManager.getInstance(getActivity()).getMessagesListSize() == 0){
            emptyInboxScreen(getActivity());

        } else {
            emptyMessages.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            ArrayList<MegMessage> messageList =  MegMessageManager.getInstance(getActivity()).getMessagesListSorted();
            ArrayList<MegMessage> eventRelatedMessagesList = new ArrayList<MegMessage>();
            // Only messages whose event identifier equals the current event's are kept, e.g. with
            // current event E1 an E1 message is shown and an E2 message is dropped.
            for (MegMessage message : messageList) {
                String eventId = message.getEvent().getIdentifier();
                if (eventId.equals(EventsManager.getInstance().getCurrentEvent().getIdentifier())){
                    eventRelatedMessagesList.add(message);
                }
            }
            adapter = new MegMessageAdapter(getActivity(), R.layout.inbox_list_item, eventRelatedMessagesList);
            listview.setAdapter(adapter);
            // From API 11, long-press selection goes through the modal multi-choice listener;
            // below it, a long-press opens the context menu handled by onContextItemSelected.
            if(Build.VERSION.SDK_INT >= 11){
                listview.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
                listview.setMultiChoiceModeListener(new MyMultiChoiceModeListener(adapter, getActivity(), listview));
                listview.setOnLongClickListener(onLongClickInboxItemListener);
                listview.setOnItemClickListener(onItemClickInboxItemListener);

            } else {
                getActivity().registerForContextMenu(listview);
                listview.setOnCreateContextMenuListener(this);
            }

        }
    }

    /**
     * Needs listview and emptyMessages already set by onCreateView. Invalidating the options menu
     * makes onCreateOptionsMenu run again, which then leaves out the delete action because the
     * count is zero.
     */
    public static void emptyInboxScreen(Context context){
        emptyMessages.setText(LocalizationManager.getString("no_messages"));
        emptyMessages.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        ((FragmentActivity) context).supportInvalidateOptionsMenu();
    }

    static boolean isEditModeActivated(){
        return editModeActivated;
    }

    /*
    If true, the content of the inbox items will not trigger any event
    on click. This is needed for the multiple choice deletion.
     */
    static void activateEditMode(boolean activate){
        editModeActivated = activate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateInboxList();
        if (isTitleUpdateAllowed()){
            getActivity().setTitle(LocalizationManager.getString("menu_section_general_messages_inbox"));
        }
    }

    private View.OnLongClickListener onLongClickInboxItemListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // The ActionMode returned here is not kept in actionMode, so onItemClick's retitle and
            // finish apply only to a mode started from the options menu. Returning false leaves
            // the long-press unconsumed.
            getActivity().startActionMode(new MyMultiChoiceModeListener(adapter, getActivity(), listview));
            return false;
        }
    };

    private AdapterView.OnItemClickListener onItemClickInboxItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Outside edit mode a row tap does nothing here. Inside it, the new count drives the
            // action mode: selecting two rows sets the title to "2 Selected", and deselecting the
            // last one finishes the mode.
            if (isEditModeActivated()){
                adapter.toggleSelection(position);
                adapter.notifyDataSetChanged();
                int checkedCount = adapter.getSelectedCount();
                if (checkedCount == 0){
                    if (actionMode != null)
                        actionMode.finish();
                } else {
                    if (actionMode != null)
                        actionMode.setTitle(checkedCount + " Selected");
                }
            }
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Adds one delete entry with the localized label; choosing it reaches
        // onContextItemSelected with the row position in its AdapterContextMenuInfo.
        SpannableString s = new SpannableString(LocalizationManager.getString("settings_delete_button"));
        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
        menu.add(1, R.id.delete, 1, "Delete").setIcon(R.drawable.action_delete).setTitle(s + "");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == R.id.delete) {
            // adapter.remove already deletes the message from storage, so the second deleteMessage
            // rewrites the file without that UUID again and leaves it unchanged. The selection is
            // cleared afterwards so no position stays marked.
            adapter.toggleSelection(info.position);
            MegMessage selecteditem = adapter.getItem(info.position);
            adapter.remove(selecteditem);
            MegMessageManager.getInstance(getActivity()).deleteMessage(selecteditem);
            if (MegMessageManager.getInstance(getActivity()).getMessagesListSize() == 0){
                emptyInboxScreen(getActivity());
            }
            adapter.removeSelection();
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }
    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The delete action is offered only while the current event has stored messages and only
        // on API 11 or later.
        if (MegMessageManager.getInstance(getActivity()).getMessagesListSize() > 0){
            if (android.os.Build.VERSION.SDK_INT >= 11)
                menu.add(1, R.id.deleteMyNotes, 1, LocalizationManager.getString("settings_delete_button")).setIcon(R.drawable.action_delete).setTitle(LocalizationManager.getString("settings_delete_button")).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        addHomeMenuItem(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionPerformed = false;
        if (item.getItemId() == R.id.deleteMyNotes) {
            // Keeps the action mode so onItemClick can retitle or finish it, and turns on edit
            // mode so taps select rows instead of opening links.
            actionMode = getActivity().startActionMode(new MyMultiChoiceModeListener(adapter, getActivity(), listview));
            activateEditMode(true);
            actionPerformed = true;
        } else {
            actionPerformed = super.onOptionsItemSelected(item);
        }

        return actionPerformed;
    }
}
