/*
 * A horizontally scrolling view that holds one TabStrip LinearLayout. setViewPager fills the strip
 * with one equally weighted TextView per page, and a tap on a tab sets the pager's current item. A
 * page-change listener invalidates the strip, so onDraw repaints the underline under the pager's
 * current page. Colours come from the TabColorizer, and nothing is drawn until both the pager and
 * the colorizer are set. The tabs are built once per setViewPager call, so later changes to the
 * adapter's count or titles need another call.
 */
package com.torrano.levelup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager, one per page of its adapter and titled by getPageTitle.
 * Tapping a tab shows its page; the tab of the page shown is underlined in the indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colours of the indicator and of the dividers between tabs, by tab position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private TabColorizer tabColorizer;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the full width, so the weighted tabs share the
        // screen instead of wrapping their text.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        // Redraws with the new colours; the tabs themselves are unchanged.
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Clears any earlier tabs, so calling again does not leave two sets.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // 16 dp in pixels. Example: density 2 gives 32 px of padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy for the click listener, since the loop variable keeps changing.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only repaints the indicator; the scroll position is not moved to keep the
                // selected tab in view.
                tabStrip.invalidate();
            }
        });
    }

    /**
     * The row of tabs; draws the indicator under the selected tab and the dividers between tabs.
     */
    private class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            // A ViewGroup skips onDraw by default; without this the indicator and dividers would
            // never be painted.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (viewPager == null || tabColorizer == null) return;
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < getChildCount(); i++) {
                View tab = getChildAt(i);
                if (i > 0) {
                    paint.setColor(tabColorizer.getDividerColor(i));
                    // A 1 dp divider on the left edge of every tab but the first, over the middle
                    // half of the height. Example: a height of 48 px gives a line from 12 to 36.
                    canvas.drawRect(tab.getLeft(), getHeight() / 4f, tab.getLeft() + density,
                            getHeight() * 3 / 4f, paint);
                }
                if (i == viewPager.getCurrentItem()) {
                    paint.setColor(tabColorizer.getIndicatorColor(i));
                    // The indicator spans the whole tab and is 3 dp tall at the bottom. Example:
                    // density 2 gives a 6 px bar.
                    canvas.drawRect(tab.getLeft(), getHeight() - 3 * density, tab.getRight(),
                            getHeight(), paint);
                }
            }
        }
    }
}
