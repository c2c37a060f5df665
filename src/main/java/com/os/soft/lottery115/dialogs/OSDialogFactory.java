/*
 * Builds and shows app dialogs from an int template id plus a Bundle of parameters. createDialog
 * starts with a plain CustomDialog sized to 90% of the screen width. It then fills that dialog
 * with the notify layout (notify and confirm kinds, the latter with its own OK and Cancel
 * buttons), or swaps it for a GameplayDialog or CaizhongDialog built from values read out of the
 * Bundle. Finally it shows whichever dialog results. The factory keeps no per-dialog state and is
 * used through one lazily created instance.
 */
package com.os.soft.lottery115.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.CustomDialog;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;
import com.os.soft.lottery115.utils.LayoutUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：系统对话框生成器； <br>
 * 
 */
public class OSDialogFactory {
	/**
	 * Template ids handled by createDialog; any other value falls to the default branch and shows
	 * the bare CustomDialog.
	 */
	public static class DialogId {
		public static final int Empty_Dialog = 0;
		public static final int Notify_Dialog = 9000001;
		public static final int Confirm_Dialog = 9000002;
		public static final int Guide = 9000003;
		public static final int Gameplay = 9000004;
		public static final int Caizhong = 9000005;

		/**
		 * 私有构造函数
		 */
		private DialogId() {
		};
	}

	public static class DialogParams {
		/** 对话框消息标题 */
		public final static String Notify_Title = "notify_title";
		/** 对话框消息内容 */
		public final static String Notify_Message = "notify_message";
		/** 确认对话框确定按钮事件 */
		public final static String Dialog_Confirm_Ok_Listner = "dialog--oklistner";

		/**
		 * 私有构造函数
		 */
		private DialogParams() {
		};
	}

	/** 实例 */
	private static OSDialogFactory instance = null;

	/**
	 * 私有构造函数
	 */
	private OSDialogFactory() {
	}

	/**
	 * 返回OSDialogFactory的实例；
	 * <p>
	 * 
	 * @return OSDialogFactory 实例
	 */
	public final static OSDialogFactory getInstance() {
		// Created on the first call; later calls return the same instance.
		if (instance == null) {
			instance = new OSDialogFactory();
		}
		return instance;
	}

	/**
	 * 创建对话框
	 * <p>
	 * 
	 * @param targetActivity
	 *            对话框目标Activity
	 * @param dialogId
	 *            对话框模板ID
	 * @param dialogData
	 *            对话框模板参数
	 * @param buttonListners
	 *            处理事件
	 * @return 已显示的对话框
	 */
	public CustomDialog createDialog(AbstractBaseActivity targetActivity, int dialogId, Bundle dialogData,
			View.OnClickListener... buttonListners) {
		// 生成对话框
		CustomDialog customDialog = new CustomDialog(targetActivity);

		// 设置默认宽度为屏幕宽度的90%
		Point defaultSize = new Point();
		// Example: a 1080 px wide device gives 972 px, while the height wraps its content.
		defaultSize.x = (int) (ScreenAdapter.getInstance().getDeviceWidth() * 0.9f);
		defaultSize.y = ViewGroup.LayoutParams.WRAP_CONTENT;

		switch (dialogId) {
		case DialogId.Notify_Dialog: {
			// Layout and size are set before buildNotifyDialog because that method calls
			// initialize and then looks up views in the container built from this layout.
			customDialog.setLayoutId(R.layout.lt_dialog_notify);
			customDialog.setSize(defaultSize);
			customDialog.setMaskalpha(0.7f);

			buildNotifyDialog(targetActivity, customDialog, dialogData);

			break;
		}
		case DialogId.Confirm_Dialog: {
			customDialog.setLayoutId(R.layout.lt_dialog_notify);
			customDialog.setSize(defaultSize);
			customDialog.setMaskalpha(0.7f);

			buildNotifyDialog(targetActivity, customDialog, dialogData);

			LinearLayout operationContainer = (LinearLayout) customDialog.getDialogContainer().findViewById(
					R.id.osdialog_notify_operationContainer);

			if (operationContainer != null) {
				int margin = DynamicSize.getBigGap();

				// Whatever views the operation container already holds are removed and replaced
				// with an OK and a Cancel button laid out side by side.
				operationContainer.removeAllViews();
				operationContainer.setOrientation(LinearLayout.HORIZONTAL);
				operationContainer.setGravity(Gravity.CENTER);

				LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				buttonParam.setMargins(margin, margin, margin, margin);

				// 创建确定按钮
				Button btnConfirm = new Button(targetActivity);
				LayoutUtils.formatDialogButton(targetActivity, btnConfirm);
				btnConfirm.setText(targetActivity.getResources().getString(R.string.btn_ok));
				// 传入的处理监听器
				Serializable objListner = dialogData.getSerializable(DialogParams.Dialog_Confirm_Ok_Listner);
				// Listeners run in order: the one from the Bundle first, if it is a
				// View.OnClickListener, then the varargs in the order passed. dialogData must not
				// be null here, unlike in the Empty_Dialog case.
				final List<View.OnClickListener> lstListners = new ArrayList<View.OnClickListener>();
				if (objListner != null && objListner instanceof View.OnClickListener)
					lstListners.add((View.OnClickListener) objListner);
				// 传入的处理监听器
				if (buttonListners != null && buttonListners.length > 0) {
					for (View.OnClickListener listner : buttonListners) {
						lstListners.add(listner);
					}
				}

				// The Dialog is taken after buildNotifyDialog has called initialize, and the
				// anonymous listeners below close over it.
				final Dialog dialog = customDialog.getDialog();
				btnConfirm.setOnClickListener(new View.OnClickListener() {
					// 最后事件待处理时间
					private long lastClick = 0;

					// Each button keeps its own lastClick, starting at 0 so the first click always
					// passes. Example: clicks at 1000, 1500 and 1900 ms run at 1000, skip 1500
					// (500 ms gap), and run at 1900 (900 ms gap), because a skipped click does not
					// update lastClick.
					@Override
					public void onClick(View v) {
						// 防止快速连点，800ms之内，只会触发一次事件
						if (System.currentTimeMillis() - lastClick >= 800) {
							lastClick = System.currentTimeMillis();
						} else {
							return;
						}
						for (View.OnClickListener listner : lstListners) {
							listner.onClick(v);
						}
						dialog.dismiss();
					}
				});

				operationContainer.addView(btnConfirm, buttonParam);

				// 创建取消按钮
				Button btnCancel = new Button(targetActivity);
				LayoutUtils.formatDialogButton(targetActivity, btnCancel);
				btnCancel.setText(targetActivity.getResources().getString(R.string.btn_cancel));
				btnCancel.setOnClickListener(new View.OnClickListener() {
					// 最后事件待处理时间
					private long lastClick = 0;

					@Override
					public void onClick(View v) {
						// 防止快速连点，800ms之内，只会触发一次事件
						if (System.currentTimeMillis() - lastClick >= 800) {
							lastClick = System.currentTimeMillis();
						} else {
							return;
						}
						dialog.dismiss();
					}
				});

				operationContainer.addView(btnCancel, buttonParam);

			}

			break;
		}
		case DialogId.Gameplay: {
			// The listener is used only when the Bundle value implements the interface; anything
			// else, including a missing key, gives a dialog with no listener.
			GameplayDialog.OnItemClickListener listener = null;
			{
				Serializable objListner = dialogData.getSerializable(GameplayDialog.Dialog_Params_ItemClick_Listner);
				if (objListner instanceof GameplayDialog.OnItemClickListener) {
					listener = (GameplayDialog.OnItemClickListener) objListner;
				}
			}

			boolean renxuanOnly = false;
			renxuanOnly = dialogData.getBoolean(GameplayDialog.Dialog_Params_RenxuanOnly, false);

			List<Enums.Gameplay> enablesOnly = null;
			{
				Serializable obj = dialogData.getSerializable(GameplayDialog.Dialog_Params_EnablesOnly);
				if (obj != null && obj instanceof List<?>) {
					// The cast is unchecked: the list's elements are not verified to be Gameplay
					// values. A value that is not a List leaves enablesOnly null, so no REN button
					// is disabled.
					enablesOnly = (List<Enums.Gameplay>) obj;
				}
			}

			// The CustomDialog created above is replaced without being shown; GameplayDialog
			// configures and initializes itself in its constructor.
			customDialog = new GameplayDialog(targetActivity, listener, renxuanOnly, enablesOnly);

			break;
		}
		case DialogId.Caizhong: {
			CaizhongDialog.OnItemClickListener listener = null;
			{
				Serializable objListner = dialogData.getSerializable(CaizhongDialog.Dialog_Params_ItemClick_Listner);
				if (objListner instanceof CaizhongDialog.OnItemClickListener) {
					listener = (CaizhongDialog.OnItemClickListener) objListner;
				}
			}
			customDialog = new CaizhongDialog(targetActivity, listener);

			break;
		}
		case DialogId.Empty_Dialog: {
			// Empty_Dialog and unknown ids show the bare CustomDialog with no layout set here, and
			// they never read dialogData.
			break;
		}
		default:
			break;
		}

		// Every branch reaches this single show call, so the returned dialog is already visible.
		customDialog.show();

		return customDialog;
	}

	/** 构建通知對話框 */
	private static void buildNotifyDialog(Context context, final CustomDialog customDialog, Bundle dialogData) {
		// 设置居中显示
		customDialog.setCenterX(true);
		customDialog.setCenterY(true);
		// initialize must run before the findViewById calls below, which look views up inside the
		// container it builds.
		customDialog.initialize();

		ScrollView messageContainer = (ScrollView) customDialog.getDialogContainer().findViewById(
				R.id.osdialog_notify_messageContainer);
		final TextView txtTitle = (TextView) customDialog.getDialogContainer().findViewById(R.id.osdialog_notify_title);
		TextView txtMessage = (TextView) customDialog.getDialogContainer().findViewById(R.id.osdialog_notify_message);
		Button btnConfirm = (Button) customDialog.getDialogContainer().findViewById(R.id.osdialog_notify_btnConfirm);

		// Keeps the message area at least 20% of the device width tall, for example 216 px on a
		// 1080 px wide screen.
		messageContainer.setMinimumHeight((int) (ScreenAdapter.getInstance().getDeviceWidth() * 0.2f));

		LayoutUtils.formatDialogTitle(context, txtTitle);

		int margin = DynamicSize.getBigGap();
		int padding = DynamicSize.getSmallGap();
		txtMessage.setPadding(margin, margin, margin, margin);
		((ViewGroup.MarginLayoutParams) btnConfirm.getLayoutParams()).setMargins(margin, margin, margin, margin);

		txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getContentFontSize());
		btnConfirm.setPadding(margin * 2, padding, margin * 2, padding);
		btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getHighlightButtonFontSize());

		String title = dialogData.getString(DialogParams.Notify_Title);
		String message = dialogData.getString(DialogParams.Notify_Message);

		// When hasEmpty flags the title or message, the problem is only logged; the text views are
		// still set with whatever was read, which may be null.
		if (AlgorithmicUtils.hasEmpty(title, message)) {
			Log.w("PelrimexAndroidCommon", "无法获取通知对话框消息标题或者消息内容，请确认创建对话框时已传入对应的参数！");
		}

		// 设置显示内容
		txtTitle.setText(title);
		txtMessage.setText(message);

		// This button only closes the dialog, with the same 800 ms guard against repeated clicks
		// as the confirm buttons.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			// 最后事件待处理时间
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				// 防止快速连点，800ms之内，只会触发一次事件
				if (System.currentTimeMillis() - lastClick >= 800) {
					lastClick = System.currentTimeMillis();
				} else {
					return;
				}
				customDialog.getDialog().dismiss();
			}
		});
	}
}
