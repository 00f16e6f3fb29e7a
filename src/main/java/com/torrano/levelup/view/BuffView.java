/*
 * A compound view that inflates view_buff into itself and binds its round counter and icon through
 * ButterKnife. Callers then set the count and image with the two setters.
 */
package com.torrano.levelup.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torrano.levelup.R;

public class BuffView extends LinearLayout {
    @BindView(R.id.rounds) TextView rounds;
    @BindView(R.id.item_icon) ImageView icon;

    public BuffView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so binding it fills this
        // BuffView's own fields.
        View view = inflater.inflate(R.layout.view_buff, this, true);
        ButterKnife.bind(view);
    }

    public void setRounds(int rounds) {
        // Shows the count as plain digits, so 3 becomes "3".
        this.rounds.setText(String.valueOf(rounds));
    }

    public void setIcon(Drawable drawable) {
        this.icon.setImageDrawable(drawable);
    }
}
