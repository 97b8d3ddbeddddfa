/*
 * Extends SocialSchool with a list of SocialBA entries.
 */
package com.gallerex.core.manager.data.social;

import java.io.Serializable;
import java.util.List;

public class SocialBASchool extends SocialSchool implements Serializable {
	public List<SocialBA> BA_List;
}
