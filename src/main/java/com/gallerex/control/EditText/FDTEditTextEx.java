/*
 * Edit text that remembers whether its key listener was last cleared to null. While it is cleared,
 * the view keeps answering true to the text-selectable and text-editor checks instead of deferring
 * to EditText.
 */
package com.gallerex.control.EditText;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/*
 * When no key listener is set, the view still reports itself as
 * selectable and as a text editor.
 */
public class FDTEditTextEx extends EditText{

	private static int[] m_StyleAble = null;
	private static int m_FDTFontText_fontType = -1;
	/**
	 * Only setKeyListener changes this flag; it stays false until a null listener is passed.
	 */
	private boolean m_bKeyListenerEmpty = false;
	
	public FDTEditTextEx(Context context) {
		super(context);
	}

	public FDTEditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FDTEditTextEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    public boolean isTextSelectable() {
    	if (m_bKeyListenerEmpty)
    		return true;
    	else
    		return super.isTextSelectable();
    }
    
    @Override
    public boolean onCheckIsTextEditor() {
    	if (m_bKeyListenerEmpty)
    		return true;
    	
        return super.onCheckIsTextEditor();
    }
	    
    @Override
    public void setKeyListener(KeyListener input) {
        super.setKeyListener(input);
        // Any non-null listener clears the flag, which restores the superclass answers to both
        // checks.
        if(null == input) {
        	m_bKeyListenerEmpty = true;
        } else {
        	m_bKeyListenerEmpty = false;
        }
    }

}
