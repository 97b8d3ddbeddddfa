/*
 * Builds a tip bubble: an upward arrow image above a rounded text box with a soft drop shadow. The
 * constructors set the two shared colors, then call setupViews, which stacks the arrow over a
 * RelativeLayout. Inside it, a transparent-text copy of the tip forms the shadow body, and
 * CornerView and EdgeView pieces ring it with gradients fading from shadowColor to
 * transparentColor. The visible white-text copy is added last so it draws on top. Both inner view
 * types read the outer colors when they draw.
 */
package com.gallerex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.forex.R;

public class ProfileUpTipView extends LinearLayout {
	/**
	 * Picks which shadow corner a CornerView paints; the gradient centre sits on the view's corner
	 * that faces the text box.
	 */
	enum Corner {
		Left_Top, Right_Top, Left_Bottom, Right_Bottom
	}

	/**
	 * Picks which shadow strip an EdgeView paints; the gradient starts on the side touching the
	 * text box and fades outward.
	 */
	enum Side {
		Left, Top, Right, Bottom;
	}

	/**
	 * Paints a quarter-circle of shadow into a small square, darkest at the corner nearest the
	 * box.
	 */
	private class CornerView extends View {
		private Corner position;
		private Paint paint;

		public CornerView(Context _context, Corner _position) {
			super(_context);
			position = _position;
			paint = new Paint();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			RadialGradient g;
			RectF oval = null;

			switch (position) {
			case Left_Top:
				// The oval is twice the view's size and placed so its centre lands on the view's
				// bottom-right corner; for a 6x6 px view it is (0,0,12,12) with centre (6,6), so
				// only the circle's top-left quarter falls inside the view.
				oval = new RectF(0, 0, getWidth() * 2, getHeight() * 2);
				// A radius of max(width, height) makes the fade reach transparent at the view's
				// far edges when the view is square.
				g = new RadialGradient(getWidth(), getHeight(), Math.max(getWidth(), getHeight()), shadowColor, transparentColor, Shader.TileMode.CLAMP);
				break;

			case Right_Top:
				// The centre lands on the bottom-left corner (0, height), so the visible quarter
				// is the top-right one.
				oval = new RectF(0 - getWidth(), 0, getWidth(), getHeight() * 2);
				g = new RadialGradient(0, getHeight(), Math.max(getWidth(), getHeight()), shadowColor, transparentColor, Shader.TileMode.CLAMP);
				break;

			case Left_Bottom:
				oval = new RectF(0, 0 - getHeight(), getWidth() * 2, getHeight());
				g = new RadialGradient(getWidth(), 0, Math.max(getWidth(), getHeight()), shadowColor, transparentColor, Shader.TileMode.CLAMP);
				break;

			case Right_Bottom:
			// Sharing this branch with default makes sure g and oval are always assigned before
			// use.
			default:
				oval = new RectF(0 - getWidth(), 0 - getHeight(), getWidth(), getHeight());
				g = new RadialGradient(0, 0, Math.max(getWidth(), getHeight()), shadowColor, transparentColor, Shader.TileMode.CLAMP);
				break;
			}
			paint.setShader(g);
			// The circle uses the same centre and radius as the gradient, and the canvas clips it
			// to the view, leaving one shaded quarter.
			canvas.drawCircle(oval.centerX(), oval.centerY(), Math.max(getWidth(), getHeight()), paint);
		}
	}

	private class EdgeView extends View {
		private Side side;
		private Paint paint;

		public EdgeView(Context _context, Side _side) {
			super(_context);
			side = _side;
			paint = new Paint();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			LinearGradient g;
			float x1, x2, y1, y2;
			switch (side) {
			case Left:
				// The gradient runs from x = width, the side next to the box, to x = 0, so the
				// strip is darkest against the box.
				x1 = getWidth();
				x2 = 0;
				y1 = 0;
				y2 = 0;
				break;
			case Top:
				x1 = 0;
				x2 = 0;
				y1 = getHeight();
				y2 = 0;
				break;
			case Right:
				x1 = 0;
				x2 = getWidth();
				y1 = 0;
				y2 = 0;
				break;
			case Bottom:
			default:
				x1 = 0;
				x2 = 0;
				y1 = 0;
				y2 = getHeight();
				break;
			}
			g = new LinearGradient(x1, y1, x2, y2, shadowColor, transparentColor, android.graphics.Shader.TileMode.CLAMP);
			paint.setShader(g);
			// The whole strip is filled, and the shader alone supplies the fade.
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
	}

	/**
	 * Both inner view types read these fields in onDraw.
	 */
	private int shadowColor;
	private int transparentColor;

	public ProfileUpTipView(Context context) {
		super(context);
		// Colors must be set before setupViews, because it also uses shadowColor for the shadow
		// body's background.
		shadowColor = Color.parseColor("#4C000000");
		transparentColor = Color.parseColor("#00000000");
		setupViews(context);
	}

	public ProfileUpTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowColor = Color.parseColor("#4C000000");
		transparentColor = Color.parseColor("#00000000");
		setupViews(context);
	}

	public ProfileUpTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		shadowColor = Color.parseColor("#4C000000");
		transparentColor = Color.parseColor("#00000000");
		setupViews(context);
	}

	private void setupViews(Context context) {
		// space is the shadow thickness: every corner and edge piece is this thick, and the
		// container pads by it.
		int space = (int) CommonUtils.dpToPx(3);
		int corner = (int) CommonUtils.dpToPx(5);
		int pad = (int) CommonUtils.dpToPx(20);
		// p serves as both the text size and the vertical padding, in px.
		int p = (int) CommonUtils.dpToPx(15);
		int arrowWidth = (int) CommonUtils.dpToPx(10);

		setGravity(Gravity.CENTER);
		setOrientation(VERTICAL);

		ImageView arrow = new ImageView(context);
		arrow.setAdjustViewBounds(true);
		arrow.setImageResource(R.drawable.pop_arrow_up);
		// The arrow has a fixed width; setAdjustViewBounds lets its wrapped height follow the
		// image's aspect ratio.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(arrowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(arrow, params);

		// draw background
		RelativeLayout relativeLayout = new RelativeLayout(context);
		// There is no top padding, so the container gives the shadow extra room only on the left,
		// right and bottom.
		relativeLayout.setPadding(space, 0, space, space);
		addView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		/* shadow */

		// create text background
		GradientDrawable bgGradientDrawable = new GradientDrawable();
		// Radius pairs run top-left, top-right, bottom-right, bottom-left, so only the top two
		// corners are rounded.
		bgGradientDrawable.setCornerRadii(new float[] { corner, corner, corner, corner, 0, 0, 0, 0 });
		bgGradientDrawable.setColor(shadowColor);

		RelativeLayout.LayoutParams relParms = new RelativeLayout.LayoutParams(space, space);

		// text background
		FDTFontText v2 = new FDTFontText(context);
		// Transparent text with the same size and padding as the visible label makes this view
		// measure the same as it. Its painted background becomes the shadow body, and its id
		// anchors the ring of corners and edges.
		v2.setText(R.string.fuel_popup_tip);
		v2.setTextSize(TypedValue.COMPLEX_UNIT_PX, p);
		v2.setTextColor(Color.TRANSPARENT);
		v2.setId(R.id.portfolio_tip_tv_bg);
		v2.setBackgroundDrawable(bgGradientDrawable);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rParams.setMargins(space, 0, 0, 0);
		v2.setPadding(pad, p, pad, p);
		relativeLayout.addView(v2, rParams);

		// corner lt
		CornerView cornerLT = new CornerView(context, Corner.Left_Top);
		// Ids are needed because the other pieces' RelativeLayout rules refer to these views by
		// id.
		cornerLT.setId(R.id.portfolio_tip_corner_lt);
		// relParms carries no rules, so this corner sits at the container's top-left.
		relativeLayout.addView(cornerLT, relParms);

		// corner lb
		CornerView cornerLB = new CornerView(context, Corner.Left_Bottom);
		RelativeLayout.LayoutParams relParamsCornerLB = new RelativeLayout.LayoutParams(space, space);
		relParamsCornerLB.addRule(RelativeLayout.BELOW, v2.getId());
		cornerLB.setId(R.id.portfolio_tip_corner_lb);
		relativeLayout.addView(cornerLB, relParamsCornerLB);

		// corner rt
		CornerView cornerRT = new CornerView(context, Corner.Right_Top);
		RelativeLayout.LayoutParams relParamsCornerRT = new RelativeLayout.LayoutParams(space, space);
		relParamsCornerRT.addRule(RelativeLayout.RIGHT_OF, v2.getId());
		cornerRT.setId(R.id.portfolio_tip_corner_rt);
		relativeLayout.addView(cornerRT, relParamsCornerRT);

		// corner rb
		CornerView cornerRB = new CornerView(context, Corner.Right_Bottom);
		RelativeLayout.LayoutParams relParamsCornerRB = new RelativeLayout.LayoutParams(space, space);
		relParamsCornerRB.addRule(RelativeLayout.BELOW, v2.getId());
		// Combining both rules places this corner diagonally off the shadow body's bottom-right.
		relParamsCornerRB.addRule(RelativeLayout.RIGHT_OF, v2.getId());
		cornerRB.setId(R.id.portfolio_tip_corner_rb);
		relativeLayout.addView(cornerRB, relParamsCornerRB);

		// edge top
		EdgeView edge = new EdgeView(context, Side.Top);
		// The wrap width is overridden by the RIGHT_OF and LEFT_OF rules, which stretch the strip
		// between the two top corners.
		RelativeLayout.LayoutParams relParamsEdgeTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, space);
		relParamsEdgeTop.addRule(RelativeLayout.RIGHT_OF, cornerLT.getId());
		relParamsEdgeTop.addRule(RelativeLayout.LEFT_OF, cornerRT.getId());
		relativeLayout.addView(edge, relParamsEdgeTop);

		// edge bottom
		edge = new EdgeView(context, Side.Bottom);
		// -2 is WRAP_CONTENT; as with the top strip, the rules stretch it between the bottom
		// corners.
		RelativeLayout.LayoutParams relParamsEdgeBottom = new RelativeLayout.LayoutParams(-2, space);
		relParamsEdgeBottom.addRule(RelativeLayout.RIGHT_OF, cornerLB.getId());
		relParamsEdgeBottom.addRule(RelativeLayout.LEFT_OF, cornerRB.getId());
		relParamsEdgeBottom.addRule(RelativeLayout.BELOW, v2.getId());
		relativeLayout.addView(edge, relParamsEdgeBottom);

		// edge left
		edge = new EdgeView(context, Side.Left);
		// The height is stretched by the BELOW and ABOVE rules to span between the left corners.
		RelativeLayout.LayoutParams relParamsEdgeLeft = new RelativeLayout.LayoutParams(space, -2);
		relParamsEdgeLeft.addRule(RelativeLayout.BELOW, cornerLT.getId());
		relParamsEdgeLeft.addRule(RelativeLayout.ABOVE, cornerLB.getId());
		relativeLayout.addView(edge, relParamsEdgeLeft);

		// edge right
		edge = new EdgeView(context, Side.Right);
		RelativeLayout.LayoutParams relParamsEdgeRight = new RelativeLayout.LayoutParams(space, -2);
		relParamsEdgeRight.addRule(RelativeLayout.BELOW, cornerRT.getId());
		relParamsEdgeRight.addRule(RelativeLayout.ABOVE, cornerRB.getId());
		relParamsEdgeRight.addRule(RelativeLayout.RIGHT_OF, v2.getId());
		relativeLayout.addView(edge, relParamsEdgeRight);

		// create text background
		RoundRectShape rrShape = new RoundRectShape(new float[] { corner, corner, corner, corner, corner, corner, corner, corner }, null, null);
		ShapeDrawable rrShapeDrawable = new ShapeDrawable(rrShape);
		rrShapeDrawable.getPaint().setColor(context.getResources().getColor(R.color.fuel_pop_bg));

		// text
		FDTFontText v = new FDTFontText(context);
		v.setText(R.string.fuel_popup_tip);
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, p);
		v.setTextColor(Color.WHITE);
		v.setBackgroundDrawable(rrShapeDrawable);
		rParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		v.setPadding(pad, p, pad, p);
		// Added last so it draws over every shadow piece; it shares v2's text, size and padding so
		// the two line up in size.
		relativeLayout.addView(v, rParams);
	}

}
