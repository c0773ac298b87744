package com.elnenex.accplugin.floatview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenex.accplugin.R;
import com.elnenex.accplugin.ResourceHolder;
import com.elnenex.accplugin.helper.DeepLinkRouter;
import com.elnenex.accplugin.notice.ImageLoader;
import com.elnenex.accplugin.notice.NoticeItem;
import com.elnenex.accplugin.util.ApiClient;

public class ActionTipView
  extends RelativeLayout
  implements View.OnClickListener
{
  private NoticeItem tipData;
  public FloatBallView host;
  private ImageView icon;
  private TextView titleText;
  private TextView subtitleText;
  private TextView timeText;
  private Button actionButton;
  
  public ActionTipView(Context context, FloatBallView host)
  {
    super(context);
    this.host = host;
    this.icon = new ImageView(getContext());
    this.icon.setId(100);
    int iconSize = (int)ApiClient.dpToPx(getContext(), 32.0F);
    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
    iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
    iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    iconParams.rightMargin = ((int)ApiClient.dpToPx(getContext(), 6.0F));
    addView(this.icon, iconParams);
    this.titleText = new TextView(getContext());
    this.titleText.setId(101);
    this.titleText.setSingleLine();
    this.titleText.setTextColor(Color.WHITE);
    this.titleText.setTextSize(12.0F);
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    titleParams.addRule(RelativeLayout.RIGHT_OF, this.icon.getId());
    addView(this.titleText, titleParams);
    this.subtitleText = new TextView(getContext());
    this.subtitleText.setId(102);
    this.subtitleText.setSingleLine();
    this.subtitleText.setTextColor(Color.GRAY);
    this.subtitleText.setTextSize(12.0F);
    RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    subtitleParams.addRule(RelativeLayout.RIGHT_OF, this.icon.getId());
    subtitleParams.addRule(RelativeLayout.BELOW, this.titleText.getId());
    addView(this.subtitleText, subtitleParams);
    this.timeText = new TextView(getContext());
    this.timeText.setId(103);
    this.timeText.setSingleLine();
    this.timeText.setTextColor(Color.GRAY);
    this.timeText.setTextSize(10.0F);
    RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    timeParams.addRule(RelativeLayout.RIGHT_OF, this.titleText.getId());
    timeParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.titleText.getId());
    timeParams.leftMargin = ((int)ApiClient.dpToPx(getContext(), 4.0F));
    addView(this.timeText, timeParams);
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
    buttonParams.addRule(RelativeLayout.RIGHT_OF, this.timeText.getId());
    buttonParams.addRule(RelativeLayout.RIGHT_OF, this.subtitleText.getId());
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
    ImageLoader.getInstance().loadImageInto(this.tipData.iconUrl, this.icon);
    this.titleText.setText(this.tipData.title);
    this.subtitleText.setText(this.tipData.subTitle);
    this.timeText.setText(ApiClient.formatSize(this.tipData.size));
    this.actionButton.setText(ResourceHolder.getInstance().getString(R.string.notice_open));
  }
  
  @Override
  public void onClick(View view)
  {
    new DeepLinkRouter(this.tipData.x8Url, this.tipData.noX8Url, ActionTipView.class.getSimpleName()).launch(getContext());
    this.host.dismissTips();
  }
}
