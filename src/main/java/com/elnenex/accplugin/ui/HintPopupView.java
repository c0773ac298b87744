/*
 * Builds, entirely in code, a small centred popup holding a title, the hint_service_off message, a
 * divider and one button, with every string, colour and drawable taken from AccPlugin's resources.
 * show() sizes and centres a rectangle on the screen and gives a new instance to AccPlugin's
 * openView. Both a tap on the button strip and the Back key call close(), which gives the same
 * view back to closeView with its hosting Activity.
 */
package com.elnenex.accplugin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenex.accplugin.AccPlugin;
import com.elnenex.accplugin.R;
import com.elnenex.plugin.utils.DensityUtil;

public class HintPopupView extends RelativeLayout {
	private TextView titleView;
	private TextView messageView;
	private ButtonLayout buttonView;
	
	public HintPopupView(Context context) {
		super(context);
		initViews();
	}

	public static void show(Activity activity) {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		// The popup is a fixed 255 by 150 dp. At density 3 on a 1080-pixel-wide screen, w is 765
		// px, so x = (1080 - 765) / 2 = 157 after integer division.
		int w = DensityUtil.dip2px(activity, 255f);
		int h = DensityUtil.dip2px(activity, 150f);
		int sw = wm.getDefaultDisplay().getWidth();
		int sh = wm.getDefaultDisplay().getHeight();
		int x = (sw - w) / 2;
		int y = (sh - h) / 2;
		Rect rect = new Rect(x, y, x + w, y + h);
		HintPopupView view = new HintPopupView(activity);
		AccPlugin.getInstance().openView(activity, view, rect);
	}
	
	private void close() {
		// The cast means the view must be built with an Activity context, as show() does, or a
		// ClassCastException is thrown here.
		AccPlugin.getInstance().closeView((Activity) getContext(), this);
	}
	
	private void initViews() {
		// Resources come from the plugin rather than from the host context, so the R ids used
		// below resolve against the plugin's own package.
		Resources resources = AccPlugin.getInstance().getResource();
		setBackgroundDrawable(resources.getDrawable(R.drawable.x8_float_dialog_bg));

		//title
		titleView = new TextView(getContext());
		// The fixed ids 100, 102 and 104 must differ from each other, because the RELATIVE rules
		// BELOW and ABOVE look up siblings by id.
		titleView.setId(100);
		titleView.setSingleLine();
		titleView.setText(resources.getString(R.string.x8_acc_name));
		titleView.setTextColor(resources.getColor(R.color.blue));
		titleView.setTextSize(14);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = DensityUtil.dip2px(getContext(), 12f);
		lp.addRule(CENTER_HORIZONTAL);
		lp.addRule(ALIGN_PARENT_TOP);
		addView(titleView, lp);
		
		//content
		messageView = new TextView(getContext());
		messageView.setGravity(Gravity.CENTER);
		messageView.setId(102);
		messageView.setText(resources.getString(R.string.hint_service_off));
		messageView.setTextColor(resources.getColor(R.color.desc_color));
		messageView.setTextSize(11);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DensityUtil.dip2px(getContext(), 22f);
		lp.rightMargin = DensityUtil.dip2px(getContext(), 22f);
		lp.topMargin = DensityUtil.dip2px(getContext(), 32f);
		lp.bottomMargin = DensityUtil.dip2px(getContext(), 32f);
		lp.addRule(CENTER_HORIZONTAL);
		// This rule anchors the message under the title; the 32 dp top and bottom margins keep it
		// clear of the title and the button strip.
		lp.addRule(BELOW, titleView.getId());
		addView(messageView, lp);
		
		//button
		buttonView = new ButtonLayout(getContext());
		buttonView.setId(104);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 32f));
		lp.bottomMargin = DensityUtil.dip2px(getContext(), 2f);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		addView(buttonView, lp);
		
		//split
		View split = new View(getContext());
		split.setBackgroundColor(resources.getColor(R.color.sp_color));
		// The divider is 2 raw pixels high, not dp, so it gets thinner relative to the popup on
		// denser screens.
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
		// This needs buttonView's id to be set first, so the id assignment has to stay before this
		// rule.
		lp.addRule(ABOVE, buttonView.getId());
		addView(split, lp);
		
	}
	
	//button
	private class ButtonLayout extends LinearLayout implements OnClickListener {
		private RelativeLayout contentLayout;
		
		public ButtonLayout(Context context) {
			super(context);
			initLayout();
		}
		
		private void initLayout() {
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);
			Resources resources = AccPlugin.getInstance().getResource();
			
			contentLayout = new RelativeLayout(getContext());
			
			TextView textView = new TextView(getContext());
			textView.setText(resources.getString(R.string.hint_button));
			textView.setTextColor(resources.getColor(R.color.blue));
			textView.setTextSize(14);
			textView.setSingleLine();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			contentLayout.addView(textView, lp);
			
			LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(contentLayout, lp0);
			
			// The listener sits on the whole full-size strip, so a tap anywhere on it counts, not
			// just on the text.
			contentLayout.setOnClickListener(this);
			
		}

		@Override
		public void onClick(View v) {
			if(v == contentLayout) {
				close();
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back closes the popup and returns true, so the key is consumed and not passed on; every
		// other key goes to the normal dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
