/*
 * Creates a new price alert for one symbol while showing that symbol's live last price, change and
 * change percent. onCreate reads the symbol code and starting price from the arguments under the
 * two key constants and resolves the symbol, which every later method uses. onResume registers for
 * quote events and subscribes to the symbol, and onPause undoes both. onEvent routes updates
 * through the two updateQuote methods onto the UI thread. The plus and minus buttons step the
 * price by the symbol's tick. The done button rejects a price of zero or below and a price that
 * matches a pending alert; otherwise it sends a create request and navigates back.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.alert.AlertEntry;
import com.gallerex.core.manager.data.alert.AlertList;
import com.gallerex.core.manager.data.alert.AlertRequest;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Set;

public class Fragment_Portfolio_CreateAlert extends BaseFragment implements View.OnClickListener
{
    public final static String SYMBOL_CODE_KEY = "SymbolCodeTag";
    /**
     * Both keys must be present in the arguments; missing ones are read as empty strings.
     */
    public final static String SYMBOL_PRICE_KEY = "SymbolPriceTag";

    private EditText m_EtPrice;
    private View m_btnDone;
    /**
     * The starting price, which also fixes the tick size used by the stepper and the tick labels.
     */
    private String m_strSymbolPrice;
    private TextView m_tvSymbolName;
    private TextView m_tvSymbolCode;
    protected FDTTextView m_fdtTvQuoteChg;
    protected FDTTextView m_fdtTvQuoteChgPct;
    protected FDTTextView m_fdtTvQuoteLast;
    private FDTTextView m_txt_min_price_reduce;
    private FDTTextView m_txt_min_price_add;
    protected QuoteSubscription m_SubscribeQuoteObject;

    /**
     * Set only in onCreate and then used everywhere without a null check, so the symbol code must
     * resolve.
     */
    private QuoteSymbol m_symbol;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        Bundle tBundle = getArguments();
        if ( tBundle != null )
        {
            m_strSymbolPrice = tBundle.getString( SYMBOL_PRICE_KEY, "" );
            String tSymbolCode = tBundle.getString( SYMBOL_CODE_KEY, "" );

            m_symbol = DataManager.getInstance().getQuoteManager().getSymbol( tSymbolCode );
            // TODO: handle a null symbol
            m_SubscribeQuoteObject = new QuoteSubscription( AppDefine.SubscribeQuoteType.ORDER, AppDefine.SubscribeQuoteType.ORDER_BOOK_LV1 ).setLevel( m_symbol.getProvider() );
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreateView( inflater, container, savedInstanceState );
        View rootView = inflater.inflate( R.layout.portfolio_create_alert_withtitlebar, container, false );
        m_EtPrice = (EditText) rootView.findViewById( R.id.order_number_control_limit_price );
        m_fdtTvQuoteChg = (FDTTextView) rootView.findViewById( R.id.quote_detail_chg );
        m_fdtTvQuoteChgPct = (FDTTextView) rootView.findViewById( R.id.quote_detail_chg_pct );
        m_fdtTvQuoteLast = (FDTTextView) rootView.findViewById( R.id.quote_detail_last );
        m_tvSymbolName = (TextView) rootView.findViewById( R.id.tv_symbol_name );
        m_txt_min_price_reduce = (FDTTextView) rootView.findViewById( R.id.txt_min_price_reduce );
        m_txt_min_price_add = (FDTTextView) rootView.findViewById( R.id.txt_min_price_add );
        m_btnDone = rootView.findViewById( R.id.btn_create_alert_done );

        // The last price gets the forex format for FX symbols and no format for other markets.
        if ( m_symbol.getProvider().getMarket() == AppSettings.Market.FX )
        {
            m_fdtTvQuoteLast.setFormat( FDTTextView.FORMAT.FOREXPRICE );
        }
        else
        {
            m_fdtTvQuoteLast.setFormat( FDTTextView.FORMAT.NONE );
        }

        // Displays as "Name | Code".
        m_tvSymbolName.setText( m_symbol.getName() + "" + " | " + "" + m_symbol.getDisplayCode() );

        m_EtPrice.setText( m_strSymbolPrice );

        m_btnDone.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Searches only alerts not yet sent in this symbol's market.
                AlertList alertList = DataManager.getInstance().getAlertManager().getNoSendAlerts( m_symbol.getProvider().getMarketCode() );
                double price = 0;
                // Unparseable or empty text leaves price at 0 and leads to the
                // must-be-bigger-than-zero message.
                try
                {
                    price = Double.parseDouble( m_EtPrice.getText().toString() );
                }
                catch ( Exception e )
                {
                }

                if ( price > 0 )
                {
                    // The probe is built from the parsed double's string, so typed "2.50" is
                    // checked as "2.5". On a match under AlertEntry's equality, the user is warned
                    // and the keyboard is hidden instead of sending.
                    if ( alertList.getAlerts().contains( new AlertEntry().setPrice( "" + price ).setSymbol( m_symbol.getSymbolCode() ) ) )
                    {
                        BaseApplication.getInstance().getCurrentActivity().showMessage( null, BaseApplication.getInstance().getResources().getString( R.string.create_alert_error_msg_same_price ), Gravity.CENTER );
                        BaseApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
                    }
                    else
                    {
                        // Sends a create as request type 2's counterpart, type 1, with the
                        // normalised price string, e.g. "2.5" for typed "2.50", then leaves the
                        // screen.
                        new AlertRequest( m_symbol.getSymbolCode(), 1 ).setPrice( "" + price ).send();
                        BaseApplication.getInstance().getNetworkManager().navigateBack();
                    }
                }
                else
                {
                    BaseApplication.getInstance().getCurrentActivity().showMessage( null, BaseApplication.getInstance().getResources().getString( R.string.alert_setting_price_must_be_bigger_than_zero ), Gravity.CENTER );
                }
            }
        } );

        // The title bar is set up after the views are found, because its right button's listener
        // reads m_symbol.
        initTitleBar( rootView );
        setPriceMinNum( m_symbol.getProvider().getMarket() );
        rootView.findViewById( R.id.iv_price_add ).setOnClickListener( this );
        rootView.findViewById( R.id.iv_price_reduce ).setOnClickListener( this );
        return rootView;
    }


    @Override
    public void loginOK()
    {

    }

    private void initTitleBar(View rootView)
    {
        TitleBarHelper.setupTitleBar(rootView, R.string.create_alert_title);

        // The right title button opens view 86006 and passes this symbol's market code under
        // "MarketKey".
        TextView tv = (TextView) rootView.findViewById(R.id.rightBtn);
        tv.setText(R.string.add_contract_all);
        tv.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Bundle tBundle = new Bundle();
                tBundle.putString( "MarketKey", m_symbol.getProvider().getMarketCode() );
                BaseApplication.getInstance().getNetworkManager().showView( 86006, tBundle, false );
            }
        } );
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ArrayList<String> tSymbolCodes = new ArrayList<String>();
        tSymbolCodes.add( m_symbol.getSymbolCode() );

        // Undoes the onResume subscription by passing the symbol in the second list, then leaves
        // the event bus so that no updates arrive while paused.
        ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes( null, tSymbolCodes, m_SubscribeQuoteObject );
        ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().unregister( this );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Joins the event bus before subscribing so that no update from the new subscription is
        // missed.
        ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().register( this );

        ArrayList<String> tSymbolCodes = new ArrayList<String>();
        tSymbolCodes.add( m_symbol.getSymbolCode() );

        ForexApplication.getInstance2().getDataManager().getQuoteManager().subscribeQuotes( tSymbolCodes, null, m_SubscribeQuoteObject );
        // Shows the cached values of all fields at once.
        updateQuote( m_symbol, m_symbol.getFieldKeys() );
    }

    @Override
    public void onClick( View v )
    {
        // Both buttons treat empty or invalid text as 0. Add on an empty field gives one tick, and
        // reduce gives "0".
        double price = 0;
        switch ( v.getId() )
        {
            case R.id.iv_price_add:
                try
                {
                    price = Double.parseDouble( m_EtPrice.getText().toString() );
                }
                catch ( Exception e )
                {
                }
                m_EtPrice.setText( addOrReducePrice( price, 1 ) );
                break;

            case R.id.iv_price_reduce:
                try
                {
                    price = Double.parseDouble( m_EtPrice.getText().toString() );
                }
                catch ( Exception e )
                {
                }
                m_EtPrice.setText( addOrReducePrice( price, 2 ) );
                break;
        }
    }

    private String addOrReducePrice( double price, int type )
    {
        // The BigDecimals are made from the doubles' decimal strings, so adding 0.0001 to 1.2345
        // gives exactly 1.2346.
        BigDecimal priceBd = new BigDecimal( "" + price );
        // The tick is taken at the arguments price, not the edited one; if that price is empty
        // or not a number, the tick at the edited price is used instead.
        double tick;
        try
        {
            // A null or empty arguments price throws here and falls through to the tick at the
            // edited price.
            tick = m_symbol.getTickSize( Double.parseDouble( m_strSymbolPrice ) );
        }
        catch ( Exception e )
        {
            tick = m_symbol.getTickSize( price );
        }

        // Because bestprice equals price, both comparisons below always pass and each call moves
        // exactly one tick up or down.
        double bestprice = price;
        BigDecimal bestpriceBd = new BigDecimal( "" + bestprice );
        BigDecimal tickBd = new BigDecimal( "" + tick );

        if ( type == 1 )
        {
            if ( priceBd.doubleValue() >= bestpriceBd.doubleValue() )
            {
                bestpriceBd = bestpriceBd.add( tickBd );
            }
        }

        if ( type == 2 )
        {
            if ( bestpriceBd.doubleValue() >= priceBd.doubleValue() )
            {
                bestpriceBd = bestpriceBd.subtract( tickBd );
            }
        }

        // Anything at or below zero is returned as "0". Otherwise the result is printed without
        // trailing zeros or exponent notation, so 0.50 becomes "0.5".
        if ( bestpriceBd.doubleValue() > 0 )
        {
            return bestpriceBd.stripTrailingZeros().toPlainString();
        }
        else
        {
            return "0";
        }
    }

    private void setPriceMinNum( AppSettings.Market market )
    {
        try
        {
            // The label shows the tick at the starting price with at most two decimals, or five
            // for FX. If the starting price does not parse, the catch leaves the labels as they
            // were.
            double tick = m_symbol.getTickSize( Double.parseDouble( m_strSymbolPrice ) );
            DecimalFormat decimalFormat = new DecimalFormat( "#.##" );
            if ( market == AppSettings.Market.FX )
            {
                decimalFormat = new DecimalFormat( "#.#####" );
            }
            m_txt_min_price_add.setFDTText( decimalFormat.format( tick ) );
            m_txt_min_price_reduce.setFDTText( decimalFormat.format( tick ) );
        }
        catch ( Exception e )
        {

        }

    }

    private void updateQuote( QuoteSymbol symbol, Set<Integer> fieldID )
    {
        //update text on quote detail
        if ( symbol.getSymbolCode().compareTo( m_symbol.getSymbolCode() ) == 0 )
        {
            final Set<Integer> tFieldID = fieldID;
            final QuoteSymbol tSymbol = symbol;
            Activity activity = getActivity();
            // View changes are posted to the UI thread and skipped if the fragment has no
            // activity.
            if ( activity != null )
            {
                activity.runOnUiThread(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                for ( Integer eachFieldID : tFieldID )
                                {
                                    String displayString = tSymbol.getDisplayString( eachFieldID );
                                    AppDefine.ColorDef color = tSymbol.getColorFor( eachFieldID );
                                    // Unlike the alert-setting screen, this screen applies only
                                    // the text colour and never a background colour.
                                    updateQuote( eachFieldID, displayString, color );
                                }
                            }
                        }
                );
            }
        }
    }

    private void updateQuote( int fieldID, String text, AppDefine.ColorDef color )
    {
        FDTTextView fdtText = null;
        // Field 31 feeds the last-price view, 20004 the change view and 20005 the change-percent
        // view; other ids change nothing.
        switch ( fieldID )
        {
            case 31:
                fdtText = this.m_fdtTvQuoteLast;
                break;

            case 20004:
                fdtText = this.m_fdtTvQuoteChg;
                break;

            case 20005:
                fdtText = this.m_fdtTvQuoteChgPct;
                break;

        }

        if ( fdtText != null )
        {
            fdtText.setFDTText( text );
            // Null leaves the text colour as it was.
            if ( color != null )
            {
                fdtText.setTextColor( color.getColor() );
            }
        }
    }

    /**
     * Entry point for quote updates from the event bus joined in onResume.
     */
    public void onEvent( QuoteDataManager.QuoteUpdateData update )
    {
        this.updateQuote( update.symbol, update.fields );
    }
}
