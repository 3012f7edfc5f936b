package com.meldavo.detailview;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.listview.ListViewFragment.ListQueryProvider;
import com.meldavo.utils.Utils;

public class DetailViewSectionQueryFactory {
/**
 * Determine correct query and entity to return given the detail fragment section name. This
 * method should be updated when more detail view section are needed in the app.
 *
 * @param section The detail view section
 * @param meglink The meglink.
 * @return        A query provider for the specific detail section.
 */
public static ListQueryProvider getQueryForDetailViewSection(String section, String meglink) {
  DatabaseEntityAliases alias = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
  // The uuid is escaped once here and every builder below inlines it inside single quotes; for
  // example a value of ab'c becomes ab''c, which SQL reads back as ab'c.
  String uuid = escapeSqlStringContent(Utils.getUuidFromDetailViewMeglink(meglink));

  // The image_title section deliberately shares the title query; it loads the same row filtered on
  // a non-empty title.
  if (section.equals("image_title")) {
    return getQueryProviderForTitleSection(alias, uuid);
  } else if (section.equals("image")) {
    return getQueryProviderForImageSection(alias, uuid);
  } else if (section.equals("title")) {
    return getQueryProviderForTitleSection(alias, uuid);
  } else if (section.equals("description")) {
    return getQueryProviderForDescriptionSection(alias, uuid);
  } else if (section.equals("contact_details")) {
    return getQueryProviderForContactDetailsSection(alias, uuid);
  } else if (section.equals("related_sessions")) {
    return getQueryProviderForRelatedSessionsSection(alias, uuid);
  } else if (section.equals("related_people")) {
    return getQueryProviderForRelatedPeopleSection(alias, uuid);
  } else if (section.equals("contact_person")) {
    return getQueryProviderForContactPersonSection(alias, uuid);
  } else if (section.equals("related_companies")) {
    return getQueryProviderForRelatedCompaniesSection(alias, uuid);
  } else if (section.equals("brands")) {
    return getQueryProviderForBrandsSection(alias, uuid);
  } else if (section.equals("related_documents")) {
    return getQueryProviderForRelatedDocumentsSection(alias, uuid);
  } else if (section.equals("related_products")) {
    // Related products are looked up only by booth, so the alias is not needed; the uuid is
    // expected to be a booth uuid.
    return getQueryProviderForRelatedProductsSection(uuid);
  } else if (section.equals("locations")) {
    return getQueryProviderForLocationSection(alias, uuid);
  } else if (section.equals("related_categories")) {
    return getQueryProviderForRelatedCategoriesSection(alias, uuid);
  }
  // An unrecognised section name yields null, so callers must handle a missing provider.
  return null;
}

/**
 * Double single quotes so the value can be placed inside a quoted SQL string literal.
 *
 * @param value The raw value.
 * @return      The value with single quotes doubled, or null if value is null.
 */
private static String escapeSqlStringContent(String value) {
  // Null passes through unchanged; concatenating it later produces the text null inside the
  // quotes.
  return value == null ? null : value.replace("'", "''");
}

/**
 * Create data provider for title section.
 *
 * @param alias The contentprovider alias for the section - should be updated for new detail types.
 * @param uuid  The uuid of the row to load.
 * @return      A query provider for the specific detail section.
 */
private static ListQueryProvider getQueryProviderForTitleSection(DatabaseEntityAliases alias,
                                                             String uuid) {
  String uuidFilterString = EntityColumns.UUID + " = '" + uuid + "'";
  String filterString = null;

  ListQueryProvider provider = new ListQueryProvider();
  provider.entity = alias;

  // Aliases not listed here get no extra filter, so the row is matched on uuid alone.
  switch (alias) {
    case MORE_TAB:
    case PRODUCT:
    case SESSION:
    case BOOTH:
      filterString = EntityColumns.TITLE + " is not null" + " and " + EntityColumns.TITLE + " is not ''";
      break;
    case PERSON:
      filterString = EntityColumns.FULL_NAME + " is not null" + " and " + EntityColumns.FULL_NAME + " is not ''";
      break;
    case LOCATION:
      filterString = EntityColumns.DETAIL_TITLE + " is not null" + " and " + EntityColumns.DETAIL_TITLE + " is not ''";
      break;
  }
  // The title filter is only appended when the alias defines a title column; otherwise the uuid
  // filter stands alone.
  if (filterString != null) {
    provider.query = uuidFilterString.concat(" and ").concat(filterString);
  } else {
    provider.query = uuidFilterString;
  }
  provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);
  return provider;
}

/**
 * Create data provider for image section.
 *
 * @param alias The contentprovider alias for the section - should be updated for new detail types.
 * @param uuid  The uuid of the row to load.
 * @return      A query provider for the specific detail section.
 */
private static ListQueryProvider getQueryProviderForImageSection(DatabaseEntityAliases alias,
                                                                 String uuid) {
  String uuidFilterString = EntityColumns.UUID + " = '" + uuid + "'";
  String filterString = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL + " is not null" + " and " + EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL + " is not ''";

  ListQueryProvider provider = new ListQueryProvider();
  provider.entity = alias;
  // Every alias first gets the detail image url filter; the switch below may replace it.
  provider.query = uuidFilterString.concat(" and ").concat(filterString);
  provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);

  // For the more tab the image url filter is replaced by a non-empty value filter, not combined
  // with it.
  switch (alias) {
    case MORE_TAB:
      filterString = EntityColumns.MORE_TAB.VALUE + " is not null" + " and " + EntityColumns.MORE_TAB.VALUE + " is not ''";
      provider.query = uuidFilterString.concat(" and ").concat(filterString);
      break;
    default:
      break;
  }
  return provider;
}

/**
 * Create data provider for related people section.
 *
 * @param alias The contentprovider alias for the section - should be updated for new detail types.
 * @param uuid  The uuid of the row to load.
 * @return      A query provider for data in a column list.
 */
private static ListQueryProvider getQueryProviderForRelatedPeopleSection(DatabaseEntityAliases alias,
                                                                     String uuid) {
  final DatabaseEntityAliases peopleEntity = DatabaseEntityAliases.PERSON;
  final String peopleTableName = DatabaseEntityHelper.getTableName(peopleEntity);
  final DatabaseEntityAliases moderatorEntity = DatabaseEntityAliases.MODERATOR;
  // In this query we want to select moderatorEntity.CATEGORY in order to
  // display the moderator category with the grouping.
  ListQueryProvider provider = new ListQueryProvider();
  // The moderator category is projected alongside all person columns so it can serve as the
  // grouping column.
  provider.projection = new String[] {peopleEntity + ".*", moderatorEntity + "." + ((EntityColumns.MODERATOR) null).CATEGORY};
  provider.entity = alias;
  final String joinIn = " join " + peopleTableName;
  // The moderator join is restricted to the session uuid in its on clause, so only moderators of
  // this session take part.
  final String joinOn = " join " + moderatorEntity + " on " + moderatorEntity + "." +
                        ((EntityColumns.MODERATOR) null).SESSIONUUID + " = '" + uuid + "'";
  provider.join = joinIn + joinOn;

  final String selectionUuid   = alias + "." + EntityColumns.UUID + " = '" + uuid + "'";
  // This links each person to a moderator row of the session, producing one row per moderator
  // assignment.
  final String sessionSelection = peopleEntity + "." + ((EntityColumns.PERSON) null).UUID + " = " + moderatorEntity + "." + ((EntityColumns.MODERATOR) null).PERSON;
  provider.query = selectionUuid + " and " + sessionSelection;
  // We will be using the category as section column name in order to use the grouping.
  provider.sectionColumnName = EntityColumns.CATEGORY;
  provider.filterColumn = EntityColumns.NAME;

  return provider;
}

/**
 * Create data provider for related sessions section.
 *
 * @param alias The contentprovider alias for the section - should be updated for new detail types.
 * @param uuid  The uuid of the row to load.
 * @return      A query provider for data in a column list.
 */
private static ListQueryProvider getQueryProviderForRelatedSessionsSection(DatabaseEntityAliases alias,
                                                                       String uuid) {
  final DatabaseEntityAliases sessionEntity = DatabaseEntityAliases.SESSION;
  final DatabaseEntityAliases trackEntity = DatabaseEntityAliases.TRACK;
  final String trackNameSelect = trackEntity + "." + EntityColumns.TRACK.SHORT_TITLE + " as " + "trackName";
  final String trackColorSelect = trackEntity + "." + EntityColumns.TRACK.COLOR + " as " + "trackColor";
  final String selectionUuid   = alias + "." + EntityColumns.UUID + " = '" + uuid + "'";
  final String joinSession = sessionEntity + "." + EntityColumns.SESSION.TRACK_UUID + " = " + trackEntity + "." + EntityColumns.TRACK.UUID;
  // A left join keeps sessions without a track; trackName and trackColor are then null.
  final String joinTrack = " left join " + trackEntity + " on " + joinSession;

  ListQueryProvider provider = new ListQueryProvider();
  provider.projection = new String[] {sessionEntity + ".*", trackNameSelect, trackColorSelect};
  provider.entity = alias;
  // This default sort order is replaced in the moderator-based cases below.
  provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);

  // Aliases not handled here leave join and query unset, so the provider carries no filter.
  switch (alias) {
    case BOOTH: {
      final String joinOn = alias + "." + ((EntityColumns.BOOTH) null).UUID + " = " + sessionEntity + "." + EntityColumns.SESSION.SPONSORED_BY;
      final String sessionJoinOn = " join " + sessionEntity + " on " + joinOn;
      provider.join = sessionJoinOn + " " + joinTrack;
      provider.query = selectionUuid;
      break;
    }
    case PERSON:{
      // For a person the query runs against the moderator entity, selecting sessions where the
      // person is a moderator.
      provider.entity = DatabaseEntityAliases.MODERATOR;
      final String selectionUuidModerator   = DatabaseEntityAliases.MODERATOR + "." + ((EntityColumns.MODERATOR) null).PERSON + " = '" + uuid + "'";
      final String joinOn = DatabaseEntityAliases.MODERATOR + "." + ((EntityColumns.MODERATOR) null).SESSIONUUID + " = " + sessionEntity + "." + EntityColumns.SESSION.UUID;
      final String moderatorJoinOn = " join " + sessionEntity + " on " + joinOn;
      provider.join = moderatorJoinOn + " " + joinTrack;
      provider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.MODERATOR);
      provider.query = selectionUuidModerator;
      break;
    }
    case SESSION:
    case SESSION_RELATED:
      // fall through.
      provider.join = joinTrack;
      // Sessions and related sessions list their child sessions, matched by the parent column.
      provider.query = alias + "." + EntityColumns.PARENT + " = '" + uuid + "'";
      break;
    case LOCATION: {
      final String joinOn = alias + "." + ((EntityColumns.LOCATION) null).UUID + " = " + sessionEntity + "." + EntityColumns.SESSION.LOCATION;
      final String sessionJoinOn = " join " + sessionEntity + " on " + joinOn;
      provider.join = sessionJoinOn + " " + joinTrack;
      // Show subsessions in location if the config is enabled.
      if (CurrentEventConfigurationProvider.isShowSubsessionsInLocationEnabled()) {
        // The match is a substring test, so a location column holding several uuids still matches;
        // with the flag on, child sessions are included because no parent filter is added.
        provider.query = EntityColumns.SESSION.LOCATION + " like '%" + uuid + "%'"; //TODO: need a more explicit solution.
      } else {
        // Here only top-level sessions match: rows with a parent are excluded so child sessions
        // are not listed twice under the location.
        provider.query = EntityColumns.SESSION.LOCATION + " like '%" + uuid + "%' and " + EntityColumns.SESSION.PARENT + " is null";
      }
      break;
    }
    case SESSION_LOCATION: {
      final String joinOn = alias + "." + ((EntityColumns.LOCATION) null).UUID + " = " + sessionEntity + "." + EntityColumns.SESSION.LOCATION;
      final String sessionJoinOn = " join " + sessionEntity + " on " + joinOn;
      provider.join = sessionJoinOn + " " + joinTrack;
      // Show subsessions in location if the config is enabled.
      if (CurrentEventConfigurationProvider.isShowSubsessionsInLocationEnabled()) {
        provider.query = EntityColumns.SESSION.LOCATION + " like '%" + uuid + "%'"; //TODO: need a more explicit solution.
      } else {
        provider.query = EntityColumns.SESSION.LOCATION + " like '%" + uuid + "%' and " + EntityColumns.SESSION.PARENT + " is null";
      }
      break;
    }
    case RELATED_MODERATORS: {
      // Same as the person case: sessions are found through moderator rows that reference the
      // person uuid.
      provider.entity = DatabaseEntityAliases.MODERATOR;
      final String selectionUuidModerator   = DatabaseEntityAliases.MODERATOR + "." + ((EntityColumns.MODERATOR) null).PERSON + " = '" + uuid + "'";
      final String joinOn = DatabaseEntityAliases.MODERATOR + "." + ((EntityColumns.MODERATOR) null).SESSIONUUID + " = " + sessionEntity + "." + EntityColumns.SESSION.UUID;
      final String moderatorJoinOn = " join " + sessionEntity + " on " + joinOn;
      provider.join = moderatorJoinOn + " " + joinTrack;
      provider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.MODERATOR);
      provider.query = selectionUuidModerator;
      break;
    }
  }
  return provider;
}

/**
 * Create data provider for related companies section.
 *
 * @param alias The contentprovider alias for the section - should be updated for new detail types.
 * @param uuid  The uuid of the row to load.
 * @return      A query provider for data in a column list.
 */
private static ListQueryProvider getQueryProviderForRelatedCompaniesSection(DatabaseEntityAliases alias,
                                                                        String uuid) {
  final DatabaseEntityAliases boothEntity = DatabaseEntityAliases.BOOTH;
  final DatabaseEntityAliases trackEntity = DatabaseEntityAliases.TRACK;
  final String trackNameSelect = trackEntity + "." + EntityColumns.TRACK.SHORT_TITLE + " as " + "trackName";
  final String trackColorSelect = trackEntity + "." + EntityColumns.TRACK.COLOR + " as " + "trackColor";
  String uuidFilterString = alias + "." + EntityColumns.UUID + " = '" + uuid + "'";
  // joinOn stays null for aliases other than session and product, and the join text then contains
  // the literal null.
  String joinOn = null;

  ListQueryProvider provider = new ListQueryProvider();
  provider.projection = new String[] {boothEntity + ".*", trackNameSelect, trackColorSelect};
  provider.entity = alias;
  final String joinTrack = boothEntity + "." + ((EntityColumns.BOOTH) null).TRACK_UUID + " = " + trackEntity + "." + EntityColumns.TRACK.UUID;
  // A left join keeps booths without a track; the track columns are then null.
  final String joinTrackOn = " left join " + trackEntity + " on " + joinTrack;

  // For a session the booth is the sponsor; for a product it is the booth that owns the product.
  switch (alias) {
    case SESSION: {
      joinOn = boothEntity + "." + ((EntityColumns.BOOTH) null).UUID + " = " + alias + "." + EntityColumns.SESSION.SPONSORED_BY;
      break;
    }
    case PRODUCT: {
      joinOn = alias + "." + EntityColumns.PRODUCT.BOOTH + " = " + boothEntity + "." + ((EntityColumns.BOOTH) null).UUID;
      break;
    }
  }

  final String joinBoothOn = " join " + boothEntity + " on " + joinOn;
  provider.join = joinBoothOn + " " + joinTrackOn;
  provider.query = uuidFilterString;
  provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);

  return provider;
}

/**
 * Create data provider for related product categories section.
 *
 * @param alias The contentprovider alias for the section - should be updated for new detail types.
 * @param uuid  The uuid of the row to load.
 * @return      A query provider for data in a column list.
 */
private static ListQueryProvider getQueryProviderForRelatedCategoriesSection(DatabaseEntityAliases alias,
                                                                         String uuid) {
  String aliasTableName = DatabaseEntityHelper.getTableName(alias);
  final DatabaseEntityAliases relatedEntity = DatabaseEntityAliases.PRODUCT_CATEGORY;
  final String relatedTableName = DatabaseEntityHelper.getTableName(relatedEntity);

  final String selection = alias + "." + EntityColumns.UUID + " = '" + uuid + "'";
  // The join matches when the category uuid occurs anywhere inside the product categories text, so
  // a column holding several uuids joins one row per contained category.
  final String category = aliasTableName + "." + ((EntityColumns.BOOTH) null).PRODUCTCATEGORIES + " like '%' || "+ DatabaseEntityAliases.PRODUCT_CATEGORY + "." + EntityColumns.UUID + " || '%' ";
  final String selectionJoin = " join " + relatedTableName + " on " + category;

  ListQueryProvider provider = new ListQueryProvider();
  provider.projection = new String[] {relatedEntity + ".*"};
  provider.entity = alias;
  provider.join = selectionJoin;
  provider.filterColumn = EntityColumns.NAME;
  provider.query = selection;
  provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);

  return provider;
}

/**
 * Create data provider for related documents section.
 *
 * @param alias The contentprovider alias for the section - should be updated for new detail types.
 * @param uuid  The uuid of the row to load.
 * @return      A query provider for data in a column list.
 */
private static ListQueryProvider getQueryProviderForRelatedDocumentsSection(DatabaseEntityAliases alias,
                                                                        String uuid) {
  String aliasTableName = DatabaseEntityHelper.getTableName(alias);
  final DatabaseEntityAliases relatedEntity = DatabaseEntityAliases.DOCUMENT;
  final String relatedTableName = DatabaseEntityHelper.getTableName(relatedEntity);

  final String selection = alias + "." + EntityColumns.UUID + " = '" + uuid + "'";
  // Same substring join as for categories: each document whose uuid occurs inside the documents
  // text of the row yields one joined row.
  final String documentsJoinCondition = aliasTableName + "." + ((EntityColumns.BOOTH) null).DOCUMENTS + " like '%' || "+ DatabaseEntityAliases.DOCUMENT + "." + EntityColumns.UUID + " || '%' ";
  final String selectionJoin = " join " + relatedTableName + " on " + documentsJoinCondition;

  ListQueryProvider provider = new ListQueryProvider();
  provider.projection = new String[] {relatedEntity + ".*"};
  provider.entity = alias;
  provider.join = selectionJoin;
  provider.filterColumn = EntityColumns.NAME;
  provider.query = selection;
  provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);

  return provider;
}

/**
 * Create data provider for brands section.
 *
 * @param alias The contentprovider alias for the section - should be updated for new detail types.
 * @param uuid  The uuid of the row to load.
 * @return      A query provider for data in a column list.
 */
private static ListQueryProvider getQueryProviderForBrandsSection(DatabaseEntityAliases alias,
                                                              String uuid) {
  String aliasTableName = DatabaseEntityHelper.getTableName(alias);
  final DatabaseEntityAliases relatedEntity = DatabaseEntityAliases.BRAND;
  final String relatedTableName = DatabaseEntityHelper.getTableName(relatedEntity);

  final String selection = alias + "." + EntityColumns.UUID + " = '" + uuid + "'";
  // Same substring join: each brand whose uuid occurs inside the brands text of the row yields one
  // joined row.
  final String brandsJoinCondition = aliasTableName + "." + ((EntityColumns.BOOTH) null).BRANDS + " like '%' || "+ DatabaseEntityAliases.BRAND + "." + EntityColumns.UUID + " || '%' ";
  final String selectionJoin = " join " + relatedTableName + " on " + brandsJoinCondition;

  ListQueryProvider provider = new ListQueryProvider();
  provider.projection = new String[] {relatedEntity + ".*"};
  provider.entity = alias;
  provider.join = selectionJoin;
  provider.filterColumn = EntityColumns.NAME;
  provider.query = selection;
  provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);

  return provider;
}

/**
 * Create data provider for contact person section.
 *
 * @param alias The contentprovider alias for the section - should be updated for new detail types.
 * @param uuid  The uuid of the row to load.
 * @return      A query provider for the specific detail section.
 */
private static ListQueryProvider getQueryProviderForContactPersonSection(DatabaseEntityAliases alias,
                                                                     String uuid) {
  final DatabaseEntityAliases peopleEntity = DatabaseEntityAliases.PERSON;
  String uuidFilterString = alias + "." + EntityColumns.UUID + " = '" + uuid + "'";
  // The person row is linked through the contact person column of the alias row, so at most the
  // referenced person is returned.
  String filterString = alias + "." + ((EntityColumns.BOOTH) null).CONTACT_PERSON + " = " + peopleEntity + "." + ((EntityColumns.PERSON) null).UUID;

  ListQueryProvider provider = new ListQueryProvider();
  provider.projection = new String[] {peopleEntity + ".*"};
  provider.entity = alias;
  provider.join = " join " + peopleEntity;
  provider.query = uuidFilterString.concat(" and ").concat(filterString);
  provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);
  return provider;
}

/**
 * Create data provider for related products section.
 *
 * @param uuid  The uuid of the row to load.
 * @return      A query provider for data in a column list.
 */
private static ListQueryProvider getQueryProviderForRelatedProductsSection(String uuid
) {
  ListQueryProvider provider = new ListQueryProvider();
  provider.entity = DatabaseEntityAliases.PRODUCT;
  // Query for products related to a company - booth is the way we connect the two.
  provider.query = EntityColumns.PRODUCT.BOOTH + " ='" + uuid + "'";
  provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);

  return provider;
}

/**
 * Create data provider for description section.
 *
 * @param alias The contentprovider alias for the section - should be updated for new detail types.
 * @param uuid  The uuid of the row to load.
 * @return      A query provider for data in a column list.
 */
private static ListQueryProvider getQueryProviderForDescriptionSection(DatabaseEntityAliases alias,
                                                                   String uuid) {
  String uuidFilterString = EntityColumns.UUID + " = '" + uuid + "'";
  String filterString = EntityColumns.DESCRIPTION + " is not null" + " and " + EntityColumns.DESCRIPTION + " is not ''";

  ListQueryProvider provider = new ListQueryProvider();
  provider.entity = alias;
  provider.query = uuidFilterString.concat(" and ").concat(filterString);
  provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);

  return provider;
}

/**
 * Create data provider for locations section.
 *
 * @param alias The contentprovider alias for the section - should be updated for new detail types.
 * @param uuid  The uuid of the row to load.
 * @return      A query provider for data in a column list.
 */
private static ListQueryProvider getQueryProviderForLocationSection(DatabaseEntityAliases alias,
                                                                String uuid) {
  final DatabaseEntityAliases locationEntity = DatabaseEntityAliases.LOCATION;

  ListQueryProvider provider = new ListQueryProvider();
  // This plain location join is the default; the product case replaces it with a chained
  // booth-location join.
  provider.join = " join " + locationEntity;
  provider.entity = alias;

  // Aliases not handled here have no projection or query, so only the join is applied.
  switch (alias) {
    case BOOTH:
      final DatabaseEntityAliases boothLocationEntity = DatabaseEntityAliases.BOOTH_LOCATION;
      // Override projection to select needed columns.
      provider.projection = new String[] {locationEntity + ".*" + ", "
                            + boothLocationEntity + "." + EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER + ", " +
                            boothLocationEntity + "." + EntityColumns.BOOTH_LOCATION.ANNOTATION };
      // Booth locations are matched by booth uuid, giving one row per location the booth occupies
      // with its booth number and annotation.
      String uuidFilterString = boothLocationEntity + "." + EntityColumns.BOOTH + " = '" + uuid + "'";
      // The query entity becomes booth location, so the sort order below follows that entity.
      provider.entity = boothLocationEntity;

      String join = boothLocationEntity + "." + EntityColumns.BOOTH_LOCATION.LOCATION + " = " + locationEntity + "." + ((EntityColumns.LOCATION) null).UUID;
      provider.query = uuidFilterString.concat(" and ").concat(join);
      break;
    case SESSION:
      // The alias is mapped back to its database entity through its table name so columns are
      // qualified with that entity.
      final DatabaseEntityAliases sessionEntity = DatabaseEntityHelper.resolveToDatabaseEntity(DatabaseEntityHelper.getTableName(alias));
      // Override projection to select needed columns.
      provider.projection = new String[] {locationEntity + ".*"};
      uuidFilterString = sessionEntity + "." + EntityColumns.UUID + " = '" + uuid + "'";
      provider.entity = sessionEntity;

      join = sessionEntity + "." + EntityColumns.SESSION.LOCATION + " = " + locationEntity + "." + ((EntityColumns.LOCATION) null).UUID;
      provider.query = uuidFilterString.concat(" and ").concat(join);
      break;
    case SESSION_RELATED:
      final DatabaseEntityAliases relatedEntity = DatabaseEntityHelper.resolveToDatabaseEntity(DatabaseEntityHelper.getTableName(alias));
      // Override projection to select needed columns.
      provider.projection = new String[] {locationEntity + ".*"};
      uuidFilterString = relatedEntity + "." + EntityColumns.UUID + " = '" + uuid + "'";
      provider.entity = relatedEntity;

      join = relatedEntity + "." + EntityColumns.SESSION.LOCATION + " = " + locationEntity + "." + ((EntityColumns.LOCATION) null).UUID;
      provider.query = uuidFilterString.concat(" and ").concat(join);
      break;
    case PRODUCT:
      final DatabaseEntityAliases bootLocation = DatabaseEntityAliases.BOOTH_LOCATION;
      // Override projection to select needed columns.
      provider.projection = new String[] {locationEntity + ".*" + ", "
                            + bootLocation + "." + EntityColumns.BOOTH_LOCATION.BOOTH_NUMBER};
      // Products reach locations in two steps: product to booth location by booth, then booth
      // location to location.
      final String joinBoothLocation = bootLocation + "." + EntityColumns.BOOTH_LOCATION.BOOTH + " = " + alias + "." + EntityColumns.PRODUCT.BOOTH;
      final String joinBoothLocationOn = " join " + bootLocation + " on " + joinBoothLocation;

      final String joinLocation = bootLocation + "." + EntityColumns.BOOTH_LOCATION.LOCATION + " = " + locationEntity + "." + ((EntityColumns.LOCATION) null).UUID;
      final String joinLocationOn = " join " + locationEntity + " on " + joinLocation;

      provider.join = joinBoothLocationOn + " " + joinLocationOn;
      uuidFilterString = alias + "." + EntityColumns.UUID + " = '" + uuid + "'";
      provider.query = uuidFilterString;
      break;
  }
  // The sort order is taken after the switch because several cases change the entity.
  provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);

  return provider;
}

/**
 * Create data provider for contact detail section.
 *
 * @param alias The contentprovider alias for the section - should be updated for new detail types.
 * @param uuid  The uuid of the row to load.
 * @return      A query provider for the specific detail section.
 */
private static ListQueryProvider getQueryProviderForContactDetailsSection(DatabaseEntityAliases alias,
                                                                      String uuid) {
  final DatabaseEntityAliases contactDetailEntity = DatabaseEntityAliases.CONTACT_DETAIL;
  final String uuidFilterString = EntityColumns.UUID + " = '" + uuid + "'";

  // At least one of the address, website, phone or e-mail fields has to be non-empty.
  String filterString = " (length(" + EntityColumns.CONTACT_DETAIL.CITY + ") >0" + " or length(" + EntityColumns.CONTACT_DETAIL.COUNTRY + ") >0" + " or length(" + EntityColumns.CONTACT_DETAIL.ZIP + ") >0" + " or length(" + EntityColumns.CONTACT_DETAIL.ADDRESS + ") >0" + " or length(" + EntityColumns.CONTACT_DETAIL.WEBSITE + ") >0" +  " or length(" + EntityColumns.CONTACT_DETAIL.PHONE + ") >0" + " or length(" + EntityColumns.CONTACT_DETAIL.EMAIL + ") >0)";

  ListQueryProvider provider = new ListQueryProvider();
  // Contact details are their own entity; the uuid filter matches a contact detail row with the
  // same uuid as the item.
  provider.entity = contactDetailEntity;

  switch (alias) {
    case PRODUCT:
      final String selection = alias + "." + EntityColumns.UUID + " = '" + uuid + "'";
      // For a product, the contact detail row is the one whose uuid equals the product's booth.
      final String joinContactDetail = alias + "." + EntityColumns.PRODUCT.BOOTH + " = " + contactDetailEntity + "." + EntityColumns.CONTACT_DETAIL.UUID;
      final String joinContactDetailOn = " join " + alias + " on " + joinContactDetail;

      provider.join = joinContactDetailOn;
      provider.query = selection.concat(" and ").concat(filterString);
      break;
    // Booths and people share the uuid with their contact detail row, so filtering on uuid is
    // enough.
    case BOOTH:
      // fall-through.
    case PERSON:
      provider.query = uuidFilterString.concat(" and ").concat(filterString);
      break;
    case MORE_TAB:
      provider.entity = DatabaseEntityAliases.MORE_TAB;
      // The more tab checks only phone, email and website, all on its own row.
      filterString = " (length(" + EntityColumns.MORE_TAB.PHONE + ") >0" + " or  length(" + EntityColumns.MORE_TAB.EMAIL + ") >0" +  "  or  length(" + EntityColumns.CONTACT_DETAIL.WEBSITE + ") >0)";
      provider.query = uuidFilterString.concat(" and ").concat(filterString);
      break;
  }
  provider.sortOrder = DatabaseEntityHelper.getSortOrder(provider.entity);

  return provider;
}

}
