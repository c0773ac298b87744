package com.elnenex.accplugin.floatview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnenex.accplugin.R;
import com.elnenex.accplugin.ResourceHolder;
import com.elnenex.accplugin.floatball.libarary.FloatBallListener;
import com.elnenex.accplugin.floatball.libarary.FloatBallManager;
import com.elnenex.accplugin.floatball.libarary.FloatingWindowManager;
import com.elnenex.accplugin.notice.NoticeItem;
import com.elnenex.accplugin.notice.NoticeListener;
import com.elnenex.accplugin.notice.PluginModel;
import com.elnenex.accplugin.util.ApiClient;

public final class FloatBallView
  extends LinearLayout
  implements View.OnClickListener, NoticeListener, FloatBallListener
{
  static int state;
  PanelCallback listener;
  private boolean busy;
  int[] position;
  Handler handler = new Handler(Looper.getMainLooper());
  FrameLayout topTips;
  private LinearLayout ballContainer;
  private ImageView iconView;
  private View divider;
  private ImageView stateIcon;
  FrameLayout bottomTips;
  
  public FloatBallView(Context context)
  {
    super(context);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    this.topTips = new FrameLayout(getContext());
    addView(this.topTips);
    this.ballContainer = new LinearLayout(getContext());
    this.ballContainer.setOrientation(HORIZONTAL);
    this.ballContainer.setGravity(Gravity.CENTER_VERTICAL);
    ResourceHolder.getInstance().setViewBackground(this.ballContainer, R.drawable.ball_bg);
    addView(this.ballContainer);
    this.iconView = new ImageView(getContext());
    ResourceHolder.getInstance().setImage(this.iconView, R.drawable.logo);
    this.ballContainer.addView(this.iconView, (int)ApiClient.dpToPx(getContext(), 36.0F), (int)ApiClient.dpToPx(getContext(), 36.0F));
    this.iconView.setOnClickListener(this);
    this.divider = new View(getContext());
    this.divider.setBackgroundColor(ResourceHolder.getInstance().getResources().getColor(R.color.sp_color));
    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams((int)ApiClient.dpToPx(getContext(), 1.0F), (int)ApiClient.dpToPx(getContext(), 20.0F));
    dividerParams.leftMargin = ((int)ApiClient.dpToPx(getContext(), 6.0F));
    dividerParams.rightMargin = ((int)ApiClient.dpToPx(getContext(), 2.0F));
    this.ballContainer.addView(this.divider, dividerParams);
    RelativeLayout stateLayout = new RelativeLayout(getContext());
    ResourceHolder.getInstance().setViewBackground(stateLayout, R.drawable.state_button_bg);
    this.ballContainer.addView(stateLayout);
    this.stateIcon = new ImageView(getContext());
    RelativeLayout.LayoutParams stateIconParams = new RelativeLayout.LayoutParams((int)ApiClient.dpToPx(getContext(), 18.0F), (int)ApiClient.dpToPx(getContext(), 18.0F));
    stateIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    stateLayout.addView(this.stateIcon, stateIconParams);
    stateLayout.setOnClickListener(this);
    this.bottomTips = new FrameLayout(getContext());
    addView(this.bottomTips);
    setState(state);
    PluginModel.getInstance().notifyWhenReady(this);
  }
  
  public final void setState(int newState)
  {
    this.handler.removeCallbacksAndMessages(null);
    switch (newState)
    {
    case 0: 
      if (getParent() != null) {
        ((com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView)getParent()).setCollapsed(true);
      }
      this.iconView.setVisibility(View.VISIBLE);
      this.divider.setVisibility(View.GONE);
      ((View)this.stateIcon.getParent()).setVisibility(View.GONE);
      break;
    case 1: 
      if (getParent() != null) {
        ((com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView)getParent()).setCollapsed(true);
      }
      this.iconView.setVisibility(View.GONE);
      this.divider.setVisibility(View.GONE);
      ((View)this.stateIcon.getParent()).setVisibility(View.VISIBLE);
      ResourceHolder.getInstance().setImage(this.stateIcon, R.drawable.ic_pause);
      break;
    case 2: 
      if (getParent() != null) {
        ((com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView)getParent()).setCollapsed(false);
      }
      this.iconView.setVisibility(View.VISIBLE);
      this.divider.setVisibility(View.VISIBLE);
      ((View)this.stateIcon.getParent()).setVisibility(View.VISIBLE);
      ResourceHolder.getInstance().setImage(this.stateIcon, R.drawable.ic_pause);
      this.handler.postDelayed(new ReturnToStateOneRunnable(this), 5000L);
      break;
    case 3: 
      if (getParent() != null) {
        ((com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView)getParent()).setCollapsed(true);
      }
      this.iconView.setVisibility(View.GONE);
      this.divider.setVisibility(View.GONE);
      ((View)this.stateIcon.getParent()).setVisibility(View.VISIBLE);
      ResourceHolder.getInstance().setImage(this.stateIcon, R.drawable.ic_resume);
      break;
    case 4: 
      if (getParent() != null) {
        ((com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView)getParent()).setCollapsed(false);
      }
      this.iconView.setVisibility(View.VISIBLE);
      this.divider.setVisibility(View.VISIBLE);
      ((View)this.stateIcon.getParent()).setVisibility(View.VISIBLE);
      ResourceHolder.getInstance().setImage(this.stateIcon, R.drawable.ic_resume);
      this.handler.postDelayed(new ReturnToStateThreeRunnable(this), 5000L);
      break;
    default: 
      break;
    }
    state = newState;
    if (getParent() != null) {
      ((com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView)getParent()).refresh();
    }
  }
  
  public final void setListener(PanelCallback listener)
  {
    this.listener = listener;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (this.busy) {
      return;
    }
    dismissTips();
    if (view == this.iconView)
    {
      if (PluginModel.getInstance().isEnabled())
      {
        FloatingMenuView.show((Activity)getContext(), this);
        return;
      }
      FloatPanel.show((Activity)getContext(), this);
      return;
    }
    int nextState = 0;
    switch (state)
    {
    case 1: 
      if (this.listener != null) {
        this.listener.onPrimaryAction();
      }
      nextState = 3;
      break;
    case 2: 
      if (this.listener != null) {
        this.listener.onPrimaryAction();
      }
      nextState = 4;
      break;
    case 3: 
      if (this.listener != null) {
        this.listener.onSecondaryAction();
      }
      nextState = 1;
      break;
    case 4: 
      if (this.listener != null) {
        this.listener.onSecondaryAction();
      }
      nextState = 2;
      break;
    default: 
      break;
    }
    setState(nextState);
  }
  
  @Override
  public final void refreshPosition()
  {
    FloatBallManager manager = FloatingWindowManager.getInstance().getFloatBallManager(getContext());
    if (manager == null) {
      return;
    }
    this.position = manager.getBallPosition();
    boolean atEdge = false;
    // Ball sits against the left or right screen edge
    if ((this.position[0] <= ApiClient.dpToPx(getContext(), 10.0F)) || (this.position[0] >= manager.screenWidth - getWidth() - ApiClient.dpToPx(getContext(), 10.0F))) {
      atEdge = true;
    }
    switch (state)
    {
    case 1: 
      if (!atEdge) {
        setState(2);
      }
      break;
    case 2: 
      if (atEdge) {
        setState(1);
      } else {
        setState(2);
      }
      break;
    case 3: 
      if (!atEdge) {
        setState(4);
      }
      break;
    case 4: 
      if (atEdge) {
        setState(3);
      } else {
        setState(4);
      }
      break;
    default: 
      break;
    }
    this.handler.postDelayed(new DockCheckRunnable(this), 5000L);
  }
  
  @Override
  public final void cancelPending()
  {
    this.handler.removeCallbacksAndMessages(null);
  }
  
  @Override
  public final void onNotice(NoticeItem notice)
  {
    if ((notice == null) || (state != 0)) {
      return;
    }
    this.handler.postDelayed(new ShowTipRunnable(this, notice), 1000L);
  }
  
  public final void dismissTips()
  {
    if ((this.topTips.getChildCount() == 0) && (this.bottomTips.getChildCount() == 0)) {
      return;
    }
    FloatBallManager manager = FloatingWindowManager.getInstance().getFloatBallManager(getContext());
    if (manager == null) {
      return;
    }
    this.handler.removeCallbacksAndMessages(null);
    this.topTips.removeAllViews();
    this.bottomTips.removeAllViews();
    manager.setDockEnabled(true);
    this.handler.post(new MoveBallRunnable(this, manager));
  }
}
