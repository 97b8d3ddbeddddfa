/*
 * Builds a tooltip in code, with a text bubble that has a soft shadow frame and a downward arrow
 * image added below it. initViews runs from every constructor and builds the whole hierarchy once.
 * A transparent-text copy of the label fixes the bounds, and corner and edge views laid out around
 * it paint gradients from startColor to endColor. An opaque copy of the label with white text is
 * drawn on top. The arrow is added last and pulled upward so it meets the bubble.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.forex.R;

public class ProfileDownTipView extends LinearLayout {

    /**
     * The inner views read these fields of the enclosing instance. startColor, black with alpha
     * 0x4C, lies against the text box; endColor, fully transparent, is the outer end of each
     * gradient.
     */
    private int startColor = Color.parseColor("#4C000000");
    private int endColor = Color.parseColor("#00000000");

    /**
     * Each constructor builds the same children; attrs and defStyle affect only the superclass.
     */
    public ProfileDownTipView(Context context) {
        super(context);
        initViews(context);
    }

    public ProfileDownTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ProfileDownTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Each dp size is cast to int, which drops any fraction. corner serves as the frame
        // thickness, the container padding and, doubled, the arrow's upward pull.
        final int arrow_width = (int) CommonUtils.dpToPx(10);
        final int corner = (int) CommonUtils.dpToPx(3);
        final int round_corner = (int) CommonUtils.dpToPx(5);
        final int padding_x = (int) CommonUtils.dpToPx(20);
        final int padding_y = (int) CommonUtils.dpToPx(15);

        // set base layout
        setOrientation(LinearLayout.VERTICAL);

        // add base background layout
        RelativeLayout rl = new RelativeLayout(context);
        // The left, right and bottom padding holds the outer frame pieces. The top gets none, so
        // the top pieces share the text box's top row.
        rl.setPadding(corner, 0, corner, corner);

        LinearLayout.LayoutParams para_rl = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        this.addView(rl, para_rl);

        GradientDrawable gradient = new GradientDrawable();

        // Only the top-left and top-right radius pairs are non-zero, so the bottom corners stay
        // square.
        gradient.setCornerRadii(
                new float[]{round_corner, round_corner, round_corner, round_corner,
                        0, 0, 0, 0});
        gradient.setColor(startColor);

        // tip textview
        RelativeLayout.LayoutParams para_tv = new RelativeLayout.LayoutParams(
                corner, corner
        );
        // This sizing copy shares its string, size and padding with shadow_tv, and neither copy
        // sets a font type, so both measure alike. Its text is transparent and only the
        // translucent background shows. The frame rules use its id, so any change here must be
        // copied to shadow_tv.
        FDTFontText tv = new FDTFontText(context);
        tv.setText(R.string.fuel_popup_find_your_coins);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding_y);
        tv.setTextColor(Color.TRANSPARENT);
        tv.setId(R.id.portfolio_tip_tv_bg);
        tv.setBackgroundDrawable(gradient);
        RelativeLayout.LayoutParams tv_lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The left margin leaves room for the left column of frame pieces, which are one corner
        // wide.
        tv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_lp.setMargins(corner, 0, 0, 0);
        tv.setPadding(padding_x, padding_y, padding_x, padding_y);
        rl.addView(tv, tv_lp);
        // corners
        // left top
        RelativeLayout.LayoutParams para_corneri = new RelativeLayout.LayoutParams(
                corner, corner
        );
        // The top-left corner has no rules and sits at the padded top-left. The top and left edges
        // are positioned against its id.
        final PortfolioTipCornerView corneri = new PortfolioTipCornerView(context, PortfolioTipCorner.Left_Top);
        corneri.setId(R.id.portfolio_tip_corner_lt);
        rl.addView(corneri, para_corneri);
        // left bottom
        final PortfolioTipCornerView cornerii = new PortfolioTipCornerView(context, PortfolioTipCorner.Left_Bottom);
        RelativeLayout.LayoutParams para_cornerii = new RelativeLayout.LayoutParams(
                corner, corner
        );
        // This corner sits under the box, on the left.
        para_cornerii.addRule(RelativeLayout.BELOW, tv.getId());
        cornerii.setId(R.id.portfolio_tip_corner_lb);
        rl.addView(cornerii, para_cornerii);
        //right top
        final PortfolioTipCornerView cornerl = new PortfolioTipCornerView(context, PortfolioTipCorner.Right_Top);
        RelativeLayout.LayoutParams para_cornerl = new RelativeLayout.LayoutParams(
                corner, corner
        );
        // This corner sits right of the box, on the top row.
        para_cornerl.addRule(RelativeLayout.RIGHT_OF, tv.getId());
        cornerl.setId(R.id.portfolio_tip_corner_rt);
        rl.addView(cornerl, para_cornerl);
        // right bottom
        final PortfolioTipCornerView cornell = new PortfolioTipCornerView(context, PortfolioTipCorner.Right_Bottom);
        RelativeLayout.LayoutParams para_cornell = new RelativeLayout.LayoutParams(
                corner, corner
        );
        para_cornell.addRule(RelativeLayout.BELOW, tv.getId());
        // With both rules the corner sits diagonally off the box's bottom-right corner.
        para_cornell.addRule(RelativeLayout.RIGHT_OF, tv.getId());
        cornell.setId(R.id.portfolio_tip_corner_rb);
        rl.addView(cornell, para_cornell);

        // edges
        // top
        final PortfolioTipEdgeView edgei = new PortfolioTipEdgeView(context, PortfolioTipSide.Top);
        RelativeLayout.LayoutParams para_edgei = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, corner
        );
        // Pinned between the top corners, so its width tracks the box and its height is corner.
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
        // The bottom strip is pinned between the bottom corners, in the band under the box.
        para_edgeii.addRule(RelativeLayout.BELOW, tv.getId());
        rl.addView(edgeii, para_edgeii);
        // left
        final PortfolioTipEdgeView edgeiii = new PortfolioTipEdgeView(context, PortfolioTipSide.Left);
        RelativeLayout.LayoutParams para_edgeiii = new RelativeLayout.LayoutParams(
                corner, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        para_edgeiii.addRule(RelativeLayout.BELOW, corneri.getId());
        // The left strip spans from under the top-left corner to the bottom-left corner, which is
        // the box height minus one corner.
        para_edgeiii.addRule(RelativeLayout.ABOVE, cornerii.getId());
        rl.addView(edgeiii, para_edgeiii);
        // right
        final PortfolioTipEdgeView edgeiiii = new PortfolioTipEdgeView(context, PortfolioTipSide.Right);
        RelativeLayout.LayoutParams para_edgeiiii = new RelativeLayout.LayoutParams(
                corner, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        para_edgeiiii.addRule(RelativeLayout.BELOW, cornerl.getId());
        para_edgeiiii.addRule(RelativeLayout.ABOVE, cornell.getId());
        // The right strip spans vertically between the right corners and sits right of the box,
        // like them.
        para_edgeiiii.addRule(RelativeLayout.RIGHT_OF, tv.getId());
        rl.addView(edgeiiii, para_edgeiiii);


        // visible tip drawn on top of the shadow
        float[] shadow_outter = {round_corner, round_corner, round_corner, round_corner, round_corner, round_corner, round_corner, round_corner};
        RoundRectShape shapes = new RoundRectShape(shadow_outter, null, null);
        ShapeDrawable shadow = new ShapeDrawable(shapes);
        // The fill comes from the colour resource and is drawn under the white text.
        shadow.getPaint().setColor(context.getResources().getColor(R.color.fuel_pop_bg));

        FDTFontText shadow_tv = new FDTFontText(context);
        shadow_tv.setText(R.string.fuel_popup_find_your_coins);
        shadow_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding_y);
        shadow_tv.setTextColor(Color.WHITE);
        shadow_tv.setBackgroundDrawable(shadow);

        RelativeLayout.LayoutParams tv_shadowlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // There is no vertical rule, so this copy starts at the top, as the sizing copy does.
        // Being added after the frame, it is drawn over it.
        tv_shadowlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        shadow_tv.setPadding(padding_x, padding_y, padding_x, padding_y);
        rl.addView(shadow_tv, tv_shadowlp);

        // add downside cone, pulled up to overlap the bottom shadow edge
        ImageView cone = new ImageView(context);
        // The width is fixed and the height wraps, so adjustViewBounds keeps the drawable's aspect
        // ratio.
        cone.setAdjustViewBounds(true);
        cone.setImageResource(R.drawable.pop_arrow_down);

        // These are LinearLayout params, because the arrow is a direct child of this vertical
        // layout.
        LayoutParams para_cone = new LayoutParams(
                arrow_width,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // The vertical layout has no gravity set, so the arrow sits at the left, shifted right by
        // padding_x. The negative top margin of twice corner covers the bottom strip plus the
        // container's bottom padding. It lifts the arrow to the bottom of the text box; with
        // corner at 6 px the margin is −12 px.
        para_cone.setMargins(padding_x, -corner*2, 0, 0);

        // The arrow is added after the bubble container, so it stacks below the bubble.
        this.addView(cone, para_cone);
    }

    /**
     * Draws the shadow for one corner; the circle is clipped to this corner-sized view.
     */
    private class PortfolioTipCornerView extends View {

        private PortfolioTipCorner position;
        /**
         * The Paint is kept for the view's lifetime; each draw sets a new shader.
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
            // Each case centres both the gradient and the circle on the view corner that touches
            // the text box, with radius max(width, height). For a 6×6 Right_Top view the centre is
            // (0,6), the oval box is (−6,0,6,12) and the radius is 6.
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
                // Sharing default with Right_Bottom keeps both locals definitely assigned.
                default:
                    gradient = new RadialGradient(0, 0,
                            Math.max(getWidth(), getHeight()),
                            startColor, endColor, Shader.TileMode.CLAMP);
                    oval = new RectF(0 - getWidth(), 0 - getHeight(), getWidth(), getHeight());;
                    break;
            }

            paint.setShader(gradient);
            // The oval's centre always equals the gradient centre, so the darkest point lies at
            // the inner corner.
            canvas.drawCircle(oval.centerX(), oval.centerY(), Math.max(getWidth(), getHeight()), paint);
        }
    }

    /**
     * Draws one side strip, shaded across its thickness from the box side outward.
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


            // Left goes from x = width to 0 and Top from y = height to 0. Right and Bottom start
            // at 0, their side next to the box.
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
                // The default lets the compiler see gradient as assigned.
                default:
                    gradient = new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
            }

            paint.setShader(gradient);
            // Fills the strip; the shader provides the shading.
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    /**
     * Selects the gradient centre for a corner view.
     */
    enum PortfolioTipCorner {Left_Top, Right_Top, Left_Bottom, Right_Bottom}

    /**
     * Selects the gradient direction for an edge view.
     */
    enum PortfolioTipSide {Left, Top, Right, Bottom}

}
