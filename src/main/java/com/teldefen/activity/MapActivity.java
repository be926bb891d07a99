package com.teldefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.teldefen.R;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;

/**
 * 订单地址地图：以订单坐标为中心并标注
 */
public class MapActivity extends Activity {
	private MapView mMapView;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		Subject.getInstance().add(this);
		Intent intent = getIntent();
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(intent.getStringExtra("address"));
		ImageButton back = (ImageButton) findViewById(R.id.ib_getback);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ImageView mRight = (ImageView) findViewById(R.id.iv_other_right);
		mRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShowPopupWindow(MapActivity.this, mRight, 0);
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);
		BaiduMap baiduMap = mMapView.getMap();
		try {
			// X 为经度，Y 为纬度
			LatLng point = new LatLng(Double.parseDouble(intent.getStringExtra("Y")),
					Double.parseDouble(intent.getStringExtra("X")));
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 16));
			baiduMap.addOverlay(new MarkerOptions().position(point)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		} catch (NullPointerException e) {
			// 订单坐标尚未取到：只显示地址
		} catch (NumberFormatException e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
