package com.elnenex.accplugin.floatview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenex.accplugin.R;
import com.elnenex.accplugin.ResourceHolder;
import com.elnenex.accplugin.helper.DeepLinkRouter;
import com.elnenex.accplugin.notice.NoticeItem;
import com.elnenex.accplugin.util.ApiClient;

public class ButtonTipView
  extends RelativeLayout
  implements View.OnClickListener
{
  private NoticeItem tipData;
  public FloatBallView host;
  private TextView titleView;
  private Button actionButton;
  
  public ButtonTipView(Context context, FloatBallView host)
  {
    super(context);
    this.host = host;
    this.titleView = new TextView(getContext());
    this.titleView.setId(101);
    this.titleView.setSingleLine();
    this.titleView.setTextColor(Color.GRAY);
    this.titleView.setTextSize(12.0F);
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
    addView(this.titleView, titleParams);
    this.actionButton = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
    this.actionButton.setId(104);
    this.actionButton.setSingleLine();
    this.actionButton.setTextColor(Color.WHITE);
    this.actionButton.setTextSize(12.0F);
    this.actionButton.setOnClickListener(this);
    int buttonHeight = (int)ApiClient.dpToPx(getContext(), 24.0F);
    int buttonWidth = (int)ApiClient.dpToPx(getContext(), 64.0F);
    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
    buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
    buttonParams.addRule(RelativeLayout.RIGHT_OF, this.titleView.getId());
    buttonParams.leftMargin = ((int)ApiClient.dpToPx(getContext(), 4.0F));
    addView(this.actionButton, buttonParams);
    this.actionButton.setPadding(0, 0, 0, 0);
    ResourceHolder.getInstance().setViewBackground(this.actionButton, R.drawable.tip_button_bg);
    this.actionButton.setPadding(0, 0, 0, 0);
    int padding = (int)ApiClient.dpToPx(getContext(), 6.0F);
    setPadding(padding, padding, padding, padding);
  }
  
  public final void bind(NoticeItem item)
  {
    this.tipData = item;
    this.titleView.setText(this.tipData.title);
    this.actionButton.setText(ResourceHolder.getInstance().getString(R.string.notice_open));
  }
  
  @Override
  public void onClick(View view)
  {
    new DeepLinkRouter(this.tipData.x8Url, this.tipData.noX8Url, ButtonTipView.class.getSimpleName()).launch(getContext());
    this.host.dismissTips();
  }
}
