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
  
  ShowTipRunnable(FloatBallView paramFloatBallView, NoticeItem paramNoticeItem)
  {
    this.host = paramFloatBallView;
    this.item = paramNoticeItem;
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
      boolean bool = false;
      if (this.host.position[0] >= manager.screenWidth / 2) {
        bool = true;
      }
      BubbleLayout localBubbleLayout = new BubbleLayout(this.host.getContext());
      int i = (int)ApiClient.dpToPx(this.host.getContext(), 8.0F);
      int j = (int)ApiClient.dpToPx(this.host.getContext(), 4.0F);
      int k = Color.parseColor("#999999");
      int m = (int)ApiClient.dpToPx(this.host.getContext(), 4.0F);
      localBubbleLayout.setPadding(i, i, i, i);
      localBubbleLayout.setBackgroundColor(Color.BLACK);
      if (bool) {
        localBubbleLayout.setArrowPosition(3);
      } else {
        localBubbleLayout.setArrowPosition(1);
      }
      localBubbleLayout.setCornerRadius(j);
      localBubbleLayout.setShadow(m, k);
      switch (this.item.noticeType)
      {
      case 1: 
        ActionTipView localActionTipView = new ActionTipView(this.host.getContext(), this.host);
        localActionTipView.bind(this.item);
        localBubbleLayout.addView(localActionTipView);
        break;
      case 2: 
        TextTipView localTextTipView = new TextTipView(this.host.getContext(), this.host);
        localTextTipView.bind(this.item);
        localBubbleLayout.addView(localTextTipView);
        break;
      case 3: 
        ButtonTipView localButtonTipView = new ButtonTipView(this.host.getContext(), this.host);
        localButtonTipView.bind(this.item);
        localBubbleLayout.addView(localButtonTipView);
        break;
      default: 
        break;
      }
      // The tip goes on the side facing the screen centre
      if (bool) {
        this.host.topTips.addView(localBubbleLayout);
      } else {
        this.host.bottomTips.addView(localBubbleLayout);
      }
      manager.setDockEnabled(false);
      this.host.handler.post(new DockSideRunnable(this.host, bool, manager));
      this.host.handler.postDelayed(new ClearTipRunnable(this.host), 5000L);
    }
  }
}
