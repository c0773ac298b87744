package com.elnenex.accplugin.floatview;

final class ReturnToStateOneRunnable
  implements Runnable
{
  final FloatBallView host;
  
  ReturnToStateOneRunnable(FloatBallView paramFloatBallView)
  {
    this.host = paramFloatBallView;
  }
  
  @Override
  public final void run()
  {
    this.host.setState(1);
  }
}
