/*
 * Shows all symbols of one futures exchange in a quote list, with a strip of the exchange's
 * categories below it; choosing a category scrolls the list to that category's first symbol. The
 * exchange and a starting category index arrive in the fragment arguments. The symbols come from
 * an exchange-wide search, whose result arrives as a SearchResultEvent on the quote bus; the bus
 * is joined in onCreateView and left in onDestroyView. Once the result is turned into
 * QuoteSymbols, the starting category is selected, and taps on the strip select again over the
 * same list.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.common.Pager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.quote.SymbolCategory;
import com.gallerex.core.manager.data.quote.SymbolExchange;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.views.QuoteListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fragment_Portfolio_Future_Category extends BaseFragment implements View.OnClickListener {

    public static final String CATEGORY_EXCHANGE = "exchange";
    public static final String CATEGORY_INDEX = "category_index";

    private SymbolExchange mSymbolExchange;
    /**
     * Null until the first ALL search result arrives; after that it is kept, so a recreated view
     * reuses it without searching again.
     */
    private List<QuoteSymbol> mSymbols;
    private QuoteListView mListView;
    /**
     * The category code the list scrolls to; it also forms the regex prefix in setSelectCategory.
     */
    private String mCategory;
    private Pager m_pageInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle data = getArguments();

        mSymbolExchange = (SymbolExchange) data.getParcelable(CATEGORY_EXCHANGE);

        int categoryIndex = data.getInt(CATEGORY_INDEX, -1);
        // With the index removed, a later onCreate on these same arguments reads -1 and skips the
        // lookup.
        data.remove(CATEGORY_INDEX);
        // An in-range index sets the starting category. Any other value calls setSelectCategory
        // with the current mCategory, which returns at once while it is empty.
        if (categoryIndex >= 0 && categoryIndex < mSymbolExchange.getCategories().size())
            mCategory = mSymbolExchange.getCategories().get(categoryIndex).getCategory();
        else
            setSelectCategory(mCategory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_portfolio_future_category, container, false);


        TitleBarHelper.setupTitleBar(v, mSymbolExchange.getName());

        // setup the list view
        mListView = (QuoteListView) v.findViewById(R.id.symbol_listview);
        mListView.setBaseFragment(this);
        mListView.attachAdapter();

        // setup the category index switch view
        ViewGroup text_container = (ViewGroup) v.findViewById(R.id.category_container);
        TextView text;

        // Spacers of 27 dp, converted to pixels, sit at both ends of the strip so the first and
        // last categories stand clear of the edges.
        int padding = (int)CommonUtils.dpToPx(27);
        View view = new View(text_container.getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(padding, ViewGroup.LayoutParams.MATCH_PARENT));
        text_container.addView(view);

        ArrayList<SymbolCategory> categorys = mSymbolExchange.getCategories();
        SymbolCategory category;
        for (int i = 0, size = categorys.size(); i < size; i++) {
            category = categorys.get(i);
            text = (TextView)inflater.inflate(R.layout.portfolio_future_category_bottom_item, text_container, false);
            text.setText(category.getName());
            // The tag carries the category to mCategoryListener, which reads it back on click.
            text.setTag(category);
            text.setOnClickListener(mCategoryListener);

            text_container.addView(text);
        }

        // add empty view to scroll
        view = new View(text_container.getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(padding, ViewGroup.LayoutParams.MATCH_PARENT));
        text_container.addView(view);

        // Searches only when no symbols are held yet; otherwise the kept list goes straight into
        // the new view.
        if (mSymbols == null || mSymbols.size() <= 0) {
            // attach to the quote event bus until the search result arrives
            DataManager.getInstance().getQuoteManager().getEventBus().register(this);

            // The pager's range is filled in from the result's current and total page counts.
            m_pageInfo = new Pager();
            ForexApplication.getInstance2().getDataManager().getQuoteManager().getCurrentMarketQuotes()
                    .searchSymbols(FavoriteSymbolManager.SearchCategory.ALL, mSymbolExchange.getExchange(), "", 9999, false, m_pageInfo);
        } else {
            mListView.setQuoteSymbols(mSymbols);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // detach from the quote event bus
        DataManager.getInstance().getQuoteManager().getEventBus().unregister(this);
    }

    @Override
    public void loginOK() {

    }

    private void setSelectCategory(String categoryTag) {
        mCategory = categoryTag;
        if(TextUtils.isEmpty(mCategory))
            return;

        // Matches codes that begin with the category followed by at least one digit. For category
        // "cu", the code "cu2109" matches but "cux1" does not. The first match in list order is
        // selected and a refresh is scheduled.
        Pattern p = Pattern.compile("^" + mCategory + "\\d+");
        Matcher m = null;
        QuoteSymbol curSymbol = null;
        for (int i = 0, size = mSymbols.size(); i < size; i++) {
            curSymbol = mSymbols.get(i);
            m = p.matcher(curSymbol.getSymbolCode());
            if (m.find()) {
                mListView.setSelection(i);
                mListView.scheduleRefresh();
                break;
            }
        }
    }

    private View.OnClickListener mCategoryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps made before the search result arrives are ignored, because setSelectCategory
            // walks mSymbols.
            if (mSymbols == null || mSymbols.size() <= 0)
                return;

            SymbolCategory category = (SymbolCategory) v.getTag();
            setSelectCategory(category.getCategory());
        }
    };

    @Override
    public void onClick(View v) {
        // Only the left title-bar button is handled, and it navigates back.
        switch (v.getId()) {
            case R.id.leftBtn:
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
                break;
        }
    }

    public void onEventMainThread(FavoriteSymbolManager.SearchResultEvent event) {
        if (getActivity() == null)
            return;

        // Results of searches in other categories also arrive on this bus and are skipped.
        if (event.mSearchCategory != FavoriteSymbolManager.SearchCategory.ALL)
            return;

        if (event.mResult) {
            // Only the first result is used; a later one finds mSymbols already set and changes
            // nothing.
            if (mSymbols == null) {
                mSymbols = new ArrayList<QuoteSymbol>();
                if (m_pageInfo != null)
                    m_pageInfo.setRange(event.cur_page, event.total_page);
                List<FavoriteSymbolManager.SearchSymbolItem> items = event.mSearchResultItems;

                QuoteDataManager quoteMgr = DataManager.getInstance().getQuoteManager();
                if (items != null)
                    for (int i = 0, size = items.size(); i < size; i++) {
                        FavoriteSymbolManager.SearchSymbolItem item = items.get(i);
                        // Each code is resolved through the quote manager, and the search order is
                        // kept.
                        mSymbols.add(quoteMgr.getSymbol(item.m_strCode));
                    }

                mListView.setQuoteSymbols(mSymbols);
                // Applies the category chosen in the arguments now that there are symbols to scan.
                setSelectCategory(mCategory);
                mListView.scheduleRefresh();
            }
        } else
            PromptToast.showResultMessage(event.mMessage, false);

    }
}
