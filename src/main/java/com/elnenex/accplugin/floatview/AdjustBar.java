package com.elnenex.accplugin.floatview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenex.accplugin.R;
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
  
  public AdjustBar(FloatPanel host, Context context)
  {
    super(context);
    this.host = host;
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    RelativeLayout leftLayout = new RelativeLayout(getContext());
    leftLayout.setOnClickListener(this);
    new LongPressListener(leftLayout, this);
    ResourceHolder.getInstance().setViewBackground(leftLayout, R.drawable.adjust_button_bg);
    addView(leftLayout);
    this.leftHolder = leftLayout;
    ImageView leftIcon = new ImageView(getContext());
    ResourceHolder.getInstance().setImage(leftIcon, R.drawable.back_button);
    RelativeLayout.LayoutParams leftIconParams = new RelativeLayout.LayoutParams((int)ApiClient.dpToPx(getContext(), 22.0F), (int)ApiClient.dpToPx(getContext(), 15.0F));
    leftIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    ((RelativeLayout)this.leftHolder).addView(leftIcon, leftIconParams);
    this.valueText = new TextView(getContext());
    this.valueText.setGravity(Gravity.CENTER);
    this.valueText.setTextSize(9.0F);
    this.valueText.setTextColor(0xFF333333);
    ResourceHolder.getInstance().setViewBackground(this.valueText, R.drawable.adjust_value_bg);
    LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, (int)ApiClient.dpToPx(getContext(), 32.0F));
    valueParams.weight = 1.0F;
    valueParams.leftMargin = (valueParams.rightMargin = (int)ApiClient.dpToPx(getContext(), 8.0F));
    addView(this.valueText, valueParams);
    RelativeLayout rightLayout = new RelativeLayout(getContext());
    rightLayout.setOnClickListener(this);
    new LongPressListener(rightLayout, this);
    ResourceHolder.getInstance().setViewBackground(rightLayout, R.drawable.adjust_button_bg);
    addView(rightLayout);
    this.rightHolder = rightLayout;
    ImageView rightIcon = new ImageView(getContext());
    ResourceHolder.getInstance().setImage(rightIcon, R.drawable.fore_button);
    RelativeLayout.LayoutParams rightIconParams = new RelativeLayout.LayoutParams((int)ApiClient.dpToPx(getContext(), 22.0F), (int)ApiClient.dpToPx(getContext(), 15.0F));
    rightIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    ((RelativeLayout)this.rightHolder).addView(rightIcon, rightIconParams);
    updateValueText();
  }
  
  private void updateValueText()
  {
    String text = "";
    if (Math.abs(FloatPanel.rate) == 0.0D) {
      text = ResourceHolder.getInstance().getString(R.string.default_speed);
    } else if (FloatPanel.rate > 0.0D) {
      text = "+" + String.format("%.1f", FloatPanel.rate);
    } else if (FloatPanel.rate < 0.0D) {
      text = "-" + String.format("%.1f", Math.abs(FloatPanel.rate));
    }
    this.valueText.setText(text);
  }
  
  public static int getStep()
  {
    return FloatPanel.sampleInterval;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (this.leftHolder == view) {
      if (FloatPanel.rate > -2000.0D)
      {
        FloatPanel.sampleInterval -= 10;
        FloatPanel.rate -= 0.1D;
        FloatPanel.rate = FloatPanel.roundTwoDecimals(FloatPanel.rate);
        FloatPanel.resetIfDirectionChanged();
        FloatPanel.lastRate = FloatPanel.rate;
        updateValueText();
      }
    } else if ((this.rightHolder == view) && (FloatPanel.rate < 2000.0D)) {
      FloatPanel.sampleInterval += 10;
      FloatPanel.rate += 0.1D;
      FloatPanel.rate = FloatPanel.roundTwoDecimals(FloatPanel.rate);
      FloatPanel.resetIfDirectionChanged();
      FloatPanel.lastRate = FloatPanel.rate;
      updateValueText();
    }
  }
  
  @Override
  public final boolean onLongClick(View view)
  {
    double increment = FloatPanel.roundTwoDecimals(FloatPanel.longPressIncrement + 0.5D);
    if (this.leftHolder == view)
    {
      FloatPanel.rate -= increment;
      FloatPanel.rate = FloatPanel.roundTwoDecimals(FloatPanel.rate);
      if (Math.abs(FloatPanel.rate) >= 2000.0D) {
        FloatPanel.rate = -2000.0D;
      }
      FloatPanel.sampleInterval -= Math.abs(FloatPanel.intervalStep);
      FloatPanel.intervalStep = FloatPanel.intervalStep - 50;
    }
    else if (this.rightHolder == view)
    {
      FloatPanel.rate += increment;
      FloatPanel.rate = FloatPanel.roundTwoDecimals(FloatPanel.rate);
      if (FloatPanel.rate > 100.0D) {
        Toast.makeText(getContext(), "超过+100，可能加速无效", Toast.LENGTH_SHORT).show();
      }
      if (FloatPanel.rate >= 2000.0D) {
        FloatPanel.rate = 2000.0D;
      }
      FloatPanel.sampleInterval += Math.abs(FloatPanel.intervalStep);
      FloatPanel.intervalStep = FloatPanel.intervalStep + 50;
    }
    // Each long press grows the next step
    FloatPanel.longPressIncrement = increment;
    FloatPanel.resetIfDirectionChanged();
    FloatPanel.lastRate = FloatPanel.rate;
    updateValueText();
    return false;
  }
}
