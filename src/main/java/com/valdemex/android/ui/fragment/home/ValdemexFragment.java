/*
 * Shows the stored user's devices from a LitePal cache of ProductInfoBean rows, which is rebuilt
 * from the server each time the fragment starts. A tap opens DeviceHomeActivity for that row. A
 * long press enters a selection mode: it shows a top pop layout with a finish button and a bottom
 * one with move/copy, rename and delete, and posts a MaskEvent on EventBus. mIsClickable and
 * mIsShowDialog hold that mode; showDialog sets them, and hideDialog resets them and clears every
 * check. Rename and delete send PATCH requests and, on success, update the cache and redraw
 * through initListView, using the token and uid that refreshListData last read.
 */
package com.valdemex.android.ui.fragment.home;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xdroidmvp.router.Router;

import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.view.listener.OnInputClickListener;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.ForgetPwBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.ProductListBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ble.BleManager;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.event.MaskEvent;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.net.response.IDGsonResponseHandler;
import com.valdemex.android.net.util.LogUtils;
import com.valdemex.android.ui.activity.MoveCopyActivity;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;
import com.valdemex.android.ui.activity.device.SearchDeviceActivity;
import com.valdemex.android.ui.adapter.ValdemexListAdapter;
import com.valdemex.android.ui.widget.CustomMultipleChoiceLayout;
import com.valdemex.android.ui.widget.valdemex.CustomBottomPopLayout;
import com.valdemex.android.ui.widget.valdemex.CustomTopPopLayout;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Implementing CancelAdapt opts this fragment out of AndroidAutoSize's density adaptation, so its
 * layout keeps the system density.
 */
public class ValdemexFragment extends XFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, CancelAdapt {

    private static final String TAG = "ValdemexFragment";
    @BindView(R.id.valdemex_listView)
    ListView mListView;
    @BindView(R.id.valdemex_list_empty)
    View mEmpty;
    private ValdemexListAdapter adapter;
    /**
     * Rows in list order as last read from the cache; list positions and checked positions index
     * straight into it.
     */
    private List<ProductInfoBean> mData;
    /**
     * False while the selection pop layouts are open, so taps then do not open the device screen.
     */
    private boolean mIsClickable = true;
    /**
     * True from a long press until hideDialog, so a second long press cannot stack another
     * showDialog.
     */
    private boolean mIsShowDialog = false;
    private CustomBottomPopLayout mCustomBottomPopLayout;
    private CustomTopPopLayout mCustomTopPopLayout;
    private TextView mFinish;
    private TextView mRemove;
    private TextView mRename;
    private TextView mDelete;

    private String mToken;
    private String mUserId;
    private UserBean userBean;

    /**
     * Taken from the application singleton when the fragment is constructed, so every request here
     * shares that client.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();


    /**
     * 销毁fragment
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every request in this class is tagged with this fragment, so this covers the list load,
        // rename and delete calls.
        mOkHttp.cancel(this);//取消来自这个来源的所有请求
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //设置监听器
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The empty view only gets clicks once initListView has attached it; its click goes to
        // onClick below.
        mEmpty.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from device home, move/copy or search reloads the list.
        // The pop layouts are built once, so open ones stay reachable by hideDialog.
        if (mCustomBottomPopLayout == null) {
            initDialog();
        }
        refreshListData();
    }

    private void refreshListData() {
        showLoading();
        // Token and uid come from the first stored UserBean and are kept in fields because rename
        // and delete reuse them.
        userBean = LitePal.findFirst(UserBean.class);
        mToken = userBean.getToken();
        mUserId = userBean.getUid();
        //请求设备列表
        mOkHttp.get().tag(this).url(ApiConstant.PRODUCT_LIST_GROUP + mUserId + "/0").addHeader("X-user-token", mToken).enqueue(new IDGsonResponseHandler<ProductListBean>() {
            @Override
            public void onSuccess(int statusCode, ProductListBean response) {
                if (response.getStatus() == 200) {
                    // With a null data list the cache is left as it was, and initListView shows
                    // the old rows.
                    if (response.getData() != null) {
                        List<ProductListBean.DataBean> data = response.getData();
                        // The cache is wiped and refilled from the server's list, so an empty list
                        // empties it.
                        LitePal.deleteAll(ProductInfoBean.class);
                        if (data.size() > 0) {
                            for (int i = 0; i < data.size(); i++) {
                                ProductListBean.DataBean dataBean = data.get(i);
                                String history = dataBean.getData();
                                ProductListBean.DataBean.ProductBean product = dataBean.getProduct();
                                // The product is serialised and parsed again, so its fields reach
                                // ProductInfoBean by matching JSON names; the outer entry's data
                                // string becomes the history.
                                String productJson = new Gson().toJson(product);
                                ProductInfoBean productInfoBean = new Gson().fromJson(productJson, ProductInfoBean.class);
                                productInfoBean.setHistory(history);
                                productInfoBean.save();
                            }
                        }
                    }
                } else {
                    // A non-200 status leaves the cache untouched; the status handling lives in
                    // NetErrorConstant.
                    NetErrorConstant.netStatusHandle(context, response.getStatus());
                }
                hideLoading();
                // Both success and failure end here, so after a network error the list still shows
                // whatever the cache holds.
                initListView();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                hideLoading();
                initListView();
            }
        });
    }

    private boolean isContainGugongDevice(String iotId) {
        // True only for these four type strings, compared without case.
        return iotId.equalsIgnoreCase("RMST201911") || iotId.equalsIgnoreCase("RMST201908") || iotId.equalsIgnoreCase("RMST201909") || iotId.equalsIgnoreCase("RMST201906");
    }

    /**
     * 初始化对话框
     */
    private void initDialog() {
        // Called once per fragment instance from onStart; the finish, remove, rename and delete
        // views are looked up here so initPopListener can attach their listeners.
        mCustomBottomPopLayout = new CustomBottomPopLayout(getActivity());

        View bottomView = mCustomBottomPopLayout.getInflate();
        mCustomTopPopLayout = new CustomTopPopLayout(getActivity());
        mFinish = (TextView) mCustomTopPopLayout.getInflate().findViewById(R.id.pop_top_tv_finish);
        mRemove = (TextView) bottomView.findViewById(R.id.pop_bottom_tv_remove);
        mRename = (TextView) bottomView.findViewById(R.id.pop_bottom_tv_rename);
        mDelete = (TextView) bottomView.findViewById(R.id.pop_bottom_tv_delete);
        initPopListener();
    }

    /**
     * 初始化listView
     */
    private void initListView() {
        // Reread on every call so mData and the adapter always reflect the cache after a load,
        // delete or rename.
        mData = LitePal.findAll(ProductInfoBean.class);
        //初始化是否存在古公的标记点
        boolean isContainGugong = false;
        for (int i = 0; i < mData.size(); i++) {
            Log.d(TAG, "delete: " + mData.get(i).getHistory() + mData.get(i).getIsBelong() + ">>>" + mData.get(i).getName());
            if (isContainGugongDevice(mData.get(i).getType())) {
                isContainGugong = true;
            }
        }
        // True when at least one cached row has one of the four types; stored under this key for
        // other code to read.
        SPUtils.getInstance().put("SP_KEY_IS_CONTAIN_GUGONG", isContainGugong);
        if (mData.size() == 0) {
            // ListView then shows mEmpty whenever the adapter is empty.
            mListView.setEmptyView(mEmpty);
        }

        // The adapter is built once with the userBean of the first load; later loads only hand it
        // the new list.
        if (adapter == null) {
            adapter = new ValdemexListAdapter(getActivity(), mData, userBean);
            mListView.setAdapter(adapter);
        } else {
            adapter.setmData(mData);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_valdemex;
    }

    @Override
    public Object newP() {
        // No presenter is used; all work is done in this fragment.
        return null;
    }

    //item的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a tap does nothing here, so it cannot open a device.
        if (mIsClickable) {
            // Clears the check this tap may have set before leaving for the device screen.
            mListView.setItemChecked(position, false);
            ProductInfoBean dataBean = mData.get(position);
            Log.d(TAG, "onItemClick: " + new Gson().toJson(dataBean));
            Router.newIntent(getActivity()).to(DeviceHomeActivity.class).putParcelable("data", dataBean).launch();
        }
    }

    //item的长按事件
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the press without changing the selection.
        if (mIsShowDialog) {
            return true;
        }
        // The old state is read before the row is forced checked. Example: an unchecked row is
        // long pressed, the list marks it checked and its root layout gets setChecked(false).
        boolean isChecked = mListView.isItemChecked(position);
        CustomMultipleChoiceLayout root = (CustomMultipleChoiceLayout) view.findViewById(R.id.item_valdemex_list_rl_root);
        mListView.setItemChecked(position, true);
        if (isChecked) {
            root.setChecked(true);
        } else {
            root.setChecked(false);
        }
        showDialog();

        mIsShowDialog = true;
        // Returning true consumes the press, so the item click does not fire as well.
        return true;
    }


    /**
     * 取消dialog关闭蒙层
     */
    private void hideDialog() {
        mIsShowDialog = false;
        mIsClickable = true;
        // The mask is removed before the pop layouts close, matching showDialog's order of mask
        // then layouts.
        EventBus.getDefault().post(new MaskEvent(false));
        mCustomBottomPopLayout.hide();
        mCustomTopPopLayout.hide();
        // Unchecks every position from 0 to the row count minus one, so the next selection starts
        // empty.
        for (int i = 0; i < mData.size(); i++) {
            mListView.setItemChecked(i, false);
        }
    }

    /**
     * dialog展开加载蒙层
     */
    private void showDialog() {
        mIsClickable = false;
        // Posting true lets a subscriber outside this class show its mask while the pop layouts
        // are open.
        EventBus.getDefault().post(new MaskEvent(true));
        mCustomBottomPopLayout.show();
        mCustomTopPopLayout.show();
    }

    /**
     * dialog各个子项监听事件
     */
    private void initPopListener() {
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected a toast is shown and the layouts stay open.
                int checkedItemCount = mListView.getCheckedItemCount();
                if (checkedItemCount == 0) {
                    ToastUtils.getInstance(context).showToast("请选择设备");
                    return;
                }

                // The list is built before hideDialog because hideDialog clears the checked
                // positions it is read from.
                ArrayList<ProductInfoBean> bindList = new ArrayList<>();
                SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
                for (int i = 0; i < mData.size(); i++) {
                    boolean checked = checkedItemPositions.get(i);
                    if (checked) {
                        bindList.add(mData.get(i));
                    }
                }

                Router.newIntent(getActivity()).to(MoveCopyActivity.class).putParcelableArrayList("bind", bindList).launch();
                hideDialog();
            }
        });
        //重命名
        mRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedItemCount = mListView.getCheckedItemCount();
                // Exactly one row must be selected; 0 or 2 selected rows give the toast and
                // nothing else.
                if (checkedItemCount != 1) {
                    ToastUtils.getInstance(context).showToast("只能选择一个");
                    return;
                }
                SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
                for (int i = 0; i < mData.size(); i++) {
                    boolean checked = checkedItemPositions.get(i);
                    if (checked) {
                        ProductInfoBean dataBean = mData.get(i);
                        // Rows with isBelong equal to 1 get a notice dialog instead of the name
                        // editor.
                        if (dataBean.getIsBelong() == 1) {
                            new CircleDialog.Builder()
                                    .setRadius(16)
                                    .setText(getString(R.string.no_belong_dialog))
                                    .setPositive("确定", null)
                                    .configPositive(new ConfigButton() {
                                        @Override
                                        public void onConfig(ButtonParams params) {
                                            params.textSize = 46;
                                        }
                                    })
                                    .show(getFragmentManager());
                        } else {
                            editName(dataBean);
                        }
                    }
                }
                // Runs right after the dialog opens; the row was already passed to editName, so
                // clearing checks does not change which device is renamed.
                hideDialog();
            }
        });
        //删除
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedItemCount = mListView.getCheckedItemCount();
                if (checkedItemCount == 0) {
                    ToastUtils.getInstance(context).showToast("请选择设备");
                    return;
                }
                // The unbind only happens after this confirm dialog's positive button.
                new CircleDialog.Builder()
                        .setRadius(16)
                        .setText("是否删除设备")
                        .setNegative("取消", null)
                        .configNegative(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textSize = 46;
                            }
                        })
                        .setPositive("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // delete comes before hideDialog because delete reads the checked
                                // positions that hideDialog clears.
                                delete();
                                hideDialog();
                            }
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textSize = 46;
                            }
                        })
                        .show(getFragmentManager());
            }
        });
    }

    /**
     * 删除设备
     */
    private void delete() {
        // Checked rows are copied into a final list so the response handler can delete exactly
        // those rows later.
        SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
        final List<ProductInfoBean> deleteDataList = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            boolean checked = checkedItemPositions.get(i);
            if (checked) {
                deleteDataList.add(mData.get(i));
                Log.d(TAG, "delete: " + mData.get(i).getHistory() + mData.get(i).getIsBelong() + ">>>" + mData.get(i).getName());
            }
        }
        showLoading();
        // The body is a JSON array with one {productId, userId} object per selected row; two
        // selected rows give two objects with the same userId.
        JSONArray array = new JSONArray();
        for (int i = 0; i < deleteDataList.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("productId", deleteDataList.get(i).getId());
                object.put("userId", mUserId);
            } catch (JSONException e) {
                // A JSONException is only printed, so that object may be sent with fewer keys.
                e.printStackTrace();
            }
            array.put(object);
        }
        Log.d(TAG, "delete: " + array.toString());
        mOkHttp.patch().tag(this).addHeader("X-user-token", mToken).url(ApiConstant.UNBIND_GROUP).jsonParams(array.toString()).enqueue(new GsonResponseHandler<ForgetPwBean>() {
            @Override
            public void onSuccess(int statusCode, ForgetPwBean response) {
                Log.d(TAG, "onSuccess: 删除啊" + new Gson().toJson(response));
                hideLoading();
                if (response.getStatus() == 200) {
                    // data equal to 1 marks success; any other value only shows the delete error
                    // toast and keeps the cache.
                    if (response.getData() == 1) {
                        for (int i = 0; i < deleteDataList.size(); i++) {
                            // Cache rows are matched by their uid column against each deleted
                            // row's id.
                            LitePal.deleteAll(ProductInfoBean.class, "uid = ?", deleteDataList.get(i).getId());
                        }
                        mData = LitePal.findAll(ProductInfoBean.class);
                        initListView();

                        // After a successful unbind every BLE connection is dropped.
                        BleManager.getInstance().disconnectAllDevice();
                    } else {
                        Toast.makeText(context, R.string.delete_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    NetErrorConstant.netStatusHandle(context, response.getStatus());
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                LogUtils.d("错误：" + statusCode + ">>>" + error_msg);
                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        });
    }

    /**
     * dialog编辑名字
     */
    private void editName(final ProductInfoBean dataBean) {
        new CircleDialog.Builder()
                .setRadius(16)
                .setInputText(dataBean.getName())
                .setTitle("更改设备名称")
                .setInputHeight(120)
                .autoInputShowKeyboard()
                .setNegative("取消", null)
                .configNegative(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textSize = 46;
                    }
                })
                .setPositiveInput("确定", new OnInputClickListener() {
                    @Override
                    public void onClick(String text, View v) {
                        rename(dataBean, text);
                    }
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textSize = 46;
                    }
                })
                .show(getChildFragmentManager());
    }

    /**
     * 网络请求修改设备名称
     */
    private void rename(final ProductInfoBean dataBean, final String newName) {
        showLoading();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", mUserId);
            // The body sends the uid, the row's id and the text typed into the editor.
            obj.put("id", dataBean.getId());
            obj.put("name", newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mOkHttp.patch().tag(this).addHeader("X-user-token", mToken).url(ApiConstant.PRODUCT_UPDATE).jsonParams(obj.toString()).enqueue(new GsonResponseHandler<ForgetPwBean>() {
            @Override
            public void onSuccess(int statusCode, ForgetPwBean response) {
                hideLoading();
                if (response.getStatus() == 200) {
                    // Only data equal to 1 changes anything; other values leave the name and the
                    // list unchanged without a message.
                    if (response.getData() == 1) {
                        ToastUtils.getInstance(context).showToast("修改成功");
                        dataBean.setName(newName);
                        // Writes the new name to every cache row whose uid equals this row's id,
                        // then rereads the list.
                        dataBean.updateAll("uid = ?", dataBean.getId());
                        mData = LitePal.findAll(ProductInfoBean.class);
                        initListView();
                    }
                } else {
                    NetErrorConstant.netStatusHandle(context, response.getStatus());
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the empty view is registered with this listener, so only its id is handled.
        switch (v.getId()) {
            case R.id.valdemex_list_empty:
                Router.newIntent(getActivity()).to(SearchDeviceActivity.class).launch();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
