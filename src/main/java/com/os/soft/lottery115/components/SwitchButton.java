/*
 * Draws a clickable on/off switch itself: a rounded track, a round knob at one end and a label on
 * the other side. A click flips the state unless the listener's onCheckedChanging vetoes it, then
 * reports the change. changeChecked sets the state silently and only redraws.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.os.soft.lottery115.R;

/**
 * 开关按钮：点击切换开/关，自己绘制轨道、滑块和开/关文字。
 */
public class SwitchButton extends View {
	private static final int COLOR_TRACK_ON = 0xFF2E9E48;
	private static final int COLOR_TRACK_OFF = 0xFFB0B0B0;
	private static final int COLOR_TEXT_OFF = 0xFF505050;

	/**
	 * 状态变化监听。onCheckedChanging在切换前调用，返回true时取消这次切换；切换后调用onCheckedChanged。
	 */
	public interface OnCheckedChangeListener {
		boolean onCheckedChanging(SwitchButton sb, boolean changeTo);

		void onCheckedChanged(SwitchButton sb, boolean changeTo);
	}

	private boolean checked;
	private OnCheckedChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}

	/** 直接设置状态，不通知监听 */
	public void changeChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		boolean changeTo = !checked;
		// A veto returns the superclass result, leaving the state unchanged and skipping
		// onCheckedChanged.
		if (listener != null && listener.onCheckedChanging(this, changeTo)) {
			return handled;
		}
		changeChecked(changeTo);
		if (listener != null) {
			listener.onCheckedChanged(this, changeTo);
		}
		// Returns true after any accepted change, even when no click listener ran.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The desired size is 64 by 28 dp plus padding; resolveSize lets the parent's measure spec
		// cap or override it.
		int w = resolveSize((int) (64 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		float h = rect.height();
		if (h <= 0 || rect.width() <= 0) {
			return;
		}
		// Half the height rounds the track ends. The knob's radius is 0.8 of that, centred one
		// radius in from the chosen end.
		float radius = h / 2;
		// 轨道
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(checked ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 滑块：开时在右，关时在左
		float knobX = checked ? rect.right - radius : rect.left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(knobX, rect.centerY(), radius * 0.8f, paint);
		// 文字在滑块的另一侧
		String text = getContext().getString(checked ? R.string.component_switchbutton_on
				: R.string.component_switchbutton_off);
		paint.setColor(checked ? Color.WHITE : COLOR_TEXT_OFF);
		paint.setTextSize(h * 0.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text centre sits half a height away from the track centre, on the side opposite the
		// knob. Example: a track from 0 to 120 with height 40 puts the on-text at 40 and the
		// off-text at 80.
		float textX = checked ? (rect.left + rect.right - h) / 2 : (rect.left + rect.right + h) / 2;
		// Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
		// vertically on centerY.
		float textY = rect.centerY() - (paint.descent() + paint.ascent()) / 2;
		canvas.drawText(text, textX, textY, paint);
	}
}
