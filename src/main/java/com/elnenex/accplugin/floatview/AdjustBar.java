package com.elnenex.accplugin.floatview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenex.accplugin.ResourceHolder;
import com.elnenex.accplugin.util.ApiClient;

final class AdjustBar
  extends LinearLayout
  implements View.OnClickListener, View.OnLongClickListener
{
  final FloatPanel host;
  private View leftHolder;
  private View rightHolder;
  private TextView valueText;
  
  public AdjustBar(FloatPanel paramFloatPanel, Context paramContext)
  {
    super(paramContext);
    this.host = paramFloatPanel;
    setOrientation(0);
    setGravity(16);
    RelativeLayout leftLayout = new RelativeLayout(getContext());
    leftLayout.setOnClickListener(this);
    new LongPressListener(leftLayout, this);
    ResourceHolder.getInstance().setViewBackground(leftLayout, 2130903069);
    addView(leftLayout);
    this.leftHolder = leftLayout;
    ImageView leftIcon = new ImageView(getContext());
    ResourceHolder.getInstance().setImage(leftIcon, 2130903040);
    RelativeLayout.LayoutParams leftIconParams = new RelativeLayout.LayoutParams((int)ApiClient.dpToPx(getContext(), 22.0F), (int)ApiClient.dpToPx(getContext(), 15.0F));
    leftIconParams.addRule(13);
    ((RelativeLayout)this.leftHolder).addView(leftIcon, leftIconParams);
    this.valueText = new TextView(getContext());
    this.valueText.setGravity(17);
    this.valueText.setTextSize(9.0F);
    this.valueText.setTextColor(-13421773);
    ResourceHolder.getInstance().setViewBackground(this.valueText, 2130903062);
    LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, (int)ApiClient.dpToPx(getContext(), 32.0F));
    valueParams.weight = 1.0F;
    valueParams.leftMargin = (valueParams.rightMargin = (int)ApiClient.dpToPx(getContext(), 8.0F));
    addView(this.valueText, valueParams);
    RelativeLayout rightLayout = new RelativeLayout(getContext());
    rightLayout.setOnClickListener(this);
    new LongPressListener(rightLayout, this);
    ResourceHolder.getInstance().setViewBackground(rightLayout, 2130903069);
    addView(rightLayout);
    this.rightHolder = rightLayout;
    ImageView rightIcon = new ImageView(getContext());
    ResourceHolder.getInstance().setImage(rightIcon, 2130903042);
    RelativeLayout.LayoutParams rightIconParams = new RelativeLayout.LayoutParams((int)ApiClient.dpToPx(getContext(), 22.0F), (int)ApiClient.dpToPx(getContext(), 15.0F));
    rightIconParams.addRule(13);
    ((RelativeLayout)this.rightHolder).addView(rightIcon, rightIconParams);
    updateValueText();
  }
  
  private void updateValueText()
  {
    String str = "";
    if (Math.abs(FloatPanel.speed) == 0.0D) {
      str = ResourceHolder.getInstance().getString(2131099653);
    } else if (FloatPanel.speed > 0.0D) {
      str = "+" + String.format("%.1f", new Object[] { Double.valueOf(FloatPanel.speed) });
    } else if (FloatPanel.speed < 0.0D) {
      str = "-" + String.format("%.1f", new Object[] { Double.valueOf(Math.abs(FloatPanel.speed)) });
    }
    this.valueText.setText(str);
  }
  
  public static int getStep()
  {
    return FloatPanel.sampleInterval;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    if (this.leftHolder == paramView) {
      if (FloatPanel.speed > -2000.0D)
      {
        FloatPanel.sampleInterval -= 10;
        FloatPanel.speed -= 0.1D;
        FloatPanel.speed = FloatPanel.roundTwoDecimals(FloatPanel.speed);
        FloatPanel.applySpeed();
        FloatPanel.lastSpeed = FloatPanel.speed;
        updateValueText();
      }
    } else if ((this.rightHolder == paramView) && (FloatPanel.speed < 2000.0D)) {
      FloatPanel.sampleInterval += 10;
      FloatPanel.speed += 0.1D;
      FloatPanel.speed = FloatPanel.roundTwoDecimals(FloatPanel.speed);
      FloatPanel.applySpeed();
      FloatPanel.lastSpeed = FloatPanel.speed;
      updateValueText();
    }
  }
  
  @Override
  public final boolean onLongClick(View paramView)
  {
    double d = FloatPanel.roundTwoDecimals(FloatPanel.longPressIncrement + 0.5D);
    if (this.leftHolder == paramView)
    {
      FloatPanel.speed -= d;
      FloatPanel.speed = FloatPanel.roundTwoDecimals(FloatPanel.speed);
      if (Math.abs(FloatPanel.speed) >= 2000.0D) {
        FloatPanel.speed = -2000.0D;
      }
      FloatPanel.sampleInterval -= Math.abs(FloatPanel.intervalStep);
      FloatPanel.intervalStep = FloatPanel.intervalStep - 50;
    }
    else if (this.rightHolder == paramView)
    {
      FloatPanel.speed += d;
      FloatPanel.speed = FloatPanel.roundTwoDecimals(FloatPanel.speed);
      if (FloatPanel.speed > 100.0D) {
        Toast.makeText(getContext(), "超过+100，可能加速无效", 0).show();
      }
      if (FloatPanel.speed >= 2000.0D) {
        FloatPanel.speed = 2000.0D;
      }
      FloatPanel.sampleInterval += Math.abs(FloatPanel.intervalStep);
      FloatPanel.intervalStep = FloatPanel.intervalStep + 50;
    }
    // Each long press grows the next step
    FloatPanel.longPressIncrement = d;
    FloatPanel.applySpeed();
    FloatPanel.lastSpeed = FloatPanel.speed;
    updateValueText();
    return false;
  }
}
