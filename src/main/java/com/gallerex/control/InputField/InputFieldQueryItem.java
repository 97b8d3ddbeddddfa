/*
 * Describes one query result for the input field. Type and key identify the item; title, detail,
 * image URL and tag are display data, and only title and tag can change after construction.
 * InputFieldQueryAdapter reads the title, detail, type and image URL when it draws a row.
 */
package com.gallerex.control.InputField;

import java.util.Arrays;

public class InputFieldQueryItem {

    private String m_strTag;

    private String m_strKey;

    private String m_strTitle;

    private String m_strDetail;

    private String m_strImgUrl;

    private String m_strType;

    /**
     * This short form leaves detail and image URL null. The adapter treats a null URL as having no
     * photo.
     */
    public InputFieldQueryItem(String type, String key, String title, String tag) {
        m_strType = type;
        m_strKey = key;
        m_strTitle = title;
        m_strTag = tag;
    }

    public InputFieldQueryItem(String type, String key, String title, String detail, String imgurl, String tag) {
        m_strType = type;
        m_strKey = key;
        m_strTitle = title;
        m_strDetail = detail;
        m_strImgUrl = imgurl;
        m_strTag = tag;
    }

    @Override
    public boolean equals(Object obj) {
        boolean bRet = false;
        // Two items are equal only when both type and key match. A null type or key on either side
        // makes the result false.
        if (obj != null && obj instanceof InputFieldQueryItem) {
            InputFieldQueryItem item = (InputFieldQueryItem) obj;
            String key = item.getKey();
            String type = item.getType();
            if (key != null && type != null && m_strType != null && m_strKey != null) {
                if (m_strType.equals(type) && m_strKey.equals(key))

                    bRet = true;
            }
        }
        return bRet;
    }

    public String getDetail() {
        return m_strDetail;
    }

    public String getImgUrl() {
        return m_strImgUrl;
    }

    public String getKey() {
        return m_strKey;
    }

    public String getTag() {
        return m_strTag;
    }

    public String getTitle() {
        return m_strTitle;
    }

    public String getType() {
        return m_strType;
    }

    @Override
    public int hashCode() {
        int nRet = 0;
        // The hash is built from the key alone, listed twice. Items with the same key therefore
        // hash alike whatever their type.
        String[] arrayHash = { m_strKey, m_strKey };
        nRet = Arrays.asList(arrayHash).hashCode();
        return nRet;
    }

    public void setTag(String tag) {
        m_strTag = tag;
    }

    public void setTitle(String title) {
        m_strTitle = title;
    }
}
