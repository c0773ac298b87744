/*
 * Builds the floating speed-control panel in code, from the plugin's own Resources: a title bar, a
 * content frame and a bottom bar. The chosen speed lives in static fields of the outer class, so
 * every SpeedPanel instance and its inner views share the same values. The constructor loads the
 * value and scale from AccManager, SpeedAdjuster changes them on clicks and long presses, and
 * ActionBar's confirm passes them back to AccManager to start or stop the speed change and save
 * them. InfoPanel and DebugInfoView overlap in one FrameLayout and the panel switches between them
 * by visibility. The share buttons, the status text and the confirm label also read the reward
 * state from AccRewardManager.
 */
package com.elnenex.accplugin.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenex.accplugin.AccManager;
import com.elnenex.accplugin.AccPlugin;
import com.elnenex.accplugin.AccRewardManager;
import com.elnenex.accplugin.R;
import com.elnenex.accplugin.floatview.LongPressListener;
import com.elnenex.accplugin.server.PluginModel;
import com.elnenex.accplugin.helper.AppUtil;
import com.elnenex.accplugin.helper.DeepLinkRouter;
import com.elnenex.plugin.client.ClientInfo;
import com.elnenex.plugin.utils.DensityUtil;
import com.elnenex.plugin.utils.MiscUtil;
import com.elnenex.shell.accplugin.AcceleratorManager;

import java.io.File;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 加速主面板：构建调速面板主界面。
 *
 * 作为面板容器，管理 InfoPanel（主信息面板）和 DebugInfoView（调试信息），
 * 包含标题栏分享入口、倍速调节以及底部的取消/确认操作。
 *
 * - 分享功能：QQ/微信 或 系统/Facebook 分享
 * - 调试面板：长按标题栏触发，用于问题诊断
 * - 面板管理：在主面板和调试面板之间切换
 */
public class SpeedPanel extends RelativeLayout{
    /** 当前速度值，1000 表示原速 */
    private static int speedValue = 1000;
    /** 当前倍速倍率 */
    private static double speedScale = 0;
    /** 上一次倍速值，用于判断倍速是否越过 0 点 */
    private static double lastSpeedScale = 0;
    /** 长按时速度值的累加步长 */
    private static int speedStep = 50;
    /** 上次长按时的倍速增量 */
    private static double longPressScale = 0.5;
    /** 倍速上限 */
    private static int maxSpeedLimit = 2000;
    /** 倍速下限 */
    private static int minSpeedLimit = -2000;
    /** 主标题文本 */
    private TextView titleText;

    /** 分享按钮 */
    private ImageView qqShareView;
    /** 分享按钮 */
    private ImageView wechatShareView;
    /** 分享按钮 */
    private ImageView systemShareView;
    /**
     * Set only on the Google Play branch of setupShareView, like systemShareView; on that branch
     * the QQ and WeChat fields stay null, and on the other branch the reverse holds.
     */
    private ImageView facebookShareView;

    /** 主信息面板，承载倍速调节器和状态提示 */
    private InfoPanel mainPanel;
    /** 调试信息面板 */
    private DebugInfoView debugPanel;
    /** 底部操作栏（取消/确认） */
    private ActionBar actionBar;

    /**
     * 构造函数。
     *
     * 从 AccManager 恢复上次保存的速度设置，
     * 初始化面板 UI，显示主信息面板。
     *
     * @param context 上下文，用于资源访问
     */
    public SpeedPanel(Context context){
        super(context);

        // Only speedValue and speedScale are reloaded here; lastSpeedScale, speedStep and
        // longPressScale are static and keep what the previous panel left, so a new panel
        // continues the long-press ramp unless a sign flip reset it.
        speedValue = AccManager.getInstance().getSpeed();
        speedScale = AccManager.getInstance().getScale();
        // A stored speed of 0 is treated as no saved setting and becomes 1000, the value that the
        // confirm button maps to stopping the speed change.
        if(speedValue==0){
            speedValue = 1000;
        }
        // buildLayout must run first because it creates mainPanel and debugPanel; showMainPanel
        // dereferences both and would throw a NullPointerException on null fields.
        this.buildLayout();
        this.showMainPanel();
    }
    /**
     * 分享按钮设置：根据渠道配置显示不同的分享入口。
     *
     * Google Play 渠道使用系统分享和 Facebook 分享，其他渠道使用 QQ/微信分享。
     * 分享成功且奖励功能启用时尝试领取分享奖励，并刷新状态文本。
     *
     * @param titleLayout 标题栏容器 RelativeLayout
     */
    // 分享按钮设置
    private void setupShareView(RelativeLayout titleLayout) {
        // All drawables and strings come from the plugin's own Resources, not from the host
        // context. The resource ids are only valid against that object.
        Resources res = AccPlugin.getInstance().getResource();
        // The channel picks exactly one pair of buttons: QQ and WeChat outside Google Play, system
        // share and Facebook on it. Either way the first button is pinned to the right edge of the
        // title bar and the second is placed to its left by id.
        if (!PluginModel.getInstance().isGooglePlayChannel()) {
            qqShareView =new ImageView(getContext());
            // The explicit id is what the LEFT_OF rule of the second button refers to; without it
            // the rule would have no anchor to place the neighbour against.
            qqShareView.setId(1001);
            qqShareView.setScaleType(ImageView.ScaleType.CENTER);
            qqShareView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every share listener runs the same sequence: build the text, call that
                    // channel's share method, record a GameClickShare event tagged with the
                    // source, and request the share reward only when the share call returned true
                    // and rewards are enabled.
                    String shareText = AppUtil.buildShareText(getContext());
                    boolean success = AppUtil.shareToQq(getContext(), shareText);
                    LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
                    paramsMap.put("source", "qq");
                    AppUtil.trackEventWithParams(getContext(),"GameClickShare",paramsMap);
                    if (success && AccRewardManager.getInstance().isAccRewardEnabled()) {
                        AccRewardManager.getInstance().tryShareReward();
                    }
                    // Runs even when the share failed or rewards are off, and refreshStatusText
                    // returns early when rewards are disabled. mainPanel is read at click time,
                    // after buildLayout has created it, so it is not null here.
                    refreshStatusText(mainPanel.statusText);
                }
            });
            qqShareView.setBackgroundDrawable(res.getDrawable(R.drawable.x8_icon_bg));
            qqShareView.setImageDrawable(res.getDrawable(R.drawable.ic_qq));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The 4dp right margin keeps the rightmost icon off the panel edge; the neighbour
            // added next has no margin and sits directly beside it.
            params.rightMargin = DensityUtil.dip2px(getContext(), 4);
            titleLayout.addView(qqShareView, params);


            wechatShareView = new ImageView(getContext());
            wechatShareView.setId(1002);
            wechatShareView.setScaleType(ImageView.ScaleType.CENTER);
            wechatShareView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String shareText = AppUtil.buildShareText(getContext());
                    // Same flow as the QQ listener, using the WeChat share call and source
                    // "wechat".
                    boolean success = AppUtil.shareToWeChat(getContext(), shareText);
                    LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
                    paramsMap.put("source", "wechat");
                    AppUtil.trackEventWithParams(getContext(),"GameClickShare",paramsMap);
                    if (success && AccRewardManager.getInstance().isAccRewardEnabled()) {
                        AccRewardManager.getInstance().tryShareReward();
                    }
                    refreshStatusText(mainPanel.statusText);
                }
            });
            wechatShareView.setBackgroundDrawable(res.getDrawable(R.drawable.x8_icon_bg));
            wechatShareView.setImageDrawable(res.getDrawable(R.drawable.ic_wechat));
            RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shareParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Anchored to id 1001, so from left to right the title bar shows WeChat and then QQ.
            shareParams.addRule(RelativeLayout.LEFT_OF, qqShareView.getId());
            titleLayout.addView(wechatShareView, shareParams);
        } else {
            systemShareView = new ImageView(getContext());
            systemShareView.setId(1003);
            systemShareView.setScaleType(ImageView.ScaleType.CENTER);
            systemShareView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String shareText = AppUtil.buildShareText(getContext());
                    // Same flow as the QQ listener, using the generic text share and source
                    // "system".
                    boolean success = AppUtil.shareText(getContext(), shareText);
                    LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
                    paramsMap.put("source", "system");
                    AppUtil.trackEventWithParams(getContext(),"GameClickShare",paramsMap);
                    if (success && AccRewardManager.getInstance().isAccRewardEnabled()) {
                        AccRewardManager.getInstance().tryShareReward();
                    }
                    refreshStatusText(mainPanel.statusText);
                }
            });
            systemShareView.setBackgroundDrawable(res.getDrawable(R.drawable.x8_icon_bg));
            systemShareView.setImageDrawable(res.getDrawable(R.drawable.ic_sys_share));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = DensityUtil.dip2px(getContext(), 4);
            titleLayout.addView(systemShareView, params);

            facebookShareView = new ImageView(getContext());
            facebookShareView.setId(1004);
            facebookShareView.setScaleType(ImageView.ScaleType.CENTER);
            facebookShareView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String shareText = AppUtil.buildShareText(getContext());
                    // Same flow again, with the Facebook share call and source "facebook".
                    boolean success = AppUtil.shareToFacebook(getContext(), shareText);
                    LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
                    paramsMap.put("source", "facebook");
                    AppUtil.trackEventWithParams(getContext(),"GameClickShare",paramsMap);
                    if (success && AccRewardManager.getInstance().isAccRewardEnabled()) {
                        AccRewardManager.getInstance().tryShareReward();
                    }
                    refreshStatusText(mainPanel.statusText);
                }
            });
            facebookShareView.setBackgroundDrawable(res.getDrawable(R.drawable.x8_icon_bg));
            facebookShareView.setImageDrawable(res.getDrawable(R.drawable.ic_facebook));
            RelativeLayout.LayoutParams fbParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fbParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Anchored to id 1003, so Facebook sits directly left of the system share icon.
            fbParams.addRule(RelativeLayout.LEFT_OF, systemShareView.getId());
            titleLayout.addView(facebookShareView, fbParams);
        }
    }
    /**
     * 构建面板 UI 布局。
     *
     * 包含标题栏（标题文本、分享按钮组、debug入口）、
     * 主内容区域（FrameLayout 容纳 InfoPanel 和 DebugInfoView）、
     * 底部操作栏（ActionBar）等层次结构。
     */
    private void buildLayout(){
        Resources res = AccPlugin.getInstance().getResource();
        this.setBackgroundDrawable(res.getDrawable(R.drawable.x8_float_dialog_bg));

        // The title bar gets id 100 so the content frame can be placed BELOW it.
        RelativeLayout titleLayout = new RelativeLayout(getContext());
        titleLayout.setId(100);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dip2px(getContext(), 4);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(titleLayout, params);

        titleText =new TextView(getContext());
        titleText.setId(1000);
        titleText.setSingleLine();
        titleText.setText(res.getString(R.string.x8_acc_name));
        titleText.setTextColor(res.getColor(R.color.blue));
        titleText.setTextSize(14);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(titleText,titleParams);

        // 分享按钮设置
        setupShareView(titleLayout);

        // A long press on the title bar is the only entry to the debug view. The listener returns
        // true, so the long press counts as handled even when the version check fails and nothing
        // opens.
        titleLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String minVersionString = ClientInfo.getClientInfo(getContext()).sdk_version_name;
                if(minVersionString!=null && minVersionString.compareTo("0.3.5.3")>=0){
                    showDebugPanel();
                }
                return true;
            }
        });

        // ActionBar gets id 102, which both the divider and the content frame use so that they
        // stop above it; the bar is fixed at 32dp high with a 2dp bottom margin.
        actionBar = new ActionBar(getContext());
        actionBar.setId(102);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 32));
        params.bottomMargin = DensityUtil.dip2px(getContext(), 2);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(actionBar, params);

        View splitLine = new View(getContext());
        splitLine.setBackgroundColor(res.getColor(R.color.sp_color));
        // The divider is 2 raw pixels tall, not 2dp, so its thickness does not scale with screen
        // density.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        params.addRule(RelativeLayout.ABOVE, actionBar.getId());
        this.addView(splitLine,params);

        // With BELOW the title bar and ABOVE the action bar, MATCH_PARENT here fills only the
        // space between the two.
        FrameLayout contentPanelLayout = new FrameLayout(getContext());
        contentPanelLayout.setId(101);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, titleLayout.getId());
        params.addRule(RelativeLayout.ABOVE, actionBar.getId());
        this.addView(contentPanelLayout, params);

        // Both panels fill the same frame, and debugPanel is added last, so it draws over
        // mainPanel when both are visible; for that reason showMainPanel and showDebugPanel always
        // set one VISIBLE and the other INVISIBLE.
        mainPanel = new InfoPanel(getContext());
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentPanelLayout.addView(mainPanel, frameParams);

        debugPanel = new DebugInfoView(getContext());
        frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentPanelLayout.addView(debugPanel, frameParams);
    }
    /**
     * 刷新状态文本：根据当前奖励状态更新提示文本。
     *
     * 奖励功能未启用时不更新。
     * 有剩余时间时显示剩余时间，否则按用户状态显示对应的分钟数提示。
     *
     * @param statusText 状态 TextView
     */
    private void refreshStatusText(TextView statusText) {
        // Returns before touching the TextView, so with rewards off the status text keeps what it
        // already had, which at build time is empty.
        if (!AccRewardManager.getInstance().isAccRewardEnabled()) {
            return;
        }
        Resources res = AccPlugin.getInstance().getResource();
        // Branch order matters: remaining time wins over every other message, and only when no
        // time is left does the user state choose between the new-user, share-reward and no-time
        // templates.
        if (!AccRewardManager.getInstance().hasNoTime()) {
            // The remaining milliseconds are formatted by AppUtil.formatElapsedTime and inserted
            // into the reward_time_left template with String.format.
            statusText.setText(String.format(res.getString(R.string.reward_time_left), AppUtil.formatElapsedTime(AccRewardManager.getInstance().getRemainingMillis())));
            return;
        }

        if (AccRewardManager.getInstance().isNewAccUser()) {
            // New users see the regular reward minutes even when share rewards are enabled,
            // because this test comes first.
            statusText.setText(String.format(res.getString(R.string.reward_new_user), AccRewardManager.getInstance().getAccRewardMinutes()));
        } else if (AccRewardManager.getInstance().isShareRewardEnabled()) {
            statusText.setText(String.format(res.getString(R.string.reward_share), AccRewardManager.getInstance().getShareRewardMinutes()));
        } else {
            statusText.setText(String.format(res.getString(R.string.reward_no_time), AccRewardManager.getInstance().getAccRewardMinutes()));
        }
    }
    /**
     * 拦截 BACK 键，退出调速面板。
     *
     * @param event 按键事件
     * @return BACK 键返回 true，其他按键交给父类处理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key code is checked, so any BACK event reaching this view closes the panel and
        // is consumed; other keys continue through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The cast requires the panel's Context to be an Activity; any other Context throws
            // ClassCastException here.
            AccPlugin.getInstance().closePluginPanel((Activity)getContext());
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden panel's layout in the frame, but it is neither
     * drawn nor touchable.
     */
    public void showMainPanel() {
        this.mainPanel.setVisibility(View.VISIBLE);
        this.debugPanel.setVisibility(View.INVISIBLE);
    }
    /**
     * The debug rows are rebuilt on every call, so counters and speed values reflect the moment
     * the view is opened, not when the panel was constructed.
     */
    public void showDebugPanel() {
        this.mainPanel.setVisibility(View.INVISIBLE);
        this.debugPanel.setVisibility(View.VISIBLE);
        this.debugPanel.populateInfo();
    }
    /**
     * InfoPanel 主信息面板：调速面板的核心组件。
     *
     * 从上到下依次包含：统计建议文本、倍速调节器（SpeedAdjuster）、
     * 状态提示，以及底部的勾选框和问题反馈链接。
     */
    private class InfoPanel extends RelativeLayout {
        /**
         * Shows suggested and average values from PluginModel's JSON, or is hidden when they
         * cannot be read.
         */
        private TextView summaryText;

        private SpeedAdjuster speedAdjuster;

        /**
         * Also refreshed by the outer share listeners through refreshStatusText after each share.
         */
        private TextView statusText;

        private CheckBox tipsCheckBox;

        private TextView feedbackLink;

        public InfoPanel(Context context) {
            super(context);
            this.buildViews();
        }

        private void buildViews(){
            Resources res = AccPlugin.getInstance().getResource();

            summaryText = new TextView(getContext());
            summaryText.setId(1011);
            // The JSON is expected to hold numeric "advice" and "average"; a missing key or a
            // non-numeric value throws inside the try, and the summary is hidden instead.
            JSONObject accvalue= PluginModel.getInstance().getAccValueData();
            if(accvalue!=null){
                try{
                    double advice=MiscUtil.getRound(accvalue.getDouble("advice"));
                    double average=MiscUtil.getRound(accvalue.getDouble("average"));
                    // Positive values get an explicit plus sign and negatives keep their own
                    // minus: 1.5 becomes "+1.5", -0.5 stays "-0.5", and zero becomes "0.0", which
                    // no template uses.
                    String adviceS=advice>0?("+"+advice):(advice+"");
                    String averageS=average>0?("+"+average):(average+"");
                    // The template depends on which values are non-zero: both, only advice, or
                    // only average. With both zero the text is empty, yet the view is still set
                    // VISIBLE below.
                    if(advice!=0 && average !=0){
                        summaryText.setText(String.format(res.getString(R.string.speed_adv_avg),adviceS, averageS));
                    }
                    else{
                        if(advice!=0){
                            summaryText.setText(String.format(res.getString(R.string.speed_adv),adviceS));
                        }
                        else if(average!=0){
                            summaryText.setText(String.format(res.getString(R.string.speed_avg), averageS));
                        }
                        else{
                            summaryText.setText("");
                        }
                    }
                    summaryText.setVisibility(View.VISIBLE);
                }catch (Throwable t){
                    // Catches Throwable, so any failure while reading or formatting only hides the
                    // summary.
                    summaryText.setVisibility(View.INVISIBLE);
                }
            }
            else{
                // INVISIBLE keeps the view's space, so speedAdjuster, placed BELOW it, stays at
                // the same height whether or not a summary is shown.
                summaryText.setVisibility(View.INVISIBLE);
            }
            summaryText.setTextSize(11);
            summaryText.setTextColor(res.getColor(R.color.gray));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtil.dip2px(getContext(), 6);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.addView(summaryText, params);


            // Id 1012 is the anchor for statusText, which is placed BELOW it.
            speedAdjuster = new SpeedAdjuster(getContext());
            speedAdjuster.setId(1012);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtil.dip2px(getContext(), 2);
            params.leftMargin = DensityUtil.dip2px(getContext(), 15);
            params.rightMargin = DensityUtil.dip2px(getContext(), 15);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, summaryText.getId());
            this.addView(speedAdjuster, params);


            statusText = new TextView(getContext());
            statusText.setId(1013);
            statusText.setGravity(Gravity.CENTER_HORIZONTAL);
            statusText.setTextColor(res.getColor(R.color.desc_color));
            statusText.setTextSize(11);
            // Filled once at build time; later updates come only from the share listeners in the
            // outer class.
            refreshStatusText(statusText);

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dip2px(getContext(), 22);
            params.rightMargin = DensityUtil.dip2px(getContext(), 22);
            params.topMargin = DensityUtil.dip2px(getContext(), 12);
            params.bottomMargin = DensityUtil.dip2px(getContext(), 6);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.BELOW, speedAdjuster.getId());
            this.addView(statusText, params);


            tipsCheckBox = new CheckBox(getContext());
            tipsCheckBox.setId(1014);
            tipsCheckBox.setButtonDrawable(res.getDrawable(R.drawable.checkbox));
            // The saved state is applied before the listener is attached, so restoring it does not
            // write the value back to AccManager.
            tipsCheckBox.setChecked(AccManager.getInstance().isShowAccTips());
            tipsCheckBox.setText(res.getString(R.string.acc_tips));
            tipsCheckBox.setTextSize(11);
            tipsCheckBox.setTextColor(res.getColor(R.color.gray));
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dip2px(getContext(), 12);
            params.bottomMargin = DensityUtil.dip2px(getContext(), 2);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Placed at the bottom-left of this panel; the feedback link aligns its baseline to
            // this checkbox through id 1014.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, actionBar.getId());
            this.addView(tipsCheckBox, params);

            tipsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AccManager.getInstance().setShowAccTips(isChecked);
                }
            });


            feedbackLink = new TextView(getContext());
            feedbackLink.setId(1015);
            feedbackLink.setText(res.getString(R.string.x8_control_dlg_feedback));
            feedbackLink.setTextSize(11);
            feedbackLink.setTextColor(res.getColor(R.color.gray));
            // With Linkify.ALL, any URL, email or phone number in the resource text becomes a
            // link; the underline flag makes the whole text look like a link either way.
            feedbackLink.setAutoLinkMask(Linkify.ALL);
            feedbackLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = DensityUtil.dip2px(getContext(), 12);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(ALIGN_BASELINE,tipsCheckBox.getId());
            this.addView(feedbackLink, params);
            feedbackLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There are two routes to feedback. Legacy runtimes call DeepLinkRouter with a
                    // custom-scheme URI carrying this app's package name, a web address and the
                    // tag "feedback". Other runtimes send a broadcast with an outer-page action
                    // and a feedback URI instead of starting an activity here.
                    if (AppUtil.isLegacyRuntime(getContext())) {
                        String fullUriString  = "x8zs://feedback" + "?pkg=" + getContext().getPackageName();
                        new DeepLinkRouter(
                                fullUriString,
                                "https://www.gametool.example/?page_id=64",
                                "feedback"
                        ).launch(getContext());
                    } else {
                        Intent intent = new Intent("com.x8.2ndos.action.OPEN_OUTER_PAGE");
                        Uri uri = Uri.parse("x8zs_outer_page://page/feedback?from=X8Acc/feedback");
                        intent.setData(uri);
                        getContext().sendBroadcast(intent);
                    }
                }
            });
        }
    }
    /**
     * SpeedAdjuster 倍速调节器：用户调节游戏速度的交互组件。
     *
     * 由「减少」按钮、TextView 倍速显示值、「增加」按钮横向排列组成。
     *
     * 点击行为：每次变化 0.1，限制在 minSpeedLimit~maxSpeedLimit 范围内。
     * 长按行为：每次长按的变化量在上一次的基础上增加 0.5，速度值步长同时累加。
     * 负倍速显示为 "-X.Y" 格式，正倍速显示为 "+X.Y" 格式，
     * 倍速为 0 时显示资源中的文本。
     * 方向切换（越过 0 点）时自动重置所有参数到初始态。
     */

    private class SpeedAdjuster extends LinearLayout implements OnClickListener, OnLongClickListener {

        /**
         * The left RelativeLayout holding the back_button icon; onClick and onLongClick identify
         * it by reference.
         */
        private View decreaseButton;

        private TextView valueText;

        private View increaseButton;


        public SpeedAdjuster(Context context) {
            super(context);
            buildViews();
            // updateValueText writes into valueText, which buildViews creates, so this order is
            // fixed.
            updateValueText();
        }
        /**
         * Resets only when the sign actually flips between the previous and the new scale;
         * reaching or leaving exactly 0 does not count. Example: the last scale is 1.0 and a
         * decrease long press of 1.5 gives -0.5, so everything returns to its start state. Callers
         * must run this before storing the new scale in lastSpeedScale, or both values would have
         * the same sign.
         */
        private void checkReset(){
            if((SpeedPanel.speedScale<0 && SpeedPanel.lastSpeedScale >0)|| (SpeedPanel.speedScale >0 && SpeedPanel.lastSpeedScale <0)){
                resetSpeed();
            }
        }

        /**
         * Rounds half up to two decimals to cancel binary drift from repeated 0.1 steps: 0.1 + 0.2
         * is 0.30000000000000004 as a double and becomes 0.3. Math.round returns a long, and
         * dividing by 100.0 turns it back into a double.
         */
        private double roundToTwoDecimals(double value) {
            return Math.round(value * 100.0) / 100.0;
        }
        /**
         * Restores the four static values to their start values; lastSpeedScale is left to the
         * caller, which sets it right afterwards from the reset scale of 0.
         */
        private void resetSpeed(){
            speedValue = 1000;
            speedScale = 0;
            longPressScale = 0.5;
            speedStep = 50;
        }

        private void buildViews(){
            this.setOrientation(HORIZONTAL);
            this.setGravity(Gravity.CENTER_VERTICAL);

            Resources res = AccPlugin.getInstance().getResource();

            RelativeLayout layout = new RelativeLayout(getContext());
            // Each button gets a click listener and is also handed to a LongPressListener together
            // with this adjuster, which implements OnLongClickListener.
            layout.setOnClickListener(this);
            new LongPressListener(layout, this);
            layout.setBackgroundDrawable(res.getDrawable(R.drawable.x8_icon_bg));
            this.addView(layout);
            // The container, not the icon, is stored, because it is the view registered for clicks
            // and compared in onClick.
            decreaseButton = layout;

            ImageView operator = new ImageView(getContext());
            operator.setImageDrawable(res.getDrawable(R.drawable.back_button));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getContext(), 22), DensityUtil.dip2px(getContext(), 15));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(operator, params);


            valueText = new TextView(getContext());
            valueText.setGravity(Gravity.CENTER);
            valueText.setTextSize(9);
            valueText.setTextColor(0xFF333333);
            valueText.setBackgroundDrawable(res.getDrawable(R.drawable.speed_text_bg));
            // Zero width with weight 1 lets the value box take all the width the two buttons
            // leave, minus 8dp on each side.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            layoutParams.height = DensityUtil.dip2px(getContext(), 32);
            layoutParams.leftMargin = layoutParams.rightMargin = DensityUtil.dip2px(getContext(), 8);
            this.addView(valueText, layoutParams);


            layout = new RelativeLayout(getContext());
            layout.setOnClickListener(this);
            new LongPressListener(layout, this);
            layout.setBackgroundDrawable(res.getDrawable(R.drawable.x8_icon_bg));
            this.addView(layout);
            increaseButton = layout;

            operator = new ImageView(getContext());
            operator.setImageDrawable(res.getDrawable(R.drawable.fore_button));
            params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getContext(), 22), DensityUtil.dip2px(getContext(), 15));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(operator, params);
        }

        /**
         * Zero shows the default_speed resource text; other scales show one decimal with a sign,
         * so 0.1 shows "+0.1" and -2.5 shows "-2.5". The negative case formats the absolute value
         * so that the minus is written only once.
         */
        public void updateValueText(){
            String speedString = "";
            if(Math.abs(SpeedPanel.speedScale)==0){
                speedString = AccPlugin.getInstance().getResource().getString(R.string.default_speed);
            }
            else if(SpeedPanel.speedScale>0){
                speedString = "+"+String.format("%.1f", SpeedPanel.speedScale);
            }
            else if(SpeedPanel.speedScale<0){
                speedString = "-"+String.format("%.1f", Math.abs(SpeedPanel.speedScale));
            }
            valueText.setText(speedString);
        }

        /**
         * A click moves speedValue by 10 and the scale by 0.1 in the same direction: from 1000 and
         * 0, one increase gives 1010 and 0.1. The limit tests only block a step once the scale is
         * at or beyond the bound; they do not clamp.
         */
        @Override
        public void onClick(View view) {
            if(decreaseButton == view){
                if(SpeedPanel.speedScale>minSpeedLimit){
                    SpeedPanel.speedValue -= 10;
                    SpeedPanel.speedScale -= 0.1;
                    SpeedPanel.speedScale= roundToTwoDecimals(SpeedPanel.speedScale);
                    // Runs before lastSpeedScale is overwritten, so it compares the new scale with
                    // the previous one.
                    checkReset();
                    SpeedPanel.lastSpeedScale = SpeedPanel.speedScale;
                    updateValueText();
                }
            }
            else if(increaseButton == view){
                if(SpeedPanel.speedScale<maxSpeedLimit){
                    SpeedPanel.speedValue += 10;
                    SpeedPanel.speedScale += 0.1;
                    SpeedPanel.speedScale= roundToTwoDecimals(SpeedPanel.speedScale);
                    checkReset();
                    SpeedPanel.lastSpeedScale = SpeedPanel.speedScale;
                    updateValueText();
                }
            }
        }

        /**
         * Each long press grows the step: the scale increment is the previous one plus 0.5, and
         * speedStep grows by 50. From the start values 0.5 and 50, the first increase at scale 0
         * gives increment 1.0, step 100, scale 1.0 and speedValue 1100; the next gives 1.5, 150,
         * scale 2.5 and 1250. Only resetSpeed, on a sign flip, brings the ramp back to its start.
         */
        @Override
        public boolean onLongClick(View view) {
            double longPressedScaleInc = roundToTwoDecimals(SpeedPanel.longPressScale + 0.5);
            SpeedPanel.speedStep += 50;
            if(decreaseButton == view){
                    SpeedPanel.speedScale -= longPressedScaleInc;
                    SpeedPanel.speedScale = roundToTwoDecimals(SpeedPanel.speedScale);
                    // The scale is clamped to the bound, but speedValue still moves by the full
                    // step.
                    if(SpeedPanel.speedScale<=minSpeedLimit){
                        SpeedPanel.speedScale = minSpeedLimit;
                    }
                    SpeedPanel.speedValue -= Math.abs(SpeedPanel.speedStep);
            }
            else if(increaseButton == view){
                    SpeedPanel.speedScale += longPressedScaleInc;
                    SpeedPanel.speedScale = roundToTwoDecimals(SpeedPanel.speedScale);
                    // The too-fast toast appears on every long press that leaves the rounded scale
                    // above 100, before the clamp to maxSpeedLimit.
                    if((SpeedPanel.speedScale-100)>0){
                        Toast.makeText(AccPlugin.getInstance().getAppContext(), AccPlugin.getInstance().getResource().getString(R.string.too_fast_tips), Toast.LENGTH_SHORT).show();
                    }
                    if(SpeedPanel.speedScale>=maxSpeedLimit){
                        SpeedPanel.speedScale = maxSpeedLimit;
                    }
                    SpeedPanel.speedValue += Math.abs(SpeedPanel.speedStep);
            }
            // Stored before checkReset, so that a sign-flip reset puts it back to 0.5; in the
            // other order the reset of the ramp would be undone.
            SpeedPanel.longPressScale = longPressedScaleInc;
            checkReset();
            SpeedPanel.lastSpeedScale = SpeedPanel.speedScale;
            updateValueText();
            return false;
        }
    }


    /**
     * Bottom bar with two equal-width halves, back and confirm, separated by a short divider;
     * confirm applies or stops the speed change, and both halves close the panel.
     */
    private class ActionBar extends LinearLayout implements OnClickListener {
        private RelativeLayout cancelButton;

        private RelativeLayout confirmButton;

        public ActionBar(Context context) {
            super(context);
            this.buildViews();
        }

        private void buildViews(){
            this.setOrientation(HORIZONTAL);
            this.setGravity(Gravity.CENTER_VERTICAL);

            Resources res = AccPlugin.getInstance().getResource();

            cancelButton = new RelativeLayout(getContext());
            cancelButton.setOnClickListener(this);

            TextView titleText = new TextView(getContext());
            titleText.setText(res.getString(R.string.back));
            titleText.setTextColor(res.getColor(R.color.gray));
            titleText.setTextSize(14);
            titleText.setSingleLine();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            cancelButton.addView(titleText, params);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            this.addView(cancelButton, layoutParams);


            View splitLine = new View(getContext());
            splitLine.setBackgroundColor(res.getColor(R.color.sp_color));
            // The divider is 2 raw pixels wide and 22dp tall, centred vertically by the bar's
            // gravity.
            layoutParams = new LinearLayout.LayoutParams(2, DensityUtil.dip2px(getContext(), 22));
            this.addView(splitLine, layoutParams);

            confirmButton = new RelativeLayout(getContext());
            confirmButton.setOnClickListener(this);

            titleText = new TextView(getContext());
            titleText.setText(res.getString(R.string.confirm));
            titleText.setTextColor(res.getColor(R.color.blue));
            titleText.setTextSize(14);
            titleText.setSingleLine();
            // The reward icon is added only when rewards are enabled and AccRewardManager asks for
            // a prompt.
            if (AccRewardManager.getInstance().isAccRewardEnabled() && AccRewardManager.getInstance().shouldPromptReward()) {
                Drawable drawable = res.getDrawable(R.drawable.ic_reward);
                // setCompoundDrawables uses the drawable's current bounds, so they are set to 22dp
                // square first; with unset, empty bounds the icon would not be drawn.
                drawable.setBounds(0, 0, DensityUtil.dip2px(getContext(), 22), DensityUtil.dip2px(getContext(), 22));
                titleText.setCompoundDrawables(drawable, null, null, null);
            }
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            confirmButton.addView(titleText, params);

            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            this.addView(confirmButton, layoutParams);
        }

        @Override
        public void onClick(View view) {
            // Cancel closes without calling AccManager; speedValue and speedScale stay changed in
            // the static fields until the next SpeedPanel constructor reloads the saved pair.
            if(this.cancelButton == view){
                //取消速度设置
                AccPlugin.getInstance().closePluginPanel((Activity)getContext());
                AppUtil.trackEvent(getContext(), "GameClickCancel");
            }
            else if(this.confirmButton == view){
                //确认速度设置
                if(SpeedPanel.speedValue != 1000){
                    // A speed of exactly 1000 is normal speed: the speed-up ends and 1000 is
                    // saved. With hook type 0 another speed is not applied and only a message is
                    // shown.
                    int hookType=AcceleratorManager.getHookType();
                    // On this path only the toast is shown: nothing is started or saved, but the
                    // panel still closes below.
                    if(hookType==0){
                        Toast.makeText(AccPlugin.getInstance().getAppContext(), AccPlugin.getInstance().getResource().getString(R.string.acc_param_not_ready), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // setEnabled is called just before startAcc, and saveSpeed follows, so the
                        // stored pair matches the pair just applied.
                        AccPlugin.getInstance().setEnabled();
                        AccManager.getInstance().startAcc(speedValue, speedScale);
                        AccManager.getInstance().saveSpeed(speedValue, speedScale);
                    }
                }
                else{
                    // After a sign-flip reset the value is back at 1000, so confirming then stops
                    // the speed change and saves that state.
                    AccManager.getInstance().stopAcc();
                    AccManager.getInstance().saveSpeed(speedValue, speedScale);
                }
                // The confirm event is recorded and the panel closed on every confirm path,
                // including hook type 0.
                AppUtil.trackEvent(getContext(), "GameClickConfirm");
                AccPlugin.getInstance().closePluginPanel((Activity)getContext());
            }
        }
    }

    /**
     * Scrollable list of labelled diagnostic values, rebuilt from scratch each time populateInfo
     * runs.
     */
    private class DebugInfoView extends ScrollView {
        public DebugInfoView(Context context) {
            super(context);
        }
        /**
         * Returns 1 or 0 from a boolean field named "root" read by reflection on this app's
         * ApplicationInfo, -1 when the package lookup fails, and -2 when the field cannot be read
         * reflectively.
         */
        private int getRootStatus() {  
            PackageManager pm = getContext().getPackageManager();  
            ApplicationInfo ai = null;  
            int status=-2;
            try {  
                ai = pm.getApplicationInfo(this.getContext().getPackageName(), PackageManager.GET_META_DATA);  
                // getField finds only public fields; if ApplicationInfo has none named root, a
                // NoSuchFieldException, which is a ReflectiveOperationException, leaves the status
                // at -2.
                boolean rootFlag=(boolean)ai.getClass().getField("root").get(ai);
                if(rootFlag==true){
                    status=1;
                }
                else{
                    status=0;
                }
            } catch (PackageManager.NameNotFoundException e) {  
                e.printStackTrace();  
                status=-1;
            } catch (ReflectiveOperationException e) {  
            }  
            return status;
        }  
        /**
         * True when any of three fixed su-related paths exists; only existence is checked, not
         * whether the file can run.
         */
        private boolean hasSuperUserBinary() {
            File suFile = new File("/system/bin/su");
            File suFile2 = new File("/system/xbin/su");
            File daemonsuFile = new File("/system/xbin/daemonsu");
            return suFile.exists() || suFile2.exists() || daemonsuFile.exists();
        }
        public void populateInfo() {
            // A ScrollView accepts only one direct child, so the old list is removed before the
            // new one is added; without this, a second call would throw IllegalStateException.
            this.removeAllViews();
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            // Labels and values are paired by index. Both arrays hold 20 entries and must keep the
            // same length and order, because the loop runs over nameStrings.length and indexes
            // valueStrings with the same counter.
            String[] nameStrings = new String[] {
                "插件版本", "Shell版本", "UUID","SO修订版本","是否已HOOK","HOOK的类型","CGTI的次数","GTODI的次数","CGTG的次数","GTODG的次数",
                "GTODDI","GTODDG","CGTDI","CGTDG","SPEEDVALUE","SPEEDSCALE","ROOTAPP","UID","GID","ROOT"
            };
            // The arrays from getxuid and getxgid must hold at least three entries; their first
            // three are joined with commas.
            int[] xuid=AcceleratorManager.getxuid();
            String xuidString=xuid[0]+","+xuid[1]+","+xuid[2];
            int[] xgid=AcceleratorManager.getxgid();
            String xgidString=xgid[0]+","+xgid[1]+","+xgid[2];
            // Counter rows show two numbers separated by a space. The hook flag 1 shows "是" and
            // any other value "否". ROOTAPP carries getRootStatus and ROOT carries
            // hasSuperUserBinary.
            String[] valueStrings = new String[] { 
                AccPlugin.getInstance().getPluginVersion(),
                ClientInfo.getClientInfo(getContext()).sdk_version_name,
                ClientInfo.getClientInfo(getContext()).uuid,
                Integer.toString(AcceleratorManager.getModifyVersion()),
                AcceleratorManager.isHooked()==1?"是":"否" ,
                Integer.toString(AcceleratorManager.getHookType()),
                Integer.toString(AcceleratorManager.getClockGetTimeCalledTimesInInline())+" "+Integer.toString(AcceleratorManager.getClockGetTimeCalledTimesInInline2()),
                Integer.toString(AcceleratorManager.getGetTimeOfDayCalledTimesInInline())+" "+Integer.toString(AcceleratorManager.getGetTimeOfDayCalledTimesInInline2()),
                Integer.toString(AcceleratorManager.getClockGetTimeCalledTimesInGotHook())+" "+Integer.toString(AcceleratorManager.getClockGetTimeCalledTimesInGotHook2()),
                Integer.toString(AcceleratorManager.getGetTimeOfDayCalledTimesInGotHook())+" "+Integer.toString(AcceleratorManager.getGetTimeOfDayCalledTimesInGotHook2()),
                Long.toString(AcceleratorManager.getGetTimeOfDayDiffInInline()),
                Long.toString(AcceleratorManager.getGetTimeOfDayDiffInGotHook()),

                Long.toString(AcceleratorManager.getClockGetTimeDiffInInline()),
                Long.toString(AcceleratorManager.getClockGetTimeDiffInGotHook()),
                Integer.toString(speedValue),
                Double.toString(speedScale),
                Integer.toString(getRootStatus()),
                xuidString,
                xgidString,
                Boolean.toString(hasSuperUserBinary()),
            };
            for (int i = 0; i < nameStrings.length; ++i) {
                TextView textView = new TextView(getContext());
                textView.setTextSize(8);
                textView.setText(nameStrings[i] + ":\t" + valueStrings[i]);
                layout.addView(textView);
                // The UUID row is found by its label text, so renaming that label removes the copy
                // action.
                if(nameStrings[i].equals("UUID")){
                    // 长按 UUID 行复制到剪贴板
                    OnLongClickListener listener= new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Copies the UUID read again from ClientInfo at long-press time, not
                            // the text of the row.
                            ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(ClientInfo.getClientInfo(getContext()).uuid);
                            return true;
                        }
                    };
                    textView.setOnLongClickListener(listener);
                }
            }
            // Only the left side gets padding, 10dp; each row uses 8sp text.
            layout.setPadding(DensityUtil.dip2px(getContext(), 10), 0, 0, 0);
            this.addView(layout);
        }
    }

}
