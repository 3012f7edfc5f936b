/*
 * Binds cursor rows of an entity list to row views, then decorates each row after the superclass
 * has filled the mapped columns: section headers, title colour, a myplan star toggle, an icon,
 * track colour and name, a booth location line, and note and attachment indicators. Column indexes
 * are resolved once in setDisplaySection, which changeCursor re-runs, so getView depends on them
 * matching the current cursor. Star taps flip the icon at once and are recorded in a pending table
 * keyed by UUID. A delayed runnable on the main-looper handler is rescheduled by each tap, and
 * after 500 ms without taps it writes all pending changes to the content provider in at most two
 * batched updates. The query provider must be set before star clicks, row-bottom display or news
 * thumbnails, because each of these reads its entity.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListViewFragment.ListQueryProvider;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.MainActivity;
import com.meldavo.map.MapUtils;
import com.meldavo.ngn.services.ISO8601;
import com.meldavo.ngn.services.SyncMyplanService;
import com.meldavo.service.LoadImageService;
import com.meldavo.utils.ImageServiceActivityComponent;
import com.meldavo.utils.ImageServiceAdapterComponent;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TextRotated;

import java.util.Hashtable;
import java.util.Set;

/**
 * Serves as its own MEGAdapter with a single part: every item index maps to itself, and
 * getAdapterWithItemIndex returns this adapter for any index.
 */
public class CustomSimpleCursorAdapter extends MegCursorAdapter implements View.OnClickListener, MEGAdapter {

    private boolean cellSwipeEnabled;
    /**
     * Drawable for rows without a usable thumbnail; zero means no default. The image component
     * copies it when it is created, so it should be set before setImageServiceComponents.
     */
    private int defaultIconResourceId;
    private boolean displaySection;
    /**
     * Raw section value of the most recently bound row, so it follows binding order rather than
     * any fixed position.
     */
    private String sectionValue;
    private long scrollSectionInMillis;
    /**
     * Cursor column indexes resolved by setDisplaySection; -1 means the column is absent, which
     * turns off the matching decoration.
     */
    private int sectionColumnIndex = -1, myPlanColumnIndex = -1, thumbImageColumnIndex = -1,
            documentsColumnIndex = -1;
    private String imageUrlColumn = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
    /**
     * Decoded thumbnails keyed by URL, used only when no adapterComponent exists; this class only
     * ever adds entries.
     */
    protected Hashtable<String, BitmapDrawable> bitmapdrawableTable;
    /**
     * Bound to the main looper, so the delayed myplan flush runs on the UI thread; it is also
     * handed to LoadImageService.
     */
    protected Handler mHandler;
    private int myplanOnDrawableResource, myplanOffDrawableResource;
    private Context mContext;
    private String sectionName, sectionColumnName;
    /**
     * Pending myplan states by UUID, where true means add and false means remove; the flush
     * replaces it with a new table.
     */
    private Hashtable<String, Boolean> myplanChangeTable;
    /**
     * The one scheduled flush, kept so the next tap can cancel it before posting a new one.
     */
    private Runnable myplanUpdateRunnable;
    private boolean displayRowBottom = false;
    /**
     * Not set to -1 at declaration, so both are 0 until setDisplaySection runs; configureTrack
     * treats any value of 0 or below as absent.
     */
    private int trackColorColumnIndex, trackNameColumnIndex;
    private OnViewListener onViewListener;

    /**
     * When present, it loads thumbnails through the image service and the local
     * bitmapdrawableTable path is skipped.
     */
    protected ImageServiceAdapterComponent adapterComponent;
    private ImageServiceActivityComponent activityComponent;
    boolean isDocument;
    boolean isLocationListItem;
    boolean isTrackListItem;
	private ListQueryProvider queryProvider;
	boolean isStarInListEnabled;

    public CustomSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        // Flags are 0, so the superclass does not auto-requery or register a content observer.
        super(context, layout, c, from, to, 0);
        mContext = context;
        bitmapdrawableTable = new Hashtable<>();
        // Using the main looper lets postDelayed callbacks touch views and the content resolver
        // from the UI thread.
        mHandler = new Handler(context.getMainLooper());
        myplanChangeTable = new Hashtable<>();
        // The myplan on/off icons come from the current theme
        TypedArray attributes = context.getTheme().obtainStyledAttributes(R.styleable.MEGAppList);
        // Index 0 of the MEGAppList styleable is the "on" star and index 1 the "off" star; 0 is
        // the fallback when the theme lacks the attribute.
        myplanOnDrawableResource = attributes.getResourceId(0, 0);
        myplanOffDrawableResource = attributes.getResourceId(1, 0);
        // TypedArray instances are pooled, so recycle must follow the reads.
        attributes.recycle();
    }
	
    @Override 
    public long getItemId(int position) {

    	// Falls back to 0 whenever the superclass lookup throws, for example on a closed cursor,
    	// instead of crashing the list.
    	long id = 0;
    	try {
    		id = super.getItemId(position);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return id;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View view = null;
    	try {
    		// The superclass binds the from/to columns first; each configure step below then
    		// overrides parts of that bound view.
    		view = super.getView(position, convertView, parent);

    		// Section text
    		this.configureSectionForItem(view, position);

    		// Title color
    		this.configureTitleForItem(view);

    		// MyPlan
    		this.configureMyPlanForItem(view, position);

    		// Icon
    		if (this.getIsDocument() && CurrentEventConfigurationProvider.isDocumentListIconsEnabled()) {
    			// Document lists use file-type icons only when the event enables them; in every
    			// other case the thumbnail or default icon is used.
    			this.configureIconImageForDocument(view, position);
    		} else {
    			this.configureIconImageForItem(view, position);
    		}
  
    		//location icon color 
    		if (this.getIsLocationListItem()) {
    			this.configureLocationListIconForItem(view);
    		}
    		
    		/*
    		 * The background color for the track list items
    		 */
    		this.configureTrackListBackgroundForItem(view);

    		//extra information for rows
    		this.configureTrack(view, position);
    		this.configureRowBottom(view,position);
    		this.configureNote(view,position);
    		this.configureAttachments(view, position);
    		if (onViewListener != null) {
    			// Runs last, so the listener sees the fully decorated row; it is not called when
    			// an earlier step throws.
    			onViewListener.onGetView(position, view);
    		}
    	} catch (Exception e) {
	    	e.printStackTrace();
			// Any exception while binding, such as a malformed track colour, replaces the row with
			// an empty View so the rest of the list still renders.
			view = new View(mContext);
		}
    	return view;
    }

    @Override
    public void initFrom(ContentValues cursorValues, Hashtable<String, Object> instanceObjects) {
    }

    @Override
    public MEGAdapter getAdapterWithItemIndex(int itemIndex) {
        return this;
    }

    @Override
    public int decodeAdapterIndex(int adapterIndex) {
        return adapterIndex;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void setImageServiceComponents(AdapterView<?> listOrGrid, ImageServiceActivityComponent activityComponent, int topItems) {
        // A null activity component is stored, but any existing adapterComponent is kept
        // unchanged.
        this.activityComponent = activityComponent;
        if (activityComponent != null) {
            if (adapterComponent == null) {
                // Created only once; later calls only update the top-view count and target list,
                // so the icon id and default drawable are fixed at first creation.
                adapterComponent = new ImageServiceAdapterComponent(activityComponent, listOrGrid, R.id.icon, defaultIconResourceId, topItems);
            } else {
                adapterComponent.setTopViews(topItems, listOrGrid);
            }
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // Re-resolves every column index against the new cursor's projection with the stored
        // section settings; without this, indexes from the old cursor would be used.
        setDisplaySection(displaySection, sectionColumnName);
    }

    @Override
    public void onClick(View clickedView) {

    	if (clickedView.getId() == R.id.myplanIndicator) {
    		// Toggle favorite/myplan flag
    		Integer pos = (Integer) clickedView.getTag();
    		if (myPlanColumnIndex >= 0 && pos != null) {
    			// getItem returns the adapter's cursor moved to pos, so the UUID and myplan value
    			// come from that row.
    			Cursor cursor = (Cursor) this.getItem(pos);
    			if (cursor != null && cursor.getCount() > 0) {
    				try {
    					String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
    					// The value shown is the pending state of an earlier tap in this burst, else
    					// the cursor's stored state; the icon and table both get the inverted value,
    					// so the log text describes the change being made.
    					boolean myPlan = myplanChangeTable.containsKey(uuid) ? myplanChangeTable.get(uuid) : cursor.getInt(myPlanColumnIndex) == 1;
    					String[] uriParts = DatabaseUtils.getContentUri(getQueryProvider().entity).toString().split("/");
    					String logEventFormat = "%s|meglink://%s/%s";
    					LoggingUtils.logInAnalytics(mContext.getApplicationContext(), String.format(logEventFormat, (!myPlan ? "added_to_favorites" : "removed_from_favorites"), uriParts[uriParts.length - 1], cursor.getString(cursor.getColumnIndex(EntityColumns.UUID))));
    				// myPlan holds the state before this tap, so false means the tap adds the item
    				// to favorites.
    				if (!myPlan) {
    					LoggingUtils.logEventInGA(mContext, "List view", "Add to favorites", "(" + getQueryProvider().entity + "):" + uuid);
    				} else {
    					LoggingUtils.logEventInGA(mContext, "List view", "Remove from favorites", "(" + getQueryProvider().entity + "):" + uuid);
    				}
    					// The indicator is looked up through the parent, so the icon update
    					// reaches the star in the same row.
    					ViewGroup parentView = (ViewGroup) clickedView.getParent();
    					ImageView iv = (ImageView) parentView.findViewById(R.id.myplanIndicator);
    					setMyPlanIcon(iv, !myPlan);
    					myplanChangeTable.put(uuid, !myPlan);

    					// Wait for user to finish his click storm before
    					// updating the database
    					mHandler.removeCallbacks(myplanUpdateRunnable);
    					myplanUpdateRunnable = new Runnable() {

    						@Override
    						public void run() {
    							System.out.println("Updating myplan");
    							StringBuilder addToMyplan = new StringBuilder();
    							StringBuilder removeFromMyplan = new StringBuilder();
    							// A UUID tapped an even number of times in one burst still appears
    							// here with its final value, so the update rewrites its unchanged
    							// state.
    							Set<String> uuids = myplanChangeTable.keySet();
    							for (String uuid : uuids) {
    								if (myplanChangeTable.get(uuid)) {
    									addToMyplan.append("'").append(uuid).append("',");
    								} else {
    									removeFromMyplan.append("'").append(uuid).append("',");
    								}
    							}
    							// Clear table to avoid duplicates
    							myplanChangeTable = new Hashtable<>();

    							ContentValues cv = new ContentValues();
    							// Both batches share one timestamp because the same ContentValues
    							// is reused for the removals.
    							cv.put(EntityColumns.SESSION.TIMESTAMP, ISO8601.now());
    							if (addToMyplan.length() > 0) {
    								// Drops the trailing comma, so "'a','b'," becomes "'a','b'"
    								// and the selection reads uuid in ('a','b').
    								addToMyplan.deleteCharAt(addToMyplan.length() - 1);
    								cv.put(EntityColumns.SESSION.MY_PLAN, 1);
    								mContext.getContentResolver().update(DatabaseUtils.getContentUri(getQueryProvider().entity), cv,
    										EntityColumns.UUID + " in (" + addToMyplan.toString() + ")", null);
    								// set reminder for the favorited
    								// event.

    								if (getQueryProvider().entity.toString().contains(DatabaseEntityAliases.SESSION.toString())) {
    								    // Receives the same quoted, comma-separated UUID list that
    								    // was used in the selection.
    								    Utils.addReminders(addToMyplan.toString(), mContext);
    								}
    							}
    							if (removeFromMyplan.length() > 0) {
    								removeFromMyplan.deleteCharAt(removeFromMyplan.length() - 1);
    								// Overwrites MY_PLAN in the reused ContentValues while keeping
    								// the timestamp set above.
    								cv.put(EntityColumns.SESSION.MY_PLAN, 0);
    								mContext.getContentResolver().update(DatabaseUtils.getContentUri(getQueryProvider().entity), cv,
    										EntityColumns.UUID + " in (" + removeFromMyplan.toString() + ")", null);

    								// remove the reminder for the event.

    								if (getQueryProvider().entity.toString().contains(DatabaseEntityAliases.SESSION.toString())) {
    								    Utils.removeReminders(removeFromMyplan.toString(), mContext);
    								}
    							}
    							// Runs after both updates, so sync and the shortcut bars see the
    							// new myplan values; it runs even when both batches were empty.
    							SyncMyplanService.executePostMyPlanIfLoggedIn(mContext);
    							MainActivity.refreshShortcutsBarFavoritesOnly(mContext);
    							MainActivity.refreshShortcutsBarFavoritesAndNotes(mContext);
    							MainActivity.refreshShortcutsBarFavorites(mContext);
    						}
    					};
    					// The 500 ms quiet period that ends a tap burst.
    					mHandler.postDelayed(myplanUpdateRunnable, 500);
    				} catch (Exception ex) {
    					ex.printStackTrace();
    				}
    			}
    		}
    	} else if (clickedView.getId() == R.id.rowBottom) {
    		// Only booth rows act on a bottom-row tap; the tags read below are set by
    		// configureRowBottom.
    		DatabaseEntityAliases alias = getQueryProvider().entity;
    		switch (alias) {
    		case BOOTH:
    			ContentValues boothLocationCursorValues = (ContentValues) clickedView.getTag(R.id.booth_type);
    			LoggingUtils.logEventInGA(mContext, "Detail view", "Show in map", "(" + getQueryProvider().entity + "):" + clickedView.getTag(R.id.title));
    			// The context must be a FragmentActivity here, otherwise the cast throws.
    			MapUtils.showInMap((FragmentActivity) mContext, boothLocationCursorValues);
    			break;
    		default:
    			break;
    		}
    	}
    }

    private void configureRowBottom(View view, int position) {
        // When disabled, the rowBottom view keeps whatever visibility the layout or a recycled row
        // left it with.
        if (displayRowBottom) {
            Cursor cursor = (Cursor) this.getItem(position);
            TextView rowBottomTextView = (TextView) view.findViewById(R.id.rowBottom);
            DatabaseEntityAliases alias = getQueryProvider().entity;
            switch (alias) {
            case BOOTH:
                // Picks the booth's first location by ascending booth number; each bound booth row
                // runs this query and a second location query.
                ContentValues boothLocation = DatabaseUtils.getFirstRowValues(mContext, EntityColumns.BOOTH + "='" + cursor.getString(cursor.getColumnIndex(EntityColumns.UUID)) + "'",
                        DatabaseEntityAliases.BOOTH_LOCATION, EntityColumns.BOOTH_NUMBER + " ASC");
                if (boothLocation != null) {
                    String boothNumber = boothLocation.getAsString(EntityColumns.BOOTH_NUMBER);
                    String locationUuid = boothLocation.getAsString(EntityColumns.LOCATION);
                    ContentValues location = DatabaseUtils.getFirstRowValues(mContext, EntityColumns.UUID + "='" + locationUuid + "'", DatabaseEntityAliases.LOCATION);
                    // The location's ROW_TOP column serves as its display title.
                    String locationTitle = location != null ? location.getAsString(EntityColumns.ROW_TOP) : null;
                    // Builds "title / number": "Hall A" with booth "12" gives "Hall A / 12"; a
                    // title alone gives "Hall A", a number alone gives "12", and neither hides the
                    // line.
                    StringBuilder sb = new StringBuilder();
                    if (locationTitle != null && !TextUtils.isEmpty(locationTitle)) {
                        sb.append(locationTitle);
                    }
                    if (boothNumber != null && !TextUtils.isEmpty(boothNumber)) {
                        if (!TextUtils.isEmpty(locationTitle)) {
                            sb.append(" / ").append(boothNumber);
                        } else {
                            sb.append(boothNumber);
                        }

                    }
                    if (sb.length() > 0) {
                        rowBottomTextView.setText(sb.toString());
                        rowBottomTextView.setVisibility(View.VISIBLE);
                        rowBottomTextView.setOnClickListener(this);
                        // The location values and UUID are stored on the view so onClick can open
                        // the map and log the row without requerying.
                        rowBottomTextView.setTag(R.id.booth_type, boothLocation);
                        rowBottomTextView.setTag(R.id.title, cursor.getString(cursor.getColumnIndex(EntityColumns.UUID)));
                    } else {
                        rowBottomTextView.setVisibility(View.GONE);
                    }

                } else {
                    rowBottomTextView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
        }
    }

    /*
     * If the current view has a location icon, use the main color for it
     */
    private void configureLocationListIconForItem(View view){
        ImageView location_image = (ImageView) view.findViewById(R.id.location_image);
        if (location_image!=null) {
            location_image.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
    }

    /*
     * The background color in the track list is the primary color
     */
    private void configureTrackListBackgroundForItem(View view) {
        View trackListItem = view.findViewById(R.id.track_list_item);
        if (trackListItem != null) {
            trackListItem.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
    }

    private void configureAttachments(View view, int position){
        ImageView attachmentIndicator = (ImageView) view.findViewById(R.id.attachment_indicator);
        if (attachmentIndicator != null) {
            // The tint is applied even when the indicator ends up hidden.
            attachmentIndicator.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
            // Shown only when the documents column exists and holds a non-empty value for this
            // row.
            if (documentsColumnIndex >= 0) {
                Cursor cursor = (Cursor) this.getItem(position);
                String documents = cursor.getString(documentsColumnIndex);
                if (!TextUtils.isEmpty(documents))
                	attachmentIndicator.setVisibility(View.VISIBLE);
                else
                	attachmentIndicator.setVisibility(View.GONE);
            }
            else {
            	attachmentIndicator.setVisibility(View.GONE);
            }
        }
    }

    private void configureNote(View view, int position){
        ImageView noteIndicator = (ImageView) view.findViewById(R.id.note_indicator);
        if (noteIndicator != null) {
        	noteIndicator.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
            Cursor cursor = (Cursor) this.getItem(position);
                    // Notes are kept in shared preferences keyed by item UUID, not in the cursor;
                    // a missing or empty note hides the indicator.
                    SharedPreferences sharedPreferences = EventsManager.getEventNotesSharedPreferences(mContext);
            String notes = sharedPreferences.getString(cursor.getString(cursor.getColumnIndex(EntityColumns.UUID)), null);
            if (!TextUtils.isEmpty(notes))
            	noteIndicator.setVisibility(View.VISIBLE);
            else
            	noteIndicator.setVisibility(View.GONE);
        }
    }

    private void configureTrack(View view, int position) {
        View track = view.findViewById(R.id.trackColor);

        if (track != null) {

            Cursor cursor = (Cursor) this.getItem(position);
            String trackColor = null;
            // A check of > 0 rather than >= 0 means a column at index 0 is treated as absent.
            if (trackColorColumnIndex > 0) {
                trackColor = cursor.getString(trackColorColumnIndex);
                if (TextUtils.isEmpty(trackColor)) {
                    track.setVisibility(View.GONE);
                } else {
                    track.setVisibility(View.VISIBLE);
                    // The colour is stored as a decimal integer: "-65536" parses to 0xFFFF0000,
                    // opaque red. A non-numeric value throws, and getView's catch blanks the row.
                    int color = Integer.parseInt(trackColor);
                    track.setBackgroundColor(color);
                }
            }

            if (trackNameColumnIndex > 0) {
                String trackName = cursor.getString(trackNameColumnIndex);
                if (TextUtils.isEmpty(trackName)) {
                    trackName = "";
                }
                // A TextRotated gets text only when a colour was read, using a foreground chosen
                // to contrast with that colour.
                if (track instanceof TextRotated) {
                    if (trackColor != null)
                        ((TextRotated) track).setText(trackName, Utils.getMatchingForegroundColorForBackgroundColor(trackColor));
                } else if (track instanceof TextView) {
                    ((TextView) track).setText(trackName);
                }
            }

            // Both columns are required; when either is missing the view is hidden, overriding any
            // visibility set above.
            if (trackNameColumnIndex <= 0 || trackColorColumnIndex <= 0) {
                track.setVisibility(View.GONE);
            }
            
        }
    }

    private void configureIconImageForDocument(View view, int position) {
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            if (icon != null) {
        	Cursor cursor = (Cursor) this.getItem(position);
        	// The column index comes from getCursor(), which is the same cursor getItem just
        	// positioned.
        	String filetype = cursor.getString(this.getCursor().getColumnIndex(EntityColumns.FILETYPE));
        	if (filetype != null) {
        		int image = 0;
        		// Only pdf, video, image and audio have icons; any other file type, or a null one,
        		// hides the icon.
        		if (filetype.equals("pdf")) {
        			image = R.drawable.menu_icons_pdf;
        		}
        		else if (filetype.equals("video")) {
        			image = R.drawable.menu_icons_video;
        		}
        		else if (filetype.equals("image")) {
        			image = R.drawable.menu_icons_image;
        		}
        		else if (filetype.equals("audio")) {
        			image = R.drawable.menu_icons_audio;
        		}
        		if (image != 0) {
        			icon.setVisibility(View.VISIBLE);
        			// SRC_IN paints the icon's shape fully in the event's primary colour.
        			icon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
        			icon.setImageResource(image);
        		}
        		else {
        			icon.setVisibility(View.GONE);
        		}
        	}
        	else {
        		icon.setVisibility(View.GONE);
        	}
            }
    }

    private void configureIconImageForItem(View view, int position) {
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            if (icon != null) {
                if (thumbImageColumnIndex >= 0) {
                	Cursor cursor = (Cursor) this.getItem(position);
                	String imageUrl = cursor.getString(thumbImageColumnIndex);
                	if (adapterComponent != null) {
                		// A hit in the component's cache sets the image now; on a miss, the URL
                		// and position are queued so the component can fill the row later.
                		boolean applied = adapterComponent.applyCachedImage(imageUrl, view);
                		if (!applied) {
                			adapterComponent.addManagedImageRequest(imageUrl, position);
                		}
                	} else {
                		BitmapDrawable bitmapDrawable = null;
            			// An empty URL skips the cache lookup but is still passed to loadImage
            			// below.
            			if (!TextUtils.isEmpty(imageUrl)) {
            				bitmapDrawable = bitmapdrawableTable.get(imageUrl);
            			}
            			if (bitmapDrawable == null) {
            				Bitmap bitmap = LoadImageService.loadImage(mContext, imageUrl, mHandler, 0, true);
            				// A decoded bitmap is cached by URL so later bindings of the same URL
            				// skip loading; a null result falls back to the default icon.
            				if (bitmap != null) {
            					bitmapDrawable = new BitmapDrawable(bitmap);
            					bitmapdrawableTable.put(imageUrl, bitmapDrawable);
            				}
            			}
            			if (bitmapDrawable != null) {
            				icon.setVisibility(View.VISIBLE);
            				icon.setImageDrawable(bitmapDrawable);
            			} else {
            				icon.setImageResource(defaultIconResourceId);
            			}
                	}
                } else if (defaultIconResourceId > 0) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(defaultIconResourceId);
                }
            }
    }

    private void configureTitleForItem(View view) {
    	TextView title = (TextView)view.findViewById(R.id.rowTitle);
    	if (title != null) {
    		// Forces black titles regardless of theme or event colours.
    		title.setTextColor(mContext.getResources().getColor(android.R.color.black));
    	}
    }

    private void configureMyPlanForItem(View view, int position) {
        String app_type = EventsManager.getInstance().getAppType();
    	ImageView myplanView = (ImageView) view.findViewById(R.id.myplanIndicator);
        ImageView myplanViewBackground = (ImageView) view.findViewById(R.id.myplanIndicatorBackground);
    	ImageView icon = (ImageView) view.findViewById(R.id.icon);
    	if (myplanView != null) {
            // The star appears only when it is enabled and the cursor has a myplan column; in
            // every other case it is hidden.
            if (isStarInListEnabled()) {
                myplanView.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
                if (myPlanColumnIndex >= 0) {
                    myplanView.setVisibility(View.VISIBLE);
                    // The background view is only touched for the "KMnew" app type, so that layout
                    // must provide myplanIndicatorBackground.
                    if (app_type.equals("KMnew")) {
                        myplanViewBackground.setVisibility(View.VISIBLE);
                    }
                    Cursor cursor = (Cursor) this.getItem(position);
                    // Shows the stored cursor value; a stored 1 means on and any other value means
                    // off.
                    setMyPlanIcon(myplanView, cursor.getInt(myPlanColumnIndex) == 1);
                    // icon clickable only if myplan visible
                    if (icon != null) {
                        icon.setOnClickListener(this);
                        // Position tags let onClick find the row from the tapped view.
                        icon.setTag(position);
                    }
                    myplanView.setOnClickListener(this);
                    myplanView.setTag(position);
                } else {
                    myplanView.setVisibility(View.GONE);
                    if (app_type.equals("KMnew")) {
                        myplanViewBackground.setVisibility(View.GONE);
                    }
                }
            }
            else {
                myplanView.setVisibility(View.GONE);
                if (app_type.equals("KMnew")) {
                    myplanViewBackground.setVisibility(View.GONE);
                }
            }
    	}
    }

    private void configureSectionForItem(View listItem, int position) {
    	View listCategory = listItem.findViewById(R.id.list_category_item);
    	if (listCategory!=null) {
    		listCategory.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
    		
    		String category = null;    	    
    		// Headers need display on, a column name and a resolved column; otherwise only the
    		// sectionName fallback below can show.
    		if (displaySection && !TextUtils.isEmpty(sectionColumnName) && sectionColumnIndex >= 0) {
    			if (EntityColumns.SESSION.RECOMMENDED.equals(sectionColumnName)) {
    				// Force the section for the first object to "Recommendations"
    				if (position == 0) {
    					category = LocalizationManager.getString("recommendation");
    				}
    			} else {
    				Cursor cursor = (Cursor) this.getItem(position);
    				category = cursor.getString(sectionColumnIndex);
    				if (!TextUtils.isEmpty(category)) {
    					// Records the raw value before conversion, so getSectionValue returns the
    					// unconverted form.
    					this.setSectionValue(category);
    					category = convertSectionValue(category);
    					String categoryPrev = "";
    					if (position > 0) {
    						Cursor prevCursor = (Cursor) this.getItem(position - 1);
    						categoryPrev = prevCursor.getString(sectionColumnIndex);
    						if (!TextUtils.isEmpty(categoryPrev)) {
    							categoryPrev = convertSectionValue(categoryPrev);
    						}
    					}
    					// A header is shown only where the converted value changes from the
    					// previous row, ignoring case: rows "Mon","mon","Tue" get headers at
    					// positions 0 and 2.
    					if (category.equalsIgnoreCase(categoryPrev)) {
    						category = null;
    					}
    				}
    			}
    		}
    		if (TextUtils.isEmpty(category)) {
    			// With no computed header, a fixed sectionName, if set, labels only the first row.
    			if (!TextUtils.isEmpty(sectionName) && position == 0) { 
    				listCategory.setVisibility(View.VISIBLE);
    				((TextView)listCategory.findViewById(android.R.id.text1)).setText(convertSectionValue(sectionName));
    				((TextView)listCategory.findViewById(android.R.id.text1)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
    			}
    			else {
    				listCategory.setVisibility(View.GONE);	
    			}
    		} else {
    			listCategory.setVisibility(View.VISIBLE);
    			((TextView)listCategory.findViewById(android.R.id.text1)).setText(category);
    			((TextView)listCategory.findViewById(android.R.id.text1)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
    		}
    	}
    }

    /**
     * Change the myplan icon of a list item to the on or off drawable.
     *
     * @param imageView
     * @param isMyPlan
     */
    private void setMyPlanIcon(ImageView imageView, boolean isMyPlan) {
        if (isMyPlan)
            imageView.setImageResource(myplanOnDrawableResource);
        else
            imageView.setImageResource(myplanOffDrawableResource);
    }


    /**
     * Converts the section value that is displayed.  The original value is common for all the items in the section.
     *
     * @param sectionValue
     * @return
     */
    protected String convertSectionValue(String sectionValue) {
        // Identity here; both the current and previous values pass through it before comparison,
        // so an override changes where headers split as well as their text.
        return sectionValue;
    }

    public void setDisplaySection(boolean display, String column) {
        this.displaySection = display;
        sectionColumnName = column;
        if (getCursor() != null){
            // With display off or no column, sectionColumnIndex keeps its old value, but
            // configureSectionForItem also checks displaySection, so no header appears.
            if (display && !TextUtils.isEmpty(column)) {
                this.sectionColumnIndex = this.getCursor().getColumnIndex(column);
            }
            myPlanColumnIndex = this.getCursor().getColumnIndex(EntityColumns.MY_PLAN);
            // for the thumbnail image use EntityColumns.IMAGE_URL for news
            // else use the configured image URL column
            if (getQueryProvider() != null) {
            	// News lists take thumbnails from IMAGE_URL; all other lists use imageUrlColumn,
            	// which defaults to the full image URL column.
            	if (getQueryProvider().entity.toString().equalsIgnoreCase(DatabaseEntityAliases.EVENT_NEWS.toString())) {
            		thumbImageColumnIndex = this.getCursor().getColumnIndex(EntityColumns.IMAGE_URL);
            	}
            	else {
            		thumbImageColumnIndex = this.getCursor().getColumnIndex(imageUrlColumn);
            	}
            }
            else {
            	thumbImageColumnIndex = this.getCursor().getColumnIndex(imageUrlColumn);
            }
            documentsColumnIndex = this.getCursor().getColumnIndex(EntityColumns.DOCUMENTS);
            // Track columns are looked up by literal alias, so the query must project columns
            // named exactly trackColor and trackName.
            trackColorColumnIndex = this.getCursor().getColumnIndex("trackColor");
            trackNameColumnIndex = this.getCursor().getColumnIndex("trackName");
        } else {
            // Without a cursor every index becomes -1, so all column-based decorations turn off
            // until a cursor arrives.
            this.sectionColumnIndex = -1;
            myPlanColumnIndex = -1;
            thumbImageColumnIndex = -1;
            documentsColumnIndex = -1;
            trackColorColumnIndex = -1;
            trackNameColumnIndex = -1;
        }

    }
    
    @Override
	public void setQueryProvider(ListQueryProvider queryProvider) {
		// Needed before star clicks, booth rows and news thumbnail selection, since each
		// dereferences the provider's entity.
		this.queryProvider = queryProvider;
	}
	
	@Override
	public ListQueryProvider getQueryProvider() {
		return queryProvider;
	}
    
    public void setIsDocument(boolean isDocument) {
        this.isDocument = isDocument;
    }

    public boolean getIsDocument() {
        return this.isDocument;
    }

    public void setIsLocationListItem(boolean isLocationListItem) {
    	this.isLocationListItem = isLocationListItem;
    }

    public boolean getIsLocationListItem() {
    	return this.isLocationListItem;
    }

    public void setCellSwipeEnabled(boolean cellSwipeEnabled) {
        this.cellSwipeEnabled = cellSwipeEnabled;
    }

    public boolean isCellSwipeEnabled() {
        return cellSwipeEnabled;
    }

    /**
     * Set the section value for this adapter. The value is read from the
     * column set for the setDisplaySection method of this adapter.
     * 
     * @param section
     */
    public void setSectionValue(String section) {
    	// Called during binding by configureSectionForItem, so a value set from outside is
    	// overwritten as rows are drawn.
    	this.sectionValue = section;
    }
    
    /**
     * Get the section value set by calling the setSectionValue method.
     * 
     * @return
     */
    public String getSectionValue() {
    	return this.sectionValue;
    }
    
    /**
     * Set the scroll section value in milliseconds.
     * 
     * @param millis
     */
    public void setScrollSectionInMillis(long millis){
        this.scrollSectionInMillis = millis;
    }
    
    public long getScrollSectionInMillis(){
        return this.scrollSectionInMillis;
    }

    public void setOnViewListener(OnViewListener onViewListener) {
    	this.onViewListener = onViewListener;
    }
    
    public OnViewListener getOnViewListener() {
    	return this.onViewListener;
    }

    /**
     * Enables the bottom row text (booth location) of list items.
     * @param displayRowBottom
     */
    public void setDisplayRowBottom(boolean displayRowBottom) {
        this.displayRowBottom = displayRowBottom;
    }

    /**
     * Set the value for no-image icon resource. If set (not zero) and the list item has no icon it will use this icon.
     *
     * @param defaultIconResourceId
     */
    public void setDefaultIconResourceId(int defaultIconResourceId) {
        // The image component receives this value only when it is first created, so later changes
        // affect only the local fallback path.
        this.defaultIconResourceId = defaultIconResourceId;
    }

    public ImageServiceActivityComponent getActivityComponent() {
        return activityComponent;
    }

    /**
     * Sets the URL column for the icon for the current list fragment.
     *
     * @param imageUrlColumn
     */
    public void setImageUrlColumn(String imageUrlColumn) {
        // Takes effect at the next setDisplaySection or changeCursor, when thumbImageColumnIndex
        // is resolved again.
        this.imageUrlColumn = imageUrlColumn;
    }

    public void setStarInListEnabled(boolean isStarInListEnabled) {
    	this.isStarInListEnabled = isStarInListEnabled;
    }

    public boolean isStarInListEnabled() {
    	return isStarInListEnabled;
    }

    public interface OnViewListener {
    	/**
    	 * Called at the end of a successful getView with the decorated row, so listeners can make
    	 * final per-row changes.
    	 */
    	public void onGetView(int position, View view);
    };
}
