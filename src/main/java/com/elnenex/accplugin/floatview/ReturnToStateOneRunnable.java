package com.elnenex.accplugin.floatview;

final class ReturnToStateOneRunnable
  implements Runnable
{
  final FloatBallView host;
  
  ReturnToStateOneRunnable(FloatBallView host)
  {
    this.host = host;
  }
  
  @Override
  public final void run()
  {
    this.host.setState(1);
  }
}
