/*
 * Runs the startup splash screen. onCreate sets up analytics, online parameters and feedback sync,
 * loads a slide-in animation, then finds the views and scales them to the screen.
 * asyncInitialization restores saved state, fetches winning-rate figures and posts populateData to
 * the UI thread. On the first launch of a newer version code, populateData shows a three-page
 * guide pager; otherwise it starts the animation at once. initialCompleted reports done only once
 * initialization has finished and that animation has ended, and the class supplies
 * ContentForecastActivity plus a bundle flagged fromSplash as the next page.
 */
package com.os.soft.lottery115.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.FlashBaseActivity;
import com.pelrimex.common.feature.FlashFeature;
import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.utils.InitUtils;
import com.os.soft.lottery115.utils.ServerProxy;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.fb.FeedbackAgent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LT115SplashActivity extends FlashBaseActivity {
	private TextView txtVersion;
	private ImageView imgIcon;

	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	/**
	 * Preference key that holds the version code for which the guide was last dismissed;
	 * isFirstEnter compares against it.
	 */
	final private String Key_VersionCode = "Main.VersionCode";

	private ViewGroup imageGroup;

	private ImageView[] imageViews;

	private ImageView imgSkip;
	private TextView txtWinningPercent, txtSumAward;

	private Animation animation;
	/**
	 * True while asyncInitialization runs; initialCompleted reads it.
	 */
	private boolean initializing = false;
	/**
	 * Set only by the animation's end callback. The animation starts only after the guide is
	 * dismissed, or directly when there is no guide, so the splash cannot complete before then.
	 */
	private boolean isAnimEnd = false;
	private View endView;
	private TextView txtShoufa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Analytics and feedback setup failures are logged and do not stop the splash from
		// building its views.
		try {
			MobclickAgent.setSessionContinueMillis(30000);
			MobclickAgent.onEvent(this, this.getClass().getSimpleName());
			MobclickAgent.updateOnlineConfig(this);
			// When online config arrives, each named parameter is copied into
			// AppContext.OnlineParams for later use.
			MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
				@Override
				public void onDataReceived(JSONObject arg0) {
					String CloseAppRecommendChannels = MobclickAgent.getConfigParams(LT115SplashActivity.this,
							"CloseAppRecommendChannels");
					String CloseAppRecommendVersions = MobclickAgent.getConfigParams(LT115SplashActivity.this,
							"CloseAppRecommendVersions");
					AppContext.OnlineParams.setCloseAppRecommendChannels(CloseAppRecommendChannels);
					AppContext.OnlineParams.setCloseAppRecommendVersions(CloseAppRecommendVersions);

					String ServerUrl = MobclickAgent.getConfigParams(LT115SplashActivity.this, "ServerUrl");
					AppContext.OnlineParams.setServerUrl(ServerUrl);

					String Cai88BuyUrl = MobclickAgent.getConfigParams(LT115SplashActivity.this, "Cai88BuyUrl");
					AppContext.OnlineParams.setCai88BuyUrl(Cai88BuyUrl);

					String ThirdChannelUrl = MobclickAgent.getConfigParams(LT115SplashActivity.this,
							"ThirdChannelUrl");
					AppContext.OnlineParams.setThirdChannelUrl(ThirdChannelUrl);

					String Tid = MobclickAgent.getConfigParams(LT115SplashActivity.this, "Tid");
					AppContext.OnlineParams.setTid(Tid);

					String CaiZhongCode = MobclickAgent.getConfigParams(LT115SplashActivity.this, "CaiZhongCode");
					AppContext.OnlineParams.setCaiZhongCode(CaiZhongCode);
				}
			});

			FeedbackAgent agent = new FeedbackAgent(this);
			agent.sync();
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "初始化失败", e);
		}

		// If the base class provides the feature, the splash gets a minimum display time of 2.0.
		FlashFeature flashFeature = (FlashFeature) this.getFeature(226);
		if (flashFeature != null) {
			flashFeature.setMinDisplayTime(2.0f);
		}

		// Clears the fullscreen flag so the status bar stays visible on the splash.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		animation = AnimationUtils.loadAnimation(this, R.anim.splash_slide_in_bottom);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimEnd = true;
			}
		});

		// findViews must run before formatViews, which reads the fields it assigns.
		findViews();
		formatViews();
		txtVersion.setText("v" + AppContext.getAppVersionName());
	}

	private void findViews() {
		imgIcon = (ImageView) findViewById(R.id.splash_imgIcon);

		txtVersion = (TextView) findViewById(R.id.splash_txtVersion);
		txtWinningPercent = (TextView) findViewById(R.id.splash_txtWinningPercent);
		txtSumAward = (TextView) findViewById(R.id.splash_txtSumAward);

		txtShoufa = (TextView) findViewById(R.id.splash_txtShoufa);

		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.lt_page_splash_item1, null));
		pageViews.add(inflater.inflate(R.layout.lt_page_splash_item2, null));
		// The last page is kept in its own field so a tap on it can dismiss the guide.
		endView = inflater.inflate(R.layout.lt_page_splash_item3, null);
		pageViews.add(endView);

		// 定义点
		imgSkip = (ImageView) findViewById(R.id.splash_imgSkip);
		imageGroup = (ViewGroup) findViewById(R.id.splash_imgGroup);
		// One indicator dot is made per guide page, so the dot index matches the pager position.
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
			params.setMargins(9, 0, 9, 0);

			imageViews[i] = imageView;
			// The first dot starts focused to match page 0, which the pager shows first.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}

			imageGroup.addView(imageViews[i]);
		}

		viewPager = (ViewPager) findViewById(R.id.splash_guidePages);
		viewPager.setAdapter(new GuidePageAdapter());
	}

	@SuppressWarnings("deprecation")
	private void formatViews() {
		// 设置宽度、高度
		int width = ScreenAdapter.getInstance(this).getDeviceWidth();
		// The icon is a square 40% of the device width; a 720px-wide screen gives 288px.
		int iconWidth = (int) (width * 0.4f);
		imgIcon.getLayoutParams().width = iconWidth;
		imgIcon.getLayoutParams().height = iconWidth;

		// 字体大小
		txtVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		txtWinningPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getTitleFontSize());
		txtSumAward.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getTitleFontSize());

		// 设置间距
		int height = ScreenAdapter.getInstance().getDeviceHeight();
		int gap = DynamicSize.getBigGap();
		((ViewGroup.MarginLayoutParams) imgIcon.getLayoutParams()).topMargin = height / 4;

		((ViewGroup.MarginLayoutParams) txtVersion.getLayoutParams()).topMargin = gap;
		((ViewGroup.MarginLayoutParams) txtWinningPercent.getLayoutParams()).topMargin = gap;
		((ViewGroup.MarginLayoutParams) txtSumAward.getLayoutParams()).topMargin = gap;

		// The logo's bounds are scaled from a 144x60 base through ComputeWidth, so it keeps its
		// aspect on any width.
		int drawable_width = ScreenAdapter.getInstance().ComputeWidth(144);
		int drawable_height = ScreenAdapter.getInstance().ComputeWidth(60);

		txtShoufa.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().ComputeWidth(18));
		Drawable icon = getResources().getDrawable(R.drawable.shoufalogo);
		icon.setBounds(0, 0, drawable_width, drawable_height);
		// The logo is drawn above the text; setCompoundDrawables needs the bounds set just before.
		txtShoufa.setCompoundDrawables(null, icon, null, null);
		txtShoufa.setCompoundDrawablePadding(ScreenAdapter.getInstance().ComputeWidth(6));
		txtShoufa.getPaint().setAntiAlias(true);

		((ViewGroup.MarginLayoutParams) imageGroup.getLayoutParams()).bottomMargin = ScreenAdapter.getInstance().ComputeWidth(110);
		((ViewGroup.MarginLayoutParams) txtShoufa.getLayoutParams()).bottomMargin = ScreenAdapter.getInstance().ComputeWidth(32);
	}

	private void populateData(List<String> data) {
		float miniRate = 0.0f;
		int sumBonues = 0;
		// A non-empty list must hold the rate at index 0 and the total at index 1, both as
		// parseable strings.
		if (data != null && !data.isEmpty()) {
			miniRate = Float.valueOf(data.get(0));
			sumBonues = Integer.valueOf(data.get(1));
		}

		// A zero rate (null or empty data, or a real zero) leaves both statistic texts as the
		// layout defines them.
		if (miniRate != 0.0F) {
			NumberFormat integerNF = NumberFormat.getIntegerInstance();
			NumberFormat percentNF = NumberFormat.getPercentInstance();
			// With at most one fraction digit, a rate of 0.1234 formats as 12.3% in an English
			// locale, and a total of 1234567 becomes 1,234,567.
			percentNF.setMaximumFractionDigits(1);
			percentNF.setMaximumIntegerDigits(3);
			percentNF.setMinimumFractionDigits(0);
			percentNF.setMinimumIntegerDigits(1);

			String sumBonuesString = integerNF.format(sumBonues);
			String miniRateString = percentNF.format(miniRate);
			txtWinningPercent.setText(getString(R.string.page_splash_winningPercent, miniRateString));
			txtSumAward.setText(getString(R.string.page_splash_sumAward, sumBonuesString));
		}

		// On first entry the text animation is held back until the guide is dismissed through
		// OnImgClickListener.
		boolean isFirst = this.isFirstEnter();
		if (isFirst) {
			viewPager.setVisibility(View.VISIBLE);
			imageGroup.setVisibility(View.VISIBLE);
			imgSkip.setVisibility(View.VISIBLE);

			viewPager.setOnPageChangeListener(new GuidePageChangeListener());
			endView.setOnClickListener(new OnImgClickListener());
		} else {
			txtWinningPercent.startAnimation(animation);
			txtSumAward.startAnimation(animation);
		}

		imgSkip.setOnClickListener(new OnImgClickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public Object getLayoutId() {
		return R.layout.lt_page_splash;
	}

	@Override
	public Class<?> getNextPageClass() {
		return ContentForecastActivity.class;
	}

	/**
	 * Both conditions must hold: the background work has returned and the slide-in animation has
	 * finished.
	 */
	@Override
	public boolean initialCompleted() {
		return !initializing && isAnimEnd;
	}

	@Override
	public Bundle getBundleForNextPage() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromSplash", true);
		return bundle;
	}

	@Override
	public void asyncInitialization() {
		initializing = true;
		// Tracks whether populateData was already queued, so an exception thrown later by
		// InitUtils.initialize does not queue it a second time.
		boolean posted = false;

		try {
			InitUtils.restoreCaizhong();
			InitUtils.restoreGameplay();

			final List<String> winningUserRate = ServerProxy.getWinningUserRate();
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					populateData(winningUserRate);
				}
			});
			posted = true;

			InitUtils.initialize(this);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "异步初始化时出现异常。", e);
			// If the failure happened before posting, populateData(null) still runs, so the guide
			// or animation appears and isAnimEnd can eventually become true.
			if (!posted) {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						populateData(null);
					}
				});
			}
		} finally {
			// Cleared even on failure; otherwise initialCompleted would stay false.
			initializing = false;
		}
	}

	private boolean isFirstEnter() {
		int currentVersion = AppContext.getAppVersionCode();
		// The stored value defaults to 0, so a fresh install counts as first entry. Any install
		// with a higher version code than the one stored shows the guide again.
		int savedVersion = DataUtils.getPreference(Key_VersionCode, 0);
		return currentVersion > savedVersion;
	}

	private void setGuided() {
		DataUtils.savePreference(Key_VersionCode, AppContext.getAppVersionCode());
	}

	/**
	 * Serves the pre-inflated pages from pageViews instead of inflating on demand.
	 */
	private class GuidePageAdapter extends PagerAdapter {

		// 获得size
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity check works because instantiateItem returns the page view itself as its
			// key.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		// 销毁Item
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		// 实例化Item
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so the guide restarts from its initial page when rebuilt.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Marks the selected dot focused and every other dot plain.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}

				// The dot row is hidden on the last page, where a tap dismisses the guide.
				if (arg0 == imageViews.length - 1) {
					imageGroup.setVisibility(View.GONE);
				} else {
					imageGroup.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Shared by the skip button and the last guide page. It hides the guide, records the current
	 * version so the guide is not shown again, and starts the animation whose end allows the
	 * splash to complete.
	 */
	private class OnImgClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			imageGroup.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			imgSkip.setVisibility(View.GONE);

			setGuided();

			txtWinningPercent.startAnimation(animation);
			txtSumAward.startAnimation(animation);
		}
	}
}
