package com.elnenex.accplugin.floatview;

final class DockCheckRunnable
  implements Runnable
{
  final FloatBallView host;
  
  DockCheckRunnable(FloatBallView paramFloatBallView)
  {
    this.host = paramFloatBallView;
  }
  
  @Override
  public final void run()
  {
    this.host.dismissTips();
  }
}
