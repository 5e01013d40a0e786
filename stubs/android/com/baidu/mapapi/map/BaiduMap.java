// Stand-in for the Baidu map SDK's BaiduMap: keeps the added overlays and the centre, and redraws
// its MapView when either changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView mapView;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private LatLng center;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
		mapView.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.center;
		mapView.invalidate();
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public LatLng getCenter() {
		return center;
	}
}
