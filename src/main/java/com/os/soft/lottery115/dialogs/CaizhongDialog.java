/*
 * Shows a chooser of the four provinces just below the title bar and reports the chosen
 * Enums.Caizhong to a listener. The constructor configures the window and calls initialize, which
 * walks the layout and styles and wires every Button. A click maps the button's view id to a
 * constant, calls the listener, then dismisses the dialog.
 */
package com.os.soft.lottery115.dialogs;

import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.CustomDialog;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.DynamicSize;
import com.os.soft.lottery115.context.Enums;

public class CaizhongDialog extends CustomDialog {

	/**
	 * 单击事件
	 * 
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, Enums.Caizhong caizhong);
	}

	private static final String C_String_DialogLayoutId = "R.layout.lt_dialog_caizhong_chooser";

	/**
	 * Bundle key under which OSDialogFactory looks for the Serializable listener before building
	 * this dialog.
	 */
	public final static String Dialog_Params_ItemClick_Listner = "itemlistener";

	private ViewGroup totalContainer = null;

	private OnItemClickListener listener;

	public CaizhongDialog(AbstractBaseActivity activity, OnItemClickListener listener) {
		super(activity);

		this.listener = listener;

		// Back key disabled and touch-outside cancel turned off, so the dialog closes only through
		// a button click.
		this.setDisableBackKey(true);
		this.setCustomWindowStyle(true);
		this.setMaskalpha(0.3f);
		this.setCenterX(true);
		this.setCenterY(false);
		this.setCancelOnTouchOutside(false);
		this.setWindowAnimation(R.style.LeftTopAnimation);
		// 设置布局
		this.setLayoutId(C_String_DialogLayoutId);

		Point size = new Point(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setSize(size);

		// Horizontally centered and pushed down by the title height so it opens just below the
		// title bar.
		Point position = new Point(0, DynamicSize.getTitleHeight());
		this.setLocation(position);

		initialize();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelrimex.common.components.CustomDialog#initialize()
	 */
	@Override
	public void initialize() {
		super.initialize();

		totalContainer = this.getDialogContainer();

		formatViews(totalContainer);
	}

	/**
	 * Recurses into nested ViewGroups, so buttons at any depth are styled; each button's layout
	 * params must be MarginLayoutParams or the casts below throw ClassCastException.
	 */
	private void formatViews(ViewGroup container) {
		int widgetCount = container.getChildCount();
		for (int i = 0; i < widgetCount; i++) {
			View v = container.getChildAt(i);

			if (v instanceof Button) {
				int margin = DynamicSize.getBigGap();
				Button btn = (Button) v;
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getTitleFontSize());
				btn.setPadding(margin * 2, margin, margin * 2, margin);

				((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).topMargin = margin;
				((ViewGroup.MarginLayoutParams) btn.getLayoutParams()).bottomMargin = margin;

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The listener field is read at click time, so setOnItemClickListener also
						// affects a dialog already built; with no listener the click still
						// dismisses.
						if (listener != null) {
							Enums.Caizhong caizhong = null;
							switch (view.getId()) {
							case R.id.caizhong_guangdong:
								caizhong = Enums.Caizhong.Guangdong;
								break;
							case R.id.caizhong_jiangxi:
								caizhong = Enums.Caizhong.Jiangxi;
								break;
							case R.id.caizhong_shandong:
								caizhong = Enums.Caizhong.Shandong;
								break;
							case R.id.caizhong_shanghai:
								caizhong = Enums.Caizhong.Shanghai;
								break;
							// A button whose id is not one of the four passes caizhong as null to
							// the listener.
							default:
								break;
							}
							listener.onItemClick(view, caizhong);
						}

						getDialog().dismiss();
					}
				});
			} else if (v instanceof ViewGroup) {
				formatViews((ViewGroup) v);
			}
		}
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
