/*
 * Forwards pinch gestures to the wrapped chart: each scale step with loaded chart data and a
 * factor above 0.01 zooms around the gesture's focus x and turns zoom mode on.
 */
package com.gallerex.control.ChartView;

import android.view.ScaleGestureDetector;

class ScaleLinstener implements ScaleGestureDetector.OnScaleGestureListener	{
	FDTChart fdtChart;

	ScaleLinstener(FDTChart fdtChart)
	{
		this.fdtChart = fdtChart;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		boolean bRet = true;
		// Returning false tells ScaleGestureDetector the event was not handled, so it keeps
		// accumulating the factor instead of resetting it.
		if( fdtChart.m_chartData == null || detector.getScaleFactor() <= 0.01 )
		{
			bRet = false;
		}
		else
		{
			float xPos = detector.getFocusX();

			fdtChart.onZoom( detector.getScaleFactor(), xPos );
			
			fdtChart.mZoomMode = true;
		}
		return bRet;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

	}
}
