/*
 * Shows a speech-bubble tip with a message next to a point, a view or a screen rectangle, inside
 * the dialog that Popup_Base supplies. initView calls initSetting first, because the sizes and the
 * main colour must exist before it builds the view tree. That tree is built once: a wrapper
 * holding the shadow panel, the rounded coloured panel with the text inside it, and two triangle
 * arrow views. Each show call sets the text, measures the bubble, decides whether it goes below or
 * above the anchor, places the wrapper and the visible arrow with margins, then fades it in.
 * Tapping the root fades it out and dismisses the dialog only when the fade ends.
 */
package com.gallerex.popup;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.forex.R;

/**
 * 气泡tips框 (气泡数据)
 */
public class Popup_Bubble_Tip extends Popup_Base {
	
	private int m_colorMain;						//气泡的主色
	private int m_colorText;						//气泡tip文字的颜色
	private int m_nArrowWidth;						//气泡箭头宽度
	private int m_nArrowHeight;						//气泡箭头高度
	
	/**
	 * Screen size and status bar height in pixels, read once in initSetting; show uses them to
	 * clamp the bubble horizontally and to choose above or below.
	 */
	private int m_nScreenHeight;					//当屏总高度
	private int m_nScreenWidth;						//当屏总宽度
	private int m_nStatusHeight;					//状态栏高度
	/**
	 * Used both as the corner radius of the coloured panel and, in show, as part of the margin
	 * that keeps the arrow off a rounded corner.
	 */
	private float m_fRadiusWidth;					//气泡的圆角大小(图片四周边框宽度)
	private int m_nShadowTop;						//气泡阴影边框宽度Top
	private int m_nShadowWidth;						//气泡阴影边框宽度(left, right)
	private int m_nShadowBottom;					//气泡阴影边框宽度Bottom
	
	private int m_nCloseWidth;						//关闭tips选择框的按钮宽度
	private int m_nTextPadding;						//文字左右间隔大小
	private int m_nTextSize;						//文字大小
	
	/**
	 * Set by each show call; true means the bubble sits below the anchor with its arrow pointing
	 * up.
	 */
	private boolean m_bIsTop = true;				//气泡是否出现在上面
	private View m_arrowTop;						//箭头Dawable(top)
	private View m_arrowBottom;						//箭头Dawable(bottom)
	/**
	 * Set by startAnimation to the wrapper's visible height: measured bubble height plus arrow
	 * height minus the shadow padding the arrow overlaps.
	 */
	private int m_nShowHeight;						//弹出tips提示框的高度
	private LinearLayout m_panelShadow;				//阴影图片的背景
	private RelativeLayout m_panelTip;				//tips弹出内容
	private LinearLayout m_panelContent;			//tips内容背景
	private TextView m_tvTip;						//弹出tips的内容
	
	@Override
	protected int getMainViewID() {
		return R.layout.popup_market_select;
	}

	/**
	 * Builds a view that fills a triangle across its bounds: pointing up, the base runs along the
	 * bottom edge and the apex is at the top centre; pointing down, the reverse. The paint colour
	 * is read when the view is created, so m_colorMain must already be set.
	 */
	private View getArrowView(final boolean bIsUpArrow)
	{
		return new View(m_context)
		{
			private Paint m_paint = new Paint();
			{
				m_paint.setStyle(Paint.Style.FILL_AND_STROKE);
				m_paint.setColor(m_colorMain);
			}
			
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				
				int center = getWidth() / 2;
				Path path = new Path();
				if (bIsUpArrow)
				{
					path.moveTo(0, getHeight());
					path.lineTo(center, 0);
					path.lineTo(getWidth(), getHeight());
					path.lineTo(0, getHeight());
				}
				else
				{
					path.moveTo(0, 0);
					path.lineTo(center, getHeight());
					path.lineTo(getWidth(), 0);
					path.lineTo(0, 0);
				}
				
				canvas.drawPath(path, m_paint);
			}
		};
	}
	
	@Override
	protected void initView(View view)
	{
		// Must come first, because the sizes, paddings and m_colorMain read below and by
		// getArrowView are set only there.
		initSetting();
		
		RelativeLayout panelRoot = (RelativeLayout)view.findViewById(R.id.popup_market_select_root);
		//气泡tips根控件
		m_panelTip = new RelativeLayout(m_context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		panelRoot.addView(m_panelTip, rlp);
		
		//气泡阴影背景
		m_panelShadow = new LinearLayout(m_context);
		m_panelShadow.setBackgroundResource(R.drawable.bg_portfolio_pop);
		m_panelShadow.setGravity(Gravity.CENTER_VERTICAL);
		// The shadow padding is thinner at the top than at the bottom; show lets the up or down
		// arrow overlap the matching edge.
		m_panelShadow.setPadding(m_nShadowWidth, m_nShadowTop, m_nShadowWidth, m_nShadowBottom);
		RelativeLayout.LayoutParams rlpTip = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		m_panelTip.addView(m_panelShadow, rlpTip);
		
		//气泡背景
		RoundRectShape roundShape = new RoundRectShape(new float[]{
				m_fRadiusWidth, m_fRadiusWidth, m_fRadiusWidth, m_fRadiusWidth,
				m_fRadiusWidth, m_fRadiusWidth, m_fRadiusWidth, m_fRadiusWidth
		}, null, null);
		ShapeDrawable drawable = new ShapeDrawable(roundShape);
		drawable.getPaint().setColor(m_colorMain);
		m_panelContent = new LinearLayout(m_context);
		m_panelContent.setOrientation(LinearLayout.HORIZONTAL);
		m_panelContent.setGravity(Gravity.CENTER_VERTICAL);
		// The rounded shape is wrapped in a single-layer LayerDrawable and set through the
		// version-aware helper.
		setBackground(m_panelContent, new LayerDrawable(new Drawable[]{drawable}));
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		m_panelShadow.addView(m_panelContent, llp);
		
		//气泡内容
		m_tvTip = new TextView(m_context);
		// Caps the text width so the bubble fits the screen: the screen width less the close
		// button width, both shadow sides and three text paddings.
		m_tvTip.setMaxWidth(m_nScreenWidth - (m_nCloseWidth + m_nShadowWidth * 2 + m_nTextPadding * 3));
		m_tvTip.setPadding(m_nTextPadding, m_nTextPadding, m_nTextPadding, m_nTextPadding);
		// m_nTextSize is already converted to pixels, so the size is given in px to avoid scaling
		// it a second time.
		m_tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_nTextSize);
		m_tvTip.setTextColor(m_colorText);
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		m_panelContent.addView(m_tvTip, llp);
		
		// Both arrows are added now and show toggles which one is visible; with no layout rules
		// they sit at the wrapper's top-left until show sets their margins.
		m_arrowTop = getArrowView(true);
		rlp = new RelativeLayout.LayoutParams(m_nArrowWidth, m_nArrowHeight);
		m_panelTip.addView(m_arrowTop, rlp);
		
		m_arrowBottom = getArrowView(false);
		rlp = new RelativeLayout.LayoutParams(m_nArrowWidth, m_nArrowHeight);
		m_panelTip.addView(m_arrowBottom, rlp);
		
		// Any tap on the root starts the fade-out, and the dialog is dismissed only when that fade
		// ends.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopAnimation();
			}
		});
	}

	@Override
	protected void onDismiss(DialogInterface dialog) {
		if (m_listener != null)
			m_listener.onDismiss(dialog);
	}
	
	//初始化设置
	@SuppressWarnings("deprecation")
	private void initSetting()
	{
		m_colorMain = m_context.getResources().getColor(R.color.sys_bg);
		m_colorText = Color.WHITE;
		m_nArrowWidth = (int)CommonUtils.dpToPx(10);
		m_nArrowHeight = (int)CommonUtils.dpToPx(7);
		
		m_nScreenHeight = BaseApplication.getScreenHeight();
		m_nScreenWidth = BaseApplication.getScreenWidth();
		m_nStatusHeight = 0;
		// Looks up the system status bar height by name; if the id is not found, the height stays
		// 0 and show applies no vertical offset.
		int resourceId = BaseApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) //避免取不到状态栏高度
	    	m_nStatusHeight = BaseApplication.getInstance().getResources().getDimensionPixelSize(resourceId);

	    m_nShadowTop = (int)CommonUtils.dpToPx(2);
		m_nShadowWidth = (int)CommonUtils.dpToPx(3);
		m_nShadowBottom = (int)CommonUtils.dpToPx(4);
		m_nCloseWidth = (int)CommonUtils.dpToPx(20);
		m_fRadiusWidth = CommonUtils.dpToPx(4);
		m_nTextSize = (int)CommonUtils.dpToPx(16);
		m_nTextPadding = (int)CommonUtils.dpToPx(16);
	}
		
	//设置背景
	@SuppressWarnings("deprecation")
	private void setBackground(View view, Drawable background) {

		// setBackground exists from API 16; older versions use the deprecated
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}
	
	//开启动画
	private void startAnimation(int nShowHeight)
	{
		// The dialog is shown before the 300 ms fade-in, so the animation runs on a visible view.
		showDialog();
		
		m_nShowHeight = nShowHeight;
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		m_panelTip.startAnimation(animation);
	}

	//停止动画
	private void stopAnimation()
	{
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(200);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Dismissing only at the end of the 200 ms fade keeps the bubble on screen while
				// it fades out.
				dismissDialog();
			}
		});
		m_panelTip.startAnimation(animation);
	}
	
	//显示气泡
	public void show(Point point, String msg)
	{
		// A zero-size rectangle centred on the point, so the arrow points at it and top and bottom
		// both equal point.y.
		show(new Rect(point.x, point.y, point.x, point.y), msg);
	}

	public void show(View anchor, String msg)
	{
	    int[] loc_int = new int[2];
	    // Screen coordinates, the same space as m_nScreenWidth and the y offsets used in show.
	    anchor.getLocationOnScreen(loc_int);
	    
	    show(new Rect(loc_int[0], loc_int[1], loc_int[0] + anchor.getWidth(), loc_int[1] + anchor.getHeight()), msg);
	}
	
	//显示气泡
	public void show(Rect anchorRect, String msg)
	{
		final int anchorX = anchorRect.centerX();
		final int anchorY = anchorRect.centerY();
		
		m_tvTip.setText(msg);
		// Unspecified specs measure the bubble at its natural size for this text, limited only by
		// the text view's max width.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		m_panelShadow.measure(w, h);
		int nHeight = m_panelShadow.getMeasuredHeight();
		int nWidth = m_panelShadow.getMeasuredWidth();	//不限制宽度
		
		//考虑是否超出屏幕
		int nHalfWidth = nWidth / 2;
		int freeRight = m_nScreenWidth - nHalfWidth;
		int calcX = freeRight;
		if (anchorX <= freeRight)
			calcX = (anchorX < nHalfWidth) ? nHalfWidth : anchorX;
		
		//不限制气泡的显示大小, 并且根据实际需求判断位置显示上方还是下方
		int limitWidth = m_nShadowWidth + (int) m_fRadiusWidth + m_nArrowWidth / 2;
		int freeWidth = m_nScreenWidth - limitWidth;
		int anchorArrowX = anchorX;
		if (anchorArrowX > freeWidth)
			anchorArrowX = freeWidth;
		else if (anchorArrowX < limitWidth)
			anchorArrowX = limitWidth;
		
	    RelativeLayout.LayoutParams lpT = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
	            LayoutParams.WRAP_CONTENT);
	    RelativeLayout.LayoutParams lpA = new RelativeLayout.LayoutParams(m_nArrowWidth,
	            m_nArrowHeight);
	    RelativeLayout.LayoutParams lpS = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
	            LayoutParams.WRAP_CONTENT);
	    
		// The bubble goes below the anchor when the anchor's centre is in the upper half of the
		// area under the status bar, and above it otherwise.
		m_bIsTop = (anchorY < m_nStatusHeight + (m_nScreenHeight - m_nStatusHeight) / 2);
		int arrowHeight = 0;
		if (m_bIsTop)
		{
			m_arrowTop.setVisibility(View.VISIBLE);
			m_arrowBottom.setVisibility(View.GONE);
			
			//显示数据的箭头指向
			lpA.setMargins(anchorArrowX - calcX + nWidth / 2 - m_nArrowWidth / 2, 0, 0, 0);
			m_arrowTop.setLayoutParams(lpA);
			m_arrowTop.invalidate();
			
			//显示数据阴影考虑到箭头往上，阴影上部小，其他大，箭头图片在阴影区域内
			lpS.setMargins(0, m_nArrowHeight - m_nShadowTop, 0, 0);
			arrowHeight = m_nShadowTop;
			
			//显示数据位置从哪一个开始(的最上面), 考虑是否这大于屏幕最大右边
			int selfLeft = calcX - nWidth / 2;
			int selfRight = selfLeft + nWidth;
			int ovelX = selfRight - m_nScreenWidth;
			selfLeft = (ovelX > 0) ? (selfLeft - ovelX) : selfLeft;		//超过屏幕区域, 控制往左移
			
			//显示数据的弹窗在窗体所在的边，作为左Top
			lpT.setMargins(selfLeft, anchorRect.bottom - m_nStatusHeight, 0, 0);
		}
		else
		{
			m_arrowTop.setVisibility(View.GONE);
			m_arrowBottom.setVisibility(View.VISIBLE);
			
			//显示数据的箭头指向
			lpA.setMargins(anchorArrowX - calcX + nWidth / 2 - m_nArrowWidth / 2, nHeight - m_nShadowBottom, 0, 0);
			m_arrowBottom.setLayoutParams(lpA);
			m_arrowBottom.invalidate();

			//显示数据阴影考虑到箭头往下，阴影上部大，其他小，箭头图片在阴影区域内
			lpS.setMargins(0, 0, 0, 0);
			arrowHeight = m_nShadowBottom;
			
			//显示数据位置从哪一个开始(的最上面), 考虑是否这大于屏幕最大右边
			int selfLeft = calcX - nWidth / 2;
			int selfRight = selfLeft + nWidth;
			int ovelX = selfRight - m_nScreenWidth;
			selfLeft = (ovelX > 0) ? (selfLeft - ovelX) : selfLeft;		//超过屏幕区域, 控制往左移

			//显示数据的弹窗在窗体所在的边，作为左Top(所在窗体的左Top)
			lpT.setMargins(selfLeft, anchorRect.top - m_nStatusHeight - (m_nArrowHeight + nHeight - arrowHeight), 0, 0);
		}
		
		m_panelShadow.setLayoutParams(lpS);
		// Re-applies the same paddings set in initView before the wrapper is laid out again.
		m_panelShadow.setPadding(m_nShadowWidth, m_nShadowTop, m_nShadowWidth, m_nShadowBottom);
		m_panelShadow.invalidate();
		m_panelTip.setLayoutParams(lpT);
		m_panelTip.invalidate();
		
		// Passes the wrapper's total height, the same sum the above-anchor case uses for its
		// offset.
		startAnimation(nHeight + m_nArrowHeight - arrowHeight);
	    
	}
	
}
