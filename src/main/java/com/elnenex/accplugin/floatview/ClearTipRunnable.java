package com.elnenex.accplugin.floatview;

final class ClearTipRunnable
  implements Runnable
{
  final FloatBallView host;
  
  ClearTipRunnable(FloatBallView paramFloatBallView)
  {
    this.host = paramFloatBallView;
  }
  
  @Override
  public final void run()
  {
    this.host.dismissTips();
  }
}
