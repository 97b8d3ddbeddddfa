/*
 * A plain holder of display values for one list cell: text, colours, visibility, image and text
 * format. Its fields are public and set directly. The colour fields start at Integer.MAX_VALUE,
 * and the image and format fields start at null.
 */
package com.gallerex.control.ListView;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.gallerex.control.TextView.FDTTextView;

public class LvData {
	public String   m_FDT_TV_text ;
	
	public int    m_FDT_TV_text_color  = Integer.MAX_VALUE  ;
	public int    m_FDT_TV_Bgcolor     = Integer.MAX_VALUE  ;
	public int    m_FDT_IMG_Bgcolor    = Integer.MAX_VALUE  ;
	
	public int       m_FDT_Visibility = View.VISIBLE ;
    
	public Bitmap    m_FDT_IMG_bitmap = null ;
	public Drawable  m_FDT_IMG_drawable = null ;
	
	public  FDTTextView.FORMAT   m_FDT_text_Format   = null ;
}
