/*
 * Manages offline map downloads through the AMap OfflineMapManager. The upper list shows provinces
 * through OffLineMapAdapter, which is given the names of cities already downloaded or downloading.
 * The lower list shows those cities with their progress and a remove button. This activity
 * registers with TchdCallBack so that province download requests reach downLoad, and it is the
 * manager's download listener. Each onDownload call rebuilds the city list and sends a message so
 * handMessage refreshes the provinces. downloadOfflineMapCityList and downloadedList are shared by
 * both adapters and change when a city is removed.
 */
package com.brimetec.tchd.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.adapter.OffLineMapAdapter;
import com.brimetec.tchd.call.TchdCallBack;
import com.brimetec.tchd.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/*
* 离线地图
* */
public class OfflineMap extends BaseActivity implements TchdCallBack.DownOffLineMap, OfflineMapManager.OfflineMapDownloadListener {
    /**
     * listView shows the province list, and localListView shows the downloaded and downloading cities.
     */
    @ViewInject(R.id.offline_list)
    private NoScrollListView listView;
    @ViewInject(R.id.offline_list_1)
    private NoScrollListView localListView;

    private OffLineMapAdapter offLineMapAdapter = null;
    private LocalMapAdapter lAdapter = null;

    /**
     * Downloaded cities followed by those still downloading; it is rebuilt by updateView and read
     * directly by LocalMapAdapter.
     */
    private List<OfflineMapCity> downloadOfflineMapCityList = null;
    private ArrayList<OfflineMapCity> offlineMapCityList = null;
    /**
     * City names given to the province adapter; removing a city drops its name here.
     */
    private List<String> downloadedList = new ArrayList<>();

    private OfflineMapManager offlineMapManager = null;
    /**
     * Prefixed to each percentage; in this class it is only ever set to an empty string.
     */
    private String downStatus = "";//下载进程

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map);
        setTitleText("离线地图");
        initData();
    }

    /*
    * 初始化数据
    * */
    @Override
    public void initData() {
        // 初始化离线地图
        new OfflineMapProvince();
        // The second argument registers this activity as the download listener, so progress
        // arrives in onDownload.
        offlineMapManager = new OfflineMapManager(this, this);
        ArrayList<OfflineMapProvince> provinceList = offlineMapManager.getOfflineMapProvinceList();
        ArrayList<OfflineMapCity> downloadingCityList = offlineMapManager.getDownloadingCityList();
        downloadOfflineMapCityList = offlineMapManager.getDownloadOfflineMapCityList();
        // addAll appends the downloading cities to the list returned by the manager.
        downloadOfflineMapCityList.addAll(downloadingCityList);

        if (downloadOfflineMapCityList != null) {

            // Collects the names of downloaded and downloading cities for the province adapter.
            for (int i = 0; i < downloadOfflineMapCityList.size(); i++) {
                downloadedList.add(downloadOfflineMapCityList.get(i).getCity());
            }

        }

        offLineMapAdapter = new OffLineMapAdapter(this, provinceList, downloadedList);
        listView.setAdapter(offLineMapAdapter);

        lAdapter = new LocalMapAdapter();
        localListView.setAdapter(lAdapter);

        // Registers with the TchdCallBack singleton so callers that go through it reach downLoad.
        TchdCallBack.getInstance().setDownOffLineMap(this);
    }

    /*
    * 更新界面状态
    * */
    @Override
    public void handMessage(Message msg) {
        // Re-reads the province list from the manager so the rows show the current download state.
        offLineMapAdapter.updateData(offlineMapManager.getOfflineMapProvinceList());
    }

    /**
     * Refetches both city lists and redraws the local list; downloadedList is not touched here.
     */
    public void updateView() {
        ArrayList<OfflineMapCity> downloadingCityList = offlineMapManager.getDownloadingCityList();
        downloadOfflineMapCityList = offlineMapManager.getDownloadOfflineMapCityList();
        downloadOfflineMapCityList.addAll(downloadingCityList);
        if (downloadOfflineMapCityList == null) {
            downloadOfflineMapCityList = new ArrayList<>();
        }
        lAdapter.notifyDataSetChanged();
    }

    /*
    * 下载地图函数
    * */
    @Override
    public void downLoad(String provinceName) {
        logMsg("provinceName", provinceName);
        try {
            // If this throws AMapException, the status is not reset and no refresh message is
            // sent.
            offlineMapManager.downloadByProvinceName(provinceName);
            downStatus = "";
            mHandler.obtainMessage().sendToTarget();

        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /*
    * 下载监听函数
    * */
    @Override
    public void onDownload(int status, int completeCode, String city) {
        logMsg("城市下载监听", completeCode + "%");
        // Each progress callback rebuilds the local list and then triggers a province refresh
        // through handMessage.
        updateView();
        mHandler.obtainMessage().sendToTarget();
    }

    /**
     * Reads downloadOfflineMapCityList from the activity on every call, so updateView followed by
     * notifyDataSetChanged is enough to refresh it.
     */
    public class LocalMapAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return downloadOfflineMapCityList != null ? downloadOfflineMapCityList.size() : 0;

        }

        @Override
        public Object getItem(int position) {
            return downloadOfflineMapCityList != null ? downloadOfflineMapCityList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            OfflineMapCity city = (OfflineMapCity) getItem(position);
            // A new row is inflated on every call; the recycled view passed in is ignored.
            view = View.inflate(OfflineMap.this, R.layout.offline_localmap_list, null);
            initViewItem(view, city);
            return view;

        }

        void initViewItem(View view, final OfflineMapCity city) {
            Button remove = (Button) view.findViewById(R.id.remove);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView ratio = (TextView) view.findViewById(R.id.ratio);
            // For example, with downStatus empty and completeCode 45, the text is two tabs
            // followed by "45%".
            ratio.setText(downStatus + "\t\t" + city.getcompleteCode() + "%");
            title.setText(city.getCity());
            remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Removes the city's map from the manager by name, then rebuilds the local
                    // list.
                    offlineMapManager.remove(city.getCity());
                    updateView();

                    // Drops the city's name from downloadedList and passes the shorter list to the
                    // province adapter.
                    for (int i = 0; i < downloadedList.size(); i++) {
                        String cityName = downloadedList.get(i);
                        if (cityName.equals(city.getCity())) {
                            downloadedList.remove(i);
                            offLineMapAdapter.updateDownloadedList(downloadedList);
                        }
                    }

                }
            });

        }

    }
}
