/*
 * Runs the app's IM features end to end under Robolectric against local IM and web servers. Each
 * test logs a user in through loginIm, which waits for the main page and the IM login and then
 * registers one Events collector on both IM managers' event buses, so that later results can be
 * awaited by type. The other side of a conversation is a Peer: a separate socket IM client that
 * logs in with credentials fetched from the web API by http and records every message it receives.
 * Screens are opened by view id through the app's view manager, matched by fragment class name,
 * driven by clicking their views, and read through private fields by reflection. Outcomes on the
 * server side are checked directly in the shared ServerState.
 */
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

import com.gallerex.core.manager.data.quote.MarketQuotes;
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
 * The IM jobs through the app's screens and managers against the local IM and
 * web servers. The other user is a second IM client (the stand-in's SocketTransport, as that user's
 * device would run it) with that user's own IM login from the web server.
 */
public class ImJobsTest extends ServerTestBase {

    /** Collects the IM managers' events (EventBus wants a public class with public onEvent). */
    public static class Events extends EventLog {

        /**
         * Each overload adds the event to the all list inherited from EventLog, which await and
         * received() search; every result type a test awaits, such as GroupOperationResult or
         * MuteResult, has its overload here.
         */
        public void onEvent(IMEvents.ImMessageEvent e) { all.add(e); }
        public void onEvent(IMEvents.MessageReceivedEvent e) { all.add(e); }
        public void onEvent(SocialImManager.CreateGroupResult e) { all.add(e); }
        public void onEvent(SocialImManager.GroupOperationResult e) { all.add(e); }
        public void onEvent(SocialImManager.MuteResult e) { all.add(e); }
        public void onEvent(SocialImManager.ChatRoomListResult e) { all.add(e); }
        public void onEvent(SocialImManager.MuteUserResult e) { all.add(e); }
        public void onEvent(SocialImManager.BlockUserResult e) { all.add(e); }
        public void onEvent(SocialImManager.AbuseUserResult e) { all.add(e); }
    }

    /** Another user's device: an IM client logged in with that user's IM credentials. */
    static class Peer implements NimTransport.Listener {
        /**
         * The peer's own connection, apart from the app's IM client, so anything the app and this
         * peer exchange has to travel through the IM server.
         */
        final SocketTransport transport = new SocketTransport();
        /**
         * Copy-on-write because onReceive adds to it from the transport's delivery while the test
         * reads size() and iterates in find; each iteration walks a snapshot, so a late arrival
         * cannot break a loop in progress.
         */
        final List<IMMessage> received = new CopyOnWriteArrayList<IMMessage>();

        public void onReceive(List<IMMessage> messages) {
            // Keeps the batches in arrival order, so received.get(1) in chatOneToOneBothWays is
            // the second message this peer got.
            received.addAll(messages);
        }

        /**
         * Status changes are ignored; login success is checked from the return code of login
         * instead.
         */
        public void onStatus(StatusCode status) {
        }

        IMMessage text(String to, SessionTypeEnum type, String text) {
            // Builds an outgoing text to an account, group or room id with the given session type;
            // tests may set push content and a payload on it before passing it to transport.send.
            LocalMessage m = LocalMessage.outgoing(to, type, MsgTypeEnum.text);
            m.setContent(text);
            return m;
        }

        IMMessage awaitText(final String text) throws Exception {
            // Waits on find for this exact text rather than on a count, so other messages arriving
            // first don't matter; the match is then looked up again to return it.
            waitFor("message \"" + text + "\"", new Condition() {
                public boolean met() {
                    return find(text) != null;
                }
            });
            return find(text);
        }

        IMMessage find(String text) {
            // Returns the first message whose content equals the text exactly; because equals is
            // called on text, a message with null content, such as a picture, never matches.
            for (IMMessage m : received) {
                if (text.equals(m.getContent())) {
                    return m;
                }
            }
            return null;
        }
    }

    /**
     * A new collector for each test method, since JUnit makes a new instance of the class per
     * test; it only starts logging once loginIm registers it.
     */
    private final Events mEvents = new Events();
    /**
     * Every peer this test created, filled by peer() and by the tests that build a Peer
     * themselves, so closePeers can log each one out.
     */
    private final List<Peer> mPeers = new ArrayList<Peer>();

    @After
    public void closePeers() {
        // Runs after each test, including a failed one, logging out every peer in the list.
        for (Peer p : mPeers) {
            p.transport.logout();
        }
    }

    private static ServerState state() {
        // The one state object the local servers share in this process; tests change users' follow
        // lists through it and read groups, mutes, reports and history from it.
        return Main.state();
    }

    private static ViewManager views() {
        // Every screen switch, every link and every current-fragment check in this class goes
        // through this one view manager.
        return BaseApplication.getInstance().getNetworkManager();
    }

    /** Logs the user in as the login page does and waits for the main page and the IM login. */
    private void loginIm(String user, String password) throws Exception {
        // Asserting the login result first stops a wrong password here rather than at the waits
        // below.
        assertTrue(login(user, password).isLoginSuccess());
        waitFor("main page", new Condition() {
            public boolean met() {
                return views().getCurrentFragment() instanceof Fragment_Main;
            }
        });
        // The chat tests send right after loginIm returns, so the app's IM client must report
        // LOGINED before any of them type.
        waitFor("IM login", new Condition() {
            public boolean met() {
                return NIMClient.getStatus() == StatusCode.LOGINED;
            }
        });
        // The same Events object goes on the message manager's bus and on the social manager's
        // bus, so message events and the group, room, mute, block and report results land in one
        // log.
        ForexApplication.getInstance2().getImManager().getMessageManager().getEventBus().register(mEvents);
        ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().register(mEvents);
    }

    /** A web request with the user's own token, as that user's device sends it. */
    private static JsonObject http(String userId, String path) throws Exception {
        // A null body keeps the request a GET.
        return http(userId, path, null);
    }

    /** With a JSON body: a POST. */
    private static JsonObject http(String userId, String path, String json) throws Exception {
        // Fresh tokens are issued for the user straight from the server state and the one under
        // key "FX" is used, so any user can call the web API without logging in through the app.
        String token = state().issueTokens(state().user(userId)).get("FX").value;
        // The web server's port is looked up by name at run time; requests go to the loopback
        // address.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Main.port("WEB") + path).openConnection();
        c.setRequestProperty("x-token", token);
        // Without a body the connection keeps HttpURLConnection's default GET; with one it becomes
        // a JSON POST.
        if (json != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // The body must be written before getInputStream, which sends the request; after that
            // the output can no longer be written.
            java.io.OutputStream out = c.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // getInputStream throws an IOException for a response status of 400 or above, so the 403
        // some tests read from meta.code has to come in the body of a response whose own status is
        // below 400.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        in.close();
        // Every caller expects a JSON object and reaches into its data or meta member.
        return new Gson().fromJson(new String(bo.toByteArray(), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** The other user's device: fetches its IM login from the web server and logs in to the IM server. */
    private Peer peer(String userId) throws Exception {
        // The account id and IM token come from data.accid and data.nim_token of the web API, as
        // that user's device would fetch them.
        JsonObject data = http(userId, "/im/getAccidAndToken").getAsJsonObject("data");
        Peer p = new Peer();
        // The listener is set before login, so messages arriving once the peer is logged in go to
        // received.
        p.transport.setListener(p);
        // login returns a status code; 200 is an accepted login and anything else stops the test
        // here.
        assertEquals(200, p.transport.login(new LoginInfo(data.get("accid").getAsString(), data.get("nim_token").getAsString())));
        // Added once logged in, so closePeers logs it out after the test.
        mPeers.add(p);
        return p;
    }

    /** Opens a view ID as the app does (none: one the app opens itself) and waits until that fragment shows. */
    private BaseFragment open(int viewId, Bundle args, final String fragment) throws Exception {
        // Zero or a negative id skips showView and only waits, for screens a click, a link or the
        // app itself opens; tests pass -1 for that.
        if (viewId > 0) {
            views().showView(viewId, args, false);
        }
        // The description names the fragment current when the wait is set up, which shows in a
        // failure which screen was up instead.
        waitFor(fragment + " (showing " + views().getCurrentFragment() + ")", new Condition() {
            public boolean met() {
                BaseFragment f = views().getCurrentFragment();
                // Matching by simple class name needs no import of the fragment classes; the view
                // check waits until the fragment has built its layout, because callers look up
                // views in it next.
                return f != null && f.getClass().getSimpleName().equals(fragment) && f.getView() != null;
            }
        });
        // The current fragment is read again here rather than carried out of the condition.
        return views().getCurrentFragment();
    }

    private BaseFragment openChat(IMUser with) throws Exception {
        Bundle b = new Bundle();
        // The chat screen takes its partner from the ContactUserTag argument; other tests find a
        // group or room IMUser under the same key.
        b.putSerializable("ContactUserTag", with);
        return open(86021, b, "Fragment_IM_Message");
    }

    @SuppressWarnings("unchecked")
    private static List<MessageItem> rows(BaseFragment chat) throws Exception {
        // Renaming or retyping the private m_listData field in the chat fragment breaks these
        // checks at run time, not at compile time.
        Field f = chat.getClass().getDeclaredField("m_listData");
        f.setAccessible(true);
        // This is the fragment's own list, so callers that iterate it copy it first while the chat
        // may still be adding rows.
        return (List<MessageItem>) f.get(chat);
    }

    private static boolean shows(BaseFragment chat, String text) throws Exception {
        // Walks a copy so rows the chat adds meanwhile don't disturb the loop; only ChatMessage
        // rows whose content equals the text count.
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
        // Clicking send after setting the input is the user's path; chatOneToOneBothWays relies on
        // this click sending nothing when the input is empty.
        chat.getView().findViewById(R.id.im_message_send).performClick();
    }

    /** A text typed in the chat reaches the other user; the reply shows in the chat; an empty input sends nothing; a picture arrives with its bytes. */
    @Test
    public void chatOneToOneBothWays() throws Exception {
        loginIm("alice", "alice123");
        // The app logs in first, then the partner's peer, so both are online before the chat opens
        // on an IMUser built from the id alone.
        final Peer demo = peer("demo");
        final BaseFragment chat = openChat(new IMUser("demo"));

        type(chat, "hello demo");
        IMMessage got = demo.awaitText("hello demo");
        // On the peer's side a P2P message's session id is the sender's account, here the same as
        // the from account.
        assertEquals("alice", got.getFromAccount());
        assertEquals("alice", got.getSessionId());

        type(chat, "");
        // The idle gives an empty send time to arrive; the count staying at 1 shows it was not
        // sent.
        idle(500);
        assertEquals(1, demo.received.size());

        // The reply is sent from the peer's own client to the app's account, so it reaches the
        // chat only through the IM server.
        demo.transport.send(demo.text("alice", SessionTypeEnum.P2P, "hi alice"));
        waitFor("the reply in the chat", new Condition() {
            public boolean met() throws Exception {
                return shows(chat, "hi alice");
            }
        });
        // The typed message is still in the chat beside the reply.
        assertTrue(shows(chat, "hello demo"));
        // both are in the conversation's history on the server
        assertEquals(2, state().im.history(stubs.server.ImData.key("P2P", "alice", "demo"), 0, 10).size());

        // a picture (as the photo picker hands it to the message manager) arrives with its bytes
        java.io.File photo = java.io.File.createTempFile("chart", ".png");
        // Any bytes serve here: the check at the end compares the received file with them byte for
        // byte and never decodes it.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        java.nio.file.Files.write(photo.toPath(), bytes);
        // The file goes straight to the message manager's sendImage, without the picker screen.
        ForexApplication.getInstance2().getImManager().getMessageManager().sendImage(new IMUser("demo"), photo);
        waitFor("the picture", new Condition() {
            public boolean met() {
                // The empty send added nothing, so a second message means the picture arrived
                // after the text, at index 1.
                return demo.received.size() == 2;
            }
        });
        IMMessage picture = demo.received.get(1);
        assertEquals(MsgTypeEnum.image, picture.getMsgType());
        // The attachment's path is the file on the peer's side; equal bytes show the content
        // survived the upload and download.
        String path = ((com.netease.nimlib.sdk.msg.attachment.ImageAttachment) picture.getAttachment()).getPath();
        assertTrue(java.util.Arrays.equals(bytes, java.nio.file.Files.readAllBytes(new java.io.File(path).toPath())));
    }

    /** A long press on a picture in the chat (for its menu) keeps the chat; the picture viewer is not opened too. */
    @Test
    public void longPressOnPictureKeepsTheChat() throws Exception {
        loginIm("alice", "alice123");
        final BaseFragment chat = openChat(new IMUser("demo"));
        java.io.File photo = java.io.File.createTempFile("chart", ".png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
        // Unlike the raw bytes in the first test, this is a real 40 by 30 bitmap compressed as
        // PNG, so the chat can show it as an image view.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ForexApplication.getInstance2().getImManager().getMessageManager().sendImage(new IMUser("demo"), photo);
        final View[] picture = new View[1];
        waitFor("the picture in the chat", new Condition() {
            public boolean met() {
                // msg_image is looked up on each poll because the row only exists once the chat
                // builds it; the one-element array carries the view out of the anonymous class.
                picture[0] = chat.getView().findViewById(R.id.msg_image);
                return picture[0] != null && picture[0].isShown();
            }
        });
        // Another half second before the touch starts, after the image is already shown.
        idle(500);
        long down = android.os.SystemClock.uptimeMillis();
        // A down at (5, 5) inside the image, held for the long-press timeout plus 300 ms of idle,
        // then an up at the same point with a later event time: a long press, not a tap.
        picture[0].dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(android.view.ViewConfiguration.getLongPressTimeout() + 300);
        picture[0].dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        idle(500);
        // The chat is still the current fragment after the up, so the long press did not also open
        // the picture viewer.
        assertTrue("the picture viewer opened", chat == views().getCurrentFragment());
    }

    /** Deleting the first message of a new conversation (its first row) takes it off the chat. */
    @Test
    public void deletedFirstMessageLeavesTheChat() throws Exception {
        loginIm("alice", "alice123");
        final BaseFragment chat = openChat(new IMUser("demo"));
        // m_bQuerying is the chat's private flag for its history query; the test waits for it to
        // be false before typing, so the query is done before the message is added.
        final Field querying = chat.getClass().getDeclaredField("m_bQuerying");
        querying.setAccessible(true);
        waitFor("the history query", () -> !querying.getBoolean(chat));
        type(chat, "hello demo");
        waitFor("the message in the chat", () -> shows(chat, "hello demo"));
        // deleteMessage is private and takes a ChatMessage, so it is found and invoked by
        // reflection with row 0.
        java.lang.reflect.Method delete = chat.getClass().getDeclaredMethod("deleteMessage", com.gallerex.thridparty.im.Data.ChatMessage.class);
        delete.setAccessible(true);
        // Row 0 is taken to be the typed message, the first row of this conversation.
        delete.invoke(chat, rows(chat).get(0));
        // Checked at once with no wait, so deleteMessage has to take the row out of m_listData
        // before it returns.
        assertFalse(shows(chat, "hello demo"));
    }

    /** Settings' customer service opens the chat with the service desk, which gets the question and answers. */
    @Test
    public void customerServiceChat() throws Exception {
        loginIm("alice", "alice123");
        BaseFragment settings = open(99983, new Bundle(), "Fragment_Me_Settings");
        // The settings row opens the chat itself, which is why open(-1, ...) below only waits for
        // it.
        settings.getView().findViewById(R.id.customer_service).performClick();
        final BaseFragment chat = open(-1, null, "Fragment_IM_Message");
        // The desk's account id comes from the app's own ImActions, so the peer logs in as exactly
        // the account the chat sends to.
        String desk = com.gallerex.thridparty.im.action2.ImActions.getServiceUserId();
        Peer service = new Peer();
        service.transport.setListener(service);
        // The desk's token is read from the server state's IM token map rather than through
        // /im/getAccidAndToken.
        assertEquals(200, service.transport.login(new LoginInfo(desk, state().im.tokens.get(desk))));
        mPeers.add(service);

        type(chat, "how do I reset my account?");
        // The desk receives the question from alice's account, so the app sent it P2P to the desk.
        assertEquals("alice", service.awaitText("how do I reset my account?").getFromAccount());
        service.transport.send(service.text("alice", SessionTypeEnum.P2P, "Me > Account > Reset"));
        waitFor("the answer in the chat", new Condition() {
            public boolean met() throws Exception {
                return shows(chat, "Me > Account > Reset");
            }
        });
    }

    /** Taps the row of the user in a list screen (Fragment_List_Follow's lv_data) once it shows. */
    private static void tapUser(final BaseFragment f, final String userId) throws Exception {
        // Both Fragment_List_Follow and the group member page keep their users in an lv_data list
        // of IMUser items.
        final ListView list = (ListView) f.getView().findViewById(R.id.lv_data);
        waitFor(userId + " in the list", new Condition() {
            public boolean met() {
                return row(list, userId) >= 0;
            }
        });
        // performItemClick with a null view runs the list's item click listener for that position
        // with id 0, as a tap on the row would.
        list.performItemClick(null, row(list, userId), 0);
    }

    private static int row(ListView list, String userId) {
        // getAdapter is checked on every turn because the list has none until the screen loads its
        // data; items that are not IMUser are skipped, and -1 means not found.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof IMUser && userId.equals(((IMUser) item).userid)) {
                return i;
            }
        }
        return -1;
    }

    /** From a chat with demo, "create group" with mod picked makes the group; its chat reaches demo; "invite" adds bob. */
    @Test
    public void createGroupFromFollowList() throws Exception {
        // demo and mod are added to alice's following in the server state before login, so both
        // can show in the follow list.
        state().user("alice").following.add("demo");
        state().user("alice").following.add("mod");
        loginIm("alice", "alice123");
        Peer demo = peer("demo");
        Bundle b = new Bundle();
        // is_create_group true with the chat partner in imuser opens the follow list as a picker
        // for a new group; the invite below passes false with a group.
        b.putBoolean("is_create_group", true);
        b.putSerializable("imuser", new IMUser("demo"));
        BaseFragment pick = open(70012, b, "Fragment_List_Follow");
        // Only mod is tapped; demo comes in as the partner in imuser and alice as creator, giving
        // the three members asserted below.
        tapUser(pick, "mod");
        // The right title button confirms the pick, after which the app opens the new group's chat
        // on its own.
        pick.getView().findViewById(R.id.rightBtn).performClick();

        final BaseFragment chat = open(-1, null, "Fragment_IM_Message");
        // The new group's id is read back from the chat's ContactUserTag argument.
        IMUser group = (IMUser) chat.getArguments().getSerializable("ContactUserTag");
        assertTrue(group.isGroup);
        // The server's group has the creator as master and counts the creator among the members.
        stubs.server.ImData.Group g = state().im.group(group.userid);
        assertEquals("alice", g.master);
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("alice", "demo", "mod")), g.members);

        type(chat, "welcome to the group");
        IMMessage got = demo.awaitText("welcome to the group");
        // On the peer's side a group message has session type Team and the group id as its session
        // id.
        assertEquals(SessionTypeEnum.Team, got.getSessionType());
        assertEquals(group.userid, got.getSessionId());

        // the group setting's "invite" opens the same list for the group: the picked user joins it
        state().user("alice").following.add("bob");
        // The same follow list, with is_create_group false and the group in imuser, adds the
        // picked user to that group.
        Bundle invite = new Bundle();
        invite.putBoolean("is_create_group", false);
        invite.putSerializable("imuser", group);
        BaseFragment add = open(70012, invite, "Fragment_List_Follow");
        tapUser(add, "bob");
        add.getView().findViewById(R.id.rightBtn).performClick();
        // The operation field tells this group-member add apart from the other kinds of group
        // result.
        SocialImManager.GroupOperationResult added = mEvents.await(SocialImManager.GroupOperationResult.class);
        assertEquals(SocialImManager.GroupOperation.AddGroupMember, added.operation);
        assertTrue(added.success);
        // g was fetched before the invite; its members are read again after the add.
        assertTrue(g.members.contains("bob"));
    }

    /** A create that the server refuses (no member it knows of) is answered with a failed result. */
    @Test
    public void refusedCreateGroupFails() throws Exception {
        loginIm("alice", "alice123");
        // The manager is called directly with a JSON array holding one account the server does not
        // know.
        ForexApplication.getInstance2().getImManager().getSocialImManager().createGroup("[\"nobody\"]");
        SocialImManager.CreateGroupResult refused = mEvents.await(SocialImManager.CreateGroupResult.class);
        assertFalse(refused.success);
        // The server's refusal code arrives as the result's message text, "400".
        assertEquals("400", refused.message);
    }

    /** The user's device creates a group with the others (GET /im/createGroup); returns its id. */
    private static String groupOf(String master, String... others) throws Exception {
        StringBuilder uids = new StringBuilder("[");
        for (String o : others) {
            // The comma is added once the builder holds more than the opening bracket, so ("demo",
            // "mod") gives ["demo","mod"]; ids are quoted as they are, so an id must hold no quote
            // or backslash.
            uids.append(uids.length() > 1 ? "," : "").append('"').append(o).append('"');
        }
        // Encoded as a whole for the query string: ["mod"] becomes %5B%22mod%22%5D, the form
        // written out by hand in manageGroup.
        String q = java.net.URLEncoder.encode(uids.append(']').toString(), "UTF-8");
        // Sent as the master's own request; the new group's id is at data.group.gid.
        return http(master, "/im/createGroup?uids=" + q).getAsJsonObject("data").getAsJsonObject("group").get("gid").getAsString();
    }

    /** Taps the member's row on the group member page and, in the menu that opens, the action. */
    private static void memberAction(BaseFragment page, final String userId, int action) throws Exception {
        // The member page's lv_data holds IMUser rows, the same list type row() searches.
        final ListView list = (ListView) page.getView().findViewById(R.id.lv_data);
        waitFor(userId + " on the member page", () -> row(list, userId) >= 0);
        // Clearing Robolectric's dialog record means getLatestDialog below can only return the
        // menu this click opens.
        org.robolectric.shadows.ShadowDialog.reset();
        list.performItemClick(null, row(list, userId), 0);
        // The menu must be showing as soon as the click returns; there is no wait here.
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(menu != null && menu.isShowing());
        ListView actions = (ListView) menu.findViewById(R.id.lv_action);
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            // Each action row's item is an Integer string resource id, so the action is matched by
            // id, such as R.string.im_group_set_admin, not by its text.
            if (Integer.valueOf(action).equals(actions.getAdapter().getItem(i))) {
                // The adapter builds a row view for the click; position and id are both i.
                actions.performItemClick(actions.getAdapter().getView(i, null, actions), i, i);
                return;
            }
        }
        // An action missing from this member's menu fails the test.
        throw new AssertionError("no such action for " + userId);
    }

    /** The master renames the group on its update page, makes demo admin, removes mod and mutes it; demo may not change admins; alice leaves demo's group and dismisses hers. */
    @Test
    public void manageGroup() throws Exception {
        loginIm("alice", "alice123");
        // Made through the web API as alice's own request, so alice is master with demo and mod as
        // members; the IMUser is built from the group id with the group flag set.
        final String gid = groupOf("alice", "demo", "mod");
        IMUser group = new IMUser(gid, true);

        Bundle b = new Bundle();
        b.putSerializable("imuser", group);
        BaseFragment update = open(70015, b, "Fragment_Update_Group");
        ((EditText) update.getView().findViewById(R.id.et_group_name)).setText("FX Club");
        // Save sends the rename; the result's group carries the new name.
        update.getView().findViewById(R.id.btn_save).performClick();
        SocialImManager.GroupOperationResult renamed = mEvents.await(SocialImManager.GroupOperationResult.class);
        assertTrue(renamed.success);
        assertEquals("FX Club", renamed.group.username);

        // on the member page, each member row's menu: make demo admin, remove mod
        BaseFragment members = open(70014, b, "Fragment_Group_Member");
        // Each action's result is awaited before the next action, so each await takes the result
        // of its own step.
        memberAction(members, "demo", R.string.im_group_set_admin);
        assertTrue(mEvents.await(SocialImManager.GroupOperationResult.class).success);
        memberAction(members, "mod", R.string.im_group_kickout_member);
        assertTrue(mEvents.await(SocialImManager.GroupOperationResult.class).success);
        // The server shows the new title, demo among the admins and mod gone from the members.
        stubs.server.ImData.Group g = state().im.group(gid);
        assertEquals("FX Club", g.title);
        assertTrue(g.admins.contains("demo"));
        assertFalse(g.members.contains("mod"));
        // an admin who is not the master may not change admins
        assertEquals(403, http("demo", "/im/changeAdmin?gid=" + gid + "&type=rm&uids=%5B%22demo%22%5D")
                .getAsJsonObject("meta").get("code").getAsInt());

        // The setting page's mute item mutes the group for alice; the server puts the group id in
        // alice's mute set.
        BaseFragment setting = open(70013, b, "Fragment_Group_Setting");
        setting.getView().findViewById(R.id.item_mute).performClick();
        SocialImManager.MuteUserResult muted = mEvents.await(SocialImManager.MuteUserResult.class);
        assertTrue(muted.success);
        assertTrue(state().im.muted.get("alice").contains(gid));

        // a member's exit leaves demo's group to the others; the master's exit dismisses hers, gone from demo's groups too
        final String theirs = groupOf("demo", "alice", "bob");
        // Each row holds the group id, the member count the page must show before the exit, and
        // the confirm text's string id as a string: 3 in demo's group (demo, alice, bob), 2 in
        // alice's group after mod was removed.
        String[][] exits = {{theirs, "3", "" + R.string.im_group_leave_group_confirm}, {gid, "2", "" + R.string.im_group_dismiss_group_confirm}};
        for (final String[] exit : exits) {
            Bundle args = new Bundle();
            args.putSerializable("imuser", new IMUser(exit[0], true));
            // Opened with showView rather than open, so the wait can compare the args bundle by
            // identity and tell this page from the earlier setting page of the same class.
            views().showView(70013, args, false);
            // The page counts as loaded once it holds this bundle, has a view, and its member
            // count text starts with the expected number and a space.
            waitFor("the group's members", () -> views().getCurrentFragment().getArguments() == args && views().getCurrentFragment().getView() != null
                    && ((android.widget.TextView) views().getCurrentFragment().getView().findViewById(R.id.tv_group_member_num))
                    .getText().toString().startsWith(exit[1] + " "));
            // Exit asks first; the check on the dialog text shows whether it is a leave or a
            // dismiss.
            views().getCurrentFragment().getView().findViewById(R.id.btn_exit_group).performClick();
            android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(hasText(ask.getWindow().getDecorView(), activity.getString(Integer.parseInt(exit[2]))));
            android.view.ViewGroup footer = (android.view.ViewGroup) ask.findViewById(R.id.dialog_footer);
            // The last button in the footer is taken as the confirm.
            footer.getChildAt(footer.getChildCount() - 1).performClick();
            SocialImManager.GroupOperationResult left = mEvents.await(SocialImManager.GroupOperationResult.class);
            assertTrue(left.success && left.operation == SocialImManager.GroupOperation.ExitGroup);
        }
        // demo's group keeps demo and bob after alice leaves, while alice's exit as master deletes
        // her group from the server.
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("demo", "bob")), new java.util.HashSet<String>(state().im.group(theirs).members));
        assertEquals(null, state().im.group(gid));
        // demo's group list no longer has alice's group.
        assertEquals(0, http("demo", "/im/myGroups?gid=" + gid).getAsJsonObject("data").getAsJsonArray("groups").size());
    }

    /** Demo's group link opens the group page; joining opens its chat, and demo gets the message; a stranger's invite is refused. */
    @Test
    public void joinGroupFromLink() throws Exception {
        loginIm("alice", "alice123");
        Peer demo = peer("demo");
        // demo is master of this group, with mod as the only other member.
        final String gid = groupOf("demo", "mod");
        // An invite naming alice herself is refused with 403 in the body's meta.code.
        assertEquals(403, http("alice", "/im/joinGroup?gid=" + gid + "&invite=alice").getAsJsonObject("meta").get("code").getAsInt());

        // a link to no group, and one without invite=, close the page again
        for (String link : new String[]{"imgroup?id=999999&invite=demo", "imgroup?id=" + gid}) {
            // Each bad link is opened in turn, and the main page must be back before the next one.
            views().openUrl(ForexApplication.getInstance2().getClientVersion() + "://fdt/im/" + link);
            idle(500);
            // open waits for Fragment_Main to be current; the extra wait checks its view is
            // attached again, not only current.
            final BaseFragment main = open(-1, null, "Fragment_Main");
            waitFor("the main page back on screen", new Condition() {
                public boolean met() {
                    return main.getView().getParent() != null;
                }
            });
        }

        // A valid link names the group and the inviter demo, its master.
        views().openUrl(ForexApplication.getInstance2().getClientVersion() + "://fdt/im/imgroup?id=" + gid + "&invite=demo");
        // The group's name loads after the page shows, so the join button is clicked only once the
        // name is there.
        final BaseFragment page = open(-1, null, "Fragment_IM_Group");
        waitFor("the group's name and size", new Condition() {
            public boolean met() {
                return ((android.widget.TextView) page.getView().findViewById(R.id.group_name)).getText().length() > 0;
            }
        });
        ((Button) page.getView().findViewById(R.id.add_group_btn)).performClick();
        // Joining opens the group's chat, and the server now lists alice among the members.
        BaseFragment chat = open(-1, null, "Fragment_IM_Message");
        assertTrue(state().im.group(gid).members.contains("alice"));

        type(chat, "thanks for the invite");
        IMMessage got = demo.awaitText("thanks for the invite");
        // demo receives the text with the group's id as session id.
        assertEquals(gid, got.getSessionId());
    }

    /** The room list; the room's shared link opens its chat, where messages go both ways; a muted member can't talk. */
    @Test
    public void chatRoomBothWaysAndMute() throws Exception {
        loginIm("alice", "alice123");
        SocialImManager im = ForexApplication.getInstance2().getImManager().getSocialImManager();
        // The list comes back as a ChatRoomListResult event, and the titles are compared in the
        // order the server gives.
        im.getChatRoomList();
        List<String> titles = new ArrayList<String>();
        for (com.gallerex.core.manager.data.social.SocialChatRoom r : mEvents.await(SocialImManager.ChatRoomListResult.class).rooms) {
            titles.add(r.getTitle());
        }
        assertEquals(java.util.Arrays.asList("Forex", "EUR/USD traders", "Gold watch", "Stocks", "Hong Kong stocks"), titles);
        // on the list page a category title row opens no room
        final ListView rooms = (ListView) open(86028, null, "Fragment_IM_ChatRoomList").getView().findViewById(R.id.lv_chartroom_list);
        waitFor("the room list", () -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 5);
        // Row 0 is a category title row; the 300 ms idle leaves time for any screen change before
        // the check that the list page stayed.
        rooms.performItemClick(null, 0, 0);
        idle(300);
        assertEquals("Fragment_IM_ChatRoomList", views().getCurrentFragment().getClass().getSimpleName());

        // demo enters room 1003 before alice, so the room holds both once alice arrives.
        Peer demo = peer("demo");
        assertEquals(200, demo.transport.enterChatRoom("1003", "demo", "Demo"));
        // The discover link with id=1003 opens the room's chat, whose partner IMUser has
        // isChatroom set.
        views().openUrl(ForexApplication.getInstance2().getClientVersion() + "://fdt/discover/chatroomlist/chatroom?id=1003");
        final BaseFragment chat = open(-1, null, "Fragment_IM_Message");
        assertTrue(((IMUser) chat.getArguments().getSerializable("ContactUserTag")).isChatroom);
        // alice's entry shows up in the server state's member set for the room.
        waitFor("alice in the room", new Condition() {
            public boolean met() {
                return state().im.rooms.get("1003").members.contains("alice");
            }
        });

        // the title counts both members, as the server does
        waitFor("2 members in the title", () -> ((android.widget.TextView) chat.getView().findViewById(R.id.title_bar_tv_title)).getText().toString().endsWith("(2)"));

        // Room messages reach demo with session type ChatRoom and the room id as session id.
        type(chat, "hello room");
        IMMessage got = demo.awaitText("hello room");
        assertEquals(SessionTypeEnum.ChatRoom, got.getSessionType());
        assertEquals("1003", got.getSessionId());
        // send returns true when the server accepts the message; after the mute the same kind of
        // send returns false.
        assertTrue(demo.transport.send(demo.text("1003", SessionTypeEnum.ChatRoom, "hi all")));
        waitFor("demo's message in the room", new Condition() {
            public boolean met() throws Exception {
                return shows(chat, "hi all");
            }
        });

        // alice created the room: muting demo for a day in the mute popup (over the room's member page) stops his messages
        Bundle members = new Bundle();
        // The member page takes the chat's own ContactUserTag IMUser under the imuser key.
        members.putSerializable("imuser", chat.getArguments().getSerializable("ContactUserTag"));
        open(86029, members, "Fragment_Group_Chatroom_Member");
        // The mute popup is built and shown directly, over the member page, with the room id,
        // demo's id, a reason and a display name.
        new com.gallerex.popup.Popup_Chatroom_MuteUser(activity, "1003", "demo", "spam", "Demo").show();
        // The latest dialog is the popup just shown; its one-day choice is checked by label before
        // it is clicked.
        android.widget.TextView oneDay = (android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_muteoneday);
        assertEquals("Mute for one day", oneDay.getText().toString());
        oneDay.performClick();
        // The mute result is awaited first, then the toast whose text is built from the display
        // name.
        assertTrue(mEvents.await(SocialImManager.MuteResult.class).success);
        waitFor("the mute toast", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null && "Demo Muted for one day".equals(((android.widget.TextView)
                org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.toast_delete_post_tv)).getText().toString()));
        // The server refuses demo's next room message.
        assertFalse(demo.transport.send(demo.text("1003", SessionTypeEnum.ChatRoom, "buy my course")));
    }

    /** On demo's IM page alice blocks her (her messages are refused), mutes her and reports her. */
    @Test
    public void blockMuteAndReportUser() throws Exception {
        loginIm("alice", "alice123");
        Peer demo = peer("demo");
        // A message before the block is accepted, to compare with the one after it.
        assertTrue(demo.transport.send(demo.text("alice", SessionTypeEnum.P2P, "before the block")));
        Bundle b = new Bundle();
        // The user page takes its target under TargetUser, not ContactUserTag or imuser.
        b.putSerializable("TargetUser", new IMUser("demo"));
        BaseFragment page = open(86023, b, "Fragment_IM_User");

        page.getView().findViewById(R.id.im_user_item_block).performClick();
        assertTrue(mEvents.await(SocialImManager.BlockUserResult.class).success);
        // The block is enforced on the server: demo's next P2P message to alice is refused.
        assertFalse(demo.transport.send(demo.text("alice", SessionTypeEnum.P2P, "after the block")));

        page.getView().findViewById(R.id.im_user_item_mute).performClick();
        assertTrue(mEvents.await(SocialImManager.MuteUserResult.class).success);
        // Muting a user puts the user's id into alice's mute set, the same set a muted group's id
        // goes into.
        assertTrue(state().im.muted.get("alice").contains("demo"));

        page.getView().findViewById(R.id.im_user_item_report).performClick();
        // The report item opens the abuse page itself.
        BaseFragment abuse = open(-1, null, "Fragment_IM_User_Abuse");
        ((ListView) abuse.getView().findViewById(R.id.abuse_listview)).performItemClick(null, 0, 0);
        // Row 0 of the reasons is picked, then the right title button submits.
        abuse.getView().findViewById(R.id.rightBtn).performClick();
        SocialImManager.AbuseUserResult reported = mEvents.await(SocialImManager.AbuseUserResult.class);
        assertTrue(reported.success);
        // The newest report: reporter at index 0, reported user at 1, and at 3 the comment the
        // result also carries; index 2 is not checked.
        String[] report = state().im.reports.get(state().im.reports.size() - 1);
        assertEquals("alice", report[0]);
        assertEquals("demo", report[1]);
        assertEquals(reported.comment, report[3]);
    }

    /** Leaving the video player page stops its player (which holds the stream and the decoder). */
    @Test
    public void closedVideoPlayerStopsPlaying() throws Exception {
        loginIm("alice", "alice123");
        final BaseFragment page = open(86031, null, "Fragment_IM_VideoPlayer");
        // player is the page's private player field and mPlaying the player's private flag, both
        // read by reflection.
        Field f = page.getClass().getDeclaredField("player");
        f.setAccessible(true);
        Object player = f.get(page);
        Field playing = com.gallerex.control.media.PlayerView.class.getDeclaredField("mPlaying");
        playing.setAccessible(true);
        // The player is already playing once the page shows.
        assertTrue(playing.getBoolean(player));
        // Back closes the page; once its view is gone the flag has to be false.
        views().navigateBack();
        waitFor("the player page closed", () -> page.getView() == null);
        assertFalse(playing.getBoolean(player));
    }

    /** The first message event received in the conversation with the given id. */
    private IMEvents.ImMessageEvent awaitReceived(final String session) throws Exception {
        waitFor("a message in " + session, new Condition() {
            public boolean met() {
                // Waits on the same search that is then returned, so the event handed back is the
                // first match in the log.
                return received(session) != null;
            }
        });
        return received(session);
    }

    private IMEvents.ImMessageEvent received(String session) {
        // Only received (RECIEVE) ImMessageEvents in the given session count; sent ones and other
        // sessions are skipped, and the earliest match wins.
        for (Object o : mEvents.all) {
            if (o instanceof IMEvents.ImMessageEvent && ((IMEvents.ImMessageEvent) o).kind == IMEvents.MsgKind.RECIEVE
                    && session.equals(((IMEvents.ImMessageEvent) o).message.getSessionId())) {
                return (IMEvents.ImMessageEvent) o;
            }
        }
        return null;
    }

    /** Two FX alerts set on the alert page one tick either side of the price (SC active, as after login) fire as the FX server's walk crosses them, and show; an order fill arrives in im_trade. */
    @Test
    public void alertsArriveInTheirConversations() throws Exception {
        loginIm("alice", "alice123");
        // SC stays active as after login: the FX alerts go to the FX server all the same
        assertEquals("SC", ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode());
        // set on the alert page, which links the FX market for it; then one tick over and one under the walk's price
        setAlert(fxLast());
        // setAlert links the FX market, so the wait is for that market's connection, while the
        // active quote key is still SC.
        waitFor("the FX connection up for the alert", new Condition() {
            public boolean met() {
                return ForexApplication.getInstance2().getConnectManager().getConnectionFor(MarketQuotes.getInstance("FX")).isReady();
            }
        });
        // a pair is stored at the price of its arrival, which the walk may have left for one side: then a new pair
        for (int round = 0; round < 4 && received("im_price") == null; round++) {
            java.math.BigDecimal last = fxLast();
            // One tick is one unit in the price's last decimal place: a price of scale 5 such as
            // 1.20010 gives 0.00001, so the alerts go at 1.20011 and 1.20009.
            java.math.BigDecimal tick = java.math.BigDecimal.ONE.movePointLeft(last.scale());
            setAlert(last.add(tick));
            setAlert(last.subtract(tick));
            // Idles 50 ms at a time until the deadline or an im_price event, whichever comes
            // first.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && received("im_price") == null; ) {
                idle(50);
            }
        }
        // The alert is an AlertAndTradeAttachment for the symbol the alerts were set on.
        com.gallerex.thridparty.im.Data.ChatMessage alert = awaitReceived("im_price").message;
        assertTrue(alert instanceof com.gallerex.thridparty.im.Data.AlertAndTradeAttachment);
        assertEquals("EURUSD.FX", ((com.gallerex.thridparty.im.Data.AlertAndTradeAttachment) alert).getSymbolId());
        // its notice: the price alert dialog
        waitFor("the price alert dialog", new Condition() {
            public boolean met() {
                // Searches every dialog shown so far for one still showing whose tv_title reads
                // the price alert title string.
                for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                    android.view.View t = d.isShowing() ? d.findViewById(R.id.tv_title) : null;
                    if (t instanceof android.widget.TextView && activity.getString(R.string.price_alert_title).contentEquals(((android.widget.TextView) t).getText())) {
                        return true;
                    }
                }
                return false;
            }
        });
        // A trade notice with msgType 2, the alert text and a comma-separated KeyValue; its third
        // field, 7, is what getOrderId must return.
        java.util.Map<String, Object> fill = new java.util.LinkedHashMap<String, Object>();
        fill.put("msgType", 2);
        fill.put("alert", "Buy 1000 EURUSD.FX @ 1.2001 filled");
        fill.put("KeyValue", "EURUSD.FX,1.2001,7");
        // notice delivers it to alice under the "trade" kind; it arrives in the im_trade
        // conversation.
        state().notice("alice", "trade", fill);
        com.gallerex.thridparty.im.Data.ChatMessage trade = awaitReceived("im_trade").message;
        assertEquals(7L, ((com.gallerex.thridparty.im.Data.AlertAndTradeAttachment) trade).getOrderId());

        // the trade conversation shows the fill
        final BaseFragment chat = openChat(new IMUser("im_trade"));
        waitFor("the fill in im_trade", new Condition() {
            public boolean met() throws Exception {
                // Any AlertAndTradeAttachment row in the chat counts as the fill, iterating over a
                // copy of the rows.
                for (MessageItem row : new ArrayList<MessageItem>(rows(chat))) {
                    if (row instanceof com.gallerex.thridparty.im.Data.AlertAndTradeAttachment) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private java.math.BigDecimal fxLast() {
        // Field 31 of EURUSD.FX in the server's FX book, parsed as a BigDecimal so that its scale
        // gives the tick size.
        return new java.math.BigDecimal(state().book("FX").get("EURUSD.FX").fields().get(31));
    }

    private void setAlert(java.math.BigDecimal price) throws Exception {
        Bundle b = new Bundle();
        b.putString("SymbolCodeTag", "EURUSD.FX");
        // The price goes as a plain string with no exponent; clicking done on the alert page
        // creates the alert.
        b.putString("SymbolPriceTag", price.toPlainString());
        open(86004, b, "Fragment_Portfolio_CreateAlert").getView().findViewById(R.id.btn_create_alert_done).performClick();
    }

    /** A contest invitation arrives as a notification whose dialog button opens the contest page. */
    @Test
    public void notificationDialogOpensItsLink() throws Exception {
        loginIm("alice", "alice123");
        java.util.Map<String, Object> invite = new java.util.LinkedHashMap<String, Object>();
        invite.put("contest_id", "c7");
        invite.put("contest_name", "Autumn Cup");
        invite.put("from", "demo");
        // The contest notice goes to alice through the server state; the message event is awaited
        // before the dialog.
        state().notice("alice", "contest", invite);

        mEvents.await(IMEvents.MessageReceivedEvent.class);
        waitFor("the notification dialog", new Condition() {
            public boolean met() {
                return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                        && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
            }
        });
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Contest invitation", ((android.widget.TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The dialog names the inviter by display name, not by the id given in from.
        assertEquals("Demo Trader invites you to join Autumn Cup", ((android.widget.TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        android.view.ViewGroup footer = (android.view.ViewGroup) dialog.findViewById(R.id.dialog_footer);
        // One button only, which opens the contest web page.
        assertEquals(1, footer.getChildCount());
        footer.getChildAt(0).performClick();
        open(-1, null, "Fragment_Discover_Contests_Web");
    }

    /** With the app in the background, bob's message (with the push text and link its app sets) posts a system notification opening the chat. */
    @Test
    public void backgroundMessagePostsNotification() throws Exception {
        loginIm("alice", "alice123");
        Peer bob = peer("bob");
        // Pausing and stopping the activity puts the app in the background before the message is
        // sent.
        controller.pause().stop();
        IMMessage m = bob.text("alice", SessionTypeEnum.P2P, "are you there?");
        // The push text and the deep link payload are set by the sender on the message itself.
        m.setPushContent("Bob:are you there?");
        m.setPushPayload(java.util.Collections.<String, Object>singletonMap("deeplink",
                ForexApplication.getInstance2().getClientVersion() + "://fdt/im/imchat?userid=bob"));
        assertTrue(bob.transport.send(m));
        final org.robolectric.shadows.ShadowNotificationManager nm = org.robolectric.Shadows.shadowOf(
                (android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        // The shadow of the notification manager counts the notifications posted.
        waitFor("the notification", () -> nm.size() > 0);
        android.app.Notification n = nm.getAllNotifications().get(0);
        assertEquals("Bob:are you there?", String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
        // The content intent's saved intent carries the link under im_e_deeplink.
        assertTrue(org.robolectric.Shadows.shadowOf(n.contentIntent).getSavedIntent().getStringExtra("im_e_deeplink").endsWith("imchat?userid=bob"));
    }

    /** With the app in the background, bob's and mod's messages post two notifications, each opening its own chat (not demo: an earlier test of the class mutes her in alice's IM store, which outlives the test). */
    @Test
    public void twoBackgroundSendersEachNotificationOpensItsChat() throws Exception {
        loginIm("alice", "alice123");
        Peer bob = peer("bob");
        Peer mod = peer("mod");
        controller.pause().stop();
        for (Peer p : new Peer[] { bob, mod }) {
            // The sender's id is also the prefix of its push text, which the check below splits
            // off again.
            String id = p == bob ? "bob" : "mod";
            IMMessage m = p.text("alice", SessionTypeEnum.P2P, "are you there?");
            m.setPushContent(id + ":are you there?");
            m.setPushPayload(java.util.Collections.<String, Object>singletonMap("deeplink",
                    ForexApplication.getInstance2().getClientVersion() + "://fdt/im/imchat?userid=" + id));
            assertTrue(p.transport.send(m));
        }
        final org.robolectric.shadows.ShadowNotificationManager nm = org.robolectric.Shadows.shadowOf(
                (android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        // Exactly two, one per sender.
        waitFor("two notifications", () -> nm.size() == 2);
        for (android.app.Notification n : nm.getAllNotifications()) {
            // The id before the first colon of each text has to match the userid in that
            // notification's deep link, so each opens its own sender's chat.
            String id = String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).split(":")[0];
            assertTrue(id, org.robolectric.Shadows.shadowOf(n.contentIntent).getSavedIntent().getStringExtra("im_e_deeplink").endsWith("imchat?userid=" + id));
        }
    }

    /** The social center counts demo's comment and like on alice's post; the comment list shows the comment. */
    @Test
    public void socialNotificationsCountAndList() throws Exception {
        loginIm("alice", "alice123");
        // alice posts through the web API; demo then comments on and likes that post by its id
        // under moduleKey fdtPost.
        String post = http("alice", "/jsocial/post/posting", "{\"msg\":\"alice writes\",\"type\":0}")
                .getAsJsonObject("data").get("postId").getAsString();
        http("demo", "/jsocial/universalComment/post", "{\"moduleKey\":\"fdtPost\",\"moduleId\":\"" + post + "\",\"comment\":\"nice call\"}");
        http("demo", "/jsocial/universalLike/post", "{\"moduleKey\":\"fdtPost\",\"moduleId\":\"" + post + "\",\"type\":\"submit\"}");

        // The social center opens from its link.
        views().openUrl(ForexApplication.getInstance2().getClientVersion() + "://fdt/im/socialcenter");
        final BaseFragment center = open(-1, null, "Fragment_IM_Social");
        waitFor("the comment and like counts", new Condition() {
            public boolean met() {
                // count gives the badge text only while the badge is visible and null otherwise,
                // so both badges have to show and read 1.
                return "1".equals(count(center, R.id.container_comment)) && "1".equals(count(center, R.id.container_like));
            }
        });
        // Nothing mentions alice, so the at badge stays hidden.
        assertEquals(View.GONE, center.getView().findViewById(R.id.container_at).findViewById(R.id.iv_unread_count).getVisibility());

        // Clicking the comment container opens the detail list.
        center.getView().findViewById(R.id.container_comment).performClick();
        final BaseFragment detail = open(-1, null, "Fragment_Im_Social_Detail");
        waitFor("the comment in the list", new Condition() {
            public boolean met() {
                // The list is wrapped in a HeaderViewListAdapter, so the count of 1 comes from the
                // wrapped adapter, headers left out; the wait also needs a row with an add_follow
                // view built.
                ListView list = (ListView) detail.getView().findViewById(android.R.id.list);
                return list.getAdapter() != null
                        && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1
                        && list.findViewById(R.id.add_follow) != null;
            }
        });
        // a comment's row offers no follow button (only a follower's row does)
        View rows = detail.getView().findViewById(android.R.id.list);
        // Both follow views exist in the row, but neither is shown.
        assertFalse(rows.findViewById(R.id.add_follow).isShown() || rows.findViewById(R.id.followed).isShown());
    }

    private static String count(BaseFragment f, int item) {
        // Each container has its own iv_unread_count, so the lookup goes into the container first.
        android.widget.TextView t = (android.widget.TextView) f.getView().findViewById(item).findViewById(R.id.iv_unread_count);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    /** The IM server checks the web server's token and refuses blank texts and sends to strangers' groups. */
    @Test
    public void imServerRefusesWrongTokenBlankTextAndNonMembers() throws Exception {
        JsonObject data = http("demo", "/im/getAccidAndToken").getAsJsonObject("data");
        Peer demo = new Peer();
        demo.transport.setListener(demo);
        mPeers.add(demo);
        // A token with one extra character, and demo's token under alice's account, are both
        // refused with 302; the same transport then logs in with demo's own pair and gets 200.
        assertEquals(302, demo.transport.login(new LoginInfo("demo", data.get("nim_token").getAsString() + "x")));
        assertEquals(302, demo.transport.login(new LoginInfo("alice", data.get("nim_token").getAsString())));
        assertEquals(200, demo.transport.login(new LoginInfo("demo", data.get("nim_token").getAsString())));
        // A text of only spaces is refused.
        assertFalse(demo.transport.send(demo.text("alice", SessionTypeEnum.P2P, "  ")));
        assertTrue(demo.transport.send(demo.text("alice", SessionTypeEnum.P2P, "hi")));
        // alice's group with mod; demo is no member, so the send is refused and a history pull
        // returns nothing.
        String gid = groupOf("alice", "mod");
        assertFalse(demo.transport.send(demo.text(gid, SessionTypeEnum.Team, "let me in")));
        assertTrue(demo.transport.pullHistory(gid, SessionTypeEnum.Team, 0, 10).isEmpty());
    }
}
