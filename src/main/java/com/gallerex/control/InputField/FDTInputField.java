/*
 * Extends an editable text field so that tag texts (a type string such as "@" or "$" followed by
 * an item's tag) are coloured with spans, and their items are collected per type for sending.
 * Candidates for a type are registered with addType. showPopup lists them in a bottom popup with a
 * filter box, and a pick goes through insertTag and tag, which rewrite the selection and call
 * addTagSpan. Tagged items live in mTagData and every created span is kept in mTagSpans, which
 * isInTag, getTagSpans and clearTagData read. A text watcher reports the GBK byte length and a
 * typed special string, and onKeyDown hands one chosen key code to its listener first.
 */
package com.gallerex.control.InputField;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * An input field with tags: "@user" and "$symbol" texts picked from a query popup (or put in by
 * the caller) are coloured, and their keys and names are handed to the caller when sending.
 */
public class FDTInputField extends EditText {

    public interface ContentCountListener {
        /**
         * Values are the text's length in GBK bytes before and after a change.
         */
        void onChange(int oldValue, int newValue);
    }

    public interface SpecialInputListener {
        /**
         * The special character was typed.
         */
        void onChange();
    }

    public interface SpecialKeyCodeListener {
        /**
         * The special key was pressed; returning false consumes the key.
         */
        boolean onChange(View view);
    }

    /**
     * Per-type popup setup: the filter pattern, the list mode and the candidate set. When a set is
     * passed in, that same set is kept rather than copied.
     */
    private static class QueryType {
        Pattern pattern;
        InputFieldQueryAdapter.InputQueryItemMode mode;
        Set<InputFieldQueryItem> items;
    }

    /**
     * Filled only by addType. showPopup returns at once for a type missing here, and findItem
     * falls back to these candidates.
     */
    private final HashMap<String, QueryType> mTypes = new HashMap<String, QueryType>();

    /**
     * Seeded with "@" and "$" in init, so getTagKeyData always reports those two types, even with
     * no tags. Other types appear the first time getTagItemByType is asked for them.
     */
    private final HashMap<String, Set<InputFieldQueryItem>> mTagData = new HashMap<String, Set<InputFieldQueryItem>>();

    /**
     * Holds every span addTagSpan ever made, including ones whose text is gone. Such a span
     * reports a start of -1, which getTagSpans and isInTag skip.
     */
    private final List<ForegroundColorSpan> mTagSpans = new ArrayList<ForegroundColorSpan>();

    /**
     * Read only when a span is created, so setTagColor leaves existing tags in their old colour.
     */
    private int mTagColor = 0xFF4A86EA;

    private ContentCountListener mContentCountListener;

    private SpecialInputListener mSpecialInputListener;

    private String mSpecialInput;

    private SpecialKeyCodeListener mSpecialKeyCodeListener;

    private int mSpecialKeyCode;

    /**
     * Starts at 0, so the first non-empty text reports old value 0.
     */
    private int mContentCount;

    public FDTInputField(Context context) {
        super(context);
        init();
    }

    public FDTInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FDTInputField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTagData.put("@", new HashSet<InputFieldQueryItem>());
        mTagData.put("$", new HashSet<InputFieldQueryItem>());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when this change inserted exactly mSpecialInput. With "@" set, typing
                // "@" gives count 1 and a match, while pasting "a@" gives count 2 and does not
                // fire.
                if (mSpecialInputListener != null && mSpecialInput != null && count == mSpecialInput.length()
                        && mSpecialInput.contentEquals(s.subSequence(start, start + count))) {
                    mSpecialInputListener.onChange();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // GBK takes 1 byte per ASCII character and 2 per Chinese character, so "ab中"
                // counts 4.
                int count = s.toString().getBytes(Charset.forName("GBK")).length;
                // The listener hears only real changes, not every edit; replacing "a" with "b"
                // keeps the count and stays silent.
                if (count != mContentCount) {
                    int old = mContentCount;
                    mContentCount = count;
                    if (mContentCountListener != null) {
                        mContentCountListener.onChange(old, count);
                    }
                }
            }
        });
    }

    /**
     * Registers the candidates offered by showPopup for a tag type; text after the type character
     * must match regex to filter them.
     */
    public void addType(String type, String regex, InputFieldQueryAdapter.InputQueryItemMode mode,
                        Set<InputFieldQueryItem> items) {
        // The regex is compiled here, so a bad pattern throws now rather than in showPopup. Adding
        // the same type again replaces its earlier setup.
        QueryType queryType = new QueryType();
        queryType.pattern = Pattern.compile(regex);
        queryType.mode = mode;
        queryType.items = items == null ? new HashSet<InputFieldQueryItem>() : items;
        mTypes.put(type, queryType);
    }

    public void addQueryItem(String type, InputFieldQueryItem item) {
        // Adds to the tagged set of the type in mTagData, not to the popup candidates.
        getTagItemByType(type).add(item);
    }

    /**
     * The live set of tagged items of a type.
     */
    public Set<InputFieldQueryItem> getTagItemByType(String type) {
        // A type with no set gets an empty one, stored so later adds go into the same set.
        Set<InputFieldQueryItem> set = mTagData.get(type);
        if (set == null) {
            set = new HashSet<InputFieldQueryItem>();
            mTagData.put(type, set);
        }
        return set;
    }

    public HashMap<String, Set<InputFieldQueryItem>> getTagData() {
        return mTagData;
    }

    /**
     * For each type: "<type>KEY" lists the tagged items' keys and "<type>" their titles.
     */
    public HashMap<String, List<String>> getTagKeyData() {
        // Keys and titles are built in one pass, so index i in both lists is the same item. For
        // example, item key "u1" with title "Ann" under "@" gives "@KEY" → ["u1"] and "@" →
        // ["Ann"].
        HashMap<String, List<String>> data = new HashMap<String, List<String>>();
        for (String type : mTagData.keySet()) {
            List<String> keys = new ArrayList<String>();
            List<String> titles = new ArrayList<String>();
            for (InputFieldQueryItem item : mTagData.get(type)) {
                keys.add(item.getKey());
                titles.add(item.getTitle());
            }
            data.put(type + "KEY", keys);
            data.put(type, titles);
        }
        return data;
    }

    /**
     * Only the colours and the collected items go; the tag text itself stays in the field, and
     * every type keeps its now-empty set.
     */
    public void clearTagData() {
        for (Set<InputFieldQueryItem> set : mTagData.values()) {
            set.clear();
        }
        Editable text = getText();
        for (ForegroundColorSpan span : mTagSpans) {
            text.removeSpan(span);
        }
        mTagSpans.clear();
    }

    /**
     * The tag spans still in the text.
     */
    public List<ForegroundColorSpan> getTagSpans() {
        List<ForegroundColorSpan> spans = new ArrayList<ForegroundColorSpan>();
        Editable text = getText();
        for (ForegroundColorSpan span : mTagSpans) {
            if (text.getSpanStart(span) >= 0) {
                spans.add(span);
            }
        }
        return spans;
    }

    public void setTagColor(int color) {
        mTagColor = color;
    }

    /**
     * Replaces start..end with the tag text (type + the item's tag) of the item whose key or tag is
     * key, colours it and counts the item among the tagged ones. At the cursor, a type character
     * typed just before is taken into the tag.
     */
    public void tag(String type, String key, int start, int end) {
        // Looks in the tagged items first, then in the candidates. For an unknown key, the key
        // itself becomes the tag text and no item is recorded.
        InputFieldQueryItem item = findItem(type, key);
        if (item != null) {
            getTagItemByType(type).add(item);
        }
        String tagText = type + (item != null ? item.getTag() : key);
        Editable text = getText();
        // Clamps start into 0..length and end into start..length. With length 5, start 7 and end 2
        // both become 5, which means an insert at the end.
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(start, Math.min(end, text.length()));
        // For a plain insert right after a free type string, that string is taken into the tag.
        // With "hi @" and the cursor at 4, start moves to 3, so the text becomes "hi @Ann" rather
        // than "hi @@Ann".
        if (start == end && start >= type.length()
                && type.contentEquals(text.subSequence(start - type.length(), start))
                && !isInTag(start - type.length())) {
            start -= type.length();
        }
        text.replace(start, end, tagText);
        // The span covers exactly the inserted tag text, including the type string.
        addTagSpan(start, start + tagText.length());
        // Moves the cursor to just after the tag.
        setSelection(Math.min(start + tagText.length(), text.length()));
    }

    /**
     * Colours every occurrence of the tag texts of the tagged items again.
     */
    public void refreshTag() {
        // Positions come from a snapshot string, which matches the text because spans do not
        // change it. A match inside an existing tag span is skipped, so repeated calls do not
        // stack spans.
        Editable text = getText();
        String content = text.toString();
        for (String type : mTagData.keySet()) {
            for (InputFieldQueryItem item : mTagData.get(type)) {
                String tagText = type + item.getTag();
                int index = content.indexOf(tagText);
                while (index >= 0) {
                    if (!isInTag(index)) {
                        addTagSpan(index, index + tagText.length());
                    }
                    // Resumes after the whole match, so overlapping occurrences are not coloured
                    // twice.
                    index = content.indexOf(tagText, index + tagText.length());
                }
            }
        }
    }

    public void setContentCountListener(ContentCountListener listener) {
        mContentCountListener = listener;
    }

    public void setSpecialInputListener(SpecialInputListener listener, String specialInput) {
        mSpecialInputListener = listener;
        mSpecialInput = specialInput;
    }

    public void setSpecialKeyCodeListener(SpecialKeyCodeListener listener, int keyCode) {
        mSpecialKeyCodeListener = listener;
        mSpecialKeyCode = keyCode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A false answer from the listener consumes the key; true lets normal handling go on.
        if (mSpecialKeyCodeListener != null && keyCode == mSpecialKeyCode && !mSpecialKeyCodeListener.onChange(this)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the query popup for a type registered with addType; picked items are tagged at the
     * cursor.
     */
    public void showPopup(String hint, final String type) {
        // addType must have been called for this type first.
        final QueryType queryType = mTypes.get(type);
        if (queryType == null) {
            return;
        }
        Context context = getContext();
        final InputFieldQueryPopup popup = new InputFieldQueryPopup(context, android.R.style.Theme_Panel);
        // A mutable copy of the candidates. The filter rebuilds it in place, and both click paths
        // index it by list position.
        final List<InputFieldQueryItem> rows = new ArrayList<InputFieldQueryItem>(queryType.items);
        final InputFieldQueryAdapter adapter = new InputFieldQueryAdapter(context, rows, 0);
        adapter.setMode(queryType.mode);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        final EditText filter = new EditText(context);
        filter.setHint(hint);
        filter.setSingleLine();
        content.addView(filter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().toLowerCase(Locale.ENGLISH);
                // Picks are positions in the old rows, so they are dropped whenever the rows
                // change.
                adapter.getPicked().clear();
                rows.clear();
                // Text that fails the type's pattern empties the list. Otherwise an empty query
                // shows every candidate, and any other query keeps items whose title or key
                // contains it, ignoring case.
                if (queryType.pattern.matcher(s).matches()) {
                    for (InputFieldQueryItem item : queryType.items) {
                        if (query.length() == 0 || contains(item.getTitle(), query) || contains(item.getKey(), query)) {
                            rows.add(item);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Multi-pick mode toggles the position in the picked set. Every other mode tags
                // the row at once and closes the popup.
                if (adapter.getMode() == InputFieldQueryAdapter.InputQueryItemMode.DETAIL_MULTI) {
                    Integer picked = Integer.valueOf(position);
                    if (!adapter.getPicked().remove(picked)) {
                        adapter.getPicked().add(picked);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    insertTag(type, rows.get(position));
                    popup.dismiss();
                }
            }
        });

        popup.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                // In multi-pick mode, picks are tagged only when the popup closes. A position
                // beyond the current rows is skipped.
                if (adapter.getMode() == InputFieldQueryAdapter.InputQueryItemMode.DETAIL_MULTI) {
                    for (Integer position : adapter.getPicked()) {
                        if (position < rows.size()) {
                            insertTag(type, rows.get(position));
                        }
                    }
                }
            }
        });

        // Half the screen height, shown at the bottom with the filter above the list.
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5f);
        popup.setContentView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height),
                Gravity.BOTTOM);
        popup.show();
    }

    private void insertTag(String type, InputFieldQueryItem item) {
        addQueryItem(type, item);
        // Without a selection, getSelectionStart and getSelectionEnd return -1, so the tag goes at
        // the end of the text.
        int start = getSelectionStart() < 0 ? getText().length() : getSelectionStart();
        int end = getSelectionEnd() < 0 ? start : getSelectionEnd();
        // A selection made backwards has start after end, so the two are ordered before tagging.
        tag(type, item.getKey(), Math.min(start, end), Math.max(start, end));
    }

    private static boolean contains(String value, String query) {
        return value != null && value.toLowerCase(Locale.ENGLISH).contains(query);
    }

    /**
     * A tagged item wins over a candidate with the same key.
     */
    private InputFieldQueryItem findItem(String type, String key) {
        InputFieldQueryItem found = findIn(mTagData.get(type), key);
        if (found == null && mTypes.get(type) != null) {
            found = findIn(mTypes.get(type).items, key);
        }
        return found;
    }

    /**
     * Every item is checked for a matching key before any is checked for a matching tag. A key
     * match therefore wins, even over an item that comes earlier and matches only by its tag.
     */
    private static InputFieldQueryItem findIn(Set<InputFieldQueryItem> items, String key) {
        if (items == null || key == null) {
            return null;
        }
        for (InputFieldQueryItem item : items) {
            if (key.equals(item.getKey())) {
                return item;
            }
        }
        for (InputFieldQueryItem item : items) {
            if (key.equals(item.getTag())) {
                return item;
            }
        }
        return null;
    }

    private boolean isInTag(int index) {
        Editable text = getText();
        for (ForegroundColorSpan span : mTagSpans) {
            int s = text.getSpanStart(span);
            // Span ranges are half-open: index 5 lies in a span over 2..5 only if that span
            // reaches 6.
            if (s >= 0 && index >= s && index < text.getSpanEnd(span)) {
                return true;
            }
        }
        return false;
    }

    private void addTagSpan(int start, int end) {
        ForegroundColorSpan span = new ForegroundColorSpan(mTagColor);
        // Exclusive at both ends, so text typed right before or after a tag is not coloured.
        getText().setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTagSpans.add(span);
    }
}
