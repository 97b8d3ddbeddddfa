/*
 * Lets the user pick one recent contact and forward a chat message to them. onCreate reads the
 * message and sender from the arguments; onResume registers on the IM event bus and asks the
 * message manager to load recent contacts. ContactsRefreshEvent replaces m_list with normal users
 * other than the current one, and ContactsAddedEvent appends new ones. Tapping a row toggles the
 * adapter's single selection, the search box filters the adapter, and the forward button opens
 * view 86021 with the selected user, message and sender.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallerex.adapter.RecentContactAdapter;
import com.gallerex.app.BaseApplication;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.Data.FDTRecentContact;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.IMEvents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Fragment_Forward_Message extends Fragment_Im_Base implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText m_edtSearch;
    private ImageView m_imgClear;

    /**
     * Backs the adapter; the event handlers change it only inside runOnUiThread blocks.
     */
    private List<FDTRecentContact> m_list = new ArrayList<FDTRecentContact>();
    private RecentContactAdapter m_adapter;

    private ListView m_ListView;
    /**
     * Message and sender name read from the arguments in onCreate and passed on unchanged when
     * forwarding; each stays null if its key is absent.
     */
    ChatMessage m_FdtMessage;
    String sender;

    private Button m_BtnSend;

    private void initView(View rootView) {
        m_edtSearch = (EditText) rootView.findViewById(R.id.title_bar_search_edt_search);
        m_imgClear = (ImageView) rootView.findViewById(R.id.title_bar_search_img_clear);

        m_edtSearch.setHint(R.string.im_search_all_user);

        m_edtSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Filtering runs on every change, including the empty string when the box is cleared;
            // the clear icon shows only while there is text.
            public void afterTextChanged(Editable s) {
                m_adapter.getFilter().filter(s.toString());
                if (s.toString().equals("")) {
                    m_imgClear.setVisibility(View.GONE);
                } else {
                    m_imgClear.setVisibility(View.VISIBLE);
                }
            }
        });

        View viewBack = rootView.findViewById(R.id.title_bar_search_img_back);
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getNetworkManager().navigateBack();
            }
        });

        m_imgClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which resets the filter and hides
                // this clear icon.
                ForexApplication.getInstance2().getCurrentActivity().hideSoftKeyboard();
                m_edtSearch.setText("");
            }
        });

        // Contact list layout

        m_ListView = (ListView) rootView.findViewById(R.id.lv_data);
        m_adapter = new RecentContactAdapter(getActivity(), m_list);
        m_ListView.setAdapter(m_adapter);
        m_ListView.setOnItemClickListener(this);

        m_BtnSend = (Button) rootView.findViewById(R.id.btn_forward);
        // The fragment's own onClick serves only this button; the other views have their own
        // listeners.
        m_BtnSend.setOnClickListener(this);
    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onClick(View v) {
        // Does nothing until a contact is selected; then the contact's IMUser, the message and the
        // sender go into the bundle for view 86021.
        FDTRecentContact contact = m_adapter.getSelected();

        if (contact != null) {
            IMUser imuser = contact.getUser();
            Bundle args = new Bundle();
            args.putSerializable("ContactUserTag", imuser);
            args.putSerializable("im_msg", m_FdtMessage);
            args.putString("im_sender", sender);
            ForexApplication.getInstance2().getNetworkManager().showView(86021, args, false);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("im_msg")) {
                m_FdtMessage = (ChatMessage) getArguments().getSerializable("im_msg");
            }
            if (getArguments().containsKey("im_sender")) {
                sender = getArguments().getString("im_sender");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forward_message, container, false);

        initView(rootView);

        return rootView;
    }

    public void onEvent(IMEvents.ContactsAddedEvent event) {
        // Missing or empty batches are ignored before anything is posted to the UI thread.
        if (event != null && event.contacts != null && event.contacts.size() != 0) {
            // m_list backs the adapter, so it is read and changed on the UI thread together with
            // the notify.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes from the event's own list each incoming contact whose userid matches
                    // a group already in m_list, so that group is not listed twice; removing
                    // through the iterator allows deletion while looping.
                    for (Iterator<FDTRecentContact> iter = event.contacts.iterator(); iter.hasNext(); ) {
                        FDTRecentContact contact = iter.next();
                        for (FDTRecentContact rContact : m_list) {
                            if (rContact.getUser().isGroup && rContact.getUser().userid.equals(contact.getUser().userid)) {
                                iter.remove();
                            }
                        }
                    }

                    // Nothing is added if filtering left no new contacts.
                    if (event.contacts.size() > 0) {
                        m_list.addAll(event.contacts);

                        m_adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void onEvent(IMEvents.ContactsRefreshEvent event) {
        // Filtering runs on the calling thread into a new list, so m_list itself is touched only
        // inside the UI-thread block.
        List<FDTRecentContact> list = new ArrayList<FDTRecentContact>();
        String curUserId = ForexApplication.getInstance2().getCurrentUserId();

        for (FDTRecentContact fdtRecentContact : event.contacts) {
            // Keeps only Normal-type users and leaves out the current user's own entry.
            if (fdtRecentContact.getUser().getUserType() == IMUser.UserType.Normal &&
                    !fdtRecentContact.getUser().userid.equals(curUserId)) {
                list.add(fdtRecentContact);
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is replaced, not merged: each refresh drops earlier contacts, including
                // any appended by ContactsAddedEvent.
                m_list.clear();

                for (FDTRecentContact contact : list) {
                    m_list.add(contact);
                }

                m_adapter.addContacts(m_list);
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        // Selection is a toggle: with nothing selected the tapped contact becomes selected,
        // tapping the selected contact (same userid) clears it, and tapping another moves it. E.g.
        // tap A, tap B, tap B leaves nothing selected.
        if (m_adapter.getSelected() == null) {
            m_adapter.setSelected(m_list.get(position));
            m_adapter.notifyDataSetChanged();
        } else {
            if (m_adapter.getSelected().getUser().userid.equals(m_list.get(position).getUser().userid)) {
                m_adapter.setSelected(null);
            } else {
                m_adapter.setSelected(m_list.get(position));
            }
            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume so bus events stop reaching the fragment while it
        // is paused.
        ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered before the load is requested, so events that follow the request reach this
        // fragment.
        ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().register(this);

        ForexApplication.getInstance2().getImManager().getMessageManager().loadRecentContacts(null);
    }
}
