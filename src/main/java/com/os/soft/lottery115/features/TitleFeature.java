/*
 * Builds the title bar that a feature-based activity places above its content. onCreate inflates
 * the title layout into the outer container, looks up its child views, sizes them from
 * DynamicSize, copies the activity title into the title text and wires the back button. The host
 * later fetches the inflated containers through getContentView. Other code can reach the title
 * text and right button, or toggle button visibility. Every accessor and toggle relies on onCreate
 * having run first, because the view fields stay null until then.
 */
package com.os.soft.lottery115.features;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.feature.Feature;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.DynamicSize;

public class TitleFeature extends Feature {

	// 外容器，内容器
	private ViewGroup outerContainer;
	private ViewGroup innerContainer;

	// 标题容器
	private RelativeLayout titleContainer;

	// 标题布局的各个组件
	private TextView txtTitle;
	private TextView txtCaizhong;

	private Button btnBack;
	private Button btnRight;

	public TitleFeature(AbstractBaseActivity act) {
		super(act);
	}

	@Override
	public int getFeatureType() {
		return 1;
	}

	@Override
	public int contentViewSetOrder() {
		return Lt115FeatureOrder.Title;
	}

	@Override
	public Feature.FeatureContainer getContentView() {
		Feature.FeatureContainer container = null;
		// Returns null rather than a half-filled container when called before onCreate has
		// inflated the layout and found the inner container.
		if (outerContainer == null || innerContainer == null) {
			Log.e(getClass().getSimpleName(), "外或内容器为空。");
		} else {
			container = new FeatureContainer();
			container.setOuterContainer(outerContainer);
			container.setInnerContainer(innerContainer);
		}
		return container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示titlebar
		targetActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 填充外容器
		outerContainer = (ViewGroup) targetActivity
				.inflateView(R.layout.lt_feature_title);

		// findViews must come before formatViews, populateData and setEventListener, which all use
		// the fields it fills from the inflated layout.
		findViews();
		formatViews();

		populateData();

		setEventListener();
	}

	/**
	 * 获取标题区TextView
	 */
	public TextView getTitleView() {
		return this.txtTitle;
	}

	/**
	 * 获取标题区右侧按钮
	 */
	public Button getRightButton() {
		return this.btnRight;
	}

	/**
	 * 显示返回键
	 * 
	 * @param isShown
	 */
	public void showBackButton(boolean isShown) {
		// INVISIBLE keeps the back button's space so the title does not shift, whereas
		// showRightButton uses GONE and gives that space back to the layout.
		btnBack.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 显示右侧按钮
	 * 
	 * @param isShown
	 */
	public void showRightButton(boolean isShown) {
		btnRight.setVisibility(isShown ? View.VISIBLE : View.GONE);
	}

	/**
	 * 填充数据
	 */
	private void populateData() {
		txtTitle.setText(targetActivity.getTitle());
	}

	private void setEventListener() {
		// 返回按钮事件
		btnBack.setOnClickListener(new View.OnClickListener() {
			// Each listener keeps its own timestamp. A tap within 500 ms of the last accepted one
			// is ignored: with taps at 1000 and 1300 ms, only the first finishes the activity and
			// plays the slide transition.
			private long lastClick = 0L;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= 500) {
					lastClick = System.currentTimeMillis();
					targetActivity.finish();
					// Called right after finish so the closing activity uses the left-slide
					// animations instead of the default transition.
					targetActivity.overridePendingTransition(
							R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
		});
	}

	private void findViews() {
		innerContainer = (ViewGroup) outerContainer
				.findViewById(R.id.titleFeature_innerContainer);
		titleContainer = (RelativeLayout) outerContainer
				.findViewById(R.id.titleFeature_titleContainer);

		txtTitle = (TextView) outerContainer
				.findViewById(R.id.titleFeature_txtTitle);
		txtCaizhong = (TextView) outerContainer
				.findViewById(R.id.titleFeature_txtCaizhong);

		btnBack = (Button) outerContainer
				.findViewById(R.id.titleFeature_backButton);

		btnRight = (Button) outerContainer
				.findViewById(R.id.titleFeature_rightButton);
	}

	/**
	 * 格式化页面
	 */
	private void formatViews() {
		// DynamicSize values are applied as raw pixels, so the text sizes below use
		// COMPLEX_UNIT_PX to avoid being scaled again.
		int btnSize = DynamicSize.getTitleButtonSize();

		final int gap = DynamicSize.getMediumGap();

		// 标题栏
		titleContainer.getLayoutParams().height = DynamicSize.getTitleHeight();
		titleContainer.setPadding(gap, gap, gap, gap);

		btnBack.getLayoutParams().width = btnSize;
		btnBack.getLayoutParams().height = btnSize;
		btnBack.setBackgroundResource(R.drawable.lt_title_back_arrow);

		btnRight.getLayoutParams().width = btnSize;
		btnRight.getLayoutParams().height = btnSize;

		txtTitle.setTextColor(targetActivity.getResources().getColor(
				R.color.text_title));
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getTitleFontSize());
		txtTitle.setPadding(gap, 0, gap, 0);
		txtTitle.getPaint().setAntiAlias(true);

		((ViewGroup.MarginLayoutParams) txtCaizhong.getLayoutParams()).leftMargin = gap;
		txtCaizhong.setTextColor(targetActivity.getResources().getColor(
				R.color.text_title));
		txtCaizhong.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DynamicSize.getContentFontSize());
		txtCaizhong.getPaint().setAntiAlias(true);
		// Read once from AppContext here, so a later change of the current caizhong is not shown
		// until the feature is created again.
		txtCaizhong.setText(AppContext.getCurrentCaizhong().toDisplayText());
	}
}
