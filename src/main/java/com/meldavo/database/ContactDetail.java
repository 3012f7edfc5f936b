/*
 * Builds one contact-detail record from a content-provider row, in one of two ways. setValues
 * reads the contact-detail table by column position, while setMoreTabValues reads the more-tab
 * table by column name and fills only the uuid, web sites, phones and emails. Both turn the stored
 * strings into Vectors through Utils, Phone and Email. The static getters either run a uuid query
 * and close their cursor, or take a cursor from the caller. In every case they map only the first
 * row and return null when there is none.
 */
package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.utils.Utils;

import java.util.Vector;

/**
 * The web site, phone and email lists start out empty but can be set to null by either setter, so
 * callers of the getters must handle null.
 */
public class ContactDetail {
	
	private int id;
	private String uuid;
	private String country = "";;
	private String city = "";;
	private String zip = "";;
	private String address = "";;
	private Vector<String> webSites = new Vector<String>();
	private Vector<Phone> phones = new Vector<Phone>();
	private Vector<Email> email = new Vector<Email>();
	
	public ContactDetail(){

	}		
	
	/**
	 * Reads columns 0 to 8 in a fixed order: id, uuid, country, city, zip, address, website,
	 * phone, email. The cursor must already sit on a row, and its projection must keep this order.
	 */
	public void setValues(Cursor c){
		// Starting at -1 makes the first ++i read column 0.
		int i = -1;
		this.id = c.getInt(++i);
		this.uuid = c.getString(++i);
		this.country =c.getString(++i);
		this.city = c.getString(++i);
		this.zip = c.getString(++i);
		this.address = c.getString(++i);
		String web = c.getString(++i);
		// The trimmed text must be longer than one character. For example, " a " trims to "a" of
		// length 1, so webSites becomes null and replaces the empty default.
		if(web !=null && web.trim().length() >1)
		{
			this.webSites = Utils.getVectorFromCommaSeparatedString(web); 
		}
		else
		{
			this.webSites = null;
		}
		// Phone and email strings go to their parsers without the length check used for web sites.
		this.phones =Phone.getPhoneVector(c.getString(++i));
		this.email = Email.getEmailVector(c.getString(++i));
		
	}
	
	/**
	 * Any field this method does not read keeps its default: id 0, and country, city, zip and
	 * address "".
	 */
	public void setMoreTabValues(Cursor c) {
	    // Copy the cursor row into ContentValues so columns are read by name.
        ContentValues cv = new ContentValues();
        Utils.copyCursorToContentValues(c, cv);
        this.uuid = cv.getAsString(EntityColumns.MORE_TAB.UUID);
        String web = cv.getAsString(EntityColumns.MORE_TAB.WEBSITE);
        if(web !=null && web.trim().length() >1)
        {
            this.webSites = Utils.getVectorFromCommaSeparatedString(web); 
        }
        else
        {
            this.webSites = null;
        }
        String phoneString = cv.getAsString(EntityColumns.MORE_TAB.PHONE);
        // Same rule as web sites: blank or one-character text gives null instead of a parsed list.
        if(phoneString !=null && phoneString.trim().length() >1) {
            this.phones = Phone.getPhoneVector(phoneString);
        } else {
            this.phones = null;
        }
        
        String emaiString = cv.getAsString(EntityColumns.MORE_TAB.EMAIL);
        if(emaiString !=null && emaiString.trim().length() >1)
        {
            this.email = Email.getEmailVector(emaiString);
            
        }
        else
        {
            this.email = null;
        }

    }
	
	public int getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public String getCountry() {
		return country;
	}

	public String getCity() {
		return city;
	}

	public String getZip() {
		return zip;
	}

	public String getAddress() {
		return address;
	}

	public Vector<String> getWebSites() {
		return webSites;
	}

	public Vector<Phone> getPhones() {
		return phones;
	}

	public Vector<Email> getEmail() {
		return email;
	}



	/**
	 * Queries the contact detail with the given uuid;
	 * returns null if no row is found.
	 */
	public static ContactDetail getContactDetails(Context context, String uuid){
		ContactDetail recordItem = null;
		// With a null projection every column comes back, and setValues relies on their table
		// order. String.valueOf turns a null uuid into the text "null".
		Cursor c = context.getContentResolver().query(
				DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.CONTACT_DETAIL), 
				null, 
				EntityColumns.CONTACT_DETAIL.UUID + "=?", new String[]{String.valueOf(uuid)}, null);
		if (c!=null) {
			if(c.moveToFirst()){
				ContactDetail contactDetail = new ContactDetail();
				contactDetail.setValues(c);
				recordItem = contactDetail;
			}
			// The cursor is closed whether or not a row was found.
			c.close();
		}
		return recordItem;
	}
	
	public static ContactDetail getContactDetailsFromCursor(Cursor cursor){
			ContactDetail contactDetail;
			// A null or empty cursor yields null straight away.
			if (cursor != null &&  cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					contactDetail = new ContactDetail();
					contactDetail.setValues(cursor);
					// The cursor is closed only on this path. When null is returned it stays with
					// the caller.
					cursor.close();
				}
				else
					contactDetail = null;			
			}
			else
				contactDetail = null;
			return contactDetail;
		}

	public static ContactDetail getMoreTabContactDetails(Context context, String uuid) {
        ContactDetail recordItem = null;
        // Filters on EntityColumns.UUID, not on a MORE_TAB-specific constant, and maps the row
        // with setMoreTabValues.
        Cursor c = context.getContentResolver().query(
                DatabaseUtils.getContentUri(DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB), 
                null, 
                EntityColumns.UUID + "=?", new String[]{String.valueOf(uuid)}, null);
        if (c!=null) {
            if(c.moveToFirst()){
                ContactDetail contactDetail = new ContactDetail();
                contactDetail.setMoreTabValues(c);
                recordItem = contactDetail;
            }
            c.close();
        }
        return recordItem;
    }
	
	/**
	 * Same flow as getContactDetailsFromCursor, except that the row is mapped by name through
	 * setMoreTabValues.
	 */
	public static ContactDetail getMoreTabContactDetailsFromCursor(Cursor cursor){
            ContactDetail contactDetail;
            if (cursor != null &&  cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    contactDetail = new ContactDetail();
                    contactDetail.setMoreTabValues(cursor);
                    cursor.close();
                }
                else
                    contactDetail = null;			
            }
            else
                contactDetail = null;
            return contactDetail;
        }
	
}
