/*
 * Invite target that is identified by id and type and also carries a display name, image and sex.
 */
package com.gallerex.core.manager.data.social;

public class ContestInviteUnit {
	public String id;
	public String type;
	public String name;
	public String image;
	public String sex;
	public ContestInviteUnit(){}
	
	/**
	 * Two units are equal when id and type match; name, image and sex are ignored. The id and type
	 * of this instance must be non-null, or a NullPointerException is thrown.
	 */
	public boolean equals(Object o) {
		boolean ret = false;
		if(o instanceof ContestInviteUnit) {
			ContestInviteUnit tmpObj = (ContestInviteUnit) o;
			if(id.equals(tmpObj.id) && type.equals(tmpObj.type))
				ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Hashes the string "id|type", which matches equals, so units can serve as keys in hash sets
	 * and maps.
	 */
	public int hashCode() {
		return (id + "|" + type).hashCode();
	}
	
	public String toString() {
		String ret = "id=" + id + "\n";
		ret += "type=" + type + "\n";
		ret += "name=" + name + "\n";
		ret += "image=" + image + "\n";
		ret += "sex=" + sex + "\n";
		ret += "=============================================================\n";
		return ret;
	}
}
