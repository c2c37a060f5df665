/*
 * Stand-in for achartengine's LineChart (the chart library is served by no registry): maps the
 * dataset's values into the plot area (the view less the renderer's margins, over the renderer's
 * axis ranges) and draws the grid, axes, labels, and each series' line, points and values.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Locale;
import java.util.Map;

public class LineChart {
	private static final int Y_LABELS = 5;
	private static final int GRID_COLOR = 0x40808080;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	// The plot area of the last layout or draw, in the view's coordinates.
	private final Rect plot = new Rect();

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	/**
	 * Places the plot area inside (x, y, width, height), less the margins (top, left, bottom, right)
	 * and, when labels are shown, the row of X labels under it.
	 */
	public void setBounds(int x, int y, int width, int height) {
		int[] m = renderer.getMargins();
		int labels = renderer.isShowLabels() ? (int) (renderer.getLabelsTextSize() * 4 / 3) : 0;
		plot.set(x + m[1], y + m[0], x + width - m[3], y + height - m[2] - labels);
	}

	/** Maps a value {x, y} to the point {x, y} where it is drawn. */
	public double[] toScreenPoint(double[] value) {
		double[] r = range();
		double sx = plot.left + (value[0] - r[0]) * plot.width() / (r[1] - r[0]);
		double sy = plot.bottom - (value[1] - r[2]) * plot.height() / (r[3] - r[2]);
		return new double[] { sx, sy };
	}

	/** The point nearest (x, y) within the selectable buffer, or null. */
	public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y) {
		SeriesSelection best = null;
		double bestDistance = renderer.getSelectableBuffer();
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries s = dataset.getSeriesAt(i);
			for (int j = 0; j < s.getItemCount(); j++) {
				double[] p = toScreenPoint(new double[] { s.getX(j), s.getY(j) });
				double d = Math.hypot(p[0] - x, p[1] - y);
				if (d <= bestDistance) {
					bestDistance = d;
					best = new SeriesSelection(s.getX(j), s.getY(j));
				}
			}
		}
		return best;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		setBounds(x, y, width, height);
		double[] r = range();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(plot, paint);
		}

		// Y labels and horizontal grid
		paint.setTextSize(renderer.getLabelsTextSize());
		float gap = renderer.getLabelsTextSize() / 3;
		for (int i = 0; i < Y_LABELS; i++) {
			double v = r[2] + i * (r[3] - r[2]) / (Y_LABELS - 1);
			float sy = (float) toScreenPoint(new double[] { r[0], v })[1];
			drawGrid(canvas, paint, plot.left, sy, plot.right, sy);
			if (renderer.isShowLabels()) {
				paint.setColor(renderer.getYLabelsColor());
				paint.setTextAlign(renderer.getYLabelsAlign());
				canvas.drawText(format(v), plot.left - gap, sy + gap, paint);
			}
		}
		// X labels: the numeric ones, then the text ones, and vertical grid
		float labelY = plot.bottom + renderer.getLabelsTextSize() + gap;
		int count = renderer.getXLabels();
		for (int i = 0; i < count; i++) {
			double v = r[0] + i * (r[1] - r[0]) / Math.max(1, count - 1);
			drawXLabel(canvas, paint, v, format(v), labelY);
		}
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			if (label.getKey() >= r[0] && label.getKey() <= r[1]) {
				drawXLabel(canvas, paint, label.getKey(), label.getValue(), labelY);
			}
		}
		// axes
		paint.setColor(renderer.getAxesColor());
		paint.setStrokeWidth(1);
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

		int n = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		for (int i = 0; i < n; i++) {
			drawSeries(canvas, paint, dataset.getSeriesAt(i), renderer.getSeriesRendererAt(i));
		}
	}

	private void drawXLabel(Canvas canvas, Paint paint, double x, String text, float labelY) {
		float sx = (float) toScreenPoint(new double[] { x, 0 })[0];
		drawGrid(canvas, paint, sx, plot.top, sx, plot.bottom);
		if (renderer.isShowLabels()) {
			paint.setColor(renderer.getXLabelsColor());
			paint.setTextAlign(renderer.getXLabelsAlign());
			canvas.drawText(text, sx, labelY, paint);
		}
	}

	private void drawGrid(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2) {
		if (renderer.isShowGrid()) {
			paint.setColor(GRID_COLOR);
			paint.setStrokeWidth(1);
			canvas.drawLine(x1, y1, x2, y2, paint);
		}
	}

	private void drawSeries(Canvas canvas, Paint paint, XYSeries s, XYSeriesRenderer sr) {
		int count = s.getItemCount();
		float[] xs = new float[count];
		float[] ys = new float[count];
		Path path = new Path();
		for (int j = 0; j < count; j++) {
			double[] p = toScreenPoint(new double[] { s.getX(j), s.getY(j) });
			xs[j] = (float) p[0];
			ys[j] = (float) p[1];
			if (j == 0) {
				path.moveTo(xs[j], ys[j]);
			} else {
				path.lineTo(xs[j], ys[j]);
			}
		}
		paint.setColor(sr.getColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(sr.getLineWidth());
		paint.setStrokeJoin(Paint.Join.ROUND);
		canvas.drawPath(path, paint);

		if (sr.getPointStyle() == PointStyle.CIRCLE) {
			paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			for (int j = 0; j < count; j++) {
				canvas.drawCircle(xs[j], ys[j], renderer.getPointSize(), paint);
			}
		}
		if (sr.isDisplayChartValues()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(sr.getChartValuesTextSize());
			paint.setTextAlign(Paint.Align.CENTER);
			float last = -Float.MAX_VALUE;
			for (int j = 0; j < count; j++) {
				// values closer than the distance to the last one shown are skipped
				if (xs[j] - last >= sr.getDisplayChartValuesDistance()) {
					canvas.drawText(format(s.getY(j)), xs[j], ys[j] - sr.getChartValuesSpacing(), paint);
					last = xs[j];
				}
			}
		}
		paint.setStyle(Paint.Style.FILL);
	}

	/** xMin, xMax, yMin, yMax: the renderer's, or the data's where not set; an empty span becomes 1. */
	private double[] range() {
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries s = dataset.getSeriesAt(i);
			for (int j = 0; j < s.getItemCount(); j++) {
				data[0] = Math.min(data[0], s.getX(j));
				data[1] = Math.max(data[1], s.getX(j));
				data[2] = Math.min(data[2], s.getY(j));
				data[3] = Math.max(data[3], s.getY(j));
			}
		}
		double[] r = { renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(),
				renderer.getYAxisMax() };
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(r[i])) {
				r[i] = Math.abs(data[i]) == Double.MAX_VALUE ? 0 : data[i];
			}
		}
		if (!(r[1] > r[0])) {
			r[1] = r[0] + 1;
		}
		if (!(r[3] > r[2])) {
			r[3] = r[2] + 1;
		}
		return r;
	}

	private static String format(double v) {
		if (v == Math.rint(v)) {
			return String.valueOf((long) v);
		}
		return String.format(Locale.US, "%.1f", v);
	}
}
