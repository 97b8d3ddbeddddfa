/*
 * Builds one page of the emotion picker: a grid of the given emotions whose clicks are forwarded
 * to the owning popup's listener. On its first layout pass the page sizes the grid adapter from
 * its own measured height. getView returns the prebuilt view, which the pager adds and removes as
 * the user swipes.
 */
package com.gallerex.thridparty.im.emotion.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.gallerex.forex.R;
import com.gallerex.thridparty.im.emotion.model.Emotion;
import com.gallerex.thridparty.im.emotion.util.VersionUtil;

import java.util.List;

public class EmotionPage {

	private EmotionPopup popup;
	private List<Emotion> emotions;
	private Context context;
	private View view;

	public EmotionPage(final Context context, List<Emotion> emotions,
			final EmotionPopup popup) {
		final LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.popup = popup;
		this.emotions = emotions;
		this.context = context;

		// Inflated with a null parent, so the view is created once here and the same view is
		// reused each time the pager shows this page.
		this.view = layoutInflater.inflate(R.layout.emotion_grid, null);
		final GridView grid = (GridView) view
				.findViewById(R.id.gridview);
		final EmotionGridAdapter adapter = new EmotionGridAdapter(
				view.getContext(), emotions);
		adapter.setOnEmotionClickListener(new OnEmotionClickListener() {
			@Override
			public void onEmotionClicked(Emotion emotion) {
				// The popup's listener is read at click time, so a listener set or cleared later
				// still takes effect, and a null listener makes the click a no-op.
				if (popup.listener != null)
					popup.listener.onEmotionClicked(emotion);
			}
		});
		grid.setAdapter(adapter);
		final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(16)
			@Override
			public void onGlobalLayout() {
				// Hand half of the laid-out page height to the adapter once, then stop listening
				if(adapter.getHeight() == 0){
					int height = view.getHeight();
					// Integer division, so a page laid out 401px tall gives 200.
					height/=2;
					adapter.setVisibility(View.INVISIBLE);
					adapter.setHeight(height);
					if (VersionUtil.isJellyBeanOrLater()) {
						view.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					} else {
						view.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				}
			}
		};

		view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	public View getView() {
		return view;
	}

	public interface OnEmotionClickListener {
		public void onEmotionClicked(Emotion emotion);
	}
}
