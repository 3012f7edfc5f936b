/*
 * Supplies the database column-name strings for a set of entity tables. Each string is spelled
 * once as a top-level static field and then re-exposed per table through a nested class whose
 * fields copy that shared value. Code that builds queries can write SESSION.TITLE or PRODUCT.TITLE
 * and get the same string, "title", because both copy EntityColumns.TITLE. The Entities enum lists
 * the table kinds alphabetically, and all of its constants except SOCIAL_MEDIA share a name with a
 * nested class here. Nothing is computed; the only ordering is Java class initialization, which
 * initializes EntityColumns before any nested copy is read.
 */
package com.meldavo.database.generated;

/**
 * Every member is static, so the class serves only as a namespace. The fields are public static
 * String but not final, so they are not compile-time constants: each use reads the field at run
 * time, none can be a switch case label, and a nested class keeps whatever value it copied when it
 * was initialized.
 */
public class EntityColumns {
	
    /**
     * Nineteen nested classes copy this key column; VERSION, EDGE and ANDROID_METADATA do not.
     * Editing the literal therefore renames the key in all nineteen at once.
     */
    public static String _ID = "_id";
    /**
     * Eighteen nested classes copy this value; VERSION, MODERATOR, MAP_ANNOTATION and
     * ANDROID_METADATA do not. References to other rows use separate strings such as TRACK_UUID,
     * SESSIONUUID, BOOTHUUID or PARENT_UUID, never this one.
     */
    public static String UUID = "uuid";
    /**
     * Only ANDROID_METADATA copies this, and it is that class's single column.
     */
    public static String LOCALE = "locale";
    public static String TITLE = "title";
    /**
     * TITLE_SECONDARY and DESCRIPTION_SECONDARY are copied only by PRODUCT, where they are extra
     * columns beside title and description rather than other spellings of them.
     */
    public static String TITLE_SECONDARY = "title_secondary";
    
    public static String DESCRIPTION = "description";
    public static String DESCRIPTION_SECONDARY = "description_secondary";
    
    /**
     * SESSION and BOOTH each copy both TRACK_UUID and TRACK_TITLE, so their rows hold a track
     * title next to the track reference. TRACK itself uses the plain UUID and TITLE strings.
     */
    public static String TRACK_UUID = "track_uuid";
    public static String TRACK_TITLE = "track_title";
    /**
     * Copied only by TRACK.
     */
    public static String TRACK_ORDER = "track_order";
    public static String SHORT_TITLE = "short_title";
    public static String COLOR = "color";
    
    /**
     * SESSION and EVENT both copy this pair of columns, so changing either literal affects both
     * tables.
     */
    public static String START_TIME_EPOCH = "start_time_epoch";
    public static String END_TIME_EPOCH = "end_time_epoch";
    /**
     * The string "location" is a column in SESSION, EVENT, BOOTH, BOOTH_LOCATION and ANNOTATION.
     * The nested class LOCATION, by contrast, describes a table of its own, and Entities.LOCATION
     * is a third, unrelated name.
     */
    public static String LOCATION = "location";
    public static String LOCATION_TITLE = "location_title";
    /**
     * SESSION, MORE_TAB and BOOTH copy "type". SESSION also copies SESSION_TYPE, a different
     * column.
     */
    public static String TYPE = "type";
    
    /**
     * SESSION copies both MODERATOR and MODERATOR_TITLES as columns. The nested class MODERATOR is
     * a separate table that pairs a session uuid with a person.
     */
    public static String MODERATOR = "moderator";
    public static String MODERATOR_TITLES = "moderator_titles";
    /**
     * Spelled without an underscore, unlike TRACK_UUID or MAP_UUID. Only MODERATOR copies it, and
     * the literal has to match the stored column exactly.
     */
    public static String SESSIONUUID = "sessionuuid";
    public static String PERSON = "person";
    public static String CATEGORY = "category";
    
    /**
     * Plural "documents" is a column copied by SESSION, PRODUCT, PERSON and BOOTH. It has nothing
     * to do with the nested DOCUMENT class.
     */
    public static String DOCUMENTS = "documents";
    /**
     * Copied by SESSION, PRODUCT, PERSON, DOCUMENT and BOOTH.
     */
    public static String MY_PLAN = "my_plan";
    
    /**
     * BOOTHUUID and LOCATIONUUID are copied only by MAP_ANNOTATION. "locationuuid" differs from
     * LOCATION_UUID's "location_uuid", which NODE uses, so swapping the two names a different
     * column.
     */
    public static String BOOTHUUID = "boothuuid";
    public static String LOCATIONUUID = "locationuuid";
    /**
     * RAWX, RAWY, RAWWIDTH and RAWHEIGHT are copied together only by MAP_ANNOTATION, alongside
     * MAP_UUID.
     */
    public static String RAWX = "rawx";
    public static String RAWY = "rawy";
    public static String RAWWIDTH = "rawwidth";
    public static String RAWHEIGHT = "rawheight";
    public static String MAP_UUID = "map_uuid";
    
    /**
     * Copied only by MAP_ANNOTATION.
     */
    public static String CONTENTUUID = "contentuuid";
    
    /**
     * Only SESSION copies "parent". PRODUCT_CATEGORY and LOCATION instead copy PARENT_UUID, a
     * distinct string.
     */
    public static String PARENT = "parent";
    
    /**
     * SURVEY_LINK is copied by SESSION and PERSON. The other three link columns are copied only by
     * SESSION.
     */
    public static String SURVEY_LINK = "survey_link";
    public static String QUESTION_LINK = "question_link";
    public static String STREAMING_LINK = "streaming_link";
    public static String VOTING_LINK = "voting_link";
    
    /**
     * ROW_TOP and ROW_BOTTOM are copied by SESSION, PRODUCT, PRODUCT_CATEGORY, PERSON, DOCUMENT,
     * BOOTH and LOCATION. Only LOCATION adds ROW_MIDDLE.
     */
    public static String ROW_BOTTOM = "row_bottom";
    public static String ROW_TOP = "row_top";
    
    /**
     * Copied by SESSION, PRODUCT, DOCUMENT and BOOTH.
     */
    public static String RECOMMENDED = "recommended";
    
    /**
     * Copied only by SESSION. BOOTH uses TOP_SPONSOR, a separate column.
     */
    public static String SPONSORED_BY = "sponsored_by";
    
    /**
     * Seven nested classes copy this: SESSION, PRODUCT, PRODUCT_CATEGORY, PERSON, LOCATION,
     * DOCUMENT and BOOTH.
     */
    public static String FIRST_LETTER = "first_letter"; 
    
    /**
     * Copied by SESSION, PRODUCT and BOOTH.
     */
    public static String SHARING_CONTENT = "sharing_content";
    public static String SESSION_TYPE = "session_type";
    
    /**
     * The nested class VERSION shares this name. In an expression, EntityColumns.VERSION resolves
     * to this String field.
     */
    public static String VERSION = "version";
    
    // Fields related to Lists
    public static String ENTITY_TYPE = "entity_type";
    /**
     * LISTS copies ITEMS together with ENTITY_TYPE.
     */
    public static String ITEMS = "items";
    
    // Fields related to the Event table
    public static String NAME = "name";
    /**
     * EVENT copies NAME and SHORT_NAME. BRAND also copies NAME, next to its own TITLE column.
     */
    public static String SHORT_NAME = "short_name";
    public static String LANGUAGE = "language";
    /**
     * Copied only by EVENT, as a column beside LANGUAGE.
     */
    public static String LANGUAGE_SECONDARY = "language_secondary";
    public static String TIME_ZONE = "time_zone";
    /**
     * The three tips columns and DOCUMENT_OVERVIEW are copied only by EVENT.
     */
    public static String DOCUMENT_OVERVIEW = "document_overview";
    public static String DOCUMENT_TIPS = "document_tips";
    public static String SESSION_TIPS = "session_tips";
    public static String BOOTH_TIPS = "booth_tips";
    /**
     * Copied only by EVENT. It is a column, distinct from the PERSON table.
     */
    public static String PEOPLE = "people";
    
    // Fields related to Node
	public static String LABEL = "label";
	/**
	 * NODE and ANNOTATION both copy LABEL. NODE_TYPE and ANNOTATION_UUID are copied only by NODE.
	 */
	public static String NODE_TYPE = "node_type";
	public static String ANNOTATION_UUID = "annotation_uuid";
	/**
	 * "location_uuid" is the NODE column. MAP_ANNOTATION uses the underscore-free LOCATIONUUID
	 * instead.
	 */
	public static String LOCATION_UUID = "location_uuid";
	/**
	 * NODE copies both the normalized pair and the plain X and Y, so a row carries two coordinate
	 * forms in four separate columns.
	 */
	public static String X_NORMALIZED = "x_normalized";
	public static String Y_NORMALIZED = "y_normalized";    
	public static String X = "x";
	public static String Y = "y";
	
    // Field related to EDGE table
    public static String NODE_A = "node_a";
    /**
     * EDGE copies NODE_A, NODE_B and DISTANCE together with UUID, but it declares no _ID.
     */
    public static String NODE_B = "node_b";
    public static String DISTANCE = "distance";
    
    /**
     * UPPER, LOWER, their _SHORT forms, ROW_MIDDLE, DETAIL_TITLE and DISPLAY_AS_MAP are copied
     * only by LOCATION.
     */
    public static String UPPER = "upper";
    public static String LOWER = "lower";
    public static String UPPER_SHORT = "upper_short";
    public static String LOWER_SHORT = "lower_short";
    public static String ROW_MIDDLE = "row_middle";
    public static String DETAIL_TITLE = "detail_title";
    public static String DISPLAY_AS_MAP = "display_as_map";
    
    /**
     * Copied by PRODUCT_CATEGORY and LOCATION.
     */
    public static String PARENT_UUID = "parent_uuid";
    /**
     * MAP_WIDTH and MAP_HEIGHT are copied only by LOCATION.
     */
    public static String MAP_WIDTH = "map_width";
    public static String MAP_HEIGHT = "map_height";
    /**
     * LOCATION and ANNOTATION both copy BOUNDING_BOX. Only ANNOTATION copies
     * BOUNDING_BOX_NORMALIZED.
     */
    public static String BOUNDING_BOX = "bounding_box";
    public static String BOUNDING_BOX_NORMALIZED = "bounding_box_normalized";
    /**
     * MAPFLOOR and FLOOR_LABEL are copied only by LOCATION.
     */
    public static String MAPFLOOR = "mapfloor";
    public static String FLOOR_LABEL = "floor_label";
    
    /**
     * PERSON copies FULL_NAME as its own column, beside FIRST_NAME and LAST_NAME.
     */
    public static String FULL_NAME = "full_name";
    
    // Event News table
    public static String LINK = "link";
    /**
     * EVENT_NEWS copies PUB_DATE and also DISPLAYDATE, a separate column.
     */
    public static String PUB_DATE = "pub_date";
    public static String ENCLOSURE_URL = "enclosure_url";
    /**
     * Copied only by EVENT_NEWS.
     */
    public static String READ = "read";
    public static String DISPLAYDATE = "displaydate";
    public static String IMAGE_URL = "image_url";
    
    // Annotation table
    public static String MEGLINK = "meglink";
    /**
     * ANNOTATION copies both MAP_LOCATION and LOCATION, which are two different columns.
     */
    public static String MAP_LOCATION = "map_location";
	/**
	 * ANNOTATION copies each of CENTROID and SVG_PATH together with its _NORMALIZED partner, so
	 * each row has raw and normalized forms side by side.
	 */
	public static String CENTROID = "centroid";
	public static String CENTROID_NORMALIZED = "centroid_normalized";
	public static String SVG_PATH = "svg_path";
	public static String SVG_PATH_NORMALIZED = "svg_path_normalized";
	/**
	 * Copied only by ANNOTATION.
	 */
	public static String CLICKABLE = "clickable";
	
	// Location table
	public static String ANNOTATION = "annotation";
	
	// Contact Detail table
	public static String ADDRESS = "address";
	/**
	 * CONTACT_DETAIL copies all seven contact columns. WEBSITE, EMAIL and PHONE are also copied by
	 * MORE_TAB.
	 */
	public static String CITY = "city";
	public static String COUNTRY = "country";
	public static String ZIP = "zip";
	public static String WEBSITE = "website";
	public static String EMAIL = "email";
	public static String PHONE = "phone";
	
	// Document table
	public static String FILE = "file";
	/**
	 * DOCUMENT copies FILE, FILE_FULL_URL and FILETYPE as three columns.
	 */
	public static String FILE_FULL_URL = "file_full_url";
	public static String FILETYPE = "filetype";
	/**
	 * Copied only by DOCUMENT.
	 */
	public static String DISPLAYFILTER = "displayfilter";
	/**
	 * EXTERNAL_ID is copied by SESSION, PRODUCT, DOCUMENT and BOOTH. TIMESTAMP is copied by those
	 * four and also by PERSON.
	 */
	public static String EXTERNAL_ID = "external_id";
	public static String TIMESTAMP = "timestamp";
	
	// Person table
	public static String ISMODERATOR = "ismoderator";
	/**
	 * PERSON copies ISMODERATOR, POSITION, FIRST_NAME and LAST_NAME.
	 */
	public static String POSITION = "position";
	public static String FIRST_NAME = "first_name";
	public static String LAST_NAME = "last_name";
	/**
	 * Plural "contact_details" is a PERSON column, not the CONTACT_DETAIL table.
	 */
	public static String CONTACT_DETAILS = "contact_details";
	
	// Booth table
	public static String CONTACT_PERSON = "contact_person";
	/**
	 * Copied by BOOTH and BOOTH_LOCATION.
	 */
	public static String BOOTH_NUMBER = "booth_number";
	public static String TOP_SPONSOR = "top_sponsor";
	public static String BRANDS = "brands";
	/**
	 * PRODUCT and BOOTH copy PRODUCTCATEGORIES. Only BOOTH copies FIRST_PRODUCT_CATEGORY.
	 */
	public static String PRODUCTCATEGORIES = "productcategories";
	public static String FIRST_PRODUCT_CATEGORY = "first_product_category";
	
	// Product table
	public static String BOOTH = "booth";
	/**
	 * TRACK, PRODUCT, PRODUCT_CATEGORY and MORE_TAB copy "event". PRODUCT and BOOTH_LOCATION copy
	 * "booth". Both field names are also nested class names.
	 */
	public static String EVENT = "event";
	public static String PRODUCTS = "products";
	/**
	 * BOOTHS and PRODUCTS are copied only by PRODUCT_CATEGORY.
	 */
	public static String BOOTHS = "booths";
	
	/**
	 * IS_NEW and PREMIUM are copied only by PRODUCT.
	 */
	public static String IS_NEW = "is_new";
	public static String PREMIUM = "premium";
	
	// More Tab table
	public static String ITEM_ORDER = "item_order";
	/**
	 * MORE_TAB copies ICON, ICON_URL and VALUE.
	 */
	public static String ICON = "icon";
	public static String ICON_URL = "icon_url";
	public static String VALUE = "value";
	/**
	 * "itemorder" differs from ITEM_ORDER's "item_order". MORE_TAB copies ITEM_ORDER, so choosing
	 * this one names a different column.
	 */
	public static String ITEMORDER = "itemorder";
    /**
     * The image columns come in groups: a base name, a _FULL_URL partner and sometimes _FILE_SIZE.
     * SESSION, PRODUCT, PERSON, DOCUMENT, BRAND and BOOTH all copy the table image. Only BRAND
     * copies the _FILE_SIZE forms.
     */
    public static String MEG_TABLE_IMAGE = "meg_table_image";
    public static String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
    public static String MEG_TABLE_IMAGE_FILE_SIZE = "meg_table_image_file_size";
    public static String MEG_BASIC_DETAIL_IMAGE = "meg_basic_detail_image";
    public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = "meg_basic_detail_image_full_url";
    public static String MEG_BASIC_DETAIL_IMAGE_FILE_SIZE = "meg_basic_detail_image_file_size";
    /**
     * MEG_DETAIL_IMAGE is copied by SESSION, PRODUCT and BOOTH. MEG_FULL_IMAGE is copied only by
     * PRODUCT.
     */
    public static String MEG_DETAIL_IMAGE = "meg_detail_image";
    public static String MEG_FULL_IMAGE = "meg_full_image";
    public static String MEG_DEFAULT_IMAGE = "meg_default_image";
    /**
     * MAP_ORIGINAL, its _FULL_URL and _FULL_URL_BINARY are copied only by LOCATION.
     */
    public static String MAP_ORIGINAL = "map_original";
    public static String MEG_DETAIL_IMAGE_FULL_URL = "meg_detail_image_full_url";
    public static String MEG_FULL_IMAGE_FULL_URL = "meg_full_image_full_url";
    public static String MEG_DEFAULT_IMAGE_FULL_URL = "meg_default_image_full_url";
    public static String MAP_ORIGINAL_FULL_URL = "map_original_full_url";
    public static String MAP_ORIGINAL_FULL_URL_BINARY = "map_original_full_url_binary";
    /**
     * The three BB10 image columns are copied only by LOCATION.
     */
    public static String MEG_BB10_IMAGE = "meg_bb10_image";
    public static String MEG_BB10_IMAGE_FULL_URL = "meg_bb10_image_full_url";
    public static String MEG_BB10_IMAGE_FULL_URL_BINARY = "meg_bb10_image_full_url_binary";
    public static String MEG_DEFAULT_IMAGE_FILE_SIZE = "meg_default_image_file_size";
	
	/**
	 * Names the table kinds in alphabetical order, so ordinal() and values() follow that order.
	 * Inserting a constant shifts the ordinal of every constant after it. Every constant except
	 * SOCIAL_MEDIA matches a nested class name below. Qualified use such as Entities.EVENT is
	 * unambiguous, unlike EntityColumns.EVENT.
	 */
	public enum Entities {
    	ANDROID_METADATA,
    	ANNOTATION,
    	BOOTH,
    	BOOTH_LOCATION,
    	BRAND,
    	CONTACT_DETAIL,
    	DOCUMENT,
    	EDGE,
    	EVENT,
    	EVENT_NEWS,
    	LISTS,
    	LOCATION,
    	MAP_ANNOTATION,
    	MODERATOR,
    	MORE_TAB,
    	NODE,
    	PERSON,
    	PRODUCT,
    	PRODUCT_CATEGORY,
    	SESSION,
    	SOCIAL_MEDIA,
    	TRACK,
    	VERSION
    }
	
    /**
     * Seven nested classes share a name with an outer String field: VERSION, EVENT, BOOTH,
     * LOCATION, PERSON, MODERATOR and ANNOTATION. Java resolves a qualified name such as
     * EntityColumns.VERSION to the field, not the class, so code outside reaches these classes'
     * members by importing the nested class itself.
     */
    public static class VERSION {
        /**
         * This reads the outer String "version", not this class, because the field wins the name
         * lookup.
         */
        public static String VERSION = EntityColumns.VERSION;
    }
    
    /**
     * A nested class copies its values the first time it is initialized. Reading the outer field
     * at that point first initializes EntityColumns, so each copy sees the literal. A later
     * assignment to an outer field does not reach copies already made.
     */
    public static class TRACK {
        /**
         * Qualified with EntityColumns because this field shadows the outer one of the same name.
         * An unqualified _ID here would refer to itself and be rejected as a self-reference in its
         * own initializer.
         */
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String TITLE = EntityColumns.TITLE;
        public static String TRACK_ORDER = EntityColumns.TRACK_ORDER;
        public static String SHORT_TITLE = EntityColumns.SHORT_TITLE;
        public static String COLOR = EntityColumns.COLOR;
        /**
         * TRACK links to its event through the shared "event" column.
         */
        public static String EVENT = EntityColumns.EVENT;
    }
    
    /**
     * The widest table here. It copies track, location, link, row, image and bookkeeping columns,
     * so most shared literals feed into it.
     */
    public static class SESSION {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String TITLE = EntityColumns.TITLE;
        public static String START_TIME_EPOCH = EntityColumns.START_TIME_EPOCH;
        public static String END_TIME_EPOCH = EntityColumns.END_TIME_EPOCH;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String LOCATION = EntityColumns.LOCATION;
        public static String LOCATION_TITLE = EntityColumns.LOCATION_TITLE;
        public static String TYPE = EntityColumns.TYPE;
        public static String TRACK_UUID = EntityColumns.TRACK_UUID;
        public static String TRACK_TITLE = EntityColumns.TRACK_TITLE;
        /**
         * Copies PARENT, the plain "parent" column. Category and location tables use PARENT_UUID
         * instead.
         */
        public static String PARENT = EntityColumns.PARENT;
        public static String SURVEY_LINK = EntityColumns.SURVEY_LINK;
        public static String QUESTION_LINK = EntityColumns.QUESTION_LINK;
        public static String STREAMING_LINK = EntityColumns.STREAMING_LINK;
        public static String VOTING_LINK = EntityColumns.VOTING_LINK;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String DOCUMENTS = EntityColumns.DOCUMENTS;
        public static String MY_PLAN = EntityColumns.MY_PLAN;
        public static String MODERATOR = EntityColumns.MODERATOR;
        public static String MODERATOR_TITLES = EntityColumns.MODERATOR_TITLES;
        public static String RECOMMENDED = EntityColumns.RECOMMENDED;
        public static String SPONSORED_BY = EntityColumns.SPONSORED_BY;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String SHARING_CONTENT = EntityColumns.SHARING_CONTENT;
        public static String SESSION_TYPE = EntityColumns.SESSION_TYPE;
        public static String EXTERNAL_ID = EntityColumns.EXTERNAL_ID;
        public static String TIMESTAMP = EntityColumns.TIMESTAMP;
        /**
         * Copies three image pairs: table, basic detail and detail, each with its _FULL_URL
         * partner.
         */
        public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;
        public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
        public static String MEG_BASIC_DETAIL_IMAGE = EntityColumns.MEG_BASIC_DETAIL_IMAGE;
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
        public static String MEG_DETAIL_IMAGE = EntityColumns.MEG_DETAIL_IMAGE;
        public static String MEG_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_DETAIL_IMAGE_FULL_URL;
    }
    
    /**
     * The only class that copies the _SECONDARY title and description columns and MEG_FULL_IMAGE.
     */
    public static class PRODUCT {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String TITLE = EntityColumns.TITLE;
        public static String TITLE_SECONDARY = EntityColumns.TITLE_SECONDARY;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String DESCRIPTION_SECONDARY = EntityColumns.DESCRIPTION_SECONDARY;
        public static String MY_PLAN = EntityColumns.MY_PLAN;
        public static String RECOMMENDED = EntityColumns.RECOMMENDED;
        public static String IS_NEW = EntityColumns.IS_NEW;
        public static String PREMIUM = EntityColumns.PREMIUM;
        public static String BOOTH = EntityColumns.BOOTH;
        public static String EVENT = EntityColumns.EVENT;
        public static String DOCUMENTS = EntityColumns.DOCUMENTS;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String SHARING_CONTENT = EntityColumns.SHARING_CONTENT;
        /**
         * "productcategories" is the same string BOOTH copies.
         */
        public static String PRODUCTCATEGORIES = EntityColumns.PRODUCTCATEGORIES;
        public static String EXTERNAL_ID = EntityColumns.EXTERNAL_ID;
        public static String TIMESTAMP = EntityColumns.TIMESTAMP;
        public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;
        public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
        public static String MEG_BASIC_DETAIL_IMAGE = EntityColumns.MEG_BASIC_DETAIL_IMAGE;
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
        public static String MEG_DETAIL_IMAGE = EntityColumns.MEG_DETAIL_IMAGE;
        public static String MEG_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_DETAIL_IMAGE_FULL_URL;
        public static String MEG_FULL_IMAGE = EntityColumns.MEG_FULL_IMAGE;
        public static String MEG_FULL_IMAGE_FULL_URL = EntityColumns.MEG_FULL_IMAGE_FULL_URL;
    }
    
    /**
     * Links upward through PARENT_UUID, and to booths and products through the plural columns.
     */
    public static class PRODUCT_CATEGORY {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String EVENT = EntityColumns.EVENT;
        public static String TITLE = EntityColumns.TITLE;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String BOOTHS = EntityColumns.BOOTHS;
        public static String PRODUCTS = EntityColumns.PRODUCTS;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String PARENT_UUID = EntityColumns.PARENT_UUID;
    }
    
    /**
     * Keeps FULL_NAME beside FIRST_NAME and LAST_NAME as three separate columns. Nothing here
     * derives one from the others.
     */
    public static class PERSON {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String TITLE = EntityColumns.TITLE;
        public static String POSITION = EntityColumns.POSITION;
        public static String FIRST_NAME = EntityColumns.FIRST_NAME;
        public static String LAST_NAME = EntityColumns.LAST_NAME;
        public static String FULL_NAME = EntityColumns.FULL_NAME;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String CONTACT_DETAILS = EntityColumns.CONTACT_DETAILS;
        public static String DOCUMENTS = EntityColumns.DOCUMENTS;
        public static String SURVEY_LINK = EntityColumns.SURVEY_LINK;
        /**
         * PERSON flags moderators with this column. The MODERATOR table separately pairs a person
         * with a session.
         */
        public static String ISMODERATOR = EntityColumns.ISMODERATOR;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String MY_PLAN = EntityColumns.MY_PLAN;
        public static String TIMESTAMP = EntityColumns.TIMESTAMP;
        public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;
        public static String MEG_BASIC_DETAIL_IMAGE = EntityColumns.MEG_BASIC_DETAIL_IMAGE;
        public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
    }
    
    /**
     * NODE is the only class that copies both the plain and normalized x/y columns.
     */
    public static class NODE {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String LOCATION_UUID = EntityColumns.LOCATION_UUID;
        public static String LABEL = EntityColumns.LABEL;
        public static String NODE_TYPE = EntityColumns.NODE_TYPE;
        public static String ANNOTATION_UUID = EntityColumns.ANNOTATION_UUID;
        public static String X_NORMALIZED = EntityColumns.X_NORMALIZED;
        public static String Y_NORMALIZED = EntityColumns.Y_NORMALIZED;
        public static String X = EntityColumns.X;
        public static String Y = EntityColumns.Y;
    }
    
    /**
     * Copies ITEM_ORDER ("item_order"), not ITEMORDER.
     */
    public static class MORE_TAB {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String ITEM_ORDER = EntityColumns.ITEM_ORDER;
        public static String EVENT = EntityColumns.EVENT;
        public static String TITLE = EntityColumns.TITLE;
        public static String ICON = EntityColumns.ICON;
        public static String ICON_URL = EntityColumns.ICON_URL;
        public static String TYPE = EntityColumns.TYPE;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String PHONE = EntityColumns.PHONE;
        public static String VALUE = EntityColumns.VALUE;
        public static String EMAIL = EntityColumns.EMAIL;
        public static String WEBSITE = EntityColumns.WEBSITE;
    }
    
    /**
     * Has an _ID but no UUID. Rows are described by a session uuid, a person and a category.
     */
    public static class MODERATOR {
        public static String _ID = EntityColumns._ID;
        public static String SESSIONUUID = EntityColumns.SESSIONUUID;
        public static String PERSON = EntityColumns.PERSON;
        public static String CATEGORY = EntityColumns.CATEGORY;
    }
    
    /**
     * Has an _ID but no UUID. It copies CONTENTUUID, BOOTHUUID and LOCATIONUUID, all spelled
     * without underscores.
     */
    public static class MAP_ANNOTATION {
        public static String _ID = EntityColumns._ID;
        public static String CONTENTUUID = EntityColumns.CONTENTUUID;
        public static String BOOTHUUID = EntityColumns.BOOTHUUID;
        public static String LOCATIONUUID = EntityColumns.LOCATIONUUID;
        public static String TITLE = EntityColumns.TITLE;
        public static String RAWX = EntityColumns.RAWX;
        public static String RAWY = EntityColumns.RAWY;
        public static String RAWWIDTH = EntityColumns.RAWWIDTH;
        public static String RAWHEIGHT = EntityColumns.RAWHEIGHT;
        public static String MAP_UUID = EntityColumns.MAP_UUID;
    }
    
    /**
     * Copies the row, map-size, floor, bounding-box and map-image columns, plus ANNOTATION.
     */
    public static class LOCATION {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String UPPER = EntityColumns.UPPER;
        public static String LOWER = EntityColumns.LOWER;
        public static String UPPER_SHORT = EntityColumns.UPPER_SHORT;
        public static String LOWER_SHORT = EntityColumns.LOWER_SHORT;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String ROW_MIDDLE = EntityColumns.ROW_MIDDLE;
        public static String DETAIL_TITLE = EntityColumns.DETAIL_TITLE;
        public static String DISPLAY_AS_MAP = EntityColumns.DISPLAY_AS_MAP;
        public static String PARENT_UUID = EntityColumns.PARENT_UUID;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String MAP_WIDTH = EntityColumns.MAP_WIDTH;
        public static String MAP_HEIGHT = EntityColumns.MAP_HEIGHT;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String BOUNDING_BOX = EntityColumns.BOUNDING_BOX;
        public static String MAPFLOOR = EntityColumns.MAPFLOOR;
        public static String FLOOR_LABEL = EntityColumns.FLOOR_LABEL;
        public static String MAP_ORIGINAL = EntityColumns.MAP_ORIGINAL;
        public static String MAP_ORIGINAL_FULL_URL = EntityColumns.MAP_ORIGINAL_FULL_URL;
        public static String MAP_ORIGINAL_FULL_URL_BINARY = EntityColumns.MAP_ORIGINAL_FULL_URL_BINARY;
        public static String MEG_BB10_IMAGE = EntityColumns.MEG_BB10_IMAGE;
        public static String MEG_BB10_IMAGE_FULL_URL = EntityColumns.MEG_BB10_IMAGE_FULL_URL;
        public static String MEG_BB10_IMAGE_FULL_URL_BINARY = EntityColumns.MEG_BB10_IMAGE_FULL_URL_BINARY;
        /**
         * The outer ANNOTATION field ("annotation") is read here. The nested ANNOTATION class is
         * not, since field lookup wins.
         */
        public static String ANNOTATION = EntityColumns.ANNOTATION;
    }
    
    /**
     * Copies ENTITY_TYPE and ITEMS beside the usual key, uuid and title.
     */
    public static class LISTS {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String TITLE = EntityColumns.TITLE;
        public static String ENTITY_TYPE = EntityColumns.ENTITY_TYPE;
        public static String ITEMS = EntityColumns.ITEMS;
    }
    
    /**
     * All ten columns are copied from the event-news group of outer fields.
     */
    public static class EVENT_NEWS {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String TITLE = EntityColumns.TITLE;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String LINK = EntityColumns.LINK;
        public static String PUB_DATE = EntityColumns.PUB_DATE;
        public static String ENCLOSURE_URL = EntityColumns.ENCLOSURE_URL;
        public static String READ = EntityColumns.READ;
        public static String DISPLAYDATE = EntityColumns.DISPLAYDATE;
        public static String IMAGE_URL = EntityColumns.IMAGE_URL;
    }
    
    /**
     * Copies NAME rather than TITLE, plus the language, time-zone and tips columns.
     */
    public static class EVENT {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String NAME = EntityColumns.NAME;
        public static String SHORT_NAME = EntityColumns.SHORT_NAME;
        public static String LANGUAGE = EntityColumns.LANGUAGE;
        public static String LANGUAGE_SECONDARY = EntityColumns.LANGUAGE_SECONDARY;
        public static String START_TIME_EPOCH = EntityColumns.START_TIME_EPOCH;
        public static String END_TIME_EPOCH = EntityColumns.END_TIME_EPOCH;
        public static String TIME_ZONE = EntityColumns.TIME_ZONE;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String LOCATION = EntityColumns.LOCATION;
        public static String DOCUMENT_OVERVIEW = EntityColumns.DOCUMENT_OVERVIEW;
        public static String DOCUMENT_TIPS = EntityColumns.DOCUMENT_TIPS;
        public static String SESSION_TIPS = EntityColumns.SESSION_TIPS;
        public static String BOOTH_TIPS = EntityColumns.BOOTH_TIPS;
        public static String PEOPLE = EntityColumns.PEOPLE;
    }
    
    /**
     * Declares no _ID. Its rows are described only by UUID, the two node columns and DISTANCE.
     */
    public static class EDGE {
        public static String UUID = EntityColumns.UUID;
        public static String NODE_A = EntityColumns.NODE_A;
        public static String NODE_B = EntityColumns.NODE_B;
        public static String DISTANCE = EntityColumns.DISTANCE;
    }
    
    /**
     * Copies FILE and FILE_FULL_URL as separate columns, together with the table image pair.
     */
    public static class DOCUMENT {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String TITLE = EntityColumns.TITLE;
        public static String FILE = EntityColumns.FILE;
        public static String FILE_FULL_URL = EntityColumns.FILE_FULL_URL;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String FILETYPE = EntityColumns.FILETYPE;
        public static String MY_PLAN = EntityColumns.MY_PLAN;
        public static String DISPLAYFILTER = EntityColumns.DISPLAYFILTER;
        public static String RECOMMENDED = EntityColumns.RECOMMENDED;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String EXTERNAL_ID = EntityColumns.EXTERNAL_ID;
        public static String TIMESTAMP = EntityColumns.TIMESTAMP;
        public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;
        public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
    }
    
    /**
     * Copies all seven contact columns. PERSON refers to these through its plural CONTACT_DETAILS
     * column.
     */
    public static class CONTACT_DETAIL {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String COUNTRY = EntityColumns.COUNTRY;
        public static String CITY = EntityColumns.CITY;
        public static String ZIP = EntityColumns.ZIP;
        public static String ADDRESS = EntityColumns.ADDRESS;
        public static String WEBSITE = EntityColumns.WEBSITE;
        public static String PHONE = EntityColumns.PHONE;
        public static String EMAIL = EntityColumns.EMAIL;
    }
    
    /**
     * The only class that copies the _FILE_SIZE image columns.
     */
    public static class BRAND {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String NAME = EntityColumns.NAME;
        public static String TITLE = EntityColumns.TITLE;
        public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;
        public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
        public static String MEG_TABLE_IMAGE_FILE_SIZE = EntityColumns.MEG_TABLE_IMAGE_FILE_SIZE;
        public static String MEG_BASIC_DETAIL_IMAGE = EntityColumns.MEG_BASIC_DETAIL_IMAGE;
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
        public static String MEG_BASIC_DETAIL_IMAGE_FILE_SIZE = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FILE_SIZE;
    }
    
    /**
     * Copies BOOTH_NUMBER, LOCATION, BOOTH and ANNOTATION as plain strings.
     */
    public static class BOOTH_LOCATION {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String BOOTH_NUMBER = EntityColumns.BOOTH_NUMBER;
        public static String LOCATION = EntityColumns.LOCATION;
        public static String BOOTH = EntityColumns.BOOTH;
        public static String ANNOTATION = EntityColumns.ANNOTATION;
    }
    
    /**
     * Copies TRACK_UUID and TRACK_TITLE as SESSION does, plus the booth-specific sponsor, brand
     * and category columns.
     */
    public static class BOOTH {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String TITLE = EntityColumns.TITLE;
        public static String DESCRIPTION = EntityColumns.DESCRIPTION;
        public static String CONTACT_PERSON = EntityColumns.CONTACT_PERSON;
        public static String LOCATION = EntityColumns.LOCATION;
        public static String LOCATION_TITLE = EntityColumns.LOCATION_TITLE;
        public static String TYPE = EntityColumns.TYPE;
        public static String TRACK_UUID = EntityColumns.TRACK_UUID;
        public static String TRACK_TITLE = EntityColumns.TRACK_TITLE;
        public static String DOCUMENTS = EntityColumns.DOCUMENTS;
        public static String MY_PLAN = EntityColumns.MY_PLAN;
        public static String RECOMMENDED = EntityColumns.RECOMMENDED;
        public static String BOOTH_NUMBER = EntityColumns.BOOTH_NUMBER;
        public static String TOP_SPONSOR = EntityColumns.TOP_SPONSOR;
        public static String BRANDS = EntityColumns.BRANDS;
        public static String FIRST_LETTER = EntityColumns.FIRST_LETTER;
        public static String ROW_TOP = EntityColumns.ROW_TOP;
        public static String ROW_BOTTOM = EntityColumns.ROW_BOTTOM;
        public static String SHARING_CONTENT = EntityColumns.SHARING_CONTENT;
        public static String PRODUCTCATEGORIES = EntityColumns.PRODUCTCATEGORIES;
        public static String FIRST_PRODUCT_CATEGORY = EntityColumns.FIRST_PRODUCT_CATEGORY;
        public static String EXTERNAL_ID = EntityColumns.EXTERNAL_ID;
        public static String TIMESTAMP = EntityColumns.TIMESTAMP;
        public static String MEG_TABLE_IMAGE = EntityColumns.MEG_TABLE_IMAGE;
        public static String MEG_BASIC_DETAIL_IMAGE = EntityColumns.MEG_BASIC_DETAIL_IMAGE;
        public static String MEG_DETAIL_IMAGE = EntityColumns.MEG_DETAIL_IMAGE;
        public static String MEG_TABLE_IMAGE_FULL_URL = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
        public static String MEG_BASIC_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_BASIC_DETAIL_IMAGE_FULL_URL;
        public static String MEG_DETAIL_IMAGE_FULL_URL = EntityColumns.MEG_DETAIL_IMAGE_FULL_URL;
    }
    
    /**
     * Copies CENTROID, SVG_PATH and BOUNDING_BOX, each with its normalized partner, so a row
     * stores both forms.
     */
    public static class ANNOTATION {
        public static String _ID = EntityColumns._ID;
        public static String UUID = EntityColumns.UUID;
        public static String LABEL = EntityColumns.LABEL;
        public static String MAP_LOCATION = EntityColumns.MAP_LOCATION;
        public static String LOCATION = EntityColumns.LOCATION;
        public static String CLICKABLE = EntityColumns.CLICKABLE;
        public static String MEGLINK = EntityColumns.MEGLINK;
        public static String CENTROID = EntityColumns.CENTROID;
        public static String SVG_PATH = EntityColumns.SVG_PATH;
        public static String BOUNDING_BOX = EntityColumns.BOUNDING_BOX;
        public static String CENTROID_NORMALIZED = EntityColumns.CENTROID_NORMALIZED;
        public static String SVG_PATH_NORMALIZED = EntityColumns.SVG_PATH_NORMALIZED;
        public static String BOUNDING_BOX_NORMALIZED = EntityColumns.BOUNDING_BOX_NORMALIZED;
    }
    
    /**
     * Copies only LOCALE.
     */
    public static class ANDROID_METADATA {
        public static String LOCALE = EntityColumns.LOCALE;
    }
    
}
