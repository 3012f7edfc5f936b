package com.meldavo.message;

import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;

/**
 * Action mode of the inbox for deleting messages. It is the list's multi-choice listener (long press
 * on a row) and is also started directly from the inbox's delete option; in that case the fragment
 * toggles the rows itself. The selection is kept by the adapter.
 */
public class MyMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {
    MegMessageAdapter adapter;
    FragmentActivity activity;
    ListView listView;

    public MyMultiChoiceModeListener(MegMessageAdapter adapter, FragmentActivity activity, ListView listView) {
        this.adapter = adapter;
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Group 1, order 1. The item is shown as an action-bar button when there is room and goes
        // to the overflow menu otherwise.
        menu.add(1, R.id.delete, 1, LocalizationManager.getString("settings_delete_button")).setIcon(R.drawable.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        InboxFragment.activateEditMode(true);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed, so it is not rebuilt.
        return false;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        adapter.selectView(position, checked);
        // The count comes from the adapter's selection, not from the list's checked items.
        mode.setTitle(adapter.getSelectedCount() + " Selected");
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            // Highest position first, so removing a row does not shift the rows still to remove.
            SparseBooleanArray selected = adapter.getSelectedIds();
            for (int i = selected.size() - 1; i >= 0; i--) {
                if (selected.valueAt(i)) {
                    adapter.remove(adapter.getItem(selected.keyAt(i)));
                }
            }
            // Checked after all removals: when the manager holds no messages, the empty-inbox
            // screen replaces the list.
            if (MegMessageManager.getInstance(activity).getMessagesListSize() == 0) {
                InboxFragment.emptyInboxScreen(activity);
            }
            // Finishing leads to onDestroyActionMode, which clears the selection and leaves edit
            // mode.
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs on every exit (delete, back, done button), so no selection outlives the action
        // mode.
        adapter.removeSelection();
        InboxFragment.activateEditMode(false);
    }
}
