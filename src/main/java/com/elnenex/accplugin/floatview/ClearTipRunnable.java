package com.elnenex.accplugin.floatview;

final class ClearTipRunnable
  implements Runnable
{
  final FloatBallView host;
  
  ClearTipRunnable(FloatBallView host)
  {
    this.host = host;
  }
  
  @Override
  public final void run()
  {
    this.host.dismissTips();
  }
}
