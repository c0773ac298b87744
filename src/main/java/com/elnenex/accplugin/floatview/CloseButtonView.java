/*
 * A horizontal row shown at the bottom of FloatingMenuView with a centered, single-line blue close
 * label. Tapping anywhere in its inner RelativeLayout calls the panel's hide, which removes the
 * menu window.
 */
package com.elnenex.accplugin.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenex.accplugin.R;
import com.elnenex.accplugin.ResourceHolder;

final class CloseButtonView extends LinearLayout implements View.OnClickListener {
    /**
     * The owning menu, kept so that a click can hide it.
     */
    final FloatingMenuView panel;
    private RelativeLayout container;

    public CloseButtonView(FloatingMenuView panel, Context context) {
        super(context);
        this.panel = panel;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        container = new RelativeLayout(getContext());
        TextView textView = new TextView(getContext());
        textView.setText(ResourceHolder.getInstance().getString(R.string.close));
        textView.setTextColor(ResourceHolder.getInstance().getResources().getColor(R.color.blue));
        textView.setTextSize(14);
        textView.setSingleLine();
        RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(textView, tvParam);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT on both axes makes the tap area cover the whole row, not just the text.
        addView(container, lp);
        container.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == container) {
            // The view's context must be an Activity, as FloatingMenuView supplies one; any other
            // context type would fail this cast.
            panel.hide((Activity) getContext());
        }
    }
}
