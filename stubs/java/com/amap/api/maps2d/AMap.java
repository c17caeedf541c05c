/*
 * Stand-in for the AMap 2D map SDK's AMap: no tiles are drawn. The map is a camera (centre and
 * zoom) over the MapView, whose markers are tappable child views placed by their offset from the
 * centre. A tap on a marker calls the OnMarkerClickListener; a drag on the map, and a
 * moveCamera or animateCamera that moves the centre, call the OnCameraChangeListener.
 */
package com.amap.api.maps2d;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class AMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	/** The map opens on 重庆市, the city that the stand-in's place data covers. */
	private CameraPosition camera = new CameraPosition(new LatLng(29.5630, 106.5516), 10);
	private final Map<Marker, View> markers = new LinkedHashMap<Marker, View>();
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		View view;
		if (options.getIcon() != null) {
			ImageView image = new ImageView(mapView.getContext());
			image.setImageResource(options.getIcon().getResourceId());
			view = image;
		} else {
			TextView text = new TextView(mapView.getContext());
			text.setText(options.getTitle());
			view = text;
		}
		view.setContentDescription(options.getTitle());
		view.setTag(marker);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		markers.put(marker, view);
		place(marker, view);
		return marker;
	}

	public void clear() {
		for (View view : markers.values()) {
			mapView.removeView(view);
		}
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition next = update.applyTo(camera);
		boolean moved = next.target.latitude != camera.target.latitude
				|| next.target.longitude != camera.target.longitude;
		setCamera(next);
		if (moved && cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** A drag by dx, dy pixels moves the centre the other way. */
	void dragBy(float dx, float dy) {
		double perDegree = pixelsPerDegree();
		setCamera(new CameraPosition(new LatLng(camera.target.latitude + dy / perDegree,
				camera.target.longitude - dx / perDegree), camera.zoom));
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	void dragEnd() {
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	private void setCamera(CameraPosition next) {
		camera = next;
		for (Map.Entry<Marker, View> entry : markers.entrySet()) {
			place(entry.getKey(), entry.getValue());
		}
	}

	private void place(Marker marker, View view) {
		LatLng position = marker.getPosition();
		if (position == null) {
			return;
		}
		double perDegree = pixelsPerDegree();
		view.setTranslationX((float) ((position.longitude - camera.target.longitude) * perDegree));
		view.setTranslationY((float) ((camera.target.latitude - position.latitude) * perDegree));
	}

	/** 256 pixels show the whole world at zoom 0, twice as many at each step. */
	private double pixelsPerDegree() {
		return 256 * Math.pow(2, camera.zoom) / 360;
	}
}
