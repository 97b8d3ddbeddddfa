/*
 * Shows a list of action labels in an AlertDialog, with an optional header view above the list.
 * Each entry of the int array is a string resource id. The inner adapter shows it as the row text
 * and also stores it as the tag of the row's text view. The click handler set up in
 * setUserActionDialog reads that tag back to pick an action. setUserActionDialog fills the header
 * with a user's avatar and name, picks the menu from the tab index, the user's identity and the
 * chatroom flag, and closes the dialog after any row click. The dialog is already showing once
 * either constructor returns.
 */
package com.gallerex.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.action2.ImActions;

public class Dialog_List_Action {

    private View m_LineBelowHearder;
    private AlertDialog alertDialog;
    private Context context;

    private ListView m_ListView;
    private MyAdapter m_Adapter;
    private int[] m_Data;
    private LinearLayout m_llHearder;
    private Window window;
    private String info;
    /**
     * Set only by the four-argument constructor. With the three-argument constructor it stays
     * false, so setUserActionDialog uses the non-chatroom menus.
     */
    private boolean m_isChatroom;
    /**
     * Computed in setUserActionDialog and read by the adapter for each row, so rows bound before
     * that call see false.
     */
    private boolean isToSelf;

    public Dialog_List_Action(Context context, View header, int[] data) {
        this.context = context;
        alertDialog = new AlertDialog.Builder(this.context).create();
        // show() runs before the custom layout goes into the window, because AlertDialog installs
        // its own content when first shown and would otherwise replace it.
        alertDialog.show();
        window = alertDialog.getWindow();
        m_Data = data;
        // initView needs the window from the line above, and it assigns m_llHearder and
        // m_LineBelowHearder, which the header branch below uses.
        initView();
        if (header != null) {
            m_llHearder.setVisibility(View.VISIBLE);
            m_llHearder.addView(header);
            m_LineBelowHearder.setVisibility(View.VISIBLE);
        } else {
            m_llHearder.setVisibility(View.GONE);
            m_LineBelowHearder.setVisibility(View.GONE);
        }
    }

    public Dialog_List_Action(Context context, View header, int[] datas, boolean isChatroom) {
        this.context = context;
        alertDialog = new AlertDialog.Builder(this.context).create();
        alertDialog.show();
        window = alertDialog.getWindow();
        this.m_Data = datas;
        initView();
        if (header != null) {
            m_llHearder.setVisibility(View.VISIBLE);
            m_llHearder.addView(header);
            m_LineBelowHearder.setVisibility(View.VISIBLE);
        } else {
            m_llHearder.setVisibility(View.GONE);
            m_LineBelowHearder.setVisibility(View.GONE);
        }
        m_isChatroom = isChatroom;
    }

    private void initView() {
        window.setContentView(R.layout.dialog_list);
        m_ListView = (ListView) window.findViewById(R.id.lv_action);
        m_Adapter = new MyAdapter();
        m_ListView.setAdapter(m_Adapter);
        m_llHearder = (LinearLayout) window.findViewById(R.id.ll_hearder);
        m_LineBelowHearder = window.findViewById(R.id.v_below_hearder);
    }

    /**
     * Removes any earlier header first, so calling this after a constructor header was added swaps
     * the header rather than stacking a second one.
     */
    public void addHeaderView(View headerView) {
        m_llHearder.setVisibility(View.VISIBLE);
        m_LineBelowHearder.setVisibility(View.VISIBLE);
        m_llHearder.removeAllViews();
        m_llHearder.addView(headerView);
    }

    public void dismiss() {
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    public int[] getActions() {
        return m_Data;
    }

    /**
     * The adapter reads m_Data on every call, so swapping the array and notifying is enough to
     * redraw the rows; a null array gives an empty list.
     */
    public void setActions(int[] data) {
        m_Data = data;
        m_Adapter.notifyDataSetChanged();
    }

    public void setOnActionClick(AdapterView.OnItemClickListener listener) {
        m_ListView.setOnItemClickListener(listener);
    }

    public void setUserActionDialog(final int tabIndex, final IMUser imUser, final String defaultId) {
        isToSelf = imUser.userid.equals(ForexApplication.getInstance().getLanguage());
        View header = LayoutInflater.from(context).inflate(R.layout.dialog_hearder_user, null);
        FDTImageView iv_avator = (FDTImageView) header.findViewById(R.id.iv_avator);
        // The literal text "null" counts as missing, like null or empty, and clears the avatar
        // instead of loading it.
        if (imUser.servingUrl != null && !imUser.servingUrl.isEmpty() && !imUser.servingUrl.equals("null")) {
            iv_avator.setImageUrl(imUser.servingUrl, (int) CommonUtils.dpToPx(40));
        } else {
            iv_avator.setImageURI((android.net.Uri) null);
        }
        TextView tv_username = (TextView) header.findViewById(R.id.tv_username);
        // Falls back to the userid when the username is null or empty.
        tv_username.setText(CommonUtils.StringChecks.isNullOrEmpty(imUser.username)?imUser.userid:imUser.username);
        addHeaderView(header);
        // Outside chatrooms, tab 0 maps identity 0, 1 and 2 to userMenu, groupAdminMenu and
        // groupOwnerMenu. Tab 1 maps identity 0 and 1 to userMenu and 2 to memberMenu, and tab 2
        // always uses userMenu. Any other tab or identity leaves the current actions untouched;
        // for example, tab 0 with identity 3 keeps the constructor's array.
        if (!m_isChatroom) {
            switch (tabIndex) {
                case 0:
                    switch (imUser.userIdentity) {
                        case 0:
                            setActions(ImActions.userMenu);
                            break;
                        case 1:
                            setActions(ImActions.groupAdminMenu);
                            break;
                        case 2:
                            setActions(ImActions.groupOwnerMenu);
                            break;
                    }
                    break;
                case 1:
                    switch (imUser.userIdentity) {
                        case 0:
                            setActions(ImActions.userMenu);

                            break;
                        case 1:
                            setActions(ImActions.userMenu);
                            break;
                        case 2:
                            setActions(ImActions.memberMenu);

                            break;
                    }
                    break;
                case 2:
                    setActions(ImActions.userMenu);
                    break;

                default:
                    break;
            }
        } else {
            // In a chatroom only tab 1 looks at identity: 1 gives profileOnlyMenu, 2 gives
            // mutedMenu, and anything else keeps the current actions. Every other tab gets
            // profileOnlyMenu.
            switch (tabIndex) {
                case 1:
                    switch (imUser.userIdentity) {
                        case 1:
                            setActions(ImActions.profileOnlyMenu);
                            break;
                        case 2:
                            setActions(ImActions.mutedMenu);
                            break;
                    }
                    break;
                default:
                    setActions(ImActions.profileOnlyMenu);
                    break;
            }
        }
        setOnActionClick(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // each action row carries its string resource id as the tag
                int id_strRes = (int) ((MyAdapter.ViewHolder) view.getTag()).tvAction.getTag();
                // An id matched by none of these branches still reaches dismiss() below, so an
                // unknown action just closes the dialog.
                if (id_strRes == R.string.im_view_profile) {
                    ImActions.openUserProfile(imUser.userid);
                } else if (id_strRes == R.string.im_send_msg) {
                    ImActions.openChat(imUser);
                } else if (id_strRes == R.string.im_group_set_admin) {
                    ImActions.sendListMessage(defaultId, imUser.userid, "add");
                } else if (id_strRes == R.string.im_group_kickout_member) {
                    ImActions.sendMessage(defaultId, imUser.userid);
                } else if (id_strRes == R.string.im_group_remove_admin) {
                    ImActions.sendListMessage(defaultId, imUser.userid, "rm");
                } else if (id_strRes == R.string.chatroom_mute) {
                    // The mute popup is shown before dismiss() closes this list dialog.
                    Popup_Chatroom_MuteUser dialog = new Popup_Chatroom_MuteUser(context, defaultId, imUser.userid, "", imUser.username);
                    dialog.show();
                }
                dismiss();
            }
        });

    }

    public void showDialog() {
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array reports zero rows, so getView and bindValues are never asked for a
            // position.
            return m_Data == null ? 0 : m_Data.length;
        }

        @Override
        public Object getItem(int position) {
            return m_Data == null ? null : m_Data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position outside the data returns convertView unbound.
            if (position >= 0 && position < getCount()) {
                ViewHolder holder = null;
                // Reuses the ViewHolder stored as the recycled row's tag, so findViewById runs
                // only when a row is first inflated.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_list, parent, false);
                    holder.tvAction = (TextView) convertView.findViewById(R.id.tv_action);
                    holder.line = convertView.findViewById(R.id.line);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                bindValues(position, holder);
            }
            return convertView;
        }

        private void bindValues(int position, ViewHolder holder) {
            // no "send message" action when the user is oneself
            if (isToSelf && m_Data[position] == R.string.im_send_msg) {
                holder.tvAction.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            } else {
                // Visibility is reset here because a recycled row may have been hidden for another
                // position.
                holder.tvAction.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
            }
            // setText treats the int as a string resource id. The tag set next is what the click
            // listener in setUserActionDialog reads back.
            holder.tvAction.setText(m_Data[position]);
            holder.tvAction.setTag(m_Data[position]);
            // Hides the divider under the last row and under a hidden row.
            holder.line.setVisibility(position != getCount() - 1 && !(isToSelf && m_Data[position] == R.string.im_send_msg) ? View.VISIBLE : View.GONE);
        }

        class ViewHolder {
            TextView tvAction;
            View line;
        }

    }

}
