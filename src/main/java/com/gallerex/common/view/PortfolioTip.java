/*
 * Builds a tooltip entirely in code, with an upward arrow image centred above a text bubble that
 * has a soft shadow frame. initViews runs from every constructor and builds the whole hierarchy
 * once. A copy of the label with transparent text and a translucent background sets the bounds.
 * RelativeLayout rules place four corner views and four edge views around those bounds, and each
 * of them paints a gradient from startColor to endColor. A second, opaque copy of the label with
 * white text is added last, so it draws over the frame.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.forex.R;

public class PortfolioTip extends LinearLayout {

    /**
     * The inner corner and edge views are non-static inner classes and read these two fields of
     * the enclosing tip. startColor is black with alpha 0x4C and is the dark end placed against
     * the text box. endColor is fully transparent and is the outer end of every gradient.
     */
    private int startColor = Color.parseColor("#4C000000");
    private int endColor = Color.parseColor("#00000000");

    /**
     * Each constructor builds the same children; attrs and defStyle reach only the superclass and
     * have no effect on the content.
     */
    public PortfolioTip(Context context) {
        super(context);
        initViews(context);
    }

    public PortfolioTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PortfolioTip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Each size is converted from dp once and cast to int, which drops any fraction. corner is
        // both the frame thickness and the container padding, so the frame pieces fit inside that
        // padded band.
        final int arrow_width = (int) CommonUtils.dpToPx(10);
        final int corner = (int) CommonUtils.dpToPx(3);
        final int round_corner = (int) CommonUtils.dpToPx(5);
        final int padding_x = (int) CommonUtils.dpToPx(20);
        final int padding_y = (int) CommonUtils.dpToPx(15);

        // set base layout
        setGravity(Gravity.CENTER);
        // Vertical stacking with centred gravity puts the arrow horizontally centred above the
        // bubble.
        setOrientation(LinearLayout.VERTICAL);

        // add upside cone
        ImageView cone = new ImageView(context);
        // The width is fixed and the height wraps, so adjustViewBounds lets the height follow the
        // drawable's aspect ratio.
        cone.setAdjustViewBounds(true);
        cone.setImageResource(R.drawable.pop_arrow_up);
        LinearLayout.LayoutParams para_cone = new LinearLayout.LayoutParams(
                arrow_width,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        this.addView(cone, para_cone);

        // add base background layout
        RelativeLayout rl = new RelativeLayout(context);
        // Only the left, right and bottom get padding, which makes room for the side and bottom
        // frame pieces. The top gets none, so the top corners and the top edge start on the same
        // row as the text box.
        rl.setPadding(corner, 0, corner, corner);
        LinearLayout.LayoutParams para_rl = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        this.addView(rl, para_rl);

        // gradient
        GradientDrawable gradient = new GradientDrawable();
        // Radii come in x,y pairs clockwise from the top-left, so only the two top corners are
        // rounded; the bottom ones stay square.
        gradient.setCornerRadii(
                new float[]{round_corner, round_corner, round_corner, round_corner,
                        0, 0, 0, 0});
        gradient.setColor(startColor);

        // tip textview
        RelativeLayout.LayoutParams para_tv = new RelativeLayout.LayoutParams(
                corner, corner
        );
        // This sizing copy carries the same string, font, size and padding as shadow_tv, so both
        // measure alike; only its translucent background shows. Every frame rule refers to its id,
        // so the frame follows its bounds, and any change here must be mirrored in shadow_tv.
        FDTFontText tv = new FDTFontText(context);
        tv.setFontType(FDTFontText.FONT_TYPE.NORMAL);
        tv.setText(R.string.multiple_portfolio_tip);
        // The text size, in pixels, is the same number as the vertical padding.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding_y);
        tv.setTextColor(Color.TRANSPARENT);
        tv.setId(R.id.portfolio_tip_tv_bg);
        tv.setBackgroundDrawable(gradient);
        RelativeLayout.LayoutParams tv_lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        tv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The left margin equals the frame thickness, which is the width of the left column of
        // corner and edge pieces.
        tv_lp.setMargins(corner, 0, 0, 0);
        tv.setPadding(padding_x, padding_y, padding_x, padding_y);
        rl.addView(tv, tv_lp);
        // corners
        // left top
        RelativeLayout.LayoutParams para_corneri = new RelativeLayout.LayoutParams(
                corner, corner
        );
        // The top-left corner has no rules, so it sits at the container's top-left inside the
        // padding. It needs an id because the top and left edges are positioned against it.
        final PortfolioTipCornerView corneri = new PortfolioTipCornerView(context, PortfolioTipCorner.Left_Top);
        corneri.setId(R.id.portfolio_tip_corner_lt);
        rl.addView(corneri, para_corneri);
        // left bottom
        final PortfolioTipCornerView cornerii = new PortfolioTipCornerView(context, PortfolioTipCorner.Left_Bottom);
        RelativeLayout.LayoutParams para_cornerii = new RelativeLayout.LayoutParams(
                corner, corner
        );
        // BELOW the text box puts this corner in the band under the box, on the left.
        para_cornerii.addRule(RelativeLayout.BELOW, tv.getId());
        cornerii.setId(R.id.portfolio_tip_corner_lb);
        rl.addView(cornerii, para_cornerii);
        //right top
        final PortfolioTipCornerView cornerl = new PortfolioTipCornerView(context, PortfolioTipCorner.Right_Top);
        RelativeLayout.LayoutParams para_cornerl = new RelativeLayout.LayoutParams(
                corner, corner
        );
        // RIGHT_OF with no vertical rule places this corner just right of the box, on the top row.
        para_cornerl.addRule(RelativeLayout.RIGHT_OF, tv.getId());
        cornerl.setId(R.id.portfolio_tip_corner_rt);
        rl.addView(cornerl, para_cornerl);
        // right bottom
        final PortfolioTipCornerView cornell = new PortfolioTipCornerView(context, PortfolioTipCorner.Right_Bottom);
        RelativeLayout.LayoutParams para_cornell = new RelativeLayout.LayoutParams(
                corner, corner
        );
        para_cornell.addRule(RelativeLayout.BELOW, tv.getId());
        // Both rules together put this corner diagonally off the box's bottom-right corner, which
        // closes the frame.
        para_cornell.addRule(RelativeLayout.RIGHT_OF, tv.getId());
        cornell.setId(R.id.portfolio_tip_corner_rb);
        rl.addView(cornell, para_cornell);

        // edges
        // top
        final PortfolioTipEdgeView edgei = new PortfolioTipEdgeView(context, PortfolioTipSide.Top);
        RelativeLayout.LayoutParams para_edgei = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, corner
        );
        // Pinning both sides between the top corners makes the width follow the text box, while
        // the height is the frame thickness. No rule refers to an edge, so edges get no ids.
        para_edgei.addRule(RelativeLayout.RIGHT_OF, corneri.getId());
        para_edgei.addRule(RelativeLayout.LEFT_OF, cornerl.getId());
        rl.addView(edgei, para_edgei);
        // bottom
        final PortfolioTipEdgeView edgeii = new PortfolioTipEdgeView(context, PortfolioTipSide.Bottom);
        RelativeLayout.LayoutParams para_edgeii = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, corner
        );
        para_edgeii.addRule(RelativeLayout.RIGHT_OF, cornerii.getId());
        para_edgeii.addRule(RelativeLayout.LEFT_OF, cornell.getId());
        // This is the same horizontal pinning between the bottom corners, placed in the band under
        // the box.
        para_edgeii.addRule(RelativeLayout.BELOW, tv.getId());
        rl.addView(edgeii, para_edgeii);
        // left
        final PortfolioTipEdgeView edgeiii = new PortfolioTipEdgeView(context, PortfolioTipSide.Left);
        RelativeLayout.LayoutParams para_edgeiii = new RelativeLayout.LayoutParams(
                corner, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        para_edgeiii.addRule(RelativeLayout.BELOW, corneri.getId());
        // The left edge fills the gap between the left corners, so its height is the box height
        // minus one corner.
        para_edgeiii.addRule(RelativeLayout.ABOVE, cornerii.getId());
        rl.addView(edgeiii, para_edgeiii);
        // right
        final PortfolioTipEdgeView edgeiiii = new PortfolioTipEdgeView(context, PortfolioTipSide.Right);
        RelativeLayout.LayoutParams para_edgeiiii = new RelativeLayout.LayoutParams(
                corner, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        para_edgeiiii.addRule(RelativeLayout.BELOW, cornerl.getId());
        para_edgeiiii.addRule(RelativeLayout.ABOVE, cornell.getId());
        // The right edge spans between the right corners and, like them, sits just right of the
        // box.
        para_edgeiiii.addRule(RelativeLayout.RIGHT_OF, tv.getId());
        rl.addView(edgeiiii, para_edgeiiii);


        // visible tip drawn on top of the shadow
        float[] shadow_outter = {round_corner, round_corner, round_corner, round_corner, round_corner, round_corner, round_corner, round_corner};
        RoundRectShape shapes = new RoundRectShape(shadow_outter, null, null);
        ShapeDrawable shadow = new ShapeDrawable(shapes);
        shadow.getPaint().setColor(context.getResources().getColor(R.color.sys_bg));

        FDTFontText shadow_tv = new FDTFontText(context);
        shadow_tv.setFontType(FDTFontText.FONT_TYPE.NORMAL);
        shadow_tv.setText(R.string.multiple_portfolio_tip);
        shadow_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding_y);
        // White text on the opaque background. The view is added after the frame, so
        // RelativeLayout draws it on top.
        shadow_tv.setTextColor(Color.WHITE);
        shadow_tv.setBackgroundDrawable(shadow);

        RelativeLayout.LayoutParams tv_shadowlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // There is no vertical rule, so it starts at the container's top, the same as the sizing
        // copy.
        tv_shadowlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        shadow_tv.setPadding(padding_x, padding_y, padding_x, padding_y);
        rl.addView(shadow_tv, tv_shadowlp);
    }

    /**
     * Draws the shadow piece for one frame corner. The circle is clipped to this small view, so
     * only a quarter of it shows.
     */
    private class PortfolioTipCornerView extends View {

        private PortfolioTipCorner position;
        /**
         * One Paint per view; only its shader is replaced on each draw.
         */
        private Paint paint;

        public PortfolioTipCornerView(Context context, PortfolioTipCorner pos) {
            super(context);
            this.position = pos;
            paint = new Paint();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            RadialGradient gradient;
            final RectF oval;
            // Each case centres the gradient on the corner of the view that touches the text box,
            // with radius max(width, height). The result is dark at that inner corner and
            // transparent at the radius. For a 6×6 Left_Top view the centre is (6,6), the oval box
            // is (0,0,12,12) and the radius is 6.
            switch (position) {
                case Left_Top:
                    gradient = new RadialGradient(getWidth(), getHeight(),
                            Math.max(getWidth(), getHeight()),
                            startColor, endColor, Shader.TileMode.CLAMP);
                    oval = new RectF(0, 0, getWidth() * 2, getHeight() * 2);
                    break;
                case Right_Top:
                    gradient = new RadialGradient(0, getHeight(),
                            Math.max(getWidth(), getHeight()),
                            startColor, endColor, Shader.TileMode.CLAMP);
                    oval = new RectF(0 - getWidth(), 0, getWidth(), getHeight() * 2);
                    break;
                case Left_Bottom:
                    gradient = new RadialGradient(getWidth(), 0,
                            Math.max(getWidth(), getHeight()),
                            startColor, endColor, Shader.TileMode.CLAMP);
                    oval = new RectF(0, 0 - getHeight(), getWidth() * 2, getHeight());;
                    break;
                case Right_Bottom:
                // Grouping default with Right_Bottom keeps gradient and oval definitely assigned
                // for the compiler.
                default:
                    gradient = new RadialGradient(0, 0,
                            Math.max(getWidth(), getHeight()),
                            startColor, endColor, Shader.TileMode.CLAMP);
                    oval = new RectF(0 - getWidth(), 0 - getHeight(), getWidth(), getHeight());;
                    break;
            }

            paint.setShader(gradient);
            // The oval only supplies the circle's centre; it is a 2w×2h box around the gradient
            // centre, so centerX and centerY equal that point.
            canvas.drawCircle(oval.centerX(), oval.centerY(), Math.max(getWidth(), getHeight()), paint);
        }
    }

    /**
     * Draws a straight shadow strip for one side. Its gradient runs across the strip's thickness,
     * from the edge that touches the text box outward.
     */
    private class PortfolioTipEdgeView extends View {
        private PortfolioTipSide side;

        private Paint paint;

        public PortfolioTipEdgeView(Context context, PortfolioTipSide pos) {
            super(context);
            this.side = pos;
            paint = new Paint();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            LinearGradient gradient;


            // The start and end points set the direction. Left runs from x = width to 0 and Top
            // from y = height to 0, so their inner edges are darkest. Right and Bottom start at 0,
            // which is their inner edge.
            switch (side) {
                case Left:
                    gradient = new LinearGradient(getWidth(), 0, 0, 0, startColor, endColor, Shader.TileMode.CLAMP);
                    break;
                case Right:
                    gradient = new LinearGradient(0, 0, getWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP);
                    break;
                case Top:
                    gradient = new LinearGradient(0, getHeight(), 0, 0, startColor, endColor, Shader.TileMode.CLAMP);
                    break;
                case Bottom:
                // The default keeps gradient definitely assigned before it is used below.
                default:
                    gradient = new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
            }

            paint.setShader(gradient);
            // Fills the whole strip; all of the shading comes from the shader.
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    /**
     * Tells a corner view which corner it shades, which picks the gradient centre in onDraw.
     */
    enum PortfolioTipCorner {Left_Top, Right_Top, Left_Bottom, Right_Bottom}

    /**
     * Tells an edge view which side it shades, which picks the gradient direction in onDraw.
     */
    enum PortfolioTipSide {Left, Top, Right, Bottom}

}
