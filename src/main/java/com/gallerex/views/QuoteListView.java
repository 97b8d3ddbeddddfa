/*
 * Shows a scrolling list of quote symbols that keeps live prices current, subscribes only to what
 * it needs, and can expand one row into a chart with trade buttons. setQuoteSymbols builds
 * QuoteItem rows for QuoteAdapter, records the default order, may sort, then subscribes either
 * every symbol or, through scheduleRefresh and scroll-idle events, only the visible range; each
 * subscribed symbol is kept in pendingUnsubscribes and released before the next subscription.
 * Quote, position and order events go through queueChangedQuote, which collects symbols in
 * changedQuotes and posts one delayed message; RefreshHandler then runs updateVisibleQuotes to
 * re-sort or rebind on-screen rows. selectedPosition links the expanded row, the shared button
 * listener and sorting, which is skipped while a row is expanded. Event bus registration lasts
 * from attach to detach.
 */
package com.gallerex.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.analytics.Statistics;
import com.gallerex.common.AppDefine.SubscribeQuoteType;
import com.gallerex.common.AppSettings.Market;
import com.gallerex.common.AppSettings.MarketKind;
import com.gallerex.common.AppSettings.SubMarket;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.ChartView.FDTChart.FDTChartCallback;
import com.gallerex.control.ChartView.FDTChart.IDataCallback;
import com.gallerex.control.ChartView.FDTChart.PointLocation;
import com.gallerex.control.ChartView.Layer.Layer;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.control.TextView.FDTTextView.FORMAT;
import com.gallerex.core.manager.connect.ConnectManager.ConnectOpenEvent;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.alert.AlertList;
import com.gallerex.core.manager.data.order.OrderButton;
import com.gallerex.core.manager.data.order.OrderButton.OrderButtonStateEvent;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderInfo.OrderOperation;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.core.manager.data.order.OrderInfo.OrderStrategy;
import com.gallerex.core.manager.data.order.OrderInfo.OrderType;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.order.PositionManager.PositionChangeEvent;
import com.gallerex.core.manager.data.order.PositionManager.PositionSide;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData.ChartPeriod;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteDataManager.QuoteUpdateData;
import com.gallerex.core.manager.data.quote.QuoteDataManager.SymbolLevel;
import com.gallerex.core.manager.data.quote.QuoteDataManager.SymbolReference;
import com.gallerex.core.manager.data.quote.QuoteNameResolver;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.quote.QuoteSymbol.SymbolEvent;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.util.OrderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class QuoteListView extends ListView implements OnScrollListener, OnItemClickListener
{
	/**
	 * Caches the child views of one list_quote_item row so getView finds them once and bindRow can
	 * reuse them on recycled rows.
	 */
	public class ItemViewHolder
	{
		FDTTextView nameView;
		FDTTextView idView;
		FDTTextView lastView;
		FDTTextView changeView;
		FDTTextView volumeView;
		ViewGroup chartContainer;
		View firstPosition;
		View secondPosition;
		View alertIcon;
		
		View topLine;
		View bottomLine;
		View line;
		
		/**
		 * Toggles the two position strips and picks the divider style: a row with no position
		 * shows the single line, a row with at least one shows the top and bottom lines instead.
		 */
		public void setLineVisibility( boolean firstPos, boolean secondPos )
		{
			firstPosition.setVisibility( firstPos ? View.VISIBLE : View.GONE );
			secondPosition.setVisibility( secondPos ? View.VISIBLE : View.GONE );
			if( !firstPos && !secondPos )
			{
				topLine.setVisibility( View.GONE );
				bottomLine.setVisibility( View.GONE );
				line.setVisibility( View.VISIBLE );
			}
			else
			{
				topLine.setVisibility( View.VISIBLE );
				bottomLine.setVisibility( View.VISIBLE );
				line.setVisibility( View.GONE );
			}
		}
	}

	/**
	 * Per-row state kept by the adapter. ratio and volume are filled in by sortQuotes just before
	 * sorting, and texts records the last string written per field id by applyFieldText.
	 */
	private class QuoteItem
	{
		public QuoteSymbol quote;
		public SparseArray<String> texts;
		public boolean selected;
		
		public double ratio;
		public double volume;

		public QuoteItem( QuoteSymbol symbol )
		{
			quote = symbol;
			texts = new SparseArray<String>();
		}
	}

	/**
	 * Supplies rows from a list of QuoteItem; the list is replaced whole through setItems, and
	 * sortQuotes may also reorder it in place.
	 */
	private class QuoteAdapter extends BaseAdapter
	{
		private List<QuoteItem> items;
		private Market market;

		public QuoteAdapter()
		{
			// Starts with an empty immutable list so getCount works before setItems is called.
			items = Collections.emptyList();
		}
		
		/**
		 * Rebinds one row view in place; it is used both by getView and directly by
		 * updateVisibleQuotes and the level event, which skips a full notifyDataSetChanged. Views
		 * without a holder, or null views, are left untouched.
		 */
		private void bindRow( int position, View view )
		{
			if ( view != null )
			{
				ItemViewHolder holder = (ItemViewHolder)view.getTag();
				if ( holder != null && holder.chartContainer != null )
				{
					QuoteItem item = getQuoteItem( position );
					QuoteSymbol quote = item.quote;
					
					String id = "";
					QuoteNameResolver resolver = quote.getMarketUnit().getSymbol();
					if( resolver != null )
					{
						id = resolver.getInfoName( quote );
					}
					
					// The container's tag records which quote its expanded content was built for,
					// so a recycled view that last showed another symbol is rebuilt, while the
					// same symbol only refreshes its fields and buttons.
					if ( item.selected )
					{
						if ( holder.chartContainer.getChildCount() == 0 )
						{
							View v = LayoutInflater.from( getContext() ).inflate( getItemLayout( quote ), null );
							holder.chartContainer.addView( v );
							
							setupItemView( v, quote );
						}
						else if ( holder.chartContainer.getTag() == quote )
						{
							holder.chartContainer.getChildAt( 0 );
							updateFields( quote, view, false );
							updateButtons( quote, view );
						}
						else
						{
							holder.chartContainer.removeAllViews();
							View v = LayoutInflater.from( getContext() ).inflate( getItemLayout( quote ), null );
							holder.chartContainer.addView( v );
							
							setupItemView( v, quote );
						}
						holder.chartContainer.setTag( quote );
					}
					else
					{
						// Collapsed rows drop any expanded content and clear the tag, so a later
						// selection inflates afresh.
						if ( holder.chartContainer.getChildCount() > 0 )
						{
							holder.chartContainer.removeAllViews();
						}
						holder.chartContainer.setTag( null );
					}
					
					// The negative ids keep the name and id columns out of the coloring in
					// applyFieldText while still caching their text.
					applyFieldText( item, -100, holder.nameView, quote.getName() );
					applyFieldText( item, -101, holder.idView, id );
					if ( alertList != null && alertList.hasAlertsFor( quote.getSymbolCode() ) )
					{
						holder.alertIcon.setVisibility( View.VISIBLE );
					}
					else
					{
						holder.alertIcon.setVisibility( View.GONE );
					}

					// The three value columns change meaning by market: FC rows fill the third
					// column from field 14 with two digits, while FX and other markets fill it
					// from field 20005 and the middle column from field 20004; only the formats
					// differ between FX and the rest.
					if ( market == Market.FC )
					{
						holder.lastView.setFormat( FORMAT.NONE );
						holder.changeView.setFormat( FORMAT.RATE );
						holder.volumeView.setFormat( FORMAT.VOLUMEVALUE );
						holder.volumeView.setDigit( 2 );
						
						applyFieldText( item, 31, holder.lastView, quote.getFieldValue( 31 ) );
						applyFieldText( item, 20005, holder.changeView, quote.getFieldValue( 20005 ) );
						applyFieldText( item, 14, holder.volumeView, quote.getFieldValue( 14 ) );
					}
					else if ( market == Market.FX )
					{
						holder.lastView.setFormat( FORMAT.FOREXPRICE );
						holder.changeView.setFormat( FORMAT.FOREXPRICE );
						holder.volumeView.setFormat( FORMAT.RATE );
						
						applyFieldText( item, 31, holder.lastView, quote.getFieldValue( 31 ) );
						applyFieldText( item, 20004, holder.changeView, quote.getFieldValue( 20004 ) );
						applyFieldText( item, 20005, holder.volumeView, quote.getFieldValue( 20005 ) );
					}
					else
					{
						holder.lastView.setFormat( FORMAT.NONE );
						holder.changeView.setFormat( FORMAT.NONE );
						holder.volumeView.setFormat( FORMAT.RATE );
						
						applyFieldText( item, 31, holder.lastView, quote.getFieldValue( 31 ) );
						applyFieldText( item, 20004, holder.changeView, quote.getFieldValue( 20004 ) );
						applyFieldText( item, 20005, holder.volumeView, quote.getFieldValue( 20005 ) );
					}
					
					bindPosition( quote, holder );
				}
			}
		}
		
		/**
		 * Position strips are shown only when showPosition is set; the second side is checked only
		 * if the primary side has open quantity, so a row never shows the second strip alone.
		 */
		private void bindPosition( QuoteSymbol quote, ItemViewHolder holder )
		{
			boolean showFirst = false;
			boolean showSecond = false;
			if ( showPosition )
			{
				// Each strip keeps its PositionViewHolder in its own tag, created on first use so
				// recycled rows reuse it.
				PositionViewHolder pvh = null;
				pvh = (PositionViewHolder)holder.firstPosition.getTag();
				if ( pvh == null )
				{
					pvh = new PositionViewHolder( holder.firstPosition );
					holder.firstPosition.setTag( pvh );
				}
				
				PositionViewHolder rvh = null;
				rvh = (PositionViewHolder)holder.secondPosition.getTag();
				if ( rvh == null )
				{
					rvh = new PositionViewHolder( holder.secondPosition );
					holder.secondPosition.setTag( rvh );
				}

				PositionManager posMgr = quote.getUpdater();
				PositionSide side = posMgr.getPrimarySide();
				if ( side.hasOpenQuantity() )
				{
					showFirst = true;
					pvh.bind( side );

					side = posMgr.getSecondarySide();
					if ( side.hasOpenQuantity() )
					{
						showSecond = true;
						rvh.bind( side );
					}
				}
			}

			holder.setLineVisibility( showFirst, showSecond );
		}

		public QuoteItem getQuoteItem( int position )
		{
			return items.get( position );
		}

		public List<QuoteItem> getItems()
		{
			return items;
		}

		/**
		 * The adapter market comes from the first item's provider; an empty list keeps the
		 * previous market, which bindRow uses to choose column formats.
		 */
		public void setItems( List<QuoteItem> newItems )
		{
			items = newItems;
			if ( newItems.size() > 0 )
			{
				market = newItems.get( 0 ).quote.getProvider().getMarket();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem( int position )
		{
			return getQuoteItem( position );
		}

		@Override
		public long getItemId( int position )
		{
			// Every row reports id 0, so ListView cannot tell rows apart by id.
			return 0;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
			if ( convertView == null )
			{
				// Only a fresh view builds a holder; a recycled convertView already carries one in
				// its tag.
				convertView = inflater.inflate( R.layout.list_quote_item, parent, false );

				ItemViewHolder holder = new ItemViewHolder();
				holder.nameView = (FDTTextView)convertView.findViewById( R.id.list_symbol_name );
				holder.idView = (FDTTextView)convertView.findViewById( R.id.list_symbol_id );
				holder.lastView = (FDTTextView)convertView.findViewById( R.id.list_symbol_last );
				holder.changeView = (FDTTextView)convertView.findViewById( R.id.list_symbol_chg_percentage );
				holder.volumeView = (FDTTextView)convertView.findViewById( R.id.list_symbol_volume );
				holder.alertIcon = convertView.findViewById( R.id.iv_price_alert );
				holder.firstPosition = convertView.findViewById( R.id.list_first_position );
				holder.secondPosition = convertView.findViewById( R.id.list_second_position );
				holder.chartContainer = (ViewGroup)convertView.findViewById( R.id.ll_chart_container );
				
				holder.topLine = convertView.findViewById( R.id.list_quote_item_postion_line_top );
				holder.bottomLine = convertView.findViewById( R.id.list_quote_item_postion_line_bottom );
				holder.line = convertView.findViewById( R.id.list_quote_item_line );
				
				convertView.setTag( holder );
			}
			
			bindRow( position, convertView );

			return convertView;
		}
	}

	/**
	 * Fills one position strip (quantity, average price and unrealized profit) from a
	 * PositionSide.
	 */
	public class PositionViewHolder
	{
		FDTTextView posAvg;
		FDTTextView avgPrice;
		FDTTextView unrealizedPl;

		public PositionViewHolder( View view )
		{
			posAvg = (FDTTextView)view.findViewById( R.id.tv_pos_avg );
			avgPrice = (FDTTextView)view.findViewById( R.id.tv_avg_price );
			unrealizedPl = (FDTTextView)view.findViewById( R.id.tv_unrealize_pl );
		}

		public void bind( PositionSide side )
		{
			FORMAT posAvgFormat = FORMAT.NONE;
			FORMAT avgPriceFormat = FORMAT.NONE;
			FORMAT unrealizedPlFormat = FORMAT.NONE;

			// Formats depend on the symbol's market kind; any other kind leaves all three at
			// FORMAT.NONE.
			switch ( side.getQuote().getMarketKind() )
			{
			case Forex:
				posAvgFormat = FORMAT.LONGVALUE;
				avgPriceFormat = FORMAT.FOREXPRICE;
				unrealizedPlFormat = FORMAT.LONGVALUE;
				break;
			case Futures:
				posAvgFormat = FORMAT.VOLUMEVALUE;
				avgPriceFormat = FORMAT.NONE;
				unrealizedPlFormat = FORMAT.LONGVALUE;
				break;
			case Stock:
				posAvgFormat = FORMAT.VOLUMEVALUE;
				avgPriceFormat = FORMAT.NONE;
				unrealizedPlFormat = FORMAT.NONE;
				break;
			default:
				break;
			}

			posAvg.setFormat( posAvgFormat );
			avgPrice.setFormat( avgPriceFormat );
			unrealizedPl.setFormat( unrealizedPlFormat );

			String posAvgText;
			// Sell-side quantities are shown with a leading minus, so a sell of 5 reads "-5" and a
			// buy of 5 reads "5".
			if ( side.getSide() == OrderSide.BUY )
			{
				posAvgText = "" + side.getQuantityText();
			}
			else
			{
				posAvgText = "-" + side.getQuantityText();
			}

			// The quantity takes the side's own color, while price and profit share a color chosen
			// by CommonUtils.getPriceColor from the profit.
			int sideColor = side.getSide().getColorFromPositionBSSide();
			int textColor = CommonUtils.getPriceColor( side.getProfit() );
			String avgPriceText = side.getPriceText();
			String unrealizedPlText = side.getProfitText();
			posAvg.setTextColor( sideColor );
			avgPrice.setTextColor( textColor );
			unrealizedPl.setTextColor( textColor );
			posAvg.setFDTText( posAvgText );
			avgPrice.setFDTText( avgPriceText );
			unrealizedPl.setFDTText( unrealizedPlText );
		}
	}
	
	/**
	 * Runs on the thread whose looper it was created with in init, and handles only the
	 * changed-quote message; other codes are ignored.
	 */
	public class RefreshHandler extends Handler
	{
		@Override
		public void handleMessage( Message msg ) 
		{
			switch( msg.what )
			{
			case MSG_PROCCESS_CHANGED_QUOTE:
				updateVisibleQuotes();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Orders rows by ascending combined quantity of both position sides; equal totals compare as
	 * 0.
	 */
	private class DefaultComparator implements Comparator
	{
		@Override
		public int compare( Object object1, Object object2 )
		{
			return compareItems( (QuoteItem)object1, (QuoteItem)object2 );
		}

		public int compareItems( QuoteItem item1, QuoteItem item2 )
		{
			PositionManager updater1 = item1.quote.getUpdater();
			PositionManager updater2 = item2.quote.getUpdater();

			long quantity1 = updater1.getPrimarySide().getQuantity() + updater1.getSecondarySide().getQuantity();
			long quantity2 = updater2.getPrimarySide().getQuantity() + updater2.getSecondarySide().getQuantity();

			return quantity1 > quantity2 ? 1 : ( quantity1 < quantity2 ? -1 : 0 );			
		}
	}
	
	/**
	 * Ascending by ratio. Equal values, or a NaN on either side, compare as 0 because both tests
	 * fail.
	 */
	private class RatioAscComparator implements Comparator
	{
		@Override
		public int compare( Object object1, Object object2 )
		{
			return compareItems( (QuoteItem)object1, (QuoteItem)object2 );
		}

		public int compareItems( QuoteItem item1, QuoteItem item2 )
		{
			double value1 = item1.ratio;
			double value2 = item2.ratio;

			return value1 > value2 ? 1 : ( value1 < value2 ? -1 : 0 );	
		}
	}
	
	/**
	 * Descending by ratio: the larger value sorts first, so ratios 2.5 and 1.0 order as 2.5 then
	 * 1.0.
	 */
	private class RatioDescComparator implements Comparator
	{
		@Override
		public int compare( Object object1, Object object2 )
		{
			return compareItems( (QuoteItem)object1, (QuoteItem)object2 );
		}

		public int compareItems( QuoteItem item1, QuoteItem item2 )
		{
			double value1 = item1.ratio;
			double value2 = item2.ratio;

			return value1 > value2 ? -1 : ( value1 < value2 ? 1 : 0 );	
		}
	}
	
	/**
	 * Ascending by volume, with the same NaN and tie handling as the ratio comparators.
	 */
	private class VolumeAscComparator implements Comparator
	{
		@Override
		public int compare( Object object1, Object object2 )
		{
			return compareItems( (QuoteItem)object1, (QuoteItem)object2 );
		}

		public int compareItems( QuoteItem item1, QuoteItem item2 )
		{
			double value1 = item1.volume;
			double value2 = item2.volume;

			return value1 > value2 ? 1 : ( value1 < value2 ? -1 : 0 );	
		}
	}

	/**
	 * Descending by volume, so the largest volume is first.
	 */
	private class VolumeDescComparator implements Comparator
	{
		@Override
		public int compare( Object object1, Object object2 )
		{
			return compareItems( (QuoteItem)object1, (QuoteItem)object2 );
		}

		public int compareItems( QuoteItem item1, QuoteItem item2 )
		{
			double value1 = item1.volume;
			double value2 = item2.volume;

			return value1 > value2 ? -1 : ( value1 < value2 ? 1 : 0 );	
		}
	}
	
	/**
	 * Default keeps the list order from setQuoteSymbols (with closable rows raised); the others
	 * map to the comparators in getComparator.
	 */
	public enum SortType
	{
		Default, Ratio_Down, Ratio_Up, Volume_Down, Volume_Up,
	}
	
	/**
	 * Message code used for the coalesced refresh; queueChangedQuote checks hasMessages with it so
	 * at most one is pending.
	 */
	private static final int MSG_PROCCESS_CHANGED_QUOTE = 31;
	
	private QuoteAdapter adapter;
	private SortType sortType = SortType.Default;

	private AlertList alertList;
	private boolean subscribeAll;
	private boolean showPosition;
	private boolean showChart;
	/**
	 * Index into quotes of the single expanded row, or -1 when none is expanded.
	 */
	private int selectedPosition = -1;

	/**
	 * Items in the order given to setQuoteSymbols; the Default sort and setSortType rebuild from
	 * this list.
	 */
	private List<QuoteItem> defaultItems;
	/**
	 * Symbols waiting for the next refresh, keyed by symbol code so repeated updates to one symbol
	 * collapse into one entry.
	 */
	private Map<String, QuoteSymbol> changedQuotes;
	/**
	 * Kept in the same order as the adapter's items; positions from the list, the adapter and
	 * selectedPosition all index into it.
	 */
	private volatile List<QuoteSymbol> quotes;
	/**
	 * Symbols covered by the last subscribeRange call; unsubscribePending sends them as the
	 * unsubscribe list and empties it.
	 */
	private List<QuoteSymbol> pendingUnsubscribes;

	/**
	 * Maps a view resource id in the expanded layout to the quote field id it shows; built once
	 * from the first expanded row and cleared in setQuoteSymbols.
	 */
	private SparseArray<Integer> fieldIdMap;

	private AbsListView.OnScrollListener scrollListener;

	private Handler handler;

	private QuoteSubscription subscribeQuote;
	private MarketQuotes market;

	/**
	 * Shared by the buy, sell, close and detail buttons of the expanded row; it acts on the quote
	 * at selectedPosition, and returns when no row is selected or the index is out of range.
	 */
	private OnClickListener buttonClickListener = new OnClickListener()
	{
		public void onClick( View v )
		{
			if ( selectedPosition < 0 || selectedPosition >= quotes.size() )
			{
				return;
			}

			QuoteSymbol quote = quotes.get( selectedPosition );
			boolean allowPartial = false;
			OrderInfo order = new OrderInfo();
			// Every trade starts as a new market order for the selected symbol; the cases below
			// set the side and quantity.
			order.setSymbol( quote.getSymbolCode() ).setOrderType( OrderType.MARKET ).setOperation( OrderOperation.NEW );

			switch ( v.getId() )
			{
			case R.id.rl_buy:
				order.setSide( OrderSide.BUY );
				order.setQuantity( order.getOrderQty() );
				order.setStrategy( OrderStrategy.SDMA );
				
				// For buy and sell, fee and tax are both set from the opposite side's
				// today-available amount.
				PositionSide rivalSide = quote.getUpdater().getPositionSide( OrderSide.SELL );
				order.setFee( rivalSide.getTodayAvailable() ).setTax( rivalSide.getTodayAvailable() );
				break;
			case R.id.rl_sell:
				order.setSide( OrderSide.SELL );
				order.setQuantity( order.getOrderQty() );
				order.setStrategy( OrderStrategy.SDMA );
				
				rivalSide = quote.getUpdater().getPositionSide( OrderSide.BUY );
				order.setFee( rivalSide.getTodayAvailable() ).setTax( rivalSide.getTodayAvailable() );
				break;
			case R.id.rl_close:
				// Close takes the side opposite the dominant position and the total available
				// quantity, with partial fills allowed.
				allowPartial = true;
				order.setAllowPartial( allowPartial );
				order.setSide( quote.getUpdater().getDominantSide().getRivalBSSide() );
				order.setQuantity( quote.getUpdater().getTotalAvailable() );
				break;
				
			case R.id.rl_view_detail:
				openDetail( quote );
				return;
			default:
				openDetail( quote );
				return;
			}
			
			// The order price comes from field 31 rounded for the order side; if rounding throws,
			// no popup is shown.
			String priceStr = quote.getFieldValue( 31 );
			try
			{
				order.setPrice( order.getInstrument().roundPriceText( priceStr, order.getSide() ) );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				return;
			}

			// Without a fragment set through setBaseFragment the order is built but not shown.
			if ( baseFragment != null )
			{
				OrderHelper.showOrderPopup( baseFragment, order, allowPartial, true );
			}
		}
	};

	private BaseFragment baseFragment;

	public QuoteListView( Context context )
	{
		super( context );
		init();
	}

	public QuoteListView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init();
	}

	public QuoteListView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		init();
	}

	// fieldId -100 and -101 are the name and id columns, which keep their colors
	private static void applyFieldText( QuoteItem item, int fieldId, FDTTextView view, String text )
	{
		if ( item.quote.getColorFor( fieldId ) != null && fieldId != -100 && fieldId != -101 )
		{
			int textColor = 0;
			int backgroundColor = 0;
			QuoteSymbol quote = item.quote;
			if ( !quote.isHalted() )
			{
				if( fieldId == 14 )
				{
					textColor = 0xFF808080;
				}
				else
				{
					textColor = quote.getColorFor( fieldId ).getColor();
				}
			}
			else
			{
				textColor = BaseApplication.getInstance().getResources().getColor( R.color.sys_gray );
				backgroundColor = BaseApplication.getInstance().getResources().getColor( R.color.white_with_trans );
			}
			view.setTextColor( textColor );
			view.setBackgroundColor( backgroundColor );
		}
		item.texts.put( fieldId, text );
		view.setFDTText( text );
	}

	/**
	 * Walks the view tree depth first and gathers FDTTextView leaves, with their field ids, into
	 * whichever lists are non-null; with visibleOnly set, only views whose IO type value is 2 are
	 * gathered.
	 */
	private void collectTextViews( View view, ArrayList<FDTTextView> textViews, ArrayList<Integer> fieldIds, boolean visibleOnly )
	{
		if ( view instanceof ViewGroup )
		{
			ViewGroup group = (ViewGroup)view;
			int count = group.getChildCount();
			for ( int i = 0; i < count; i++ )
			{
				collectTextViews( group.getChildAt( i ), textViews, fieldIds, visibleOnly );
			}
		}
		else if ( view instanceof FDTTextView )
		{
			if ( visibleOnly )
			{
				if ( ( (FDTTextView)view ).getIOType().getValue() == 2 )
				{
					if ( textViews != null )
					{
						textViews.add( (FDTTextView)view );
					}
					if ( fieldIds != null )
					{
						fieldIds.add( ( (FDTTextView)view ).getFieldID() );
					}
				}
			}
			else
			{
				if ( textViews != null )
				{
					textViews.add( (FDTTextView)view );
				}
				if ( fieldIds != null )
				{
					fieldIds.add( ( (FDTTextView)view ).getFieldID() );
				}
			}
		}
	}

	/**
	 * Recolors a field view for every market except FX; fields 746 and 20011 keep their existing
	 * color.
	 */
	private void applyPriceColor( TextView view, int priceColor, MarketQuotes provider )
	{
		if ( provider.getMarket() != Market.FX )
		{
			if ( view != null && view instanceof FDTTextView )
			{
				FDTTextView fieldView = (FDTTextView)view;
				Integer fieldId = Integer.valueOf( fieldView.getFieldID() );
				if ( fieldId.intValue() == 746 || fieldId.intValue() == 20011 )
				{
					return;
				}
				else
				{
					( (FDTTextView)view ).setTextColor( priceColor );
				}
			}
		}
	}

	/**
	 * Refreshes every mapped field view in an expanded row from fieldIdMap. Empty field values are
	 * skipped, so the view keeps its last text rather than going blank.
	 */
	private void updateFields( QuoteSymbol quote, View itemView, boolean updateButtonsOnly )
	{
		if ( updateButtonsOnly )
		{
			updateButtons( quote, itemView );
		}
		else
		{
			int size = fieldIdMap.size();
			for ( int i = 0; i < size; i++ )
			{
				int resId = fieldIdMap.keyAt( i );
				int fieldId = fieldIdMap.valueAt( i );
				String text = quote.getFieldValue( fieldId );

				View view = itemView.findViewById( resId );
				if ( view != null && view instanceof FDTTextView )
				{
					if ( !text.equals( "" ) )
					{
						( (FDTTextView)view ).setFDTText( text );
						if ( quote.getColorFor( fieldId ) != null )
						{
							applyPriceColor( (TextView)view, quote.getColorFor( fieldId ).getColor(), quote.getProvider() );
						}
					}
				}
			}
		}
	}

	/**
	 * Sorting is needed whenever positions are shown, since the Default order raises closable
	 * rows, or when a non-default sort is chosen.
	 */
	private boolean shouldSort()
	{
		return showPosition || sortType != SortType.Default;
	}

	@SuppressWarnings( "unchecked" )
	private boolean sortQuotes()
	{
		List<QuoteItem> itemsList = adapter.getItems();
		int count = itemsList.size();
		boolean changed = false;

		if ( count <= 0 || selectedPosition >= 0 )
		{
			return changed;
		}

		for ( QuoteItem item : itemsList )
		{
			QuoteSymbol quote = item.quote;
			item.ratio = quote.getDoubleValue( 20005 );
			item.volume = quote.getDoubleValue( 14 );
		}
		
		List<QuoteItem> sortedList = itemsList;
		// Example: defaultItems A, B, C, D where B and D can close gives B, D, A, C.
		if ( sortType == SortType.Default )
		{
			// items that can be closed move to the top, keeping their original order
			int positionCount = 0;
			sortedList = new ArrayList<QuoteItem>( itemsList.size() );
			for ( int i = 0; i < count; i++ )
			{
				QuoteItem item = defaultItems.get( i );
				QuoteSymbol quote = item.quote;
				if ( quote.getUpdater().canClose() )
				{
					sortedList.add( positionCount++, item );
				}
				else
				{
					sortedList.add( item );
				}
			}
		}
		else
		{
			// This sorts the adapter's own list in place, so sortedList and itemsList are the same
			// list in this branch.
			Collections.sort( itemsList, getComparator() );
		}

		// Compares by identity against quotes; the first mismatch marks the order as changed.
		for ( int i = 0; i < count; i++ )
		{
			if ( sortedList.get( i ).quote != quotes.get( i ) )
			{
				itemsList = sortedList;
				changed = true;
				break;
			}
		}

		if ( changed )
		{
			adapter.setItems( itemsList );
			List<QuoteSymbol> sortedQuotes = new ArrayList<QuoteSymbol>( count );
			for ( int i = 0; i < count; i++ )
			{
				sortedQuotes.add( itemsList.get( i ).quote );
			}
			quotes = sortedQuotes;
		}

		return changed;
	}

	private void updateVisibleQuotes()
	{
		// Takes a snapshot and removes its entries from the map before any other work, so quotes
		// queued after this point are handled by the next message.
		Map<String, QuoteSymbol> changed = new HashMap<String, QuoteSymbol>( changedQuotes );
		changedQuotes.keySet().removeAll( changed.keySet() );
		
		// A changed sort already refreshes every row through setItems, so the per-row rebinding
		// below is skipped.
		if ( shouldSort() && sortQuotes() )
		{
			return;
		}

		int firstViewPosition = getFirstViewPosition();
		int lastViewPosition = getLastViewPosition();
		// Only symbols still in the list and inside the visible range are rebound; off-screen ones
		// are bound when they scroll in.
		for ( QuoteSymbol quote : changed.values() )
		{
			int position = quotes.indexOf( quote );
			if ( position >= 0 )
			{
				if ( position >= firstViewPosition && position <= lastViewPosition )
				{
					View storeView = getViewForPosition( position );
					adapter.bindRow( position, storeView );
				}
			}
		}
	}
	
	/**
	 * Opens the detail view for one symbol and passes every symbol code in the current order, then
	 * logs the event under a label that depends on showChart.
	 */
	private void openDetail( QuoteSymbol quote )
	{
		ArrayList<String> symbolIdArray = new ArrayList<String>();
		for ( int i = 0, size = quotes.size(); i < size; i++ )
		{
			symbolIdArray.add( quotes.get( i ).getSymbolCode() );
		}
		Bundle bundle = new Bundle();
		bundle.putString( "symbolid", quote.getSymbolCode() );
		bundle.putStringArrayList( "Symbol Code Array", symbolIdArray );
		BaseApplication.getInstance().getNetworkManager().showView( 80005, bundle, false );
		if( showChart )
		{
			Statistics.logEvent( "ViewDetail", "Market_MyProtfolio", quote.getSymbolCode() );
		}
		else
		{
			Statistics.logEvent( "ViewDetail", "Market", quote.getSymbolCode() );
		}
	}
	
	/**
	 * Maps sortType to a new comparator; any value not matched earlier falls to volume ascending.
	 */
	private Comparator<QuoteItem> getComparator()
	{
		if ( sortType == SortType.Default )
		{
			return new DefaultComparator();
		}
		else if ( sortType == SortType.Ratio_Down )
		{
			return new RatioDescComparator();
		}
		else if ( sortType == SortType.Ratio_Up )
		{
			return new RatioAscComparator();
		}
		else if ( sortType == SortType.Volume_Down )
		{
			return new VolumeDescComparator();
		}
		else
		{
			return new VolumeAscComparator();
		}
	}

	/**
	 * Builds the subscription object once; its types depend on showChart at that first call. The
	 * level is reset from market on each call.
	 */
	private QuoteSubscription getSubscribeQuoteObject()
	{
		if ( subscribeQuote == null )
		{
			if ( !showChart )
			{
				subscribeQuote = new QuoteSubscription( SubscribeQuoteType.ORDER );
			}
			else
				subscribeQuote = new QuoteSubscription( SubscribeQuoteType.ORDER, SubscribeQuoteType.ORDER_BOOK_LV1 );
		}

		subscribeQuote.setLevel( market );

		return subscribeQuote;
	}
	
	/**
	 * Releases the previous subscription before subscribing the new range. lastPosition is
	 * inclusive, hence the +1: visible rows 3 to 7 subscribe positions 3 to 7.
	 */
	private void resubscribeVisible()
	{
		unsubscribePending();
		if ( subscribeAll )
		{
			subscribeRange( 0, quotes.size() );
		}
		else
		{
			int firstPosition = getFirstViewPosition();
			int lastPosition = getLastViewPosition();
			if ( quotes.size() > 0 )
			{
				subscribeRange( firstPosition, lastPosition + 1);
			}
		}
	}

	private void unsubscribePending()
	{
		// The null subscribe list makes this an unsubscribe-only request for every symbol from the
		// last subscribeRange.
		if ( pendingUnsubscribes.size() > 0 )
		{
			ArrayList<String> unsubscribeList = new ArrayList<String>();
			for ( int i = 0, size = pendingUnsubscribes.size(); i < size; i++ )
			{
				unsubscribeList.add( pendingUnsubscribes.get( i ).getSymbolCode() );
			}
			DataManager.getInstance().getQuoteManager().subscribeQuotes( null, unsubscribeList, getSubscribeQuoteObject() );
			pendingUnsubscribes.clear();
		}
	}

	/**
	 * lastPosition is exclusive and both bounds are clamped to the list, so a range such as -1 to
	 * 100 on 10 symbols covers 0 to 9.
	 */
	private void subscribeRange( int firstPosition, int lastPosition )
	{
		if ( quotes.size() > 0 )
		{
			ArrayList<String> subscribeList = new ArrayList<String>();
			int end = Math.min( lastPosition, quotes.size() );
			for ( int i = Math.max( firstPosition, 0 ); i < end; i++ )
			{
				QuoteSymbol quote = quotes.get( i );
				// Only tradeable symbols are subscribed, yet every symbol in the range is queued
				// for unsubscribing.
				if ( quote.isTradeAllowed() )
				{
					subscribeList.add( quote.getSymbolCode() );
				}
				pendingUnsubscribes.add( quote );
			}
			DataManager.getInstance().getQuoteManager().subscribeQuotes( subscribeList, null, getSubscribeQuoteObject() );
		}
	}

	private void init()
	{
		quotes = new ArrayList<QuoteSymbol>();
		pendingUnsubscribes = new ArrayList<QuoteSymbol>();
		changedQuotes = new ConcurrentHashMap<String, QuoteSymbol>();
		fieldIdMap = new SparseArray<Integer>();
			
		// Created here so its messages run on the constructing thread's looper.
		handler = new RefreshHandler();
		adapter = new QuoteAdapter();
		setOnScrollListener( this );
		setOnItemClickListener( this );
	}

	/**
	 * Returns the on-screen child for a visible position; for other positions it builds a new,
	 * detached row through the adapter, so changes to it are not seen on screen.
	 */
	public View getViewForPosition( int position )
	{
		View childView = null;
		if ( position >= 0 )
		{
			int firstPosition = getFirstViewPosition();
			int lastPosition = firstPosition + getChildCount() - 1;
			if ( position >= firstPosition && position <= lastPosition )
			{
				childView = getChildAt( position - firstPosition );
			}
			else
			{
				childView = getAdapter().getView( position, null, this );
			}
		}
		return childView;
	}

	public void attachAdapter()
	{
		setAdapter( adapter );
	}

	/**
	 * FX markets, or a list with no market yet, get a single line layer whose period comes from
	 * the argument, with an empty period meaning one day; other markets get a daily chart with an
	 * average layer (except the US sub-market) and a percent axis.
	 */
	protected void drawChart( View itemView, FDTChart chart, String period, QuoteSymbol quotes )
	{
		if ( market == null || market.getMarket() == Market.FX )
		{
			if ( chart.getLayerSize() > 0 )
			{
				chart.removeLayer( 0 );
			}
			Layer line = new Layer( ChartTypeEnum.MoveLine, new RectF( 0f, 0f, 1f, 1f ), "line" );
			line.setColor( BaseApplication.getInstance().getResources().getColor( R.color.portfolio_chart_line_color ) );
			line.setOriginPointLocation( PointLocation.BOTTOMLEFT );
			line.setYTagCount( 2 );
			line.setIsShowOutRect( true );
			line.setIsDrawAllData( true );
			chart.addLayer( line );

			chart.getLayer( 0 ).setColor( BaseApplication.getInstance().getResources().getColor( R.color.portfolio_chart_line_color ) );
			chart.getLayer( 0 ).setYesterClose( (float)quotes.getLastPrice() );
			// The previous-close line is shown only for the one-day period.
			if ( period.equals( "" ) )
			{
				chart.setChartType( ChartPeriod.CP_1D );
				chart.getLayer( 0 ).showYesterClose( true );
				chart.queryData();
			}
			else
			{
				ChartPeriod chartType = ChartPeriod.getChartType( period, 1 );
				chart.setChartType( chartType );

				if ( chartType == ChartPeriod.CP_1D )
				{
					chart.getLayer( 0 ).showYesterClose( true );
				}
				else
				{
					chart.getLayer( 0 ).showYesterClose( false );
				}
				chart.queryData();
			}
		}
		else
		{
			// Non-FX charts also refresh the average-price text before the query.
			updateAvgPrice( itemView, quotes );
			chart.setChartType( ChartPeriod.CP_DC );
			if ( chart.getLayerSize() > 0 )
			{
				chart.removeLayer( 0 );
			}

			quotes.getProvider().getMarket();
			SubMarket subMarket = quotes.getSubMarket();
			if ( subMarket != SubMarket.US )
			{
				Layer layer1 = new Layer( ChartTypeEnum.AVG, new RectF( 0f, 0f, 1f, 1f ), "Avg" );
				layer1.setColor( Color.parseColor( "#FFC400" ) );
				layer1.setYesterClose( (float)quotes.getLastPrice() );
				layer1.showYesterClose( true );
				layer1.isShowCoordinate( false );
				layer1.setOriginPointLocation( PointLocation.BOTTOMLEFT );
				chart.addLayer( layer1 );
			}

			Layer layer2 = new Layer( ChartTypeEnum.DAILY, new RectF( 0f, 0f, 1f, 1f ), "Daily" );
			layer2.setColor( BaseApplication.getInstance().getResources().getColor( R.color.portfolio_chart_line_color ) );
			layer2.setYesterClose( (float)quotes.getLastPrice() );
			layer2.showYesterClose( true );
			layer2.setOriginPointLocation( PointLocation.BOTTOMLEFT );
			layer2.setIsShowPercentAxis( quotes, true );
			layer2.setYTagCount( 2 );
			chart.addLayer( layer2 );
			chart.queryData();
		}
	}

	/**
	 * Shows the DC candle's average price, or "--" when the quote has no candle; layouts without
	 * the view are left alone.
	 */
	private void updateAvgPrice( View itemView, QuoteSymbol quotes )
	{
		ChartCandle dcQuote = quotes.getDcQuote();
		FDTTextView tv_aver = (FDTTextView)itemView.findViewById( R.id.avgpx );
		if ( tv_aver != null )
		{
			if ( dcQuote != null )
			{
				tv_aver.setFDTText( dcQuote.avgPrice + "" );
			}
			else
			{
				tv_aver.setFDTText( "--" );
			}
		}
	}

	/**
	 * Wires a freshly inflated expanded row: buttons go to the shared listener, fieldIdMap is
	 * filled if empty, and the chart is configured and queried before fields and buttons are first
	 * filled.
	 */
	private void setupItemView( final View itemView, final QuoteSymbol quote )
	{
		RelativeLayout rl_buy = (RelativeLayout)itemView.findViewById( R.id.rl_buy );
		rl_buy.setOnClickListener( buttonClickListener );
		RelativeLayout rl_sell = (RelativeLayout)itemView.findViewById( R.id.rl_sell );
		rl_sell.setOnClickListener( buttonClickListener );
		RelativeLayout rl_close = (RelativeLayout)itemView.findViewById( R.id.rl_close );
		rl_close.setOnClickListener( buttonClickListener );
		RelativeLayout rl_viewDetail = (RelativeLayout)itemView.findViewById( R.id.rl_view_detail );
		rl_viewDetail.setOnClickListener( buttonClickListener );

		// Only the first expanded layout fills the map; views without an id are skipped because
		// they cannot be found again by findViewById.
		if ( fieldIdMap.size() == 0 )
		{
			ArrayList<FDTTextView> textViews = new ArrayList<FDTTextView>();
			collectTextViews( itemView, textViews, null, true );
			for ( FDTTextView textView : textViews )
			{
				int resId = textView.getId();
				if ( resId != View.NO_ID )
				{
					fieldIdMap.put( resId, textView.getFieldID() );
				}
			}
		}

		final ProgressBar progressBar = (ProgressBar)itemView.findViewById( R.id.chart_progressBar );
		final FDTChart chart = (FDTChart)itemView.findViewById( R.id.chart );
		chart.setId( R.id.fdt_chart_id );
		chart.setSimpleMode( true );
		chart.setSymbolCode( quote.getSymbolCode() );
		chart.setCoordinateTextOuterY( false );
		chart.setDataCallback( new IDataCallback()
		{

			@Override
			public void onQueryData()
			{
				// The progress bar shows while a query runs and hides when data arrives, which
				// also refreshes the average price.
				progressBar.setVisibility( View.VISIBLE );
			}

			@Override
			public void onReceiveData()
			{
				progressBar.setVisibility( View.INVISIBLE );
				updateAvgPrice( itemView, quote );
			}
		} );

		chart.setCallback( new FDTChartCallback()
		{

			@Override
			public void showLoadingBar( boolean show, float yPos )
			{
			}

			@Override
			public void pointFeedback( HashMap<String, String> feedbacks )
			{
			}

			@Override
			public void onTouchUp()
			{
			}

			@Override
			public void onTouchDown()
			{
			}

			@Override
			public void onLongPress( Point startPoint, Point currentpoint, String text, ChartTypeEnum type )
			{
			}

			@Override
			public void onLongLongPress( Point startPoint, Point currentpoint, String text, ChartTypeEnum type )
			{
			}

			// Tapping the chart opens the same detail view as the detail button.
			@Override
			public void onClickEvent( com.gallerex.control.ChartView.Layer.Layer layer )
			{
				openDetail( quote );
			}

			@Override
			public void didDrawFinished()
			{
			}
		} );

		drawChart( itemView, chart, "", quote );

		updateFields( quote, itemView, false );
		updateButtons( quote, itemView );
	}

	protected void updateButtons( QuoteSymbol quote, View itemView )
	{
		if ( itemView != null )
		{
			View closeLayout = itemView.findViewById( R.id.rl_close );

			View buyLayout = itemView.findViewById( R.id.rl_buy );
			View sellLayout = itemView.findViewById( R.id.rl_sell );

			if ( quote.getUpdater().getDominantSide() == null )
			{
				OrderSide orderSide = OrderSide.BUY;
			}
			
			FDTTextView tvClose = (FDTTextView) itemView.findViewById( R.id.fdttv_close );
			ImageView ivClose = (ImageView) itemView.findViewById( R.id.img_close );

			// A null button state is treated as invisible. Disabled shows the close button greyed
			// out, and visible enables it only when the quote is tradable.
			OrderButton.OrderButtonState buttonState = quote.getUpdater().getVisibility();
			boolean isTradable = quote.isTradable();
			if( buttonState == null || buttonState == OrderButton.OrderButtonState.INVISIBLE )
			{
				closeLayout.setVisibility( View.GONE );
				CommonUtils.setEnabledRecursive( closeLayout, false );
			}
			else if( buttonState == OrderButton.OrderButtonState.DISABLE )
			{
				closeLayout.setVisibility( View.VISIBLE );
				CommonUtils.setEnabledRecursive( closeLayout, false );
			}
			else if( buttonState == OrderButton.OrderButtonState.VISIBLE )
			{
				closeLayout.setVisibility( View.VISIBLE );
				CommonUtils.setEnabledRecursive( closeLayout, isTradable );
			}
			
			CommonUtils.setEnabledRecursive( buyLayout, isTradable );
			CommonUtils.setEnabledRecursive( sellLayout, isTradable );
			// A stock with no holding hides both sell and close, whatever the button state above
			// decided.
			if ( quote.getMarketKind() == MarketKind.Stock && !quote.getUpdater().hasQuantity() )
			{
				sellLayout.setVisibility( View.GONE );
				closeLayout.setVisibility( View.GONE );
				CommonUtils.setEnabledRecursive( closeLayout, false );
			}
			else
			{
				sellLayout.setVisibility( View.VISIBLE );
			}
		}
	}

	/**
	 * Appends by rebuilding the whole list through setQuoteSymbols, so selection, sorting and
	 * subscriptions all reset.
	 */
	public void appendQuotes( List<QuoteSymbol> quotes )
	{
		List<QuoteSymbol> prev = new ArrayList<QuoteSymbol>( this.quotes );
		prev.addAll( quotes );
		setQuoteSymbols( prev );
	}

	public void flushSubscriptions()
	{
		unsubscribePending();
	}
	
	/**
	 * Posts the resubscribe to the handler so it runs after the current layout pass, when the
	 * visible range is known.
	 */
	public void scheduleRefresh()
	{
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				resubscribeVisible();
			}
		} );
	}

	@Override
	public int getCount()
	{		
		// Reports the quote count, not including header views.
		return adapter.getCount();
	}

	/**
	 * Positions are in quotes terms, minus header views: with first visible 5, one header and 8
	 * children, the range is 4 to 11.
	 */
	protected int getFirstViewPosition()
	{
		return getFirstVisiblePosition() - getHeaderViewsCount();
	}

	protected int getLastViewPosition()
	{
		return getFirstVisiblePosition() + getChildCount() - 1 - getHeaderViewsCount();
	}

	public SortType getSortType()
	{
		return sortType;
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// Each registration here pairs with an unregister in onDetachedFromWindow; skipping one
		// would keep events arriving after the view is gone.
		DataManager.getInstance().getQuoteManager().getEventBus().register( this );
		DataManager.getInstance().getOrderManager().getEventBus().register( this );
		DataManager.getInstance().getAlertManager().getEventBus().register( this );
		ForexApplication.getInstance2().getConnectManager().getEventBus().register( this );
		scheduleRefresh();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// Removes pending refreshes and posted resubscribes before releasing subscriptions, so
		// nothing resubscribes after detach.
		handler.removeCallbacksAndMessages( null );
		unsubscribePending();

		DataManager.getInstance().getQuoteManager().getEventBus().unregister( this );
		DataManager.getInstance().getOrderManager().getEventBus().unregister( this );
		DataManager.getInstance().getAlertManager().getEventBus().unregister( this );
		ForexApplication.getInstance2().getConnectManager().getEventBus().unregister( this );
	}
	
	//----------------------------------------
	// Event implements
	public void onEvent( ConnectOpenEvent connectOpenEvent )
	{
		// Resubscribes only when the reopened connection belongs to this list's market.
		if ( market != null && connectOpenEvent.quoteInfo.getMarket() == market.getMarket() )
		{
			scheduleRefresh();
		}
	}

	public void onEvent( OrderButtonStateEvent event )
	{
		// Button state changes matter only when position rows are shown.
		if ( showPosition )
		{
			Set<Integer> fieldIds = new HashSet<Integer>( 31 );
			queueChangedQuote( event.quote, fieldIds );
		}
	}

	public void onEvent( PositionChangeEvent event )
	{
		if ( showPosition )
		{
			Set<Integer> fieldIds = new HashSet<Integer>( 31 );
			queueChangedQuote( event.quote, fieldIds );
		}
	}
	
	/**
	 * Ignores symbols not in the current list. The 50 ms delay lets a burst of updates share one
	 * refresh, because no new message is sent while one is pending.
	 */
	private void queueChangedQuote( QuoteSymbol quote, Set<Integer> fieldIds )
	{
		if ( quote != null && quotes.indexOf( quote ) >= 0 )
		{
			changedQuotes.put( quote.getSymbolCode(), quote );
			if ( !handler.hasMessages( MSG_PROCCESS_CHANGED_QUOTE ) )
			{
				handler.sendEmptyMessageDelayed( MSG_PROCCESS_CHANGED_QUOTE, 50 );
			}
		}
	}
	
	public void onEvent( SymbolLevel event )
	{
		// Rebinds only the expanded row and only while it is on screen; the posted task rechecks
		// the index because the selection may change before it runs.
		if ( selectedPosition >= 0 && selectedPosition >= getFirstViewPosition() && selectedPosition <= getLastViewPosition() )
		{
			QuoteSymbol selectedQuote = quotes.get( selectedPosition );
			handler.post( new Runnable()
			{
				@Override
				public void run()
				{					
					if ( selectedPosition >= 0 && selectedPosition < adapter.getCount() )
					{
						View child = getViewForPosition( selectedPosition );
						adapter.bindRow( selectedPosition, child );
					}
				}
			} );
		}
	}
	
	public void onEvent( QuoteUpdateData event )
	{
		// Updates with no field set are ignored.
		if ( event.fields != null )
		{
			queueChangedQuote( event.symbol, event.fields );
		}
	}

	public void onEvent( SymbolReference event )
	{
		queueChangedQuote( event.symbol, new HashSet<Integer>( 31 ) );
	}
	
	public void onEvent( SymbolEvent event )
	{
		queueChangedQuote( event.symbol, new HashSet<Integer>( 31 ) );
	}

	//----------------------------------------
	// Listener Implements
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		// ListView positions include headers, so they are shifted to index quotes.
		int quotePosition = position - getHeaderViewsCount();
		if ( quotePosition >= 0 && quotePosition < quotes.size() )
		{
			QuoteSymbol quote = quotes.get( quotePosition );
			// Without charts a tap opens details; with charts it toggles the expanded row.
			if ( !showChart )
			{
				openDetail( quote );
			}
			else
			{
				ItemViewHolder ivh = (ItemViewHolder)view.getTag();
				List<QuoteItem> itemList = adapter.getItems();
				if ( selectedPosition >= 0 && selectedPosition < itemList.size() )
				{
					QuoteItem previousSelection = itemList.get( selectedPosition );
					previousSelection.selected = false;
				}
				// The tapped row already showing expanded content is collapsed; otherwise it
				// becomes the single selected row.
				if ( ivh.chartContainer.getTag() != null && ivh.chartContainer.getChildCount() != 0 )
				{
					if ( selectedPosition >= 0 && selectedPosition < itemList.size() )
					{
						QuoteItem previousSelection = itemList.get( selectedPosition );
						previousSelection.selected = false;
					}
					selectedPosition = -1;
					adapter.notifyDataSetChanged();

				}
				else
				{
					selectedPosition = quotePosition;
					itemList.get( quotePosition ).selected = true;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
	{
		if ( scrollListener != null )
		{
			scrollListener.onScroll( view, firstVisibleItem, visibleItemCount, totalItemCount );
		}
	}

	public void onScrollStateChanged( AbsListView view, int scrollState )
	{
		// When the list settles, the subscription moves to the newly visible rows; with
		// subscribeAll everything is already subscribed.
		if ( scrollState == OnScrollListener.SCROLL_STATE_IDLE && !subscribeAll )
		{
			resubscribeVisible();
		}
		if ( scrollListener != null )
		{
			scrollListener.onScrollStateChanged( view, scrollState );
		}
	}
	
	//----------------------------------------
	// Property Implements
	public void setAlertList( AlertList alertList )
	{
		this.alertList = alertList;
		adapter.notifyDataSetChanged();
	}
	
	public void setBaseFragment( BaseFragment baseFragment )
	{
		this.baseFragment = baseFragment;
	}

	public void setQuoteScrollListener( AbsListView.OnScrollListener listener )
	{
		this.scrollListener = listener;
	}
	
	/**
	 * Ids the quote manager does not know are dropped, so the list can be shorter than symbolIds.
	 */
	public void setQuoteSymbolIDs( List<String> symbolIds )
	{
		ArrayList<QuoteSymbol> quotes = new ArrayList<QuoteSymbol>();
		QuoteDataManager qm = DataManager.getInstance().getQuoteManager();
		if ( symbolIds != null )
		{
			int count = symbolIds.size();
			for ( int i = 0; i < count; i++ )
			{
				QuoteSymbol quote = qm.getSymbol( symbolIds.get( i ) );
				if ( quote != null )
				{
					quotes.add( quote );
				}
			}
		}
		setQuoteSymbols( quotes );
	}

	/**
	 * Resets selection and the field map, rebuilds the rows and default order, sorts if needed,
	 * then subscribes all symbols at once or schedules the visible range.
	 */
	public void setQuoteSymbols( List<QuoteSymbol> newQuotes )
	{
		unsubscribePending();
		selectedPosition = -1;
		fieldIdMap.clear();
		quotes = new ArrayList<QuoteSymbol>( newQuotes );

		List<QuoteItem> itemList = new ArrayList<QuoteItem>();
		if ( newQuotes != null )
		{
			int dataCount = newQuotes.size();
			for ( int i = 0; i < dataCount; i++ )
			{
				itemList.add( new QuoteItem( newQuotes.get( i ) ) );
			}

			if( dataCount > 0 )
			{
				// The market is taken from the first quote's provider; an empty list keeps the
				// previous one.
				market = newQuotes.get( 0 ).getProvider();
			}
		}
		
		defaultItems = new ArrayList<QuoteItem>( itemList );
		adapter.setItems( itemList );
		if ( shouldSort() )
		{
			sortQuotes();
		}
		if ( subscribeAll )
		{
			subscribeRange( 0, newQuotes.size() );
		}
		else
		{
			scheduleRefresh();
		}
	}

	public void setShowChart( boolean showChart )
	{
		this.showChart = showChart;
	}
	
	public void setShowPosition( boolean showPositions )
	{
		showPosition = showPositions;
	}

	/**
	 * Restores the default order first when Default is chosen, collapses any expanded row so
	 * sortQuotes is not blocked, then resubscribes only if the order changed.
	 */
	public void setSortType( SortType type )
	{
		if ( sortType == type )
		{
			return;
		}

		sortType = type;
		if ( sortType == SortType.Default && defaultItems != null )
		{
			adapter.setItems( defaultItems );
		}
		boolean waitForScroll = false;
		if ( selectedPosition >= 0 )
		{
			List<QuoteItem> itemList = adapter.getItems();
			waitForScroll = true;
			if ( selectedPosition >= 0 && selectedPosition < itemList.size() )
			{
				for( QuoteItem item: itemList )
				{
					item.selected = false;
				}
			}
			selectedPosition = -1;
			adapter.notifyDataSetChanged();
		}
		
		if ( sortQuotes() )
		{
			// After a collapse the resubscribe is posted so it runs once the list has laid out
			// again.
			if ( waitForScroll )
			{
				post( new Runnable()
				{
					@Override
					public void run()
					{
						resubscribeVisible();
					}
				} );
			}
			else
			{
				resubscribeVisible();
			}
		}
	}

	public void setSubscribeAll( boolean subscribeAll )
	{
		this.subscribeAll = subscribeAll;
	}

	/**
	 * Picks the expanded layout by market kind: stock, futures, or the general layout for anything
	 * else.
	 */
	private static int getItemLayout( QuoteSymbol quoteSymbol )
	{
		int layoutResID = 0;
		if ( quoteSymbol.getMarketKind() == MarketKind.Stock )
		{
			layoutResID = R.layout.portfolio_fdtlist_content_kind_sc;
		}
		else if ( quoteSymbol.getMarketKind() == MarketKind.Futures )
		{
			layoutResID = R.layout.portfolio_fdtlist_content_kind_fc;
		}
		else
		{
			layoutResID = R.layout.portfolio_fdtlist_content;
		}
		return layoutResID;
	}

}
