package com.elnenex.accplugin.floatview;

import com.elnenex.accplugin.floatball.libarary.FloatBallManager;

final class MoveBallRunnable
  implements Runnable
{
  final FloatBallView host;
  final FloatBallManager manager;
  
  MoveBallRunnable(FloatBallView host, FloatBallManager manager)
  {
    this.host = host;
    this.manager = manager;
  }
  
  @Override
  public final void run()
  {
    this.manager.moveTo(this.host.position);
  }
}
