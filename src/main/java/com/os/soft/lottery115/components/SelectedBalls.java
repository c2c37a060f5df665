/*
 * Paints a one-row strip: a label area on the left, then 11 equal columns, one per number. Each
 * held number is drawn as a red disc in its own column with a two-digit label. Column size comes
 * from the device width, so the label area plus the 11 columns span that width. Adding, removing,
 * replacing or clearing numbers only changes the list and redraws.
 */
package com.os.soft.lottery115.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrimex.common.utils.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectedBalls extends TextView {
	private int mapX;// 设置图例起始点
	private int lineHeight;// 每行的高度
	private int fontSize;// 字体大小
	private List<Integer> balls = new ArrayList<Integer>();
	private int totalNumbers = 11;
	
	private int textColor = 0xFF858585;
	private final static int ColorRed = 0xFFFF0000;
	private final static int SelectedBackColor = Color.rgb(0xEB, 0xE4, 0xDA);
	
	private Drawable redBallDrawable = null;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect leftPart = new Rect();
	
	public SelectedBalls(Context context) {
		this(context,null);
	}
	public SelectedBalls(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}
	
	/**
	 * Example on a 720-pixel-wide screen where fontSize comes out as 21. mapX starts at 84, and
	 * lineHeight is (720 - 84) / 11 = 57. The remainder of 9 widens the label area to 93, so 93 +
	 * 11 * 57 = 720 exactly.
	 */
	private void init(){
		fontSize = ScreenAdapter.getInstance().ComputeHeight(21);
		mapX = fontSize * 4;
		lineHeight =  (ScreenAdapter.getInstance().getDeviceWidth()- mapX) / totalNumbers;
		mapX = mapX + ((ScreenAdapter.getInstance().getDeviceWidth()- mapX) % totalNumbers);
		initLeftPart();
		initDrawable();
	}
	private void initLeftPart(){
		leftPart.top = 0;
		leftPart.left = 0;
		leftPart.bottom = lineHeight;
		leftPart.right = mapX;
	}
	private void initDrawable(){
		redBallDrawable = new ShapeDrawable(new Shape(){
			// The 4-pixel inset keeps neighbouring discs from touching; the bounds set in
			// drawBalls place the disc in its column.
			private final RectF rectf = new RectF(4, 4, lineHeight - 4, lineHeight -4);
			@Override
			public void draw(Canvas canvas, Paint paint) {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
				paint.setColor(ColorRed);
				canvas.drawOval(rectf, paint);
			}
		});
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBalls(canvas);	
		
	}
	
	private void drawBalls(Canvas canvas){
		
		paint.setColor(SelectedBackColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, mapX + lineHeight * totalNumbers, lineHeight, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(textColor);
		paint.setTextSize(fontSize);
		// Adding a third of the font size to the center roughly lines the label's baseline up with
		// the middle of the label area.
		canvas.drawText("已选号码", leftPart.centerX(), leftPart.centerY() + fontSize / 3, paint);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top;

		float textBaseY = lineHeight - (lineHeight - fontHeight) / 2 - fontMetrics.bottom;
		
		for (int j = 0; j < balls.size(); j++) {
			int number = balls.get(j);
			// Columns are addressed by value, not by list order. In the example above, number 5
			// sits at 57 * 4 + 93 = 321.
			int left = lineHeight * (number-1) + mapX;
			int top = 0;
			Drawable theBall = redBallDrawable;
			theBall.setBounds(left, top, lineHeight + left, lineHeight + top);
			theBall.draw(canvas);
			if(balls.contains(number)){
				paint.setColor(Color.WHITE);
			}else{
				paint.setColor(ColorRed);
			}
			float x = left + lineHeight / 2, y = top + textBaseY;
			canvas.drawText(new StringBuilder(String.format("%1$02d", number))
					.toString(), x, y, paint);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = resolveSize(lineHeight, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, maxHeight);
	}
	/**
	 * The given list is kept by reference, so later changes the caller makes to it show on the
	 * next redraw. A null argument keeps the current list.
	 */
	public void setBalls(List<Integer> ballList){
		if(ballList != null)
			balls = ballList ;
		invalidate();
	}
	
	public void addBall(Integer ball) {
		// Only positive numbers are stored, and a duplicate is not added a second time.
		if(ball > 0){
			if(!balls.contains(ball))
				balls.add(ball);

			invalidate();
		}
	}
	
	public int ballsNum(){
		return balls.size();
	}
	
	public void removeBall(Integer ball,boolean isRed) {
		if(ball > 0 ){
			balls.remove(ball);
			invalidate();
		}
	}
	
	public void clearBalls(){
		if(balls != null)
			balls.clear();
		invalidate();
	}
}
