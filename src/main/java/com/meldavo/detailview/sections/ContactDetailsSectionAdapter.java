/*
 * Builds the list rows of a contact-details section from one database cursor. The constructor
 * picks the default field order and fills the rows at once. initContactDetails can be called again
 * later with another entity type, and setContactDetailElements decides which fields that pass
 * visits and in what order. Each value found is wrapped by addKeyValueType in a ContactDetailItem
 * tagged with the entity alias and UUID parsed from the meglink field, and empty values are
 * dropped there.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.utils.Utils;

import java.util.List;

/**
 * Contact details section
 *
 */
public class ContactDetailsSectionAdapter extends ContactDetailAdapter {
   /**
    * Field types visited by initContactDetails, in display order; replaced on each
    * setContactDetailElements call.
    */
   private KeyValue[] contactElements;

   String detailSectionTitle;

   /**
    * Detail-view link from which each row's entity alias and UUID are parsed. It is read when a
    * row is added, so rows built before setMeglink do not carry it.
    */
   String meglink;

   public ContactDetailsSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
      super(context, layout, c, from, to, flags);

      // The order list must be set before initContactDetails, which iterates it.
      setContactDetailElements(DatabaseEntityAliases.NONE);

      initContactDetails(c, DatabaseEntityAliases.NONE);
   }

   public void setMeglink(String meglink) {
      this.meglink = meglink;
   }
   
   public void setContactDetailElements(DatabaseEntityAliases entity) {
      // The MORE_TAB list leaves out address and fax; any other alias gets all five kinds, address
      // first.
      if (entity.name().equalsIgnoreCase(DatabaseEntityAliases.MORE_TAB.name())) {
         contactElements = new KeyValue[] {
            KeyValue.PHONE,
            KeyValue.EMAIL,
            KeyValue.WEBSITE
         };
      } else {
         contactElements = new KeyValue[] {
            KeyValue.ADDRESS,
            KeyValue.PHONE,
            KeyValue.FAX,
            KeyValue.EMAIL,
            KeyValue.WEBSITE
         };
      }
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      return super.getView(position, convertView, parent);
   }


   /**
    * Call setContactDetailElements with the same entity first: the parser is chosen from entity
    * here, but the fields visited come from contactElements. A null or closed cursor leaves the
    * current rows untouched.
    */
   public void initContactDetails(Cursor cursor, DatabaseEntityAliases entity) {
      if (cursor != null && !cursor.isClosed()) {
         // Only reached for a usable cursor, so existing rows are removed only when a replacement
         // pass actually runs.
         elements.clear();

         ContactDetail contactDetail;
         
         if (entity.name().equalsIgnoreCase(DatabaseEntityAliases.MORE_TAB.name())) {
            contactDetail = ContactDetail.getMoreTabContactDetailsFromCursor(cursor);   
         } else {
            contactDetail = ContactDetail.getContactDetailsFromCursor(cursor);
         }
         
         if (contactDetail != null) {
            for (KeyValue keyType : contactElements) {
               switch (keyType) {
                  case ADDRESS:
                     String addressString = Utils.getContactAddress(contactDetail);

                     // An address string that is null or empty adds no row.
                     if (!TextUtils.isEmpty(addressString)) {
                        addKeyValueType(addressString, KeyValue.ADDRESS);
                     }

                     break;

                  case PHONE:
                     List<Phone> phones = contactDetail.getPhones();

                     if (phones != null) {
                        // Each phone lands in exactly one of PHONE or FAX. The test is a
                        // case-sensitive substring match, so type "work fax" goes to FAX while
                        // "Fax" or a null type stays a phone.
                        for (Phone phone : phones) {
                           // Phones without a type are listed as regular phones
                           if (phone.getType() == null || !phone.getType().contains("fax")) {
                              addKeyValueType(phone.getNumber(), KeyValue.PHONE);
                           }
                        }
                     }

                     break;

                  case FAX:
                     List<Phone> faxes = contactDetail.getPhones();

                     if (faxes != null) {
                        for (Phone phone : faxes) {
                           // Mirror of the PHONE test, so the same phone list is scanned twice,
                           // once per kind.
                           if (phone.getType() != null && phone.getType().contains("fax")) {
                              addKeyValueType(phone.getNumber(), KeyValue.FAX);
                           }
                        }
                     }

                     break;

                  case EMAIL:
                     List<Email> emails = contactDetail.getEmail();

                     if (emails != null) {
                        for (Email email : emails) {
                           addKeyValueType(email.getAddress(), KeyValue.EMAIL);
                        }
                     }

                     break;

                  case WEBSITE:
                     List<String> websites = contactDetail.getWebSites();

                     if (websites != null) {
                        for (String website : websites) {
                           addKeyValueType(website, KeyValue.WEBSITE);
                        }
                     }

                     break;
               }
            }
         }
      }
   }

   /**
    * The value is checked only after the item is built, so null or empty numbers, addresses and
    * sites never reach the list.
    */
   public void addKeyValueType(String value, KeyValue type) {
      ContactDetailItem keyValue = new ContactDetailItem();

      keyValue.value = value;
      keyValue.entity = Utils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
      keyValue.uuid = Utils.getUuidFromDetailViewMeglink(meglink);
      keyValue.type = type;

      if (!TextUtils.isEmpty(keyValue.value)) {
         addElement(keyValue);
      }
   }

   @Override
   public boolean isEnabled(int position) {
      // Every row reports itself enabled, whatever its type.
      return true;
   }
}
