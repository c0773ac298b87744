/*
 * Builds the bottom bar of the floating panel: a cancel tab and an apply tab of equal width,
 * separated by a thin vertical divider, with the bar itself as the click listener for both. Cancel
 * only closes the panel. Apply reports the adjust bar's current step to the ball's listener,
 * stores the interval and rate held in FloatPanel's static fields, and then closes the panel. It
 * also tells the panel whether the step moved away from 1000.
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

import com.elnenex.accplugin.AccelerationManager;
import com.elnenex.accplugin.R;
import com.elnenex.accplugin.ResourceHolder;
import com.elnenex.accplugin.util.ApiClient;

final class ButtonBar extends LinearLayout implements View.OnClickListener {
    /**
     * The owning panel, used to reach its ball callback and to dismiss it.
     */
    final FloatPanel panel;


    private RelativeLayout leftTab;
    private RelativeLayout rightTab;
    public ButtonBar(FloatPanel panel, Context context) {
        super(context);
        this.panel = panel;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        leftTab = new RelativeLayout(getContext());
        leftTab.setOnClickListener(this);
        TextView cancelButton = new TextView(getContext());
        cancelButton.setText(ResourceHolder.getInstance().getString(R.string.cancel));
        cancelButton.setTextColor(ResourceHolder.getInstance().getResources().getColor(R.color.desc_color));
        cancelButton.setTextSize(14.0f);
        cancelButton.setSingleLine();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        leftTab.addView(cancelButton, params);
        // Zero width with weight 1 on both tabs splits the width left after the 2 px divider
        // evenly, so each tab gets half.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1f;
        addView(leftTab, layoutParams);
        View line = new View(getContext());
        line.setBackgroundColor(ResourceHolder.getInstance().getResources().getColor(R.color.line_color));
        // The divider is a fixed 2 px wide and 22 dp tall, centred vertically by the bar's
        // CENTER_VERTICAL gravity.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(2,
                (int) ApiClient.dpToPx(getContext(), 22.0f));
        addView(line, params2);
         rightTab = new RelativeLayout(getContext());
        rightTab.setOnClickListener(this);
        TextView textView = new TextView(getContext());
        textView.setText(ResourceHolder.getInstance().getString(R.string.x8_apply));
        textView.setTextColor(ResourceHolder.getInstance().getResources().getColor(R.color.title_color));
        textView.setTextSize(14.0f);
        textView.setSingleLine();
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_IN_PARENT);
        rightTab.addView(textView, params3);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams2.weight = 1.0f;
        addView(rightTab, layoutParams2);
    }

    @Override
    public final void onClick(View v) {
        // Clicks are told apart by comparing the view with the two stored tab containers; the
        // inner text views have no listener of their own.
        if(v == leftTab){
            // The cast assumes the bar was built with an Activity context; passing false leaves
            // the ball's state unchanged.
            panel.dismiss((Activity) getContext(), false);
        }else if(v == rightTab)
        {
            boolean scaleChanged = false;
            // A step of exactly 1000 counts as unchanged; any other value makes dismiss set the
            // ball's state to 1.
            if(AdjustBar.getStep() != 1000) {
                scaleChanged = true;
            }
            // When the listener is null the step is not reported, but the speed is still saved and
            // the panel is still closed.
            if(panel.callback.listener != null)
                panel.callback.listener.onSelect(AdjustBar.getStep());
            // Persists whatever interval and rate FloatPanel's static fields hold at this moment,
            // before the panel is removed.
            AccelerationManager.getInstance(getContext()).saveSpeed(FloatPanel.sampleInterval, FloatPanel.rate);
            panel.dismiss((Activity) getContext(), scaleChanged);
        }

    }
}
