/*
 * Shows product categories as tabs, one tab per sibling category, with each tab holding a list of
 * that category's subcategories followed by its booths. A CursorLoader fetches the sibling
 * categories using the stored siblingQuery selection and fills the tab adapter, and onResume
 * restarts it each time. When a tab page is needed, getFragment reads the category row at that
 * position and builds a ListViewFragment with two adapters: one for child categories and one for
 * the booths listed in the row. categoryUuid and siblingQuery are set through setCategoryUuid and
 * are kept across instance state saves.
 */
package com.meldavo.listview;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.MenuInflater;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.TabsViewFragment;

import java.util.Vector;

public class CategoriesListViewFragment extends TabsViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Tab adapter. It holds the sibling-category cursor that getFragment reads rows from.
     */
    private SimpleCursorAdapter adapter;
    private String meglink;
    private String categoryUuid; //category to start with
    /**
     * Selection for the sibling categories shown as tabs. It is passed to the CursorLoader and
     * saved with the instance state.
     */
    private String siblingQuery;

    public CategoriesListViewFragment() {
    }

    public CategoriesListViewFragment(final String meglink) {
        super(meglink);
        this.meglink = meglink;
    }

    public static CategoriesListViewFragment newInstance(final String meglink) {
        CategoriesListViewFragment categoriesListViewFragment = new CategoriesListViewFragment(meglink);
        categoriesListViewFragment.meglink = meglink;
        return categoriesListViewFragment;
    }

    @Override
    protected Fragment getFragment(final int position) {
        // getItem returns the adapter's cursor positioned on this row. The category uuid and the
        // space-separated booth uuids are read from it.
        Cursor item = (Cursor) adapter.getItem(position);
        String uuid = item.getString(item.getColumnIndex(EntityColumns.UUID));
        String booths = item.getString(item.getColumnIndex(EntityColumns.PRODUCT_CATEGORY.BOOTHS));
        ListViewFragment listFragment = ListViewFragment.newInstance(meglink);
        listFragment.setEmptyListText(LocalizationManager.getString("empty_table_view_text_category_details"));
        // Subcategories are added before booths, so their adapter comes first in the list
        // fragment.
        addCategoriesAdapter(listFragment, uuid);
        addExhibitionAdapter(listFragment, booths);
        return listFragment;
    }

    @Override
    public void saveInstanceState(final Bundle outState) {
        // These keys must match the ones read in restoreInstanceState.
        outState.putString("categoryUuid", categoryUuid);
        outState.putString("siblingQuery", siblingQuery);
        super.saveInstanceState(outState);
    }

    @Override
    protected void restoreInstanceState(final Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // Without saved state, both fields keep their current values.
        if(savedInstanceState!=null){
            categoryUuid= savedInstanceState.getString("categoryUuid");
            siblingQuery= savedInstanceState.getString("siblingQuery");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        //set tab adapter
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.detail_view_tab_button, null, new String[]{EntityColumns.TITLE}, new int[]{R.id.radio}, 0);
        // The tab adapter starts with no cursor and maps each row's TITLE to the tab button's
        // radio view. It is filled when the loader finishes, and it is installed before the
        // superclass setup runs.
        setAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    private void addCategoriesAdapter(ListViewFragment list, final String uuid) {
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
        ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.entity = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY;
        listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
        // The parent filter is added only when a starting category is set; otherwise the query
        // provider keeps whatever selection it already had. Example: the uuid o'k gives the
        // PARENT_UUID column compared with 'o''k'.
        if (!TextUtils.isEmpty(categoryUuid)) {
            // quotes are doubled so the value stays inside the SQL literal
            listQuery.query = EntityColumns.PRODUCT_CATEGORY.PARENT_UUID + "='" + (uuid == null ? null : uuid.replace("'", "''")) + "'";
        }
        list.addListQueryProvider(listQuery, cursorAdapter);
        list.addAdapter(cursorAdapter);
    }

    private void addExhibitionAdapter(ListViewFragment list, final String booths) {
        CustomSimpleCursorAdapter cursorAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        ListViewFragment.ListQueryProvider listQuery = cursorAdapter.getQueryProvider();
        listQuery.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        // A null or empty booths value sets the literal selection " null " instead of an in-list.
        if (TextUtils.isEmpty(booths)) {
            listQuery.query = " null ";
        } else {
            // booth uuids are space separated; build "table.uuid in ('a','b',...)"
            StringBuilder sb = new StringBuilder();
            // Example: booths "a b" builds "'a','b',". The trailing comma is removed and the
            // prefix is added, giving the BOOTH table name, a dot, the UUID column, and then " in
            // ('a','b')".
            for (String boothUuid : booths.split(" ")) {
                sb.append("'").append(boothUuid.replace("'", "''")).append("',");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.insert(0, DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH) + "." + EntityColumns.UUID + " in (").append(")");
            listQuery.query = sb.toString();
        }
        list.addListQueryProvider(listQuery, cursorAdapter);
        list.addAdapter(cursorAdapter);

        Vector<Integer> vec = new Vector<Integer>();
        vec.add(R.id.view_in_maps);
        vec.add(R.id.add_a_note);

    }


    /**
     * Stores the start category and the sibling selection, then selects the tab at
     * decodedPosition. The new sibling selection is used the next time the loader is restarted,
     * which onResume does.
     */
    public void setCategoryUuid(int decodedPosition, String siblingQuery, String categoryUuid) {
        this.categoryUuid = categoryUuid;
        this.siblingQuery = siblingQuery;
        this.setPageSelected(decodedPosition);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ListViewFragment.ListQueryProvider queryProvider = new ListViewFragment.ListQueryProvider();
        queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY;
        queryProvider.query = siblingQuery;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
        queryProvider.disableSearch = true;
        // Loads PRODUCT_CATEGORY rows through the entity's content URI, with siblingQuery as the
        // selection and the entity's sort order. A null siblingQuery means no selection, so all
        // rows are loaded.
        CursorLoader loader = new CursorLoader(getActivity());
        loader.setUri(DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY));
        loader.setSelection(siblingQuery);
        loader.setSortOrder(DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY));
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor swaps in the new cursor and closes the old one; notifyDatasetChanged then
        // refreshes the tabs built from it.
        adapter.changeCursor(data);
        notifyDatasetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader discards the previous loader and calls onCreateLoader again, so the tabs
        // are requeried with the current siblingQuery on every resume.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        // Adds the home item before the superclass adds its own items.
        addHomeMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onNavigationItemSelected(final int itemPosition, final long itemId) {
        // Returning false reports drop-down navigation selections as not handled.
        return false;
    }
}
