package com.elnenex.accplugin.floatview;

final class DockCheckRunnable
  implements Runnable
{
  final FloatBallView host;
  
  DockCheckRunnable(FloatBallView host)
  {
    this.host = host;
  }
  
  @Override
  public final void run()
  {
    this.host.dismissTips();
  }
}
