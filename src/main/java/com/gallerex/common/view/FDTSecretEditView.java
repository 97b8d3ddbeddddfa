/*
 * EditText that always takes a masked password input type, however it is built.
 */
package com.gallerex.common.view;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field for a secret (a fund password): the text is masked.
 */
public class FDTSecretEditView extends EditText
{

    public FDTSecretEditView(Context context)
    {
        super(context);
        init();
    }

    public FDTSecretEditView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public FDTSecretEditView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // Runs after the super constructor has applied any XML attributes, so this password input
        // type and masking replace an inputType set in the layout.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

}
