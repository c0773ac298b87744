package com.elnenex.accplugin.floatview;

import com.elnenex.accplugin.floatball.libarary.FloatBallManager;

final class DockSideRunnable
  implements Runnable
{
  final FloatBallView host;
  final boolean onRight;
  final FloatBallManager manager;
  
  DockSideRunnable(FloatBallView host, boolean onRight, FloatBallManager manager)
  {
    this.host = host;
    this.onRight = onRight;
    this.manager = manager;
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
