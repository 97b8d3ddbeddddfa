/*
 * Search page that lists the user's saved search history and filters it by substring as the user
 * types in the title bar's EditText. onResume loads the history for the saved user ID from
 * PrefCache into sreachHistory, and search() rebuilds m_listViewData from it for SearchAdapter to
 * display. Pressing Enter with a non-empty query adds it to the front of the history if new, saves
 * it, and opens view 84002 with the query under "record". Tapping a history row opens the same
 * view with that row's text.
 */
package com.gallerex.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;

public class Fragment_Timelines_Search extends BaseFragment {

    private ListView listView;
    private ProgressBar listProgressView;
    /**
     * Same list instance the adapter holds; it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<String> m_listViewData;
    private SearchAdapter listAdapter;
    /**
     * Current search text, read by search() and the Enter key handler; it must be set before
     * either runs.
     */
    private String query;
    /**
     * Saved history, newest first; entries added here are never duplicated.
     */
    private ArrayList<String> sreachHistory = new ArrayList<String>();

    private EditText m_edtSearch;
    private ImageView m_imgClear;
    private ProgressDialog loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_search, null);

        listView = (ListView)view.findViewById(R.id.list_view);
        listProgressView = (ProgressBar)view.findViewById(R.id.list_progress_view);


        // -------------------------------------
        // Setup Page
        // -------------------------------------

        // user interface
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        m_listViewData = new ArrayList<String>();
        // The adapter keeps this list, so later clear and add calls on m_listViewData change what
        // it shows.
        listAdapter = new SearchAdapter(getActivity(), m_listViewData);
        listView.setAdapter(listAdapter);

        // title bar
        initTitleBar(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // History is reloaded on each resume, so entries saved elsewhere for this user show up.
        query=m_edtSearch.getText().toString();
        sreachHistory.clear();
        ArrayList<String> strings= PrefCache.getInstance().getStringList("SREACH_HISTORY", ForexApplication.getInstance2().getDataManager().getStore().getSavedUserId());
        if (strings!=null){
            sreachHistory.addAll(strings);
        }

        // These rows are replaced at once, because search() clears the list and refills it with
        // the filtered set.
        for (String str:sreachHistory){
            m_listViewData.add(str);
        }

        search();
    }

    public void initTitleBar(View view){
        m_edtSearch=(EditText)view.findViewById(R.id.title_bar_search_edt_search);
        m_imgClear=(ImageView)view.findViewById(R.id.title_bar_search_img_clear);


        View back_btn = view.findViewById(R.id.title_bar_search_img_back);
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getNetworkManager().navigateBack();

            }


        });

        // Setting "" fires afterTextChanged, which hides this icon and reruns search with an empty
        // query.
        m_imgClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_edtSearch.setText("");

            }


        });

        initSearchEdt();
    }

    @Override
    public void loginOK() {
    }

    /**
     * Empty query lists all history; otherwise contains() filters case-sensitively. Example:
     * history ["EURUSD", "gold"] with "USD" gives ["EURUSD"], while "usd" gives nothing.
     */
    public void search(){
        m_listViewData.clear();
        if (!query.equals("")){
            for (String str:sreachHistory){
                if (str.contains(query)){
                    m_listViewData.add(str);
                }
            }
        }else{
            for (String str:sreachHistory){
                m_listViewData.add(str);
            }
        }
        listAdapter.notifyDataSetChanged();

    }

    private void initSearchEdt()
    {

        m_edtSearch.setHint(R.string.search_bar_hint_post_symbol);

        m_edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while there is text to clear.
                if (editable.toString().equals("")){
                    m_imgClear.setVisibility(View.GONE);
                }else{
                    m_imgClear.setVisibility(View.VISIBLE);

                }

                try{
                    query=m_edtSearch.getText().toString();
                    search();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        });

        m_edtSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the ACTION_DOWN of Enter with non-empty text and returns true to
                // consume it; any other key returns false and takes its normal path.
                if(!query.equals("") && keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
                    // An existing entry is not moved to the front; only new queries are added at
                    // index 0 and saved.
                    if(!sreachHistory.contains(query)) {
                        sreachHistory.add(0, query);
                        PrefCache.getInstance().putStringList("SREACH_HISTORY",sreachHistory, ForexApplication.getInstance2().getDataManager().getStore().getSavedUserId());
                    }
                    Bundle data=new Bundle();
                    data.putString("record",query);
                    BaseApplication.getInstance().getNetworkManager().showView(84002,data,false);
                    return true;
                }
                return false;
            }

        });
    }

    /* Adapter class used to populate rows with actual data */

    static class SearchAdapter extends ArrayAdapter<String> {

        /* static class used to hold the view items */

        static class ViewHolder {

            View main_view;
            TextView simpleText;

        }

        public SearchAdapter(Context context, ArrayList<String> arrList) {
            super(context, 0, arrList);
        }

        /**
         * Text and click listener are set on every bind because rows are reused, and the listener
         * reads getItem(position) when tapped.
         */
        public void fill(View view, final int position) {

            ViewHolder holder = (ViewHolder) view.getTag();

            // fill data
            holder.simpleText.setText(getItem(position));

            holder.main_view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Bundle data=new Bundle();
                    data.putString("record",getItem(position));
                    BaseApplication.getInstance().getNetworkManager().showView(84002,data,false);

                }

            });

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A row is inflated and its TextView cached in the tag only when no reused view is
            // passed in.
            if(view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_simple, null);
                ViewHolder holder = new ViewHolder();
                holder.simpleText = (TextView)view.findViewById(R.id.simple_text);
                holder.main_view = view;
                view.setTag(holder);
            }

            fill(view, position);
            return view;
        }

    }



}
