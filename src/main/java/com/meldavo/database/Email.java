/*
 * Holds one email address with its type and converts between a text form and a vector of these
 * objects. In the text form, entries are separated by commas and each entry is "address;type".
 * getEmailVector parses that text, and convertToStringVector rebuilds each entry as a separate
 * string.
 */
package com.meldavo.database;

import java.util.Vector;

public class Email {

    private String address = "";
    private String type ="";
    private String temp ;
    public String getTemp() {
        return temp;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Empty input returns null, not an empty vector. An entry without ";" still keeps its address:
     * the missing type throws, the exception is caught, and type stays "". So "a@x;work,b@y"
     * yields two emails, the second with an empty type.
     */
    public static Vector<Email> getEmailVector(String input){
        Vector<Email> emailVector;
        if(input.length()==0){
            return null;
        }else{
            String[] emailArray = input.split(",");
            emailVector = new Vector<Email>();
            for(String emailString: emailArray){
                Email email = new Email();
                try {
                    String[] emailBreakup = emailString.split(";");
                    email.setAddress(emailBreakup[0]);
                    email.setType(emailBreakup[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                emailVector.add(email);
            }

        }
        return emailVector;
    }

    public static Vector<String> convertToStringVector(Vector<Email> emailVector) {
        Vector<String> vector = new Vector<String>();
        for (Email email: emailVector) {
            StringBuilder sb = new StringBuilder();
            sb.append(email.getAddress()).append(";").append(email.getType());
            vector.add(sb.toString());
        }
        return vector;
    }
}
