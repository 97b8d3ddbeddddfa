/*
 * Drives the app's social features end to end under Robolectric against the local servers. Each
 * test logs a seeded user in through ServerTestBase, registers one Events collector on the post,
 * follow and profile buses, and then acts either through the app's fragments or through the
 * managers directly. Fragments are opened by view ID through the ViewManager and waited for by
 * class name. What other users do, and checks of what the server stored, go over HttpURLConnection
 * with a token issued from ServerState for that user. Results are read back as events awaited from
 * the log, as adapter items and view texts, or straight from ServerState; every wait polls through
 * waitFor, which idles the main looper between checks.
 */
package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.data.social.SocialPostItem;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.FollowManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialPostManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Main;
import com.gallerex.popup.Popup_User_Forbidden;
import com.gallerex.common.deeplink.ViewManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Main;
import stubs.server.ServerState;

/**
 * The social jobs through the app's screens and managers against the local web server.
 * What another user does on their own device goes to the server over plain HTTP with that user's token.
 */
public class SocialJobsTest extends ServerTestBase {

    /** Collects the social managers' events (EventBus wants a public class with public onEvent). */
    public static class Events extends EventLog {

        /**
         * Each overload only appends to the shared list. EventLog.await returns the first event of
         * a type and removes it, so a test that awaits the same type twice gets the two events in
         * arrival order.
         */
        public void onEvent(SocialPostManager.PostItemEvent e) { all.add(e); }
        public void onEvent(SocialPostManager.RelayPostResult e) { all.add(e); }
        public void onEvent(SocialPostManager.CommentStatusEvent e) { all.add(e); }
        public void onEvent(SocialPostManager.CommentsEvent e) { all.add(e); }
        public void onEvent(SocialPostManager.LikeResultEvent e) { all.add(e); }
        public void onEvent(SocialPostManager.CommentDeletedEvent e) { all.add(e); }
        public void onEvent(SocialPostManager.PostListResult e) { all.add(e); }
        /**
         * Follow and profile events come from other buses. loginAndListen registers this same
         * object on all three buses, so one log holds every social event of the test.
         */
        public void onEvent(FollowManager.FollowResult e) { all.add(e); }
        public void onEvent(SocialProfileManager.UserListEvent e) { all.add(e); }
    }

    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * log. Nothing is registered until loginAndListen runs.
     */
    private final Events mEvents = new Events();

    /**
     * Read from the application object on each call rather than kept in a field.
     */
    private SocialManager social() {
        return ForexApplication.getInstance2().getSocialManager();
    }

    private SocialPostManager posts() {
        return social().getPostManager();
    }

    /**
     * The server's in-memory state. Tests read it to check results and write to it directly to
     * seed follows, profiles, users and cash without going through the API.
     */
    private ServerState state() {
        return Main.state();
    }

    /** Logs the user in, waits for the main page and listens to the social managers. */
    private void loginAndListen(String user, String password) throws Exception {
        // login returns the first LoginResultEvent, so a refused login fails the test here, before
        // any of the waits below.
        assertTrue(login(user, password).isLoginSuccess());
        // The login result alone is not enough. The social calls need the web token, and the
        // screen must have switched to Fragment_Main, so both are polled together.
        waitFor("main page and the web token", new Condition() {
            public boolean met() {
                String token = BaseApplication.getInstance().getToken();
                return views().getCurrentFragment() instanceof Fragment_Main && token != null && !token.isEmpty();
            }
        });
        // The collector is registered only after login has finished, so events posted before this
        // point do not reach the log.
        posts().getEventBus().register(mEvents);
        social().getFollowManager().getEventBus().register(mEvents);
        social().getProfileManager().getEventBus().register(mEvents);
    }

    /**
     * The network manager is the object used as the ViewManager. Views are shown, and the current
     * fragment is read, through it.
     */
    private static ViewManager views() {
        return BaseApplication.getInstance().getNetworkManager();
    }

    /** Opens a view ID as the app does and waits until that fragment shows. */
    private BaseFragment open(int viewId, Bundle args, final String fragment) throws Exception {
        // Shows the view and then blocks until the named fragment is current and has a view, so
        // callers can search its layout at once.
        views().showView(viewId, args, false);
        return shown(fragment);
    }

    /** Waits until that fragment shows. */
    private BaseFragment shown(final String fragment) throws Exception {
        waitFor(fragment, new Condition() {
            public boolean met() {
                BaseFragment f = views().getCurrentFragment();
                // Fragments are matched by simple class name. A non-null getView() is also
                // required, because callers call findViewById on the result straight away.
                return f != null && f.getClass().getSimpleName().equals(fragment) && f.getView() != null;
            }
        });
        // Read again after the wait. This is the fragment the condition just matched, unless
        // another view opened in between.
        return views().getCurrentFragment();
    }

    /** Another user's device: a request to the web server with that user's token. */
    private JsonObject http(String userId, String method, String path, String json) throws Exception {
        // A fresh token set is issued on the server for the named user, and its "FX" entry is sent
        // as x-token. The request therefore acts as that user no matter who is logged in on the
        // app.
        String token = state().issueTokens(state().user(userId)).get("FX").value;
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Main.port("WEB") + path).openConnection();
        c.setRequestMethod(method);
        // no kept-alive connection outlives this test's servers (the OSS stand-in's PUT would get it)
        c.setRequestProperty("Connection", "close");
        // The token goes in the x-token header on every request, GET and POST alike.
        c.setRequestProperty("x-token", token);
        // A body is sent only when JSON is given. GET calls pass null and send none.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            OutputStream out = c.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // getInputStream throws for an HTTP status of 400 or above. So a reply such as the 403 in
        // the permission tests is read from meta.code in a JSON body that came back with a success
        // status.
        return new Gson().fromJson(new String(read(c.getInputStream()), StandardCharsets.UTF_8), JsonObject.class);
    }

    /**
     * Copies the stream into memory up to its end, 4096 bytes per read, and closes it.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        in.close();
        return bo.toByteArray();
    }

    /**
     * Publishes a plain text post as the given user; the body carries type 0. Returns the new id
     * found at data.postId in the reply.
     */
    private String postAs(String userId, String msg) throws Exception {
        JsonObject reply = http(userId, "POST", "/jsocial/post/posting", "{\"msg\":\"" + msg + "\",\"type\":0}");
        return reply.getAsJsonObject("data").get("postId").getAsString();
    }

    /**
     * Collects the adapter's items in order and skips null ones. A list with no adapter gives an
     * empty result; for example, an adapter holding [post, null, post] gives two items.
     */
    private static List<Object> items(View list) {
        ListAdapter adapter = ((ListView) list).getAdapter();
        List<Object> out = new ArrayList<Object>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                out.add(adapter.getItem(i));
            }
        }
        return out;
    }

    /** The drawn timeline row (ListView child) of the post, or null while it is not drawn. */
    private static View row(ListView list, String postId) {
        // Child i of a ListView shows adapter position getFirstVisiblePosition() + i, so the
        // adapter item is found with that offset. Only drawn rows are searched, so a post scrolled
        // out of view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (item instanceof SocialPostItem && postId.equals(((SocialPostItem) item).postId)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits until the post is listed, scrolls to it and waits until its row is drawn. */
    private static View drawnRow(final ListView list, final String postId) throws Exception {
        // On each poll, if the post is in the adapter but its row is not drawn, setSelection
        // scrolls to its position. The looper idle inside waitFor lays the list out again before
        // the next check.
        waitFor("the row of " + postId, new Condition() {
            public boolean met() {
                // Walks every adapter item, not only the drawn ones, to find the position to
                // scroll to.
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof SocialPostItem && postId.equals(((SocialPostItem) item).postId) && row(list, postId) == null) {
                        list.setSelection(i);
                    }
                }
                return row(list, postId) != null;
            }
        });
        // Looked up again after the wait; the condition has just found the row.
        return row(list, postId);
    }

    private static String lastToast() {
        // Takes the latest toast that ShadowToast recorded, or null when none has been shown. Its
        // text is read from toast_delete_post_tv in the toast's own view, so this only reads
        // toasts that carry that view.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_delete_post_tv)).getText().toString();
    }

    /** The timeline shows the viewer's and the followed users' posts, newest first, with their counts. */
    @Test
    public void timelineShowsFollowedUsersPostsWithCounts() throws Exception {
        // alice follows demo through ServerState. Then alice, demo and mod each post once; mod is
        // not followed, so exactly two posts belong on alice's timeline.
        loginAndListen("alice", "alice123");
        state().user("alice").following.add("demo");
        final String mine = postAs("alice", "alice writes");
        String theirs = postAs("demo", "demo writes");
        postAs("mod", "not followed");
        // demo comments on and likes alice's post over HTTP. That raises numComment and numLike on
        // it, while liked stays 0 because alice herself has not liked it.
        http("demo", "POST", "/jsocial/universalComment/post", "{\"moduleKey\":\"fdtPost\",\"moduleId\":\"" + mine + "\",\"comment\":\"nice\"}");
        http("demo", "POST", "/jsocial/universalLike/post", "{\"moduleKey\":\"fdtPost\",\"moduleId\":\"" + mine + "\",\"type\":\"submit\"}");

        // The wait checks the like count on alice's post as well as the number of posts, so the
        // assertions below read loaded counts.
        final BaseFragment f = open(99994, new Bundle(), "Fragment_Timelines");
        waitFor("two posts with counts", new Condition() {
            public boolean met() {
                List<Object> shown = items(f.getView().findViewById(R.id.listview));
                return shown.size() == 2 && ((SocialPostItem) shown.get(1)).numLike == 1;
            }
        });
        List<Object> shown = items(f.getView().findViewById(R.id.listview));
        // demo posted after alice, so newest-first puts demo's post at index 0 and alice's at
        // index 1.
        assertEquals(theirs, ((SocialPostItem) shown.get(0)).postId);
        SocialPostItem own = (SocialPostItem) shown.get(1);
        assertEquals(mine, own.postId);
        assertEquals("alice writes", own.msg);
        assertEquals(1, own.numComment);
        assertEquals(0, own.liked);
        // hasText walks every text view in the drawn row of alice's post. The check fails if any
        // of them reads exactly "Container".
        assertFalse(hasText(drawnRow((ListView) f.getView().findViewById(R.id.listview), mine), "Container"));
    }

    /** A post written on the new-post page reaches the server with its $symbol tag; a blank one can't be sent. */
    @Test
    public void newPostPageSendsPostAndRefusesEmptyOne() throws Exception {
        loginAndListen("alice", "alice123");
        Bundle args = new Bundle();
        // With a Symbol argument, the new-post page fills its input with a tag. The regex waits
        // for a "$" tag ending in "(AAPL.US)", the symbol without its last ".SC" part; for example
        // "$X(AAPL.US)" matches.
        args.putString("Symbol", "AAPL.US.SC");
        BaseFragment f = open(83004, args, "Fragment_Timelines_Post_New");
        final EditText input = (EditText) f.getView().findViewById(R.id.inputbar_input_content);
        waitFor("the symbol tag", new Condition() {
            public boolean met() {
                return input.getText().toString().matches("\\$.+\\(AAPL\\.US\\)");
            }
        });
        // The filled-in tag is kept, so the server's copy can later be compared with the tag plus
        // the appended text.
        String tagged = input.getText().toString();
        input.append(" going up");
        View send = f.getView().findViewById(R.id.title_bar_tv_right);
        // Send is already enabled while the input holds only the tag. The click publishes, and the
        // PostItemEvent status gives the outcome.
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals(SocialManager.ResultState.SUCCESS, mEvents.await(SocialPostManager.PostItemEvent.class).status);

        // A second page is opened with no Symbol. Text "x" enables send, and three spaces disable
        // it again, so text made only of whitespace counts as empty.
        f = open(83004, new Bundle(), "Fragment_Timelines_Post_New");
        ((EditText) f.getView().findViewById(R.id.inputbar_input_content)).setText("x");
        assertTrue(f.getView().findViewById(R.id.title_bar_tv_right).isEnabled());
        ((EditText) f.getView().findViewById(R.id.inputbar_input_content)).setText("   ");
        assertFalse("blank post can be sent", f.getView().findViewById(R.id.title_bar_tv_right).isEnabled());
        // Read back through the symbol's feed as alice. The first entry is the post sent above,
        // with author alice and the exact text tag + " going up".
        JsonObject feed = http("alice", "GET", "/jsocial/post/getSymbolPostList?limit=20&symbol=AAPL.US.SC", null);
        JsonObject post = feed.getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(tagged + " going up", post.get("msg").getAsString());
        assertEquals("alice", post.get("author").getAsString());
    }

    /** The server refuses an empty post sent past the page, and the app says so. */
    @Test
    public void emptyPostIsRefused() throws Exception {
        loginAndListen("alice", "alice123");
        // publishPost is called directly with blank text, past the page's own check. The server
        // refuses it, the event carries ERROR, and alice's feed stays empty.
        posts().publishPost("  ", null, null, null, null, null);
        assertEquals(SocialManager.ResultState.ERROR, mEvents.await(SocialPostManager.PostItemEvent.class).status);
        assertEquals(0, http("alice", "GET", "/jsocial/post/getFeed?limit=20", null)
                .getAsJsonObject("data").getAsJsonArray("list").size());
    }

    /** Repost and comment with an @user from the followings list. */
    @Test
    public void repostAndCommentWithMention() throws Exception {
        // demo's post is the target. alice follows only demo, so the FOLLOW list asked for below
        // holds exactly one user.
        loginAndListen("alice", "alice123");
        state().user("alice").following.add("demo");
        String theirs = postAs("demo", "demo writes");

        // Asks for the users alice follows; the answer arrives as a UserListEvent on the profile
        // bus.
        social().getProfileManager().loadUserList("alice", SocialProfileManager.UserListMode.FOLLOW);
        SocialProfileManager.UserListEvent at = mEvents.await(SocialProfileManager.UserListEvent.class);
        assertEquals(1, at.users.size());
        assertEquals("demo", at.users.get(0).userid);

        // ids and names are parallel lists: the id at index i belongs to the name at index i. Here
        // they hold one mention, of demo.
        List<String> ids = new ArrayList<String>();
        ids.add("demo");
        List<String> names = new ArrayList<String>();
        names.add("Demo Trader");
        // The comment text is sent with spaces around it, and the mention check below expects
        // "@Demo agreed" without them.
        posts().createComment(theirs, "", "", " @Demo agreed ", null, null, ids, names, "", "");
        assertEquals(SocialManager.ResultState.SUCCESS, mEvents.await(SocialPostManager.CommentStatusEvent.class).status);
        // The repost passes demo's post id in both of the last two parameters.
        posts().publishRelayPost("forwarding", null, null, null, null, theirs, theirs);
        assertEquals(SocialManager.ResultState.SUCCESS, mEvents.await(SocialPostManager.RelayPostResult.class).status);

        // Read as demo: the original post counts one comment and one repost.
        JsonObject detail = http("demo", "GET", "/jsocial/post/getPostDetail?postId=" + theirs, null).getAsJsonObject("data");
        assertEquals(1, detail.get("numComment").getAsInt());
        assertEquals(1, detail.get("numRepost").getAsInt());
        // demo's newest at-notice is of type comment and holds the trimmed comment text.
        JsonObject mention = http("demo", "GET", "/jsocial/post/getAtUserList?limit=10", null)
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("comment", mention.get("type").getAsString());
        assertEquals("@Demo agreed", mention.get("comment").getAsString());
        // alice's newest post is the repost, and its originPost points at demo's post.
        JsonObject repost = http("demo", "GET", "/jsocial/post/getUserPostList?limit=20&targetUserId=alice", null)
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(theirs, repost.getAsJsonObject("originPost").get("postId").getAsString());
    }

    /** The long-post page sends title and body as a long post; without a title it sends nothing. */
    @Test
    public void longPostPageSendsTitledPost() throws Exception {
        loginAndListen("alice", "alice123");
        // The first send has only a body and no title. It shows the social_longpost_warm1 toast
        // and publishes nothing; idle(200) lets the toast appear before it is read.
        BaseFragment f = open(83006, new Bundle(), "Fragment_Timelines_LongPost_New");
        ((EditText) f.getView().findViewById(R.id.inputbar_input_content)).setText("Long text");
        f.getView().findViewById(R.id.title_bar_tv_right).performClick();
        idle(200);
        assertEquals(activity.getString(R.string.social_longpost_warm1), lastToast());

        ((EditText) f.getView().findViewById(R.id.inputbar_input_title)).setText("Weekly view");
        f.getView().findViewById(R.id.title_bar_tv_right).performClick();
        assertEquals(SocialManager.ResultState.SUCCESS, mEvents.await(SocialPostManager.PostItemEvent.class).status);
        JsonObject list = http("alice", "GET", "/jsocial/post/getUserPostList?limit=20&targetUserId=alice", null).getAsJsonObject("data");
        assertEquals(1, list.getAsJsonArray("list").size());
        JsonObject post = list.getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("Weekly view", post.get("title").getAsString());
        assertEquals("Long text", post.get("msg").getAsString());
        assertEquals(1, post.get("postType").getAsInt());
    }

    /**
     * A like from a timeline row; the detail page opened from a row shows the post and its comments;
     * like there, comment delete and post delete (the page closes with its toast) work.
     */
    @Test
    public void postDetailLikeAndDelete() throws Exception {
        // alice writes two posts, and demo comments on the older one. The newer post is liked from
        // its timeline row, and the older one is opened in detail.
        loginAndListen("alice", "alice123");
        final String mine = postAs("alice", "alice writes");
        String newer = postAs("alice", "alice again");
        http("demo", "POST", "/jsocial/universalComment/post", "{\"moduleKey\":\"fdtPost\",\"moduleId\":\"" + mine + "\",\"comment\":\"first\"}");
        BaseFragment timeline = open(99994, new Bundle(), "Fragment_Timelines");
        ListView rows = (ListView) timeline.getView().findViewById(R.id.listview);
        // drawnRow scrolls to the newer post if needed before its like button is clicked. The
        // server's countNum list then reports liked as 1 for alice.
        drawnRow(rows, newer).findViewById(R.id.like_container).performClick();
        assertEquals(SocialManager.ResultState.SUCCESS, mEvents.await(SocialPostManager.LikeResultEvent.class).status);
        assertEquals(1, http("alice", "GET", "/jsocial/universalCountNum/List?moduleKey=fdtPost&moduleIds=" + newer, null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("liked").getAsInt());

        View row = drawnRow(rows, mine);
        // The row's forward and comment containers are text views whose text is "Repost" and
        // "Comment".
        assertEquals("Repost", ((TextView) row.findViewById(R.id.forward_container)).getText().toString());
        assertEquals("Comment", ((TextView) row.findViewById(R.id.comment_container)).getText().toString());
        // A tap on the post body opens the detail page. The wait lasts until its comment list
        // holds one item, demo's comment.
        row.findViewById(R.id.post_container).performClick();
        final BaseFragment f = shown("Fragment_Timelines_Post_Detail");
        waitFor("the comment", new Condition() {
            public boolean met() {
                return items(f.getView().findViewById(R.id.list_view)).size() == 1;
            }
        });
        com.gallerex.core.manager.data.social.SocialPostComment comment =
                (com.gallerex.core.manager.data.social.SocialPostComment) items(f.getView().findViewById(R.id.list_view)).get(0);
        assertEquals("first", comment.comment);
        assertEquals("demo", comment.author);
        assertEquals("Comment", ((TextView) f.getView().findViewById(R.id.comment_container)).getText().toString());
        // No view on the detail page reads exactly "Empty" while the comment is listed.
        assertFalse(hasText(f.getView(), "Empty"));

        // Likes from the detail page. idle(100) lets the count view update before it is read as
        // "1"; the server then reports likeNum 1 and liked 1 for alice.
        f.getView().findViewById(R.id.like_container).performClick();
        assertEquals(SocialManager.ResultState.SUCCESS, mEvents.await(SocialPostManager.LikeResultEvent.class).status);
        idle(100);
        assertEquals("1", ((TextView) f.getView().findViewById(R.id.like_num)).getText().toString());
        JsonObject num = http("alice", "GET", "/jsocial/universalCountNum/List?moduleKey=fdtPost&moduleIds=" + mine, null)
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(1, num.get("likeNum").getAsInt());
        assertEquals(1, num.get("liked").getAsInt());

        // The comment is deleted through the manager with the commentId of the listed comment, not
        // through the page.
        posts().deleteComment(mine, comment.commentId);
        assertEquals(SocialManager.ResultState.SUCCESS, mEvents.await(SocialPostManager.CommentDeletedEvent.class).status);

        // iv_right opens a dialog; ShadowDialog's latest dialog is that one, and its delete button
        // deletes the post.
        f.getView().findViewById(R.id.iv_right).performClick();
        idle(100);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.popup_comment_btn_delete).performClick();
        // Each poll asks the server for alice's feed, which drops from two posts to one once the
        // delete lands.
        waitFor("post deleted", new Condition() {
            public boolean met() throws Exception {
                return http("alice", "GET", "/jsocial/post/getFeed?limit=20", null).getAsJsonObject("data").getAsJsonArray("list").size() == 1;
            }
        });
        // The page must then be replaced and the latest toast must read postdetail_post_delete;
        // both are checked in one condition.
        final String deleted = activity.getString(R.string.postdetail_post_delete);
        waitFor("the page closed with its toast", new Condition() {
            public boolean met() {
                return views().getCurrentFragment() != f && deleted.equals(lastToast());
            }
        });
    }

    /** Only the author (or a moderator) may delete a post. */
    @Test
    public void othersPostCannotBeDeleted() throws Exception {
        // alice tries to delete demo's post over HTTP. The reply carries meta.code 403, and demo's
        // post still reads enable 1.
        loginAndListen("alice", "alice123");
        String theirs = postAs("demo", "demo writes");
        JsonObject reply = http("alice", "POST", "/jsocial/post/delPost", "{\"postId\":\"" + theirs + "\"}");
        assertEquals(403, reply.getAsJsonObject("meta").get("code").getAsInt());
        assertEquals(1, http("demo", "GET", "/jsocial/post/getPostDetail?postId=" + theirs, null)
                .getAsJsonObject("data").get("enable").getAsInt());
    }

    /**
     * A photo picked in the picker (its thumbnail shown, no thread dies) is posted; it is uploaded through
     * OSS, the server keeps it, serves it back, and it shows full screen.
     */
    @Test
    public void photoPostUploadsAndServesPhoto() throws Exception {
        // The default handler catches exceptions that reach the top of any thread. The thumbnail
        // wait ends early on the first one, and the assertEquals against "[]" then prints what was
        // caught.
        final List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            uncaught.add(e);
            e.printStackTrace();
        });
        loginAndListen("alice", "alice123");
        // An 8x6 JPEG is written to DCIM/Camera on external storage. DeviceMediaStore is
        // registered under "media", the authority of MediaStore content URIs.
        java.io.File picture = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg");
        picture.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
        android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        org.robolectric.Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        // The JDK keeps up to 5 idle connections per host, and those left by the earlier tests' apps point at
        // servers since stopped: a streamed PUT (the OSS stand-in's) fails on one where a GET retries, so GETs
        // take them out of the pool first.
        for (int i = 0; i < 6; i++) {
            ((HttpURLConnection) new URL("http://127.0.0.1:" + Main.port("WEB") + "/oss/none").openConnection()).getResponseCode();
        }
        // The post's text is "chart". The photo panel opens the upload page, whose grid is a
        // ListView; the first row's second child is the first picture cell.
        BaseFragment page = open(83004, new Bundle(), "Fragment_Timelines_Post_New");
        ((EditText) page.getView().findViewById(R.id.inputbar_input_content)).setText("chart");
        page.getView().findViewById(R.id.post_add_photo_panel).performClick();
        final ListView grid = (ListView) shown("Fragment_Timelines_Upload_Photo").getView().findViewById(R.id.uploadphoto_photo_lv);
        // The wait ends either when the thumbnail shows or when any thread has died. If one has,
        // the assertion below fails and prints the exceptions.
        waitFor("the picture's thumbnail", new Condition() {
            public boolean met() {
                return !uncaught.isEmpty() || thumbnailShown(grid);
            }
        });
        assertEquals("[]", uncaught.toString());
        ((android.view.ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        // After the pick, tv_cancel on the page now shown leads back to the new-post page. The
        // pick is kept, as the upload checked below shows.
        views().getCurrentFragment().getView().findViewById(R.id.tv_cancel).performClick();
        page = shown("Fragment_Timelines_Post_New");
        page.getView().findViewById(R.id.title_bar_tv_right).performClick();
        // Sending uploads the photo and publishes; the PostItemEvent status must be SUCCESS.
        assertEquals(SocialManager.ResultState.SUCCESS, mEvents.await(SocialPostManager.PostItemEvent.class).status);
        // the photo the page sent (the picked one, as the page saved it)
        java.io.File file = new java.io.File(com.f.net.ImageUtils.storageDir, "captured_photos").listFiles()[0];

        // alice's newest post must embed postImage as an img src in its msg, and the URL must
        // point at /oss/ on the web server.
        JsonObject post = http("alice", "GET", "/jsocial/post/getFeed?limit=1", null)
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        String image = post.get("postImage").getAsString();
        assertTrue(post.get("msg").getAsString(), post.get("msg").getAsString().contains("<img src=\"" + image + "\""));
        assertTrue(image, image.startsWith("http://127.0.0.1:" + Main.port("WEB") + "/oss/"));
        HttpURLConnection c = (HttpURLConnection) new URL(image).openConnection();
        c.setRequestProperty("Connection", "close");
        // Fetching that URL returns exactly as many bytes as the first file in captured_photos,
        // the copy the page saved.
        assertEquals(file.length(), read(c.getInputStream()).length);

        // the timeline draws the post with its photo; a tap on the photo opens it full screen
        BaseFragment timeline = open(99994, new Bundle(), "Fragment_Timelines");
        // The post's row is found through its postId from the server reply. The row's
        // content_image must be visible, and a tap opens the photo page with picUrl equal to
        // postImage.
        View photo = drawnRow((ListView) timeline.getView().findViewById(R.id.listview), post.get("postId").getAsString())
                .findViewById(R.id.content_image);
        assertEquals(View.VISIBLE, photo.getVisibility());
        photo.performClick();
        final BaseFragment f = shown("Fragment_Timelines_Post_Photo_Detail");
        assertEquals(image, f.getArguments().getString("picUrl"));
        // (Fresco fetches it but does not decode under Robolectric; a link it can't fetch shows the error at once)
        idle(2000);
        // rl_load_error stays GONE after two seconds of idling, so fetching the image did not
        // fail.
        assertEquals(View.GONE, f.getView().findViewById(R.id.rl_load_error).getVisibility());
        // its menu (save photo / cancel)
        f.getView().findViewById(R.id.post_photo_detail_panel_more).performClick();
        // The latest dialog is the menu just opened. It must be showing, with its cancel button
        // visible.
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.popup_post_more_btn_cancel).getVisibility());
    }

    /** Follow and unfollow a user from their profile page (the follower count follows); ask them to follow back. */
    @Test
    public void followAndUnfollowFromProfile() throws Exception {
        loginAndListen("alice", "alice123");
        // demo's bio is set straight in ServerState before the profile page for userid demo opens.
        state().user("demo").profile.put("bio", "FX trader");
        Bundle args = new Bundle();
        args.putString("userid", "demo");
        BaseFragment f = open(83005, args, "Fragment_Profile_New");
        final TextView follow = (TextView) f.getView().findViewById(R.id.tv_follow_or_unfollow);
        final TextView followers = (TextView) f.getView().findViewById(R.id.tv_num_followers);
        // The follow button's tag stays null until the profile has loaded. After that it holds the
        // follow state: TRUE after following and FALSE after unfollowing.
        waitFor("the profile", new Condition() {
            public boolean met() {
                return follow.getTag() != null;
            }
        });
        assertEquals("0", followers.getText().toString());
        follow.performClick();
        waitFor("followed", new Condition() {
            public boolean met() {
                return Boolean.TRUE.equals(follow.getTag());
            }
        });
        // Each click is checked against ServerState and against the follower count text, which
        // goes from "0" to "1" and back.
        assertTrue(state().user("alice").following.contains("demo"));
        assertEquals("1", followers.getText().toString());

        follow.performClick();
        waitFor("unfollowed", new Condition() {
            public boolean met() {
                return Boolean.FALSE.equals(follow.getTag());
            }
        });
        assertFalse(state().user("alice").following.contains("demo"));
        assertEquals("0", followers.getText().toString());

        // asking him to follow back (the profile's chat invite) reaches his new-fans notices
        social().getFollowManager().askForFans("demo");
        // askForFans sends a follow-back request. demo's request list must hold one entry, from
        // alice with status 1.
        waitFor("the fan request", new Condition() {
            public boolean met() throws Exception {
                return http("demo", "GET", "/jsocial/getUserRequestFollowingList?limit=10", null)
                        .getAsJsonObject("data").getAsJsonArray("list").size() == 1;
            }
        });
        JsonObject ask = http("demo", "GET", "/jsocial/getUserRequestFollowingList?limit=10", null)
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("alice", ask.get("userId").getAsString());
        assertEquals(1, ask.get("status").getAsInt());
    }

    /** The social center counts what others did to the user's posts until each list is read. */
    @Test
    public void socialCenterCountsUnreadNotices() throws Exception {
        loginAndListen("alice", "alice123");
        String mine = postAs("alice", "alice writes");
        // Activity on alice's post and account: demo follows, likes and comments with an @alice
        // mention, mod comments, and alice comments on her own post.
        http("demo", "POST", "/jsocial/follow", "{\"following_userid\":\"alice\"}");
        http("demo", "POST", "/jsocial/universalLike/post", "{\"moduleKey\":\"fdtPost\",\"moduleId\":\"" + mine + "\",\"type\":\"submit\"}");
        http("demo", "POST", "/jsocial/universalComment/post", "{\"moduleKey\":\"fdtPost\",\"moduleId\":\"" + mine
                + "\",\"comment\":\"@Alice see\",\"userIds\":[\"alice\"],\"userNames\":[\"Alice\"]}");
        http("mod", "POST", "/jsocial/universalComment/post", "{\"moduleKey\":\"fdtPost\",\"moduleId\":\"" + mine + "\",\"comment\":\"ok\"}");
        http("alice", "POST", "/jsocial/universalComment/post", "{\"moduleKey\":\"fdtPost\",\"moduleId\":\"" + mine + "\",\"comment\":\"mine\"}");

        final BaseFragment f = open(86026, new Bundle(), "Fragment_IM_Social");
        // The four notice rows, in order at, comment, like and follow, each hold an
        // iv_unread_count. A hidden count is read as "".
        final int[] ids = {R.id.container_at, R.id.container_comment, R.id.container_like, R.id.container_follow};
        final String[] counts = new String[4];
        waitFor("the counts", new Condition() {
            public boolean met() {
                for (int i = 0; i < 4; i++) {
                    TextView count = (TextView) f.getView().findViewById(ids[i]).findViewById(R.id.iv_unread_count);
                    counts[i] = count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
                }
                // The wait lasts only until the at count shows; the other three are read on the
                // same pass.
                return !counts[0].isEmpty();
            }
        });
        // Expected counts: at 1, comment 2, like 1, follow 1. alice's own comment is not counted,
        // so the two comments are demo's and mod's.
        assertEquals("[1, 2, 1, 1]", java.util.Arrays.toString(counts));

        // Reading the comment list as alice returns both comments. Afterwards getTipNums reports
        // commentNum 0 while likeNum is still 1, so each count clears only when its own list is
        // read.
        JsonObject page = http("alice", "GET", "/jsocial/post/getCommentUserList?limit=10", null).getAsJsonObject("data");
        assertEquals(2, page.getAsJsonArray("list").size());
        JsonObject tips = http("alice", "GET", "/jsocial/post/getTipNums", null).getAsJsonObject("data");
        assertEquals(0, tips.get("commentNum").getAsInt());
        assertEquals(1, tips.get("likeNum").getAsInt());
    }

    /** A tap on a comment notice about the user's live post opens that post. */
    @Test
    public void commentNoticeOpensThePost() throws Exception {
        // The comment case passes the API name, the JSON field that API needs, and the notice row
        // to tap.
        noticeOpensThePost("universalComment", "\"comment\":\"nice\"", R.id.container_comment);
    }

    /** Tapping the notice of demo's like on alice's live post opens that post. */
    @Test
    public void likeNoticeOpensThePost() throws Exception {
        // The like case passes type "submit" and the like row.
        noticeOpensThePost("universalLike", "\"type\":\"submit\"", R.id.container_like);
    }

    /** demo comments on or likes alice's new post; alice taps its notice in the social center's list. */
    private void noticeOpensThePost(String api, String field, int container) throws Exception {
        loginAndListen("alice", "alice123");
        String mine = postAs("alice", "alice writes");
        // The request path is built from api, so "universalComment" gives
        // /jsocial/universalComment/post.
        http("demo", "POST", "/jsocial/" + api + "/post", "{\"moduleKey\":\"fdtPost\",\"moduleId\":\"" + mine + "\"," + field + "}");
        // Taps the chosen notice row in Fragment_IM_Social, which opens the detail list
        // Fragment_Im_Social_Detail.
        open(86026, new Bundle(), "Fragment_IM_Social").getView().findViewById(container).performClick();
        final View list = shown("Fragment_Im_Social_Detail").getView().findViewById(android.R.id.list);
        // The list's first container_origin_content appears once demo's notice is loaded. Tapping
        // it must open the post detail for alice's post id.
        waitFor("the notice's row", new Condition() {
            public boolean met() {
                return list.findViewById(R.id.container_origin_content) != null;
            }
        });
        list.findViewById(R.id.container_origin_content).performClick();
        assertEquals(mine, shown("Fragment_Timelines_Post_Detail").getArguments().getString("postId"));
    }

    /** A moderator bans a user with the code the server sent; a wrong code is refused and shown. */
    @Test
    public void moderatorBansUser() throws Exception {
        // mod asks for a ban code. The wait lasts until WebSocial.banCode holds one for mod in the
        // server state.
        loginAndListen("mod", "mod123");
        social().getSocialUserManager().requestBanVerifyCode();
        waitFor("ban code", new Condition() {
            public boolean met() {
                return stubs.server.WebSocial.banCode(state(), "mod") != null;
            }
        });

        Popup_User_Forbidden popup = new Popup_User_Forbidden(activity);
        popup.show("demo");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phone)).setText("x" + stubs.server.WebSocial.banCode(state(), "mod"));
        dialog.findViewById(R.id.confirm).performClick();
        waitFor("refusal shown", new Condition() {
            public boolean met() {
                return "Wrong verify code".equals(lastToast());
            }
        });
        assertFalse(state().user("demo").terminated);

        // A new popup is built for the second try; it sends the exact code, and the success toast
        // and demo's terminated flag follow.
        popup = new Popup_User_Forbidden(activity);
        popup.show("demo");
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phone)).setText(stubs.server.WebSocial.banCode(state(), "mod"));
        dialog.findViewById(R.id.confirm).performClick();
        final String done = activity.getString(R.string.im_popup_selector_backend_forbidden_success);
        waitFor("ban confirmed", new Condition() {
            public boolean met() {
                return done.equals(lastToast());
            }
        });
        assertTrue(state().user("demo").terminated);
    }

    /** A user who is no moderator gets no ban code. */
    @Test
    public void banNeedsModerator() throws Exception {
        loginAndListen("alice", "alice123");
        // alice asks for a ban code over HTTP. The reply carries meta.code 403, and no code is
        // stored for her.
        JsonObject reply = http("alice", "GET", "/jsocial/user/requestVerifyCode?type=banAccount", null);
        assertEquals(403, reply.getAsJsonObject("meta").get("code").getAsInt());
        assertEquals(null, stubs.server.WebSocial.banCode(state(), "alice"));
    }

    /** The followers list of a user shows who follows them. */
    @Test
    public void followersListShowsFollowers() throws Exception {
        loginAndListen("alice", "alice123");
        // Two followers of demo are set straight in ServerState. The list page is opened in
        // FOLLOWERS mode for target demo.
        state().user("alice").following.add("demo");
        state().user("mod").following.add("demo");
        Bundle args = new Bundle();
        args.putSerializable("UserListModeTag", SocialProfileManager.UserListMode.FOLLOWERS);
        args.putString("UserListTargetIDTag", "demo");
        final BaseFragment f = open(85002, args, "Fragment_Timelines_User_List");
        waitFor("two followers", new Condition() {
            public boolean met() {
                // The wait lasts until exactly two users are listed; alice and mod must be among
                // them.
                return items(f.getView().findViewById(R.id.listview)).size() == 2;
            }
        });
        List<String> ids = new ArrayList<String>();
        for (Object o : items(f.getView().findViewById(R.id.listview))) {
            ids.add(((SocialUser) o).userid);
        }
        assertTrue(ids.toString(), ids.contains("alice") && ids.contains("mod"));
    }

    /** Scrolled to its end, the followers list adds the next page of followers to the first. */
    @Test
    public void followersListAddsNextPage() throws Exception {
        loginAndListen("alice", "alice123");
        // Adds 25 users fan0 to fan24, each following demo. The loop below counts every user in
        // ServerState who follows demo, including any seed users, to get the expected total.
        for (int i = 0; i < 25; i++) {
            state().addUser("fan" + i, "fan123", "Fan " + i, "", "").following.add("demo");
        }
        int followers = 0;
        for (ServerState.User u : state().users()) {
            followers += u.following.contains("demo") ? 1 : 0;
        }
        Bundle args = new Bundle();
        args.putSerializable("UserListModeTag", SocialProfileManager.UserListMode.FOLLOWERS);
        args.putString("UserListTargetIDTag", "demo");
        final BaseFragment f = open(85002, args, "Fragment_Timelines_User_List");
        final ListView list = (ListView) f.getView().findViewById(R.id.listview);
        waitFor("the first page", new Condition() {
            public boolean met() {
                // The first page holds 20 items, so the remaining followers need the next page.
                return items(list).size() == 20;
            }
        });
        // the user scrolls to the end of the list and drags it on
        list.setSelection(list.getAdapter().getCount() - 1);
        idle(100);
        // Simulates a drag upward. The touch goes down at y 300, then moves from 280 to 100 in
        // 20-pixel steps, with each move 10 ms per pixel later (y 280 at t+200, y 100 at t+2000);
        // it lifts at t+3000.
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 280; y >= 100; y -= 20) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + (300 - y) * 10, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 3000, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        // Copied to a final local so the anonymous Condition can read it.
        final int all = followers;
        waitFor("all " + all + " followers", new Condition() {
            public boolean met() {
                return items(list).size() == all;
            }
        });
        List<String> ids = new ArrayList<String>();
        for (Object o : items(list)) {
            ids.add(((SocialUser) o).userid);
        }
        // fan0 and fan24 must both appear, so both pages were joined into the list.
        assertTrue(ids.toString(), ids.contains("fan0") && ids.contains("fan24"));
    }

    /** A user's timeline opened from their profile shows their posts, even before the profile has loaded. */
    @Test
    public void profileTimelineShowsThatUsersPosts() throws Exception {
        // alice and demo each post once; only demo's post belongs on demo's user timeline.
        loginAndListen("alice", "alice123");
        postAs("alice", "alice writes");
        final String theirs = postAs("demo", "demo writes");
        Bundle args = new Bundle();
        args.putString("userid", "demo");
        BaseFragment profile = open(83005, args, "Fragment_Profile_New");
        // The posts label is checked and tapped without waiting for the profile to load.
        assertEquals(activity.getString(R.string.posts), ((TextView) profile.getView().findViewById(R.id.ll_user_timelines)).getText().toString());
        profile.getView().findViewById(R.id.ll_user_timelines).performClick();
        final BaseFragment f = shown("Fragment_User_Timelines");
        waitFor("alice's post", new Condition() {
            public boolean met() {
                List<Object> shown = items(f.getView().findViewById(R.id.listview));
                // Exactly one post must be listed, and it must be demo's.
                return shown.size() == 1 && theirs.equals(((SocialPostItem) shown.get(0)).postId);
            }
        });
    }

    /** The user leaderboard opened for a month highlights the month tab, the range it shows. */
    @Test
    public void leaderboardOpenedForMonthHighlightsMonthTab() throws Exception {
        loginAndListen("alice", "alice123");
        Bundle args = new Bundle();
        args.putString("", "FX");
        // The range is set to MOUNTH. The tab control must show index 2 as current and selected,
        // and index 0 as not selected.
        args.putSerializable("LeaderRangeTag", com.gallerex.core.manager.data.social.manager.SocialRankingManager.RankingPeriod.MOUNTH);
        BaseFragment f = open(85006, args, "Fragment_Discover_Leaderboard_User");
        com.gallerex.control.TabControl.FDTTabControl tabs =
                (com.gallerex.control.TabControl.FDTTabControl) f.getView().findViewById(R.id.dis_leader_user_tab);
        assertEquals(2, tabs.getCurrentItem());
        assertTrue(tabs.getTabItem(2).getView().isSelected());
        assertFalse(tabs.getTabItem(0).getView().isSelected());
    }

    /** The performance comes from the account's cash against its start cash. */
    @Test
    public void performanceFromAccountCash() throws Exception {
        loginAndListen("alice", "alice123");
        // FX cash is set to 1.05 times the start cash straight in ServerState. For example, a
        // start of 100000 gives 105000, and (105000 - 100000) / 100000 reads as "5.00".
        ServerState.Account fx = state().user("alice").accounts.get("FX");
        fx.cash = fx.startCash * 1.05;
        final List<Object> got = new CopyOnWriteArrayList<Object>();
        // Both loads post on the performance manager's bus. PerformanceEvents puts them into got,
        // and the wait ends when both have arrived.
        Object listener = new PerformanceEvents(got);
        social().getPerformanceManager().getEventBus().register(listener);
        social().getPerformanceManager().loadAllPerformance("alice");
        social().getPerformanceManager().loadChartInfo(com.gallerex.common.AppSettings.Market.FX, "alice", com.gallerex.common.AppDefine.QueryPeroid.QRY_1M);
        waitFor("performance and chart", new Condition() {
            public boolean met() {
                return got.size() == 2;
            }
        });
        // The order of the two events is not fixed, so each is told apart with instanceof.
        for (Object o : got) {
            if (o instanceof com.gallerex.core.manager.data.social.manager.PerformanceManager.PerformanceAllEvent) {
                com.gallerex.core.manager.data.social.SocialPerformanceAll all =
                        ((com.gallerex.core.manager.data.social.manager.PerformanceManager.PerformanceAllEvent) o).all;
                // FX shows "5.00", SC shows "0.00" with no change, ranking is "0", and trading_acc
                // equals the FX account id.
                assertEquals("5.00", all.fx.performance.pl_per);
                assertEquals("0.00", all.sc.performance.pl_per);
                assertEquals("0", all.fx.performance.ranking);
                assertEquals(fx.id, all.fx.performance.trading_acc);
            } else {
                com.gallerex.core.manager.data.social.SocialPerformanceChartInfo chart =
                        ((com.gallerex.core.manager.data.social.manager.PerformanceManager.PerformanceEvent) o).chartInfo;
                assertNotNull(chart);
                // The last point of the chart data carries the same "5.00".
                assertEquals("5.00", chart.data.get(chart.data.size() - 1).pl_per);
            }
        }

        // bob trades no stocks (users.tsv): his SC performance comes empty and reads as zeros
        got.clear();
        // bob has no stock account, so his empty SC performance reads as "0" with an empty
        // account. His FX performance, which is computed, reads as "0.00".
        social().getPerformanceManager().loadAllPerformance("bob");
        waitFor("bob's performance", new Condition() {
            public boolean met() {
                return got.size() == 1;
            }
        });
        com.gallerex.core.manager.data.social.SocialPerformanceAll bob =
                ((com.gallerex.core.manager.data.social.manager.PerformanceManager.PerformanceAllEvent) got.get(0)).all;
        assertEquals("0", bob.sc.performance.pl_per);
        assertEquals("", bob.sc.performance.trading_acc);
        assertEquals("0.00", bob.fx.performance.pl_per);
    }

    /** The Me tab's rows open each market's performance page, and 85011 opens at the market asked for; both show the user's account there. */
    @Test
    public void performancePageShowsTheMarketsAccount() throws Exception {
        // Same setup as above: alice's FX cash is set to 5% over its start.
        loginAndListen("alice", "alice123");
        ServerState.Account fx = state().user("alice").accounts.get("FX");
        fx.cash = fx.startCash * 1.05;
        // the Me tab's rows: each market's web page, as the web server serves it, from alice's account there
        views().selectTabByViewId(99600);
        // rows[i] and markets[i] pair each Me tab row with the market code its page must show.
        int[] rows = {R.id.rl_forex, R.id.rl_future, R.id.rl_stock};
        String[] markets = {"FX", "FC", "SC"};
        String fxHtml = null;
        for (int i = 0; i < rows.length; i++) {
            // idle(300) runs the looper before each tap, after the previous row's back press.
            idle(300);
            activity.findViewById(rows[i]).performClick();
            // Robolectric's WebView shadow records the last URL loaded. It must be
            // performanceDetail, with market and targetUserId among its &-separated parameters.
            String url = org.robolectric.Shadows.shadowOf(find(shown("Fragment_WebView").getView(), android.webkit.WebView.class)).getLastLoadedUrl();
            assertTrue(url, url.contains("/jsocial/user/performanceDetail?") && url.contains("&market=" + markets[i] + "&")
                    && url.contains("&targetUserId=alice&"));
            // The same URL is fetched over HTTP. The HTML must name the market, hold the account
            // id cell, and hold a percent cell of 5.00 for FX (index 0) and 0.00 for the others.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, c.getResponseCode());
            String html = new String(read(c.getInputStream()), StandardCharsets.UTF_8);
            ServerState.Account a = state().user("alice").accounts.get(markets[i]);
            assertTrue(html, html.contains(markets[i] + " performance") && html.contains("<td>" + a.id + "</td>")
                    && html.contains("<td>" + (i == 0 ? "5.00" : "0.00") + "</td>"));
            // Keeps the FX page for the "Better than" check at the end.
            fxHtml = i == 0 ? html : fxHtml;
            activity.onBackPressed();
        }
        // A deep link made of the client version scheme plus "://fdt/performance?mkt=FX" opens the
        // performance page at its FX tab.
        views().openUrl(ForexApplication.getInstance2().getClientVersion() + "://fdt/performance?mkt=FX");
        final BaseFragment f = shown("Fragment_Me_Performance_New");
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) f.getView().findViewById(R.id.performance_view_pager);
        // The page the pager shows now is taken from its adapter, and its mkt argument must be
        // "FX".
        final android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals("FX", page.getArguments().getString("mkt"));
        // The FX page must show a total of 105,000 (the start cash times 1.05), 5.00% profit, and
        // 100% exceeded.
        waitFor("the FX account's figures", new Condition() {
            public boolean met() {
                return page.getView() != null
                        && "105,000".equals(((TextView) page.getView().findViewById(R.id.tv_total_money)).getText().toString())
                        && "5.00%".equals(((TextView) page.getView().findViewById(R.id.tv_total_pl_percentage)).getText().toString())
                        && "100%".equals(((TextView) page.getView().findViewById(R.id.tv_exceed)).getText().toString());
            }
        });
        // alice is first in FX: the web page's "Better than" agrees with the app's 100%
        assertTrue(fxHtml, fxHtml.contains("<th>Better than %</th><td>100</td>"));
    }

    /**
     * EventBus needs a public class with public onEvent methods. Both events go into the list
     * passed in, which the test's Condition reads.
     */
    public static class PerformanceEvents {
        private final List<Object> mGot;

        public PerformanceEvents(List<Object> got) {
            mGot = got;
        }

        /**
         * The all-markets result from loadAllPerformance.
         */
        public void onEvent(com.gallerex.core.manager.data.social.manager.PerformanceManager.PerformanceAllEvent e) {
            mGot.add(e);
        }

        /**
         * The chart result from loadChartInfo.
         */
        public void onEvent(com.gallerex.core.manager.data.social.manager.PerformanceManager.PerformanceEvent e) {
            mGot.add(e);
        }
    }
}
