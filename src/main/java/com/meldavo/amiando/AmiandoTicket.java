/*
 * Holds the five string fields of one ticket, filled either all at once by the constructor or one
 * by one through the setters, with no checks on any value.
 */
package com.meldavo.amiando;

/**
 * The AmiandoTicket Class.
 */
public class AmiandoTicket {
	
	private String displayIdentifier;
	private String lastName;
	private String identifier;
	private String email;
	private String firstName;
	
	/**
	 * Leaves every field null until a setter assigns it.
	 */
	public AmiandoTicket(){}
	
	/**
	 * Parameters are taken in the order displayIdentifier, lastName, identifier, email, firstName,
	 * so last name comes before first name.
	 */
	public AmiandoTicket(String displayIdentifier, String lastName, String identifier, String email, String firstName){
		this.displayIdentifier = displayIdentifier;
		this.lastName = lastName;
		this.identifier = identifier;
		this.email = email;
		this.firstName = firstName;
	}

	public void setDisplayIdentifier(String displayIdentifier){
		this.displayIdentifier = displayIdentifier;
	}
	
	public String getDisplayIdentifier(){
		return displayIdentifier;
	}
	
	public void setLastName(String lastName){
		this.lastName = lastName;
	}
	
	public String getLastName(){
		return lastName;
	}
	
	public void setFirstName(String firstName){
		this.firstName = firstName;
	}
	
	public String getFirstName(){
		return firstName;
	}
	
	public void setIdentifier(String identifier){
		this.identifier = identifier;
	}
	
	public String getIdentifier(){
		return identifier;
	}
	
	public void setEmail(String email){
		this.email = email;
	}
	
	public String getEmail(){
		return email;
	}
	
}
