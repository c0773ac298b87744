/*
 * Builds the floating acceleration panel and shows it as its own window over an activity. It also
 * holds, in static fields, the adjustment state shared with the other panel classes. show() sizes
 * and places the window, adds it, and hides the floating ball. The constructor loads the saved
 * interval and scale, then lays out a title row with close and minimize buttons, an advice line,
 * the adjust bar, a description, a tips checkbox, a feedback link and the bottom button bar.
 * dismiss() removes the window and shows the ball again, and the back key routes there too.
 */
package com.elnenex.accplugin.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenex.accplugin.AccelerationManager;
import com.elnenex.accplugin.R;
import com.elnenex.accplugin.ResourceHolder;
import com.elnenex.accplugin.floatball.libarary.FloatBallWindow;
import com.elnenex.accplugin.notice.PluginModel;
import com.elnenex.accplugin.util.ApiClient;

import org.json.JSONObject;

/**
 * 悬浮窗 用来和插件交互
 */

public final class FloatPanel extends RelativeLayout {

    private ImageView closeButton;
    private ImageView minimizeButton;
    private TextView adviceView;
    private TextView descriptionView;
    private CheckBox reminderCheck;
    private TextView feedbackLink;
    private ButtonBar statusBar;
    private AdjustBar progressView;
    private TextView titleView;
    /**
     * Current sample interval, static so ButtonBar can save it; each new panel reloads it from
     * storage, replacing 0 with 1000.
     */
    public static int sampleInterval;
    /**
     * Current scale rate; each new panel reloads it, and apply saves it together with
     * sampleInterval.
     */
    public static double rate;
    /**
     * The floating ball view that opened this panel; its parent is hidden while the panel shows
     * and made visible again on dismiss.
     */
    FloatBallView callback;
    /**
     * Step values that resetIfDirectionChanged restores to these defaults, 50 and 0.5.
     */
    static int intervalStep = 50;
    static double longPressIncrement = 0.5D;
    /**
     * Compared against rate by resetIfDirectionChanged; it starts at 0.0, and a zero never counts
     * as a sign, so no reset happens while it stays 0.
     */
    static double lastRate;

    static {
        // Gives 1000 before any panel exists; the constructor also falls back to 1000 when storage
        // returns 0.
        sampleInterval = 1000;
    }


    public static void show(Activity activity, FloatBallView callback) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The window is 255 by 210 dp. x and y are half the spare decor-view size: at 3 px per dp,
        // a 1080 px wide decor and a 765 px panel give x = 315 / 2 = 157.
        int w = (int) ApiClient.dpToPx(activity, 255.0f);
        int h = (int) ApiClient.dpToPx(activity, 210.0f);
        WindowManager.LayoutParams params = FloatBallWindow.createParams(activity);
        params.width = w;
        params.height = h;
        int sw = activity.getWindow().getDecorView().getWidth();
        int sh = activity.getWindow().getDecorView().getHeight();
        params.x = (sw - w) / 2;
        params.y = (sh - h) / 2;
        // Clearing FLAG_NOT_FOCUSABLE lets the panel window take key focus, so dispatchKeyEvent
        // can receive the back key.
        params.flags = params.flags & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        FloatPanel panel = new FloatPanel(activity, callback);
        try {
            // Adding the view and hiding the ball share one try, so if addView throws the ball
            // stays visible. The cast expects the callback's parent to be the library's float ball
            // view.
            windowManager.addView(panel, params);
            ((com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView) callback.getParent()).setVisibility(View.INVISIBLE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private FloatPanel(Context context, FloatBallView callback) {
        super(context);

        // The statics are loaded before any child is built, so they already hold stored values
        // when the adjust bar is created.
        sampleInterval = AccelerationManager.getInstance(getContext()).getSpeed();
        if (sampleInterval == 0)
            sampleInterval = 1000;
        rate = AccelerationManager.getInstance(getContext()).getScale();
        this.callback = callback;

        ResourceHolder.getInstance().setViewBackground(this, R.drawable.floatpanel_bg);
        RelativeLayout panel = new RelativeLayout(getContext());
        // Fixed ids let RelativeLayout rules such as BELOW and LEFT_OF refer to siblings; ids must
        // stay distinct among the views in each layout.
        panel.setId(100);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) ApiClient.dpToPx(getContext(), 4.0f);
        params.addRule(ALIGN_PARENT_TOP);
        addView(panel, params);
        titleView = new TextView(getContext());
        titleView.setId(1000);
        titleView.setSingleLine();
        titleView.setText(ResourceHolder.getInstance().getString(R.string.acc));
        titleView.setTextColor(ResourceHolder.getInstance().getResources().getColor(R.color.title_color));
        titleView.setTextSize(14.0f);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        panel.addView(titleView, params2);

        closeButton = new ImageView(getContext());
        closeButton.setId(1001);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setOnClickListener(new CloseClickListener(this));
        // Images and backgrounds go through ResourceHolder rather than the panel's own context,
        // like the strings and colours here.
        ResourceHolder.getInstance().setViewBackground(closeButton, R.drawable.action_bg);
        ResourceHolder.getInstance().setImage(closeButton, R.drawable.panel_close);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.rightMargin = (int) ApiClient.dpToPx(getContext(), 4.0f);
        panel.addView(closeButton, params3);
        minimizeButton = new ImageView(getContext());
        minimizeButton.setId(1002);
        minimizeButton.setScaleType(ImageView.ScaleType.CENTER);
        minimizeButton.setOnClickListener(new MinimizeClickListener(this));
        ResourceHolder.getInstance().setViewBackground(minimizeButton, R.drawable.action_bg);
        ResourceHolder.getInstance().setImage(minimizeButton, R.drawable.panel_minimize);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.CENTER_VERTICAL);
        // Minimize sits left of close, and both are vertically centred in the title row; the title
        // is centred in the whole row on its own.
        params4.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
        panel.addView(minimizeButton, params4);
        adviceView = new TextView(getContext());
        adviceView.setId(101);
        JSONObject obj = PluginModel.getInstance().getAccValue();
        try {
            if(obj != null) {
                // Both values are rounded by ApiClient.round, and positives get an explicit plus
                // sign. For example, advice 1.5 and average -0.3 become "+1.5" and "-0.3". A zero
                // value is left out of the text, and when both are zero the line is blank but
                // still visible.
                double advice = ApiClient.round(obj.getDouble("advice"));
                double average = ApiClient.round(obj.getDouble("average"));
                String adviceText = "";
                if (advice > 0)
                    adviceText += "+" + advice; else{
                    adviceText += String.valueOf(advice);
                }
                String averageText = "";
                if(average > 0)
                    averageText = "+" +average; else averageText = String.valueOf(average);
                if(advice!=0 && average!=0)
                {
                    adviceView.setText(String.format("推荐%s，平均%s", adviceText,averageText));
                }else  if(advice!=0){
                    adviceView.setText(String.format("推荐%s", adviceText));

                }else if(average!=0){
                    adviceView.setText(String.format("平均%s", averageText));
                }else {
                    adviceView.setText("");
                }
                adviceView.setVisibility(VISIBLE);
            } else
                adviceView.setVisibility(INVISIBLE);

        }catch (Throwable e){
            adviceView.setVisibility(INVISIBLE);
        }
        adviceView.setTextSize(11.0f);
        adviceView.setTextColor(ResourceHolder.getInstance().getResources().getColor(R.color.desc_color));
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params5.topMargin = (int) ApiClient.dpToPx(getContext(), 6.0f);
        params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The advice line is centred 6 dp below the title row, and the adjust bar hangs below it
        // by id.
        params5.addRule(RelativeLayout.BELOW, panel.getId());
        addView(adviceView, params5);
        // The adjust bar receives this panel and spans the width minus 15 dp on each side.
        progressView = new AdjustBar(this, getContext());
        progressView.setId(102);

        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params7.topMargin = (int) ApiClient.dpToPx(getContext(), 2.0f);
        params7.leftMargin = (int) ApiClient.dpToPx(getContext(), 15.0f);
        params7.rightMargin = (int) ApiClient.dpToPx(getContext(), 15.0f);
        params7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params7.addRule(RelativeLayout.BELOW, adviceView.getId());
        addView(progressView, params7);
        descriptionView = new TextView(getContext());
        descriptionView.setId(103);
        descriptionView.setTextColor(ResourceHolder.getInstance().getResources().getColor(R.color.desc_color));
        // The description resource is parsed as HTML, so markup in the string renders as styled
        // text.
        descriptionView.setText(Html.fromHtml(ResourceHolder.getInstance().getString(R.string.desc)));
        descriptionView.setTextSize(11.0f);
        RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params9.leftMargin = (int) ApiClient.dpToPx(getContext(), 22.0f);
        params9.rightMargin = (int) ApiClient.dpToPx(getContext(), 22.0f);
        params9.topMargin = (int) ApiClient.dpToPx(getContext(), 12.0f);
        params9.bottomMargin = (int) ApiClient.dpToPx(getContext(), 6.0f);
        params9.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params9.addRule(RelativeLayout.BELOW, progressView.getId());
        addView(descriptionView, params9);


        reminderCheck = new CheckBox(getContext());
        reminderCheck.setId(104);
        reminderCheck.setButtonDrawable(ResourceHolder.getInstance().getResources().getDrawable(R.drawable.btn_add_tip_selector));
        // The checkbox starts from the stored tips setting.
        reminderCheck.setChecked(AccelerationManager.getInstance(getContext()).isShowTips());
        reminderCheck.setText("加速提示");
        reminderCheck.setTextSize(11.0f);
        reminderCheck.setTextColor(ResourceHolder.getInstance().getResources().getColor(R.color.desc_color));

        RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params10.leftMargin = (int) ApiClient.dpToPx(getContext(), 12.0f);
        params10.bottomMargin = (int) ApiClient.dpToPx(getContext(), 12.0f);
        params10.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params10.addRule(RelativeLayout.BELOW, descriptionView.getId());
        addView(reminderCheck, params10);
        // The listener is attached after setChecked, so setting the initial value does not write
        // the setting back.
        reminderCheck.setOnCheckedChangeListener(new ReminderListener(this));
        feedbackLink = new TextView(getContext());
        feedbackLink.setId(105);
        feedbackLink.setText(ResourceHolder.getInstance().getString(R.string.feeback));
        feedbackLink.setTextSize(11.0f);
        feedbackLink.setTextColor(ResourceHolder.getInstance().getResources().getColor(R.color.desc_color));
        // Auto-link and underline only affect how the text looks; the tap itself is handled by
        // FeedbackClickListener.
        feedbackLink.setAutoLinkMask(Linkify.ALL);
        feedbackLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params11.rightMargin = (int) ApiClient.dpToPx(getContext(), 12.0f);
        params11.bottomMargin = (int) ApiClient.dpToPx(getContext(), 12.0f);
        params11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Aligning to the checkbox baseline keeps the link's text level with the checkbox label on
        // the opposite side.
        params11.addRule(RelativeLayout.ALIGN_BASELINE, reminderCheck.getId());
        addView(feedbackLink, params11);
        feedbackLink.setOnClickListener(new FeedbackClickListener(this));
        statusBar = new ButtonBar(this, getContext());
        statusBar.setId(106);
        RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) ApiClient.dpToPx(getContext(), 32.0f));
        params13.bottomMargin = (int) ApiClient.dpToPx(getContext(), 2.0f);
        // The button bar is pinned to the bottom at 32 dp high with a 2 dp gap below it.
        params13.addRule(ALIGN_PARENT_BOTTOM);
        addView(statusBar, params13);
        View line = new View(getContext());
        line.setBackgroundColor(ResourceHolder.getInstance().getResources().getColor(R.color.line_color));
        RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        // The 2 px divider is anchored above the button bar by the bar's id, so it follows the bar
        // if the bar's height changes.
        params14.addRule(RelativeLayout.ABOVE, statusBar.getId());
        addView(line, params14);
    }
    /**
     * Scales by 100, rounds half up with Math.round, and scales back. For example, 2.346 becomes
     * 234.6, then 235, then 2.35.
     */
    public static  double roundTwoDecimals(double value){
        //下面代码即可实现四舍五入保留两位小数
        return Math.round(value * 100) / 100.0;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // The back key closes the panel without changing the ball's state and is consumed; every
        // other key goes through normal dispatch.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss((Activity) getContext(), false);
            return true;
        } else {
            return super.dispatchKeyEvent(keyEvent);
        }
    }

    /**
     * keepState true also sets the ball's state to 1, as apply does when the step moved off 1000.
     * All three steps share one try, so if removeView throws the ball stays hidden.
     */
    void dismiss(Activity activity, boolean keepState) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        try {
            windowManager.removeView(this);
            ((com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView) this.callback.getParent()).setVisibility(VISIBLE);
            if (keepState) {
                callback.setState(1);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    // Restores the defaults when the rate's sign differs from the last one.
    static void resetIfDirectionChanged() {
        // For example, rate -0.5 after lastRate 1.0 resets the interval to 1000, rate to 0 and
        // both steps to their defaults. A zero on either side never triggers a reset.
        if (rate < 0.0 && lastRate > 0.0 || rate > 0.0 && lastRate < 0.0) {
            sampleInterval = 1000;
            rate = 0.0;
            longPressIncrement = 0.5;
            intervalStep = 50;
        }
    }


}
