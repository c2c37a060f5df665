/*
 * Shows a gameplay chooser below the title bar and reports the tapped Enums.Gameplay to a
 * listener. initialize styles and wires every Button in the layout, then optionally hides the
 * non-REN options and disables REN options missing from an allow list. A click turns the button's
 * text back into a constant through Enums.Gameplay.parseDisplayText, calls the listener and
 * dismisses.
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

import java.util.List;

public class GameplayDialog extends CustomDialog {

	/**
	 * 单击事件
	 * 
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, Enums.Gameplay gameplay);
	}

	private static final String C_String_DialogLayoutId = "R.layout.lt_dialog_gameplay_chooser";

	public final static String Dialog_Params_ItemClick_Listner = "itemlistener";
	/**
	 * Bundle keys read by OSDialogFactory: a boolean for renxuanOnly and a Serializable List of
	 * Gameplay for enablesOnly.
	 */
	public final static String Dialog_Params_RenxuanOnly = "RenxuanOnly";
	public final static String Dialog_Params_EnablesOnly = "EnablesOnly";

	private ViewGroup totalContainer = null;

	private OnItemClickListener listener;

	public GameplayDialog(AbstractBaseActivity activity, OnItemClickListener listener, boolean renxuanOnly,
			List<Enums.Gameplay> enablesOnly) {
		super(activity);

		this.listener = listener;

		// 设置非模态对话框
		this.setDisableBackKey(false);
		this.setCustomWindowStyle(true);
		this.setMaskalpha(0.3f);
		this.setCenterX(true);
		this.setCenterY(false);
		// Unlike CaizhongDialog, touching outside closes the dialog without a choice, and because
		// the listener is only called from a button click it is not called then.
		this.setCancelOnTouchOutside(true);
		this.setWindowAnimation(R.style.LeftTopAnimation);
		// 设置布局
		this.setLayoutId(C_String_DialogLayoutId);

		Point size = new Point(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setSize(size);

		Point position = new Point(0, DynamicSize.getTitleHeight());
		this.setLocation(position);

		initialize(renxuanOnly, enablesOnly);
	}

	public void initialize(boolean renxuanOnly, List<Enums.Gameplay> enablesOnly) {
		super.initialize();

		totalContainer = this.getDialogContainer();

		// Styling and click wiring come first; hiding and disabling afterwards only change
		// visibility and enabled state, so those buttons keep their click listeners.
		formatViews(totalContainer);

		tryHideGameplays(totalContainer, renxuanOnly);

		tryDisplayGameplays(totalContainer, enablesOnly);
	}

	/**
	 * The hidden ids end in 12, 13, 21, 22 and 23, the same numbers as the ZU2, ZU3 and ZHI1 to
	 * ZHI3 codes, leaving the REN2 to REN8 buttons; each id must exist in the layout or
	 * findViewById returns null and the call throws.
	 */
	private void tryHideGameplays(ViewGroup container, boolean renxuanOnly) {
		if (renxuanOnly) {
			container.findViewById(R.id.gameplay_12).setVisibility(View.GONE);
			container.findViewById(R.id.gameplay_13).setVisibility(View.GONE);
			container.findViewById(R.id.gameplay_21).setVisibility(View.GONE);
			container.findViewById(R.id.gameplay_22).setVisibility(View.GONE);
			container.findViewById(R.id.gameplay_23).setVisibility(View.GONE);
		}
	}

	private void tryDisplayGameplays(ViewGroup container, List<Enums.Gameplay> enablesOnly) {
		// null means no restriction. Only the seven REN buttons are checked and the others are
		// never disabled here. Example: [REN2, REN5] disables gameplay_3, 4, 6, 7 and 8, and an
		// empty list disables all seven.
		if (enablesOnly != null) {
			if (!enablesOnly.contains(Enums.Gameplay.REN2)) {
				container.findViewById(R.id.gameplay_2).setEnabled(false);
			}
			if (!enablesOnly.contains(Enums.Gameplay.REN3)) {
				container.findViewById(R.id.gameplay_3).setEnabled(false);
			}
			if (!enablesOnly.contains(Enums.Gameplay.REN4)) {
				container.findViewById(R.id.gameplay_4).setEnabled(false);
			}
			if (!enablesOnly.contains(Enums.Gameplay.REN5)) {
				container.findViewById(R.id.gameplay_5).setEnabled(false);
			}
			if (!enablesOnly.contains(Enums.Gameplay.REN6)) {
				container.findViewById(R.id.gameplay_6).setEnabled(false);
			}
			if (!enablesOnly.contains(Enums.Gameplay.REN7)) {
				container.findViewById(R.id.gameplay_7).setEnabled(false);
			}
			if (!enablesOnly.contains(Enums.Gameplay.REN8)) {
				container.findViewById(R.id.gameplay_8).setEnabled(false);
			}
		}
	}

	private void formatViews(ViewGroup container) {
		int widgetCount = container.getChildCount();
		for (int i = 0; i < widgetCount; i++) {
			View v = container.getChildAt(i);

			if (v instanceof Button) {
				int margin = DynamicSize.getBigGap();
				Button btn = (Button) v;
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicSize.getTitleFontSize());
				btn.setPadding(margin, margin, margin, margin);

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							Button btn = (Button) view;
							// The button's text must equal some constant's toDisplayText exactly;
							// otherwise parseDisplayText returns null and the listener receives
							// null.
							Enums.Gameplay gameplay = Enums.Gameplay.parseDisplayText(btn.getText());
							listener.onItemClick(view, gameplay);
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
