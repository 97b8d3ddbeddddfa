/*
 * One tag made of key, value and text. The post classes put an id in key or value and a display
 * name in text.
 */
package com.gallerex.core.manager.data.social;

import java.io.Serializable;

public class TagItem implements Serializable
{
    public String m_strKey;
    public String m_strValue;
    public String m_strText;
}
