/*
 * Builds a tooltip whose text and arrow position are fixed when it is constructed. A Placement
 * decides whether the arrow sits above or below the bubble, which way it points, and whether both
 * are aligned left, right or centered. buildLayout sets the gravity from the placement, then calls
 * addArrow and addBubble in the order that puts the arrow on the chosen side. Both methods read
 * the placement and textRes fields. The bubble is a rounded, filled text view drawn over a ring of
 * gradient corner and edge views, sized by an invisible copy of the same text. Those inner views
 * share the outer startColor and endColor.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Arrays;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.forex.R;

public class PositionedBubbleTip extends LinearLayout
{
	enum PositionedSide
	{
		Left, Top, Right, Bottom;
	}

	enum PositionedCorner
	{
		Left_Top, Right_Top, Left_Bottom, Right_Bottom;
	}

	/**
	 * TOP_* values put an up-pointing arrow above the bubble, and BOTTOM_* values put a
	 * down-pointing arrow below it. The suffix picks the horizontal gravity and the arrow's side
	 * inset.
	 */
	public static enum Placement
	{
		TOP_CENTER, TOP_LEFT, TOP_RIGHT, BOTTOM_CENTER, BOTTOM_LEFT, BOTTOM_RIGHT;
	}

	private Placement placement = Placement.TOP_CENTER;
	/**
	 * String resource id for the tip. It is set on both the visible text and its invisible sizing
	 * copy.
	 */
	private int textRes;
	private int createdAt = (int) System.currentTimeMillis();

	/**
	 * Translucent black used where the shadow meets the bubble and as the fill behind the sizing
	 * text. endColor is fully transparent, so every gradient fades to nothing.
	 */
	private int startColor = Color.parseColor("#4C000000");
	private int endColor = Color.parseColor("#00000000");

	/**
	 * Assigns textRes and placement before buildLayout, because building reads both. A null
	 * placement makes the switch in buildLayout throw NullPointerException.
	 */
	public PositionedBubbleTip(Context context, Placement placement, int textRes)
	{
		super(context);
		this.textRes = textRes;
		this.placement = placement;
		buildLayout(context);
	}

	private void buildLayout(Context context)
	{
		// Vertical orientation turns the call order below into top-to-bottom order. Each case adds
		// exactly one arrow and one bubble.
		setOrientation(LinearLayout.VERTICAL);

		// Bottom placements put the arrow below the bubble, top placements above it
		switch (placement)
		{
		// Gravity aligns arrow and bubble to the same side, so the 20 dp inset in addArrow is
		// measured from the edge the bubble is aligned to.
		case BOTTOM_LEFT:
			setGravity(Gravity.LEFT);
			addBubble(context);
			addArrow(context);
			break;
		case BOTTOM_RIGHT:
			setGravity(Gravity.RIGHT);
			addBubble(context);
			addArrow(context);
			break;
		case BOTTOM_CENTER:
			setGravity(Gravity.CENTER);
			addBubble(context);
			addArrow(context);
			break;
		case TOP_RIGHT:
			setGravity(Gravity.RIGHT);
			addArrow(context);
			addBubble(context);
			break;
		case TOP_CENTER:
			setGravity(Gravity.CENTER);
			addArrow(context);
			addBubble(context);
			break;
		case TOP_LEFT:
			setGravity(Gravity.LEFT);
			addArrow(context);
			addBubble(context);
			break;
		}
	}

	/**
	 * Reads placement to pick the drawable and the margins, then appends the arrow at the current
	 * end of this layout.
	 */
	private void addArrow(Context context)
	{
		final int arrowWidth = (int) CommonUtils.dpToPx(10);
		ImageView arrow = new ImageView(context);
		arrow.setAdjustViewBounds(true);
		// Any placement that is not TOP_*, including BOTTOM_CENTER, gets the down arrow.
		if (placement == Placement.TOP_CENTER || placement == Placement.TOP_LEFT || placement == Placement.TOP_RIGHT)
			arrow.setImageResource(R.drawable.pop_arrow_up);
		else
			arrow.setImageResource(R.drawable.pop_arrow_down);
		LayoutParams arrowParams = new LayoutParams(arrowWidth, LayoutParams.WRAP_CONTENT);
		// The centered placements keep zero side margins, so Gravity.CENTER alone
		// centers the arrow.
		switch (placement)
		{
		// Bottom placements take a top margin of -6 dp, which pulls the arrow up over the bottom
		// of the bubble wrapper above it. The LEFT and RIGHT variants also set a 20 dp side inset.
		case BOTTOM_LEFT:
			arrowParams.setMargins((int) CommonUtils.dpToPx(20), (int) -CommonUtils.dpToPx(6), 0, 0);
			break;
		case BOTTOM_RIGHT:
			arrowParams.setMargins(0, (int) -CommonUtils.dpToPx(6), (int) CommonUtils.dpToPx(20), 0);
			break;
		case BOTTOM_CENTER:
			arrowParams.setMargins(0, (int) -CommonUtils.dpToPx(6), 0, 0);
			break;
		// The arrow already sits above the bubble here, so only the side inset is needed.
		case TOP_RIGHT:
			arrowParams.setMargins(0, 0, (int) CommonUtils.dpToPx(20), 0);
			break;
		case TOP_LEFT:
			arrowParams.setMargins((int) CommonUtils.dpToPx(20), 0, 0, 0);
			break;
		}
		if (placement == Placement.BOTTOM_LEFT)
			;
		addView(arrow, arrowParams);
	}

	/**
	 * Builds the wrapper, shadow ring and visible text, then appends it to this layout. It runs
	 * once, before or after addArrow depending on placement.
	 */
	private void addBubble(Context context)
	{
		// Sizes go through CommonUtils.dpToPx and are truncated. cornerSize is both the shadow
		// thickness and the corner square side, and verticalPadding doubles as the text size in
		// pixels.
		final int cornerSize = (int) CommonUtils.dpToPx(3);
		final int cornerRadius = (int) CommonUtils.dpToPx(5);
		final int horizontalPadding = (int) CommonUtils.dpToPx(20);
		final int verticalPadding = (int) CommonUtils.dpToPx(15);
		final int paddingFromEdge = (int) CommonUtils.dpToPx(10);
		RelativeLayout tipWrapper = new RelativeLayout(context);
		// Padding of cornerSize on the left, right and bottom holds the shadow strips. With no top
		// padding, the top corner and edge views share y=0 with the text.
		tipWrapper.setPadding(cornerSize, 0, cornerSize, cornerSize);
		addView(tipWrapper, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		GradientDrawable textBackground = new GradientDrawable();
		// Pairs run top-left, top-right, bottom-right, bottom-left, so only the top corners of the
		// shadow fill are rounded.
		textBackground.setCornerRadii(new float[]
		{ cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 });
		textBackground.setColor(startColor);
		RelativeLayout.LayoutParams cornerParams = new RelativeLayout.LayoutParams(cornerSize, cornerSize);
		// Invisible copy of the tip text; it sizes the shadow frame drawn around the visible bubble
		FDTFontText tipText = new FDTFontText(context);
		// Uses the same text, size and padding as topTextView, so this hidden box and the visible
		// bubble measure alike and the ring fits the bubble.
		tipText.setText(textRes);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, verticalPadding);
		tipText.setTextColor(Color.TRANSPARENT);
		// The relative rules below read this id through getId(), so it must be assigned first. The
		// ids only need to be distinct among this wrapper's children.
		tipText.setId(R.id.portfolio_tip_tv_bg);
		tipText.setBackgroundDrawable(textBackground);

		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The left margin of cornerSize keeps the sizing box clear of the left corner and edge
		// column.
		textParams.setMargins(cornerSize, 0, 0, 0);
		tipText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		tipWrapper.addView(tipText, textParams);

		RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(cornerSize, cornerSize);
		// Has no rules, so it sits at the wrapper's top-left padding corner.
		PositionedCornerView lt = new PositionedCornerView(context, PositionedCorner.Left_Top);
		lt.setId(R.id.portfolio_tip_corner_lt);
		tipWrapper.addView(lt, ps);

		RelativeLayout.LayoutParams lbp = new RelativeLayout.LayoutParams(cornerSize, cornerSize);
		// BELOW and RIGHT_OF tipText pin the other three corners to the sizing box's bottom and
		// right sides.
		lbp.addRule(RelativeLayout.BELOW, tipText.getId());
		PositionedCornerView lbCorner = new PositionedCornerView(context, PositionedCorner.Left_Bottom);
		lbCorner.setId(R.id.portfolio_tip_corner_lb);
		tipWrapper.addView(lbCorner, lbp);

		RelativeLayout.LayoutParams rtp = new RelativeLayout.LayoutParams(cornerSize, cornerSize);
		rtp.addRule(RelativeLayout.RIGHT_OF, tipText.getId());
		PositionedCornerView rtCorner = new PositionedCornerView(context, PositionedCorner.Right_Top);
		rtCorner.setId(R.id.portfolio_tip_corner_rt);
		tipWrapper.addView(rtCorner, rtp);

		RelativeLayout.LayoutParams rbp = new RelativeLayout.LayoutParams(cornerSize, cornerSize);
		rbp.addRule(RelativeLayout.BELOW, tipText.getId());
		rbp.addRule(RelativeLayout.RIGHT_OF, tipText.getId());
		PositionedCornerView rbCorner = new PositionedCornerView(context, PositionedCorner.Right_Bottom);
		rbCorner.setId(R.id.portfolio_tip_corner_rb);
		tipWrapper.addView(rbCorner, rbp);

		// Each edge is cornerSize thick. Its long axis is set by the paired rules to the two
		// corners it joins, not by WRAP_CONTENT.
		RelativeLayout.LayoutParams pt = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, cornerSize);
		pt.addRule(RelativeLayout.RIGHT_OF, lt.getId());
		pt.addRule(RelativeLayout.LEFT_OF, rtCorner.getId());
		PositionedEdgeView ptEdge = new PositionedEdgeView(context, PositionedSide.Top);
		tipWrapper.addView(ptEdge, pt);

		RelativeLayout.LayoutParams pbp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, cornerSize);
		pbp.addRule(RelativeLayout.RIGHT_OF, lbCorner.getId());
		pbp.addRule(RelativeLayout.BELOW, tipText.getId());
		pbp.addRule(RelativeLayout.LEFT_OF, rbCorner.getId());
		PositionedEdgeView pbEdge = new PositionedEdgeView(context, PositionedSide.Bottom);
		tipWrapper.addView(pbEdge, pbp);

		// The side edges span vertically between the top and bottom corners. The right edge also
		// takes RIGHT_OF tipText to line up with the right corners.
		RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(cornerSize, LayoutParams.WRAP_CONTENT);
		plp.addRule(RelativeLayout.BELOW, lt.getId());
		plp.addRule(RelativeLayout.ABOVE, lbCorner.getId());
		PositionedEdgeView plEdge = new PositionedEdgeView(context, PositionedSide.Left);
		tipWrapper.addView(plEdge, plp);

		RelativeLayout.LayoutParams prp = new RelativeLayout.LayoutParams(cornerSize, LayoutParams.WRAP_CONTENT);
		prp.addRule(RelativeLayout.BELOW, rtCorner.getId());
		prp.addRule(RelativeLayout.ABOVE, rbCorner.getId());
		prp.addRule(RelativeLayout.RIGHT_OF, tipText.getId());
		PositionedEdgeView prEdge = new PositionedEdgeView(context, PositionedSide.Right);
		tipWrapper.addView(prEdge, prp);

		float[] radii = new float[8];
		// Equal radii round all four corners of the visible bubble, which is filled with the
		// sys_bg color resource behind white text.
		Arrays.fill(radii, cornerRadius);
		RoundRectShape rr = new RoundRectShape(radii, null, null);
		ShapeDrawable sd = new ShapeDrawable(rr);
		sd.getPaint().setColor(context.getResources().getColor(R.color.sys_bg));
		FDTFontText topTextView = new FDTFontText(context);
		topTextView.setText(textRes);
		topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, verticalPadding);
		topTextView.setTextColor(Color.WHITE);
		topTextView.setBackgroundDrawable(sd);

		RelativeLayout.LayoutParams topTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		topTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		topTextView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		// Added last, so the wrapper draws it above every shadow view.
		tipWrapper.addView(topTextView, topTextParams);
	}

	/**
	 * Paints a quarter-disc of shadow in a cornerSize square. Its radial gradient starts at
	 * startColor on the corner point touching the bubble and clamps to endColor at radius
	 * max(width, height).
	 */
	private class PositionedCornerView extends View
	{
		private Paint paint;
		private PositionedCorner corner;

		public PositionedCornerView(Context context, PositionedCorner corner)
		{
			super(context);
			this.corner = corner;
			paint = new Paint();
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			Shader shader;
			RectF circle;

			// Both the gradient and the circle center on the view corner nearest the bubble.
			// Example: a 6×6 px Right_Top view centers on (0,6) with radius 6. The point (6,0),
			// about 8.5 px away, is clamped to endColor, and (0,6) itself gets full startColor.
			switch (corner)
			{
			case Left_Bottom:
				shader = new RadialGradient(getWidth(), 0, Math.max(getWidth(), getHeight()), startColor, endColor, Shader.TileMode.CLAMP);
				circle = new RectF(0, 0 - getHeight(), getWidth() * 2, getHeight());
				break;

			case Left_Top:
				shader = new RadialGradient(getWidth(), getHeight(), Math.max(getWidth(), getHeight()), startColor, endColor, Shader.TileMode.CLAMP);
				circle = new RectF(0, 0, getWidth() * 2, getHeight() * 2);
				break;

			case Right_Top:
				shader = new RadialGradient(0, getHeight(), Math.max(getWidth(), getHeight()), startColor, endColor, Shader.TileMode.CLAMP);
				circle = new RectF(0 - getWidth(), 0, getWidth(), getHeight() * 2);
				break;

			// Right_Bottom takes this default and centers on (0,0).
			default:
				shader = new RadialGradient(0, 0, Math.max(getWidth(), getHeight()), startColor, endColor, Shader.TileMode.CLAMP);
				circle = new RectF(0 - getWidth(), 0 - getHeight(), getWidth(), getHeight());
				break;
			}

			paint.setShader(shader);
			canvas.drawCircle(circle.centerX(), circle.centerY(), Math.max(getWidth(), getHeight()), paint);
		}
	}

	/**
	 * Fills its rectangle with a linear gradient across its short axis, darkest on the side
	 * touching the bubble.
	 */
	private class PositionedEdgeView extends View
	{
		private Paint paint;
		private PositionedSide side;

		public PositionedEdgeView(Context context, PositionedSide side)
		{
			super(context);
			this.side = side;
			paint = new Paint();
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			Shader shader;

			// Each gradient starts on the inner side: Left from x=width, Top from y=height, Right
			// from x=0. Bottom takes the default, from y=0 down to the height.
			switch (side)
			{
			case Left:
				shader = new LinearGradient(getWidth(), 0, 0, 0, startColor, endColor, Shader.TileMode.CLAMP);
				break;

			case Top:
				shader = new LinearGradient(0, getHeight(), 0, 0, startColor, endColor, Shader.TileMode.CLAMP);
				break;

			case Right:
				shader = new LinearGradient(0, 0, getWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP);
				break;

			default:
				shader = new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
				break;
			}
			paint.setShader(shader);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
	}
}
