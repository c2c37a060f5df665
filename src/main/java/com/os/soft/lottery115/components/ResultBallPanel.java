/*
 * Draws a grid of numbered balls for the numbers 1 to 11. Picked numbers come first, as red balls
 * or orange when they are in the hit data, and the remaining grid slots are filled with black
 * placeholders. Every add, remove, clear or hit update reruns initial, which recomputes ball size,
 * padding and row count and then requests a new layout. onMeasure sizes the view to the grid and
 * stretches the gaps when the parent gives it more room. After each change a listener receives a
 * copy of the picked numbers, posted to the view's thread.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.lottery115.R;
import com.os.soft.lottery115.beans.Chromosome;
import com.os.soft.lottery115.context.DynamicSize;

import java.util.ArrayList;
import java.util.List;

public class ResultBallPanel extends View {

	/**
	 * Static, so all panels share one set of drawables, loaded by the first constructor that runs.
	 * mutate gives the pressed ball its own state, so its alpha change does not affect other uses
	 * of the same resource.
	 */
	private static Drawable drawableRed = null , drawableRedHited = null,drawableBlack = null ,
			drawablePress = null;
	/**
	 * Shared by every panel; initial sets it from the screen size.
	 */
	private static int ballWidth = 0;
	private int ballCountPerRow = 8;//default
	private int rowCount = 1;
	private int gapsWidth = 0 , gapsHeight = 0;
	private List<Integer> redballs = new ArrayList<Integer>();
	private TextPaint paint = null;
	private Integer[] redballData = null;
	private boolean isMultiMode = false;
	private int padding = 0;
	private int currentBallIndex = -1;
	private boolean eventOn = true;
	private float textSize = 0;
	private OnResultChangeListener onChangeListener = null;

	public ResultBallPanel(Context context){
		this(context , null);
	}

	public void setBallCountPerRow(int ballCountPerRow){
		this.ballCountPerRow = ballCountPerRow;
	}

	public ResultBallPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(drawableRed == null)
			drawableRed = getResources().getDrawable(R.drawable.redball);
		if(drawableBlack == null){
			drawableBlack = getResources().getDrawable(R.drawable.blackball).mutate();
			drawableBlack.mutate();
		}
		if(drawablePress == null){
			drawablePress = getResources().getDrawable(R.drawable.blackball).mutate();
			drawablePress.mutate().setAlpha(122);
		}
		if(drawableRedHited == null)
			drawableRedHited = getResources().getDrawable(R.drawable.orangeball);
		if(attrs != null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs , R.styleable.com_os_soft_lottery115_components_ResultBallPanel);
			// Attribute indices: 0 text color, 1 text size, 2 events on, 3 multi mode, 4 gap
			// width, 5 gap height. Both gaps default to 5 pixels.
			eventOn = typedArray.getBoolean(2, true);
			isMultiMode = typedArray.getBoolean(3 , false);
			textSize = typedArray.getFloat(1 , -1);
			int textColor = typedArray.getInteger(0,
					Color.WHITE);
			if(paint == null){
				paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				if(textSize > 0)
					paint.setTextSize(textSize);
				paint.setColor(textColor);
			}
			gapsWidth = typedArray.getInteger(4, 5);
			gapsHeight = typedArray.getInteger(5, 5);
			typedArray.recycle();
		}
		initial();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Every slot in the grid is drawn. With 8 per row and 10 picked numbers, rowCount is 2, so
		// 16 slots appear: 10 red or orange and 6 black.
		int totleBalls = rowCount * ballCountPerRow;
		int redCount = getBallCount() , blackCount = rowCount * ballCountPerRow- redCount;
		for(int i = 0 ; i< totleBalls;i++){
			Integer redBall = 0;
			if(i<redCount){
				redBall = redballs.get(i);
			}else if(i<blackCount+redCount){
				redBall = 0;
			}
			Drawable theBall = null;
			if(i<getBallCount()){
				if(AlgorithmicUtils.arrayContains(redballData,redBall))
					theBall = drawableRedHited;
				else
					theBall = drawableRed;
			}else{
				theBall = drawableBlack;
			}
			if(currentBallIndex == i)
				theBall = drawablePress;
			// Slot i sits in column i % ballCountPerRow and row i / ballCountPerRow. For i = 9
			// with 8 per row, that is column 1, row 1.
			int left = padding +  (ballWidth + gapsWidth) * (i % ballCountPerRow);
			int top =  padding + (ballWidth + gapsHeight) * (i/ballCountPerRow);

			theBall.setBounds(left, top, ballWidth + left, ballWidth + top);
			theBall.draw(canvas);
			// Black slots carry 0 and get no label.
			if(redBall != 0){
				Paint.FontMetrics fontMetrics = paint.getFontMetrics();
				float fontHeight = fontMetrics.bottom - fontMetrics.top;

				// This baseline centers the font's full height inside the ball, and the text is
				// then nudged up by a screen-scaled 4 units. x is the ball's center because the
				// paint aligns text to CENTER.
				float textBaseY = ballWidth - (ballWidth - fontHeight) / 2 - fontMetrics.bottom;
				float x = padding + i % ballCountPerRow * (ballWidth + gapsWidth) + ballWidth / 2;
				float y = padding +  i / ballCountPerRow * (ballWidth + gapsHeight) +   textBaseY;
				y -= ScreenAdapter.getInstance().ComputeWidth(4);
				canvas.drawText(redBall + "", x, y, paint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		initialGaps();
		// The natural size is n balls plus n - 1 gaps plus padding on both sides.
		int minWidth = (ballWidth + gapsWidth) * ballCountPerRow - gapsWidth +  padding * 2;
		int minHeight = (ballWidth+ gapsHeight) * rowCount - gapsHeight +  padding * 2;
		int maxWidth = resolveSize(minWidth, widthMeasureSpec);
		int maxHeight = resolveSize(minHeight, heightMeasureSpec);
		// When the parent imposes another size, the leftover space is split among the gaps. For
		// example, ballWidth 48, padding 10, 8 per row and a width of 500 give (500 - 20 - 384) /
		// 7 = 13 pixels per gap. With a single row there is no row gap, so gapsHeight becomes 0.
		if(maxWidth != minWidth ){
			if(ballCountPerRow == 1)
				gapsWidth = (maxWidth - padding * 2- ballWidth * ballCountPerRow) / ballCountPerRow;
			else
				gapsWidth = (maxWidth - padding * 2- ballWidth * ballCountPerRow) / (ballCountPerRow - 1);
		}
		if(maxHeight != minHeight){
			if(rowCount == 1)
				gapsHeight = 0;
			else
				gapsHeight = (maxHeight - padding * 2- ballWidth * rowCount) / (rowCount - 1);
		}
		setMeasuredDimension(maxWidth, maxHeight);
	}
	public int getBallCount(){ return redballs.size(); }

	public void setGapsWidth(int gapsWidth) {
		this.gapsWidth = gapsWidth;
	}

	public void setGapsHeight(int gapsHeight) {
		if(this.gapsHeight != gapsHeight){
			this.gapsHeight = gapsHeight;
			refresh(true);
		}
	}

	public boolean isMultiMode() {
		return isMultiMode;
	}
	public void setMultiMode(boolean isMultiMode) {
		this.isMultiMode = isMultiMode;
	}

	public void setPadding(int padding) {
		if(this.padding != padding){
			this.padding = padding;
			refresh(true);
		}
	}
	public void clearBalls(){
		redballs.clear();
		redballData = null;
		initial();
		fireBallsChange();
	}


	public void setHitBallsData(Integer[] redBall){
		redballData = redBall;
		initial();
	}

	public void setHitBallsData(Chromosome chromo){
		// Keeps only the numbers 1 to 11, packed from the start of the array; unused slots stay
		// null.
		Integer[] redballs = new Integer[8];
		int i=0;
		for(int number:chromo.getRedBalls()){
			if(number >0 && number<=11){
				redballs[i++] = number;
			}
		}
		setHitBallsData(redballs);
	}

	public void setEventOn(boolean eventOn) {
		if(this.eventOn != eventOn){
			this.eventOn = eventOn;
			refresh(true);
		}
	}

	public Integer[] getBalls(){
		return redballs.toArray(new Integer[0]);
	}
	public void setTextSize(float textSize) {
		if(paint == null){
			paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setFakeBoldText(true);
		}
		paint.setTextSize(textSize);
	}	

	public void setTextColor(int textColor){
		if(paint == null){
			paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(ballWidth/2);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setFakeBoldText(true);
		}
		paint.setColor(textColor);
	}
	public void addBall(int number){
		// The number is ignored when 11 are already held, when it lies outside 1 to 11, or when it
		// is already picked. The listener fires only for a real addition, but initial runs in
		// every case.
		if(getBallCount() < getMaxCount()){
			if(number <1 || number > 11)
				return;
			synchronized (redballs) {
				if(!redballs.contains(number)){
					redballs.add(number);
					fireBallsChange();
				}
			}
		}
		initial();
	}

	public int getMaxCount(){ return 11; }
	public void removeBall(int number) {
		if(redballs.contains(number)){
			synchronized (redballs) {
				// The cast selects remove(Object), so the number itself is removed rather than the
				// element at that index.
				redballs.remove((Integer)number);
				fireBallsChange();
			}
		}
		initial();
	}

	private void fireBallsChange(){
		if(onChangeListener != null){
			// The snapshot is taken now, so the posted listener sees the balls as they were at
			// this change and not after later edits.
			final Integer[] currentRedBalls = redballs.toArray(new Integer[0]);
			post(new Runnable() {
				@Override
				public void run() {onChangeListener.onResultChange(currentRedBalls);}
			});
		}
	}

	private void initial(){
		// Ball size is a tenth of the shorter screen side, for example 72 pixels on a 720 by 1280
		// screen, with 50 as the fallback when that comes out as 0.
		int width = (Integer)AlgorithmicUtils.getMin(new Integer[]{ScreenAdapter.getInstance().getDeviceWidth() , ScreenAdapter.getInstance().getDeviceHeight()});
		ballWidth = (int)width / 10;
		// Each call resets padding to the app gap, so a value from setPadding lasts only until the
		// next add, remove, clear or hit update.
		padding = DynamicSize.getAppGaps();
		if(ballWidth <= 0)
			ballWidth = 50;
		initialGaps();
		int redCount = getBallCount();
		// Ceiling division with at least one row: 0 balls give 1 row, and 9 balls with 8 per row
		// give 2.
		rowCount = redCount / ballCountPerRow + (redCount % ballCountPerRow == 0?0:1);
		rowCount = rowCount <= 0?1:rowCount;
		if(paint == null){
			paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(ballWidth/2);
			paint.setColor(Color.WHITE);
		}
		// With no text size from XML or an earlier call, labels use half the ball width.
		if(textSize <=0){
			textSize = ballWidth/2;
			paint.setTextSize(textSize);
		}
		paint.setTextAlign(Paint.Align.CENTER);	
		paint.setFakeBoldText(true);
		refresh(true);
	}

	private void initialGaps(){
		// A negative gap is resolved once layout params exist: any width other than MATCH_PARENT
		// gets the app gap. MATCH_PARENT puts it back to -1, so onMeasure can derive it from the
		// parent's size.
		if(gapsWidth <0 ){
			ViewGroup.LayoutParams controlParam = getLayoutParams();
			if(controlParam != null){
				gapsWidth = DynamicSize.getAppGaps();
				if(controlParam.width == ViewGroup.LayoutParams.WRAP_CONTENT){
					gapsWidth = DynamicSize.getAppGaps();
				}
				if(controlParam.width == ViewGroup.LayoutParams.MATCH_PARENT){
					gapsWidth = -1;
				}
			}
		}
		if(gapsHeight <0){
			ViewGroup.LayoutParams controlParam = getLayoutParams();
			if(controlParam != null){
				gapsHeight = DynamicSize.getAppGaps();
				if(controlParam.height == ViewGroup.LayoutParams.WRAP_CONTENT){
					gapsHeight = DynamicSize.getAppGaps();
				}
				if(controlParam.height == ViewGroup.LayoutParams.MATCH_PARENT){
					gapsHeight = -1;
				}
			}
		}
	}
	private void refresh(boolean relayout){
		invalidate();
		if(relayout)
			requestLayout();
	}
	public static interface OnResultChangeListener{
		void onResultChange(Integer[] balls);
	}

	public OnResultChangeListener getOnChangeListener() {
		return onChangeListener;
	}

	public void setOnChangeListener(OnResultChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

}
