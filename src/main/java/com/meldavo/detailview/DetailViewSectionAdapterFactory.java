/*
 * Builds the adapters that fill each block of an entity's detail screen.
 * getDetailViewSectionAdapter maps a section key to a list builder. Each list builder takes a base
 * adapter from AdapterFactory, usually through relatedEntitySection, and rewrites its
 * ListQueryProvider's selection, join and projection. That SQL is built from the entity alias and
 * UUID parsed out of the meglink, and the adapter is then tagged with the entity it lists. Header
 * builders (title, image, description, contact details) construct adapters directly from a layout
 * plus column-to-view arrays and store the meglink on them.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.database.generated.EntityColumns.Entities;
import com.meldavo.detailview.sections.ContactDetailsSectionAdapter;
import com.meldavo.detailview.sections.DescriptionInTextViewSectionAdapter;
import com.meldavo.detailview.sections.DescriptionSectionAdapter;
import com.meldavo.detailview.sections.ImageSectionAdapter;
import com.meldavo.detailview.sections.ImageTitleSectionAdapter;
import com.meldavo.detailview.sections.TitleSectionAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.listview.ListViewFragment.ListQueryProvider;
import com.meldavo.utils.Utils;

/**
 * Factory class for preparing adapters for detail view section blocks
 * 
 * 
 */
public class DetailViewSectionAdapterFactory {

	/**
	 * Matches the key case-insensitively, so "Related_Sessions" selects the sessions builder.
	 * Unmatched keys return null, including IMAGE_TITLE, IMAGE, TITLE, DESCRIPTION and
	 * CONTACT_DETAILS, which are served by the public builders further down. A null sectionTitle
	 * throws NullPointerException at the first comparison.
	 */
	public static MegCursorAdapter getDetailViewSectionAdapter(Context context,
			String sectionTitle, String meglink) {
		if (sectionTitle.equalsIgnoreCase(DetailViewSections.RELATED_PRODUCTS)) {
			return getRelatedProductsSectionAdapter(context);
		} else if (sectionTitle.equalsIgnoreCase(DetailViewSections.CONTACT_PERSON)) {
			return getContactPersonSectionAdapter(context, meglink);
		} else if (sectionTitle.equalsIgnoreCase(DetailViewSections.BRANDS)) {
			return getBrandsSectionAdapter(context);
		} else if (sectionTitle.equalsIgnoreCase(DetailViewSections.RELATED_DOCUMENTS)) {
			return getRelatedDocumentsSectionAdapter(context);
		} else if (sectionTitle.equalsIgnoreCase(DetailViewSections.RELATED_CATEGORIES)) {
			return getRelatedCategoriesSectionAdapter(context, meglink);
		} else if (sectionTitle.equalsIgnoreCase(DetailViewSections.RELATED_COMPANIES)) {
			return getRelatedCompaniesSectionAdapter(context, meglink);
		} else if (sectionTitle.equalsIgnoreCase(DetailViewSections.RELATED_SESSIONS)) {
			return getRelatedSessionsSectionAdapter(context, meglink);
		} else if (sectionTitle.equalsIgnoreCase(DetailViewSections.RELATED_PEOPLE)) {
			return getRelatedPeopleSectionAdapter(context, meglink);
		} else if (sectionTitle.equalsIgnoreCase(DetailViewSections.LOCATIONS)) {
			return getLocationsSectionAdapter(context, meglink);
		}
		return null;
	}

	/**
	 * Prepare cursor adapter for locations section
	 * 
	 * @param context
	 * @param meglink
	 *            - meglink to detail view page
	 * @return
	 */
	private static CustomSimpleCursorAdapter getLocationsSectionAdapter(Context context, String meglink) {
		// The root entity decides which location alias is listed. Switching on a null alias throws
		// NullPointerException.
		DatabaseEntityAliases rootEntity = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
		CustomSimpleCursorAdapter adapter = null;
		// Any root other than SESSION, SESSION_RELATED, BOOTH or PRODUCT leaves adapter null, and
		// the method returns null. Products reuse the booth location alias.
		switch (rootEntity) {
		case SESSION_RELATED:
		case SESSION:
			adapter = relatedEntitySection(context, DatabaseEntityAliases.SESSION_LOCATION, null);
			adapter.setDetailSectionEntity(DatabaseEntityAliases.SESSION_LOCATION);
			break;
		case BOOTH:
			adapter = relatedEntitySection(context, DatabaseEntityAliases.BOOTH_LOCATION, null);
			adapter.setDetailSectionEntity(DatabaseEntityAliases.BOOTH_LOCATION);
			break;
		case PRODUCT:
			adapter = relatedEntitySection(context, DatabaseEntityAliases.BOOTH_LOCATION, null);
			adapter.setDetailSectionEntity(DatabaseEntityAliases.BOOTH_LOCATION);
			break;
		}

		// The guard is needed because adapter is still null for unlisted roots.
		if (adapter != null) {
			adapter.setIsLocationListItem(true);
		}

		return adapter;
	}
	
	/**
	 * Prepare cursor adapter for people section
	 * 
	 * @param context
	 * @param meglink
	 *            - meglink to detail view page
	 * @return
	 */
	private static CustomSimpleCursorAdapter getRelatedPeopleSectionAdapter(Context context, String meglink) {
		// The UUID is escaped before being placed between single quotes below, so a quote inside
		// it cannot end the literal.
		String rootEntityUuid = escapeSqlLiteral(Utils.getUuidFromDetailViewMeglink(meglink));
		DatabaseEntityAliases rootEntity = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
		CustomSimpleCursorAdapter adapter;
		ListQueryProvider queryProvider;
		switch (rootEntity) {
		case SESSION:
		case SESSION_RELATED:
			// Selects moderators whose session UUID equals the detail page's UUID.
			String query = DatabaseEntityAliases.MODERATOR + "." + EntityColumns.SESSIONUUID + " = " + "'"
					+ rootEntityUuid + "'";
			adapter = relatedEntitySection(context, DatabaseEntityAliases.RELATED_MODERATORS, query);
			queryProvider = adapter.getQueryProvider();
			adapter.setDisplaySection(true, queryProvider.sectionColumnName);
			break;
		case BOOTH:
			String boothSelection = DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID + " = " + "'" + rootEntityUuid + "'";
			adapter = relatedEntitySection(context, DatabaseEntityAliases.PERSON, boothSelection);
			queryProvider = adapter.getQueryProvider();
			// The inner join pairs each person with a booth whose contact-person column holds that
			// person's UUID. Combined with the booth UUID selection, this yields only the contact
			// person of the shown booth.
			queryProvider.join = " join " + DatabaseEntityAliases.BOOTH + "  on " + DatabaseEntityAliases.BOOTH + "."
					+ EntityColumns.CONTACT_PERSON + " = " + DatabaseEntityAliases.PERSON + "." + EntityColumns.UUID;
			break;
		default:
			return null;
		}

		// Every branch that does not return assigns both adapter and queryProvider, so both are
		// set by the time these shared steps run.
		adapter.setDisplaySection(true, queryProvider.sectionColumnName);
		adapter.setQueryProvider(queryProvider);
		adapter.setDetailSectionEntity(DatabaseEntityAliases.PERSON);
		return adapter;
	}

	/**
	 * Lists sessions related to the detail page's entity. The filter column depends on the root:
	 * parent, sponsor, moderator or location.
	 */
	private static CustomSimpleCursorAdapter getRelatedSessionsSectionAdapter(Context context, String meglink) {
		String rootEntityUuid = escapeSqlLiteral(Utils.getUuidFromDetailViewMeglink(meglink));
		DatabaseEntityAliases rootEntity = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);

		// Rows are grouped into sections by session start time.
		CustomSimpleCursorAdapter adapter = relatedEntitySection(context, DatabaseEntityAliases.SESSION_RELATED, null);
		adapter.setDisplaySection(true, EntityColumns.SESSION.START_TIME_EPOCH);
		ListQueryProvider queryProvider = adapter.getQueryProvider();
		switch (rootEntity) {
		case SESSION:
		case SESSION_RELATED:
			// The match is a substring match on the parent column. For UUID abc the selection is
			// PARENT like '%abc%', which matches any value containing abc.
			queryProvider.query = EntityColumns.SESSION.PARENT + " like " + "'%" + rootEntityUuid + "%'";
			break;
		case BOOTH:
			// Sponsor is compared by exact equality, unlike the substring matches used for the
			// other roots.
			queryProvider.query = EntityColumns.SESSION.SPONSORED_BY + "=" + "'" + rootEntityUuid + "'";
			break;
		case PERSON:
		case RELATED_MODERATORS:
			queryProvider.query = EntityColumns.SESSION.MODERATOR + " like " + "'%" + rootEntityUuid + "%'";
			break;
		case LOCATION:
		case SESSION_LOCATION:
			// The event configuration decides whether subsessions also appear. Without the flag,
			// the added "is null" test keeps only sessions that have no parent.
			if (CurrentEventConfigurationProvider.isShowSubsessionsInLocationEnabled()) {
				queryProvider.query = EntityColumns.SESSION.LOCATION + " like " + "'%" + rootEntityUuid
						+ "%'";
			} else {
				// only top-level sessions at this location
				queryProvider.query = EntityColumns.SESSION.LOCATION + " like " + "'%" + rootEntityUuid + "%' and "
						+ EntityColumns.SESSION.PARENT + " is null";
			}
			break;
		// For other roots the query stays null, as set by relatedEntitySection, so this method
		// adds no filter.
		default:
			break;
		}

		adapter.setQueryProvider(queryProvider);

		// Whether list rows show a star comes from the event configuration.
		adapter.setStarInListEnabled(CurrentEventConfigurationProvider.isShowStarInListEnabled());
		adapter.setDetailSectionEntity(DatabaseEntityAliases.SESSION);
		return adapter;
	}

	/**
	 * Prepare cursor adapter for companies section
	 * 
	 * @param context
	 * @param meglink
	 *            - meglink to detail view page
	 * @return
	 */
	private static CustomSimpleCursorAdapter getRelatedCompaniesSectionAdapter(Context context, String meglink) {
		String rootEntityUuid = escapeSqlLiteral(Utils.getUuidFromDetailViewMeglink(meglink));
		DatabaseEntityAliases rootEntity = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
		// Lists booths linked to a product, or the booth sponsoring a session. Any other root
		// returns null.
		CustomSimpleCursorAdapter adapter = relatedEntitySection(context, DatabaseEntityAliases.BOOTH, null);
		ListQueryProvider queryProvider = adapter.getQueryProvider();

		switch (rootEntity) {
		case PRODUCT_SPECIAL:
		case PRODUCT:
			String trackTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);
			String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
			String productTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PRODUCT);

			// The left join on track keeps booths that have no track. The inner join on product
			// keeps only booths that own a product. BOOTH fields are read through a null cast;
			// they are static, so Java resolves them by type and no dereference happens.
			queryProvider.join = " left join " + trackTable + " on " + trackTable + "." + EntityColumns.TRACK.UUID
					+ " = " + boothTable + "." + ((EntityColumns.BOOTH) null).TRACK_UUID + " join " + productTable + " on "
					+ productTable + "." + EntityColumns.PRODUCT.BOOTH + " = " + boothTable + "."
					+ ((EntityColumns.BOOTH) null).UUID;
			// Restricting to one product UUID leaves the booth or booths owning that product.
			queryProvider.query = productTable + "." + EntityColumns.PRODUCT.UUID + " = " + "'" + rootEntityUuid + "'";
			break;
		case SESSION_RELATED:
		case SESSION:
			// The projection is cleared before the session join is added.
			queryProvider.projection = null;
			// Joins sessions whose sponsored-by column equals the booth UUID. The selection then
			// keeps only the shown session.
			queryProvider.join = " join " + DatabaseEntityAliases.SESSION + " on " + DatabaseEntityAliases.SESSION + "."
					+ EntityColumns.SPONSORED_BY + " = " + DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID;
			queryProvider.query = DatabaseEntityAliases.SESSION + "." + EntityColumns.UUID + " = " + "'"
					+ rootEntityUuid + "'";
			break;
		default:
			return null;
		}

		adapter.setQueryProvider(queryProvider);
		adapter.setDetailSectionEntity(DatabaseEntityAliases.BOOTH);
		return adapter;
	}

	/**
	 * Prepare cursor adapter for categories section
	 * 
	 * @param context
	 * @param meglink
	 *            - meglink to detail view page
	 * @return
	 */
	private static CustomSimpleCursorAdapter getRelatedCategoriesSectionAdapter(Context context, String meglink) {
		String rootEntityUuid = escapeSqlLiteral(Utils.getUuidFromDetailViewMeglink(meglink));
		// Selects categories whose booths column contains the page UUID as a substring. The root
		// entity is not checked, so any meglink UUID is used.
		String query = EntityColumns.BOOTHS + " like " + "'%" + rootEntityUuid + "%'";
		CustomSimpleCursorAdapter categoryAdapter = relatedEntitySection(context,
				DatabaseEntityAliases.PRODUCT_CATEGORY, query);
		categoryAdapter.setDetailSectionEntity(DatabaseEntityAliases.PRODUCT_CATEGORY);
		return categoryAdapter;
	}

	/**
	 * Prepare cursor adapter for documents section
	 * 
	 * @param context
	 * @return
	 */
	private static CustomSimpleCursorAdapter getRelatedDocumentsSectionAdapter(Context context) {
		// The Context is cast, so a Context that is not a FragmentActivity throws
		// ClassCastException. The query from AdapterFactory is left as it is.
		CustomSimpleCursorAdapter documentAdapter = AdapterFactory.adapterForId((FragmentActivity) context,
				DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT);
		// Marks rows as documents and tags the section entity.
		documentAdapter.setIsDocument(true);
		documentAdapter.setDetailSectionEntity(DatabaseEntityAliases.DOCUMENT);
		return documentAdapter;
	}

	/**
	 * Prepare cursor adapter for brands section
	 * 
	 * @param context
	 * @return
	 */
	private static CustomSimpleCursorAdapter getBrandsSectionAdapter(Context context) {
		// Unlike the other list builders, this returns the factory adapter without a section
		// entity tag.
		return AdapterFactory.adapterForId((FragmentActivity) context,
				DatabaseEntityHelper.DatabaseEntityAliases.BRAND);
	}

	/**
	 * Prepare cursor adapter for contact person section
	 * 
	 * @param context
	 * @param meglink
	 *            - meglink to detail view page
	 * @return
	 */
	private static CustomSimpleCursorAdapter getContactPersonSectionAdapter(Context context, String meglink) {
		// Follows the same session and booth logic as getRelatedPeopleSectionAdapter. Other roots
		// return null.
		DatabaseEntityAliases rootEntity = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
		String rootEntityUuid = escapeSqlLiteral(Utils.getUuidFromDetailViewMeglink(meglink));
		CustomSimpleCursorAdapter adapter;
		ListQueryProvider queryProvider;
		switch (rootEntity) {
		case SESSION_RELATED:
		case SESSION:
			String query = DatabaseEntityAliases.MODERATOR + "." + EntityColumns.SESSIONUUID + " = " + "'"
					+ rootEntityUuid + "'";
			adapter = relatedEntitySection(context, DatabaseEntityAliases.RELATED_MODERATORS, query);
			queryProvider = adapter.getQueryProvider();
			adapter.setDisplaySection(true, queryProvider.sectionColumnName);
			break;
		case BOOTH:
			String boothSelection = DatabaseEntityAliases.BOOTH + "." + EntityColumns.UUID + " = " + "'" + rootEntityUuid + "'";
			adapter = relatedEntitySection(context, DatabaseEntityAliases.PERSON, boothSelection);
			queryProvider = adapter.getQueryProvider();
			queryProvider.join = " join " + DatabaseEntityAliases.BOOTH + "  on " + DatabaseEntityAliases.BOOTH + "."
					+ EntityColumns.CONTACT_PERSON + " = " + DatabaseEntityAliases.PERSON + "." + EntityColumns.UUID;
			break;
		default:
			return null;
		}

		adapter.setDisplaySection(true, queryProvider.sectionColumnName);
		adapter.setQueryProvider(queryProvider);
		adapter.setDetailSectionEntity(DatabaseEntityAliases.PERSON);
		return adapter;
	}

	/**
	 * The product adapter keeps the factory's own query; only the section entity is set.
	 */
	public static CustomSimpleCursorAdapter getRelatedProductsSectionAdapter(Context context) {
		CustomSimpleCursorAdapter productAdapter = AdapterFactory.adapterForId((FragmentActivity) context,
				DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT);
		productAdapter.setDetailSectionEntity(DatabaseEntityAliases.PRODUCT);
		return productAdapter;
	}

	/**
	 * Created with a null cursor and empty from/to arrays, so no columns are mapped here.
	 */
	public static DescriptionSectionAdapter getDescriptionInWebViewSectionAdapter(Context context) {
		return new DescriptionSectionAdapter(context,
				R.layout.detail_view_section_description_item, null, new String[] {}, new int[] {}, 0);
	}

	/**
	 * Same construction as the web view variant, but with the TextView description layout.
	 */
	public static DescriptionInTextViewSectionAdapter getDescriptionInTextViewSectionAdapter(Context context) {
		return new DescriptionInTextViewSectionAdapter(context,
				R.layout.detail_view_section_description_textview_item, null, new String[] {}, new int[] {}, 0);
	}

	/**
	 * Both the meglink and its resolved alias are handed over so the adapter can select which
	 * contact elements apply.
	 */
	public static ContactDetailsSectionAdapter getContactDetailsSection(Context context, String meglink) {
		ContactDetailsSectionAdapter contactDetailSection = new ContactDetailsSectionAdapter(context,
				R.layout.detail_view_contact_details_section_item, null, new String[] {}, new int[] {}, 0);

		DatabaseEntityAliases rootEntity = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);

		contactDetailSection.setMeglink(meglink);
		contactDetailSection.setContactDetailElements(rootEntity);

		return contactDetailSection;
	}

	/**
	 * The from and to arrays pair up by position: the first column goes to R.id.image and the
	 * second to R.id.title. Entities with no case keep both arrays empty, and a null entity throws
	 * NullPointerException at the switch.
	 */
	public static ImageTitleSectionAdapter getImageTitleSection(Context context, String meglink) {
		int layout = R.layout.detail_view_image_title_section_item;
		String[] from = new String[] {};
		int[] to = new int[] {};
		Entities entity = DatabaseEntityHelper.resolveEntity(Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink));
		switch (entity) {
		case MORE_TAB:
			from = new String[] { EntityColumns.MORE_TAB.VALUE, EntityColumns.TITLE };
			to = new int[] { R.id.image, R.id.title };
			break;
		case BOOTH:
			from = new String[] { EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE };
			to = new int[] { R.id.image, R.id.title };
			break;
		case LOCATION:
			// Locations bind DETAIL_TITLE instead of TITLE. The static field is read through a
			// null cast.
			from = new String[] { EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, ((EntityColumns.LOCATION) null).DETAIL_TITLE };
			to = new int[] { R.id.image, R.id.title };
			break;
		case PRODUCT:
			from = new String[] { EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE };
			to = new int[] { R.id.image, R.id.title };
			break;
		case SESSION:
			from = new String[] { EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, EntityColumns.TITLE };
			to = new int[] { R.id.image, R.id.title };
			break;
		case PERSON:
			// Persons bind three columns: image, full name as the title, and position into
			// R.id.title_bottom.
			from = new String[] { EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL, ((EntityColumns.PERSON) null).FULL_NAME,
					((EntityColumns.PERSON) null).POSITION };
			to = new int[] { R.id.image, R.id.title, R.id.title_bottom };
			break;
		}

		ImageTitleSectionAdapter adapter = new ImageTitleSectionAdapter(context, layout, null, from, to, 0);
		adapter.setMeglink(meglink);
		return adapter;
	}

	public static ImageSectionAdapter getImageSection(Context context, String meglink) {
		int layout = R.layout.detail_view_image_section_item;
		DatabaseEntityAliases rootEntity = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
		String[] from = new String[] { EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL };

		// MORE_TAB rows take their image from the VALUE column instead of the detail image URL. A
		// null alias throws NullPointerException on name().
		if (rootEntity.name().equalsIgnoreCase(DatabaseEntityAliases.MORE_TAB.name())) {
			from = new String[] { EntityColumns.MORE_TAB.VALUE };
		}
		int[] to = new int[] { R.id.image };

		ImageSectionAdapter adapter = new ImageSectionAdapter(context, layout, null, from, to, 0);
		adapter.setMeglink(meglink);
		return adapter;
	}

	/**
	 * Only SESSION gets its own layout. All other handled entities, and any entity without a case,
	 * use the common layout.
	 */
	public static TitleSectionAdapter getTitleSection(Context context, String meglink) {
		String[] from = new String[] {};
		int[] to = new int[] {};
		int layout = R.layout.detail_view_title_section_common_item;
		Entities entity = DatabaseEntityHelper.resolveEntity(Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink));
		switch (entity) {
		case MORE_TAB:
			layout = R.layout.detail_view_title_section_common_item;
			from = new String[] { EntityColumns.TITLE };
			to = new int[] { R.id.title };
			break;
		case BOOTH:
			layout = R.layout.detail_view_title_section_common_item;
			from = new String[] { EntityColumns.TITLE };
			to = new int[] { R.id.title };
			break;
		case LOCATION:
			layout = R.layout.detail_view_title_section_common_item;
			from = new String[] { ((EntityColumns.LOCATION) null).DETAIL_TITLE };
			to = new int[] { R.id.title };
			break;
		case PRODUCT:
			layout = R.layout.detail_view_title_section_common_item;
			from = new String[] { EntityColumns.TITLE };
			to = new int[] { R.id.title };
			break;
		case SESSION:
			layout = R.layout.detail_view_title_section_session_item;
			from = new String[] { EntityColumns.TITLE };
			to = new int[] { R.id.title };
			break;
		}

		TitleSectionAdapter adapter = new TitleSectionAdapter(context, layout, null, from, to, 0);
		adapter.setMeglink(meglink);

		return adapter;
	}

	/**
	 * Doubles each single quote, so ab'c becomes ab''c. String.valueOf turns a null value into the
	 * text null rather than throwing.
	 */
	private static String escapeSqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Creates the factory adapter for the alias and overwrites its query. A null query clears any
	 * selection the factory set.
	 */
	private static CustomSimpleCursorAdapter relatedEntitySection(Context context, DatabaseEntityAliases entityAlias,
			String query) {
		CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId((FragmentActivity) context, entityAlias);
		adapter.getQueryProvider().query = query;
		return adapter;
	}

	/**
	 * These keys are compared case-insensitively by getDetailViewSectionAdapter. The last five
	 * have no match there and return null from it.
	 */
	public interface DetailViewSections {
		public static final String CONTACT_PERSON = "contact_person";
		public static final String RELATED_SESSIONS = "related_sessions";
		public static final String RELATED_CATEGORIES = "related_categories";
		public static final String RELATED_COMPANIES = "related_companies";
		public static final String RELATED_DOCUMENTS = "related_documents";
		public static final String RELATED_PRODUCTS = "related_products";
		public static final String LOCATIONS = "locations";

		public static final String BRANDS = "brands";
		public static final String RELATED_PEOPLE = "related_people";

		public static final String IMAGE_TITLE = "image_title";
		public static final String IMAGE = "image";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String CONTACT_DETAILS = "contact_details";
	}
}
