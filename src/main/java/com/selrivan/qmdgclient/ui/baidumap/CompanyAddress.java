/*
 * Shows a Baidu map with two markers, one for the user's own position and one for a work or
 * material site, both read from the extras of the intent that opened the screen. onCreate runs the
 * four BaseActivity hooks in a fixed order: header views, then the map view, then the back button
 * listener, then the markers. Each step relies on views that an earlier step looked up, so the
 * listener needs the header button and loadData needs bmapView.
 */
package com.selrivan.qmdgclient.ui.baidumap;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.ui.base.BaseActivity;

/**
 * 地图：我的位置和工作或物料地点
 */
public class CompanyAddress extends BaseActivity implements View.OnClickListener {
    private Button btn_header_back;
    private Button btn_header_title;
    private MapView bmapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_address);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        // A missing "title" extra gives null, which shows as an empty header title.
        btn_header_title.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void initView() {
        bmapView = (MapView) findViewById(R.id.bmapView);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        BaiduMap map = bmapView.getMap();
        // LatLng takes latitude first, so each "…x" extra is read as latitude and each "…y" extra
        // as longitude. A missing extra defaults to 0, which puts its marker at 0,0.
        map.addOverlay(new MarkerOptions()
                .position(new LatLng(getIntent().getDoubleExtra("myLatLngx", 0), getIntent().getDoubleExtra("myLatLngy", 0)))
                .title(getIntent().getStringExtra("strartName")));
        map.addOverlay(new MarkerOptions()
                .position(new LatLng(getIntent().getDoubleExtra("companyLatLngx", 0), getIntent().getDoubleExtra("companyLatLngy", 0)))
                .title(getIntent().getStringExtra("endName")));
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        if (v.getId() == R.id.btn_header_back) {
            onBackPressed();
        }
    }
}
