/*
 * Shows a list of f_2 items, each wrapped in EditData, in a DragSortListView so they can be
 * reordered by dragging, moved to the top, or deleted from a slide-out red label. Every reorder or
 * delete applied to the adapter is repeated on the data manager's e().c() chain with the same
 * indices, so both lists must keep the same order for those indices to line up. Each row's
 * open-menu state lives in its EditData rather than in the recycled row view, and fill reapplies
 * it. A touch-down on empty space closes all open rows. Back press and an e_2.c_2 event both leave
 * the screen and show view 99995.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.common.d_2;
import com.gallerex.core.manager.data.b_2;
import com.gallerex.core.manager.data.quote.e_2;
import com.gallerex.core.manager.data.quote.e_2.f_2;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.a_2;

import java.util.ArrayList;

public class Fragment_Portfolio_Edit extends BaseFragment {
    /**
     * Backing list passed to m_Adapter. The close-all touch handlers walk it directly to reset the
     * open flags.
     */
    private ArrayList<EditData<f_2>> m_ListData = null;
    private EditAdapter m_Adapter = null;
    private DragSortListView m_DragListView = null;
    private a_2 m_Controller;

    /**
     * Drop callback from the list. The adapter moves the dragged item from position from to
     * position to, and the same move goes to the data manager as a call with from, followed by a
     * call with to and the item's data. For example, dragging row 3 to 0 removes it and reinserts
     * it first, shifting rows 0 to 2 down by one. A drop onto the same position changes nothing.
     */
    private DragSortListView.h m_OnDrop = new DragSortListView.h() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                EditData item = m_Adapter.getItem(from);
                m_Adapter.remove(item);
                m_Adapter.insert(item, to);

                ForexApplication.getInstance2().getDataManager().e().c().a(from);
                ForexApplication.getInstance2().getDataManager().e().c().a(to, (f_2) item.getData());
            }
        }
    };

    /**
     * Wraps one list value together with m_IsOpenMemu, the per-item flag that fill uses to restore
     * a row's slide state after the row view is recycled.
     */
    public class EditData<V> {
        private V m_Data;

        public boolean m_IsOpenMemu = false;

        public EditData(V input) {
            m_Data = input;
        }

        public V getData() {
            return m_Data;
        }
    }

    private class EditAdapter extends ArrayAdapter<EditData<f_2>> {

        public EditAdapter(Context context, ArrayList<EditData<f_2>> data) {
            super(context, 0, data);
        }

        /**
         * Binds a new or recycled row to the item at index. All touch listeners are replaced on
         * every bind, so they capture the current index and holder rather than those of an earlier
         * item.
         */
        public void fill(View view, final int index) {

            final ViewHolder holder = (ViewHolder) view.getTag();

            EditData data = getItem(index);

            // The stored flag picks which of the slide view's two calls is made, so a row reused
            // for another item shows that item's state.
            if (data.m_IsOpenMemu) {
                holder.m_SlideModeView.a();
            } else {
                holder.m_SlideModeView.b();
            }

            // getDescription returns null in this class, so the description line stays hidden
            // unless a subclass returns a non-empty value.
            String name = getDescription(getItem(index).getData());
            if (name != null && !name.equals("")) {
                holder.m_tvSymbolDescription.setVisibility(View.VISIBLE);
                holder.m_tvSymbolDescription.setText(name);
            } else {
                holder.m_tvSymbolDescription.setVisibility(View.GONE);
            }

            // The item's b field is the text put in the name view.
            holder.m_tvSymbolName.setText(getItem(index).getData().b);

            holder.m_Delete.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Delete acts only when the slide view's e() check is true, and only on
                    // touch-down. At least one item must remain, so with a single item a message
                    // with a blank title is shown instead. Returning false leaves the event
                    // unconsumed.
                    if (holder.m_SlideModeView.e()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (getCount() > 1) {

                                remove(getItem(index));
                                ForexApplication.getInstance2().getDataManager().e().c().a(index);

                            } else {
                                String title = " ";
                                String message = BaseApplication.getInstance().getResources().getString(R.string.portfolio_least);
                                BaseApplication.getInstance().getCurrentActivity().showMessage(title, message);
                            }
                        }
                    }

                    return false;
                }
            });

            // Go-top acts only while e() is false. The item is moved to position 0 in the adapter,
            // and the same removal and insertion at 0 go to the data manager. For example, from
            // index 4 the item becomes first and items 0 to 3 move to positions 1 to 4.
            holder.m_GoTop.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!holder.m_SlideModeView.e()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            EditData<f_2> item = m_Adapter.getItem(index);
                            remove(item);
                            insert(item, 0);

                            ForexApplication.getInstance2().getDataManager().e().c().a(index);
                            ForexApplication.getInstance2().getDataManager().e().c().a(0, item.getData());
                        }
                    }
                    return false;
                }
            });

            holder.m_Normal_Mode_Container.setOnTouchListener(new View.OnTouchListener()

            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While e() is true, a touch-down on the row body calls d() and clears the
                    // item's flag. Every event is consumed while e() is true, so the row body does
                    // nothing else in that state.
                    if (holder.m_SlideModeView.e()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            holder.m_SlideModeView.d();
                            ((EditData<f_2>) m_Adapter.getItem(index)).m_IsOpenMemu = false;
                        }
                        return true;
                    }
                    return false;
                }
            }

            );

            holder.m_OpenDelete.setOnTouchListener(new View.OnTouchListener()

            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Toggles the row on touch-down: c() and a true flag when e() is false,
                    // otherwise d() and a false flag, keeping the flag in step with the slide
                    // view.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!holder.m_SlideModeView.e()) {
                            holder.m_SlideModeView.c();
                            ((EditData<f_2>) m_Adapter.getItem(index)).m_IsOpenMemu = true;
                        } else {
                            holder.m_SlideModeView.d();
                            ((EditData<f_2>) m_Adapter.getItem(index)).m_IsOpenMemu = false;
                        }
                    }
                    return false;
                }
            }

            );

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            ViewHolder holder = null;

            // A full row is built only when there is no view to reuse; a reused view already
            // carries its ViewHolder as its tag.
            if (convertView == null) {

                holder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View normalModeContainer = inflater
                        .inflate(R.layout.portfolio_edit_row, parent, false);

                normalModeContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                TextView myView = new TextView(parent.getContext());

                myView.setText(R.string.alert_list_delete);
                // The label's text size and height both come from d_2.a, with the text size given
                // in raw pixels.
                myView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        d_2.a(16));
                myView.setBackgroundColor(Color.RED);
                myView.setTextColor(Color.WHITE);
                myView.setGravity(Gravity.CENTER);
                myView.setLayoutParams(new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT, (int) (d_2.a(60))));

                RelativeLayout container = new RelativeLayout(parent.getContext());
                // A touch-down on the row's container clears every item's flag and redraws the
                // list. Returning false leaves the event unconsumed here.
                container.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (null != event && event.getAction() == MotionEvent.ACTION_DOWN) {
                            for (EditData data : m_ListData) {
                                data.m_IsOpenMemu = false;
                            }
                            EditAdapter.this.notifyDataSetChanged();
                        }
                        return false;
                    }
                });
                container.setLayoutParams(new ActionBar.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                container.addView(normalModeContainer);

                // The slide view combines the container and the red label. It is the view returned
                // for the row, so the tag and later recycling apply to it.
                com.mobeta.android.dslv.e_2 slideModeView = new com.mobeta.android.dslv.e_2(
                        parent.getContext(),
                        container,
                        myView,
                        com.mobeta.android.dslv.e_2.a_2.LeftOut,
                        false);

                view = slideModeView;

                holder.m_GoTop = normalModeContainer.findViewById(R.id.go_top);
                holder.m_OpenDelete = normalModeContainer.findViewById(R.id.open_delete);
                holder.m_tvSymbolName = (TextView) normalModeContainer.findViewById(R.id.list_symbol_name);
                holder.m_tvSymbolDescription = (TextView) normalModeContainer
                        .findViewById(R.id.list_symbol_description);
                holder.m_Delete = myView;
                holder.m_SlideModeView = slideModeView;

                holder.m_Normal_Mode_Container = normalModeContainer;

                view.setTag(holder);

            } else {
                view = convertView;
            }

            fill(view, position);
            return view;
        }

        class ViewHolder {
            View m_Normal_Mode_Container;
            View m_OpenDelete;
            View m_GoTop;
            View m_Delete;
            TextView m_tvSymbolName;
            TextView m_tvSymbolDescription;
            com.mobeta.android.dslv.e_2 m_SlideModeView;

        }
    }

    /**
     * Builds m_ListData from the list returned by the ForexApplication.I().K().e().c().c() chain.
     * Each element is wrapped in a new EditData with its flag false, in the same order, so adapter
     * indices match those used with the data manager.
     */
    private void initData() {
        m_ListData = new ArrayList<EditData<f_2>>();
        ArrayList<f_2> myCollection_List = (ArrayList<e_2.f_2>) ForexApplication
                .I().K().e().c().c();
        int nListSize = myCollection_List.size();
        for (int i = 0; i < nListSize; i++) {
            String symbolName = myCollection_List.get(i).b;
            EditData item = new EditData<f_2>(myCollection_List.get(i));

            m_ListData.add(item);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        b_2.b().e().getEventBus().b(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        b_2.b().e().getEventBus().a(this);
    }

    /**
     * Received through the event bus. The activity null check skips the posted work when the
     * fragment has no activity, and the navigation runs on the UI thread.
     */
    public void onEvent(e_2.c_2 event) {
        Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ForexApplication.getInstance2().getNetworkManager().navigateBack();
                    ForexApplication.getInstance2().getNetworkManager()
                            .showView(99995, null, false);
                }
            });
        }
    }

    protected String getDescription(f_2 symbolData) {
        return null;
    }

    @Override
    public void loginOK() {

    }

    /**
     * Performs the same navigate-back and showView 99995 as onEvent, and returns true.
     */
    @Override
    public boolean onBackPress() {
        ForexApplication.getInstance2().getNetworkManager().navigateBack();
        ForexApplication.getInstance2().getNetworkManager().showView(99995, null, false);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.portfolio_edit_main, container,
                false);
        initData();
        m_DragListView = (DragSortListView) view.findViewById(android.R.id.list);
        View v = new View(getActivity());
        // The empty footer view is added before setAdapter, which older ListView versions require
        // for footers.
        m_DragListView.addFooterView(v);
        // One controller object serves as both float view manager and touch listener for the list;
        // it receives the drag_handle id and further settings through its short-named calls.
        m_Controller = new a_2(m_DragListView);
        m_Controller.c(R.id.drag_handle);
        m_Controller.b(false);
        m_Controller.a(true);
        m_Controller.a(0);
        m_Controller.b(1);

        m_DragListView.setDragEnabled(true);

        m_Adapter = new EditAdapter(getActivity(), m_ListData);

        m_DragListView.setFloatViewManager(m_Controller);
        m_DragListView.setOnTouchListener(m_Controller);
        m_DragListView.setDropListener(m_OnDrop);
        m_DragListView.setAdapter(m_Adapter);

        // A touch-down anywhere on the screen root closes all row menus by clearing every flag and
        // redrawing. Returning false does not consume the event.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != event && event.getAction() == MotionEvent.ACTION_DOWN) {
                    for (EditData data : m_ListData) {
                        data.m_IsOpenMemu = false;
                    }
                    m_Adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        return view;
    }

}
