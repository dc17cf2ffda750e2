/*
 * Draws one map marker per company on an AMap and reports marker and info-window taps to a single
 * registered callback. The constructor registers this object as the map's marker-click,
 * info-window-click and info-window adapter, then loads the first list. Each refresh copies the
 * list, removes the markers it added before and adds new ones, storing each company on its marker
 * with setObject. The click handlers and the info-window builder read that stored object back, so
 * markers added elsewhere on the same map are not handled the same way.
 */
package com.android.zjbuyer.map;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.zjbuyer.R;
import com.android.zjbuyer.model.MapCommpanyInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

/**
 * 商家地图标记工具处理类
 */
public class PurchaseMapMarkers
implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {

	/**
	 * Taken from the Activity at construction and reused to inflate each info window.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * Set once in the constructor; the null checks below guard every use.
	 */
	private AMap aMap = null;
	private Context mContext = null;
	// 当前列表中的商家个数
	private int mCurrentCompanySize = 0;
	// Map列表对应Map的商家
	private ArrayList<MapCommpanyInfo> mCompanyMapList = new ArrayList<MapCommpanyInfo>();
	// 当前列表移动的index
	private int mCurrentCompanyItemIndex = 0;
	// store the current map marker
	private ArrayList<Marker> mCompanyMarkerList = new ArrayList<Marker>();
	/** store onCompanyMarkClick listener */
	private OnCompanyMarkClickListener onCompanyMarkClick = null;

	/**
	 * Callback for taps on a company marker or its info window; the company can be read back with
	 * marker.getObject().
	 */
	public interface OnCompanyMarkClickListener {
		public void OnCompanyMarkClick(Marker marker);
	}

	/**
	 * The context must be an Activity, because it is cast to one to obtain the layout inflater;
	 * any other Context type throws ClassCastException here.
	 */
	public PurchaseMapMarkers(Context context, ArrayList<MapCommpanyInfo> companyMapList, AMap mapView) {
		mContext = context;
		this.layoutInflater = ((Activity)mContext).getLayoutInflater();
		aMap = mapView;

		// Listeners are registered before the first refresh so the markers created next are
		// handled as soon as they appear.
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		refreshCompanyList(companyMapList);
	}

	/**
	 * set onCompanyMarkClick Listener
	 */
	public void setOnCompanyMarkClick(OnCompanyMarkClickListener onMapMarkClick) {
		onCompanyMarkClick = onMapMarkClick;
	}

	/**
	 * Set up all of the company detailed info map marker view
	 */
	private void setUpCompanyMapMarkerView() {
		if (aMap == null || mCompanyMapList == null){
			return;
		}
		// Removing the markers from the previous refresh first makes a refresh replace the markers
		// instead of stacking duplicates.
		cleanMapMarkers();
		for (MapCommpanyInfo model : mCompanyMapList) {
			// Null entries get no marker but are still counted in mCurrentCompanySize.
			if (model == null){
				continue;
			}
			LatLng viewLatLng = MapHelper.model2LatLng(model);
			MarkerOptions markerOption = new MarkerOptions().position(viewLatLng).title(model.name)
					.icon(getDefaultBitmapDescriptorByType(model));
			Marker marker = aMap.addMarker(markerOption);
			mCompanyMarkerList.add(marker);
			// Attaching the company to its marker is what lets onMarkerClick, onInfoWindowClick
			// and getInfoWindow recover it later.
			marker.setObject(model);
		}
	}

	private BitmapDescriptor getCustomBitmapDescriptorByType(MapCommpanyInfo model){
		BitmapDescriptor descriptor;
		if ("1".equals(model.type)) {
			View infoWindow = layoutInflater.inflate(R.layout.company_info_mark_window, null);
			TextView titleUi = ((TextView) infoWindow.findViewById(R.id.title));
			LogUtils.d("model.name:"+model.name);
			titleUi.setText(model.name);
			infoWindow.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
			infoWindow.buildDrawingCache();
			descriptor = BitmapDescriptorFactory.fromBitmap(infoWindow.getDrawingCache());
		}else{
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.location_map_red);
		}
		return descriptor;
	}

	private BitmapDescriptor getDefaultBitmapDescriptorByType(MapCommpanyInfo model){
		BitmapDescriptor descriptor;
		// Type "3" gets a blue default pin; every other value, including null, gets a red one, and
		// calling equals on the literal avoids a NullPointerException for a null type.
		if ("3".equals(model.type)) {
			descriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE);
		}else{
			descriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		}
		return descriptor;
	}

	public void cleanMapMarkers() {
		// Nothing to remove on the first refresh, when no marker has been added yet.
		if (mCompanyMarkerList == null || mCompanyMarkerList.isEmpty()) {
			return;
		}
		for (Marker companyMarker : mCompanyMarkerList) {
			if(companyMarker != null){
				companyMarker.remove();
			}
		}
		// Clearing the list after removal keeps a later call from calling remove on the same
		// markers again.
		mCompanyMarkerList.clear();
	}

	public void refreshCompanyList(ArrayList<MapCommpanyInfo> companyMapList) {
		// A null or empty list returns early and leaves the previous list and its markers on the
		// map; clean() is the way to empty them.
		if (companyMapList == null || companyMapList.isEmpty()) {
			return;
		}
		mCompanyMapList.clear();
		// The size counts null entries, so a list of three companies with one null gives a size of
		// 3 but only 2 markers.
		mCurrentCompanySize = companyMapList.size();
		mCompanyMapList.addAll(companyMapList);
		setUpCompanyMapMarkerView();
	}

	/**
	 * Get the size of the current company list
	 */
	public int getCurrentCompanySize() {
		return mCurrentCompanySize;
	}

	/**
	 * Builds the smallest bounds that contain every company position in the current list, for
	 * example to fit the camera around all markers.
	 */
	public LatLngBounds getLatLngBounds(){
		LatLngBounds.Builder b = LatLngBounds.builder();
		for(MapCommpanyInfo model: mCompanyMapList){
			b.include(MapHelper.model2LatLng(model));
		}
		return b.build();
	}

	/**
	 * clean map marker res
	 */
	public void clean() {
		// aMap.clear() removes every overlay on the map, not only these markers;
		// getCurrentCompanySize keeps its last value.
		cleanMapMarkers();
		if (aMap != null) {
			aMap.clear();
		}
		mCompanyMapList.clear();
	}

	/**
	 * on marker clicked event
	 */
	@Override public boolean onMarkerClick(Marker mark) {
		// The event is consumed only when the marker carries a company and a callback is set;
		// returning false lets AMap run its default marker-click handling.
		if(mark != null && mark.getObject() != null && mark.getObject() instanceof MapCommpanyInfo){
			if(onCompanyMarkClick != null){
				onCompanyMarkClick.OnCompanyMarkClick(mark);
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a new view from the same layout as MarkMapPopupWindow each time it is called, with
	 * the company name as the title.
	 */
	private View getInfoContents(MapCommpanyInfo model) {
		View infoWindow = layoutInflater.inflate(R.layout.company_info_mark_window, null);
		TextView titleUi = ((TextView) infoWindow.findViewById(R.id.title));
		LogUtils.d("model.name:"+model.name);
		titleUi.setText(model.name);
		return infoWindow;
	}

	@Override public View getInfoContents(Marker marker) {
		return null;
	}

	@Override public View getInfoWindow(Marker marker) {
		// The cast relies on every marker added in setUpCompanyMapMarkerView carrying a
		// MapCommpanyInfo.
		MapCommpanyInfo model = (MapCommpanyInfo) marker.getObject();
		// A fresh view is inflated for every info window shown; no view is cached between markers.
		return getInfoContents(model);
	}

	@Override public void onInfoWindowClick(Marker marker) {
		// Uses the same check as onMarkerClick, so taps on an info window reach the same callback
		// as taps on its marker.
		if(marker != null && marker.getObject() != null && marker.getObject() instanceof MapCommpanyInfo){
			if(onCompanyMarkClick != null){
				onCompanyMarkClick.OnCompanyMarkClick(marker);
			}
		}
	}
}
