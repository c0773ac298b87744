package com.elnenex.accplugin.floatview;

import android.graphics.Color;
import android.view.View;

import com.elnenex.accplugin.floatball.libarary.FloatBallManager;
import com.elnenex.accplugin.floatball.libarary.FloatingWindowManager;
import com.elnenex.accplugin.notice.NoticeItem;
import com.elnenex.accplugin.util.ApiClient;
import com.elnenex.accplugin.widget.BubbleLayout;

final class ShowTipRunnable
  implements Runnable
{
  final FloatBallView host;
  final NoticeItem item;
  
  ShowTipRunnable(FloatBallView host, NoticeItem item)
  {
    this.host = host;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    if ((this.item == null) || (FloatBallView.state != 0) || (((com.elnenex.accplugin.floatball.libarary.floatball.FloatBallView)this.host.getParent()).getVisibility() != View.VISIBLE)) {
      return;
    }
    FloatBallManager manager = FloatingWindowManager.getInstance().getFloatBallManager(this.host.getContext());
    if (manager != null)
    {
      this.host.position = manager.getBallPosition();
      boolean onRight = false;
      if (this.host.position[0] >= manager.screenWidth / 2) {
        onRight = true;
      }
      BubbleLayout bubble = new BubbleLayout(this.host.getContext());
      int padding = (int)ApiClient.dpToPx(this.host.getContext(), 8.0F);
      int cornerRadius = (int)ApiClient.dpToPx(this.host.getContext(), 4.0F);
      int shadowColor = Color.parseColor("#999999");
      int shadowRadius = (int)ApiClient.dpToPx(this.host.getContext(), 4.0F);
      bubble.setPadding(padding, padding, padding, padding);
      bubble.setBackgroundColor(Color.BLACK);
      if (onRight) {
        bubble.setArrowPosition(3);
      } else {
        bubble.setArrowPosition(1);
      }
      bubble.setCornerRadius(cornerRadius);
      bubble.setShadow(shadowRadius, shadowColor);
      switch (this.item.noticeType)
      {
      case 1: 
        ActionTipView actionTip = new ActionTipView(this.host.getContext(), this.host);
        actionTip.bind(this.item);
        bubble.addView(actionTip);
        break;
      case 2: 
        TextTipView textTip = new TextTipView(this.host.getContext(), this.host);
        textTip.bind(this.item);
        bubble.addView(textTip);
        break;
      case 3: 
        ButtonTipView buttonTip = new ButtonTipView(this.host.getContext(), this.host);
        buttonTip.bind(this.item);
        bubble.addView(buttonTip);
        break;
      default: 
        break;
      }
      // The tip goes on the side facing the screen centre
      if (onRight) {
        this.host.topTips.addView(bubble);
      } else {
        this.host.bottomTips.addView(bubble);
      }
      manager.setDockEnabled(false);
      this.host.handler.post(new DockSideRunnable(this.host, onRight, manager));
      this.host.handler.postDelayed(new ClearTipRunnable(this.host), 5000L);
    }
  }
}
