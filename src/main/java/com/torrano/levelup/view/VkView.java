/*
 * Shows a tappable community banner. Every constructor inflates the layout and makes this view the
 * click listener of its vk_view child, and the attribute-taking constructors then read linkType. A
 * click logs a Firebase Analytics event tagged with the link type. It then opens the matching web
 * page through an ACTION_VIEW intent.
 */
package com.torrano.levelup.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrano.levelup.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class VkView extends RelativeLayout implements View.OnClickListener {

    /**
     * Saved by init and used for theme attributes, analytics and starting the activity.
     */
    Context context;

    /**
     * 0 selects the first link and 1 the second; any other value makes a click do nothing.
     */
    private int linkType;

    /**
     * With no attributes, linkType keeps its default 0, so a click opens the first link.
     */
    public VkView(Context context) {
        super(context);

        init(context);
    }

    public VkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init must run first, since applyAttributes reads the context field it sets.
        init(context);
        applyAttributes(attrs);
    }

    public VkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        // Reading through the theme resolves attribute values that refer to theme attributes.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VkView, 0, 0);
        try {
            linkType = a.getInteger(R.styleable.VkView_linkType, 0);
        } finally {
            a.recycle();
        }
    }

    private void init(Context context) {
        this.context = context;

        inflate(getContext(), R.layout.view_vk, this);
        findViewById(R.id.vk_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();

        // Example: linkType 1 logs community_clicked_vk with community set to vk and opens the
        // second page.
        switch (linkType) {
            case 0:
                bundle.putString("community", "fb");

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent("community_clicked_fb", bundle);

                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://social-one.example/groups/official/")));
                break;

            case 1:
                bundle.putString("community", "vk");

                FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);
                fa.logEvent("community_clicked_vk", bundle);

                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://social-two.example/community")));
                break;
        }

    }
}
