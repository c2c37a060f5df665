/*
 * Custom view that draws a grid of numbered balls, 11 in red mode, and lets the user toggle them
 * by touch. initial() derives ball width, omission row height and text size from the smaller
 * screen side. onMeasure, onDraw and onTouchEvent all use the same padding, gaps and per-row
 * count, so hit-testing lines up with the drawing. Touch highlights the ball under the finger and
 * sends tooltip messages to the active tab. Release toggles the ball through selectBall, which
 * enforces the maximum and notifies the ChooseChangeListner. With showOmissions on, each ball row
 * gains a band beneath it showing omission counts.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.context.AppContext;
import com.os.soft.lottery115.context.Constants;
import com.os.soft.lottery115.context.DynamicSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 手动选择的轮盘面板
 * 
 * 
 */
public class ManualChoicePanel extends View {
	public static final int ColorRed = Color.RED;
	private static final int MaxRedChoice = 11;

	/**
	 * Shared by all instances and loaded by the first constructor that finds them null;
	 * drawablePress is reloaded on every draw.
	 */
	private static Drawable drawableRed = null;
	private static Drawable drawableRedTransparent = null;
	private static Drawable drawablePress = null;
	private int BallCountPerRow = 6;
	private int ballWidth = 0;
	private int omissionHeight = 0;
	/**
	 * Zero-based index of the ball under the finger, or -1 when nothing is highlighted.
	 */
	private int currentPressIndex = -1;
	private int rowCount = 1;
	private int totalCount = MaxRedChoice;
	private int gaps = 0;

	private List<Integer> balls = new ArrayList<Integer>();
	/**
	 * Always 11 entries, indexed by ball number minus one; setOmissionNumbers copies into this
	 * array rather than replacing it.
	 */
	private int[] omissions = new int[MaxRedChoice];
	private TextPaint paint = null;

	private int padding = 0;
	private ChooseChangeListner chooseListner = null;

	private int panelColor = ColorRed;
	private float textSize = 20;
	private int normalTextColor = Color.parseColor("#ffbbbbbb");
	/**
	 * Restarted on every touch event, so the press highlight clears 200 ms after the last event.
	 */
	private CountDownTimer timer = null;
	private boolean showOmissions = false;

	/** 停止滑动后清除highlight */
	private class FingerMoveTimer extends CountDownTimer {
		public FingerMoveTimer() {
			// 手指滑动持续0.2秒后恢复初始状态
			super(200, 50);
		}

		/**
		 * Redraws every 50 ms while the countdown runs.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			invalidate();
		}

		@Override
		public void onFinish() {
			// Runs only when no touch event restarted the timer for the full countdown.
			currentPressIndex = -1;
			refresh(true);
		}
	}

	// 构造函数
	public ManualChoicePanel(Context context) {
		this(context, null);
	}

	public ManualChoicePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (drawableRed == null) {
			drawableRed = getResources().getDrawable(R.drawable.redball);
		}
		if (drawableRedTransparent == null) {
			// mutate() keeps this drawable's state separate from other drawables loaded from the
			// same resource.
			drawableRedTransparent = getResources()
					.getDrawable(R.drawable.blackball).mutate();
		}
		if (attrs != null) {
			TypedArray tp = context.obtainStyledAttributes(attrs,
					R.styleable.com_os_soft_lottery115_components_ManualChoicePanel);
			// Styled attribute indices: 3 is balls per row (default 6), 2 the panel colour, 1 the
			// text size and 0 the text colour.
			int _rowcount = tp.getInt(3, 6);
			if (BallCountPerRow != _rowcount)
				setBallsCountPerRow(_rowcount);

			int panelcolor = tp.getInt(2, ColorRed);
			if (panelColor != panelcolor) {
				panelColor = panelcolor;
			}

			textSize = tp.getFloat(1, -1);
			int textColor = tp.getColor(0, -1);

			if (paint == null) {
				paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setFakeBoldText(true);
			}
			if (textSize > 0)
				setTextSize(textSize);
			if (textColor != -1)
				setTextColor(textColor);
			paint.setColor(textColor);
			tp.recycle();
		}

		initial();
	}

	// 前台绘图
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int total = this.totalCount;
		Drawable drawableNoralBall = null;
		Drawable drawableSelected = null;
		// Drawables are chosen only for red mode; any other colour leaves both null and reaches
		// the warning below.
		if (panelColor == ColorRed) {
			drawableNoralBall = drawableRedTransparent;
			drawableSelected = drawableRed;
			drawablePress = getResources().getDrawable(R.drawable.redball)
					.mutate();
		}

		if (drawableSelected != null && drawableNoralBall != null) {
			// Alpha 80 of 255 makes the pressed ball a faint version of the selected red ball.
			drawablePress.setAlpha(80);
			for (int index = 0; index < total; index++) {// 红球
				int num = index + 1;
				Drawable draw = null;
				// The press highlight takes priority over selection state, so a selected ball
				// looks pressed while under the finger.
				if (index == currentPressIndex) {
					draw = drawablePress;
				} else {
					if (balls.contains(num)) {
						draw = drawableSelected;
					} else {
						draw = drawableNoralBall;
					}
				}
				/** 显示遗漏 */
				if (showOmissions) {// 显示遗漏号码
					// With omissions, each row's pitch adds omissionHeight. Index 7 at 6 per row
					// is column 1, row 1, so top = padding + ballWidth + gaps + omissionHeight.
					int l = padding + (ballWidth + gaps)
							* (index % BallCountPerRow);
					int t = padding
							+ (ballWidth + gaps + omissionHeight)
							* (index / BallCountPerRow);
					draw.setBounds(l, t, l + ballWidth, t + ballWidth);
					draw.draw(canvas);
					if (num != 0) {
						Paint.FontMetrics fm = paint.getFontMetrics();
						if (balls.contains(num))
							paint.setColor(Color.WHITE);
						else
							paint.setColor(normalTextColor);

						// Horizontal centre of the ball, since the paint centres text on x; the
						// 2-pixel shift nudges the digit left.
						float x = padding
								+ (index % BallCountPerRow)
								* (ballWidth + gaps) + ballWidth / 2 - 2;
						// 计算文字的高度
						float textHeight = fm.bottom - fm.top;
						// 文字基线，减2使显示好看些
						float textBaseY = ballWidth - (ballWidth - textHeight)
								/ 2.0f - fm.bottom;

						float y = padding
								+ (index / BallCountPerRow)
								* (ballWidth + omissionHeight + gaps) + textBaseY - 2;

						canvas.drawText(String.valueOf(num), x, y, paint);
					}
					// 画遗漏号码
					paint.setColor(Color.parseColor("#858585"));
					// The omission count is centred vertically in the omissionHeight band that
					// starts just below the ball.
					Paint.FontMetrics fm = paint.getFontMetrics();
					int height = 0;

					height = omissionHeight;
					float textHeight = fm.bottom - fm.top;
					float textBaseY = height - (height - textHeight) / 2.0f
							- fm.bottom;
					float x = padding + (index % BallCountPerRow) * (ballWidth + gaps)
							+ ballWidth / 2 - 2;
					float y = padding + ballWidth + (index / BallCountPerRow)
							* (omissionHeight + ballWidth + gaps) + textBaseY
							- 2;

					if (omissions != null && omissions.length > 0) {
						canvas.drawText(String.valueOf(omissions[index]), x, y,
								paint);
					} else {
						canvas.drawText("--", x, y, paint);
					}

				} else {
					// 该行为完成数字的绘制
					int l = padding + (ballWidth + gaps)
							* (index % BallCountPerRow);
					int t = padding + (ballWidth + gaps)
							* (index / BallCountPerRow);
					draw.setBounds(l, t, l + ballWidth, t + ballWidth);
					draw.draw(canvas);
					if (num != 0) {
						Paint.FontMetrics fm = paint.getFontMetrics();
						if (balls.contains(num))
							paint.setColor(Color.WHITE);
						else
							paint.setColor(normalTextColor);

						float x = padding
								+ (index % BallCountPerRow)
								* (ballWidth + gaps) + ballWidth / 2 - 2;
						// 计算文字的高度
						float textHeight = fm.bottom - fm.top;
						// 文字基线，减2使显示好看些
						float textBaseY = ballWidth - (ballWidth - textHeight)
								/ 2.0f - fm.bottom;

						float y = padding
								+ (index / BallCountPerRow)
								* (ballWidth + gaps) + textBaseY - 2;

						canvas.drawText(String.valueOf(num), x, y, paint);
					}
				}
			}
		} else {
			Log.w("PelrimexAndroidCommon", "无法绘制选号盘，因为没有找到对应图片资源！");
		}
	}

	// 测量
	@Override
	protected void onMeasure(int mesureWidth, int mesureHeight) {
		// Gaps sit only between balls. With ballWidth 90, gaps 10, padding 10 and 6 per row, dw =
		// 100*6 - 10 + 20 = 610.
		int dw = (ballWidth + gaps) * BallCountPerRow - gaps + padding * 2;
		int dh;
		// Omission mode adds omissionHeight to each of the rowCount rows.
		if (showOmissions) {
			dh = (ballWidth + omissionHeight + gaps) * rowCount - gaps
					+ padding * 2;
		} else {
			dh = (ballWidth + gaps) * rowCount - gaps + padding * 2;
		}
		int w = resolveSize(dw, mesureWidth);
		int h = resolveSize(dh, mesureHeight);
		setMeasuredDimension(w, h);
	}

	// 滑动点击事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		float x = event.getX();
		float y = event.getY();

		// Cancelling the old timer first stops its onFinish from clearing a highlight that this
		// event sets.
		if (timer == null) {
			timer = new FingerMoveTimer();
		} else {
			timer.cancel();
			timer = null;
			timer = new FingerMoveTimer();
		}
		timer.start();

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Maps the touch to a grid cell, and a point in a gap counts as the ball before it. With
		// padding 10, ballWidth 90 and gaps 10, x = 215 gives 205/100, so column 2.
		int xBall = (int) ((x - padding) / (ballWidth + gaps));
		if (xBall >= BallCountPerRow) {
			xBall = BallCountPerRow - 1;
		}
		int yBall = (int) ((y - padding) / (ballWidth + gaps
				+ (showOmissions ? omissionHeight : 0)));
		// Clamping puts touches in the bottom padding on the last row. A last-row cell with no
		// ball yields a number above getTotalCount(), which selectBall rejects.
		if (yBall >= rowCount) {
			yBall = rowCount - 1;
		}
		// 滑动区外的事情
		if (x < 0 || y < 0 || x > width || y > height) {
			currentPressIndex = -1;
			refresh(true);
			Message msg = Message.obtain();
			msg.what = Constants.OSMessageId.Tooltip_Number_Hide;
			msg.arg1 = -1;
			sendMessage(msg);
			return false;
		}
		// Down and move both highlight the cell and show the tooltip with the ball number (index +
		// 1) and the panel colour; only up toggles selection.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			currentPressIndex = yBall * BallCountPerRow + xBall;
			refresh(true);
			result = true;
			Message msg = Message.obtain();
			msg.what = Constants.OSMessageId.Tooltip_Number_Display;
			msg.arg1 = currentPressIndex + 1;
			msg.arg2 = panelColor;
			sendMessage(msg);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int num = yBall * BallCountPerRow + xBall + 1;
			selectBall(num);
			currentPressIndex = -1;
			refresh(true);
			Message msg = Message.obtain();
			msg.what = Constants.OSMessageId.Tooltip_Number_Hide;
			msg.arg1 = -1;
			sendMessage(msg);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			currentPressIndex = yBall * BallCountPerRow + xBall;
			refresh(true);
			result = true;
			Message msg = Message.obtain();
			msg.what = Constants.OSMessageId.Tooltip_Number_Display;
			msg.arg1 = currentPressIndex + 1;
			msg.arg2 = panelColor;
			sendMessage(msg);
		} else {
			refresh(true);
			result = true;
		}

		return result;
	}

	/**
	 * Tooltip messages go only to the active tab's activity; with none active they are dropped.
	 */
	private void sendMessage(Message msg) {
		if (AppContext.activeTab != null)
			((AbstractBaseActivity) AppContext.activeTab)
					.sendActivityMessage(msg);
	}

	public boolean isShowOmissions() {
		return showOmissions;
	}

	/**
	 * Nothing is invalidated or remeasured here, so the change shows only after the next measure
	 * and draw.
	 */
	public void setShowOmissions(boolean showOmissions) {
		this.showOmissions = showOmissions;
	}

	/**
	 * 更新omission的数字
	 * 
	 * @param omissions
	 */
	public void refreshOmissions(int[] omissions) {
		// Reapplying the current selection through setBalls also redraws and fires choose with the
		// last selected number, unless nothing is selected.
		this.setOmissionNumbers(omissions);
		if (balls != null)
			this.setBalls(balls.toArray(new Integer[0]));
	}

	// 单行球数
	public void setBallsCountPerRow(int rows) {
		// Accepts 1 to 9. initial() then recomputes sizes and also resets padding and gaps to the
		// app default.
		if (rows > 0 && rows < 10) {
			BallCountPerRow = rows;
			initial();
			refresh(true);
		}
	}

	public void clearBalls() {
		if (balls != null) {
			// Clearing sends no unChoose callbacks.
			synchronized (balls) {
				balls.clear();
			}
		}
		refresh(true);
	}

	public Integer[] getBalls() {
		Integer[] vs = null;
		if (balls != null) {
			synchronized (balls) {
				vs = balls.toArray(new Integer[0]);
			}
		} else
			vs = new Integer[0];

		return vs;
	}

	// 字体大小设置
	public void setTextSize(float textSize) {
		if (textSize > 0) {
			this.textSize = textSize;
			paint.setTextSize(textSize);
		}
		refresh(true);
	}

	// 字体颜色设置
	public void setTextColor(int color) {
		if (normalTextColor != color) {
			normalTextColor = color;
			refresh(true);
		}
	}

	// 选中/反选某球
	public void selectBall(int num) {
		// Valid numbers are 1 to getTotalCount(); outside red mode that bound is -1, so every
		// number is ignored.
		if (num > 0 && num <= getTotalCount()) {
			// 还不存在就添加、否则移除
			if (balls == null) {
				balls = new ArrayList<Integer>();
			}
			synchronized (balls) {
				// Toggle: a selected number is removed and reported through unChoose. Otherwise it
				// is added while under getMaxCount() and reported through choose.
				if (balls.contains(num)) {// 去除掉，并发送点击事件
					balls.remove(Integer.valueOf(num));
					if (chooseListner != null)
						chooseListner.unChoose(this, num);
				} else {
					// 这里是有可能越界的
					if (balls.size() >= getMaxCount()) {
						AndroidUtils
								.Toast(getContext()
										.getString(
												R.string.msg_manualchoice_over_maxredballs,
												MaxRedChoice));
						return;
					} else {
						balls.add(Integer.valueOf(num));
						if (chooseListner != null)
							chooseListner.choose(this, num);
					}
				}
			}
			refresh(true);
		}

	}

	public void setBalls(Integer[] nums) {
		setBalls(nums, true);
	}

	/**
	 * 初始化选择的号码 显示到面板上
	 * 
	 * @param nums
	 * @param fireChooser
	 *            是否调用选择后的处理函数
	 */
	public void setBalls(Integer[] nums, boolean fireChooser) {
		// Null or empty input, and input longer than getMaxCount(), leave the current selection
		// untouched.
		if (nums != null && nums.length != 0) {
			if (nums.length > getMaxCount()) {
				AndroidUtils.Toast(getContext().getString(
						R.string.msg_manualchoice_over_maxredballs,
						MaxRedChoice));
			} else {
				if (balls != null) {
					synchronized (balls) {
						balls.clear();
					}
				} else
					balls = new ArrayList<Integer>();
				// Numbers are copied as given, without range checks or removal of duplicates, and
				// only the last one is reported to the listener.
				synchronized (balls) {
					for (int n : nums) {
						balls.add(n);
					}
					if (fireChooser && chooseListner != null) {
						chooseListner.choose(this, nums[nums.length - 1]);
					}
				}
				refresh(true);
			}
		}
	}

	public int[] getOmissions() {
		return omissions;
	}

	public void setOmissionNumbers(int[] omissionNumbers) {
		// Only arrays of exactly 11 values are accepted; anything else is ignored and the old
		// counts remain.
		if (omissionNumbers == null || omissionNumbers.length != 11) {
			return;
		}
		for (int i = 0; i < this.omissions.length; i++) {
			this.omissions[i] = omissionNumbers[i];
		}

	}

	public void setPanelColor(int panelColor) {
		// The selection is cleared even when the colour is unchanged, with no listener callbacks
		// and, in that case, no redraw.
		if (this.balls != null)
			this.balls.clear();
		if (this.panelColor != panelColor) {
			this.panelColor = panelColor;
			// Only totalCount is updated here; rowCount and sizes change only in initial().
			totalCount = getTotalCount();
			refresh(true);
		}
	}

	public int getMaxCount() {
		// 11 in red mode and -1 otherwise, the same rule as getTotalCount.
		return panelColor == ColorRed ? 11 : -1;
	}

	public void setTotalCount(int totalCount) {
		// initial() and setPanelColor overwrite this from getTotalCount(), and rowCount is not
		// recalculated here.
		this.totalCount = totalCount;
	}

	public int getTotalCount() {
		return panelColor == ColorRed ? 11 : -1;
	}

	public int getBallCount() {
		int count = 0;
		if (balls != null && balls.size() != 0) {
			synchronized (balls) {
				count = balls.size();
			}
		}
		return count;
	}

	public void setGaps(int gaps) {
		if (this.gaps != gaps) {
			this.gaps = gaps;
			refresh(true);
		}
	}

	// 本控件的内边距
	public void setPadding(int padding) {
		if (this.padding != padding) {
			this.padding = padding;
			refresh(true);
		}
	}

	private void initial() {
		// Sizes scale with the shorter screen side. For 720 at 6 per row: ballWidth 720/8 = 90,
		// omissionHeight 720/12 = 60 and textSize 36.
		int size = (Integer) AlgorithmicUtils.getMin(new Integer[] {
				ScreenAdapter.getInstance().getDeviceWidth(),
				ScreenAdapter.getInstance().getDeviceHeight() });

		ballWidth = size / (BallCountPerRow + 2);
		omissionHeight = size / (BallCountPerRow + 6);
		this.textSize = ballWidth * 2.0f / 5.0f;

		padding = DynamicSize.getAppGaps();
		gaps = DynamicSize.getAppGaps();
		totalCount = getTotalCount();
		// Ceiling division: 11 balls at 6 per row give 1 + 1 = 2 rows, with at least one row.
		rowCount = totalCount / BallCountPerRow
				+ (totalCount % BallCountPerRow == 0 ? 0 : 1);
		rowCount = rowCount <= 0 ? 1 : rowCount;
		// Keeps the stored selection in ascending order.
		Collections.sort(balls);
		if (paint == null) {
			paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setFakeBoldText(true);
		}
		paint.setTextSize(textSize);
	}

	/**
	 * The flag is not read; every call just schedules a redraw.
	 */
	private void refresh(boolean flag) {
		this.invalidate();
	}

	// 定义选择接口
	public static abstract class ChooseChangeListner {
		public abstract void choose(ManualChoicePanel panel, int num);

		public abstract void unChoose(ManualChoicePanel panel, int num);
	}

	// 添加选择事件的监听
	public void setChooseListner(ChooseChangeListner listner) {
		this.chooseListner = listner;
	}
}
