/*
 * A chart view that registers on the connect manager's event bus while attached to a window. On an
 * account change, a CP_DC chart whose session allows trading gets a fake candle appended. The
 * append is posted through a Handler made in every constructor, so it runs on the looper of the
 * thread that built the view. A static click handler cycles which indicator the main or extra pane
 * shows by rewriting preference-cache keys, and returns whether the click was used.
 */
package com.gallerex.control.ChartView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ChartView.Layer.Layer;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;

import java.util.ArrayList;

public class FDTCustomChart extends FDTChart {

    private Handler mHandler;

    public FDTCustomChart( Context context ) {
        super( context );
        init( );
    }

    public FDTCustomChart( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init( );
    }

    public FDTCustomChart( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        init( );
    }

    /**
     * Returns false, changing nothing, for a null layer, a layer type outside the two groups, or
     * fewer than two enabled sub-pane indicators.
     */
    public static boolean clickEvent( QuoteSymbol symbol, FDTChart chart, Layer layer ) {
        boolean res = false;
        if ( layer != null ) {
            final Layer.ChartTypeEnum type = layer.getType( );
            res = true;
            // Each indicator flag counts as on when its preference is missing, because the default
            // is 1.
            final boolean maOn = PrefCache.getInstance( ).getPrefInt( "maon", "CHART_INDICATOR_PARAM", 1 ) == 1;
            final boolean bollOn = PrefCache.getInstance( ).getPrefInt( "bollon", "CHART_INDICATOR_PARAM", 1 ) == 1;
            final String mi = PrefCache.getInstance( ).getCache( "chart_indicator_index_main", "1" );
            if ( type == Layer.ChartTypeEnum.KMaMoveBar || type == Layer.ChartTypeEnum.KBollMoveBar ) {
                // With both on, the value flips, e.g. 1 becomes 2; with one on, a value pointing
                // at the disabled one moves to the enabled one; otherwise it is set to whichever
                // is on, or 0 when neither is.
                if ( bollOn && maOn ) {
                    PrefCache.getInstance( ).putCache( "chart_indicator_index_main", "1".equals( mi ) ? "2" : "1" );
                } else if ( bollOn && "1".equals( mi ) ) {
                    PrefCache.getInstance( ).putCache( "chart_indicator_index_main", "2" );
                } else if ( maOn && "2".equals( mi ) ) {
                    PrefCache.getInstance( ).putCache( "chart_indicator_index_main", "1" );
                } else {
                    if ( maOn )
                        PrefCache.getInstance( ).putCache( "chart_indicator_index_main", "1" );
                    else if ( bollOn )
                        PrefCache.getInstance( ).putCache( "chart_indicator_index_main", "2" );
                    else PrefCache.getInstance( ).putCache( "chart_indicator_index_main", "0" );
                }
            } else if ( type == Layer.ChartTypeEnum.MoveBar || type == Layer.ChartTypeEnum.MACD || type == Layer.ChartTypeEnum.KDJ || type == Layer.ChartTypeEnum.RSI ) {
                // Volume counts as enabled only when the symbol is a stock or a future.
                final boolean volOn = symbol.isStockOrFutures( );
                final boolean macdOn = PrefCache.getInstance( ).getPrefInt( "macdon", "CHART_INDICATOR_PARAM", 1 ) == 1;
                final boolean kdjOn = PrefCache.getInstance( ).getPrefInt( "kdjon", "CHART_INDICATOR_PARAM", 1 ) == 1;
                final boolean rsiOn = PrefCache.getInstance( ).getPrefInt( "rsion", "CHART_INDICATOR_PARAM", 1 ) == 1;

                // Codes are added in the fixed order 1, 2, 4, 8, which is the order clicks cycle
                // through.
                final ArrayList<String> l = new ArrayList<String>( );
                if ( volOn ) l.add( "1" );
                if ( macdOn ) l.add( "2" );
                if ( kdjOn ) l.add( "4" );
                if ( rsiOn ) l.add( "8" );
                if ( l.size( ) > 1 ) {
                    String idx = null;
                    if ( type == Layer.ChartTypeEnum.MoveBar ) {
                        idx = "1";
                    } else if ( type == Layer.ChartTypeEnum.MACD ) {
                        idx = "2";
                    } else if ( type == Layer.ChartTypeEnum.KDJ ) {
                        idx = "4";
                    } else if ( type == Layer.ChartTypeEnum.RSI ) {
                        idx = "8";
                    }
                    // Example: with volume, MACD and RSI on, l is [1, 2, 8]; clicking RSI finds
                    // i=2, the last slot, so idx wraps to 1; clicking KDJ, which is off, gives
                    // i=-1 and also picks the first entry.
                    final int i = l.indexOf( idx );
                    if ( i >= 0 && i < l.size( ) - 1 ) {
                        idx = l.get( i + 1 );
                    } else {
                        idx = l.get( 0 );
                    }
                    PrefCache.getInstance( ).putCache( "chart_indicator_index_extra", idx );
                } else {
                    // With at most one sub-pane indicator enabled there is nothing to cycle to.
                    res = false;
                }
            } else {
                res = false;
            }
        }
        return res;
    }

    private void init( ) {
        mHandler = new Handler( );
    }

    @Override
    protected void onAttachedToWindow( ) {
        super.onAttachedToWindow( );
        // Paired with the unregister on detach, so only attached charts receive AccountChanged
        // events.
        ForexApplication.getInstance2( ).getConnectManager( ).getEventBus( ).register( this );
    }

    @Override
    protected void onDetachedFromWindow( ) {
        super.onDetachedFromWindow( );
        ForexApplication.getInstance2( ).getConnectManager( ).getEventBus( ).unregister( this );
    }

    /**
     * Invoked by the event bus; posting through mHandler moves the append onto the constructing
     * thread's looper instead of the calling thread.
     */
    public void onEvent( final ConnectCenter.AccountChanged event ) {
        if ( getChartType( ) == ChartData.ChartPeriod.CP_DC ) {
            final ChartData data = getChartData( );
            if ( data != null && data.getQuoteSession( ).isTradeAllowed( ) ) {
                mHandler.post( new Runnable( ) {
                    @Override
                    public void run( ) {
                        data.appendFakeCandle( event.accountPrefix );
                    }
                } );
            }
        }
    }
}
