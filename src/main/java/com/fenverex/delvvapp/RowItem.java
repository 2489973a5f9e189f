/*
 * A single list-entry model is passed between Android components as a Parcelable and can also be
 * Java-serialized. One class covers several kinds of item, with event, app, video, location,
 * social and collection fields side by side, and which fields are filled depends on the item. A
 * parcel holds no field names, so writeToParcel and the Parcel constructor must handle the fields
 * in exactly the same order with matching read and write calls. RowItemCreator rebuilds items
 * through that protected constructor. Identity for equals and hashCode rests only on id.
 */
package com.fenverex.delvvapp;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RowItem implements Parcelable,Serializable{

	
	/**
	 * Marked transient, so Java serialization skips it; parceling writes null in its slot, so a
	 * parcelled copy always arrives without a drawable.
	 */
	public transient Drawable drawable;
	public String app_identifier;
	public String id;
	public String type;
	public String category;
	public List keywords;
	public List topics;
	public String description;
	public Topic assigned_topic;
	public String name;
	public String orig_name;
	public String comment;
	public String item_url;
	public String cached_image_url;
	public String image_content_base64;
	public int image_height;
	public int image_width;
	public String image_url;
	public String last_updated;
	public String first_indexed;
	
	//event
	public String start_time;
	public String addr;
	public String reference;
	public String phone;
	
	//app
	public String size;
	public String price;
	
	//video
	public String duration;
	
	//location
	public double longitude;
	public double latitude;
	public int num_ratings;
	
	//social
	public int likeState;
	public int numlikes;
	public int numshares;
	
	//content collections+apps
	public int collection_id;
	public String collection_name;
	
	/**
	 * Goes through SerializableImage's own writeObject and readObject when it is parcelled with
	 * writeValue.
	 */
	public SerializableImage bm;
		
	public String num_downloads;
	public String screenshot1;
	public String screenshot2;
	public String screenshot3;
	public String screenshot4;
	public float rating;
	
	public String reason_code;
	public LinkedHashMap reason_extra;
	public int reason_extra_int;
	public String reason_extra_string;
	
	
	public String publisher;
	
	public RowItem(){
		
	}
	
    @Override
    public boolean equals(Object o) {
    	// Distinct items are equal only when both ids are non-null and equal. For example, two
    	// items with id "42" are equal, but two items with null ids are each equal only to
    	// themselves.
    	boolean result = false;
    	if (o instanceof RowItem) {
            if (o == this) {
            	result = true;
            } 
            else{
            	RowItem p = (RowItem) o;
            	if ((id != null && p.id != null)  && id.equals(p.id)){
            		result = true;
            	}
            }
    	}
        return result;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal items share a non-null id and therefore the same hash, and
        // a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
	
	// Parcelling part
    protected RowItem(Parcel in){
    	// Reads fields in the order writeToParcel writes them. Adding or moving a field needs the
    	// same change in both places, or every later value is read from the wrong slot. This first
    	// slot always holds the null written for the drawable.
    	this.drawable = (Drawable) in.readValue(Drawable.class.getClassLoader());
    	this.app_identifier = in.readString();
		this.id = in.readString();
		this.type = in.readString();
		this.category = in.readString();
		// A presence byte comes before each list: 0x01 means a list follows, and anything else
		// leaves the field null. This keeps an empty list and null distinct across the parcel.
		if (in.readByte() == 0x01) {
	         keywords = new ArrayList();
	         in.readList(keywords, String.class.getClassLoader());
	    } else {
	            keywords = null;
	    }
		
		if (in.readByte() == 0x01) {
	         topics = new ArrayList();
	         in.readList(topics, String.class.getClassLoader());
	    } else {
	            topics = null;
	    }
		this.description = in.readString();
		// Topic is Serializable, so writeValue stored it as a serialized object; a null topic
		// comes back as null.
		this.assigned_topic = (Topic) in.readValue(Topic.class.getClassLoader());
		this.name = in.readString();
		this.orig_name = in.readString();
		this.comment = in.readString();
		this.item_url = in.readString();
		this.cached_image_url = in.readString();
		this.image_content_base64 = in.readString();
		this.image_height = in.readInt();
		this.image_width = in.readInt();
		this.image_url = in.readString();
		this.last_updated = in.readString();
		this.first_indexed = in.readString();
		
		//event
		this.start_time = in.readString();
		this.addr = in.readString();
		this.reference = in.readString();
		this.phone = in.readString();
		
		//app
		this.size = in.readString();
		this.price = in.readString();
		
		//location
		this.longitude = in.readDouble();
		this.latitude = in.readDouble();

		this.num_ratings = in.readInt();
		
		//social
		this.likeState = in.readInt();
		this.numlikes = in.readInt();
		this.numshares = in.readInt();
		
		//content collections
		this.collection_id = in.readInt();
		this.collection_name = in.readString();
		
		//read this after collection id and collection name
		this.num_downloads = in.readString();
		
		this.screenshot1 = in.readString();		
		this.screenshot2 = in.readString();	
		this.screenshot3 = in.readString();	
		this.screenshot4 = in.readString();	
		this.rating = in.readFloat();
		
		this.publisher = in.readString();
		
		this.reason_code = in.readString();
		// readValue returns the map as a plain Map; it is copied into a new LinkedHashMap to match
		// the field's type, and null stays null.
		Map extra = (Map) in.readValue(LinkedHashMap.class.getClassLoader());
		this.reason_extra = extra == null ? null : new LinkedHashMap(extra);
		this.reason_extra_int = in.readInt();
		this.reason_extra_string = in.readString();
		
		this.bm = (SerializableImage)in.readValue(SerializableImage.class.getClassLoader());
		
		// Read last because writeToParcel writes it last, even though the field is declared among
		// the earlier ones.
		this.duration = in.readString();
      
       
    }
    
    @Override
    public int describeContents() {
        // 0 indicates that the contents include no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
    	// Drawable cannot be marshalled; the slot is kept and written as null
    	out.writeValue(null);
		out.writeString(this.app_identifier);
		out.writeString(this.id);
		out.writeString(this.type);
		out.writeString(this.category);
        // Writes a 0x00 or 0x01 presence byte before the list, which the constructor checks before
        // reading.
        if(this.keywords == null) {
	         out.writeByte((byte) (0x00));
	    } else {
	         out.writeByte((byte) (0x01));
	         out.writeList(this.keywords);
	    }
        if(this.topics == null) {
	         out.writeByte((byte) (0x00));
	    } else {
	         out.writeByte((byte) (0x01));
	         out.writeList(this.topics);
	    }
        out.writeString(this.description);
        out.writeValue(this.assigned_topic);
        out.writeString(this.name);
        out.writeString(this.orig_name);
        out.writeString(this.comment);
        out.writeString(this.item_url);
        out.writeString(this.cached_image_url);
        out.writeString(this.image_content_base64);
        out.writeInt(this.image_height);
        out.writeInt(this.image_width);
        out.writeString(this.image_url);
        out.writeString(this.last_updated);
        out.writeString(this.first_indexed);
		
        //event
        out.writeString(this.start_time);
        out.writeString(this.addr);
        out.writeString(this.reference);
        out.writeString(this.phone);
		
        //app
        out.writeString(this.size);
        out.writeString(this.price);
        // Longitude and latitude come right after price here, matching the constructor even though
        // the field comments group them separately.
        out.writeDouble(this.longitude);
        out.writeDouble(this.latitude);
        out.writeInt(this.num_ratings);
        out.writeInt(this.likeState);
        out.writeInt(this.numlikes);
        out.writeInt(this.numshares);
        out.writeInt(this.collection_id);
        
        out.writeString(this.collection_name);
        out.writeString(this.num_downloads);
        
        out.writeString(this.screenshot1);
        out.writeString(this.screenshot2);
        out.writeString(this.screenshot3);
        out.writeString(this.screenshot4);
        out.writeFloat(this.rating);
        
        out.writeString(this.publisher);
        out.writeString(this.reason_code);
        // writeValue handles both a map and null, and the constructor copies the result back into
        // a LinkedHashMap.
        out.writeValue(this.reason_extra);
        out.writeInt(this.reason_extra_int);
        out.writeString(this.reason_extra_string);
        
        // Written as a Serializable object, which runs SerializableImage.writeObject and stores
        // the bitmap as PNG bytes.
        out.writeValue(this.bm);        
        out.writeString(this.duration);
       

    }

    

    /**
     * Android finds this static field by name when it rebuilds items from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new RowItemCreator();

}
