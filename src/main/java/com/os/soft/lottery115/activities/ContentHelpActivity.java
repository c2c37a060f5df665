/*
 * Builds the help page: a square logo, the version and contact lines, and a list of text links
 * that open other screens or the feedback screen. onCreate first binds every view in findViews and
 * then sizes them in formatViews. formatViews also wires the gameplay, forecast and sell-service
 * links to fixed targets. The feedback and donation links go through setEventListener, which picks
 * its target from the clicked view's tag. Every link listener drops a click that comes within 800
 * ms of the last accepted click on that same link. The back key first closes the navigation plate,
 * and a second press within 2 seconds exits the app.
 */
package com.os.soft.lottery115.activities;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.features.NaviPlateFeature;
import com.os.soft.lottery115.utils.InitUtils;
import com.umeng.fb.FeedbackAgent;

import java.util.Arrays;

/**
 * 帮助页面Activity
 */
public class ContentHelpActivity extends OSContentBaseActivity<Object> {
	/**
	 * Bound once in findViews and only read afterwards; every one of these stays null until
	 * onCreate has called it.
	 */
	private LinearLayout baseContainer;
	private LinearLayout topContainer;
	private LinearLayout itemContainer;
	private ImageView imgIcon;
	private TextView txtVersion, txtqq, txtWebsite, txtWeixin;
	private TextView txtDonation;
	private TextView txtSellService;
	private TextView txtForecastInstruction;// 预测说明
	private TextView txtInstruction;// 玩法说明
	private TextView txtFeedBack;// 反馈建议

	/**
	 * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
	 * press never exits, and it changes only when the toast is shown.
	 */
	private long lastBackClick;

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_help);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViews has to run before the other three calls, because they dereference the fields
		// it assigns.
		findViews();
		formatViews();
		populateData();
		// Unlike the links set up in formatViews, these two have no fixed target in code; each is
		// routed by the tag on its own view.
		setEventListener(txtFeedBack);
		setEventListener(txtDonation);
	}

	private void populateData() {
		String vname = AppContext.getAppVersionName();
		// The version name is substituted into the format string resource.
		txtVersion.setText(getString(R.string.page_help_version, vname));
		txtqq.setText(getString(R.string.page_help_qq, "12345677"));
	}

	private void formatViews() {
		int deviceWidth = ScreenAdapter.getInstance(this).getDeviceWidth();
		// The logo is a square 30% of the screen width. A 1080 px wide device, for example, gives
		// 324 x 324.
		int logoWidth = (int) (deviceWidth * 0.3f);
		imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgIcon.getLayoutParams().width = logoWidth;
		imgIcon.getLayoutParams().height = logoWidth;

		int bigGap = DynamicSize.getBigGap();
		int smallGap = DynamicSize.getSmallGap();
		int txtGap = ScreenAdapter.getInstance().ComputeWidth(6);

		baseContainer.setPadding(bigGap, bigGap, bigGap, bigGap);
		topContainer.setPadding(bigGap, bigGap, bigGap, bigGap);
		((ViewGroup.MarginLayoutParams) txtVersion.getLayoutParams()).setMargins(0, smallGap, 0, bigGap);
		((ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams()).setMargins(0, 0, 0, bigGap);

		// The five link rows share bigGap horizontal padding, an anti-aliased paint and the
		// subtitle font size, so they line up as one list.
		txtInstruction.setPadding(bigGap, txtGap, bigGap, txtGap);
		txtForecastInstruction.setPadding(bigGap, txtGap, bigGap, txtGap);
		txtFeedBack.setPadding(bigGap, txtGap, bigGap, txtGap);
		txtDonation.setPadding(bigGap, txtGap, bigGap, txtGap);
		txtSellService.setPadding(bigGap, txtGap, bigGap, txtGap);

		txtInstruction.getPaint().setAntiAlias(true);
		txtForecastInstruction.getPaint().setAntiAlias(true);
		txtFeedBack.getPaint().setAntiAlias(true);
		txtDonation.getPaint().setAntiAlias(true);
		txtSellService.getPaint().setAntiAlias(true);

		txtInstruction.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getSubTitleFontSize());
		txtForecastInstruction.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getSubTitleFontSize());
		txtFeedBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getSubTitleFontSize());
		txtDonation.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getSubTitleFontSize());
		txtSellService.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getSubTitleFontSize());

		// The contact lines use the smaller grid font, while the version line uses the content
		// font.
		txtqq.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
		txtWebsite.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
		txtWeixin.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getDetailGridFontSize());
		txtVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		txtInstruction.setOnClickListener(new View.OnClickListener() {
			// 点击过快的事件过滤
			private long lastClick = 0l;

			@Override
			public void onClick(View v) {
				// lastClick is updated only when a click is accepted. With clicks at t=1000, 1500
				// and 1900, the one at 1500 is dropped (500 < 800), and the one at 1900 passes
				// because 900 >= 800.
				if (System.currentTimeMillis() - lastClick < 800l) {
					return;
				}
				lastClick = System.currentTimeMillis();

				Bundle bundle = new Bundle();
				// This extra is only a marker: ContentInstructionActivity reads no value from it
				// and only tests whether its intent has extras, which decides whether it adds the
				// navigation menu.
				bundle.putString("help", getString(R.string.pagename_help));
				ActivityUtils.changeActivity(ContentHelpActivity.this, ContentInstructionActivity.class, bundle);
			}
		});

		txtForecastInstruction.setOnClickListener(new View.OnClickListener() {
			// 点击过快的事件过滤
			private long lastClick = 0l;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800l) {
					return;
				}
				lastClick = System.currentTimeMillis();

				Bundle bundle = new Bundle();
				// Title and body are passed as resource strings under the keys defined on
				// ContentTextAreaActivity, so one text screen can serve both links.
				bundle.putSerializable(ContentTextAreaActivity.Data_Key_Title,
						getString(R.string.pagename_forecast_instruction));
				bundle.putSerializable(ContentTextAreaActivity.Data_Key_Content,
						getString(R.string.text_forecast_instruction));
				ActivityUtils.changeActivity(ContentHelpActivity.this, ContentTextAreaActivity.class, bundle);
			}
		});

		txtSellService.setOnClickListener(new View.OnClickListener() {
			// 点击过快的事件过滤
			private long lastClick = 0l;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800l) {
					return;
				}
				lastClick = System.currentTimeMillis();

				Bundle bundle = new Bundle();
				bundle.putSerializable(ContentTextAreaActivity.Data_Key_Title, getString(R.string.pagename_sellService));
				bundle.putSerializable(ContentTextAreaActivity.Data_Key_Content,
						getString(R.string.text_sellService));
				ActivityUtils.changeActivity(ContentHelpActivity.this, ContentTextAreaActivity.class, bundle);
			}
		});
	}

	private void findViews() {
		baseContainer = (LinearLayout) findViewById(R.id.help_baseContainer);
		topContainer = (LinearLayout) findViewById(R.id.help_topContainer);
		itemContainer = (LinearLayout) findViewById(R.id.help_itemContainer);
		imgIcon = (ImageView) findViewById(R.id.help_imgIcon);
		txtVersion = (TextView) findViewById(R.id.help_version);
		txtInstruction = (TextView) findViewById(R.id.help_gameplay_instruction);
		txtForecastInstruction = (TextView) findViewById(R.id.help_forecast_instruction);
		txtFeedBack = (TextView) findViewById(R.id.help_feedback);
		txtDonation = (TextView) findViewById(R.id.help_donation);
		txtSellService = (TextView) findViewById(R.id.help_sellService);
		txtWebsite = (TextView) findViewById(R.id.help_website);
		txtWeixin = (TextView) findViewById(R.id.help_weixin);
		txtqq = (TextView) findViewById(R.id.help_qq);
	}

	/**
	 * Gives target a throttled listener with its own lastClick. The tag "feedback", matched
	 * without regard to case, opens the feedback screen. Any other tag is loaded as a fully
	 * qualified class name and that activity is started. If the class cannot be found, the error
	 * is only logged, and the click still counts toward the 800 ms window.
	 */
	private void setEventListener(TextView target) {
		target.setOnClickListener(new View.OnClickListener() {
			// 点击过快的事件过滤
			private long lastClick = 0l;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800l) {
					return;
				}
				lastClick = System.currentTimeMillis();

				// tag为"feedback"时打开反馈，否则为目标Activity的类名
				String key = (String) v.getTag();
				if (key.equalsIgnoreCase("feedback")) {
					FeedbackAgent agent = new FeedbackAgent(ContentHelpActivity.this);
					agent.startFeedbackActivity();
				} else {
					try {
						Class<?> clazz = Class.forName(key);
						ActivityUtils.changeActivity(ContentHelpActivity.this, clazz);
					} catch (ClassNotFoundException e) {
						Log.e(getClass().getSimpleName(), "帮助页面跳转目标未找到。", e);
					}
				}
			}
		});
	}

	@Override
	protected int[] assignFeatures() {
		int[] features = super.assignFeatures();
		// The base feature list is kept in order, and one slot is added at the end for feature id
		// 2. onBackPressed later fetches that feature as a NaviPlateFeature.
		features = Arrays.copyOf(features, features.length + 1);
		// 导航面板
		features[features.length - 1] = 2;
		return features;
	}

	@Override
	public void onBackPressed() {
		NaviPlateFeature plateFeature = (NaviPlateFeature) getFeature(2);
		// getFeature(2) can return null, and that case falls through to the exit logic.
		if (plateFeature != null && plateFeature.isShown()) {
			plateFeature.hide();
		} else {
			// With the toast shown at t=5000, a press at 6500 exits the app. A press at 7500
			// instead shows the toast again and resets the window to start from 7500.
			if (System.currentTimeMillis() - lastBackClick < 2000) {
				InitUtils.exitApp(this);
			} else {
				lastBackClick = System.currentTimeMillis();
				AndroidUtils.Toast(R.string.exit_confirm);
			}
		}
	}
}
