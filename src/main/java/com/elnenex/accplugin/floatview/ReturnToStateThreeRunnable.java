package com.elnenex.accplugin.floatview;

final class ReturnToStateThreeRunnable
  implements Runnable
{
  final FloatBallView host;
  
  ReturnToStateThreeRunnable(FloatBallView host)
  {
    this.host = host;
  }
  
  @Override
  public final void run()
  {
    this.host.setState(3);
  }
}
