package com.elnenex.accplugin.floatview;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenex.accplugin.notice.NoticeItem;
import com.elnenex.accplugin.util.ApiClient;

public final class TextTipView
  extends RelativeLayout
{
  private NoticeItem tipData;
  public FloatBallView host;
  private TextView textView;
  
  public TextTipView(Context context, FloatBallView host)
  {
    super(context);
    this.host = host;
    this.textView = new TextView(getContext());
    this.textView.setId(101);
    this.textView.setSingleLine();
    this.textView.setTextColor(Color.GRAY);
    this.textView.setTextSize(12.0F);
    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    textParams.addRule(RelativeLayout.CENTER_VERTICAL);
    addView(this.textView, textParams);
    int padding = (int)ApiClient.dpToPx(getContext(), 6.0F);
    setPadding(padding, padding, padding, padding);
  }
  
  public final void bind(NoticeItem item)
  {
    this.tipData = item;
    this.textView.setText(this.tipData.title);
  }
}
