/*
 * Shows a dismissible hint bubble declared in layout XML. The attribute-taking constructors read
 * the text, a marker key and a triangle position from styled attributes. They inflate the bubble
 * only when the marker is neither switched off in the "prefs" shared preferences nor recorded as
 * closed through Static. init binds the child views, sets the text and reveals one pointer
 * triangle. Tapping the cross hides the view and records the marker as closed.
 */
package com.torrano.levelup.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torrano.levelup.R;
import com.torrano.levelup.Static;

public class TipView extends RelativeLayout {

    private String tipText;
    /**
     * Key naming this tip both in the "prefs" preferences and in Static's closed-tip record; it
     * stays null when the attribute is absent.
     */
    private String marker;
    /**
     * Raw attribute value matched against the ALIGN_ constants in init; 0, the default, matches
     * none of them.
     */
    private int triangleAlign;

    @BindView(R.id.triangle_left_bottom)
    ImageView triangleLeftBottom;
    @BindView(R.id.triangle_right)
    ImageView triangleRightBottom;
    @BindView(R.id.triangle_left_top)
    ImageView triangleLeftTop;
    @BindView(R.id.triangle_right_top)
    ImageView triangleRightTop;
    @BindView(R.id.textView)
    TextView tip;

    private final int ALIGN_LEFT_BOTTOM = 1;
    private final int ALIGN_RIGHT_BOTTOM = 2;
    private final int ALIGN_LEFT_TOP = 3;
    private final int ALIGN_RIGHT_TOP = 4;

    /**
     * Reads no attributes and skips the preference check, so init always runs with null text and
     * alignment 0.
     */
    public TipView(Context context) {
        super(context);
        init();
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A TypedArray must be recycled once read, which the finally block guarantees even if a
        // lookup throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TipView,0, 0);

        try {
            tipText = a.getString(R.styleable.TipView_text);
            marker = a.getString(R.styleable.TipView_marker);
            triangleAlign = a.getInt(R.styleable.TipView_triangleAlign, 0);
        } finally {
            a.recycle();
        }

        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // A missing preference counts as true, so a tip shows until something stores false under
        // its marker.
        boolean showTip = preferences.getBoolean(marker, true);
        boolean isClosed = Static.isTipClosed(marker);

        // Only inflate the tip if it hasn't been dismissed
        if (showTip && !isClosed) init();
    }

    /**
     * Same steps as the two-argument constructor, except defStyleAttr is passed on to the
     * attribute lookup.
     */
    public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TipView, defStyleAttr,
                0);

        try {
            tipText = a.getString(R.styleable.TipView_text);
            marker = a.getString(R.styleable.TipView_marker);
            triangleAlign = a.getInt(R.styleable.TipView_triangleAlign, 0);
        } finally {
            a.recycle();
        }

        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        boolean showTip = preferences.getBoolean(marker, true);
        boolean isClosed = Static.isTipClosed(marker);

        // Only inflate the tip if it hasn't been dismissed
        if (showTip && !isClosed) init();
    }

    /**
     * Must run before any bound field is used: inflate adds the children to this view and
     * ButterKnife.bind then fills the fields, so a tip skipped in the constructor keeps them null.
     */
    private void init() {
        inflate(getContext(), R.layout.view_tip, this);

        ButterKnife.bind(this);
        tip.setText(tipText);

        // Example: triangleAlign 3 reveals only triangleLeftTop; any value outside 1 to 4 makes no
        // triangle visible here.
        switch (triangleAlign) {
            case ALIGN_LEFT_BOTTOM:
                triangleLeftBottom.setVisibility(VISIBLE);
                break;

            case ALIGN_RIGHT_BOTTOM:
                triangleRightBottom.setVisibility(VISIBLE);
                break;

            case ALIGN_LEFT_TOP:
                triangleLeftTop.setVisibility(VISIBLE);
                break;

            case ALIGN_RIGHT_TOP:
                triangleRightTop.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Hides the whole view immediately; the closed state is recorded only when a marker was given,
     * so without one only this instance is hidden.
     */
    @OnClick(R.id.cross)
    public void onClick() {
        setVisibility(GONE);

        if (marker != null) {
            Static.setTipIsClosed(marker);
        }
    }
}
