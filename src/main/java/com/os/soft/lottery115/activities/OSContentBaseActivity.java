/*
 * Base screen for content activities. onCreate inflates a shared layout and puts the subclass view
 * from getContentView into a frame container. When isLoaderEnabled is true, that view stays hidden
 * behind a progress bar while LoadDataTask calls doLoadData off the UI thread and passes the
 * result to onLoadDataCompleted. refresh repeats that load and keeps isRefreshing set until the
 * task posts back. The title feature is set up through overridable hooks, optionally with a
 * gameplay picker, and onResume may lay a tap-through guide of images over the window's decor
 * view.
 */
package com.os.soft.lottery115.activities;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.feature.IFeatureFactory;
import com.pelrimex.common.utils.ImageUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.dialogs.GameplayDialog;
import com.os.soft.lottery115.dialogs.OSDialogFactory;
import com.os.soft.lottery115.features.Lt115FeatureFactory;
import com.os.soft.lottery115.features.TitleFeature;
import com.os.soft.lottery115.utils.LayoutUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主页面基类，用于定义所有主页面通用的数据和方法
 *
 */
public abstract class OSContentBaseActivity<Data> extends AbstractBaseActivity {
	/**
	 * Title text view taken from the title feature; it stays null when that feature is absent,
	 * which onGameplayChanged checks for.
	 */
	protected TextView titleView;
	protected ProgressBar progressBar;
	
	private FrameLayout container;

	/**
	 * Subclass view returned once by getContentView in onCreate; it may be null, and every
	 * visibility change checks for that.
	 */
	private View contentView;

	// 是否是正在刷新
	protected boolean isRefreshing;
	
	@Override
	protected IFeatureFactory getFeatureFactory() {
		return Lt115FeatureFactory.getInstance();
	}
	
	/**
	 * Feature id 1 requested here must match the id passed to getFeature in configTitleFeature, or
	 * no title is configured.
	 */
	@Override
	protected int[] assignFeatures() {
		// 标题功能
		return new int[]{1};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置页面切换动画
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		super.onCreate(savedInstanceState);
		// 把系统状态恢复
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// note: 主要用于统计访问次数
		MobclickAgent.onEvent(this, getClass().getSimpleName());
		setContentView(R.layout.lt_common_content_base);
		// 设置加载数据的滚动状态条
		progressBar = (ProgressBar) findViewById(R.id.contentBase_progressBar);
		// 定义主内容布局container
		container = (FrameLayout) findViewById(R.id.contentBase_container);
		// Both dimensions use ComputeWidth, so the bar keeps its 192:128 proportion whatever the
		// screen's aspect ratio.
		progressBar.getLayoutParams().width = ScreenAdapter.getInstance().ComputeWidth(192);
		progressBar.getLayoutParams().height = ScreenAdapter.getInstance().ComputeWidth(128);
		// 通过子类实现,提供主体布局
		contentView = getContentView();
		// 显示相关内容
		if (contentView != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			// java中假如要设置layout属性有两种方式，一种是在创建的控件，设置android:layout_XXX属性，另一种是在外部容器中通过父类控件属性params设置
			params.gravity = Gravity.CENTER;
			contentView.setLayoutParams(params);
			// Index 1 places the content after the first child of the inflated container; addView
			// throws if the container holds no child yet.
			container.addView(contentView, 1);
		}
		
		// 判断是否启动异步加载数据任务
		if (this.isLoaderEnabled()) {
			// With loading on, the content starts hidden and the progress bar shows until
			// onPostExecute swaps them back.
			if (contentView != null) {
				contentView.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.VISIBLE);
			// 启动异步任务，加载数据
			LoadDataTask task = new LoadDataTask();
			task.execute();
		}
		
		configTitleFeature();
	}
	
	@Override
    public void onBackPressed() {
	    // finish comes first, then the reverse slide pair, so the exit mirrors the entry animation
	    // set in onCreate.
	    finish();
	    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
	
	private void configTitleFeature() {
		// A null feature skips all title setup and leaves titleView null.
		TitleFeature titleFeature = (TitleFeature) getFeature(1);
		if (titleFeature != null) {
			titleView = titleFeature.getTitleView();
			
			// 配置是否启动游戏玩法切换功能
			if (this.isGameplaySwitcherEnabled()) {
				enableGameplaySwitcher(titleView);
			}
			
			Button btnRight = titleFeature.getRightButton();
			initTitleRightButton(btnRight);
			
			titleFeature.showBackButton(isTitleBackButtonShown());
			titleFeature.showRightButton(isTitleRightButtonShown());
		}
	}
	
	/** 启动游戏玩法切换功能 */
	private void enableGameplaySwitcher(TextView titleView) {
		// note: 设置标题右边按钮箭头
		int width = ScreenAdapter.getInstance().ComputeHeight(24);
		// note: 配置标题上的下拉图标
		Drawable drawable = this.getResources().getDrawable(R.drawable.lt_common_title_selector);
		// Bounds must be set by hand because setCompoundDrawables draws with the drawable's own
		// bounds; the arrow is a square whose side is ComputeHeight(24).
		drawable.setBounds(0, 0, width, width);
		titleView.setCompoundDrawablePadding(DynamicSize.getAppGaps());
		titleView.setCompoundDrawables(null, null, drawable, null);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The dialog gets the listener through the Bundle, so it must be Serializable; a
				// pick comes back to this activity's onGameplayChanged.
				bundle.putSerializable("itemlistener", new OnGamplayDialogItemClickListener());
				bundle.putBoolean("RenxuanOnly", OSContentBaseActivity.this.isGameplaySwitcherRenxuanOnly());
				bundle.putSerializable("EnablesOnly", OSContentBaseActivity.this.getGameplaySwitcherEnabledsOnly());
				// 打开玩法选择对话框
				OSDialogFactory.getInstance().createDialog(OSContentBaseActivity.this, OSDialogFactory.DialogId.Gameplay, bundle);
            }
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 启动使用向导
		startGuide();
		
		// 启动友盟统计会话
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    
	    // 关闭友盟统计会话，保存相关统计信息
	    MobclickAgent.onPause(this);
    }
	
	/**
	 * 是否启动游戏玩法切换功能
	 * 
	 * @return true - 启动游戏玩法切换功能
	 */
	protected boolean isGameplaySwitcherEnabled() {
		return false;
	}
	
	/** 
	 * 切换玩法的时候是否只是切换任选玩法。 仅用于游戏玩法切换功能的开启
	 * 
	 * @return true-只切换任选玩法
	 */
	protected boolean isGameplaySwitcherRenxuanOnly() {
		return false;
	}
	
	/** 
	 * 可以显示的游戏玩法。 仅用于游戏玩法切换功能的开启 
	 * 
	 * @return 可以显示的游戏玩法
	 */
	protected ArrayList<Enums.Gameplay> getGameplaySwitcherEnabledsOnly() {
		return null;
	}
	
	/**
	 * 当切换成功后被调用
	 * 
	 * @param gameplay 被切换到的目标玩法
	 */
	protected void onGameplayChanged(Enums.Gameplay gameplay) {
		// Needs both the title view and a chosen gameplay; otherwise the title text is left as it
		// was.
		if (this.titleView != null && gameplay != null) {
			this.titleView.setText(gameplay.toDisplayText());
		}
	}
	
	/**
	 * 初始化标题右边按钮的显示和文字
	 * 
	 * @param btnRight 标题右边按钮
	 */
	protected void initTitleRightButton(Button btnRight) {
		// 如果需要右侧按钮显示则该方法必须被重写
	}
	
	/**
	 * 是否显示标题中的返回按钮
	 * 
	 * @return 如果在标题中显示返回按钮则返回true，否则返回false
	 */
	protected boolean isTitleBackButtonShown() {
		return false;
	}
	
	/**
	 * 是否显示标题中的右边按钮
	 * 
	 * @return 如果在标题中显示右边按钮则返回true ，否则返回false
	 */
	protected boolean isTitleRightButtonShown() {
		return false;
	}
	
	/**
	 * 重新加载并刷新页面
	 */
	protected void refresh() {
		// Does nothing when loading is disabled; otherwise it repeats onCreate's hide,
		// show-progress and start-task steps, and a call made before the previous task ends starts
		// another task whose result is also delivered.
		if (isLoaderEnabled()) {
			if (contentView != null) {
				contentView.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.VISIBLE);
			this.isRefreshing = true;
			// 启动异步任务，加载数据
			LoadDataTask task = new LoadDataTask();
			task.execute();
		}
	}
	
	/**
	 * 是否启动异步加载数据的功能
	 * 
	 * @return                         如果需要开启异步加载数据功能则返回true，反之返回false
	 */
	abstract protected boolean isLoaderEnabled();

	/**
	 * 主体内容
	 * 
	 * @return 返回一个继承自View的控件对象的实例
	 */
	abstract protected View getContentView();
	
	/**
	 * 获取内容容器
	 * 
	 * @return 返回内容容器
	 */
	protected FrameLayout getBaseContainer() {
		return container;
	}

	/**
	 * 加载数据
	 * 
	 * @return 加载好的数据，Data类型
	 */
	protected Data doLoadData() {
		return null;
	}

	/**
	 * 数据加载完成后回调参数
	 * 
	 * @param result 数据加载后的结果集
	 */
	protected void onLoadDataCompleted(Data result) {
		
	}

	/* —————————————————— 私有类 —————————————————— */

	/**
	 * 异步任务类，用于加载数据
	 * 
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Data> {

		@Override
		protected Data doInBackground(Void... params) {
			// Runs on a background thread, so doLoadData must not touch views; a null result is
			// still passed on to onLoadDataCompleted.
			return doLoadData();
		}

		@Override
		protected void onPostExecute(Data result) {
			super.onPostExecute(result);
			// Runs on the UI thread: the progress bar hides and the content reappears before the
			// subclass gets the data, and isRefreshing is cleared only after that callback
			// returns.
			progressBar.setVisibility(View.GONE);
			if (contentView != null) {
				contentView.setVisibility(View.VISIBLE);
			}
			onLoadDataCompleted(result);
			
			isRefreshing = false;
		}

	}
	
	/**
	 * Forwards a pick from the gameplay dialog to onGameplayChanged of the enclosing activity.
	 */
	private class OnGamplayDialogItemClickListener implements GameplayDialog.OnItemClickListener, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public void onItemClick(View v, Enums.Gameplay gameplay) {
			onGameplayChanged(gameplay);
		}
		
	}
	
	/* ---- 向导使用 ---- */
	// 显示向导按钮
	private ImageView guideImageView;
	
	/** 显示向导点击事件事件监听器 */
	private class GuideImageOnClickListener implements View.OnClickListener{
		// 向导图片id数组
		private int[] guideImages = null;
		
		// 当前显示的图片index
		private int currentImage = -1;
		
		@Override
		public void onClick(View v) {
			showNext();
		}
		
		private void showNext() {
			// The image list is fetched again on every tap, and a null list makes the tap do
			// nothing.
			guideImages = getGudieImages();
			if (guideImages == null){
				return;
			}
			// currentImage starts at -1, so the first call shows index 0. With three images, the
			// call from performClick shows 0, taps show 1 and 2, and the fourth call removes the
			// overlay, calls onGuideFinished and resets the counter to -1.
			currentImage ++;
			
			if (currentImage >= guideImages.length){
				((ViewGroup)getWindow().getDecorView()).removeView(guideImageView);
				// Clearing the field lets startGuide build a fresh guide on a later resume if
				// showGuide still returns true.
				guideImageView = null;
				onGuideFinished();
				currentImage = -1;
			} else {
				if (guideImageView != null) {
					guideImageView.setImageDrawable(ImageUtils.getMinimumDrawable(OSContentBaseActivity.this, guideImages[currentImage], 
							ScreenAdapter.getInstance(OSContentBaseActivity.this).getDeviceWidth(),
							ScreenAdapter.getInstance(OSContentBaseActivity.this).getDeviceHeight()));
				}
			}
		}
	}
	
	/**
	 * 启动向导
	 */
	private void startGuide() {
		// 启动向导，显示相关图片资源
		if (this.showGuide() && guideImageView == null) {
			// 获取状态栏的高度，用于占位
			int statusHeight = LayoutUtils.getStatusHeight(this);
			
			// 构建向导界面显示图片
			guideImageView = new ImageView(this);
			guideImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			guideImageView.setOnClickListener(new GuideImageOnClickListener());
			ScreenAdapter screenAdapter = ScreenAdapter.getInstance(this);
			guideImageView.setLayoutParams(new FrameLayout.LayoutParams(screenAdapter.getDeviceWidth(), screenAdapter.getDeviceHeight()));
			// Top padding equal to the status bar height keeps the image below the status bar
			// while the view spans the full device size.
			guideImageView.setPadding(0, statusHeight, 0, 0);
			// performClick runs showNext before the view is attached, so the first guide image is
			// already set when it is added to the decor view.
			guideImageView.performClick();
			((ViewGroup)getWindow().getDecorView()).addView(guideImageView);
		}
	}
	
	/** 
	 * 启动向导 
	 * 
	 * @return 如果需要启动向导则返回true。
	 */
	protected boolean showGuide() {
		return false;
	}
	
	/**
	 * 如果启动了向导则由此方法指明向导所要显示的图片
	 * @return 向导显示图片。一般为id数组
	 */
	protected int[] getGudieImages() {
		return null;
	}
	
	/**
	 * 指引结束的时候需要做的相关工作
	 */
	protected void onGuideFinished() {
		
	}
	/* ---- 向导使用 end----*/
}
