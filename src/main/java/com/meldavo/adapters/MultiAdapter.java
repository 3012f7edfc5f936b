/*
 * Concatenates child MEGAdapters into one list. Each position-based call walks adapterList,
 * subtracting each child's count until the position falls inside one child, then delegates with
 * the local index. With counts 3 and 4, position 5 goes to the second child at index 2, and
 * positions past 6 get null or the fallback. Views are tagged with their child's index so that a
 * recycled view is only given back to the child that made it. Observers and image-service setup
 * are forwarded to each child present at the time of the call.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.ImageServiceActivityComponent;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Allows combination of several adapters into a sequential one.
 */
public class MultiAdapter extends MEGBaseAdapter implements View.OnClickListener {
	
	/**
	 * The order of this list defines the position ranges. getAdapters returns it directly, so
	 * changes made through that reference do not call notifyDataSetChanged.
	 */
	private ArrayList<MEGAdapter> adapterList = new ArrayList<MEGAdapter>();
	
	private boolean adViewEnabled;
	/**
	 * Set only by setImageServiceComponents while the ad view is enabled, so
	 * setAdViewEnabled(true) must be called first or no ad is ever shown.
	 */
	private AdapterView<?> listView;
	
	/**
	 * Add an adapter to the list and notify observers.
	 * Note, that the {@link MultiAdapter} itself will not be attached as observer to the added adapter.
	 */
	public void addAdapter(MEGAdapter adapter){
		adapterList.add(adapter);
		notifyDataSetChanged();
	}
	
	/**
	 * Get adapter by index, as added.
	 */
	public MEGAdapter getAdapter(int index){
		return adapterList.get(index);
	}
	
	/**
	 * Get all adapters
	 */
	public ArrayList<MEGAdapter> getAdapters(){
		return adapterList;
	}
	
	/**
	 * position is the index inside the child adapter. An ad shows only when the list has more
	 * items than child views, on positions 6, 13, 20 and so on, where position + 1 is a multiple
	 * of 7. Every other case hides it, so recycled rows do not keep it.
	 */
	public void configureAdView(View listItem, int position) {
		int placeholderGap = 7;
		
		if (adViewEnabled && listView != null) {
			
			if(listItem.findViewById(R.id.adViewDivider) != null) {
				View adViewDivider = listItem.findViewById(R.id.adViewDivider);
				ImageView adView = (ImageView) listItem.findViewById(R.id.adView);
				adView.setImageBitmap(CurrentEventConfigurationProvider.getTableBannerAdsImage());
					
				int tempAdapterSize = listView.getChildCount();
				int adapterSize = listView.getCount();
				
				if(tempAdapterSize > 0 && position > 0) {					
					if(tempAdapterSize < adapterSize) {						
						if((position + 1) % placeholderGap == 0) {
							adViewDivider.setVisibility(View.VISIBLE);
							adView.setVisibility(View.VISIBLE);
						} else {
							adViewDivider.setVisibility(View.GONE);							
							adView.setVisibility(View.GONE);
						}
					} else if(adapterSize > 0 && adapterSize < tempAdapterSize) {
						adViewDivider.setVisibility(View.GONE);							
						adView.setVisibility(View.GONE);
					} else {
						adViewDivider.setVisibility(View.GONE);							
						adView.setVisibility(View.GONE);
					}
					
				} else {
					adViewDivider.setVisibility(View.GONE);							
					adView.setVisibility(View.GONE);						
				}
				
				adView.setOnClickListener(this);
			}
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		for(Adapter adapter: adapterList){
			count += adapter.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position){
		int offSet = 0;
		for(Adapter adapter: adapterList){
			if(position < adapter.getCount() + offSet){
				return adapter.getItem(position-offSet);
			} else {
				offSet += adapter.getCount();
			}
		}
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int offSet = 0;
		int adapterIndex = 0;
		for (Adapter adapter : adapterList) {
			
			if(position < adapter.getCount() + offSet){
				if(convertView != null){
					Object tag = convertView.getTag(R.id.value);
					// A missing or different adapter index means the view came from another child
					// and may use another layout, so the child inflates a fresh one.
					if(tag == null || ((Integer)tag).intValue() != adapterIndex){
						//convertView is not compatible
						convertView = null;
					}
				}
				View adapterView = adapter.getView(position - offSet, convertView, parent);
				adapterView.setTag(R.id.value, Integer.valueOf(adapterIndex));
				
				// The ad uses the child-local position, while the margin wrapper gets the overall
				// position.
				configureAdView(adapterView, position - offSet);
				
				adapterView = addMarginToView(position, adapterView);
				return adapterView;
			} else {
				offSet += adapter.getCount();
				adapterIndex++;
			}
		}
		
		return null;
	}

	/**
	 * Registering on each child lets a change in any child reach this adapter's observers.
	 * Children added after this call are not covered.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		for (MEGAdapter adapter : adapterList) {
			adapter.registerDataSetObserver(observer);
		}
		super.registerDataSetObserver(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		for (MEGAdapter adapter : adapterList) {
			adapter.unregisterDataSetObserver(observer);
		}
		super.unregisterDataSetObserver(observer);
	}
	
	@Override
	public boolean isEnabled(int position){
		int offSet = 0;
		for(MEGAdapter adapter: adapterList){
			if(position < adapter.getCount() + offSet){
				return adapter.isEnabled(position - offSet);
			} else {
				offSet += adapter.getCount();
			}
		}
		// Out-of-range positions fall back to BaseAdapter's default.
		return super.isEnabled(position);
	}
	
	@Override
	public void initFrom(ContentValues cursorValues, Hashtable<String, Object> instanceObjects) {
		super.initFrom(cursorValues, instanceObjects);
		for (MEGAdapter adapter : adapterList) {
			adapter.initFrom(cursorValues, instanceObjects);
		}
	}

	@Override
	public MEGAdapter getAdapterWithItemIndex(int position) {
		int offSet = 0;
		for(MEGAdapter adapter: adapterList){
			if(position < adapter.getCount() + offSet){
				return adapter.getAdapterWithItemIndex(position - offSet);
			} else {
				offSet += adapter.getCount();
			}
		}
		return null;
	}

	@Override
	public int decodeAdapterIndex(int position) {
		int offSet = 0;
		for(MEGAdapter adapter: adapterList){
			if(position < adapter.getCount() + offSet){
				// Delegating lets a nested MultiAdapter resolve the index within its own innermost
				// child.
				return adapter.decodeAdapterIndex(position - offSet);
			} else {
				offSet += adapter.getCount();
			}
		}
		return position;
	}

	@Override
	public void setImageServiceComponents(AdapterView<?> listView,
			ImageServiceActivityComponent imageServiceActivityComponent,
			int alreadyDisplayedImagesCount) {
		
		if (adViewEnabled) {
			this.listView = listView;
		}
		
		// Each child gets the number of items before it. Starting at 2 with counts 3 and 4, the
		// children get 2 and 5.
		int count = alreadyDisplayedImagesCount;
		for (MEGAdapter adapter : adapterList) {
			adapter.setImageServiceComponents(listView, imageServiceActivityComponent, count);
			count += adapter.getCount();
		}
	}

	@Override
	public void onClick(View v) {
		// Opens the banner link only when one is configured. The clicked view's context must be a
		// FragmentActivity.
		if (!TextUtils.isEmpty(CurrentEventConfigurationProvider.getTableBannerAdsLink()))
			FragmentLauncher.handleMeglink((FragmentActivity)v.getContext(), null, CurrentEventConfigurationProvider.getTableBannerAdsLink(), 0, null);
	}

	public void setAdViewEnabled(boolean adViewEnabled) {
		this.adViewEnabled = adViewEnabled;
	}
}
