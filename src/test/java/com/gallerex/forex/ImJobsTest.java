package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Main;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.Data.MessageItem;
import com.gallerex.thridparty.im.IMEvents;
import com.gallerex.thridparty.im.SocialImManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.stub.LocalMessage;
import com.netease.nimlib.stub.NimTransport;
import com.netease.nimlib.stub.SocketTransport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

import stubs.server.Main;
import stubs.server.ServerState;

/**
 * The IM jobs (J74-J82, issue 17) through the app's screens and managers against the local IM and
 * web servers. The other user is a second IM client (the stand-in's SocketTransport, as that user's
 * device would run it) with that user's own IM login from the web server.
 */
public class ImJobsTest extends ServerTestBase {

    /** Collects the IM managers' events (EventBus wants a public class with public onEvent). */
    public static class Events {
        public final List<Object> all = new CopyOnWriteArrayList<Object>();

        public void onEvent(IMEvents.ImMessageEvent e) { all.add(e); }
        public void onEvent(IMEvents.MessageReceivedEvent e) { all.add(e); }
        public void onEvent(SocialImManager.CreateGroupResult e) { all.add(e); }
        public void onEvent(SocialImManager.GroupOperationResult e) { all.add(e); }
        public void onEvent(SocialImManager.MuteResult e) { all.add(e); }
        public void onEvent(SocialImManager.ChatRoomListResult e) { all.add(e); }
        public void onEvent(SocialImManager.MuteUserResult e) { all.add(e); }
        public void onEvent(SocialImManager.BlockUserResult e) { all.add(e); }
        public void onEvent(SocialImManager.AbuseUserResult e) { all.add(e); }

        @SuppressWarnings("unchecked")
        <T> T await(final Class<T> type) throws Exception {
            waitFor(type.getSimpleName(), new Condition() {
                public boolean met() {
                    return first(type) != null;
                }
            });
            T e = first(type);
            all.remove(e);
            return e;
        }

        @SuppressWarnings("unchecked")
        <T> T first(Class<T> type) {
            for (Object o : all) {
                if (type.isInstance(o)) {
                    return (T) o;
                }
            }
            return null;
        }
    }

    /** Another user's device: an IM client logged in with that user's IM credentials. */
    static class Peer implements NimTransport.Listener {
        final SocketTransport transport = new SocketTransport();
        final List<IMMessage> received = new CopyOnWriteArrayList<IMMessage>();

        public void onReceive(List<IMMessage> messages) {
            received.addAll(messages);
        }

        public void onStatus(StatusCode status) {
        }

        IMMessage text(String to, SessionTypeEnum type, String text) {
            LocalMessage m = LocalMessage.outgoing(to, type, MsgTypeEnum.text);
            m.setContent(text);
            return m;
        }

        IMMessage awaitText(final String text) throws Exception {
            waitFor("message \"" + text + "\"", new Condition() {
                public boolean met() {
                    return find(text) != null;
                }
            });
            return find(text);
        }

        IMMessage find(String text) {
            for (IMMessage m : received) {
                if (text.equals(m.getContent())) {
                    return m;
                }
            }
            return null;
        }
    }

    private final Events mEvents = new Events();
    private final List<Peer> mPeers = new ArrayList<Peer>();

    @After
    public void closePeers() {
        for (Peer p : mPeers) {
            p.transport.logout();
        }
    }

    private static ServerState state() {
        return Main.state();
    }

    private static ViewManager views() {
        return BaseApplication.getInstance().getNetworkManager();
    }

    /** Logs the user in as the login page does and waits for the main page and the IM login. */
    private void loginIm(String user, String password) throws Exception {
        assertTrue(login(user, password).isLoginSuccess());
        waitFor("main page and IM login", new Condition() {
            public boolean met() {
                return views().getCurrentFragment() instanceof Fragment_Main && NIMClient.getStatus() == StatusCode.LOGINED;
            }
        });
        ForexApplication.getInstance2().getImManager().getMessageManager().getEventBus().register(mEvents);
        ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().register(mEvents);
    }

    /** A web request with the user's own token, as that user's device sends it. */
    private static JsonObject http(String userId, String path) throws Exception {
        String token = state().issueTokens(state().user(userId)).get("FX").value;
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Main.port("WEB") + path).openConnection();
        c.setRequestProperty("x-token", token);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        in.close();
        return new Gson().fromJson(new String(bo.toByteArray(), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** The other user's device: fetches its IM login from the web server and logs in to the IM server. */
    private Peer peer(String userId) throws Exception {
        JsonObject data = http(userId, "/im/getAccidAndToken").getAsJsonObject("data");
        Peer p = new Peer();
        p.transport.setListener(p);
        assertEquals(200, p.transport.login(new LoginInfo(data.get("accid").getAsString(), data.get("nim_token").getAsString())));
        mPeers.add(p);
        return p;
    }

    /** Opens a view ID as the app does (none: one the app opens itself) and waits until that fragment shows. */
    private BaseFragment open(int viewId, Bundle args, final String fragment) throws Exception {
        if (viewId > 0) {
            views().showView(viewId, args, false);
        }
        waitFor(fragment, new Condition() {
            public boolean met() {
                BaseFragment f = views().getCurrentFragment();
                return f != null && f.getClass().getSimpleName().equals(fragment) && f.getView() != null;
            }
        });
        return views().getCurrentFragment();
    }

    private BaseFragment openChat(IMUser with) throws Exception {
        Bundle b = new Bundle();
        b.putSerializable("ContactUserTag", with);
        return open(86021, b, "Fragment_IM_Message");
    }

    @SuppressWarnings("unchecked")
    private static List<MessageItem> rows(BaseFragment chat) throws Exception {
        Field f = chat.getClass().getDeclaredField("m_listData");
        f.setAccessible(true);
        return (List<MessageItem>) f.get(chat);
    }

    private static boolean shows(BaseFragment chat, String text) throws Exception {
        for (MessageItem row : new ArrayList<MessageItem>(rows(chat))) {
            if (row instanceof com.gallerex.thridparty.im.Data.ChatMessage
                    && text.equals(((com.gallerex.thridparty.im.Data.ChatMessage) row).getContent())) {
                return true;
            }
        }
        return false;
    }

    private static void type(BaseFragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.im_message_input)).setText(text);
        chat.getView().findViewById(R.id.im_message_send).performClick();
    }

    /** J74: a text typed in the chat reaches the other user; the reply shows in the chat; an empty input sends nothing. */
    @Test
    public void chatOneToOneBothWays() throws Exception {
        loginIm("demo", "demo123");
        Peer alice = peer("alice");
        final BaseFragment chat = openChat(new IMUser("alice"));

        type(chat, "hello alice");
        IMMessage got = alice.awaitText("hello alice");
        assertEquals("demo", got.getFromAccount());
        assertEquals("demo", got.getSessionId());

        type(chat, "");
        idle(500);
        assertEquals(1, alice.received.size());

        alice.transport.send(alice.text("demo", SessionTypeEnum.P2P, "hi demo"));
        waitFor("the reply in the chat", new Condition() {
            public boolean met() throws Exception {
                return shows(chat, "hi demo");
            }
        });
        assertTrue(shows(chat, "hello alice"));
        // both are in the conversation's history on the server
        assertEquals(2, state().im.history(stubs.server.ImData.key("P2P", "demo", "alice"), 0, 10).size());
    }

    /** J75: Settings' customer service opens the chat with the service desk, which gets the question and answers. */
    @Test
    public void customerServiceChat() throws Exception {
        loginIm("demo", "demo123");
        BaseFragment settings = open(99983, new Bundle(), "Fragment_Me_Settings");
        settings.getView().findViewById(R.id.customer_service).performClick();
        final BaseFragment chat = open(-1, null, "Fragment_IM_Message");
        String desk = com.gallerex.thridparty.im.action2.ImActions.getServiceUserId();
        Peer service = new Peer();
        service.transport.setListener(service);
        assertEquals(200, service.transport.login(new LoginInfo(desk, state().im.tokens.get(desk))));
        mPeers.add(service);

        type(chat, "how do I reset my account?");
        assertEquals("demo", service.awaitText("how do I reset my account?").getFromAccount());
        service.transport.send(service.text("demo", SessionTypeEnum.P2P, "Me > Account > Reset"));
        waitFor("the answer in the chat", new Condition() {
            public boolean met() throws Exception {
                return shows(chat, "Me > Account > Reset");
            }
        });
    }

    /** Taps the row of the user in a list screen (Fragment_List_Follow's lv_data) once it shows. */
    private static void tapUser(final BaseFragment f, final String userId) throws Exception {
        final ListView list = (ListView) f.getView().findViewById(R.id.lv_data);
        waitFor(userId + " in the list", new Condition() {
            public boolean met() {
                return row(list, userId) >= 0;
            }
        });
        list.performItemClick(null, row(list, userId), 0);
    }

    private static int row(ListView list, String userId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof IMUser && userId.equals(((IMUser) item).userid)) {
                return i;
            }
        }
        return -1;
    }

    /** J76: from a chat with alice, "create group" with mod picked makes the group; its chat reaches alice. */
    @Test
    public void createGroupFromFollowList() throws Exception {
        state().user("demo").following.add("alice");
        state().user("demo").following.add("mod");
        loginIm("demo", "demo123");
        Peer alice = peer("alice");
        Bundle b = new Bundle();
        b.putBoolean("is_create_group", true);
        b.putSerializable("imuser", new IMUser("alice"));
        BaseFragment pick = open(70012, b, "Fragment_List_Follow");
        tapUser(pick, "mod");
        pick.getView().findViewById(R.id.rightBtn).performClick();

        final BaseFragment chat = open(-1, null, "Fragment_IM_Message");
        IMUser group = (IMUser) chat.getArguments().getSerializable("ContactUserTag");
        assertTrue(group.isGroup);
        stubs.server.ImData.Group g = state().im.group(group.userid);
        assertEquals("demo", g.master);
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("demo", "alice", "mod")), g.members);

        type(chat, "welcome to the group");
        IMMessage got = alice.awaitText("welcome to the group");
        assertEquals(SessionTypeEnum.Team, got.getSessionType());
        assertEquals(group.userid, got.getSessionId());
    }

    /** The user's device creates a group with the others (GET /im/createGroup); returns its id. */
    private static String groupOf(String master, String... others) throws Exception {
        StringBuilder uids = new StringBuilder("[");
        for (String o : others) {
            uids.append(uids.length() > 1 ? "," : "").append('"').append(o).append('"');
        }
        String q = java.net.URLEncoder.encode(uids.append(']').toString(), "UTF-8");
        return http(master, "/im/createGroup?uids=" + q).getAsJsonObject("data").getAsJsonObject("group").get("gid").getAsString();
    }

    /** J77: the master renames the group on its update page, makes alice admin, removes mod and mutes it; alice may not change admins. */
    @Test
    public void manageGroup() throws Exception {
        loginIm("demo", "demo123");
        final String gid = groupOf("demo", "alice", "mod");
        IMUser group = new IMUser(gid, true);
        SocialImManager im = ForexApplication.getInstance2().getImManager().getSocialImManager();

        Bundle b = new Bundle();
        b.putSerializable("imuser", group);
        BaseFragment update = open(70015, b, "Fragment_Update_Group");
        ((EditText) update.getView().findViewById(R.id.et_group_name)).setText("FX Club");
        update.getView().findViewById(R.id.btn_save).performClick();
        SocialImManager.GroupOperationResult renamed = mEvents.await(SocialImManager.GroupOperationResult.class);
        assertTrue(renamed.success);
        assertEquals("FX Club", renamed.group.username);

        im.changeAdmin(gid, "[\"alice\"]", "add");
        assertTrue(mEvents.await(SocialImManager.GroupOperationResult.class).success);
        im.kickGroupUser(gid, "mod");
        assertTrue(mEvents.await(SocialImManager.GroupOperationResult.class).success);
        stubs.server.ImData.Group g = state().im.group(gid);
        assertEquals("FX Club", g.title);
        assertTrue(g.admins.contains("alice"));
        assertFalse(g.members.contains("mod"));
        // an admin who is not the master may not change admins
        assertEquals(403, http("alice", "/im/changeAdmin?gid=" + gid + "&type=rm&uids=%5B%22alice%22%5D")
                .getAsJsonObject("meta").get("code").getAsInt());

        BaseFragment setting = open(70013, b, "Fragment_Group_Setting");
        setting.getView().findViewById(R.id.item_mute).performClick();
        SocialImManager.MuteUserResult muted = mEvents.await(SocialImManager.MuteUserResult.class);
        assertTrue(muted.success);
        assertTrue(state().im.muted.get("demo").contains(gid));
    }

    /** J78: alice's group link opens the group page; joining opens its chat, and alice gets the message; a stranger's invite is refused. */
    @Test
    public void joinGroupFromLink() throws Exception {
        loginIm("demo", "demo123");
        Peer alice = peer("alice");
        final String gid = groupOf("alice", "mod");
        assertEquals(403, http("demo", "/im/joinGroup?gid=" + gid + "&invite=demo").getAsJsonObject("meta").get("code").getAsInt());

        views().openUrl(ForexApplication.getInstance2().getClientVersion() + "://fdt/im/imgroup?id=" + gid + "&invite=alice");
        final BaseFragment page = open(-1, null, "Fragment_IM_Group");
        waitFor("the group's name and size", new Condition() {
            public boolean met() {
                return ((android.widget.TextView) page.getView().findViewById(R.id.group_name)).getText().length() > 0;
            }
        });
        ((Button) page.getView().findViewById(R.id.add_group_btn)).performClick();
        BaseFragment chat = open(-1, null, "Fragment_IM_Message");
        assertTrue(state().im.group(gid).members.contains("demo"));

        type(chat, "thanks for the invite");
        IMMessage got = alice.awaitText("thanks for the invite");
        assertEquals(gid, got.getSessionId());
    }

    /** J79: the room list; the room's shared link opens its chat, where messages go both ways; a muted member can't talk. */
    @Test
    public void chatRoomBothWaysAndMute() throws Exception {
        loginIm("demo", "demo123");
        SocialImManager im = ForexApplication.getInstance2().getImManager().getSocialImManager();
        im.getChatRoomList();
        List<String> titles = new ArrayList<String>();
        for (com.gallerex.core.manager.data.social.SocialChatRoom r : mEvents.await(SocialImManager.ChatRoomListResult.class).rooms) {
            titles.add(r.getTitle());
        }
        assertEquals(java.util.Arrays.asList("Forex", "EUR/USD traders", "Gold watch", "Stocks", "Hong Kong stocks"), titles);

        Peer alice = peer("alice");
        assertEquals(200, alice.transport.enterChatRoom("1001", "alice", "Alice"));
        views().openUrl(ForexApplication.getInstance2().getClientVersion() + "://fdt/discover/chatroomlist/chatroom?id=1001");
        final BaseFragment chat = open(-1, null, "Fragment_IM_Message");
        assertTrue(((IMUser) chat.getArguments().getSerializable("ContactUserTag")).isChatroom);
        waitFor("demo in the room", new Condition() {
            public boolean met() {
                return state().im.rooms.get("1001").members.contains("demo");
            }
        });

        type(chat, "hello room");
        IMMessage got = alice.awaitText("hello room");
        assertEquals(SessionTypeEnum.ChatRoom, got.getSessionType());
        assertEquals("1001", got.getSessionId());
        assertTrue(alice.transport.send(alice.text("1001", SessionTypeEnum.ChatRoom, "hi all")));
        waitFor("alice's message in the room", new Condition() {
            public boolean met() throws Exception {
                return shows(chat, "hi all");
            }
        });

        // demo created the room: muting alice for a day (Popup_Chatroom_MuteUser) stops her messages
        im.muteChatRoomMember("1001", "alice", 1, "spam", false, "Alice");
        assertTrue(mEvents.await(SocialImManager.MuteResult.class).success);
        assertFalse(alice.transport.send(alice.text("1001", SessionTypeEnum.ChatRoom, "buy my course")));
    }

    /** J80: on alice's IM page demo blocks her (her messages are refused), mutes her and reports her. */
    @Test
    public void blockMuteAndReportUser() throws Exception {
        loginIm("demo", "demo123");
        Peer alice = peer("alice");
        assertTrue(alice.transport.send(alice.text("demo", SessionTypeEnum.P2P, "before the block")));
        Bundle b = new Bundle();
        b.putSerializable("TargetUser", new IMUser("alice"));
        BaseFragment page = open(86023, b, "Fragment_IM_User");

        page.getView().findViewById(R.id.im_user_item_block).performClick();
        assertTrue(mEvents.await(SocialImManager.BlockUserResult.class).success);
        assertFalse(alice.transport.send(alice.text("demo", SessionTypeEnum.P2P, "after the block")));

        page.getView().findViewById(R.id.im_user_item_mute).performClick();
        assertTrue(mEvents.await(SocialImManager.MuteUserResult.class).success);
        assertTrue(state().im.muted.get("demo").contains("alice"));

        page.getView().findViewById(R.id.im_user_item_report).performClick();
        BaseFragment abuse = open(-1, null, "Fragment_IM_User_Abuse");
        ((ListView) abuse.getView().findViewById(R.id.abuse_listview)).performItemClick(null, 0, 0);
        abuse.getView().findViewById(R.id.rightBtn).performClick();
        SocialImManager.AbuseUserResult reported = mEvents.await(SocialImManager.AbuseUserResult.class);
        assertTrue(reported.success);
        String[] report = state().im.reports.get(state().im.reports.size() - 1);
        assertEquals("demo", report[0]);
        assertEquals("alice", report[1]);
        assertEquals(reported.comment, report[3]);
    }
}
