/*
 * A fragment for composing a long post: a title field above a vertical container in which editable
 * text fields (FDTInputField) alternate with image rows, and the body fields support "$" symbol
 * tags and "@" user tags. onCreate builds the symbol search popup and the tracking lists, and
 * onCreateView inflates the layout once and wires the toolbar. onResume registers on the post and
 * profile event buses. On first use it requests the follow list; on later resumes it inserts a
 * photo picked elsewhere. The user-list event fills the tag suggestion sets, then restores any
 * saved draft. getContent serializes the container into an HTML-like string that loadDraft and
 * setDraft parse back, and sendPost hands that content to the post manager, whose result event
 * closes the screen on success.
 */
package com.gallerex.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.ImageUtils;
import com.f.net.RandomIds;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.tools.photo.MediaPhoto;
import com.gallerex.common.tools.photo.PhotoBucketManager;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.control.InputField.FDTInputField;
import com.gallerex.control.InputField.InputFieldQueryAdapter;
import com.gallerex.control.InputField.InputFieldQueryItem;
import com.gallerex.control.InputField.PopupQueryList;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialPostManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_From_Bottom;
import com.gallerex.popup.Popup_Menu;
import com.gallerex.popup.Popup_Search_Symbol;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fragment_Timelines_LongPost_New extends BaseFragment implements View.OnClickListener, FDTInputField.SpecialKeyCodeListener
{
	public static final int TYPE_SEND_POST = 0;

	/**
	 * Holds the post body in display order. Children that are FDTInputField are text, and
	 * RelativeLayout children are image rows; getContent, sendPost and onChange all tell the two
	 * apart by these type checks.
	 */
	private LinearLayout m_llayout_container;
	protected FDTInputField m_inputField;
	protected EditText m_inputTitle;

	private TextView m_sendBtn;
	/**
	 * Suggestion sets for the "$" and "@" tag types, rebuilt by the user-list event and passed to
	 * addType on each newly created text field; they stay null until that event has arrived.
	 */
	private HashSet<InputFieldQueryItem> mSymbolHashSet;
	private HashSet<InputFieldQueryItem> mUserHashSet;

	/**
	 * Symbol passed in the "Symbol" argument; the user-list event inserts it as a tag once and
	 * then resets it to "" so it is not applied again.
	 */
	private String m_strSymbol;

	/**
	 * Text fields created for the body; onResume searches this list for the field that was focused
	 * when a photo was requested.
	 */
	private LinkedList<FDTInputField> mListFdtInput;
	/**
	 * mListIvLayout and mListIvDel are parallel lists: index i in both refers to the same image
	 * row and its delete button, so every removal must drop the same index from both.
	 */
	private LinkedList<View> mListIvLayout;
	private LinkedList<ImageView> mListIvDel;

	Popup_From_Bottom mPop;
	protected View v_bg;
	protected View m_toolbar;
	private ProgressDialog loading;
	/**
	 * True until the first onResume, which loads the follow list; later resumes instead look for a
	 * photo returned by the picker.
	 */
	private boolean m_bIsCreate = true;

	/**
	 * Largest size used to decode images into rows, set in onResume from the screen width in dp
	 * and capped at 1024.
	 */
	private int mSize;
	private MediaPhoto m_photoItem = null;
	/**
	 * Body field that had focus when a toolbar button was tapped; photo insertion, symbol
	 * selection and keyboard restore all act on it.
	 */
	private FDTInputField m_currentFocusInput;
	private Popup_Search_Symbol m_Popup_Search_Symbol;
	/**
	 * Limit on the serialized content length, which includes any img markup, checked by sendPost.
	 */
	public static final int POST_CONTENT_MAXCOUNT = 5000;
	/**
	 * Groups: 1 is "symbolid=" or "userid=", 2 is the id, 3 is the "$" or "@" prefix and 4 is the
	 * name after it, which is the link shape getInputText writes.
	 */
	private static final Pattern SymbolPattern = Pattern
			.compile("<a href=['\"][^:]+://[^<>]+(symbolid=|userid=)([^<>]+)['\"]>(\\$|@)([^<>]+)</a>");
	private static final Pattern UserPattern = Pattern
			.compile("<a href=['\"][^:]+://[^<>]+userid=([^<>]+)['\"]>([^<>]+)</a>");
	/**
	 * Group 1 is the src value; the tag must end in "/>", as getContent writes it.
	 */
	public static final Pattern ImgPattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*/>");
	private View tRootView;

	/**
	 * Does nothing; it is added in onCreateView and removed again in onDestroy.
	 */
	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{

		public void onGlobalLayout()
		{
		}
	};

	/**
	 * Treats the keyboard as shown when the root view is taller than the visible window frame by
	 * more than 100 dp; at a density of 3 that means a difference of more than 300 px.
	 */
	private boolean isKeyboardShown(View rootView)
	{
		final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 100;

		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
		int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
		LogUtils.info("jdoe", "heightDiff" + heightDiff);
		if (heightDiff > dm.density * SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD)
		{ // more than 100dp, probably a keyboard
			return true;
		}

		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// ADJUST_RESIZE makes the window shrink above the soft keyboard, so the fields being
		// edited stay visible.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The inflated tree is kept in tRootView, so later calls return the same views with their
		// text, and the listeners are not wired twice.
		if (tRootView == null)
		{
			tRootView = inflater.inflate(R.layout.timelines_longpost_new, container, false);
			tRootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

			m_llayout_container = (LinearLayout) tRootView.findViewById(R.id.llayout_container);
			m_inputField = (FDTInputField) tRootView.findViewById(R.id.inputbar_input_content);
			// Delete key presses in this field are routed to onChange, which merges the field with
			// the element above it.
			m_inputField.setSpecialKeyCodeListener(this, KeyEvent.KEYCODE_DEL);
			m_inputTitle = (EditText) tRootView.findViewById(R.id.inputbar_input_title);

			// Hides the tag and photo toolbar while the title has focus, because those actions
			// only apply to body fields. m_toolbar is read only when focus changes, by which time
			// it has been assigned below.
			m_inputTitle.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{

				public void onFocusChange(View v, boolean hasFocus)
				{

					if (hasFocus)
					{
						m_toolbar.setVisibility(View.GONE);
					}
					else
					{
						m_toolbar.setVisibility(View.VISIBLE);
					}
				}
			});
			m_inputTitle.addTextChangedListener(mTextWatcher);
			// mListFdtInput is created in onCreate, so this depends on onCreate having run first;
			// here it is reset to hold only the layout's own field.
			mListFdtInput.clear();
			mListFdtInput.add(m_inputField);

			m_toolbar = tRootView.findViewById(R.id.toolbar);
			m_toolbar.findViewById(R.id.tag_picture).setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View arg0)
				{
					// getFocusedChild gives the direct child of the container that holds focus; if
					// that is not a body text field, the button does nothing.
					View focusView = m_llayout_container.getFocusedChild();
					if (focusView != null && focusView instanceof FDTInputField)
					{
						m_currentFocusInput = (FDTInputField) focusView;
						// Opens the photo picker; the chosen photo's id comes back through the
						// "PhotoIdTag" cache entry that onResume reads.
						PhotoBucketManager.getInstance().loadBuckets(getActivity());
						// open the photo picker page
						BaseApplication.getInstance().getNetworkManager().showView(85003, null, false);
					}
				}
			});

			m_toolbar.findViewById(R.id.tag_symble).setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View arg0)
				{
					View focusView = m_llayout_container.getFocusedChild();
					if (focusView != null && focusView instanceof FDTInputField)
					{
						m_currentFocusInput = (FDTInputField) focusView;
						showSymbolTagPopup();

					}
				}
			});

			m_toolbar.findViewById(R.id.tag_user).setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View arg0)
				{
					View focusView = m_llayout_container.getFocusedChild();
					if (focusView != null && focusView instanceof FDTInputField)
					{
						m_currentFocusInput = (FDTInputField) focusView;
						// Falls back to an empty hint when the string resource is missing.
						String hint = "";
						try
						{
							hint = BaseApplication.getInstance().getResources().getString(R.string.search_bar_hint_tag_user);
						}
						catch (Resources.NotFoundException e)
						{
							e.printStackTrace();
						}
						m_currentFocusInput.showPopup(hint, "@");
					}
				}
			});
			initTitleBar(tRootView);
		}
		return tRootView;
	}

	/**
	 * Sets the title text, points the left arrow at backAction and the right text button at
	 * sendPost.
	 */
	public void initTitleBar(View v)
	{
		((TextView) v.findViewById(R.id.title_bar_tv_title)).setText(R.string.social_newlongpost);
		ImageView img = (ImageView) v.findViewById(R.id.title_bar_img_title_left);
		img.setImageResource(R.drawable.nav_bar_arrow_blue);
		img.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				backAction();
			}
		});
		img.setVisibility(View.VISIBLE);
		m_sendBtn = (TextView) v.findViewById(R.id.title_bar_tv_right);
		m_sendBtn.setTextColor(getResources().getColorStateList(R.color.selector_btn_post_action));
		m_sendBtn.setText(R.string.send);
		m_sendBtn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				sendPost();
			}
		});
	}

	/**
	 * Checks run in order and the first failure shows a warning: the title is blank, the content
	 * is empty, the content exceeds POST_CONTENT_MAXCOUNT, or there are more than 10 image rows.
	 * With 11 image rows, for example, only the last warning is shown and nothing is sent.
	 */
	private void sendPost()
	{
		try
		{
			if (m_inputTitle.getText().toString().trim().length() == 0)
			{
				PromptToast.showResultMessage(R.string.social_longpost_warm1, false);
			}
			else
			{
				// getContent(true) leaves tags as their plain text but still includes img markup
				// for images, so images count toward the length limit.
				String content = getContent(true);
				if (content.length() == 0)
				{
					PromptToast.showResultMessage(R.string.social_longpost_warm3, false);
				}
				else if (content.length() > POST_CONTENT_MAXCOUNT)
				{
					PromptToast.showResultMessage(R.string.social_longpost_warm4, false);
				}
				else
				{
					int count = 0;
					for (int i = 0; i < m_llayout_container.getChildCount(); i++)
					{
						View v = m_llayout_container.getChildAt(i);
						if (v instanceof RelativeLayout)
						{
							count++;
						}
					}
					if (count > 10)
					{
						PromptToast.showResultMessage(R.string.social_longpost_warm5, false);
					}
					else
					{
						showLoading();
						// Collects the tag lists of all body fields under the keys "$KEY", "$",
						// "@KEY" and "@", the same keys getTagKeyData returns.
						HashMap<String, List<String>> bundle = new HashMap<String, List<String>>();
						// Each image row's bitmap is written again as a JPEG at quality 90, under
						// a random name in captured_photos; a null Uri is still added when the
						// drawable is not a bitmap, so list positions match the order of the image
						// rows.
						File dir = new File(ImageUtils.storageDir, "captured_photos");
						Bitmap bm = null;
						List<Uri> listUris = new ArrayList<Uri>();
						for (int i = 0; i < m_llayout_container.getChildCount(); i++)
						{
							View v = m_llayout_container.getChildAt(i);
							if (v instanceof FDTInputField)
							{
								FDTInputField input = (FDTInputField) v;
								HashMap<String, List<String>> tagKeyValue = input.getTagKeyData();
								if (tagKeyValue != null)
								{
									addFdtInputTag(bundle, tagKeyValue, "$KEY");
									addFdtInputTag(bundle, tagKeyValue, "$");

									addFdtInputTag(bundle, tagKeyValue, "@KEY");
									addFdtInputTag(bundle, tagKeyValue, "@");
								}
							}
							else if (v instanceof RelativeLayout)
							{
								ImageView img = (ImageView) v.findViewById(R.id.post_new_content_photo_img);
								Drawable d = img.getDrawable();
								if (d != null && d instanceof BitmapDrawable)
								{
									bm = ((BitmapDrawable) d).getBitmap();
								}
								else
								{
									bm = null;
								}
								String id = RandomIds.randomUuid();
								Uri savedUri = bm == null ? null : ImageUtils.saveBitmapAsJpeg(bm, dir, id, 90);
								listUris.add(savedUri);
							}
						}

						// The result comes back as a PostItemEvent, handled by onEvent below,
						// which also hides the loading dialog.
						ForexApplication.getInstance2().getSocialManager().getPostManager()
								.publishLongPost(m_inputTitle.getText().toString(), content, bundle.get("$KEY"), bundle.get("$")
										, bundle.get("@KEY"), bundle.get("@"), listUris);
					}
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * While the target has no list for the tag, stores the list reference it is given; after that,
	 * adds only items that target list does not yet contain. The first field's list object
	 * therefore receives the later fields' items.
	 */
	private void addFdtInputTag(HashMap<String, List<String>> targetHashMap, HashMap<String, List<String>> fromHashMap, String tag)
	{
		if (targetHashMap.get(tag) == null)
		{
			targetHashMap.put(tag, fromHashMap.get(tag));
		}
		else
		{
			List<String> fromList = fromHashMap.get(tag);
			List<String> targetList = targetHashMap.get(tag);
			if (fromList != null && fromList.size() > 0)
			{
				for (String item : fromList)
				{
					if (!targetList.contains(item))
					{
						targetList.add(item);
					}
				}
			}
		}
	}

	/**
	 * Leaves at once when both title and body are empty; otherwise offers discard (item 0) or save
	 * then leave (item 1). Closing the menu without choosing keeps the editor open.
	 */
	public void backAction()
	{
		if (getContent(true).trim().length() == 0 && m_inputTitle.getText().length() == 0)
		{
			ForexApplication.getInstance2().getNetworkManager().navigateBack();
		}
		else
		{
			List<String> list = new ArrayList<String>();
			list.add(getString(R.string.social_longpost_clearcontent));
			list.add(getString(R.string.social_longpost_savecontent));

			final Popup_Menu popMenu = new Popup_Menu(getActivity());
			popMenu.setMenus(list);
			popMenu.setMenuListener(new Popup_Menu.MenuListener()
			{

				public void onMenuItemSelected(int pos)
				{
					if (pos == 0)
					{
						ForexApplication.getInstance2().getNetworkManager().navigateBack();
					}
					else if (pos == 1)
					{
						saveDraft();
						ForexApplication.getInstance2().getNetworkManager().navigateBack();
					}
				}
			});
			popMenu.show();
		}
	}

	@Override
	public boolean onBackPress()
	{
		backAction();
		// Returning true tells the caller the back press was handled here.
		return true;
	}

	/**
	 * Uses getContent(false) so tags are stored as links and setDraft can rebuild them as tags.
	 */
	public void saveDraft()
	{
		PrefCache.getInstance().putPref("LONGPOST_DRAFT_TITLE", m_inputTitle.getText().toString(), PrefConstants.cacheName);
		String content = getContent(false);
		PrefCache.getInstance().putPref("LONGPOST_DRAFT", content, PrefConstants.cacheName);
	}

	/**
	 * The title and body drafts are cleared once read, so a draft is restored only once.
	 */
	public void loadDraft()
	{
		String title = PrefCache.getInstance().getPref("LONGPOST_DRAFT_TITLE", PrefConstants.cacheName, "");
		m_inputTitle.setText(title);
		PrefCache.getInstance().putPref("LONGPOST_DRAFT_TITLE", "", PrefConstants.cacheName);
		String draft = PrefCache.getInstance().getPref("LONGPOST_DRAFT", PrefConstants.cacheName, "");
		if (!TextUtils.isEmpty(draft))
		{
			// Splits the draft at each img tag. Text before the first image goes into the existing
			// field, later text runs get new fields, each image gets an image row, and text after
			// the last image gets a new focused field. An image at the very start, or right after
			// another image, adds a row without a text field before it.
			final Matcher matcher = ImgPattern.matcher(draft);
			if (matcher.find())
			{
				Uri uri;
				int tmpIndex = 1;
				int beforeIndex = 0;
				int afterIndex;
				boolean isFirst = true;
				do
				{
					uri = Uri.parse(matcher.group(1));
					if (matcher.start() == beforeIndex)
					{
						addLayoutAtLocation(tmpIndex, uri);
						tmpIndex++;
					}
					else
					{
						if (isFirst)
						{
							setDraft(m_inputField, draft.substring(beforeIndex, matcher.start()));
							tmpIndex++;
							isFirst = false;
						}
						else
						{
							FDTInputField tempInput = addInputAtLocation(tmpIndex, "", false);
							tmpIndex++;
							setDraft(tempInput, draft.substring(beforeIndex, matcher.start()));
						}
						addLayoutAtLocation(tmpIndex, uri);
						tmpIndex++;
					}
					afterIndex = matcher.start();
					beforeIndex = matcher.end();
				} while (matcher.find());
				if (beforeIndex < draft.length())
				{
					FDTInputField tempInput = addInputAtLocation(tmpIndex, "", true);
					tmpIndex++;
					setDraft(tempInput, draft.substring(beforeIndex, draft.length()));
				}
			}
			else
			{
				setDraft(m_inputField, draft);
				// Delayed 100 ms so the views are laid out before focus moves and the keyboard is
				// shown, with the caret placed at the end.
				m_inputField.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						m_inputField.requestFocus();
						m_inputField.setSelection(m_inputField.length());
					}
				}, 100);
			}
			PrefCache.getInstance().putPref("LONGPOST_DRAFT", "", PrefConstants.cacheName);
		}
		else
		{
			// With no draft, focus goes to the title instead.
			m_inputTitle.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					m_inputTitle.requestFocus();
					m_inputTitle.setSelection(m_inputTitle.length());
				}
			}, 100);
		}
	}

	/**
	 * Concatenates the children in order: each text field through getInputText and each image row
	 * as an img tag. isSend false keeps tags as links, which is the form used for drafts.
	 */
	public String getContent(boolean isSend)
	{
		StringBuilder content = new StringBuilder("");
		for (int i = 0; i < m_llayout_container.getChildCount(); i++)
		{
			View v = m_llayout_container.getChildAt(i);
			if (v instanceof FDTInputField)
			{
				FDTInputField inputField = ((FDTInputField) v);
				content.append(getInputText(inputField, isSend));
			}
			else if (v instanceof RelativeLayout)
			{
				ImageView img = (ImageView) v.findViewById(R.id.post_new_content_photo_img);
				// The Uri was stored as the ImageView's tag by addLayoutAtLocation, and the file
				// at its path is decoded only to read the image size.
				Uri imgUri = (Uri) img.getTag();
				Bitmap bm = BitmapFactory.decodeFile(imgUri.getPath());
				int height = bm == null ? 0 : bm.getHeight();
				int width = bm == null ? 0 : bm.getWidth();
				// The width and height come from decoding the saved file, or are 0 when it cannot
				// be decoded. The "/>" ending is what
				// ImgPattern needs in loadDraft to split the draft back into text and images.
				content.append(String.format("<img src=\"%1$s\"  width=\"%2$s\" height=\"%3$s\"/>", imgUri.toString(), width,
						height));
			}
		}
		return content.toString();
	}

	/**
	 * When sending, returns the raw text. Otherwise it rebuilds the text, turning tag spans whose
	 * text matches a known "$" or "@" item into links. For example, "buy $AB now" with a span over
	 * "$AB" and $MapValue {"$AB":"K1"} becomes "buy <a href=…symbolid=K1">$AB</a>" followed by a
	 * non-breaking space and "now".
	 */
	private String getInputText(final FDTInputField inputField, boolean isSend)
	{
		String text = inputField.getText().toString();
		if (!isSend)
		{
			ForegroundColorSpan[] colorSpans = inputField.getEditableText().getSpans(0, inputField.getEditableText().length(),
					ForegroundColorSpan.class);
			ArrayList<ForegroundColorSpan> list = new ArrayList<ForegroundColorSpan>();
			for (int i = 0; i < colorSpans.length; i++)
			{
				list.add(colorSpans[i]);
			}
			// Sorted by start offset, because the walk below moves one cursor, itmp, forward
			// through the text and copies the gaps between spans.
			Collections.sort(list, new Comparator<ForegroundColorSpan>()
			{
				@Override
				public int compare(ForegroundColorSpan a, ForegroundColorSpan b)
				{
					return inputField.getText().getSpanStart(a) < inputField.getText().getSpanStart(b) ? -1 : 1;
				}
			});
			if (text.length() > 0 && colorSpans.length > 0)
			{
				// The scheme is the lowercased product key, which SymbolPattern's "[^:]+://"
				// prefix accepts when the draft is read back.
				final String $Hearder = "<a href=\"" + AppSettings.getProductKey().toLowerCase() + "://fdt/portfolio/portfoliodetail?symbolid=";
				final String $atHeader = "<a href=\"" + AppSettings.getProductKey().toLowerCase() + "://fdt/discover/userprofile?userid=";
				StringBuilder content = new StringBuilder();
				Set<InputFieldQueryItem> list$ = inputField.getTagItemByType("$");
				Set<InputFieldQueryItem> listat = inputField.getTagItemByType("@");
				// Only color spans that are in this list count as tags; any other colored text is
				// copied as plain text.
				List<ForegroundColorSpan> formatterColor = inputField.getTagSpans();
				Map<String, String> $MapValue = new HashMap<String, String>();
				for (InputFieldQueryItem item : list$)
				{
					$MapValue.put("$" + item.getTitle(), item.getKey());
				}
				Map<String, String> atMapValue = new HashMap<String, String>();
				for (InputFieldQueryItem item : listat)
				{
					atMapValue.put("@" + item.getTitle(), item.getKey());
				}
				int itmp = 0;
				int ildStart = 0;
				int ilrStart = 0;
				String value;
				for (int i = 0, iterTimes = colorSpans.length; i < iterTimes; i++)
				{
					ForegroundColorSpan item = list.get(i);
					ildStart = inputField.getText().getSpanStart(item);
					ilrStart = inputField.getText().getSpanEnd(item);
					content.append(text.substring(itmp, ildStart));
					// A tagged span also consumes one following space, which the tagged branches
					// write as a non-breaking space.
					itmp = ilrStart;
					value = text.substring(ildStart, ilrStart);
					if (formatterColor.contains(item))
					{
						if ($MapValue.containsKey(value))
						{
							content.append($Hearder).append($MapValue.get(value)).append("\">").append(value).append("</a>");
							content.append("\u00a0");
							if (itmp < text.length() && (text.charAt(itmp) == ' ' || text.charAt(itmp) == '\u00a0'))
							{
								itmp++;
							}
						}
						else if (atMapValue.containsKey(value))
						{
							content.append($atHeader).append(atMapValue.get(value)).append("\">").append(value).append("</a>");
							content.append("\u00a0");
							if (itmp < text.length() && (text.charAt(itmp) == ' ' || text.charAt(itmp) == '\u00a0'))
							{
								itmp++;
							}
						}
						else
						{
							content.append(value);
						}
					}
					else
					{
						content.append(value);
					}
				}

				// Copies any text after the last span.
				if (itmp < text.length())
				{
					content.append(text.substring(itmp));
				}
				text = content.toString();
				// Drops the non-breaking space added after a tag that ends the text, so that space
				// does not pile up on every save and restore.
				if (text.endsWith("\u00a0"))
				{
					text = text.substring(0, text.length() - "\u00a0".length());
				}
			}
		}
		return text;
	}

	/**
	 * Reverses getInputText. Text between links is appended as is, and each link becomes a query
	 * item registered on the field and tagged at the current end of the text. start and end are
	 * both passed as that end, so FDTInputField.tag decides what is inserted there.
	 */
	private void setDraft(final FDTInputField inputField, String content)
	{
		if (!TextUtils.isEmpty(content))
		{
			final Matcher matcher = SymbolPattern.matcher(content);
			if (matcher.find())
			{
				int beforeIndex = 0;
				Editable edit = inputField.getEditableText();
				do
				{
					edit.append(content.substring(beforeIndex, matcher.start()));
					beforeIndex = matcher.end();
					if (matcher.group(1).contains("symbolid"))
					{
						// The item is built from the type, the id in group 2 and the name in group
						// 4, which fills both the title and the tag.
						InputFieldQueryItem item = new InputFieldQueryItem("$", matcher.group(2), matcher.group(4), matcher.group(4));
						if (item != null)
						{
							inputField.addQueryItem("$", item);
							inputField.tag(item.getType(), item.getKey(), edit.length(), edit.length());
						}
						else
						{
							edit.append("$" + matcher.group(4));
						}
					}
					else
					{
						InputFieldQueryItem item = new InputFieldQueryItem("@", matcher.group(2), matcher.group(4), matcher.group(4));
						if (item != null)
						{
							inputField.addQueryItem("@", item);
							inputField.tag(item.getType(), item.getKey(), edit.length(), edit.length());
						}
						else
						{
							edit.append("@" + matcher.group(4));
						}
					}
				} while (matcher.find());
				if (beforeIndex < content.length())
				{
					edit.append(content.substring(beforeIndex));
				}
			}
			else
			{
				// Content without links is set as plain text.
				inputField.setText(content);
			}
		}
	}

	/**
	 * Reads the "Symbol" argument, builds the symbol popup and creates the three tracking lists
	 * that onCreateView and the insert methods rely on.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_strSymbol = getArguments().getString("Symbol", "");

		DisplayMetrics dm = new DisplayMetrics();
		BaseApplication.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_Popup_Search_Symbol = createSearchSymbolPopup();
		m_Popup_Search_Symbol.setOnSelectedListener(new PopupQueryList.OnSelectedListener()
		{

			public void onSelected(InputFieldQueryItem selectedObject)
			{
				// A selection of -1 means the field has none, so the tag goes at offset 0.
				int start = m_currentFocusInput.getSelectionStart();
				int end = m_currentFocusInput.getSelectionEnd();
				if (start == -1)
				{
					start = 0;
				}
				if (end == -1)
				{
					end = 0;
				}
				String title = selectedObject.getTag();
				String symbolId = selectedObject.getKey();
				// The displayed title is adjusted by getFormatSymbolName before the item is
				// registered under "$" and tagged over the current selection.
				String content = getFormatSymbolName(title, symbolId);
				selectedObject.setTitle(content);
				selectedObject.setTag(content);
				m_currentFocusInput.addQueryItem("$", selectedObject);
				m_currentFocusInput.tag(selectedObject.getType(), selectedObject.getKey(), start, end);
				BaseApplication.getInstance().getCurrentActivity().showKeyboard(m_currentFocusInput);
			}
		});

		mListFdtInput = new LinkedList<FDTInputField>();
		mListIvDel = new LinkedList<ImageView>();
		mListIvLayout = new LinkedList<View>();
	}

	@Override
	public void loginOK()
	{

	}

	@Override
	public boolean needClearTask()
	{
		return false;
	}

	public void onStart()
	{
		super.onStart();
	}

	protected void showSymbolTagPopup()
	{
		m_Popup_Search_Symbol.show();

	}

	/**
	 * Protected so that a subclass can supply its own popup; showSymbolTagPopup only shows
	 * whatever this returns.
	 */
	protected Popup_Search_Symbol createSearchSymbolPopup()
	{
		return new Popup_Search_Symbol();
	}

	/**
	 * Returns the container index of the given field, or 0 when it is not a child.
	 */
	public int getInsertIndex(FDTInputField inputField)
	{
		for (int i = 0; i < m_llayout_container.getChildCount(); i++)
		{
			View v = m_llayout_container.getChildAt(i);
			if (v != null && v == inputField)
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * Inflates an image row at the given index, decodes the image at up to mSize and keeps the Uri
	 * in the ImageView tag for getContent. The row and its delete button are appended to the
	 * parallel lists in insertion order, not display order; onClick matches them by identity, so
	 * that order does not matter.
	 */
	public void addLayoutAtLocation(int location, Uri uri)
	{
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.timelines_longpost_image_layout, null, false);
		m_llayout_container.addView(v, location, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mListIvLayout.add(v);
		ImageView img = (ImageView) v.findViewById(R.id.post_new_content_photo_img);
		Bitmap bm = ImageUtils.decodeSampledBitmap(uri, mSize);
		img.setImageBitmap(bm);
		img.setTag(uri);
		img = (ImageView) v.findViewById(R.id.post_new_content_photo_clear_img);
		img.setOnClickListener(this);
		mListIvDel.add(img);
	}

	/**
	 * Creates a body field with a transparent background, 16sp text, 10 dp side padding and 5 dp
	 * top and bottom margins. It registers both tag types with the current suggestion sets, and
	 * when focus is requested it moves focus there after 100 ms with the caret at the end of
	 * content.
	 */
	private FDTInputField addInputAtLocation(int location, final String content, boolean foucus)
	{

		final FDTInputField inputField = new FDTInputField(getActivity());
		inputField.setBackgroundColor(Color.parseColor("#00000000"));
		inputField.setMinLines(1);
		inputField.setTextSize(16);
		int temp = ForexApplication.dpToPx(10);
		inputField.setPadding(temp, 0, temp, 0);
		inputField.setSpecialKeyCodeListener(this, KeyEvent.KEYCODE_DEL);
		inputField.addType("@", "[A-Za-z0-9._-]*", InputFieldQueryAdapter.InputQueryItemMode.DETAIL_MULTI, mUserHashSet);
		inputField.addType("$", "[A-Za-z0-9.-_]*", InputFieldQueryAdapter.InputQueryItemMode.SIMPLE, mSymbolHashSet);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		temp = ForexApplication.dpToPx(5);
		p.setMargins(0, temp, 0, temp);
		m_llayout_container.addView(inputField, location, p);
		mListFdtInput.add(inputField);
		inputField.setText(content);
		if (foucus)
		{
			inputField.postDelayed(new Runnable()
			{
				public void run()
				{
					inputField.requestFocus();
					inputField.setSelection(content.length());
				}
			}, 100);
		}
		return inputField;
	}

	private FDTInputField addInputAtLocation(int location, final String content, boolean foucus, FDTInputField from)
	{
		FDTInputField inputField = addInputAtLocation(location, content, foucus);
		addTagDataToNew(from, inputField);
		return inputField;
	}

	/**
	 * Copies the old field's "@" items into the new field's "@" set and its "$" items into the new
	 * "$" set, then calls refreshTag. Both fields' tag maps must hold sets under both keys.
	 */
	public void addTagDataToNew(FDTInputField oldInput, FDTInputField newInput)
	{
		HashMap<String, Set<InputFieldQueryItem>> tagHashMap = oldInput.getTagData();
		Set<InputFieldQueryItem> oldSet$ = tagHashMap.get("@");
		HashMap<String, Set<InputFieldQueryItem>> newHashMap = newInput.getTagData();
		Set<InputFieldQueryItem> newSet$ = newHashMap.get("@");
		Set<InputFieldQueryItem> newSetAt = newHashMap.get("$");
		for (InputFieldQueryItem item : oldSet$)
		{
			newSet$.add(item);
		}
		for (InputFieldQueryItem item : tagHashMap.get("$"))
		{
			newSetAt.add(item);
		}
		newInput.refreshTag();
	}

	/**
	 * Only the delete buttons of image rows are registered here; the matching row is removed from
	 * the container and from both parallel lists at the same index.
	 */
	public void onClick(View v)
	{
		int id = v.getId();
		if (v instanceof ImageView)
		{
			for (int i = 0; i < mListIvDel.size(); i++)
			{
				if (v == mListIvDel.get(i))
				{
					m_llayout_container.removeView(mListIvLayout.get(i));
					mListIvLayout.remove(i);
					mListIvDel.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * For symbols from the SC market, appends the part of the key before its last dot: name "Name"
	 * with key "ABC.X" gives "Name(ABC)". All other symbols keep their name.
	 */
	public String getFormatSymbolName(String sourceName, String key)
	{
		String content = "";
		QuoteSymbol quoteSymbol = ForexApplication.getInstance2().getDataManager().getQuoteManager().getCurrentMarket().getSymbol(key);
		if (quoteSymbol != null && quoteSymbol.getProvider().getMarket() == AppSettings.Market.SC)
		{
			int index = key.lastIndexOf(".");
			content = String.format("%s(%s)", sourceName, key.substring(0, index));
		}
		else
		{
			content = sourceName;
		}
		return content;
	}

	public void onStop()
	{
		super.onStop();

	}

	/**
	 * On success, rebuilds the "@" suggestions from the followed users and sets them on the first
	 * field. Whatever the status, it builds the "$" suggestions from the quotes of the selected
	 * group, then applies the initial symbol and restores the draft. A repeated event finds no
	 * draft, because loadDraft clears it.
	 */
	public void onEvent(SocialProfileManager.UserListEvent event)
	{
		if (event.status == SocialManager.ResultState.SUCCESS)
		{
			mUserHashSet = new HashSet<InputFieldQueryItem>();
			if (event.users != null)
			{
				for (SocialUser user : event.users)
				{
					mUserHashSet.add(new InputFieldQueryItem("@", user.userid, user.username, "@" + user.userid, user.servingUrl, user.username));
				}
			}
			m_inputField.addType("@", "[A-Za-z0-9._-]*", InputFieldQueryAdapter.InputQueryItemMode.DETAIL_MULTI, mUserHashSet);
		}

		List<QuoteSymbol> listQuoteSymbol = ForexApplication.getInstance2().getDataManager().getQuoteManager().getCurrentMarketQuotes().getSelectedGroup().getQuotes();
		mSymbolHashSet = new HashSet<InputFieldQueryItem>();
		for (QuoteSymbol symbol : listQuoteSymbol)
		{
			String title = getFormatSymbolName(symbol.getName(), symbol.getSymbolCode());
			mSymbolHashSet.add(new InputFieldQueryItem("$", symbol.getSymbolCode(), title, title));
		}
		m_inputField.addType("$", "[A-Za-z0-9.-_]*", InputFieldQueryAdapter.InputQueryItemMode.SIMPLE, mSymbolHashSet);
		if (!m_strSymbol.equals(""))
		{
			// Inserts the passed symbol as "$" plus the code, tagged over its whole length.
			m_inputField.setText("$" + m_strSymbol);
			m_inputField.tag("$", m_strSymbol, 0, ("$" + m_strSymbol).length());
			m_strSymbol = "";
		}
		loadDraft();
		hideLoading();
	}

	/**
	 * Runs on the UI thread. On success it sets the timeline refresh flag, shows a toast and
	 * leaves the screen; in both cases it hides the loading dialog.
	 */
	public void onEvent(SocialPostManager.PostItemEvent event)
	{
		runOnUiThread(new Runnable()
		{

			public void run()
			{
				if (event.status == SocialManager.ResultState.SUCCESS)
				{
					Fragment_Timelines.m_NeedRefrsh = true;
					PromptToast.showResultMessage(R.string.social_post_post_success, true);
					ForexApplication.getInstance2().getNetworkManager().navigateBack();
				}
				else
				{
					PromptToast.showResultMessage(R.string.social_post_post_fail, false);
				}

				hideLoading();
			}
		});
	}

	/**
	 * Dismisses any open dialog first, so only one is ever shown; the new one is indeterminate and
	 * cannot be cancelled.
	 */
	public void showLoading()
	{
		hideLoading();
		loading = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, false);
	}

	public void hideLoading()
	{
		if (loading != null && loading.isShowing())
		{
			loading.dismiss();
		}
		loading = null;
	}

	/**
	 * Unregisters the event buses that onResume registers, so events reach this fragment only
	 * while it is resumed.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
	}

	public void onDestroyView()
	{
		super.onDestroyView();
	}

	/**
	 * Detaches the listeners that were set on the views before the fragment is destroyed.
	 */
	public void onDestroy()
	{
		if (m_inputField != null)
		{
			m_inputField.setContentCountListener(null);
		}
		if (tRootView != null)
		{
			tRootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		}
		if (m_inputTitle != null)
		{
			m_inputTitle.setOnFocusChangeListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().register(this);
		ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
		// The decode size is the dp width, capped so that, for example, 1280 becomes 1024.
		mSize = (int) BaseApplication.getInstance().getDpWidth();
		if (mSize > 1024)
			mSize = 1024;
		if (m_bIsCreate)
		{
			m_bIsCreate = false;
			ForexApplication.getInstance2().getSocialManager().getProfileManager()
					.loadUserList(SocialManager.getCurrentUserId(), SocialProfileManager.UserListMode.FOLLOW);
		}
		else
		{
			// The photo id is cleared as soon as it is read, so each picked photo is inserted
			// once.
			String ids = PrefCache.getInstance().getCache("PhotoIdTag", "");
			PrefCache.getInstance().putCache("PhotoIdTag", "");
			if (!ids.equals(""))
			{
				m_photoItem = PhotoBucketManager.getInstance().findPhotoById(ids);
				if (m_currentFocusInput != null)
				{
					FDTInputField inputField;
					// Inserts around the focused field according to the caret position. At 0, the
					// image goes before the field. At the end, the image goes after it, followed
					// by a new text field unless one already follows. In the middle, the text is
					// split: "HelloWorld" with the caret at 5 keeps "Hello", adds the image, then
					// a new field holding "World" that receives the copied tags.
					for (int i = 0; i < mListFdtInput.size(); i++)
					{
						inputField = mListFdtInput.get(i);
						int location = inputField.getSelectionStart();
						if (inputField == m_currentFocusInput && location > -1)
						{
							int index = getInsertIndex(inputField);
							if (location == 0)
							{
								addLayoutAtLocation(index, m_photoItem.getUri());
							}
							else if (location == inputField.getEditableText().length())
							{
								addLayoutAtLocation(index + 1, m_photoItem.getUri());
								if (m_llayout_container.getChildCount() == (index + 2))
								{
									addInputAtLocation(index + 2, "", true);
								}
								else if (m_llayout_container.getChildCount() > (index + 2)
										&& !(m_llayout_container.getChildAt(index + 2) instanceof FDTInputField))
								{
									addInputAtLocation(index + 2, "", true);
								}
							}
							else
							{
								String content = inputField.getText().toString();
								String nextContent = content.substring(location);
								addLayoutAtLocation(index + 1, m_photoItem.getUri());
								addInputAtLocation(index + 2, nextContent, true, inputField);
								inputField.setText(content.substring(0, location));
							}
						}
					}
				}
				else
				{
					// With no remembered field, the image goes before the first tracked field.
					int index = getInsertIndex(mListFdtInput.get(0));
					addLayoutAtLocation(index, m_photoItem.getUri());
				}
			}
		}

		if (m_currentFocusInput != null)
		{
			// Restores focus and the keyboard on the last field used after every resume.
			m_currentFocusInput.post(new Runnable()
			{

				public void run()
				{
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					m_currentFocusInput.requestFocus();
				}
			});
		}
	}

	/**
	 * Enables sending only when both the first body field and the title contain non-blank text.
	 */
	private void checkSendBtnEnable()
	{
		if (m_inputField.getText().toString().trim().length() == 0
				|| m_inputTitle.getText().toString().trim().length() == 0)
		{
			m_sendBtn.setEnabled(false);
		}
		else
		{
			if (!m_sendBtn.isEnabled())
			{
				m_sendBtn.setEnabled(true);
			}
		}
	}

	/**
	 * Limits the title to 60 bytes in GBK encoding, where ASCII characters take 1 byte and Chinese
	 * characters 2, so the limit is about 60 Latin or 30 Chinese characters. The watcher removes
	 * itself while editing, so its own changes do not call it again.
	 */
	TextWatcher mTextWatcher = new TextWatcher()
	{
		private int editStart;
		private int editEnd;
		private int maxLen = 60;

		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
		{
		}

		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
		{
		}

		public void afterTextChanged(Editable editable)
		{
			editStart = m_inputTitle.getSelectionStart();
			editEnd = m_inputTitle.getSelectionEnd();

			m_inputTitle.removeTextChangedListener(mTextWatcher);

			// 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
			if (!TextUtils.isEmpty(m_inputTitle.getText()))
			{
				try
				{
					if (editable.toString().getBytes("GBK").length > maxLen)
					{
						PromptToast.showResultMessage(R.string.social_longpost_warm2, false);
					}
					while (editable.toString().getBytes("GBK").length > maxLen)
					{
						// Deletes the character just before the caret, moving the caret back one
						// step each time, until the title fits.
						editable.delete(editStart - 1, editEnd);
						editStart--;
						editEnd--;
						Log.d("TextChanged", "editStart = " + editStart + " editEnd = " + editEnd);
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			// The text is set again and the caret restored to the adjusted position before the
			// watcher is added back.
			m_inputTitle.setText(editable);
			m_inputTitle.setSelection(editStart);

			m_inputTitle.addTextChangedListener(mTextWatcher);
		}
	};

	/**
	 * Handles the delete key. When the caret is at the start with no selection and the field is
	 * not the first child, it removes an image row directly above, or merges the field into a text
	 * field above it: the text is appended, the tags copied and this field removed. Returns false
	 * in every caret-at-start case and true otherwise.
	 */
	@Override
	public boolean onChange(View view)
	{
		FDTInputField inputView = (FDTInputField) view;
		if (inputView.getSelectionStart() <= 0 && inputView.getSelectionStart() == inputView.getSelectionEnd())
		{
			View v;
			for (int i = 1; i < m_llayout_container.getChildCount(); i++)
			{

				if (view == m_llayout_container.getChildAt(i))
				{
					v = m_llayout_container.getChildAt(i - 1);
					if (v instanceof RelativeLayout)
					{
						for (int j = 0; j < mListIvLayout.size(); j++)
						{
							if (v == mListIvLayout.get(j))
							{
								mListIvLayout.remove(j);
								mListIvDel.remove(j);
								break;
							}
						}
						m_llayout_container.removeViewAt(i - 1);
						return false;
					}
					else if (v instanceof FDTInputField)
					{
						final FDTInputField tmpFdtInput = ((FDTInputField) v);
						((FDTInputField) v).append(inputView.getText().toString());
						addTagDataToNew(inputView, (FDTInputField) v);
						mListFdtInput.remove(view);
						m_llayout_container.removeViewAt(i);
						// Focus moves to the merged field after 100 ms, with the caret at the end
						// of its text.
						tmpFdtInput.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								tmpFdtInput.requestFocus();
								tmpFdtInput.setSelection(tmpFdtInput.getText().length());
							}
						}, 100);
						return false;
					}

				}
			}
			return false;
		}
		return true;
	}
}
