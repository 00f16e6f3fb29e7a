/*
 * Static helpers for game randomness and view effects. They cover percentage rolls and weighted
 * monster picks from per-dungeon resource arrays, a styled damage-over-time result label, and
 * height expand/collapse and move-with-scale animations.
 */
package com.torrano.levelup.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrano.levelup.R;

import java.util.Random;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Draws 0..99 and succeeds when the draw is below value. So 30 gives a 30% chance, 0 or less
     * never succeeds, and 100 or more always does.
     */
    public static boolean chance(int value) {
        int chance = new Random().nextInt(100);
        Log.d(TAG, "Chance = " + chance + ". answer is: " + (chance < value));
        return chance < value;
    }

    /**
     * Weighted pick from two resource arrays, "<dungeon>_monster_names" and
     * "<dungeon>_monster_chances". They must match in length, and their weights must sum above
     * zero, since nextInt rejects a zero bound.
     */
    public static String getMonsterNameFrom(Context context, String dungeon) {
        Log.d(TAG, "getMonsterNameFrom " +dungeon);
        String arrayName = dungeon + "_monster_names";
        String[] monsterNames = context.getResources().getStringArray(context.getResources().getIdentifier(arrayName, "array", context.getPackageName()));
        arrayName = dungeon + "_monster_chances";
        int[] monsterChances = context.getResources().getIntArray(context.getResources().getIdentifier(arrayName, "array", context.getPackageName()));

        int itemsLength = 0;
        for (int monsterChance : monsterChances) {
            itemsLength = itemsLength + monsterChance;
        }

        // The roll falls in [0, total weight). With weights {50, 30, 20}, it is 0..99.
        int chance = new Random().nextInt(itemsLength);

        int length = 0;
        int i;
        // Walks the running weight sum until the roll is below it. With roll 65, the sum 50 fails
        // and 80 passes, so index 1 is chosen.
        for (i = 0; i < monsterChances.length; i++) {
            length = length + monsterChances[i];
            if (chance < length) break;
        }

        // Because the roll is below the full sum, the loop always breaks with i inside the array.
        return monsterNames[i];
    }

    /**
     * Builds a bold 22sp label. Inactive gives the resist text. Active "fire" or "toxic" gets its
     * own colour and text, and any other active type leaves the label empty.
     */
    public static TextView getDotResultFor(Context context, String type, boolean active) {
        TextView result = new TextView(context);
        result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
        result.setTypeface(null, Typeface.BOLD);

        if (!active) {
            result.setTextColor(ContextCompat.getColor(context, R.color.secondary_dark));
            result.setText(context.getString(R.string.dot_resist));
        } else
            switch (type) {
                case "fire":
                    result.setTextColor(ContextCompat.getColor(context, R.color.fire));
                    result.setText(context.getString(R.string.dot_fired));
                    break;
                case "toxic":
                    result.setTextColor(ContextCompat.getColor(context, R.color.toxic));
                    result.setText(context.getString(R.string.dot_poisoned));
                    break;
            }

        return result;
    }

    /**
     * Measures the view's target height, shows it at 1px, then animates its height up. It ends at
     * WRAP_CONTENT, so the final size follows the content instead of staying fixed.
     */
    public static void expand(final View v, int maxHeight) {

        // The view is measured at its parent's width. maxHeight 0 means its full content height;
        // otherwise the height is capped at maxHeight.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        if (maxHeight != 0) {
            v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        } else {
            v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }

        final int targetHeight = v.getMeasuredHeight();

        // Starting at 1px makes the growth begin from almost nothing once the view turns visible.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Linear in interpolated time. With targetHeight 300, the view is 150px tall
                // halfway through.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? FrameLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its current measured height towards zero, then marks it GONE. Its
     * layout height stays at the last partial value, which expand overwrites.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Builds, without starting, a set that moves from a quarter of the given start coordinates to
     * the end coordinates. Meanwhile it scales from 4x to 1x around the origin.
     */
    public static AnimationSet fromAtoBwithScale(float fromX, float fromY, float toX, float toY, Animation.AnimationListener listener, int duration) {

        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE, fromX/4,
                Animation.ABSOLUTE, toX,
                Animation.ABSOLUTE, fromY/4,
                Animation.ABSOLUTE, toY);

        final ScaleAnimation scaleAnimation = new ScaleAnimation(4, 1, 4, 1);

        // Passing true makes both children share the set's decelerate interpolator, and
        // setDuration applies the same length to each.
        final AnimationSet anims = new AnimationSet(true);

        anims.addAnimation(anim);
        anims.addAnimation(scaleAnimation);

        anims.setDuration(duration);
        anims.setInterpolator(new DecelerateInterpolator(1));

        // The listener is optional, so null just leaves the set without one.
        if (null != listener) {
            anims.setAnimationListener(listener);
        }
        return anims;
    }
}
