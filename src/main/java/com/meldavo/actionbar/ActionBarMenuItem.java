/*
 * Wraps a platform MenuItem and forwards each call to it, so callers can use it where a MenuItem
 * is expected while icons and titles get styled on the way in. Action view, action provider,
 * expand/collapse and show-as-action calls go through MenuItemCompat on the wrapped item, and the
 * rest call the item directly. Setters return the wrapper itself so calls can be chained. The
 * resources field feeds the icon setters, and the context field feeds the font lookup and title
 * strings in the title setters.
 */
package com.meldavo.actionbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.meldavo.ApplicationManager;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TypefaceSpan;

public class ActionBarMenuItem implements MenuItem {

	/**
	 * The wrapped item; every getter reads from it and every setter writes to it, so the wrapper
	 * keeps no menu state of its own.
	 */
	private MenuItem menuItem;
	private Resources resources;
	private Context context;

	public ActionBarMenuItem(MenuItem menuItem, Resources resources,
			Context context) {
		this.menuItem = menuItem;
		this.resources = resources;
		this.context = context;
	}

	@Override
	public boolean collapseActionView() {
		return MenuItemCompat.collapseActionView(this.menuItem);
	}

	@Override
	public boolean expandActionView() {
		return MenuItemCompat.expandActionView(this.menuItem);
	}

	@Override
	public ActionProvider getActionProvider() {
		return menuItem.getActionProvider();
	}

	/**
	 * Compat counterpart of getActionProvider, reading a support-library provider through
	 * MenuItemCompat instead of the framework one.
	 */
	public android.support.v4.view.ActionProvider getActionProviderCompat() {
		return MenuItemCompat.getActionProvider(this.menuItem);
	}

	@Override
	public View getActionView() {
		return MenuItemCompat.getActionView(this.menuItem);
	}

	@Override
	public char getAlphabeticShortcut() {
		return menuItem.getAlphabeticShortcut();
	}

	@Override
	public int getGroupId() {
		return menuItem.getGroupId();
	}

	@Override
	public Drawable getIcon() {
		return menuItem.getIcon();
	}

	@Override
	public Intent getIntent() {
		return menuItem.getIntent();
	}

	@Override
	public int getItemId() {
		return menuItem.getItemId();
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return menuItem.getMenuInfo();
	}

	@Override
	public char getNumericShortcut() {
		return menuItem.getNumericShortcut();
	}

	@Override
	public int getOrder() {
		return menuItem.getOrder();
	}

	@Override
	public SubMenu getSubMenu() {
		return menuItem.getSubMenu();
	}

	@Override
	public CharSequence getTitle() {
		return menuItem.getTitle();
	}

	@Override
	public CharSequence getTitleCondensed() {
		return menuItem.getTitleCondensed();
	}

	@Override
	public boolean hasSubMenu() {
		return menuItem.hasSubMenu();
	}

	@Override
	public boolean isActionViewExpanded() {
		return MenuItemCompat.isActionViewExpanded(this.menuItem);
	}

	@Override
	public boolean isCheckable() {
		return menuItem.isCheckable();
	}

	@Override
	public boolean isChecked() {
		return menuItem.isChecked();
	}

	@Override
	public boolean isEnabled() {
		return menuItem.isEnabled();
	}

	@Override
	public boolean isVisible() {
		return menuItem.isVisible();
	}

	/**
	 * Sets the framework provider directly on the item; setActionProviderCompact is the path for
	 * support-library providers.
	 */
	@Override
	public ActionBarMenuItem setActionProvider(ActionProvider actionProvider) {
		menuItem.setActionProvider(actionProvider);
		return this;
	}

	public ActionBarMenuItem setActionProviderCompact(android.support.v4.view.ActionProvider actionProvider) {

		MenuItemCompat.setActionProvider(this.menuItem, actionProvider);
		return this;

	}

	@Override
	public ActionBarMenuItem setActionView(View view) {
		
		MenuItemCompat.setActionView(this.menuItem, view);
		return this;

	}

	@Override
	public ActionBarMenuItem setActionView(int resId) {

		MenuItemCompat.setActionView(this.menuItem, resId);
		return this;
	}

	@Override
	public ActionBarMenuItem setAlphabeticShortcut(char alphaChar) {
		menuItem.setAlphabeticShortcut(alphaChar);
		return this;
	}

	@Override
	public ActionBarMenuItem setCheckable(boolean checkable) {
		menuItem.setCheckable(checkable);
		return this;
	}

	@Override
	public ActionBarMenuItem setChecked(boolean checked) {
		menuItem.setChecked(checked);
		return this;
	}

	@Override
	public ActionBarMenuItem setEnabled(boolean enabled) {
		menuItem.setEnabled(enabled);
		return this;
	}

	@Override
	public ActionBarMenuItem setIcon(Drawable icon) {
		// The drawable goes through Utils.combinationColorImage before it reaches the item, so the
		// stored icon is that call's result rather than the drawable passed in.
		menuItem.setIcon(Utils.combinationColorImage(icon));
		return this;

	}

	/**
	 * Builds the icon from a resource and tints it with the given color; unlike the
	 * single-argument overload, this one does not call Utils.combinationColorImage.
	 */
	public ActionBarMenuItem setIcon(int iconRes, int color) {
		Drawable icon = new BitmapDrawable(resources, BitmapFactory
				.decodeResource(resources, iconRes));
		// SRC_IN keeps only the pixels where the bitmap is opaque and paints them in the given
		// color, so the icon keeps its shape while its colors become this one.
		icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		menuItem.setIcon(icon);
		return this;
	}

	@Override
	public ActionBarMenuItem setIcon(int iconRes) {

		menuItem.setIcon(Utils.combinationColorImage(resources, iconRes));
		return this;
	}

	@Override
	public ActionBarMenuItem setIntent(Intent intent) {
		menuItem.setIntent(intent);
		return this;
	}

	@Override
	public ActionBarMenuItem setNumericShortcut(char numericChar) {
		menuItem.setNumericShortcut(numericChar);
		return this;
	}

	@Override
	public ActionBarMenuItem setOnActionExpandListener(
			OnActionExpandListener listener) {
		menuItem.setOnActionExpandListener(listener);
		return this;
	}

	public ActionBarMenuItem setOnActionExpandListenerCompact(
			MenuItemCompat.OnActionExpandListener listener) {

		MenuItemCompat.setOnActionExpandListener(this.menuItem, listener);
		return this;
	}

	@Override
	public ActionBarMenuItem setOnMenuItemClickListener(
			OnMenuItemClickListener menuItemClickListener) {
		menuItem.setOnMenuItemClickListener(menuItemClickListener);
		return this;
	}

	@Override
	public ActionBarMenuItem setShortcut(char numericChar, char alphaChar) {

		menuItem.setShortcut(numericChar, alphaChar);
		return this;
	}

	/**
	 * MenuItem requires this method to return void; setShowAsActionFlags makes the same call but
	 * returns the wrapper for chaining.
	 */
	@Override
	public void setShowAsAction(int actionEnum) {

		MenuItemCompat.setShowAsAction(this.menuItem, actionEnum);

	}

	@Override
	public ActionBarMenuItem setShowAsActionFlags(int actionEnum) {

		MenuItemCompat.setShowAsAction(this.menuItem, actionEnum);
		return this;
	}

	@Override
	public ActionBarMenuItem setTitle(CharSequence title) {
		// The font style is read on every call, so a changed setting applies to titles set
		// afterwards; a null style would throw at the equals check below.
		String fontStyle = ApplicationManager.getInstance(context)
				.getFontStyle();
		if (fontStyle.equals("Default")) {
			menuItem.setTitle(title);
		} else {
			SpannableString spannableString = new SpannableString(title);
			// The span covers the whole title, from 0 to its length, and loads the font from a
			// path built from the style, e.g. style "X" gives "fonts/normalX.ttf".
			spannableString.setSpan(new TypefaceSpan(context,
					"fonts/normal" + fontStyle + ".ttf"), 0,
					spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The spannable is passed on as is, so the TypefaceSpan just attached reaches the
			// item and the title is shown in the configured font.
			menuItem.setTitle(spannableString);
		}
		return this;
	}

	@Override
	public ActionBarMenuItem setTitle(int title) {
		String fontStyle = ApplicationManager.getInstance(context)
				.getFontStyle();
		if (fontStyle.equals("Default")) {
			menuItem.setTitle(title);
		} else {
			// The resource id is resolved through the context's resources rather than the
			// resources field, because the span needs the actual text and not an id.
			SpannableString spannableString = new SpannableString(context
					.getResources().getString(title));
			spannableString.setSpan(new TypefaceSpan(context,
					"fonts/normal" + fontStyle + ".ttf"), 0,
					spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			menuItem.setTitle(spannableString);
		}

		return this;
	}

	@Override
	public ActionBarMenuItem setTitleCondensed(CharSequence title) {
		menuItem.setTitleCondensed(title);
		return this;
	}

	@Override
	public ActionBarMenuItem setVisible(boolean visible) {
		menuItem.setVisible(visible);
		return this;
	}

}
