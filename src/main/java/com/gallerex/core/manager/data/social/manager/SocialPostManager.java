/*
 * Sends social-feed requests through Retrofit's SocialApi and reports each result as an event
 * object on getEventBus(). The event types are nested at the end of the class. Reads go through
 * one of two parsers. parsePostList builds SocialPostItem lists wrapped in a PostListResult, and
 * parsePosts uses Gson to build SocialPost lists wrapped in a PostListEvent. Publishing can first
 * upload images on background threads. The upload callbacks then rewrite the message body and call
 * sendLongPost, so the request is only created after every upload has succeeded. Caller keys such
 * as feedKey, symbol, userId, isRefresh and position are captured by the callbacks and copied into
 * the events, so listeners can tell which request a result belongs to.
 */
package com.gallerex.core.manager.data.social.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.oss.UploadTask;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.data.social.SocialModuleNum;
import com.gallerex.core.manager.data.social.SocialPost;
import com.gallerex.core.manager.data.social.SocialPostComment;
import com.gallerex.core.manager.data.social.SocialPostItem;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.fragments.Fragment_Timelines_LongPost_New;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.SocialApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryComment;
import com.gallerex.web.manager.data.request.QueryCreateComment;
import com.gallerex.web.manager.data.request.QueryCreatePost;
import com.gallerex.web.manager.data.request.QueryPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds social requests and returns nothing to the caller. Every outcome is passed to
 * getEventBus().post as one of the event classes declared below.
 */
public class SocialPostManager
extends WebManager {
    private com.f.net.RequestManager requestClient;

    public SocialPostManager(com.f.net.RequestManager requestClient) {
        this.requestClient = requestClient;
    }

    /**
     * Turns a feed page's data object into a successful PostListResult. hasMore is the inverse of
     * isLast, and a missing isLast reads as false, which leaves hasMore true. A missing label
     * reads as an empty string. A missing list gives an empty post list, not null. Any exception,
     * including a null data object, returns a failed result that carries only the three echoed
     * keys, with posts left null.
     */
    private PostListResult parsePostList(JSONObject data, String userId, String symbol, String feedKey) {
        try {
            boolean hasMore = true;
            String label = data.optString("label");
            boolean isLast = data.optBoolean("isLast");
            JSONArray array = data.optJSONArray("list");
            ArrayList<SocialPostItem> arrayList = new ArrayList<SocialPostItem>();
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; ++i) {
                    // A non-object entry gives null here, and that null is passed straight to the
                    // SocialPostItem constructor.
                    JSONObject itemJson = array.optJSONObject(i);
                    arrayList.add(new SocialPostItem(itemJson));
                }
            }
            PostListResult result = new PostListResult(true, userId, symbol, feedKey);
            if (isLast) {
                hasMore = false;
            }
            result.hasMore = hasMore;
            result.posts = arrayList;
            result.label = label;
            return result;
        }
        catch (Exception exception) {
            return new PostListResult(false, userId, symbol, feedKey);
        }
    }

    /**
     * Posts its event directly instead of returning one. A null data object throws on the first
     * optString call and ends in the catch below. Either branch echoes key back as the event's
     * postId, so listeners can match comment pages to posts.
     */
    private void parseComments(JSONObject data, String key) {
        try {
            String label = data.optString("label");
            boolean isLast = data.optBoolean("isLast");
            // The list is handed on as raw JSON text, and SocialPostComment does the parsing. A
            // parse exception from it also lands in the ERROR branch.
            ArrayList<SocialPostComment> comments = new SocialPostComment().getComments(data.optString("list"));
            SocialManager.ResultState resultState = SocialManager.ResultState.SUCCESS;
            this.getEventBus().post(new CommentsEvent(resultState, comments, key, label, isLast));
            return;
        }
        catch (Exception exception) {
            SocialManager.ResultState resultState = SocialManager.ResultState.ERROR;
            CommentsEvent commentsEvent = new CommentsEvent(resultState, null, key, "", false);
            this.getEventBus().post(commentsEvent);
            return;
        }
    }

    /**
     * Appends an HTML img tag for an uploaded image to the message. For example, msg "Hi", url
     * "u", width 300 and height 200 give Hi<img src="u"  width="300" height="200"/>. A null msg
     * returns null and adds no tag.
     */
    private String appendImage(String msg, String url, int width, int height) {
        if (msg != null) {
            return url = msg + String.format("<img src=\"%1$s\"  width=\"%2$s\" height=\"%3$s\"/>", url, width, height);
        } else {
            url = null;
        }
        return url;
    }

    /**
     * Gson builds SocialPost objects straight from the JSON array text. convertTags then runs on
     * each one before the list goes to any event.
     */
    private ArrayList<SocialPost> parsePosts(String postsJson) {
        ArrayList<SocialPost> arrayList = (ArrayList<SocialPost>)new Gson().fromJson(postsJson, new TypeToken<ArrayList<SocialPost>>() {}.getType());
        for (SocialPost socialPost : arrayList) {
            socialPost.convertTags();
        }
        return arrayList;
    }

    // swaps the first captured group of each image tag in the body for the uploaded url at the same index
    private String replaceImageUrls(String msg, ArrayList<String> urls) {
        // The pattern belongs to the long-post editor fragment, so the tags matched here are the
        // same ones that screen wrote into the body.
        Matcher matcher = Fragment_Timelines_LongPost_New.ImgPattern.matcher(msg);
        StringBuffer stringBuffer = new StringBuffer();
        // index pairs the n-th match with urls.get(n). The body must contain no more matching tags
        // than there are urls, or get throws IndexOutOfBoundsException. For example, if two tags
        // capture local1 and local2 and urls is [remote1, remote2], the tags end up naming remote1
        // and remote2 in that order.
        int index = 0;
        while (matcher.find()) {
            // Only the captured text inside the matched tag changes. Pattern.quote makes that text
            // match literally, so dots or brackets in a path do not act as regex syntax.
            matcher.appendReplacement(stringBuffer, matcher.group(0).replaceFirst(Pattern.quote(matcher.group(1)), urls.get(index)));
            ++index;
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    /**
     * Builds the create-post query, sends it, and answers with a PostItemEvent that carries the
     * same item object in both outcomes. Listeners therefore get the final msg and images that
     * were sent. Long posts, plain posts and posts with a cover image all end here.
     */
    private void sendLongPost(final SocialPostItem socialPostItem) {
        QueryCreatePost queryCreatePost = new QueryCreatePost();
        // Each tag list is copied only when it has entries, so a null or empty list leaves that
        // query field at whatever QueryCreatePost sets by default.
        if (socialPostItem.userIds != null && socialPostItem.userIds.size() > 0) {
            queryCreatePost.userIds = socialPostItem.userIds;
        }
        if (socialPostItem.userNames != null && socialPostItem.userNames.size() > 0) {
            queryCreatePost.userNames = socialPostItem.userNames;
        }
        if (socialPostItem.symbolIds != null && socialPostItem.symbolIds.size() > 0) {
            queryCreatePost.symbolIds = socialPostItem.symbolIds;
        }
        if (socialPostItem.symbolNames != null && socialPostItem.symbolNames.size() > 0) {
            queryCreatePost.symbolNames = socialPostItem.symbolNames;
        }
        if (socialPostItem.images != null && socialPostItem.images.size() > 0) {
            // At most the first three images go into the images field. For example, five uploaded
            // urls send indexes 0 to 2, while the msg body still holds tags for all five.
            if (socialPostItem.images.size() > 3) {
                // subList is only a view of the item's list, so it is copied into a new ArrayList
                // before being stored.
                queryCreatePost.images = new ArrayList<String>(socialPostItem.images.subList(0, 3));
            } else {
                queryCreatePost.images = socialPostItem.images;
            }
        }
        queryCreatePost.title = socialPostItem.title;
        queryCreatePost.msg = socialPostItem.msg;
        queryCreatePost.type = socialPostItem.type;
        WebManager.createRetrofit().create(SocialApi.class).createPost(queryCreatePost).enqueue(new MetaJsonCallback("post"){

            // The response body is only logged. Success is signalled by the callback path alone,
            // and nothing from the reply is read back into the item.
            public void handleResponse(String response) {
                LogUtils.debug("jordan", "send longpost response" + response);
                SocialPostManager.this.getEventBus().post(new PostItemEvent(SocialManager.ResultState.SUCCESS, socialPostItem));
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtils.debug("jordan", "send longpost error response" + throwable.getMessage());
                SocialPostManager.this.getEventBus().post(new PostItemEvent(SocialManager.ResultState.ERROR, socialPostItem));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * Follows the same copying rules as sendLongPost, with two differences: images are not capped
     * at three and no title is sent. It also adds both post ids and calls repost instead of
     * createPost. The result event holds only a status, so a listener cannot tell which repost it
     * answers.
     */
    private void sendRelayPost(SocialPostItem socialPostItem, String relayPostId, String originalPostId) {
        QueryCreatePost queryCreatePost = new QueryCreatePost();
        if (socialPostItem.userIds != null && socialPostItem.userIds.size() > 0) {
            queryCreatePost.userIds = socialPostItem.userIds;
        }
        if (socialPostItem.userNames != null && socialPostItem.userNames.size() > 0) {
            queryCreatePost.userNames = socialPostItem.userNames;
        }
        if (socialPostItem.symbolIds != null && socialPostItem.symbolIds.size() > 0) {
            queryCreatePost.symbolIds = socialPostItem.symbolIds;
        }
        if (socialPostItem.symbolNames != null && socialPostItem.symbolNames.size() > 0) {
            queryCreatePost.symbolNames = socialPostItem.symbolNames;
        }
        if (socialPostItem.images != null && socialPostItem.images.size() > 0) {
            queryCreatePost.images = socialPostItem.images;
        }
        queryCreatePost.msg = socialPostItem.msg;
        queryCreatePost.type = socialPostItem.type;
        queryCreatePost.relayPostId = relayPostId;
        queryCreatePost.originalPostId = originalPostId;
        WebManager.createRetrofit().create(SocialApi.class).repost(queryCreatePost).enqueue(new MetaJsonCallback("post"){

            public void handleResponse(String response) {
                SocialPostManager.this.getEventBus().post(new RelayPostResult(SocialManager.ResultState.SUCCESS));
            }

            @Override
            public void onError(Throwable throwable) {
                SocialPostManager.this.getEventBus().post(new RelayPostResult(SocialManager.ResultState.ERROR));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * Sends a plain post with one image. The image is uploaded first, its url is appended to msg
     * as an img tag and set as the only image, and the post is sent after that. The file is
     * decoded at once to read its pixel size, so uri.getPath() must name a local image that
     * BitmapFactory can decode, or the size reads fail.
     */
    private void uploadCoverAndSend(final SocialPostItem socialPostItem, Uri uri) {
        String requestId = ConnectCenter.generateRequestId();
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        // The size is read before the upload starts and is captured for the img tag written after
        // it finishes.
        final int height = bitmap.getHeight();
        final int width = bitmap.getWidth();
        final UploadTask uploadTask = new UploadTask(requestId, uri, true);
        uploadTask.setCallback(new com.alibaba.sdk.android.oss.callback.SaveCallback(){

            @Override
            public void onFailure(String key, com.alibaba.sdk.android.oss.model.OSSException error) {
                SocialPostManager.this.getEventBus().post(new PostItemEvent(SocialManager.ResultState.ERROR, socialPostItem));
            }

            @Override
            public void onProgress(String key, int currentSize, int totalSize) {
                // Each progress callback posts a bare ProgressEvent, which carries no sizes.
                // Listeners can only redraw on it.
                SocialPostManager.this.getEventBus().post(new ProgressEvent());
            }

            @Override
            public void onSuccess(String result) {
                // Prepares a Looper on the upload callback's thread before the post request is
                // made. Looper.prepare throws if that thread already has one.
                Looper.prepare();
                String url = uploadTask.url;
                socialPostItem.msg = SocialPostManager.this.appendImage(socialPostItem.msg, url, width, height);
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.add(url);
                socialPostItem.images = arrayList;
                SocialPostManager.this.sendLongPost(socialPostItem);
                // Looper.loop runs the messages already due in this thread's queue and then
                // returns, because the looper is asked to quit safely first.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        });
        // The upload runs on a new thread, so this method returns before any event is posted.
        new Thread(uploadTask).start();
    }

    /**
     * Uploads the images one at a time. Each success removes the head of uris and appends its url
     * to urls, and then starts the next upload. So uris must be a mutable list, it is emptied by
     * the time the post is sent, and uri must be uris.get(0). After the last upload the body's
     * image tags are pointed at the uploaded urls and the post goes out. An empty list does
     * nothing and posts no event.
     */
    private void uploadImagesThenSend(final SocialPostItem socialPostItem, final List<Uri> uris, Uri uri, final ArrayList<String> urls) {
        String requestId = ConnectCenter.generateRequestId();
        if (uris.size() != 0) {
            LogUtils.debug("jordan", "send longpost beginsend pic success begin another" + requestId);
            final UploadTask uploadTask = new UploadTask(requestId, uri, true);
            uploadTask.setCallback(new com.alibaba.sdk.android.oss.callback.SaveCallback(){

                @Override
                public void onFailure(String key, com.alibaba.sdk.android.oss.model.OSSException error) {
                    LogUtils.debug("jordan", "send longpost savephoto error response" + error.getMessage());
                    // A failure ends the chain. Urls uploaded before it are dropped, and the item
                    // is reported as ERROR.
                    SocialPostManager.this.getEventBus().post(new PostItemEvent(SocialManager.ResultState.ERROR, socialPostItem));
                }

                @Override
                public void onProgress(String key, int currentSize, int totalSize) {
                    LogUtils.debug("jordan", "send longpost savephoto onProgress currentSize:" + currentSize + " totalSize:" + totalSize);
                }

                @Override
                public void onSuccess(String result) {
                    String url = uploadTask.url;
                    // The head is removed before the next round reads uris.get(0), so each file is
                    // uploaded once and in list order.
                    uris.remove(0);
                    urls.add(url);
                    if (uris.size() != 0) {
                        LogUtils.debug("jordan", "send longpost beginsend pic success begin another " + result);
                        SocialPostManager.this.uploadImagesThenSend(socialPostItem, uris, uris.get(0), urls);
                    } else {
                        // urls holds one entry for each original uri, in upload order, which is
                        // the order replaceImageUrls needs to pair them with the body's tags.
                        socialPostItem.images = urls;
                        socialPostItem.msg = SocialPostManager.this.replaceImageUrls(socialPostItem.msg, urls);
                        LogUtils.debug("jordan", "send longpost beginsend msg");
                        SocialPostManager.this.sendLongPost(socialPostItem);
                    }
                }
            });
            new Thread(uploadTask).start();
        }
    }

    /**
     * Does nothing. The constructor alone sets this manager up.
     */
    public void init() {
    }

    /**
     * Runs synchronously on the caller's thread and always reports SUCCESS. No request is made.
     */
    public void convertAndPost(SocialPost socialPost) {
        socialPost.convertTags();
        this.getEventBus().post(new PostLoadedEvent(SocialManager.ResultState.SUCCESS, socialPost));
    }

    /**
     * Sends a comment on a post under the fixed module key. moduleId "-1" leaves the module id
     * unset, and moduleId and comment must not be null because equals and trim are called on them.
     * Optional lists and ids are copied only when they have entries. The result event carries only
     * a status, so listeners cannot tell which comment it refers to.
     */
    public void createComment(String moduleId, String replyCommentId, String replyFor, String comment, List<String> symbolIds, List<String> symbolNames, List<String> userIds, List<String> userNames, String relayPostId, String originalPostId) {
        QueryCreateComment queryCreateComment = new QueryCreateComment();
        queryCreateComment.moduleKey = "fdtPost";
        if (!moduleId.equals("-1")) {
            queryCreateComment.moduleId = moduleId;
        }
        if (userIds != null && userIds.size() > 0) {
            queryCreateComment.userIds = userIds;
        }
        if (userNames != null && userNames.size() > 0) {
            queryCreateComment.userNames = userNames;
        }
        if (symbolIds != null && symbolIds.size() > 0) {
            queryCreateComment.symbolIds = symbolIds;
        }
        if (symbolNames != null && symbolNames.size() > 0) {
            queryCreateComment.symbolNames = symbolNames;
        }
        if (replyCommentId != null && replyCommentId.length() > 0) {
            queryCreateComment.replyCommentId = replyCommentId;
        }
        if (replyFor != null && replyFor.length() > 0) {
            queryCreateComment.replyFor = replyFor;
        }
        if (relayPostId != null && relayPostId.length() > 0) {
            queryCreateComment.relayPostId = relayPostId;
        }
        if (originalPostId != null && originalPostId.length() > 0) {
            queryCreateComment.originalPostId = originalPostId;
        }
        // Leading and trailing whitespace is removed before sending. A comment of only spaces
        // therefore goes out empty.
        queryCreateComment.comment = comment.trim();
        WebManager.createRetrofit().create(SocialApi.class).postComment(queryCreateComment).enqueue(new MetaJsonCallback("comment"){

            public void handleResponse(String response) {
                SocialPostManager.this.getEventBus().post(new CommentStatusEvent(SocialManager.ResultState.SUCCESS));
            }

            @Override
            public void onError(Throwable throwable) {
                SocialPostManager.this.getEventBus().post(new CommentStatusEvent(SocialManager.ResultState.ERROR));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * The delete parameters go as a string map under the same fixed module key. commentId is
     * captured so that both outcomes can tell listeners which comment was affected.
     */
    public void deleteComment(String moduleId, final String commentId) {
        QueryComment queryComment = new QueryComment();
        queryComment.comment_id = commentId;
        SocialApi socialApi = WebManager.createRetrofit().create(SocialApi.class);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("moduleKey", "fdtPost");
        hashMap.put("moduleId", moduleId);
        hashMap.put("commentId", commentId);
        socialApi.deleteComment(hashMap).enqueue(new MetaJsonCallback("deleteComment"){

            public void handleResponse(String response) {
                SocialPostManager.this.getEventBus().post(new CommentDeletedEvent(SocialManager.ResultState.SUCCESS, commentId));
            }

            @Override
            public void onError(Throwable throwable) {
                SocialPostManager.this.getEventBus().post(new CommentDeletedEvent(SocialManager.ResultState.ERROR, commentId));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * Asks for the first page of comments, at offset "0" with "20" per page. key is sent as the
     * last query argument and is echoed back as the event's postId.
     */
    public void loadComments(String moduleId, final String key) {
        WebManager.createRetrofit().create(SocialApi.class).getUniversalCommentList("fdtPost", moduleId, "0", "20", key).enqueue(new MetaJsonCallback(this, "getPostComments"){

            public void handleResponse(String response) {
                // Parses the data object from the callback's json field, not the response
                // argument. parseComments posts the event itself.
                SocialPostManager.this.parseComments(json.optJSONObject("data"), key);
            }

            @Override
            public void onError(Throwable throwable) {
                this.getMessage(throwable);
                SocialPostManager.this.getEventBus().post(new CommentsEvent(SocialManager.ResultState.ERROR, null, key, "", false));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * Asks for count numbers for the ids under moduleId. An empty moduleId, or a null or empty id
     * list, returns without a request or an event. moduleKey is not sent and is only echoed in the
     * event.
     */
    public void loadCountNums(final String moduleKey, final String moduleId, List<String> ids) {
        if (!TextUtils.isEmpty(moduleId)) {
            if (ids == null || ids.size() == 0) {
                return;
            }
            StringBuffer stringBuffer = new StringBuffer();
            Iterator<String> iterator = ids.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                // The ids are joined with commas. For example, ["a","b","c"] builds "a,b,c," and
                // setLength then drops the final comma to leave "a,b,c".
                stringBuffer.append(id).append(',');
            }
            stringBuffer.setLength(stringBuffer.length() - 1);
            WebManager.createRetrofit().create(SocialApi.class).getUniversalCountList(moduleId, stringBuffer.toString()).enqueue(new MetaJsonCallback(this, "/jsocial/universalCountNum/List"){

                public void handleResponse(String response) {
                    List<SocialModuleNum> nums = new ArrayList<SocialModuleNum>();
                    try {
                        // A missing data array gives null, and array.length() then throws into the
                        // catch. The event still goes out, with an empty list.
                        JSONArray array = json.optJSONArray("data");
                        int length = array.length();
                        for (int i = 0; i < length; ++i) {
                            JSONObject numJson = array.optJSONObject(i);
                            nums.add(new SocialModuleNum(numJson));
                        }
                    }
                    catch (Exception exception) {
                        // bad data keeps whatever was parsed so far
                    }
                    // loadLikeNums posts this same event type, so a listener has to tell counts
                    // and likes apart by context, not by class.
                    ModuleNumEvent event = new ModuleNumEvent(moduleKey, moduleId, nums);
                    SocialPostManager.this.getEventBus().post(event);
                }

                // A failed request posts no event.
                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onSuccess(String object) {
                    this.handleResponse((String)object);
                }
            });
        }
    }

    /**
     * Requests a feed page of size 1 with no key and reports only its first item. The item is null
     * on a network error, a parse failure (posts left null) or an empty list, so listeners get the
     * same event in all three cases.
     */
    public void loadFeedHead() {
        WebManager.createRetrofit().create(SocialApi.class).getPostFeed(1, null).enqueue(new MetaJsonCallback(this, "/jsocial/post/queryFeedHead"){

            public void handleResponse(String response) {
                // The failed result from parsePostList is not checked here. Its null posts are
                // handled by the test on the next line.
                PostListResult result = SocialPostManager.this.parsePostList(json.optJSONObject("data"), null, null, null);
                SocialPostItem socialPostItem = result.posts != null && result.posts.size() > 0 ? result.posts.get(0) : null;
                SocialPostManager.this.getEventBus().post(new FeedHeadEvent(socialPostItem));
            }

            @Override
            public void onError(Throwable throwable) {
                SocialPostManager.this.getEventBus().post(new FeedHeadEvent(null));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * Requests a page of 20 posts after feedKey. Success and failure both post a PostListResult
     * with null user and symbol and the same feedKey, which is what matchesFeed looks for.
     */
    public void loadFeed(final String feedKey) {
        WebManager.createRetrofit().create(SocialApi.class).getPostFeed(20, feedKey).enqueue(new MetaJsonCallback(this, "/jsocial/post/getFeed"){

            public void handleResponse(String response) {
                SocialPostManager.this.getEventBus().post(SocialPostManager.this.parsePostList(json.optJSONObject("data"), null, null, feedKey));
            }

            @Override
            public void onError(Throwable throwable) {
                SocialPostManager.this.getEventBus().post(new PostListResult(false, null, null, feedKey));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * A null or empty group id becomes "-1", and "-1" leaves groupid unset on the query, so the
     * request is not narrowed to one group. Only the first page is asked for, at offset "0" with
     * "20" hits.
     */
    public void loadGroupFeed(String groupid, final boolean isRefresh) {
        if (groupid == null || groupid.equals("")) {
            groupid = "-1";
        }
        QueryPost queryPost = new QueryPost();
        queryPost.offset = "0";
        queryPost.hits = "20";
        if (!groupid.equals("-1")) {
            queryPost.groupid = groupid;
        }
        WebManager.createRetrofit().create(SocialApi.class).getSocialFeed(queryPost.offset, queryPost.hits, queryPost.groupid).enqueue(new MetaJsonCallback(this, "getFeed"){

            public void handleResponse(String response) {
                // The feeds value is converted back to JSON text so that Gson in parsePosts can
                // read it as a SocialPost list.
                ArrayList<SocialPost> posts = SocialPostManager.this.parsePosts(json.opt("feeds").toString());
                SocialPostManager.this.getEventBus().post(new PostListEvent(SocialManager.ResultState.SUCCESS, posts, isRefresh));
            }

            @Override
            public void onError(Throwable throwable) {
                SocialPostManager.this.getEventBus().post(new PostListEvent(SocialManager.ResultState.ERROR, null, isRefresh));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * Works like loadCountNums: the same early return, comma joining and partial parsing, and the
     * same ModuleNumEvent. The difference is that it calls the like-list endpoint.
     */
    public void loadLikeNums(final String moduleKey, final String moduleId, List<String> ids) {
        if (!TextUtils.isEmpty(moduleId)) {
            if (ids == null || ids.size() == 0) {
                return;
            }
            StringBuffer stringBuffer = new StringBuffer();
            Iterator<String> iterator = ids.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                stringBuffer.append(id).append(',');
            }
            // Removes the trailing comma left by the loop. The list was checked to be non-empty,
            // so there is at least one character to drop.
            stringBuffer.setLength(stringBuffer.length() - 1);
            WebManager.createRetrofit().create(SocialApi.class).getUniversalLikeList(moduleId, stringBuffer.toString()).enqueue(new MetaJsonCallback(this, "/jsocial/universalLike/List"){

                public void handleResponse(String response) {
                    List<SocialModuleNum> nums = new ArrayList<SocialModuleNum>();
                    try {
                        JSONArray array = json.optJSONArray("data");
                        int length = array.length();
                        for (int i = 0; i < length; ++i) {
                            JSONObject numJson = array.optJSONObject(i);
                            nums.add(new SocialModuleNum(numJson));
                        }
                    }
                    catch (Exception exception) {
                        // bad data keeps whatever was parsed so far
                    }
                    ModuleNumEvent event = new ModuleNumEvent(moduleKey, moduleId, nums);
                    SocialPostManager.this.getEventBus().post(event);
                }

                // A failed request posts no event.
                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onSuccess(String object) {
                    this.handleResponse((String)object);
                }
            });
        }
    }

    /**
     * Loads one post's detail. Both a constructor exception and a network error post ERROR with a
     * null item. Listeners get the same PostItemEvent type that sendLongPost posts, so they need
     * the status and item to tell a load from a publish.
     */
    public void loadPost(String postId) {
        WebManager.createRetrofit().create(SocialApi.class).getPostDetail(postId).enqueue(new MetaJsonCallback("getPost"){

            public void handleResponse(String response) {
                SocialPostItem socialPostItem;
                try {
                    socialPostItem = new SocialPostItem(json.optJSONObject("data"));
                }
                catch (Exception exception) {
                    socialPostItem = null;
                }
                if (socialPostItem != null) {
                    SocialPostManager.this.getEventBus().post(new PostItemEvent(SocialManager.ResultState.SUCCESS, socialPostItem));
                    return;
                }
                SocialPostManager.this.getEventBus().post(new PostItemEvent(SocialManager.ResultState.ERROR, null));
            }

            @Override
            public void onError(Throwable throwable) {
                SocialPostManager.this.getEventBus().post(new PostItemEvent(SocialManager.ResultState.ERROR, null));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * Requests 20 posts for a symbol after feedKey. symbol and feedKey are echoed in the result in
     * both outcomes, so matchesSymbol can select it.
     */
    public void loadSymbolPosts(final String symbol, final String feedKey) {
        WebManager.createRetrofit().create(SocialApi.class).getSymbolPostList(20, symbol, feedKey).enqueue(new MetaJsonCallback(this, "/jsocial/post/getSymbolPostList"){

            public void handleResponse(String response) {
                SocialPostManager.this.getEventBus().post(SocialPostManager.this.parsePostList(json.optJSONObject("data"), null, symbol, feedKey));
            }

            @Override
            public void onError(Throwable throwable) {
                SocialPostManager.this.getEventBus().post(new PostListResult(false, null, symbol, feedKey));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * Requests 20 posts by one user after feedKey. userId and feedKey are echoed in the result in
     * both outcomes, so matchesUser can select it.
     */
    public void loadUserPosts(final String userId, final String feedKey) {
        WebManager.createRetrofit().create(SocialApi.class).getUserPostList(20, userId, feedKey).enqueue(new MetaJsonCallback(this, "/jsocial/post/getUserPostList"){

            public void handleResponse(String response) {
                SocialPostManager.this.getEventBus().post(SocialPostManager.this.parsePostList(json.optJSONObject("data"), userId, null, feedKey));
            }

            @Override
            public void onError(Throwable throwable) {
                SocialPostManager.this.getEventBus().post(new PostListResult(false, userId, null, feedKey));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * Requests the first 20 wall posts of target_userid and parses the reply's posts array with
     * Gson. isRefresh is echoed so that listeners know whether to replace or extend their list.
     */
    public void loadUserWall(String target_userid, final boolean isRefresh) {
        QueryPost queryPost = new QueryPost();
        queryPost.offset = "0";
        queryPost.hits = "20";
        queryPost.target_userid = target_userid;
        WebManager.createRetrofit().create(SocialApi.class).getUserWall(queryPost.offset, queryPost.hits, queryPost.target_userid).enqueue(new MetaJsonCallback(this, "getUserWall"){

            public void handleResponse(String response) {
                ArrayList<SocialPost> posts = SocialPostManager.this.parsePosts(json.opt("posts").toString());
                SocialPostManager.this.getEventBus().post(new PostListEvent(SocialManager.ResultState.SUCCESS, posts, isRefresh));
            }

            @Override
            public void onError(Throwable throwable) {
                SocialPostManager.this.getEventBus().post(new PostListEvent(SocialManager.ResultState.ERROR, null, isRefresh));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * Sets the post's cacheStatus to "2" on the object itself and posts a bare ProgressEvent so
     * that lists redraw. No request is made.
     */
    public void markPostCached(SocialPost socialPost) {
        socialPost.cacheStatus = "2";
        this.getEventBus().post(new ProgressEvent());
        if (socialPost.cacheImg != null) {
        }
    }

    /**
     * The give-up button of a failed draft row (cacheStatus "1"): the post stops being a draft
     * (cacheId cleared, as screens drop draft rows by it) and lists are told to redraw.
     */
    public void giveUpPost(SocialPost socialPost) {
        socialPost.cacheId = null;
        this.getEventBus().post(new ProgressEvent());
    }

    /**
     * Searches posts from offset "0" with 20 hits. A null or empty query leaves the query field
     * unset on the request.
     */
    public void searchPosts(String query, final boolean isRefresh) {
        QueryPost queryPost = new QueryPost();
        queryPost.offset = "0";
        queryPost.hits = "20";
        if (query != null && !query.equals("")) {
            queryPost.query = query;
        }
        WebManager.createRetrofit().create(SocialApi.class).searchPost(queryPost.offset, queryPost.hits, queryPost.query).enqueue(new MetaJsonCallback(this, "searchPost"){

            public void handleResponse(String response) {
                // Search replies use the same posts key and SocialPost parsing as loadUserWall,
                // and the same PostListEvent, so listeners cannot tell the two apart by type.
                ArrayList<SocialPost> posts = SocialPostManager.this.parsePosts(json.opt("posts").toString());
                SocialPostManager.this.getEventBus().post(new PostListEvent(SocialManager.ResultState.SUCCESS, posts, isRefresh));
            }

            @Override
            public void onError(Throwable throwable) {
                SocialPostManager.this.getEventBus().post(new PostListEvent(SocialManager.ResultState.ERROR, null, isRefresh));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * liked true sends "submit" and false sends "withdraw". The same word is also used as the
     * callback's name.
     */
    public void setLike(final String moduleKey, final String moduleId, final boolean liked, final int position) {
        final String type = liked ? "submit" : "withdraw";
        QueryPost queryPost = new QueryPost();
        queryPost.post_id = moduleId;
        SocialApi socialApi = WebManager.createRetrofit().create(SocialApi.class);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("moduleKey", moduleKey);
        hashMap.put("moduleId", queryPost.post_id);
        hashMap.put("type", type);
        socialApi.postLike(hashMap).enqueue(new MetaJsonCallback(type){

            public void handleResponse(String response) {
                // position is echoed so that a list can update the row it started from. The fifth
                // argument is always -1, and the event's constructor does not store it.
                SocialPostManager.this.getEventBus().post(new LikeResultEvent(SocialManager.ResultState.SUCCESS, moduleKey, moduleId, position, -1, liked));
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtils.debug("jordansocial", "like" + throwable.getCause());
                // On error, liked is inverted. For example, a failed like (true) reports liked
                // false, so the event carries the state from before the request.
                SocialPostManager.this.getEventBus().post(new LikeResultEvent(SocialManager.ResultState.ERROR, moduleKey, moduleId, position, -1, liked ^ true));
            }

            @Override
            public void onSuccess(String object) {
                this.handleResponse((String)object);
            }
        });
    }

    /**
     * With at least one uri, the images are uploaded one after another before the long post is
     * sent. The uris list is emptied in place during the uploads, so callers must pass a list that
     * supports remove. With no uris, the post is sent at once.
     */
    public void publishLongPost(String title, String msg, List<String> symbolIds, List<String> symbolNames, List<String> userIds, List<String> userNames, List<Uri> uris) {
        SocialPostItem socialPostItem = SocialPostItem.getLongPost(title, msg, userIds, userNames, symbolIds, symbolNames);
        if (uris != null && uris.size() > 0) {
            LogUtils.debug("jordan", "send longpost beginsend pic");
            ArrayList<String> urls = new ArrayList<String>();
            this.uploadImagesThenSend(socialPostItem, uris, uris.get(0), urls);
            return;
        }
        this.sendLongPost(socialPostItem);
    }

    /**
     * A non-null uri takes the single-image path, which appends one img tag and sends one image.
     * Otherwise the text post goes straight to sendLongPost.
     */
    public void publishPost(String msg, List<String> symbolIds, List<String> symbolNames, List<String> userIds, List<String> userNames, Uri uri) {
        SocialPostItem socialPostItem = SocialPostItem.getPost(msg, userIds, userNames, symbolIds, symbolNames);
        if (uri != null) {
            this.uploadCoverAndSend(socialPostItem, uri);
            return;
        }
        this.sendLongPost(socialPostItem);
    }

    /**
     * Reposts never upload images. Both post ids go to the request unchanged, including null.
     */
    public void publishRelayPost(String msg, List<String> symbolIds, List<String> symbolNames, List<String> userIds, List<String> userNames, String relayPostId, String originalPostId) {
        SocialPostItem socialPostItem = SocialPostItem.getPost(msg, userIds, userNames, symbolIds, symbolNames);
        this.sendRelayPost(socialPostItem, relayPostId, originalPostId);
    }

    /**
     * Carries count or like numbers for one module. moduleKey and moduleId are the values the
     * caller passed in, not values read from the reply.
     */
    public static class ModuleNumEvent {
        public String moduleKey;
        public String moduleId;
        public List<SocialModuleNum> numbers;

        public ModuleNumEvent(String moduleKey, String moduleId, List<SocialModuleNum> numbers) {
            this.moduleKey = moduleKey;
            this.moduleId = moduleId;
            this.numbers = numbers;
        }
    }

    /**
     * item is the published item on a publish, the loaded item on a successful loadPost, and null
     * on a failed loadPost.
     */
    public static class PostItemEvent {
        public SocialManager.ResultState status;
        public SocialPostItem item;

        public PostItemEvent(SocialManager.ResultState resultState, SocialPostItem socialPostItem) {
            this.status = resultState;
            this.item = socialPostItem;
        }
    }

    /**
     * Has no fields. It is posted during cover uploads and from markPostCached and giveUpPost as a
     * signal to redraw.
     */
    public static class ProgressEvent {
    }

    /**
     * One page of SocialPostItem results for either the main feed, a symbol or a user. userId and
     * symbol are private and can only be read through the match methods below.
     */
    public static class PostListResult {
        public List<SocialPostItem> posts;
        public boolean hasMore;
        public String label;
        public boolean success;
        private String userId;
        private String symbol;
        public String feedKey;

        public PostListResult(boolean success, String userId, String symbol, String feedKey) {
            this.success = success;
            this.userId = userId;
            this.symbol = symbol;
            this.feedKey = feedKey;
        }

        /**
         * Uses ==, so keys match only when they are the same String object or both null. The
         * caller must therefore pass the very string it gave to loadFeed. Results that carry a
         * user or a symbol never match here.
         */
        public boolean matchesFeed(String key) {
            if (this.symbol == null && this.userId == null && this.feedKey == key) {
                return true;
            }
            return false;
        }

        /**
         * Compares symbol and key by reference, like matchesFeed. userId is not checked.
         */
        public boolean matchesSymbol(String symbol, String key) {
            if (this.symbol == symbol && this.feedKey == key) {
                return true;
            }
            return false;
        }

        /**
         * Compares userId and key by reference. symbol is not checked.
         */
        public boolean matchesUser(String userId, String key) {
            if (this.userId == userId && this.feedKey == key) {
                return true;
            }
            return false;
        }
    }

    public static class RelayPostResult {
        public SocialManager.ResultState status;

        public RelayPostResult(SocialManager.ResultState resultState) {
            this.status = resultState;
        }
    }

    /**
     * postId holds the key given to loadComments. label and isLast come from the comments page,
     * and on error they are an empty string and false.
     */
    public static class CommentsEvent {
        public SocialManager.ResultState status;
        public List<SocialPostComment> comments;
        public String postId;
        public String label;
        public boolean isLast;

        public CommentsEvent(SocialManager.ResultState resultState, List<SocialPostComment> comments, String postId, String label, boolean isLast) {
            this.status = resultState;
            this.comments = comments;
            this.postId = postId;
            this.label = label;
            this.isLast = isLast;
        }

        /**
         * Compares by reference, so only the same key object, or null with null, matches.
         */
        public boolean matchesPostId(String key) {
            if (this.postId == key) {
                return true;
            }
            return false;
        }
    }

    public static class UserListEvent {
        public List<SocialUser> users;
        public boolean hasMore;
        public boolean first;
        public String label;

        /**
         * Only first and label are set here. users and hasMore stay null and false until the
         * creator fills them in.
         */
        public UserListEvent(boolean first, String label) {
            this.first = first;
            this.label = label;
        }
    }

    public static class PostLoadedEvent {
        public SocialManager.ResultState status;
        public SocialPost post;

        /**
         * Only convertAndPost creates this event, and it always has a SUCCESS status.
         */
        public PostLoadedEvent(SocialManager.ResultState resultState, SocialPost socialPost) {
            this.status = resultState;
            this.post = socialPost;
        }
    }

    public static class CommentStatusEvent {
        public SocialManager.ResultState status;

        public CommentStatusEvent(SocialManager.ResultState resultState) {
            this.status = resultState;
        }
    }

    public static class PostsRefreshedEvent {
    }

    public static class EmptyEvent {
    }

    /**
     * A null item means no head post was available, whether because of an error, an empty page or
     * a parse failure.
     */
    public static class FeedHeadEvent {
        public SocialPostItem item;

        public FeedHeadEvent(SocialPostItem socialPostItem) {
            this.item = socialPostItem;
        }
    }

    public static class LikeResultEvent {
        public int position;
        public boolean liked;
        public SocialManager.ResultState status;
        public String moduleKey;
        public String moduleId;

        /**
         * The first two assignments are overwritten below, and the fifth parameter is never
         * stored.
         */
        public LikeResultEvent(SocialManager.ResultState resultState, String moduleKey, String moduleId, int position, int unused, boolean liked) {
            this.position = -1;
            this.liked = false;
            this.status = resultState;
            this.position = position;
            this.moduleKey = moduleKey;
            this.moduleId = moduleId;
            this.liked = liked;
        }
    }

    /**
     * Has no constructor, so status stays null unless it is set after creation.
     */
    public static class StatusEvent {
        public SocialManager.ResultState status;
    }

    /**
     * posts is null whenever status is ERROR. isRefresh is always the caller's flag, whatever the
     * outcome.
     */
    public static class PostListEvent {
        public List<SocialPost> posts;
        public SocialManager.ResultState status;
        public boolean isRefresh;

        public PostListEvent(SocialManager.ResultState resultState, List<SocialPost> posts, boolean isRefresh) {
            this.posts = posts;
            this.status = resultState;
            this.isRefresh = isRefresh;
        }
    }

    public static class CommentDeletedEvent {
        public SocialManager.ResultState status;
        public String commentId;

        /**
         * commentId is the id the caller asked to delete, not a value read from the reply.
         */
        public CommentDeletedEvent(SocialManager.ResultState resultState, String commentId) {
            this.status = resultState;
            this.commentId = commentId;
        }
    }

}
