/*
 * Portfolio tab that chooses the market to show before its view is built and can switch the app's
 * active quote connection to that market. newInstance stores the tab configuration in the
 * arguments. onCreate keeps the arguments, or an empty bundle when none were given, so init can
 * read them. onCreateView runs init before delegating to Fragment_Portfolio, so m_DefaultMarket
 * and any switch are settled first.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.common.AppSettings;
import com.gallerex.common.DeepLinkRouter;
import com.gallerex.common.stocktab.TabConfig;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.forex.ForexApplication;

public class Fragment_Portfolio_Combo extends Fragment_Portfolio
{

    private Bundle m_Bundle;

    protected AppSettings.Market m_DefaultMarket;

    private void init()
    {
        m_DefaultMarket = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket();

        // A "mkt" argument overrides the active market. It is removed after use so that a later
        // onCreateView does not apply it again.
        if ( m_Bundle.getString( "mkt" ) != null )
        {
            // A market given in the arguments overrides the current one and is consumed.
            m_DefaultMarket = DeepLinkRouter.getMarketFromBundle( m_Bundle );
            m_Bundle.remove( "mkt" );

            // The connection is switched only when the requested market differs from the active
            // one.
            if ( m_DefaultMarket != ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket() )
            {
                ForexApplication.getInstance2().getConnectManager().switchActiveQuote( DataManager.getInstance().getQuoteManager().getMarket( m_DefaultMarket.name() ) );
            }
        }
        else
        {
            // Without the argument, the tab follows whichever market is active.
            m_DefaultMarket = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket();
        }

    }

    public static Fragment_Portfolio_Combo newInstance( TabConfig tabConfig )
    {
        Fragment_Portfolio_Combo fragment = new Fragment_Portfolio_Combo();
        Bundle bundle = new Bundle();
        // The tab configuration goes in under "key_tab" for the parent class to read.
        bundle.putSerializable( "key_tab", tabConfig );
        fragment.setArguments( bundle );
        return fragment;
    }

    @Override
    public boolean isEnableChangeStatusBarColor()
    {
        return false;
    }

    @Override
    protected void initTitleBar( View rootView )
    {
        super.initTitleBar( rootView );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        m_Bundle = getArguments();
        if ( m_Bundle == null )
        {
            m_Bundle = new Bundle();
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Must run before super.onCreateView so that the market is decided before the view is
        // built.
        init();
        return super.onCreateView( inflater, container, savedInstanceState );
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void resume()
    {
        super.resume();
    }

}
