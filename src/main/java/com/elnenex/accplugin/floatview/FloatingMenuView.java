/*
 * Shows a small menu panel as its own WindowManager window centered over an activity, hiding the
 * float ball while the panel is open. show builds the panel, adds the window and makes the ball's
 * parent invisible. hide is called from the close button or the Back key; it removes the window
 * and shows the parent again. Both steps catch any Throwable, so a failure only prints a stack
 * trace.
 */
package com.elnenex.accplugin.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenex.accplugin.R;
import com.elnenex.accplugin.ResourceHolder;
import com.elnenex.accplugin.util.ApiClient;

/**
 * 悬浮窗口菜单
 */
public final class FloatingMenuView extends RelativeLayout {

    private CloseButtonView closeButton;
    private TextView titleView;
    private TextView infoView;
    private FloatBallView mFloatBallView;

    /**
     * Private, so instances come only from show, which passes the Activity context that hide later
     * casts.
     */
    private FloatingMenuView(Context context, FloatBallView floatBallView) {
        super(context);
        this.mFloatBallView = floatBallView;

        ResourceHolder.getInstance().setViewBackground(this, R.drawable.menu_bg);

        titleView = new TextView(getContext());
        // The ids 100, 102 and 104 let the RelativeLayout rules refer to siblings: the info text
        // sits BELOW the title and the divider sits ABOVE the close button.
        titleView.setId(100);
        titleView.setSingleLine();
        titleView.setText(ResourceHolder.getInstance().getString(R.string.menu_title));
        titleView.setTextColor(ResourceHolder.getInstance().getResources().getColor(R.color.blue));
        titleView.setTextSize(14);
        LayoutParams titleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        titleParam.topMargin = (int) ApiClient.dpToPx(getContext(), 12);
        titleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(titleView, titleParam);

        infoView = new TextView(getContext());
        infoView.setGravity(Gravity.CENTER);
        infoView.setId(102);
        infoView.setText(ResourceHolder.getInstance().getString(R.string.service_off));
        infoView.setTextColor(ResourceHolder.getInstance().getResources().getColor(R.color.desc_color));
        infoView.setTextSize(11);
        LayoutParams infoParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        infoParam.leftMargin = (int) ApiClient.dpToPx(getContext(), 22);
        infoParam.rightMargin = (int) ApiClient.dpToPx(getContext(), 22);
        infoParam.topMargin = (int) ApiClient.dpToPx(getContext(), 32);
        infoParam.bottomMargin = (int) ApiClient.dpToPx(getContext(), 32);
        infoParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoParam.addRule(RelativeLayout.BELOW, titleView.getId());
        addView(infoView, infoParam);

        closeButton = new CloseButtonView(this, getContext());
        closeButton.setId(104);
        LayoutParams closeParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) ApiClient.dpToPx(getContext(), 32));
        closeParam.bottomMargin = (int) ApiClient.dpToPx(getContext(), 2);
        // The close row is 32 dp tall and pinned to the bottom with a 2 dp gap.
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(closeButton, closeParam);


        View splitView = new View(getContext());
        splitView.setBackgroundColor(ResourceHolder.getInstance().getResources().getColor(R.color.sp_color));
        // The divider is 2 pixels tall, not 2 dp.
        LayoutParams splitParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                2);
        splitParam.addRule(ABOVE, closeButton.getId());
        addView(splitView, splitParam);

    }


    final void hide(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        try {
            // removeView and the visibility change share one try, so if removeView throws, the
            // ball's parent stays hidden.
            windowManager.removeView(this);
            ((com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView) mFloatBallView.getParent()).setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the menu and consumes the event instead of passing it on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hide((Activity) getContext());
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public static void show(Activity activity, FloatBallView floatBallView) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int width = (int) ApiClient.dpToPx(activity, 255);
        int height = (int) ApiClient.dpToPx(activity, 150);
        // Base window parameters come from FloatBallWindow.createParams; only width, height, x and
        // y are overridden here.
        WindowManager.LayoutParams layoutParams = com.elnenex.accplugin.floatball.libarary.FloatBallWindow.createParams(activity);//布局参数
        layoutParams.width = width;
        layoutParams.height = height;

        int screenWidth = activity.getWindow().getDecorView().getWidth();//屏幕宽度
        int screenHeight = activity.getWindow().getDecorView().getHeight();//屏幕高度
        //在屏幕中央显示菜单
        layoutParams.x = (screenWidth - width) / 2;
        layoutParams.y = (screenHeight - height) / 2;


        FloatingMenuView panel = new FloatingMenuView(activity, floatBallView);
        try {
            windowManager.addView(panel, layoutParams);
            ((com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView) floatBallView.getParent()).setVisibility(View.INVISIBLE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
