/*
 * A serializable topic record whose equality depends on both id and name and which prints as its
 * name.
 */
package com.fenverex.delvvapp;

import java.io.Serializable;

public class Topic implements Serializable{
	public int id;
	public String name;
	public String imageURL;
	
	public boolean equals(Object other){
		if(other instanceof Topic){
			Topic otherTopic=(Topic)other;
			// Both fields must match: id 5 "News" equals id 5 "News" but not id 6 "News".
			if(otherTopic.name.equals(this.name) && otherTopic.id==this.id){
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public String toString(){
		return name;
	}
}
