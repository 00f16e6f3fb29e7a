/*
 * A compound view that inflates view_enhanced into itself and keeps its icon image and level
 * label. Setters change the label's text, size, colour, background, visibility and position, or
 * swap the icon drawable. Callers can also reach the ImageView directly.
 */
package com.torrano.levelup.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrano.levelup.R;

import java.util.Locale;

public class EnhancedImageView extends LinearLayout {
    ImageView icon;
    TextView enhances;

    public EnhancedImageView(Context context) {
        super(context);
        init(context);
    }

    public EnhancedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EnhancedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Attaches view_enhanced's children to this view before looking them up, so both fields
        // are set once any constructor returns.
        inflate(getContext(), R.layout.view_enhanced, this);
        icon = (ImageView)findViewById(R.id.icon);
        enhances = (TextView)findViewById(R.id.enhances);
    }

    public ImageView getImageView() {
        return icon;
    }

    public void setLevelBackground(int resourceId) {
        enhances.setBackgroundResource(resourceId);
    }

    public void setLevelTextColor(int color) {
        enhances.setTextColor(color);
    }

    public void setEnhances(int enhance) {
        // Levels of 10 or more shrink to 9sp; lower ones get back view_enhanced's 12sp.
        enhances.setTextSize(TypedValue.COMPLEX_UNIT_SP, enhance > 9 ? 9f : 12f);
        // Locale.US keeps ASCII digits. So 12 becomes "+12" at 9sp, and 5 becomes "+5" at 12sp.
        enhances.setText(String.format(Locale.US,"+%d", enhance));
    }

    public void setEnhancesWithoutPlus(int enhance) {
        // Leaves the text size unchanged, so the label keeps whatever size setEnhances last set.
        enhances.setText(String.valueOf(enhance));
    }

    public void setLevelGravity(int gravity) {
        // The label's parent must be a FrameLayout in view_enhanced, or this cast throws
        // ClassCastException.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) enhances.getLayoutParams();
        param.gravity = gravity;
        // Setting the params back makes the new gravity take effect in layout.
        enhances.setLayoutParams(param);
    }

    public void setEnhancesVisible(int visibility) {
        enhances.setVisibility(visibility);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }
}
