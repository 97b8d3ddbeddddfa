/*
 * Shows a gray prompt panel over content when the stored account cannot log in automatically, and
 * opens the login flow from its button. Screens call the static updateVisibility, which finds the
 * panel by its fixed id and returns whether the user counts as logged in.
 */
package com.gallerex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gallerex.core.manager.data.DataManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class LoginCheckView extends LinearLayout implements View.OnClickListener
{
    public LoginCheckView(Context context)
    {
        super(context);
        initView(context);
    }

    public LoginCheckView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public LoginCheckView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public static boolean updateVisibility(View parent)
    {
        // Accepts either the panel itself or any view that contains it; returns true when parent
        // is null or holds no panel, so callers treat that case as logged in.
        boolean logged = true;
        if (parent != null)
        {
            View checkView = parent;
            if (checkView.getId() != R.id.login_check_view)
            {
                checkView = parent.findViewById(R.id.login_check_view);
            }
            if (checkView != null)
            {
                if (DataManager.getInstance().getStore().canAutoLogin())
                {
                    checkView.setVisibility(View.INVISIBLE);
                }

                else
                {
                    logged = false;
                    checkView.setVisibility(View.VISIBLE);
                }
            }
        }
        return logged;
    }

    private void initView(Context context)
    {
        // updateVisibility searches for this fixed id; the panel starts hidden.
        setId(R.id.login_check_view);
        setVisibility(View.INVISIBLE);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        setBackgroundColor(context.getResources().getColor(R.color.sys_lightGray));

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.login_check, this);
        View btn = findViewById(R.id.login_check_btn);
        btn.setOnClickListener(this);
        // Listening on the panel makes it clickable, so taps on it are consumed and do not reach
        // views underneath; onClick ignores them.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.login_check_btn)
        {
            ForexApplication.getInstance2().getNetworkManager().showView(70001, null, false);
        }
    }
}
