// Stand-in for achartengine's GraphicalActivity: shows the chart given by a ChartFactory Intent.
// It must be declared in the app's manifest, as with the library.
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString(ChartFactory.TITLE));
		setContentView(new GraphicalView(this,
				(XYMultipleSeriesDataset) extras.getSerializable(ChartFactory.DATASET),
				(XYMultipleSeriesRenderer) extras.getSerializable(ChartFactory.RENDERER)));
	}
}
