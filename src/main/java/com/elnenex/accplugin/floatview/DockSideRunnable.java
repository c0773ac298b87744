package com.elnenex.accplugin.floatview;

import com.elnenex.accplugin.floatball.libarary.FloatBallManager;

final class DockSideRunnable
  implements Runnable
{
  final FloatBallView host;
  final boolean onRight;
  final FloatBallManager manager;
  
  DockSideRunnable(FloatBallView paramFloatBallView, boolean paramBoolean, FloatBallManager paramManager)
  {
    this.host = paramFloatBallView;
    this.onRight = paramBoolean;
    this.manager = paramManager;
  }
  
  @Override
  public final void run()
  {
    if (this.onRight)
    {
      this.manager.moveToRight();
      return;
    }
    this.manager.moveToLeft();
  }
}
