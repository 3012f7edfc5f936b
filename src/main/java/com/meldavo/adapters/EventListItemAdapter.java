/*
 * Binds each Event into an events_list_item row. getView inflates a row or reuses one, optionally
 * sets a section header, then fills the logo, title, location and date. It then calls
 * updateViewAppearanceAccordingToEventContentStatus, which reads the Event back from the row's tag
 * and shows the button, progress bar or percentage that fits the event's content status. Colours
 * come from EventsManager's primary colour each time a row is bound. Header placement depends on
 * the sizes of EventsManager's upcoming and past lists, or their temporary search versions, so
 * those lists must line up with the adapter's list.
 */
package com.meldavo.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.utils.FragmentUtils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class EventListItemAdapter extends ArrayAdapter<Event> {
	/**
	 * Same list handed to the ArrayAdapter super constructor, so events.get(position) and
	 * getItem(position) read one list. The header placement assumes upcoming events come before
	 * past ones in it.
	 */
	private ArrayList<Event> events;
	private Context context;
	/**
	 * When true, getView skips configureEventsListItemSection and leaves the row's header view as
	 * it was inflated or recycled.
	 */
	private boolean tabsEnabled;
	/**
	 * Chooses whether header positions are computed from EventsManager's temporary lists or from
	 * its full upcoming list.
	 */
	private boolean searchEnabled;

	public EventListItemAdapter(Context context, int textViewResourceId,
			ArrayList<Event> objects, boolean tabsEnabled,
			boolean searchEnabled) {
		super(context, textViewResourceId, objects);
		this.events = objects;
		this.context = context;
		this.tabsEnabled = tabsEnabled;
		this.searchEnabled = searchEnabled;
	}

	/**
	 * A recycled convertView is reused as is and the fields set below overwrite the previous
	 * event's values. Inflating with a null root drops the layout params of the XML root, which is
	 * why InflateParams is suppressed on the class.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.events_list_item, null);
		}

		if (!tabsEnabled)
			configureEventsListItemSection(v, position);

		configureEventsListItem(v, position);

		return v;
	}

	private void configureEventsListItem(View listItem, int position) {
		Event event = events.get(position);
		// The Event is stored as the row's tag. updateViewAppearanceAccordingToEventContentStatus
		// and its click listeners read it back, so this must run before that call.
		listItem.setTag(event);

		ImageView imgVwLogo = (ImageView) listItem
				.findViewById(R.id.imgVwLogo);
		TextView txtVwTitle = (TextView) listItem
				.findViewById(R.id.txtVwTitle);
		TextView txtVwLocation = (TextView) listItem
				.findViewById(R.id.txtVwLocation);
		TextView txtVwDate = (TextView) listItem.findViewById(R.id.txtVwDate);

		ProgressBar progressBar = (ProgressBar) listItem
				.findViewById(R.id.progressBar);

		LayerDrawable progressDrawable = (LayerDrawable) progressBar
				.getProgressDrawable();
		
		// A new ClipDrawable in the primary colour replaces the progress layer, so the filled part
		// is drawn in that colour. It is clipped from the left and grows with the bar's level.
		ClipDrawable cd = new ClipDrawable(new ColorDrawable(EventsManager
				.getInstance().getPrimaryColor()), Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		progressDrawable.setDrawableByLayerId(android.R.id.progress, cd);

		if (imgVwLogo != null) {
			Bitmap listItemLogo = event.getListItemImage();
			// With no logo the view is hidden, so a recycled row does not keep the previous
			// event's bitmap.
			if (listItemLogo != null) {
				imgVwLogo.setVisibility(View.VISIBLE);
				imgVwLogo.setImageBitmap(event.getListItemImage());
			} else {
				imgVwLogo.setVisibility(View.GONE);
			}
		}

		if (txtVwTitle != null)
			txtVwTitle.setText(event.getListItemTitleText());

		if (txtVwLocation != null)
			txtVwLocation.setText(event.getListItemLocationText());

		// Shows the range as start, " - ", end; for example "A" and "B" give "A - B".
		if (txtVwDate != null)
			txtVwDate.setText(event.getStartDate().concat(" - ")
					.concat(event.getEndDate()));

		updateViewAppearanceAccordingToEventContentStatus(listItem);
	}

	/**
	 * Shows the header only on the first row of a group and hides it everywhere else, because a
	 * recycled row may still carry a visible header.
	 */
	private void configureEventsListItemSection(View listItem, int position) {

		View listCategory = listItem.findViewById(R.id.list_category_item);
		Event event = events.get(position);

		if (listCategory != null) {
			TextView txtEventsListHeader = (TextView) listCategory
					.findViewById(R.id.txtEventsListHeader);
			txtEventsListHeader.setTextColor(EventsManager.getInstance()
					.getPrimaryColor());

			listCategory.findViewById(R.id.vwTopLine).setBackgroundColor(
					EventsManager.getInstance().getPrimaryColor());
			listCategory.findViewById(R.id.vwBottomLine).setBackgroundColor(
					EventsManager.getInstance().getPrimaryColor());
			
			
			// With search on, the list holds the temporary upcoming results followed by the
			// temporary past results. For example, 3 upcoming and 2 past put "upcoming_events" at
			// position 0 and "past_events" at position 3. With 0 upcoming, the past header goes on
			// position 0.
			if(searchEnabled) {
				if(event.isPastEvent()) {
					if(EventsManager.getInstance().getTempPastEvents().size() > 0) {
						if(EventsManager.getInstance().getTempUpComingEvents().size() > 0) {
							if(position == EventsManager.getInstance().getTempUpComingEvents().size()) {
								listCategory.setVisibility(View.VISIBLE);
								txtEventsListHeader.setText(LocalizationManager.getString("past_events"));	
							} else {
								listCategory.setVisibility(View.GONE);		
							}							
						} else {
							if(position == 0) {
								listCategory.setVisibility(View.VISIBLE);
								txtEventsListHeader.setText(LocalizationManager.getString("past_events"));
							} else {
								listCategory.setVisibility(View.GONE);		
							}	
						}
						
					} else {
						listCategory.setVisibility(View.GONE);	
					}
					
				} else {
					if(EventsManager.getInstance().getTempUpComingEvents().size() > 0) {
						if(position == 0) {
							listCategory.setVisibility(View.VISIBLE);
							txtEventsListHeader.setText(LocalizationManager.getString("upcoming_events"));
						} else {
							listCategory.setVisibility(View.GONE);
						}
					} else {
						listCategory.setVisibility(View.GONE);
					}					
				}
			} else {
				// Without search, position 0 gets the upcoming header. The first past event, at
				// the index equal to the full upcoming count, gets the past header; for example, 4
				// upcoming events put it at position 4.
				if(position == 0) {
					listCategory.setVisibility(View.VISIBLE);
					txtEventsListHeader.setText(LocalizationManager.getString("upcoming_events"));
				} else if (position == EventsManager.getInstance().getUpComingEvents().size()) {
					listCategory.setVisibility(View.VISIBLE);
					txtEventsListHeader.setText(LocalizationManager.getString("past_events"));
				} else {
					listCategory.setVisibility(View.GONE);
				}
					
			}
		}
	}

	/**
	 * Public so a row can be refreshed after its event's status changes without rebinding it. It
	 * needs the view's tag to hold its Event and the layout to contain every view looked up here,
	 * since each one is used directly.
	 */
	public void updateViewAppearanceAccordingToEventContentStatus(final View view) {
		if (view != null) {
			final Event event = (Event) view.getTag();
			Button openDownloadBtn = (Button) view
					.findViewById(R.id.btnOpenDownload);
			TextView txtVwDate = (TextView) view.findViewById(R.id.txtVwDate);
			TextView progressPercentage = (TextView) view
					.findViewById(R.id.progressPercentange);
			progressPercentage.setTextColor(EventsManager.getInstance()
					.getPrimaryColor());
			ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.progressBar);
			ImageView imgDeleteEventListItem = (ImageView) view
					.findViewById(R.id.imgDeleteEventListItem);
			int progress;

			Event.EventContentStatus eventContentStatus = event.getContentStatus();
			// Each case sets the visibility of the button, date, delete icon, bar and percentage,
			// so a recycled row shows nothing left over from another status.
			switch (eventContentStatus) {
			case Undefined:
				openDownloadBtn.setVisibility(View.GONE);
				txtVwDate.setVisibility(View.VISIBLE);
				imgDeleteEventListItem.setVisibility(View.GONE);
				progressBar.setProgress(0);
				progressBar.setVisibility(View.GONE);
				progressPercentage.setVisibility(View.GONE);
				break;

			case ComingSoon:

				openDownloadBtn
						.setBackgroundColor(Color.parseColor("#FCFCFC"));
				openDownloadBtn.setTextColor(Color.parseColor("#CCCCCC"));

				openDownloadBtn.setVisibility(View.VISIBLE);
				txtVwDate.setVisibility(View.VISIBLE);
				imgDeleteEventListItem.setVisibility(View.GONE);
				openDownloadBtn.setText(LocalizationManager.getString("event_coming_soon"));
				// Clearing the listener keeps a handler from an earlier download or open state
				// from firing on this greyed button.
				openDownloadBtn.setOnClickListener(null);
				progressBar.setVisibility(View.GONE);
				progressPercentage.setVisibility(View.GONE);
				progressBar.setProgress(0);
				break;

			case ContentNotOnDevice:
				openDownloadBtn.setVisibility(View.VISIBLE);

				openDownloadBtn.setBackgroundDrawable(getDownloadButtonSelector());
				openDownloadBtn.setTextColor(Color.parseColor("#FFFFFF"));

				txtVwDate.setVisibility(View.VISIBLE);
				imgDeleteEventListItem.setVisibility(View.GONE);
				openDownloadBtn.setText(LocalizationManager.getString("download"));
				// The handler casts the adapter's context to EventsListActivity, so the adapter
				// must be built with that activity. No download starts while the activity reports
				// a configuration update.
				openDownloadBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventsListActivity eventsListActivity = (EventsListActivity) context;
						if (!eventsListActivity
								.isAppPerformingConfigurationUpdate()) {
							event.downloadContent(context);
						}
					}
				});
				progressBar.setVisibility(View.GONE);
				progressPercentage.setVisibility(View.GONE);
				progressBar.setProgress(0);
				break;

			case Downloading:
				openDownloadBtn.setVisibility(View.GONE);
				txtVwDate.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressPercentage.setVisibility(View.VISIBLE);
				imgDeleteEventListItem.setVisibility(View.GONE);
				
				// Scales the total progress by 100 and truncates the result; 0.427 gives 42, shown
				// as "42 %".
				progress = (int) (event.getTotalProgress() * 100);
				progressBar.setProgress(progress);
				progressPercentage
						.setText(Integer.toString(progress).concat(" %"));
				break;

			// Extracting is shown the same way as Downloading, with the bar and percentage in
			// place of the date.
			case Extracting:
				openDownloadBtn.setVisibility(View.GONE);
				txtVwDate.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressPercentage.setVisibility(View.VISIBLE);
				imgDeleteEventListItem.setVisibility(View.GONE);
				progress = (int) (event.getTotalProgress() * 100);
				progressBar.setProgress(progress);
				progressPercentage
						.setText(Integer.toString(progress).concat(" %"));
				break;

			case ContentOnDevice:

				openDownloadBtn.setVisibility(View.VISIBLE);
				openDownloadBtn.setBackgroundDrawable(getOpenButtonSelector());
				openDownloadBtn.setTextColor(context.getResources().getColorStateList(R.color.events_list_open_button_text_selector));

				imgDeleteEventListItem.setVisibility(View.GONE);
				imgDeleteEventListItem
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Marks the content as not on the device and redraws this same
								// row, which switches it to the download button.
								event.setContentStatus(Event.EventContentStatus.ContentNotOnDevice);
								updateViewAppearanceAccordingToEventContentStatus(view);
							}
						});

				txtVwDate.setVisibility(View.VISIBLE);
				openDownloadBtn.setText(LocalizationManager.getString("open"));
				openDownloadBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentUtils.launchEvent(event, getContext());
					}
				});
				progressBar.setProgress(0);
				progressBar.setVisibility(View.GONE);
				progressPercentage.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Builds a two-state background from the primary colour. Normally a translucent shadow layer
	 * (alpha 190 of 255) sits under a solid background, and when pressed the two layers swap. The
	 * pressed state is added first because a StateListDrawable uses the first matching entry, and
	 * the empty state set matches every state.
	 */
	private Drawable getDownloadButtonSelector() {		
				
		int primaryColor = EventsManager.getInstance().getPrimaryColor();
				
		ShapeDrawable primaryColorShadow = new ShapeDrawable(new RectShape());
		primaryColorShadow.getPaint().setColor(primaryColor);
		primaryColorShadow.getPaint().setAlpha(190);
				
		LayerDrawable normal = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.events_list_button_selector);
		normal.setDrawableByLayerId(R.id.shadow, primaryColorShadow);
		normal.setDrawableByLayerId(R.id.background, new ColorDrawable(primaryColor));

		LayerDrawable selected = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.events_list_button_selector);
		selected.setDrawableByLayerId(R.id.shadow, new ColorDrawable(primaryColor));
		selected.setDrawableByLayerId(R.id.background, primaryColorShadow);

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, selected);
		states.addState(new int[] {}, normal);
		return states;
	}

	
	/**
	 * Same two-state layout as the download button, but with fixed grey colours swapped on press,
	 * so the open button does not follow the primary colour.
	 */
	private Drawable getOpenButtonSelector() {
		
		LayerDrawable normal = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.events_list_button_selector);
		normal.setDrawableByLayerId(R.id.background, new ColorDrawable(Color.parseColor("#CCCCCC")));
		normal.setDrawableByLayerId(R.id.shadow, new ColorDrawable(Color.parseColor("#8d8d8d")));
		
		
		LayerDrawable selected = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.events_list_button_selector);
		selected.setDrawableByLayerId(R.id.background, new ColorDrawable(Color.parseColor("#8d8d8d")));
		selected.setDrawableByLayerId(R.id.shadow, new ColorDrawable(Color.parseColor("#CCCCCC")));

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, selected);
		states.addState(new int[] {}, normal);
		return states;
	}	
}
