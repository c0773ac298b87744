/*
 * Builds a floating panel for choosing a speed setting, applying it through AccManager, and
 * showing diagnostic readings. The constructor loads the saved speed into the static fields, and
 * SpeedControl's buttons change those fields in place. ButtonBar's confirm reads the same fields
 * to save and start or stop the speed-up, then closes the panel through AccPlugin. The top bar
 * holds the title and the share buttons, and long-pressing it swaps the content area from the
 * speed panel to DebugInfoView, which lists AcceleratorManager counters and root indicators.
 */
package com.elnenex.accplugin.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextPaint;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenex.accplugin.AccPlugin;
import com.elnenex.accplugin.AccManager;
import com.elnenex.accplugin.R;
import com.elnenex.accplugin.floatview.LongPressListener;
import com.elnenex.accplugin.helper.AppUtil;
import com.elnenex.accplugin.server.PluginModel;
import com.elnenex.plugin.utils.DensityUtil;
import com.elnenex.plugin.utils.MiscUtil;
import com.elnenex.shell.accplugin.AcceleratorManager;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * Speed state is static, so every AccFloatView instance shares it and the last adjustment outlives
 * the view. The constructor reloads it from AccManager. speedValue 1000 with speedScale 0 is the
 * unchanged speed that confirm and resetSpeed use.
 */
public class AccFloatView extends RelativeLayout {

	/**
	 * Clicks move speedValue by 10 and speedScale by 0.1 together, so with clicks alone 1000 pairs
	 * with 0 and 1100 with +1.0. Long presses move the two fields by different growing amounts, so
	 * the pairing does not hold after one.
	 */
	public static int speedValue = 1000;
	public static double speedScale = 0;
	/**
	 * Scale left by the previous adjustment, which resetIfCrossed compares against to spot a sign
	 * change. It is not reloaded from AccManager, so a new view starts from whatever the last
	 * adjustment left here.
	 */
	private static double lastSpeedScale = 0;
	/**
	 * speedStep and scaleStep grow on every long press and are set back only by resetSpeed. Being
	 * static, they carry over into later views.
	 */
	private static int speedStep = 50;
	private static double scaleStep = 0.5;
	/**
	 * Both limits are compared against speedScale, not speedValue; speedValue itself has no clamp
	 * in this class.
	 */
	private static int maxSpeed = 2000;
	private static int minSpeed = -2000;

	private TextView titleView;
	private ButtonBar buttonBar;
	private ImageView sysShareButton;
	private ImageView qqButton;
	private ImageView wechatButton;
	private DebugInfoView infoPanel;
	private SpeedAdvicePanel speedPanel;
	
	public AccFloatView(Context context) {
		super(context);
		
		// A stored speed of 0 is taken to mean nothing was saved and becomes the neutral 1000. The
		// stored scale is used as it is.
		speedValue = AccManager.getInstance().getSpeed();
		speedScale = AccManager.getInstance().getScale();
		if(speedValue==0)
			speedValue = 1000;
		
		// buildLayout must run first because showSpeedPanel changes the visibility of the panels
		// it creates.
		buildLayout();
		showSpeedPanel();
	}
	
	private void buildLayout(){
		
		Resources res = AccPlugin.getInstance().getResource();
		setBackgroundDrawable(res.getDrawable(R.drawable.x8_float_dialog_bg));
		
		//top bar
		RelativeLayout topBar = new RelativeLayout(getContext());
		// Numeric ids let RelativeLayout rules refer to sibling views; 100, 101 and 102 mark the
		// top bar, the content area and the button bar.
		topBar.setId(100);
		android.widget.RelativeLayout.LayoutParams topParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		topParams.topMargin = DensityUtil.dip2px(getContext(), 4);
		topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(topBar, topParams);		
		
		//title
		titleView = new TextView(getContext());
		titleView.setId(1000);
		titleView.setSingleLine();
		titleView.setText(res.getString(R.string.x8_acc_name));
		titleView.setTextColor(res.getColor(R.color.blue));
		titleView.setTextSize(14);
		
		RelativeLayout.LayoutParams viewParas = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		viewParas.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		topBar.addView(titleView, viewParas);	
		
		//share buttons
		setupShareView(topBar);
		
		// Returning true consumes the long press, so no ordinary click is delivered after the
		// debug panel opens.
		topBar.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showInfoPanel();
				return true;
			}
		});
		
		//bottom bar
		buttonBar = new ButtonBar(getContext());	
		// The button bar is built before the speed panel because SpeedAdvicePanel.setupViews reads
		// buttonBar.getId() for its checkbox rule. Building it later would reach a null field.
		buttonBar.setId(102);
		RelativeLayout.LayoutParams buttonBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 32));
		buttonBarParams.bottomMargin = DensityUtil.dip2px(getContext(), 2);
		buttonBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(buttonBar, buttonBarParams);
		
		View bbSpliter = new View(getContext());
		bbSpliter.setBackgroundColor(res.getColor(R.color.sp_color));
		RelativeLayout.LayoutParams splitParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		splitParams.addRule(RelativeLayout.ABOVE, buttonBar.getId());
		addView(bbSpliter, splitParams);
		
		//content panel
		FrameLayout contentLayout = new FrameLayout(getContext());
		contentLayout.setId(101);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The content area fills exactly the space between the top bar and the button bar, so both
		// ids must already be set when these rules are added.
		p1.addRule(RelativeLayout.BELOW, topBar.getId());
		p1.addRule(RelativeLayout.ABOVE, buttonBar.getId());
		
		addView(contentLayout, p1);	
		
		// Both panels sit in the same FrameLayout, and the two show methods switch between them by
		// visibility. INVISIBLE keeps both measured at full size.
		speedPanel = new SpeedAdvicePanel(getContext());
		FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout.addView(speedPanel, p2);	
		
		//debug info
		infoPanel = new DebugInfoView(getContext());
		FrameLayout.LayoutParams p3 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout.addView(infoPanel, p3);	
		
	}
	
	private void setupShareView(RelativeLayout topBar){
		
		Resources res = AccPlugin.getInstance().getResource();
		
		// Outside the Google Play channel, separate QQ and WeChat buttons are shown. Otherwise a
		// single system-share button is shown. All of them share the text built by
		// AppUtil.buildShareText.
		if(!PluginModel.getInstance().isGooglePlayChannel()){
			qqButton = new ImageView(getContext());
			qqButton.setId(1001);
			qqButton.setScaleType(ImageView.ScaleType.CENTER);
			qqButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {	
					String text = AppUtil.buildShareText(getContext());				
					AppUtil.shareToQq(getContext(), text);
				}});
			qqButton.setBackgroundDrawable(res.getDrawable(R.drawable.x8_icon_bg));
			qqButton.setImageDrawable(res.getDrawable(R.drawable.ic_qq));
			android.widget.RelativeLayout.LayoutParams switchLayoutParams = new android.widget.RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			switchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			switchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			switchLayoutParams.rightMargin = DensityUtil.dip2px(getContext(), 4);
			topBar.addView(qqButton, switchLayoutParams);
			
			// for wechat
			wechatButton = new ImageView(getContext());
			wechatButton.setId(1002);
			wechatButton.setScaleType(ImageView.ScaleType.CENTER);
			wechatButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {	
					String text = AppUtil.buildShareText(getContext());				
					AppUtil.shareToWeChat(getContext(), text);
				}});
			wechatButton.setBackgroundDrawable(res.getDrawable(R.drawable.x8_icon_bg));
			wechatButton.setImageDrawable(res.getDrawable(R.drawable.ic_wechat));
			android.widget.RelativeLayout.LayoutParams switchLayoutParams2 = new android.widget.RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			switchLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
			// The second button is anchored left of the first by id, so both sit at the right edge
			// with the first one outermost.
			switchLayoutParams2.addRule(RelativeLayout.LEFT_OF, qqButton.getId());
		
			topBar.addView(wechatButton, switchLayoutParams2);
		}else{
			sysShareButton = new ImageView(getContext());
			sysShareButton.setId(1003);
			sysShareButton.setScaleType(ImageView.ScaleType.CENTER);
			sysShareButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {	
					String text = AppUtil.buildShareText(getContext());				
					AppUtil.shareText(getContext(), text);
				}});
			sysShareButton.setBackgroundDrawable(res.getDrawable(R.drawable.x8_icon_bg));
			sysShareButton.setImageDrawable(res.getDrawable(R.drawable.ic_sys_share));
			android.widget.RelativeLayout.LayoutParams switchLayoutParams = new android.widget.RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			switchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			switchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			switchLayoutParams.rightMargin = DensityUtil.dip2px(getContext(), 4);
			topBar.addView(sysShareButton, switchLayoutParams);		
		}
		
	}
	
	public void showSpeedPanel(){
		speedPanel.setVisibility(View.VISIBLE);
		infoPanel.setVisibility(View.INVISIBLE);
	}
	
	public void showInfoPanel(){
		speedPanel.setVisibility(View.INVISIBLE);
		infoPanel.setVisibility(View.VISIBLE);
		// populate runs on every switch, so the readings are taken again each time the panel is
		// shown.
		infoPanel.populate();
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event){
		boolean dispatch = false;

	    // Any event with the back key code closes the panel and is consumed, since the action is
	    // not checked. Other keys follow normal dispatch.
	    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	// The cast requires the view to have been created with an Activity as its context.
	    	AccPlugin.getInstance().closePluginPanel((Activity) getContext());
	    	dispatch = true;        
	    } else {
	    	dispatch = super.dispatchKeyEvent(event);
	    }

	    return dispatch;      
	}
	
	/**
	 * Horizontal bar with cancel and confirm halves. Both halves route their clicks to the onClick
	 * below, which tells them apart by identity.
	 */
	private class ButtonBar extends LinearLayout implements OnClickListener{
		
		private RelativeLayout cancelButton;
		private RelativeLayout confirmButton;
		public ButtonBar(Context context) {
			super(context);
			buildButtons();
		}
		
		private void buildButtons(){
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);
			
			Resources res = AccPlugin.getInstance().getResource();
			cancelButton = new RelativeLayout(getContext());
			cancelButton.setOnClickListener(this);
			TextView ctView = new TextView(getContext());
			ctView.setText(res.getString(R.string.back));
			ctView.setTextColor(res.getColor(R.color.gray));
			ctView.setTextSize(14);
			ctView.setSingleLine();
			RelativeLayout.LayoutParams viewParas = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			viewParas.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			cancelButton.addView(ctView, viewParas);
			// Zero width with weight 1 on both halves splits the bar evenly around the 2px
			// divider.
			LinearLayout.LayoutParams cab = new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT);
			cab.weight = 1;
			addView(cancelButton, cab);
			
			View current = new View(getContext());
			current.setBackgroundColor(res.getColor(R.color.sp_color));
			addView(current, new LinearLayout.LayoutParams(
					2, DensityUtil.dip2px(getContext(), 22)));
			
			confirmButton = new RelativeLayout(getContext());
			confirmButton.setOnClickListener(this);
			TextView cftView = new TextView(getContext());			
			cftView = new TextView(getContext());
			cftView.setText(res.getString(R.string.confirm));
			cftView.setTextColor(res.getColor(R.color.blue));
			cftView.setTextSize(14);
			cftView.setSingleLine();
			RelativeLayout.LayoutParams viewParas2 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			viewParas2.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			confirmButton.addView(cftView, viewParas2);
			LinearLayout.LayoutParams cfab = new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT);
			cfab.weight = 1;
			addView(confirmButton, cfab);
		}

		/**
		 * Confirm saves and applies speedValue; the neutral 1000 stops the speed-up. If hook type 0
		 * is reported, only a toast is shown for another speed. Either way the panel closes
		 * afterwards.
		 */
		@Override
		public void onClick(View v) {
			// Cancel saves nothing, but the static speed fields keep the edits until a new
			// AccFloatView reloads them from AccManager.
			if(v==cancelButton){
				AccPlugin.getInstance().closePluginPanel((Activity) getContext());				
			}else if(v==confirmButton){
				if(speedValue!=1000){
					if(AcceleratorManager.getHookType()==0){
						Toast.makeText(
								AccPlugin.getInstance().getAppContext(),
								AccPlugin.getInstance().getResource()
										.getString(R.string.acc_param_not_ready),
								Toast.LENGTH_SHORT).show();
					} else{
						// The plugin is enabled first, then the pair is saved and the same pair is
						// started, so the stored and running values match.
						AccPlugin.getInstance().setEnabled();
						AccManager.getInstance().saveSpeed(speedValue, speedScale);
						AccManager.getInstance().startAcc(speedValue, speedScale);
					}
				}else{
					// At the neutral value the speed-up is stopped first and the neutral pair is
					// then saved, so the next constructor loads 1000.
					AccManager.getInstance().stopAcc();
					AccManager.getInstance().saveSpeed(speedValue, speedScale);
				}
				AccPlugin.getInstance().closePluginPanel((Activity) getContext());
			}
		}
	}
	
	/**
	 * Content stacked top to bottom: advice text, then the speed control below it, then the
	 * warning. The tips checkbox and the feedback link share the bottom edge.
	 */
	private class SpeedAdvicePanel extends RelativeLayout{
		
		private SpeedControl speedBar;
		private TextView adviceText;
		private TextView warningText;
		private CheckBox tipsCheckBox;
		private TextView feedbackText;
		
		public SpeedAdvicePanel(Context context) {
			super(context);
			setupViews();
		}
		
		private void setupViews(){
			Resources res = AccPlugin.getInstance().getResource();
			//advice
			adviceText = new TextView(getContext());
			adviceText.setId(1011);
			// Without accValue data the advice line is hidden but keeps its space, so the speed
			// control below it stays where it is.
			JSONObject accValue = PluginModel.getInstance().getAccValueData();
			if(accValue!=null){
				try {
					double advice = MiscUtil.getRound(accValue.getDouble("advice"));
					double average = MiscUtil.getRound(accValue.getDouble("average"));
					String adviceStr;
					String averageStr;
					// Positive numbers get an explicit "+", while negative ones already carry "-"
					// from the double's text form. For example, 1.5 gives "+1.5" and -0.5 gives
					// "-0.5".
					if(advice>0){
						adviceStr = "+"+advice;
					}else{
						adviceStr = ""+advice;
					}
					
					if(average>0){
						averageStr = "+"+average;
					}else{
						averageStr = ""+average;
					}
					
					// The format string depends on which values are nonzero: both, advice only,
					// average only, or neither, which leaves an empty line.
					if(advice!=0 && average!=0){
						adviceText.setText(String.format(res.getString(R.string.speed_adv_avg), adviceStr, averageStr));
					}else if(advice!=0){
						adviceText.setText(String.format(res.getString(R.string.speed_adv), adviceStr));
					}else if(average!=0){
						adviceText.setText(String.format(res.getString(R.string.speed_avg), averageStr));
					}else{
						adviceText.setText("");
					}
					
					adviceText.setVisibility(View.VISIBLE);
					
				} catch (Throwable e) {
					adviceText.setVisibility(View.INVISIBLE);
				}
				
			}else{
				adviceText.setVisibility(View.INVISIBLE);
			}
			
			adviceText.setTextSize(11);
			adviceText.setTextColor(res.getColor(R.color.gray));
			RelativeLayout.LayoutParams adviceParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adviceParams.topMargin = DensityUtil.dip2px(getContext(), 6);
			adviceParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(adviceText, adviceParams);
			
			speedBar = new SpeedControl(getContext());
			speedBar.setId(1012);
			RelativeLayout.LayoutParams speedParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			speedParams.topMargin = DensityUtil.dip2px(getContext(), 2);
			speedParams.leftMargin = DensityUtil.dip2px(getContext(), 15);
			speedParams.rightMargin = DensityUtil.dip2px(getContext(), 15);
			speedParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			speedParams.addRule(RelativeLayout.BELOW, adviceText.getId());
			addView(speedBar, speedParams);
			
			warningText = new TextView(getContext());
			warningText.setId(1013);
			warningText.setTextColor(res.getColor(R.color.gray));
			warningText.setText(Html
					.fromHtml(res.getString(R.string.speed_warning)));
			warningText.setTextSize(11);
			RelativeLayout.LayoutParams warningParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			warningParams.leftMargin = DensityUtil.dip2px(getContext(), 22);
			warningParams.rightMargin = DensityUtil.dip2px(getContext(), 22);
			warningParams.topMargin = DensityUtil.dip2px(getContext(), 12);
			warningParams.bottomMargin = DensityUtil.dip2px(getContext(), 6);
			warningParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			warningParams.addRule(RelativeLayout.BELOW, speedBar.getId());
			addView(warningText, warningParams);
			
			tipsCheckBox = new CheckBox(getContext());
			tipsCheckBox.setId(1014);		
			tipsCheckBox.setButtonDrawable(res.getDrawable(R.drawable.checkbox));
			// The checked state is set before the listener is attached, so loading the saved value
			// does not write it straight back.
			tipsCheckBox.setChecked(AccManager.getInstance().isShowAccTips());
			tipsCheckBox.setText(res.getString(R.string.acc_tips));
			tipsCheckBox.setTextSize(11);
			tipsCheckBox.setTextColor(res.getColor(R.color.gray));
			RelativeLayout.LayoutParams tipsCheckBoxParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tipsCheckBoxParams.leftMargin = DensityUtil
					.dip2px(getContext(), 12);
			tipsCheckBoxParams.bottomMargin = DensityUtil.dip2px(getContext(),
					2);
			tipsCheckBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tipsCheckBoxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, buttonBar.getId());
			addView(tipsCheckBox, tipsCheckBoxParams);
			
			tipsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					AccManager.getInstance().setShowAccTips(isChecked);						
				}
			});
			
			feedbackText = new TextView(getContext());
			feedbackText.setId(1015);		
			feedbackText.setText(res.getString(R.string.x8_control_dlg_feedback));
			feedbackText.setTextSize(11);
			feedbackText.setTextColor(res.getColor(R.color.gray));
			feedbackText.setAutoLinkMask(Linkify.ALL);
			TextPaint fbTP = feedbackText.getPaint();
			// setFlags replaces the paint's whole flag set with the underline flag, which makes
			// the link look like a link.
			fbTP.setFlags(Paint.UNDERLINE_TEXT_FLAG);
			RelativeLayout.LayoutParams feedbackTextParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			feedbackTextParams.rightMargin = DensityUtil.dip2px(getContext(), 12);
			
			feedbackTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			feedbackTextParams.addRule(RelativeLayout.ALIGN_BASELINE, this.tipsCheckBox.getId());
			addView(feedbackText, feedbackTextParams);
			
			feedbackText.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Opens a feedback activity in another package by explicit component name,
					// passing this app's PackageInfo as an extra. Any failure, such as that
					// package not being installed, ends in a toast instead of a crash.
					try {
						ComponentName componentName = new ComponentName(
								"com.elnenex.ds",
								"com.elnenex.ui.FeedbackActivity");
						Intent intent = new Intent();
						intent.setComponent(componentName);
						intent.putExtra(
								"app_info",
								getContext()
										.getPackageManager()
										.getPackageInfo(
												getContext().getPackageName(),
												0));
						getContext().startActivity(intent);
					} catch (Throwable e) {
						Toast.makeText(AccPlugin.getInstance().getAppContext(),
								AccPlugin.getInstance().getResource()
										.getString(R.string.no_x8_msg),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		}
	}

	/**
	 * Decrease and increase buttons around a text readout. A click moves by a fixed 0.1, and a
	 * long press moves by a step that grows each time; both write the shared static fields
	 * directly.
	 */
	private class SpeedControl extends LinearLayout implements
			OnClickListener, OnLongClickListener {

		private View decreaseButton;
		private View increaseButton;
		private TextView valueText;

		public SpeedControl(Context context) {
			super(context);
			buildControls();
			updateValueText();
		}

		private void buildControls() {
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);

			Resources res = AccPlugin.getInstance().getResource();
			RelativeLayout dBtn = new RelativeLayout(getContext());
			dBtn.setOnClickListener(this);
			// The same control instance is handed to the LongPressListener, so its onLongClick
			// handles both buttons.
			new LongPressListener(dBtn, this);
			dBtn.setBackgroundDrawable(res
					.getDrawable(R.drawable.x8_icon_bg));
			addView(dBtn);
			decreaseButton = dBtn;
			ImageView decreaseImage = new ImageView(getContext());
			decreaseImage.setImageDrawable(res
					.getDrawable(R.drawable.back_button));
			RelativeLayout.LayoutParams decreaseImageParas = new RelativeLayout.LayoutParams(
					DensityUtil.dip2px(getContext(), 22), DensityUtil.dip2px(
							getContext(), 15));
			decreaseImageParas.addRule(RelativeLayout.CENTER_IN_PARENT);
			dBtn.addView(decreaseImage, decreaseImageParas);

			valueText = new TextView(getContext());
			valueText.setGravity(Gravity.CENTER);
			valueText.setTextSize(9);
			valueText.setTextColor(0xff333333);
			valueText.setBackgroundDrawable(
					res.getDrawable(R.drawable.speed_text_bg));
			LinearLayout.LayoutParams dvParams = new LinearLayout.LayoutParams(
					0, DensityUtil.dip2px(getContext(), 32));
			dvParams.weight = 1;
			dvParams.leftMargin = dvParams.rightMargin = DensityUtil.dip2px(
					getContext(), 8);
			addView(valueText, dvParams);

			RelativeLayout iBtn = new RelativeLayout(getContext());
			iBtn.setOnClickListener(this);
			new LongPressListener(iBtn, this);
			iBtn.setBackgroundDrawable(res
					.getDrawable(R.drawable.x8_icon_bg));
			addView(iBtn);
			increaseButton = iBtn;

			ImageView increaseImage = new ImageView(getContext());
			increaseImage.setImageDrawable(res
					.getDrawable(R.drawable.fore_button));
			RelativeLayout.LayoutParams increaseImageParas = new RelativeLayout.LayoutParams(
					DensityUtil.dip2px(getContext(), 22), DensityUtil.dip2px(
							getContext(), 15));
			increaseImageParas.addRule(RelativeLayout.CENTER_IN_PARENT);
			iBtn.addView(increaseImage, increaseImageParas);
		}

		/**
		 * A zero scale shows the default-speed string; otherwise the sign is written by hand
		 * before the magnitude to one decimal. For example, 2.5 shows "+2.5" and -1.0 shows
		 * "-1.0".
		 */
		public void updateValueText() {

			String valueStr = "";
			if (Math.abs(speedScale) == 0) {
				valueStr = AccPlugin.getInstance().getResource()
						.getString(R.string.default_speed);
			} else {
				if (speedScale > 0) {
					valueStr = "+"
							+ String.format("%.1f", speedScale);
				} else if (speedScale < 0) {
					valueStr = "-"
							+ String.format("%.1f",
									Math.abs(speedScale));
				}
			}
			valueText.setText(valueStr);
		}

		private double roundTo2(double value) {
			// Clears the drift from repeated 0.1 steps. For example, 0.1 + 0.2 gives
			// 0.30000000000000004, which becomes 30 after ×100 and rounding, then 0.3.
			return Math.round(value * 100) / 100d;
		}

		private void resetIfCrossed() {
			// A move that jumps across zero, from positive to negative or the reverse, resets to
			// neutral instead of landing on the other side. Reaching exactly 0 counts as no
			// crossing.
			if (speedScale < 0 && lastSpeedScale > 0 || speedScale > 0 && lastSpeedScale < 0) {
				resetSpeed();
			}
		}

		/**
		 * Returns the value to the neutral 1000/0 pair and also shrinks the long-press steps back
		 * to their starting sizes.
		 */
		private void resetSpeed() {
			speedValue = 1000;
			speedScale = 0f;
			scaleStep = 0.5d;
			speedStep = 50;
		}

		@Override
		public void onClick(View v) {
			// Example: from 0.1 a decrease gives 0.0 and speedValue drops by 10. With
			// lastSpeedScale 0.1 and a new scale of 0 there is no crossing, so no reset happens.
			// lastSpeedScale is then 0.
			if (decreaseButton == v) {
				if (speedScale > minSpeed) {
					speedValue -= 10;
					speedScale -= 0.1;
					speedScale = roundTo2(speedScale);
					resetIfCrossed();
					lastSpeedScale = speedScale;
					updateValueText();
				}
			} else if(increaseButton==v){
				if(speedScale<maxSpeed){
					speedValue += 10;
					speedScale += 0.1;
					speedScale = roundTo2(speedScale);
					resetIfCrossed();
					lastSpeedScale = speedScale;
					updateValueText();
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// Starting from neutral, a first long press on increase gives a step of 1.0 and
			// speedStep 100, so the scale becomes 1.0 and the value 1100. A second gives 1.5 and
			// 150, so 2.5 and 1250. A decrease then gives 2.0 and 200, so 0.5 and 1050. Another
			// gives 2.5 and 250, so -2.0, which crosses zero and resets everything to neutral.
			double localScaleStep = roundTo2(scaleStep + 0.5);
			speedStep += 50;
			if (decreaseButton == v) {
				speedScale -= localScaleStep;
				speedScale = roundTo2(speedScale);
				if (speedScale <= minSpeed) {
					speedScale = minSpeed;
				}
				speedValue -= Math.abs(speedStep);
			} else if (increaseButton == v) {
				speedScale += localScaleStep;
				speedScale = roundTo2(speedScale);
				// Above +100 only a toast is shown; the larger scale is still kept up to the
				// maxSpeed cap.
				if (speedScale > 100.0) {
					Toast.makeText(
							AccPlugin.getInstance().getAppContext(),
							AccPlugin.getInstance().getResource()
									.getString(R.string.too_fast_tips),
							Toast.LENGTH_SHORT).show();
				}
				if (speedScale >= maxSpeed) {
					speedScale = maxSpeed;
				}
				speedValue += Math.abs(speedStep);
			} 
			scaleStep = localScaleStep;
			resetIfCrossed();
			lastSpeedScale = speedScale;
			updateValueText();

			// Returning false leaves the long press unconsumed for the caller.
			return false;
		}

	}
	
	/**
	 * Rebuilt on every populate call from AcceleratorManager getters, the static speed fields and
	 * two root checks, one text row per entry.
	 */
	private class DebugInfoView extends ScrollView {

		public DebugInfoView(Context context) {
			super(context);
		}

		public void populate(){

			// A ScrollView accepts only one direct child, so the previous list must be removed
			// before a new one is added.
			removeAllViews();
			
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			
			// Both getters must return at least three entries, or indexing them throws.
			int[] xuids = AcceleratorManager.getxuid();
			String xuid = xuids[0]+","+xuids[1]+","+xuids[2];
			
			int[] xgids = AcceleratorManager.getxgid();
			String xgid = xgids[0]+","+xgids[1]+","+xgids[2];
			
			String[][] infoList = new String[][]{ 
					{ "SO修订版本", Integer.toString(AcceleratorManager
							.getModifyVersion()) },
					{ "是否已HOOK",
							AcceleratorManager.isHooked() == 1 ? "是" : "否" },
					{ "HOOK的类型",
							Integer.toString(AcceleratorManager.getHookType()) },
					{
							"CGTI的次数",
							Integer.toString(AcceleratorManager
									.getClockGetTimeCalledTimesInInline())
									+ " "
									+ Integer
											.toString(AcceleratorManager
													.getClockGetTimeCalledTimesInInline2()) },
					{
							"GTODI的次数",
							Integer.toString(AcceleratorManager
									.getGetTimeOfDayCalledTimesInInline())
									+ " "
									+ Integer
											.toString(AcceleratorManager
													.getGetTimeOfDayCalledTimesInInline2()) },
					{
							"CGTG的次数",
							Integer.toString(AcceleratorManager
									.getClockGetTimeCalledTimesInGotHook())
									+ " "
									+ Integer
											.toString(AcceleratorManager
													.getClockGetTimeCalledTimesInGotHook2()) },
					{
							"GTODG的次数",
							Integer.toString(AcceleratorManager
									.getGetTimeOfDayCalledTimesInGotHook())
									+ " "
									+ Integer
											.toString(AcceleratorManager
													.getGetTimeOfDayCalledTimesInGotHook2()) },
					{
							"GTODDI",
							Long.toString(AcceleratorManager.getGetTimeOfDayDiffInInline())},
					{"GTODDG", Long.toString(AcceleratorManager.getGetTimeOfDayDiffInGotHook())},
					{ "CGTDI", Long.toString(AcceleratorManager.getClockGetTimeDiffInInline())},
					{ "CGTDG", Long.toString(AcceleratorManager.getClockGetTimeDiffInGotHook())},
					{"SPEEDVALUE", Integer.toString(AccFloatView.speedValue)},
					{"SPEEDSCALE", Double.toString(AccFloatView.speedScale)},
					{"ROOTAPP", Integer.toString(getRootAppState())},
					{"UID", xuid},
					{"GID", xgid},
					{"ROOT", Boolean.toString(hasSuBinary())}
			};
			
			// Each row reads as the label, a colon, a tab and the value.
			for(String[] info:infoList){
				TextView infoText = new TextView(getContext());
				infoText.setTextSize(8);
				
				StringBuilder sb = new StringBuilder();
				sb.append(info[0]).append(":").append("\t").append(
						info[1]);
				infoText.setText(sb.toString());
				
				layout.addView(infoText);
			}
			layout.setPadding(DensityUtil.dip2px(getContext(), 10), 0, 0, 0);
			addView(layout);
		}

		// 1 or 0 from the "root" field of ApplicationInfo, -1 if the package is missing, -2 if the field can't be read
		private int getRootAppState(){
			int appStat = -2;
			try {
				PackageManager packageManager = getContext()
						.getPackageManager();
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo((String) getContext()
								.getPackageName(),
								PackageManager.GET_META_DATA);
				// getField finds only a public field, including inherited ones. If no field has
				// this name, the exception falls into the empty catch and the method returns -2.
				Field field = applicationInfo.getClass().getField("root");
				Object ret = field.get(applicationInfo);
				appStat = (Boolean) ret ? 1 : 0;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				appStat = -1;
			} catch (ReflectiveOperationException e) {
			}
			return appStat;
		}

		/**
		 * True when any of the three fixed paths exists. Only existence is checked, not whether
		 * the file can run.
		 */
		private boolean hasSuBinary() {
			File f = new File("/system/bin/su");
			File f2 = new File("/system/xbin/su");
			File f3 = new File("/system/xbin/daemonsu");
			return (f.exists()||f2.exists()||f3.exists());
		}

	}

}
