package com.meldavo.database;

import java.util.Vector;

/**
 * One phone number with its type, stored in text as "number;type". A type containing "fax"
 * marks a fax number.
 */
public class Phone {

    private String number = "";
    private String type = "";

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Parses "number;type,number;type". Null or empty input returns null. An entry without ';'
     * keeps its number with an empty type.
     */
    public static Vector<Phone> getPhoneVector(String input) {
        if (input == null || input.length() == 0) {
            return null;
        }
        Vector<Phone> phoneVector = new Vector<Phone>();
        // A trailing comma adds no entry, because split drops trailing empty strings. An empty
        // entry in the middle gives a Phone with an empty number.
        for (String phoneString : input.split(",")) {
            Phone phone = new Phone();
            String[] phoneBreakup = phoneString.split(";");
            phone.setNumber(phoneBreakup[0]);
            if (phoneBreakup.length > 1) {
                phone.setType(phoneBreakup[1]);
            }
            phoneVector.add(phone);
        }
        return phoneVector;
    }
}
