/*
 * Turns entity names from configuration, or menu item ids, into a DatabaseEntityAliases value,
 * then builds the SQL pieces a list query needs for that alias. Each alias maps to a generated
 * EntityColumns.Entities constant, and that constant's name is used as the table name. The
 * sort-order methods build ORDER BY fragments from those table names and column constants.
 * getSectionColumnFromFilterType gives the column to group list sections by, to match the
 * favorites sort orders. All methods are static and hold no state; the only outside input is the
 * event configuration flag read by getSessionSortOrder on each call.
 */
package com.meldavo.database;

import com.meldavo.R;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.listview.FavoritesFilterItem;

/**
 * Helper class to translated strings into database entities. The purpose of this class is to translate entity names as found in configuration
 * and translate them into the exact database entity name needed to construct a database query from the database provider.
 * 
 */
public class DatabaseEntityHelper {

    /**
     * Enum with all the entity aliases we provide to configuration. Used to extract detailed data for a database entry from the database
     * query.
     * 
     */
    public enum DatabaseEntityAliases {
        /**
         * Not every constant can come out of the resolvers: the string resolver folds
         * SESSION_RELATED, PEOPLE, SESSION_LOCATION and BOOTH_LOCATION into other constants, so
         * these only arise when code names them directly.
         */
        NONE, SESSION, SESSION_RELATED, DOCUMENT, PRODUCT, PRODUCT_SPECIAL, BOOTH, PERSON, PEOPLE, MODERATOR, RELATED_MODERATORS, TRACK, BOOTH_LOCATION, SESSION_LOCATION, EVENT_NEWS, EVENT, TYPE, MAP, MORE_TAB, SESSION_TYPE, VERSION, LOCATION, PRODUCT_CATEGORY, CONTACT_DETAIL, ANNOTATION, SOCIAL_MEDIA, NODE, EDGE,
        /**
         * MY_FAVORITES_ONLY, MY_NOTES_ONLY, MY_NOTES_FAVORITES and MY_FAVORITES have no case in
         * resolveEntity, so getTableName returns null for them, and no sort-order method handles
         * them.
         */
        TOP_SPONSOR, MY_FAVORITES_ONLY, MY_NOTES_ONLY, MY_NOTES_FAVORITES, MY_FAVORITES, MAP_ANNOTATION, BRAND, LISTS
    }

    /**
     * Method to resolve a string which was added in configuration into a database entity someone can use in a database query.
     * 
     * @param entityNameRef local name of entity as used in configuration
     * @return matching alias of the database entity
     */
    public static DatabaseEntityAliases resolveToDatabaseEntity(String entityNameRef) {
        // Stays NONE when no spelling below matches, so unknown names do not throw. A null
        // argument does throw, because equalsIgnoreCase is called on it.
        DatabaseEntityAliases entity = DatabaseEntityAliases.NONE;

        // Matching ignores case, so "News", "NEWS" and "event_news" all give EVENT_NEWS; only the
        // listed spellings are accepted, with no trimming.
        if (entityNameRef.equalsIgnoreCase("news") || entityNameRef.equalsIgnoreCase("event_news")) {
            entity = DatabaseEntityAliases.EVENT_NEWS;
        } else if (entityNameRef.equalsIgnoreCase("booth") || entityNameRef.equalsIgnoreCase("booths")) {
            entity = DatabaseEntityAliases.BOOTH;
        } else if (entityNameRef.equalsIgnoreCase("map") || entityNameRef.equalsIgnoreCase("maps")) {
            entity = DatabaseEntityAliases.MAP;
        } else if (entityNameRef.equalsIgnoreCase("product") || entityNameRef.equalsIgnoreCase("products")) {
            entity = DatabaseEntityAliases.PRODUCT;
        } else if (entityNameRef.equalsIgnoreCase("document") || entityNameRef.equalsIgnoreCase("documents")) {
            entity = DatabaseEntityAliases.DOCUMENT;
        } else if (entityNameRef.equalsIgnoreCase("session") || entityNameRef.equalsIgnoreCase("sessions") || entityNameRef.equalsIgnoreCase("session_related")) {
            entity = DatabaseEntityAliases.SESSION;
        } else if (entityNameRef.equalsIgnoreCase("person") || entityNameRef.equalsIgnoreCase("people")) {
            entity = DatabaseEntityAliases.PERSON;
        } else if (entityNameRef.equalsIgnoreCase("moderator") || entityNameRef.equalsIgnoreCase("moderators")) {
            entity = DatabaseEntityAliases.MODERATOR;
        } else if (entityNameRef.equalsIgnoreCase("track") || entityNameRef.equalsIgnoreCase("tracks")) {
            entity = DatabaseEntityAliases.TRACK;
        } else if (entityNameRef.equalsIgnoreCase("more_tab") || entityNameRef.equalsIgnoreCase("more_tab_item") || entityNameRef.equalsIgnoreCase("more_tab_items") || entityNameRef.equalsIgnoreCase("moretabitems")) {
            entity = DatabaseEntityAliases.MORE_TAB;
        } else if (entityNameRef.equalsIgnoreCase("session_type")) {
            entity = DatabaseEntityAliases.SESSION_TYPE;
        } else if (entityNameRef.equalsIgnoreCase("top_sponsor") || entityNameRef.equalsIgnoreCase("top_sponsors")) {
            entity = DatabaseEntityAliases.TOP_SPONSOR;
        } else if (entityNameRef.equalsIgnoreCase("location") || entityNameRef.equalsIgnoreCase("locations") || entityNameRef.equalsIgnoreCase("session_location") || entityNameRef.equalsIgnoreCase("booth_location")) {
            entity = DatabaseEntityAliases.LOCATION;
        } else if (entityNameRef.equalsIgnoreCase("list") || entityNameRef.equalsIgnoreCase("lists")) {
            entity = DatabaseEntityAliases.LISTS;
        } else if (entityNameRef.equalsIgnoreCase("category") || entityNameRef.equalsIgnoreCase("product_category") || entityNameRef.equalsIgnoreCase("product_categories") || entityNameRef.equalsIgnoreCase("productcategories")
                || entityNameRef.equalsIgnoreCase("categories")) {
            entity = DatabaseEntityAliases.PRODUCT_CATEGORY;
        }

        return entity;
    }

    /**
     * Maps a navigation menu item id to an alias. Unlike the string overload it has no NONE
     * result: any id not listed throws.
     */
    public static DatabaseEntityAliases resolveToDatabaseEntity(int id) {
        DatabaseEntityAliases entity = DatabaseEntityAliases.NONE;

        if (id == R.id.menu_section_your_event_sessions) {
            entity = DatabaseEntityAliases.SESSION;
        } else if (id == R.id.menu_section_your_event_speakers || id == R.id.menu_section_meg_persons) {
            entity = DatabaseEntityAliases.PERSON;
        } else if (id == R.id.menu_section_your_event_exhibitors || id == R.id.menu_section_your_event_top_sponsors) {
            entity = DatabaseEntityAliases.BOOTH;
        } else if (id == R.id.menu_section_your_event_products) {
            entity = DatabaseEntityAliases.PRODUCT;
        } else if (id == R.id.menu_section_your_event_documents) {
            entity = DatabaseEntityAliases.DOCUMENT;
        } else if (id == R.id.menu_section_your_event_categories) {
            entity = DatabaseEntityAliases.PRODUCT_CATEGORY;
        } else {
            // Signals an unmapped id with a NullPointerException carrying the id in its message,
            // so callers catching IllegalArgumentException will not see it.
            throw new NullPointerException("ResolveToDatabaseEntity: error entity not found for input " + id);
        }
        return entity;
    }

    /**
     * Converts a {@link DatabaseEntityAliases} to a {@link com.meldavo.database.generated.EntityColumns.Entities}.
     * 
     * @param alias alias to convert
     * @return the same entity but converted type
     */
    public static EntityColumns.Entities resolveEntity(DatabaseEntityAliases alias) {
        // Returns null for NONE and the four MY_* constants, which reach the default branch; a
        // null alias throws when the switch reads it.
        EntityColumns.Entities entity = null;
        switch (alias) {
        // Several aliases share one table: LOCATION, SESSION_LOCATION and MAP all read the
        // LOCATION entity, while BOOTH_LOCATION keeps its own.
        case LOCATION:
        case SESSION_LOCATION:
        case MAP:
            entity = EntityColumns.Entities.LOCATION;
            break;
        case BOOTH_LOCATION:
            entity = EntityColumns.Entities.BOOTH_LOCATION;
            break;
        case PRODUCT:
        case PRODUCT_SPECIAL:
            entity = EntityColumns.Entities.PRODUCT;
            break;
        case PERSON:
        case PEOPLE:
        // RELATED_MODERATORS reads the PERSON table, whereas MODERATOR has its own entity.
        case RELATED_MODERATORS:
            entity = EntityColumns.Entities.PERSON;
            break;
        case BOOTH:
        case TOP_SPONSOR:
            entity = EntityColumns.Entities.BOOTH;
            break;
        case LISTS:
            entity = EntityColumns.Entities.LISTS;
            break;
        case MODERATOR:
            entity = EntityColumns.Entities.MODERATOR;
            break;
        case SESSION:
        case SESSION_RELATED:
        // TYPE and SESSION_TYPE have no table of their own and read SESSION.
        case TYPE:
        case SESSION_TYPE:
            entity = EntityColumns.Entities.SESSION;
            break;
        case EVENT:
            entity = EntityColumns.Entities.EVENT;
            break;
        case DOCUMENT:
            entity = EntityColumns.Entities.DOCUMENT;
            break;
        case TRACK:
            entity = EntityColumns.Entities.TRACK;
            break;
        case EVENT_NEWS:
            entity = EntityColumns.Entities.EVENT_NEWS;
            break;
        case MORE_TAB:
            entity = EntityColumns.Entities.MORE_TAB;
            break;
        case VERSION:
            entity = EntityColumns.Entities.VERSION;
            break;
        case PRODUCT_CATEGORY:
            entity = EntityColumns.Entities.PRODUCT_CATEGORY;
            break;
        case CONTACT_DETAIL:
            entity = EntityColumns.Entities.CONTACT_DETAIL;
            break;
        case ANNOTATION:
            entity = EntityColumns.Entities.ANNOTATION;
            break;
        case SOCIAL_MEDIA:
            entity = EntityColumns.Entities.SOCIAL_MEDIA;
            break;
        case NODE:
            entity = EntityColumns.Entities.NODE;
            break;
        case EDGE:
            entity = EntityColumns.Entities.EDGE;
            break;
        case MAP_ANNOTATION:
            entity = EntityColumns.Entities.MAP_ANNOTATION;
            break;
        case BRAND:
            entity = EntityColumns.Entities.BRAND;
            break;
        default:
            break;
        }
        return entity;
    }

    /**
     * Get the database entity name as we need it in a database query. Uses {@link DatabaseEntityAliases} we used to store the alias the
     * developer chooses in app configuration.
     * 
     * @param alias alias to get table name for
     * @return name of the table
     */
    public static String getTableName(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        // The table name is the constant's enum name, so for example TOP_SPONSOR gives "BOOTH" and
        // PRODUCT_SPECIAL gives "PRODUCT". Unmapped aliases yield null, and callers that
        // concatenate the result would then produce the text "null".
        EntityColumns.Entities entity = resolveEntity(alias);
        String tableName = null;
        if (entity != null) {
            tableName = entity.name();
        }
        return tableName;
    }

    /**
     * Get the session sort order, by title or by location depending on the event configuration.
     * 
     * @return the ORDER BY string
     */
    public static String getSessionSortOrder() {
        // Both orders sort first by start time and differ only in the tie-break. Two sessions at
        // the same start, "Alpha" with ROW_BOTTOM "B" and "Beta" with ROW_BOTTOM "A", list Alpha
        // first under title order and Beta first under the other. upper() makes each text
        // comparison ignore case.
        String order_by_title =
                EntityColumns.Entities.SESSION + "." + EntityColumns.START_TIME_EPOCH + " ASC, " + "upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.TITLE + ") ASC," + "upper(" + EntityColumns.Entities.SESSION + "."
                        + EntityColumns.ROW_BOTTOM + ") ASC";
        String order_by_location =
                EntityColumns.Entities.SESSION + "." + EntityColumns.START_TIME_EPOCH + " ASC, " + "upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.ROW_BOTTOM + ") ASC," + "upper(" + EntityColumns.Entities.SESSION + "."
                        + EntityColumns.TITLE + ") ASC";
        // The configuration flag is read on every call, so a change takes effect on the next query
        // built.
        return CurrentEventConfigurationProvider.isSessionOrderByTitleEnabled() ? order_by_title : order_by_location;
    }

    /**
     * Get a default sort order on the entity to use in the database query to answer the database provider call for this entity.
     * 
     * @param alias alias to get sort order for
     * @return the sort order used in the database query
     */
    public static String getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        // Returns null for any alias without a case, for example EVENT_NEWS, MORE_TAB, MODERATOR
        // or LISTS, meaning no ORDER BY text is supplied.
        String sort = null;
        switch (alias) {
        case BOOTH:
        case TOP_SPONSOR:
            sort =
                    EntityColumns.Entities.BOOTH + "." + EntityColumns.FIRST_LETTER + " ASC, " + EntityColumns.Entities.BOOTH + "." + EntityColumns.TITLE + " COLLATE NOCASE ASC";
            break;
        case BRAND:
            sort = EntityColumns.Entities.BRAND + "." + EntityColumns.NAME + " ASC";
            break;
        case BOOTH_LOCATION:
            // Uses upper() rather than a numeric cast, so booth numbers compare as text: "10"
            // sorts before "9".
            sort = "upper(" + getTableName(DatabaseEntityAliases.BOOTH_LOCATION) + "." + EntityColumns.BOOTH_NUMBER + ") ASC ";
            break;
        case PERSON:
        case PEOPLE:
            sort =
                    "upper(" + getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.FIRST_LETTER + ") ASC, " + "upper(" + getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.LAST_NAME + ") ASC ";
            break;
        case DOCUMENT:
            sort = "upper(" + getTableName(DatabaseEntityAliases.DOCUMENT) + "." + EntityColumns.FIRST_LETTER + ") ASC";
            break;
        case TYPE:
            // TYPE resolves to the SESSION table, so this sorts sessions by their type column.
            sort = getTableName(DatabaseEntityAliases.TYPE) + "." + EntityColumns.SESSION.SESSION_TYPE + " ASC";
            break;
        case SESSION:
            sort = getSessionSortOrder();
            break;
        case SESSION_RELATED:
            sort = getSessionSortOrder();
            break;
        case TRACK:
            // The track_order column name is written as a literal rather than taken from
            // EntityColumns. The title key has no direction, which SQL treats as ascending.
            sort = getTableName(DatabaseEntityAliases.TRACK) + "." + "track_order ASC, " + getTableName(DatabaseEntityAliases.TRACK) + "." + EntityColumns.TITLE;
            break;
        case PRODUCT:
            sort = "upper(" + getTableName(DatabaseEntityAliases.PRODUCT) + "." + EntityColumns.TITLE + ") ASC";
            break;
        case PRODUCT_SPECIAL:
            // Premium products come first (DESC), then ascending title; PRODUCT_SPECIAL resolves
            // to the PRODUCT table.
            sort =
                    getTableName(DatabaseEntityAliases.PRODUCT_SPECIAL) + "." + EntityColumns.PREMIUM + " DESC, " + getTableName(DatabaseEntityAliases.PRODUCT_SPECIAL) + "." + EntityColumns.TITLE + " ASC ";
            break;
        case MAP:
        case LOCATION:
        case SESSION_LOCATION:
            // Multiplying MAPFLOOR by 1 makes SQL compare it as a number, so floors "2" and "10"
            // sort 2 then 10 instead of the text order "10" then "2". All three aliases use the
            // MAP table name, which resolves to LOCATION.
            sort = getTableName(DatabaseEntityAliases.MAP) + "." + EntityColumns.MAPFLOOR + " * 1, " + getTableName(DatabaseEntityAliases.MAP) + "." + EntityColumns.LOWER_SHORT + " ASC";
            break;
        case PRODUCT_CATEGORY:
            // The title column is not prefixed with a table here, unlike the other cases.
            sort = EntityColumns.TITLE + " ASC";
            break;
        default:
            break;
        }

        if (sort == null)
            sort = null;

        return sort;
    }

    /**
     * Get sortorder for filter type for my favorites screen
     * 
     * @param alias alias entity
     * @param filterType filter type selected
     * @return sortorder for entity and filtertype
     */
    public static String getFavoritesFilterSortOrder(DatabaseEntityAliases alias, FavoritesFilterItem.FavoritesFilterType filterType) {
        // Returns null when filterType is null or the alias has no case, even for aliases that
        // getSortOrder would handle.
        String sort = null;
        if (filterType != null) {
            switch (alias) {
            case BOOTH:
                String boothFirstLetter = EntityColumns.Entities.BOOTH + "." + EntityColumns.FIRST_LETTER;
                String boothTitle = EntityColumns.Entities.BOOTH + "." + EntityColumns.TITLE;
                // The base booth order, kept when the filter type is none of the three checked
                // below.
                sort = boothFirstLetter + " ASC, " + boothTitle + " COLLATE NOCASE ASC";

                if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION)) {
                    String boothLocationTitle = EntityColumns.Entities.BOOTH + "." + EntityColumns.LOCATION_TITLE;
                    // The first key, "X IS NULL OR X = '' OR X = '*'", evaluates to 0 or 1.
                    // Sorting ascending puts booths with a real location first and those with a
                    // null, empty or "*" location last; the second key then orders by location
                    // title. For example "Hall A", NULL and "*" sort as Hall A, then the other
                    // two.
                    sort = String.format("%s IS NULL OR %s  = '' OR %s = '*', %s", boothLocationTitle, boothLocationTitle, boothLocationTitle, boothLocationTitle);
                } else if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_CATEGORY)) {
                    String boothFirstProductCategory = EntityColumns.Entities.BOOTH + "." + EntityColumns.FIRST_PRODUCT_CATEGORY;
                    sort = String.format("%s  IS NULL OR %s = '' OR %s = '*', %s", boothFirstProductCategory, boothFirstProductCategory, boothFirstProductCategory, boothFirstProductCategory);
                } else if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_TRACK)) {
                    String boothTrackTitle = EntityColumns.Entities.BOOTH + "." + EntityColumns.TRACK_TITLE;
                    sort = String.format("%s  IS NULL OR %s = '' OR %s = '*', %s", boothTrackTitle, boothTrackTitle, boothTrackTitle, boothTrackTitle);
                }

                break;
            case PERSON:
            case PEOPLE:
                sort =
                        "upper(" + getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.FIRST_LETTER + ") ASC, " + "upper(" + getTableName(DatabaseEntityAliases.PERSON) + "." + EntityColumns.LAST_NAME + ") ASC ";
                break;
            case DOCUMENT:
                sort = "upper(" + getTableName(DatabaseEntityAliases.DOCUMENT) + "." + EntityColumns.FIRST_LETTER + ") ASC";
                break;
            case SESSION:
            case SESSION_RELATED:
                // Same text as the title-first order in getSessionSortOrder, but it is used here
                // whatever the configuration flag says.
                sort =
                        EntityColumns.Entities.SESSION + "." + EntityColumns.START_TIME_EPOCH + " ASC, " + "upper(" + EntityColumns.Entities.SESSION + "." + EntityColumns.TITLE + ") ASC," + "upper(" + EntityColumns.Entities.SESSION + "."
                                + EntityColumns.ROW_BOTTOM + ") ASC";
                if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION)) {
                    String sessionLocation = EntityColumns.Entities.SESSION + "." + EntityColumns.LOCATION_TITLE;

                    // Prepends the blank-location flag and the location title to the base order,
                    // so sessions are grouped by location and keep start-time and title order
                    // within each group.
                    sort = sessionLocation + " IS NULL OR " + sessionLocation + " ='' OR " + sessionLocation + " = '*', " + sessionLocation + ", " + sort;
                } else if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_TRACK)) {
                    String sessionTrackTitle = EntityColumns.Entities.SESSION + "." + EntityColumns.TRACK_TITLE;

                    // Same layout as the location case, keyed on track title; for BY_CATEGORY
                    // sessions fall back to the base order.
                    sort = sessionTrackTitle + " IS NULL OR " + sessionTrackTitle + " ='' OR " + sessionTrackTitle + " = '*', " + sessionTrackTitle + ", " + sort;
                }

                break;
            case PRODUCT:
                sort = "upper(" + getTableName(DatabaseEntityAliases.PRODUCT) + "." + EntityColumns.TITLE + ") ASC";
                break;
            default:
                break;
            }
        }

        return sort;
    }

    /**
     * Returns an unqualified column name for section grouping. For booths, people, documents and
     * sessions it is the column getFavoritesFilterSortOrder orders by first (after the blank-value
     * flag), so rows sharing a value come out together. A null filterType or an unhandled alias
     * gives FIRST_LETTER.
     */
    public static String getSectionColumnFromFilterType(DatabaseEntityAliases alias, FavoritesFilterItem.FavoritesFilterType filterType) {
        String sectionColumn = EntityColumns.FIRST_LETTER;
        if (filterType != null) {
            switch (alias) {
            case BOOTH:
                sectionColumn = EntityColumns.FIRST_LETTER;

                // Booths are the only alias with a category grouping; the filter types not checked
                // keep FIRST_LETTER.
                if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION))
                    sectionColumn = EntityColumns.LOCATION_TITLE;
                else if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_CATEGORY))
                    sectionColumn = EntityColumns.FIRST_PRODUCT_CATEGORY;
                else if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_TRACK))
                    sectionColumn = EntityColumns.TRACK_TITLE;
                break;
            case PERSON:
            case PEOPLE:
                sectionColumn = EntityColumns.FIRST_LETTER;
                break;
            case DOCUMENT:
                sectionColumn = EntityColumns.FIRST_LETTER;
                break;
            case SESSION:
            case SESSION_RELATED:
                // Sessions group by start time by default, including for BY_CATEGORY, which has no
                // session branch below.
                sectionColumn = EntityColumns.START_TIME_EPOCH;

                if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_LOCATION))
                    sectionColumn = EntityColumns.LOCATION_TITLE;
                else if (filterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_TRACK))
                    sectionColumn = EntityColumns.TRACK_TITLE;
                break;
            case PRODUCT:
                sectionColumn = EntityColumns.FIRST_LETTER;
                break;
            default:
                break;
            }
        }

        return sectionColumn;
    }

}
