/*
 * Shows a list of text options in a translucent PopupDialog. The constructor inflates the layout,
 * connects item taps and a cancel button, and sets the dialog content. setMenus supplies the
 * labels as a fresh adapter. Tapping an item reports its position to the MenuListener and closes
 * the dialog. Cancel closes the dialog without notifying the listener. Until setMenus is called
 * the list has no adapter.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.forex.R;

import java.util.Collections;
import java.util.List;

public class Popup_Menu  implements View.OnClickListener{
    public interface MenuListener {
        void onMenuItemSelected(int position);
    }
    
    private PopupDialog m_popup;
    private ListView m_ListView;
    private Context m_context;
    private MenuListener m_listener;
    private LayoutInflater m_layoutInflater;
    
    /**
     * The listener hears of the tap before dismissal, and with no listener set the tap still
     * closes the popup.
     */
    private AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if(m_listener!=null){
                m_listener.onMenuItemSelected(position);
            }
            m_popup.dismiss();
        }
        
    };
    
    private class MenuAdapter extends BaseAdapter{
       List<String> m_list;
       public MenuAdapter(List<String> list){
           // A null list is treated as empty, so getCount returns 0 instead of throwing.
           if(list==null){
              m_list = Collections.emptyList();
           }else{
              m_list = list; 
           }
       }
       
        @Override
        public int getCount() {
            return m_list.size();
        }

        @Override
        public String getItem(int position) {
            return m_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            // A recycled row is reused when the list passes one in. A new row is inflated without
            // attaching, because ListView adds rows itself.
            if(v==null){
               v = m_layoutInflater.inflate(R.layout.popup_menu_item, parent,false);
            }
            TextView tv = (TextView) v.findViewById(R.id.textview);
            tv.setText(getItem(pos));
            return tv;
        }
        
    }
    
    public Popup_Menu(Context ctx){
        m_context = ctx;
        m_popup = new PopupDialog(ctx,android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout content = new FrameLayout(ctx);
        m_layoutInflater = LayoutInflater.from(ctx);
        // Inflating with a root attaches the layout to content and returns content, so the lookups
        // below search inside it.
        View v = m_layoutInflater.inflate(R.layout.popup_menu, content);
        m_ListView = (ListView) v.findViewById(R.id.menu_list);
        m_ListView.setOnItemClickListener(m_itemListener);
        View vCancel = v.findViewById(R.id.cancel);
        vCancel.setOnClickListener(this);
        m_popup.setContentView(content);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cancel view is registered with this listener, so other ids are ignored.
        if(id==R.id.cancel){
           m_popup.dismiss();
        }
    }
    
    public void setMenuListener(MenuListener listener){
        m_listener = listener;
    }
    
    /**
     * Each call replaces the adapter, so the list is rebuilt from the new labels and the old ones
     * are dropped.
     */
    public void setMenus(List<String> menus){
        m_ListView.setAdapter(new MenuAdapter(menus));
    }
    
    public void setOnDismissListener(PopupDialog.DismissListener l){
        if(m_popup!=null){
            m_popup.setOnDismissListener(l);
        }
    }

    public void show(){
        m_popup.show();
    }
}
