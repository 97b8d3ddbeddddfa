/*
 * Searches concentrations as the user types and lets them pick one or add the typed text as a new
 * one. Each text change asks the base manager to load matching concentrations, and results come
 * back as ConcentrationsEvent on the event bus. This fragment receives them only between onResume
 * and onPause. Picking a result stores its key and name in PrefCache and navigates back, while
 * picking the add entry asks the manager to add it; a successful AddConcentrationEvent then stores
 * the new key and name the same way before navigating back. initViews must create the list,
 * adapter and add entry before the search box listener and the events can use them.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.gallerex.adapter.ConcentrationAdapter;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.web.manager.data.ConcentrationItem;
import com.gallerex.web.manager.WebManager;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Me_Search_Concentration extends BaseFragment {
	private ListView m_listView;
	private List<ConcentrationItem> m_listData;
	private ConcentrationAdapter m_adapter;
	/**
	 * One reused entry rather than one per search. Its name follows the trimmed query, and it is
	 * appended to the results only when no result matches.
	 */
	private ConcentrationItem m_itemAdd;
	/**
	 * The latest text from the search box, untrimmed. It also feeds the reload in onResume.
	 */
	private String m_strQuery = "";
	private ProgressBar m_progress;
	private EditText m_edtSearch;
	private ImageView m_imgClear;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		super.onCreateView( inflater, container, savedInstanceState );
		View view = inflater.inflate( R.layout.me_search_concentration, container, false );
		initViews( view );
		return view;
	}

	@Override
	public void loginOK() {
	}

	private void findViews( View view ) {
		m_listView = ( ListView ) view.findViewById( R.id.me_search_concentration_list );
		m_progress = ( ProgressBar ) view.findViewById( R.id.me_search_concentration_progress );
	}

	private void initListener() {
		m_listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

				// Positions come from the adapter built over m_listData, so the add entry, when
				// present, is at the last position.
				ConcentrationItem item = m_adapter.getConcentration( position );
				// "-1234" marks the entry that adds the typed text as a new concentration
				if ( "-1234".equals( item.key ) ) {
					ForexApplication.getInstance2().getSocialManager().getBaseManager()
							.addConcentration( m_itemAdd.name );
				} else {
					// Only this branch leaves right away. The add branch waits for
					// AddConcentrationEvent to store the values and go back.
					PrefCache.getInstance().putCache( "concentration_key",
							item.key );
					PrefCache.getInstance().putCache( "concentration_name",
							item.name );
					BaseApplication.getInstance().getNetworkManager().navigateBack();
				}


			}
		} );
	}

	private void initData() {
		m_listData = new ArrayList<ConcentrationItem>();
		m_adapter = new ConcentrationAdapter( m_listData );
		m_listView.setAdapter( m_adapter );
		m_itemAdd = new ConcentrationItem();
		m_itemAdd.name = m_strQuery;
		m_itemAdd.key = "-1234";
	}

	private void initViews( View view ) {
		findViews( view );
		initListener();
		initData();
		initTitleBar( view );
	}

	public void initTitleBar( View view ) {

		m_edtSearch = ( EditText ) view.findViewById( R.id.title_bar_search_edt_search );
		m_imgClear = ( ImageView ) view.findViewById( R.id.title_bar_search_img_clear );

		view.findViewById( R.id.title_bar_search_img_back ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View arg0 ) {
				BaseApplication.getInstance().getNetworkManager().navigateBack();
			}
		} );

		m_imgClear.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View arg0 ) {
				// Clearing the text also fires the text watcher, which reloads the list with an
				// empty query.
				m_edtSearch.setText( "" );
				m_strQuery = "";
			}
		} );
		initSearchEdt();
	}

	private void initSearchEdt() {
		m_edtSearch.requestFocus();
		// Set before the watcher is attached, so restoring the query does not start a load by
		// itself.
		m_edtSearch.setText( m_strQuery );
		m_edtSearch.setHint( R.string.edit_school_add_concentration );
		ForexApplication.getInstance2().getMainActivity().showKeyboardDelayed( m_edtSearch );
		m_edtSearch.addTextChangedListener( new TextWatcher() {

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
			}

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

			}

			@Override
			public void afterTextChanged( Editable s ) {
				String strTmp = s.toString();
				// Text made only of spaces is wiped. setText("") calls this watcher again with "",
				// and that inner call stores the empty query and loads; the outer call then
				// returns so it does not load the spaces. For "  " the box ends empty and one load
				// runs with "".
				if ( strTmp.trim().equals( "" ) ) {
					m_imgClear.setVisibility(View.GONE);
					if ( strTmp.length() > 0 ) {
						m_edtSearch.setText( "" );
						return;
					}
				} else {
					m_imgClear.setVisibility(View.VISIBLE);
				}
				m_strQuery = strTmp;
				// The search uses the untrimmed text, while the match test and the add entry use
				// it trimmed. For example, "math " searches "math " and offers "math".
				m_itemAdd.name = m_strQuery.trim();
				ForexApplication.getInstance2().getSocialManager().getBaseManager().loadConcentrations( strTmp, null, true );
			}
		} );

	}

	public void onEvent( final WebManager.ConcentrationsEvent e ) {
		if ( e.status == SocialManager.ResultState.SUCCESS ) {
			// Each successful result replaces the whole list, so stale results and an earlier add
			// entry are dropped.
			m_listData.clear();
			m_listData.addAll( e.items.data );

			boolean exist = false;
			for ( ConcentrationItem item : m_listData ) {
				// The match ignores case and surrounding spaces. "Math" and "math " both match a
				// result "math".
				if ( item.name.equalsIgnoreCase( m_strQuery.trim() ) && !m_strQuery.trim().equals( "" ) ) {
					exist = true;
					break;
				}
			}

			// With a blank query no add entry is offered, even when the results are empty.
			if ( !exist && !m_strQuery.trim().equals( "" ) ) {
				m_listData.add( m_itemAdd );
			}
			m_adapter.notifyDataSetChanged();
		} else if ( e.status == SocialManager.ResultState.ERROR ) {
			String warn = BaseApplication.getInstance().getString( R.string.sys_warning );
			String message = e.key;
			BaseActivity.DialogButton button1 = new BaseActivity.DialogButton( R.string.sys_ok, null, null );
			ArrayList<BaseActivity.DialogButton> buttons = new ArrayList<BaseActivity.DialogButton>();
			buttons.add( button1 );
			BaseApplication.getInstance().getCurrentActivity().showMessage( warn, message, buttons );
		}
	}

	public void onEvent( final WebManager.AddConcentrationEvent e ) {

		if ( e.status == SocialManager.ResultState.SUCCESS ) {
			PrefCache.getInstance().putCache( "concentration_key",
					e.concentrationKey );
			PrefCache.getInstance().putCache( "concentration_name",
					e.concentrationName );
			BaseApplication.getInstance().getNetworkManager().navigateBack();
		} else {
			String warn = BaseApplication.getInstance().getString( R.string.sys_warning );
			String message = e.message;
			BaseActivity.DialogButton button1 = new BaseActivity.DialogButton( R.string.sys_ok, null, null );
			ArrayList<BaseActivity.DialogButton> buttons = new ArrayList<BaseActivity.DialogButton>();
			buttons.add( button1 );
			BaseApplication.getInstance().getCurrentActivity().showMessage( warn, message, buttons );
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the register in onResume, so events stop reaching a paused fragment.
		ForexApplication.getInstance2()
				.getSocialManager()
				.getBaseManager()
				.getEventBus()
				.unregister( this );

	}

	@Override
	public void onResume() {
		super.onResume();
		ForexApplication.getInstance2()
				.getSocialManager()
				.getBaseManager()
				.getEventBus()
				.register( this );

		// Each resume reloads with the query in the box and "0".
		ForexApplication.getInstance2().getSocialManager().getBaseManager().loadConcentrations( m_strQuery, "0", true );
	}
}
