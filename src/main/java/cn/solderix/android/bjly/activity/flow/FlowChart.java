/*
 * Turns a list of hourly flow readings into a line chart with one colored series per crowding
 * level and returns the chart as an Intent. setData and setTitle must be called before execute.
 * Each reading is written into the series for its level, and also into the series of the reading
 * before it, so adjacent series meet at the shared point. The y range follows the largest flow
 * seen, and the x range covers hours 8 through 19.
 */
package cn.solderix.android.bjly.activity.flow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;

import cn.solderix.android.bjly.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 时间/人流量图
 */
public class FlowChart extends AbstractDemoChart 
{
	private static final long HOUR = 3600 * 1000;
	private static final long DAY = HOUR * 24;
	/**
	 * Number of hourly slots; every x array and level array has this length, one slot per hour
	 * from 8 to 19.
	 */
	private static final int HOURS = 12;
	private String title;
	
    /**
     * Largest flow seen during execute; it is reset from the first dot, and -1 means no dot has
     * been read yet.
     */
    private double yAxisMax = -1;

	/**
	 * One y array per level; slot i holds a flow where that level's line passes through hour slot
	 * i, and Double.MAX_VALUE everywhere else.
	 */
	double[] level5 = new double[HOURS];
	double[] level4 = new double[HOURS];
	double[] level3 = new double[HOURS];
	double[] level2 = new double[HOURS];
	double[] level1 = new double[HOURS];
	
	/**
	 * The caller's list is kept as is, not copied; execute reads it, so it must be set first.
	 */
	List<FlowChartActivity.Dot> dotList;
	
	public void setData(List<FlowChartActivity.Dot> list)
	{
		dotList = list;
	}
	
	public void setTitle(String t) {
	    title = t;
	}
	
  /**
   * Returns the chart name.
   * 
   * @return the chart name
   */
  @Override
  public String getName() {
    return "Sensor data";
  }

  /**
   * Returns the chart description.
   * 
   * @return the chart description
   */
  @Override
  public String getDesc() {
    return "The temperature, as read from an outside and an inside sensors";
  }

  /**
   * Executes the chart demo.
   * 
   * @param context the context
   * @return the built intent
   */
	@Override
	public Intent execute(Context context)
	{
		// Legend titles in the same level order, 5 down to 1, as the values list and the colors
		// array.
		String[] titles = new String[] { "\u62e5\u6324", "\u8f83\u62e5\u6324", "\u4e00\u822c", "\u8f83\u4e3a\u8212\u9002", "\u8212\u9002" };
		long currentTime = Math.round(new Date().getTime() / DAY) * DAY;

		List<int[]> x = new ArrayList<int[]>();
		int i = 0;
		// The post-increment test runs the body exactly five times, once per title, so each series
		// gets its own x array of hours 8 to 19.
		while(i++ < titles.length) 
		{
			int[] hours = new int[12];
			for (int j = 0; j < HOURS; j++) 
			{
				hours[j] = j + 8;
			}
			
			x.add(hours);
		}
		List<double[]> values = new ArrayList<double[]>();

		//level1~5 初始化为MAX
		for(i = 0; i < HOURS; ++i)
		{
			// Every slot is reset on each call, so a second execute does not keep values from the
			// previous list.
			level5[i] = Double.MAX_VALUE;
			level4[i] = Double.MAX_VALUE;
			level3[i] = Double.MAX_VALUE;
			level2[i] = Double.MAX_VALUE;
			level1[i] = Double.MAX_VALUE;
		}

		if (dotList.size() >= 1)
		{
			// Dots are placed by their position in the list, not by their time field: dot i goes
			// into slot i.
			FlowChartActivity.Dot Dot = dotList.get(0);
			int prevLevlel = Dot.level;	//前一个点的Level值
			yAxisMax = Dot.flow;
			switch(Dot.level)
			{
				case 1:
					level1[0] = Dot.flow; 
					break;
				case 2:
					level2[0] = Dot.flow; 
					break;
				case 3:
					level3[0] = Dot.flow; 
					break;
				case 4:
					level4[0] = Dot.flow;
					break;
				case 5:
					level5[0] = Dot.flow;
					break;
			}

			// Example: levels 2, 2, 3 with flows 1.0, 1.5, 2.0 give level2 = 1.0, 1.5, 2.0 and
			// level3 = MAX, MAX, 2.0, because slot 2 is also written for the previous level 2, so
			// the two lines join at 2.0 with no break.
			for(i = 1; i < dotList.size(); ++i)
			{
				Dot = dotList.get(i);
				
				if (Dot.flow > yAxisMax)
				{
					yAxisMax = Dot.flow;
				}

				switch(Dot.level)
				{
					case 1:
						level1[i] = Dot.flow; 
						break;
					case 2:
						level2[i] = Dot.flow; 
						break;
					case 3:
						level3[i] = Dot.flow; 
						break;
					case 4:
						level4[i] = Dot.flow;
						break;
					case 5:
						level5[i] = Dot.flow;
						break;
				}
				// 避免生成数据图得时候出现重叠或中断区域
				switch(prevLevlel)
				{
					case 1:
						level1[i] = Dot.flow; 
						break;
					case 2:
						level2[i] = Dot.flow; 
						break;
					case 3:
						level3[i] = Dot.flow; 
						break;
					case 4:
						level4[i] = Dot.flow;
						break;
					case 5:
						level5[i] = Dot.flow;
						break;
				}
				prevLevlel = Dot.level;
			}
		}

		// Added from level 5 down to level 1, which keeps each series matched with its title and
		// its color.
		values.add(level5);
		values.add(level4);
		values.add(level3);
		values.add(level2);
		values.add(level1);

		int[] colors = new int[] { context.getResources().getColor(R.color.flow_level_5), context.getResources().getColor(R.color.flow_level_4), 
		                context.getResources().getColor(R.color.flow_level_3), 
		                context.getResources().getColor(R.color.flow_level_2), 
		                context.getResources().getColor(R.color.flow_level_1) };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		int length = renderer.getSeriesRendererCount();
		// Every series gets a 5-pixel line and filled points.
		for (i = 0; i < length; i++) 
		{
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setLineWidth(5f);
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillBelowLine(false);
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillBelowLineColor(colors[i]);
		}
		// The x range spans the first to the last hour (8 to 19), and the y range is 0 to 10%
		// above the top flow. For a peak of 3.2 the axis ends at 3.52. With no dots, yAxisMax
		// stays -1 and the axis ends at 1.
		setChartSettings(renderer, title, "时间", "人流量（万)", x.get(0)[0], x.get(0)[11], 0, yAxisMax > 0 ? yAxisMax * 1.1 : 1, Color.BLACK, Color.BLACK);
		renderer.setXLabels(10);
		renderer.setYLabels(10);
		renderer.setAxisTitleTextSize(context.getResources().getDimension(R.dimen.chart_label_text_size));
		renderer.setShowGrid(true);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setMarginsColor(Color.rgb(255, 255, 255));
		int chartMarginSize = (int)context.getResources().getDimension(R.dimen.chart_margin_size);
		renderer.setMargins(new int[] { chartMarginSize, chartMarginSize, chartMarginSize, chartMarginSize });	//[ top left bottom right ]
		// With pan and zoom off, the view stays fixed on the axis ranges set above.
		renderer.setPanEnabled(false);	 
		// 不能拉伸
		renderer.setZoomEnabled(false, false);
		
		renderer.setChartTitleTextSize(context.getResources().getDimension(R.dimen.chart_title_text_size));
		renderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.chart_label_text_size));
		renderer.setFitLegend(true);
		renderer.setLegendTextSize(context.getResources().getDimension(R.dimen.chart_legend_text_size));
		
		Intent intent = ChartFactory.getLineChartIntent(context, buildFlowDateDataset(titles, x, values), renderer, "h");
		return intent;
	}
}
