/*
 * The SDK-message constructor copies all thirteen values at once, while the no-argument
 * constructor leaves every field at its default (0, 0.0 or null) for the setters to fill. Each
 * field has one get/set pair with no validation or conversion.
 */
package com.meldavo.pelvatix;

import com.pelvatix.sdk.android.datatypes.BitplaceEvent;
import com.pelvatix.sdk.android.datatypes.PelvatixMessage;

import java.util.Date;

/**
 * Plain holder for one Pelvatix SDK message, so the app can keep message data without holding the
 * SDK object.
 */
public class BitplaceMessage {
	
    private long id;
    private String foreignId;
    private double latitude;
    private double longtitude;
    private Date creationDate;
    private String status;
    private String type;
    private String content;
    private String title;
    private String body;
    private BitplaceEvent.EventType eventType;
    /**
     * Kept as the plain long the SDK message returns; nothing here links it to other objects.
     */
    private long bitplaceId;
    private long imageId;
    
    public BitplaceMessage(){}
		
	/**
	 * The message must not be null, because its getters are called with no check. The SDK's
	 * getLongitude value is stored in the longtitude field.
	 */
	public BitplaceMessage(PelvatixMessage message){
		this.id = message.getId();
		this.foreignId = message.getForeignId();
		this.latitude = message.getLatitude();
		this.longtitude = message.getLongitude();
		this.creationDate = message.getCreationDate();
		this.status = message.getStatus();
		this.type = message.getType();
		this.content = message.getContent();
		this.title = message.getTitle();
		this.body = message.getBody();
		this.eventType = message.getEventType();
		this.bitplaceId = message.getBitplaceId();
		this.imageId = message.getImageId();
	}
	
	/**
	 * Unlike the other accessors, these use the upper-case name ID, yet they read and write the
	 * same id field.
	 */
	public void setID(long id){
		this.id = id;
	}
	
	public long getID(){
		return this.id;
	}
	
	public void setForeignId(String foreignId){
		this.foreignId = foreignId;
	}
	
	public String getForeignId(){
		return this.foreignId;
	}
	
	public void setStatus(String status){
		this.status = status;
	}
	
	public String getStatus(){
		return this.status;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	public String getType(){
		return this.type;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	public String getContent(){
		return this.content;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public void setBody(String body){
		this.body = body;
	}
	
	public String getBody(){
		return this.body;
	}
	
	public void setEventType(BitplaceEvent.EventType eventType){
		this.eventType = eventType;
	}
	
	public BitplaceEvent.EventType getEventType(){
		return this.eventType;
	}
	
	public void setBitplaceId(long bitplaceId){
		this.bitplaceId = bitplaceId;
	}
	
	public long getBitplaceId(){
		return this.bitplaceId;
	}
	
	public void setImageId(long imageId){
		this.imageId = imageId;
	}
	
	public long getImageId(){
		return this.imageId;
	}
	
	/**
	 * These accessors keep the longtitude spelling of the field, so callers must use these names
	 * and not getLongitude.
	 */
	public void setLongtitude(double longtitude){
		this.longtitude = longtitude;
	}
	
	public double getLongtitude(){
		return this.longtitude;
	}
	
	public void setLatitude(double latitude){
		this.latitude = latitude;
	}
	
	public double getLatitude(){
		return this.latitude;
	}
	
	/**
	 * Only the reference is stored, so later changes the caller makes to the same Date object show
	 * through getCreationDate.
	 */
	public void setCreationDate(Date creationDate){
		this.creationDate = creationDate;
	}
	
	public Date getCreationDate(){
		return this.creationDate;
	}
	
}
