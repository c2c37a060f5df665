/*
 * Stand-in for achartengine's GraphicalView (the chart library is served by no registry): the view
 * that draws a LineChart over its whole area and tells which point the last touch selected.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.LineChart;
import org.achartengine.model.SeriesSelection;

public class GraphicalView extends View {
	private final LineChart chart;
	private final Paint paint = new Paint();
	// the last touch, in this view's coordinates
	private float touchX = Float.NaN;
	private float touchY = Float.NaN;

	public GraphicalView(Context context, LineChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setBounds(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
	}

	/** Redraws the chart, from any thread. */
	public void repaint() {
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
			touchX = event.getX();
			touchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	/** The point nearest the last touch within the selectable buffer; null when none, or when clicks are off. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		if (!chart.getRenderer().isClickEnabled() || Float.isNaN(touchX)) {
			return null;
		}
		return chart.getSeriesAndPointForScreenCoordinate(touchX, touchY);
	}
}
