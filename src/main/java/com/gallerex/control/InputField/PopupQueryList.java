package com.gallerex.control.InputField;

/**
 * The symbol query list shown under an input field; callers hear about the picked row.
 */
public class PopupQueryList {

    public interface OnSelectedListener {
        public void onSelected(InputFieldQueryItem item);
    }
}
