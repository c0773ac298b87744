package com.elnenex.accplugin.floatview;

import com.elnenex.accplugin.floatball.libarary.FloatBallManager;

final class MoveBallRunnable
  implements Runnable
{
  final FloatBallView host;
  final FloatBallManager manager;
  
  MoveBallRunnable(FloatBallView paramFloatBallView, FloatBallManager paramManager)
  {
    this.host = paramFloatBallView;
    this.manager = paramManager;
  }
  
  @Override
  public final void run()
  {
    this.manager.moveTo(this.host.position);
  }
}
