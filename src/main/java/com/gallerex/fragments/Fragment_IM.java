/*
 * Shows the recent IM conversations in a two-line list. m_Contacts holds the contacts, and the
 * adapter holds their display names at the same positions. onResume registers on the message
 * manager's event bus and asks it to load recent contacts under TAG. onEventMainThread replaces
 * both lists when the answer arrives, and onPause unregisters so no events arrive while the screen
 * is paused.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallerex.forex.ForexApplication;
import com.gallerex.thridparty.im.Data.FDTRecentContact;
import com.gallerex.thridparty.im.IMEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * IM main screen / message centre (view 86034, analytics "IM_Main"): the recent conversations,
 * newest first as the message service delivers them; a tap opens the chat (86021) with the
 * contact's user under Fragment_IM_Message.CONTACT_USER.
 */
public class Fragment_IM extends BaseFragment {

    /**
     * Sent with the load request and matched against incoming events, so answers for other screens
     * are ignored.
     */
    private static final String TAG = "Fragment_IM";

    private final List<FDTRecentContact> m_Contacts = new ArrayList<FDTRecentContact>();
    private ArrayAdapter<String> m_Adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // The adapter's own items fill only text1 with the name. getView fills text2 from
        // m_Contacts at the same position, so both lists must be rebuilt together.
        m_Adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                FDTRecentContact contact = m_Contacts.get(position);
                ((android.widget.TextView) v.findViewById(android.R.id.text2)).setText(
                        contact.getUnreadCount() > 0 ? "(" + contact.getUnreadCount() + ") " + contact.getSummary()
                                : contact.getSummary());
                return v;
            }
        };
        list.setAdapter(m_Adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped position indexes m_Contacts, which lines up with the row because the
                // adapter was filled from it in order.
                bundle.putSerializable(Fragment_IM_Message.CONTACT_USER, m_Contacts.get(position).getUser());
                ForexApplication.getInstance2().getNetworkManager().showView(86021, bundle, false);
            }
        });
        return list;
    }

    @Override
    public void loginOK() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The answer arrives as ContactsRefreshEvent with this screen's tag.
        ForexApplication.getInstance2().getImManager().getMessageManager().getEventBus().register(this);
        ForexApplication.getInstance2().getImManager().getMessageManager().loadRecentContacts(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getImManager().getMessageManager().getEventBus().unregister(this);
    }

    public void onEventMainThread(IMEvents.ContactsRefreshEvent event) {
        // An event with no contacts is dropped. An event with no tag is accepted, but one carrying
        // another screen's tag is not.
        if (event.contacts == null || (event.tag != null && !TAG.equals(event.tag))) {
            return;
        }
        m_Contacts.clear();
        m_Contacts.addAll(event.contacts);
        // The adapter is null until onCreateView runs. In that case only m_Contacts is updated.
        if (m_Adapter != null) {
            m_Adapter.clear();
            for (FDTRecentContact contact : m_Contacts) {
                m_Adapter.add(ForexApplication.getInstance2().getImManager().getSocialImManager()
                        .getDisplayName(contact.getUser()));
            }
        }
    }
}
