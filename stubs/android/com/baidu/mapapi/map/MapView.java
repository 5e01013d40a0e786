// Stand-in for the Baidu map SDK's MapView: no tiles and nothing fetched. It draws a light
// background and each marker as a red circle, placed relative to the map centre (the middle of
// the view) at 1e-4 degree per pixel. Before a centre is set, 0,0 is the centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private static final double DEGREES_PER_PIXEL = 1e-4;
	private static final float MARKER_RADIUS = 12f;

	private final BaiduMap map = new BaiduMap(this);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
		markerPaint.setColor(Color.RED);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerPaint.setColor(Color.RED);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xFFF2EFE9);
		LatLng center = map.getCenter();
		double centerLat = center == null ? 0 : center.latitude;
		double centerLng = center == null ? 0 : center.longitude;
		for (OverlayOptions overlay : map.getOverlays()) {
			if (!(overlay instanceof MarkerOptions)) {
				continue;
			}
			LatLng position = ((MarkerOptions) overlay).getPosition();
			float x = (float) (getWidth() / 2.0 + (position.longitude - centerLng) / DEGREES_PER_PIXEL);
			float y = (float) (getHeight() / 2.0 - (position.latitude - centerLat) / DEGREES_PER_PIXEL);
			canvas.drawCircle(x, y, MARKER_RADIUS, markerPaint);
		}
	}
}
