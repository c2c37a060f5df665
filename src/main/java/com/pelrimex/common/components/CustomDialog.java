/*
 * Wraps an Android Dialog configured through setters. initialize creates the dialog with an
 * optional looked-up style and no title. It fills a FrameLayout with the layout and sets the
 * outside-touch flag and a back-key filter. show applies size, gravity, offset, dim and animation
 * to the window on every call before showing. layoutId, customWindowStyle and cancelOnTouchOutside
 * only count if set before initialize runs.
 */
package com.pelrimex.common.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 自定义对话框：先用各 setter 设置，再 initialize（建立对话框并填充布局），最后 show。
 */
public class CustomDialog {

	// 自定义窗口样式在应用中的名字
	private static final String CustomStyleName = "CustomDialog";

	private Activity activity;
	private Dialog dialog;
	private ViewGroup dialogContainer;
	private boolean initialized = false;

	private int layoutId = 0;
	private Point size;
	private Point location;
	private boolean centerX = false;
	private boolean centerY = false;
	// 背景遮罩透明度，负数表示使用主题默认值
	private float maskalpha = -1f;
	private boolean customWindowStyle = false;
	private boolean disableBackKey = false;
	private boolean cancelOnTouchOutside = false;
	private int windowAnimation = 0;

	public CustomDialog(Activity activity) {
		this.activity = activity;
	}

	/** 建立对话框并把布局填充到容器中 */
	public void initialize() {
		int theme = 0;
		if (customWindowStyle) {
			// getIdentifier returns 0 when the style is not found, and theme 0 gives the Dialog's
			// default theme.
			theme = activity.getResources().getIdentifier(CustomStyleName, "style", activity.getPackageName());
		}
		dialog = new Dialog(activity, theme);
		// Requested before setContentView, as the platform requires for window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogContainer = new FrameLayout(activity);
		if (layoutId != 0) {
			activity.getLayoutInflater().inflate(layoutId, dialogContainer, true);
		}
		dialog.setContentView(dialogContainer);

		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		// disableBackKey is read at each key press, so changing it after initialize still takes
		// effect.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				// 禁用返回键时吞掉返回键
				return disableBackKey && keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		initialized = true;
	}

	/** 显示对话框，未初始化时先初始化 */
	public void show() {
		// show initializes only once. Calling initialize directly again builds a new dialog and
		// container.
		if (!initialized) {
			initialize();
		}
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (size != null) {
			params.width = size.x;
			params.height = size.y;
		}
		// Without centring, the window is anchored left and top and location is an offset from
		// that corner. Example: centerX with location (0, 50) gives a horizontally centred window
		// 50 px from the top.
		params.gravity = (centerX ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT)
				| (centerY ? Gravity.CENTER_VERTICAL : Gravity.TOP);
		if (location != null) {
			params.x = location.x;
			params.y = location.y;
		}
		// The negative default leaves dimming to the theme; 0 and above force FLAG_DIM_BEHIND with
		// that amount.
		if (maskalpha >= 0) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			params.dimAmount = maskalpha;
		}
		window.setAttributes(params);
		if (windowAnimation != 0) {
			window.setWindowAnimations(windowAnimation);
		}
		dialog.show();
	}

	public Dialog getDialog() {
		return dialog;
	}

	/** 放置布局的容器 */
	public ViewGroup getDialogContainer() {
		return dialogContainer;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	/** 以 "R.layout.xxx" 形式设置布局 */
	public void setLayoutId(String layoutName) {
		// Keeps only the text after the last dot, so R.layout.main_dialog becomes main_dialog. An
		// unknown name sets layoutId to 0, and nothing is inflated.
		String name = layoutName.substring(layoutName.lastIndexOf('.') + 1);
		this.layoutId = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
	}

	/** 窗口宽高（像素），可用 WRAP_CONTENT/MATCH_PARENT */
	public void setSize(Point size) {
		this.size = size;
	}

	/** 窗口偏移 */
	public void setLocation(Point location) {
		this.location = location;
	}

	public void setCenterX(boolean centerX) {
		this.centerX = centerX;
	}

	public void setCenterY(boolean centerY) {
		this.centerY = centerY;
	}

	public void setMaskalpha(float maskalpha) {
		this.maskalpha = maskalpha;
	}

	/** 使用自定义窗口样式（应用的 CustomDialog 样式） */
	public void setCustomWindowStyle(boolean customWindowStyle) {
		this.customWindowStyle = customWindowStyle;
	}

	public void setDisableBackKey(boolean disableBackKey) {
		this.disableBackKey = disableBackKey;
	}

	public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
		this.cancelOnTouchOutside = cancelOnTouchOutside;
	}

	public void setWindowAnimation(int windowAnimation) {
		this.windowAnimation = windowAnimation;
	}
}
