// Stand-in for achartengine's GraphicalView: draws the dataset as a simple line chart (title, grid and
// labels, x labels on whole steps, axes, one polyline per series broken at Double.MAX_VALUE gaps, and a
// legend that wraps into further rows when the renderer fits the legend).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * There is no touch handling here, so the chart never pans or zooms, unlike achartengine's view,
 * which pans and zooms when the renderer enables it.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float left, top, right, bottom;
	private double xMin, xMax, yMin, yMax;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = renderer;
		int[] m = r.getMargins(); // top, left, bottom, right
		float label = r.getLabelsTextSize(), legend = r.getLegendTextSize(), title = r.getChartTitleTextSize();
		left = m[1] + 3 * label;
		top = m[0] + 2 * title;
		right = getWidth() - m[3];
		int count = dataset.getSeriesCount(), row = 0;
		float[] legendX = new float[count];
		int[] legendRow = new int[count];
		float at = 0;
		paint.setTextSize(legend);
		for (int s = 0; s < count; s++) {
			float width = 2.3f * legend + paint.measureText(title(s));
			if (r.isFitLegend() && at > 0 && left + at + width - legend > right) {
				row++;
				at = 0;
			}
			legendX[s] = left + at;
			legendRow[s] = row;
			at += width;
		}
		bottom = getHeight() - m[2] - 3 * label - 2 * legend - row * 1.5f * legend;
		setRanges();
		canvas.drawColor(r.getMarginsColor());
		paint.setStrokeWidth(1);

		paint.setColor(r.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(title);
		canvas.drawText(r.getChartTitle() == null ? "" : r.getChartTitle(), getWidth() / 2f, m[0] + title, paint);
		paint.setTextSize(label);
		int yLabels = Math.max(1, r.getYLabels());
		// Here x labels fall on whole-number steps and y labels split the range evenly, while
		// achartengine rounds the labels of both axes to neat steps.
		long xStep = Math.max(1, Math.round((xMax - xMin) / Math.max(1, r.getXLabels())));
		for (double v = Math.ceil(xMin / xStep) * xStep; v <= xMax; v += xStep) {
			gridLine(canvas, x(v), top, x(v), bottom);
			canvas.drawText(format(v), x(v), bottom + 1.2f * label, paint);
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= yLabels; i++) {
			double v = yMin + i * (yMax - yMin) / yLabels;
			gridLine(canvas, left, y(v), right, y(v));
			canvas.drawText(format(v), left - label / 3, y(v) + label / 3, paint);
		}
		canvas.drawText(r.getXTitle() == null ? "" : r.getXTitle(), right, bottom + 2.6f * label, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(r.getYTitle() == null ? "" : r.getYTitle(), left, top - label / 2, paint);
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		paint.setTextSize(legend);
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			// A series without a renderer is drawn with a default blue one here, whereas
			// achartengine indexes its renderer list directly and fails.
			XYSeriesRenderer sr = s < r.getSeriesRendererCount() ? r.getSeriesRendererAt(s) : new XYSeriesRenderer();
			paint.setColor(sr.getColor());
			paint.setStrokeWidth(sr.getLineWidth());
			Path path = new Path();
			boolean drawing = false;
			for (int i = 0; i < series.getItemCount(); i++) {
				if (series.getY(i) == Double.MAX_VALUE) {
					drawing = false; // a gap breaks the line
					continue;
				}
				float px = x(series.getX(i)), py = y(series.getY(i));
				if (drawing) {
					path.lineTo(px, py);
				} else {
					path.moveTo(px, py);
				}
				drawing = true;
				canvas.drawPoint(px, py, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			float legendY = getHeight() - m[2] - legend / 2 - (row - legendRow[s]) * 1.5f * legend;
			canvas.drawLine(legendX[s], legendY - legend / 3, legendX[s] + legend, legendY - legend / 3, paint);
			canvas.drawText(title(s), legendX[s] + 1.3f * legend, legendY, paint);
		}
	}

	private String title(int series) {
		String title = dataset.getSeriesAt(series).getTitle();
		return title == null ? "" : title;
	}

	/** Axis bounds set on the renderer win; unset ones (NaN) come from the data. */
	private void setRanges() {
		double[] data = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				if (series.getY(i) != Double.MAX_VALUE) {
					data[0] = Math.min(data[0], series.getX(i));
					data[1] = Math.max(data[1], series.getX(i));
					data[2] = Math.min(data[2], series.getY(i));
					data[3] = Math.max(data[3], series.getY(i));
				}
			}
		}
		xMin = pick(renderer.getXAxisMin(), data[0], 0);
		xMax = pick(renderer.getXAxisMax(), data[1], xMin + 1);
		yMin = pick(renderer.getYAxisMin(), data[2], 0);
		yMax = pick(renderer.getYAxisMax(), data[3], yMin + 1);
		if (!(xMax > xMin)) {
			xMax = xMin + 1;
		}
		if (!(yMax > yMin)) {
			yMax = yMin + 1;
		}
	}

	private static double pick(double set, double fromData, double fallback) {
		return !Double.isNaN(set) ? set : !Double.isInfinite(fromData) ? fromData : fallback;
	}

	private float x(double v) {
		return (float) (left + (v - xMin) / (xMax - xMin) * (right - left));
	}

	private float y(double v) {
		return (float) (bottom - (v - yMin) / (yMax - yMin) * (bottom - top));
	}

	private void gridLine(Canvas canvas, float x1, float y1, float x2, float y2) {
		if (renderer.isShowGrid()) {
			int color = paint.getColor();
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(x1, y1, x2, y2, paint);
			paint.setColor(color);
		}
	}

	private static String format(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
	}
}
