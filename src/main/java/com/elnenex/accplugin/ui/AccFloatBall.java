/*
 * Builds the ball in code: a vertical layout with a row holding the logo and a state label, and
 * under it a slot for one notice tip. The label follows AccManager's active flag and is refreshed
 * on construction and after every state tap. The ball registers with the server PluginModel for a
 * notice. When one arrives, it replaces any current tip with a bubble that opens the notice's
 * links and then removes itself.
 */
package com.elnenex.accplugin.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenex.accplugin.AccManager;
import com.elnenex.accplugin.AccPlugin;
import com.elnenex.accplugin.ImageFetcher;
import com.elnenex.accplugin.R;
import com.elnenex.accplugin.helper.DeepLinkRouter;
import com.elnenex.accplugin.server.PluginModel;
import com.elnenex.accplugin.server.ServerApi;
import com.elnenex.accplugin.widget.BubbleLayout;
import com.elnenex.plugin.plugin.BaseFloatBall;
import com.elnenex.plugin.utils.DensityUtil;

/**
 * The plugin's ball that the host shows: the logo opens the panel (or the service-off popup), the
 * state part pauses or resumes the speed, and a server notice shows as a tip below it.
 */
public class AccFloatBall extends BaseFloatBall implements View.OnClickListener, PluginModel.NoticeListener {
	/**
	 * Kept because the popup and the panel are given an Activity, not the view's context.
	 */
	private final Activity activity;
	private ImageView logoView;
	private TextView stateView;
	private FrameLayout tipLayout;

	public AccFloatBall(Activity activity) {
		super(activity);
		this.activity = activity;
		initViews();
		refresh();
		// Registered only after initViews has run, because onNotice writes into tipLayout.
		PluginModel.getInstance().queueListener(this);
	}

	private void initViews() {
		// Drawables, colours and strings come from the plugin's Resources, not the host's.
		Resources resources = AccPlugin.getInstance().getResource();
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		addView(layout);

		LinearLayout ball = new LinearLayout(getContext());
		ball.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(ball);

		logoView = new ImageView(getContext());
		logoView.setImageDrawable(resources.getDrawable(R.drawable.logo));
		logoView.setOnClickListener(this);
		int size = DensityUtil.dip2px(getContext(), 36f);
		ball.addView(logoView, new LinearLayout.LayoutParams(size, size));

		stateView = new TextView(getContext());
		stateView.setTextColor(resources.getColor(R.color.blue));
		stateView.setTextSize(12);
		stateView.setBackgroundDrawable(resources.getDrawable(R.drawable.x8_icon_bg));
		stateView.setOnClickListener(this);
		ball.addView(stateView);

		tipLayout = new FrameLayout(getContext());
		layout.addView(tipLayout);
	}

	@Override
	public void refresh() {
		Resources resources = AccPlugin.getInstance().getResource();
		// Read fresh on each refresh, so the label matches AccManager even when the state changed
		// elsewhere.
		boolean active = AccManager.getInstance().isAccActive();
		stateView.setText(resources.getString(active ? R.string.acc_running : R.string.acc_paused));
	}

	@Override
	public void onClick(View v) {
		if (v == logoView) {
			// While the model reports shutdown, the logo shows a hint popup instead of the panel.
			if (PluginModel.getInstance().isShutdown()) {
				HintPopupView.show(activity);
			} else {
				AccPlugin.getInstance().openPluginPanel(activity);
			}
		} else if (v == stateView) {
			// The tap toggles: an active speed is stopped with a report, an inactive one is
			// resumed, and refresh then relabels.
			if (AccManager.getInstance().isAccActive()) {
				AccManager.getInstance().stopAndReport();
			} else {
				AccManager.getInstance().resumeAcc();
			}
			refresh();
		}
	}

	/** Called on the main thread, with null when no notice was picked. */
	@Override
	public void onNotice(final ServerApi.SdkNotice notice) {
		if (notice == null) {
			return;
		}
		BubbleLayout bubble = new BubbleLayout(getContext());
		int padding = DensityUtil.dip2px(getContext(), 8f);
		bubble.setPadding(padding, padding, padding, padding);
		bubble.setBackgroundColor(0xFF000000);
		bubble.setArrowPosition(2);
		bubble.setCornerRadius(DensityUtil.dip2px(getContext(), 4f));

		LinearLayout tip = new LinearLayout(getContext());
		tip.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(getContext());
		int size = DensityUtil.dip2px(getContext(), 32f);
		tip.addView(icon, new LinearLayout.LayoutParams(size, size));
		// The icon view is handed to ImageFetcher together with the notice's icon URL.
		ImageFetcher.getInstance().loadImage(notice.iconUrl, icon);
		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(getContext());
		title.setText(notice.title);
		title.setTextColor(0xFFFFFFFF);
		title.setTextSize(12);
		texts.addView(title);
		TextView subtitle = new TextView(getContext());
		subtitle.setText(notice.subTitle);
		subtitle.setTextColor(0xFFBBBBBB);
		subtitle.setTextSize(12);
		texts.addView(subtitle);
		tip.addView(texts);
		bubble.addView(tip);

		bubble.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notice's two links and this class's simple name go to DeepLinkRouter, and
				// the tip is removed after launching, so it shows only until it is first tapped.
				new DeepLinkRouter(notice.x8Url, notice.noX8Url, AccFloatBall.class.getSimpleName()).launch(getContext());
				tipLayout.removeAllViews();
			}
		});
		// One tip at a time: a newer notice replaces the bubble that is already there.
		tipLayout.removeAllViews();
		tipLayout.addView(bubble);
	}
}
