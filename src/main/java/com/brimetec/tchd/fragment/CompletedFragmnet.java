/*
 * Shows the current user's completed orders and opens a detail screen when a row is tapped.
 * onCreateView inflates the layout, injects the list view, and binds an adapter over an empty
 * list. It then requests orders with the stored user id, the user type and the complete record
 * type. If isSuccess accepts the response, its data array is parsed into OrderInfo objects and
 * passed to the adapter. A transport failure shows its message as a toast.
 */
package com.brimetec.tchd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brimetec.tchd.R;
import com.brimetec.tchd.activity.OrderDetail;
import com.brimetec.tchd.adapter.OrderRecordAdapter;
import com.brimetec.tchd.config.Config;
import com.brimetec.tchd.domin.OrderInfo;
import com.brimetec.tchd.http.OrderServer;
import com.brimetec.tchd.util.SharepreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class CompletedFragmnet extends BaseFragment implements AdapterView.OnItemClickListener{

    @ViewInject(R.id.completedList)
    private ListView completedList;
    private OrderRecordAdapter orderRecordAdapter = null;
    /**
     * Each successful response replaces this field, so the adapter receives the fresh list through
     * updateData rather than having the old one changed in place.
     */
    private List<OrderInfo> orderList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_completed, null);
        // Must run before initData, which sets the adapter and click listener on the injected
        // list.
        ViewUtils.inject(this,view);
        initData();
        // The fetch runs on every view creation, so recreating the view requests the completed
        // orders again.
        post();
        return view;
    }

    private void initData() {
        orderList = new ArrayList<>();

        // The complete record type is passed to the adapter here and must match the type used in
        // the request below.
        orderRecordAdapter = new OrderRecordAdapter(getActivity(),orderList,Config.ORDER_RECORD_COMPLETE);
        completedList.setAdapter(orderRecordAdapter);
        completedList.setOnItemClickListener(this);
    }

    private void post() {
        String id = SharepreferenceUtil.newInstance(getActivity()).getUserId();
        int curUser = SharepreferenceUtil.newInstance(getActivity()).getCurUserType();
        OrderServer.getInstance(getActivity()).getOrders(id, curUser, Config.ORDER_RECORD_COMPLETE, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("已完成订单列表", responseInfo.result);

                if(isSuccess(responseInfo.result)){
                    // Re-serializes the data array and parses it as a list of OrderInfo.
                    orderList = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("data").toString(), OrderInfo.class);
                    orderRecordAdapter.updateData(orderList);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure, only the error text is toasted; rows already shown stay unchanged.
                toastMsg(getActivity(), s);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the tapped order from the adapter and sends it to OrderDetail as a serializable
        // extra under "orderInfo".
        OrderInfo oi =  (OrderInfo)parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderInfo",oi);
        startActivity(getActivity(), OrderDetail.class,bundle);
    }
}
