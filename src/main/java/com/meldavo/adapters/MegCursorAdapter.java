/*
 * Extends the support SimpleCursorAdapter with four plain fields that callers set and read: the
 * detail section's name, title and entity, and the ListQueryProvider behind its loader. Nothing in
 * the class reads them back, so the cursor binding from the superclass is unchanged.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.listview.ListViewFragment.ListQueryProvider;

/**
 * Cursor adapter that also carries its detail section (name, title, entity) and the query
 * provider its loader runs.
 */
public class MegCursorAdapter extends SimpleCursorAdapter {

	/**
	 * Section name; null until setDetailSection is called.
	 */
	private String detailSection;
	/**
	 * Section title; consumers treat it as a localization key, and null or empty makes them fall
	 * back to the query provider.
	 */
	private String detailSectionTitle;
	private DatabaseEntityAliases detailSectionEntity;
	/**
	 * Query provider behind this adapter's rows; null when none was set.
	 */
	private ListQueryProvider queryProvider;

	public MegCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	public String getDetailSection() {
		return detailSection;
	}

	public void setDetailSection(String detailSection) {
		this.detailSection = detailSection;
	}

	public String getDetailSectionTitle() {
		return detailSectionTitle;
	}

	public void setDetailSectionTitle(String detailSectionTitle) {
		this.detailSectionTitle = detailSectionTitle;
	}

	public DatabaseEntityAliases getDetailSectionEntity() {
		return detailSectionEntity;
	}

	public void setDetailSectionEntity(DatabaseEntityAliases detailSectionEntity) {
		this.detailSectionEntity = detailSectionEntity;
	}

	public ListQueryProvider getQueryProvider() {
		return queryProvider;
	}

	public void setQueryProvider(ListQueryProvider queryProvider) {
		this.queryProvider = queryProvider;
	}
}
