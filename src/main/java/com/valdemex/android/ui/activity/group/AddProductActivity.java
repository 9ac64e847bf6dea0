/*
 * Lets the user create a new product group or edit an existing one, choosing its icon, its name
 * and which locally stored devices belong to it. initData reads the mode flag (1 add, 2 edit),
 * fills the header, and loads every stored ProductInfoBean from LitePal into a list where rows can
 * be checked. The icon comes back from SelectProductTypeActivity through onActivityResult, and the
 * name comes from a dialog. save sends a POST (add) or PATCH (edit) with the checked devices. Only
 * after a successful reply does it copy the group and the device links into LitePal and finish.
 */
package com.valdemex.android.ui.activity.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.mvp.XActivity;
import cn.droidlover.xdroidmvp.router.Router;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.view.listener.OnInputClickListener;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.BindDeviceBean;
import com.valdemex.android.bean.ForgetPwBean;
import com.valdemex.android.bean.GroupBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.ui.adapter.AddProductListAdapter;
import com.valdemex.android.ui.widget.CustomListView;
import com.valdemex.android.ui.widget.CustomMultipleChoiceLayout;
import com.valdemex.android.utils.NetworkUtils;
import com.valdemex.android.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 功能描述：添加分组
 */

@SuppressLint({"CheckResult", "SetTextI18n"})
public class AddProductActivity extends XActivity implements CancelAdapt {
    private static final String TAG = "AddProductActivity";
    // Request code for SelectProductTypeActivity; onActivityResult applies a result only when it
    // carries this code.
    private static final int ADD_PRODUCT_TYPE = 100;
    @BindView(R.id.top_bar_tv_right)
    TextView mTvSave;
    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    @BindView(R.id.add_product_iv_icon)
    ImageView mIvIcon;
    @BindView(R.id.add_product_tv_name)
    TextView mTvName;
    @BindView(R.id.add_product_tv_add)
    TextView mTvAddNumber;
    @BindView(R.id.add_product_listView)
    CustomListView mListView;

    // Every locally stored device, in list order; list positions index straight into this list
    // when the checked devices are collected.
    private List<ProductInfoBean> mData;
    //分组名称修改后的名称
    private String mEditName;
    //1：新增分组 2：修改分组
    private int mFlags;
    //上一个界面传过来的设备分组
    private GroupBean mGroupBean;
    // Icons and default names share an index with mPosition; both arrays have seven entries, so
    // valid positions are 0 to 6.
    private int[] mIconArray = new int[]{
            R.drawable.ic_select_product_type_icon_01_gray,
            R.drawable.ic_select_product_type_icon_02_gray,
            R.drawable.ic_select_product_type_icon_03_gray,
            R.drawable.ic_select_product_type_icon_04_gray,
            R.drawable.ic_select_product_type_icon_05_gray,
            R.drawable.ic_select_product_type_icon_06_gray,
            R.drawable.ic_select_product_type_icon_07_gray,
    };
    private String[] mTextArray = new String[]{
            "口腔护理",
            "理容护理",
            "美容护理",
            "美发护理",
            "个人用品",
            "家庭用品",
            "生活护理"
    };
    // 0-based index of the chosen product type. It is sent and stored as a 1-based string, so
    // position 0 becomes icon "1".
    private int mPosition = 0;
    // Filled only when the saved login flag is true; otherwise token and user id stay null.
    private String mToken;
    private String mUserId;
    // Requests are tagged with this activity so that onDestroy can cancel them by that tag.
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消网络请求
        mOkHttp.cancel(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mTvSave.setVisibility(View.VISIBLE);
        mTvSave.setText("保存");
        mTvTitle.setText("产品系添加");
        //获取上一界面传过来的标识符
        mFlags = getIntent().getFlags();
        //2：修改分组
        if (mFlags == 2) {
            mGroupBean = (GroupBean) getIntent().getSerializableExtra("group");
            String icon = mGroupBean.getIcon();
            // The stored icon is 1-based: "3" gives mPosition 2 and the third icon. Text that is
            // not a number throws NumberFormatException here, and a number outside 1..7 fails on
            // the array index below.
            int i = Integer.parseInt(icon);
            mPosition = i - 1;
            //设置图标
            mIvIcon.setImageResource(mIconArray[i - 1]);
            //设置分组名
            mTvName.setText(mGroupBean.getName());
        } else if (mFlags == 1) {
            //1：添加分组
            //设置图标
            mIvIcon.setImageResource(mIconArray[mPosition]);
            // Same rule as in onActivityResult: a name typed in the dialog wins over the product
            // type's default name.
            if (Kits.Empty.check(mEditName)) {
                mTvName.setText(mTextArray[mPosition]);
            } else {
                mTvName.setText(mEditName);
            }
        }

        boolean isLogin = SPUtils.getInstance().getBoolean("user_status");
        if (isLogin) {
            // Token and user id are read from the first stored UserBean.
            UserBean userBean = LitePal.findFirst(UserBean.class);
            mToken = userBean.getToken();
            mUserId = userBean.getUid();
        }
        //查询所有设备信息
        mData = LitePal.findAll(ProductInfoBean.class);
        initListView();
    }

    private void initListView() {
        // Counts every stored device, not just the checked ones.
        mTvAddNumber.setText("已添加" + mData.size() + "台设备");
        AddProductListAdapter adapter = new AddProductListAdapter(mData);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already toggled the row's checked state when this runs; the handler
                // copies that state onto the row's layout and check icon.
                boolean itemChecked = mListView.isItemChecked(position);
                CustomMultipleChoiceLayout root = view.findViewById(R.id.item_add_product_ll_root);
                ImageView check = view.findViewById(R.id.item_add_product_iv_check);
                if (itemChecked) {
                    root.setChecked(true);
                    check.setImageResource(R.drawable.ic_move_copy_check_icon);
                } else {
                    root.setChecked(false);
                    check.setImageResource(R.drawable.ic_move_copy_uncheck_icon);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_product;
    }

    @Override
    public Object newP() {
        return null;
    }

    @OnClick(R.id.top_bar_iv_return)
    public void close() {
        finish();
    }

    @OnClick(R.id.top_bar_tv_right)
    public void save() {
        // The name is read from the label, so it is whatever was shown last: the default type
        // name, the group's current name or the dialog text. A mode flag other than 1 or 2 makes
        // the button do nothing.
        final String editName = mTvName.getText().toString();
        //无论是新增还是修改都要选择设备，所有传递jsonArray
        if (NetworkUtils.isNetworkAvailable(context)) {
            //根据标识选择网络请求
            if (mFlags == 1) {
                //新增
                submitSave(editName);
            } else if (mFlags == 2) {
                //修改
                editSave(editName);
            }
        } else {
            Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 修改
     */
    private void editSave(final String editName) {
        // Collects the checked devices and builds the PATCH body. The changes are applied locally
        // only if the server answers status 200 with data 1.
        showLoading();
        final List<ProductInfoBean> productInfoBeanList = new ArrayList<>();
        JSONArray array = new JSONArray();
        // SparseBooleanArray.get returns false for positions that were never checked, so only
        // checked rows pass the test below.
        SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
        for (int i = 0; i < mData.size(); i++) {
            if (checkedItemPositions.get(i)) {
                //被选中的设备
                ProductInfoBean dataBean = mData.get(i);
                //保存起来，后面方便找到被选中的设备
                productInfoBeanList.add(dataBean);
                JSONObject product = new JSONObject();
                try {
                    // Each entry links one device to this group for this user.
                    product.put("productId", dataBean.getId());
                    product.put("groupId", mGroupBean.getUid());
                    product.put("userId", mUserId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(product);
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // The icon goes out 1-based as text: mPosition 4 sends "5".
            jsonObject.put("icon", (mPosition + 1) + "");
            jsonObject.put("name", editName);
            jsonObject.put("id", mGroupBean.getUid());
            jsonObject.put("productGroups", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same endpoint as submitSave, but sent as PATCH and carrying the group id.
        mOkHttp.patch()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.GROUP_ADD)
                .jsonParams(jsonObject.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        if (response.getStatus() == 200) {
                            // Only a data value of 1 counts as success; any other value shows the
                            // failure toast.
                            if (response.getData() == 1) {
                                mGroupBean.setIcon((mPosition + 1) + "");
                                mGroupBean.setName(editName);
                                // Updates every stored row whose uid matches, using the values on
                                // the bean passed in by intent.
                                mGroupBean.updateAll("uid = ?", mGroupBean.getUid());
                                if (productInfoBeanList.size() != 0) {
                                    for (int j = 0; j < productInfoBeanList.size(); j++) {
                                        ProductInfoBean bean = productInfoBeanList.get(j);
                                        //重新绑定分组
                                        bean.setGroupId(mGroupBean.getUid());
                                        // Each checked device moves to this group locally;
                                        // unchecked devices keep their current group.
                                        bean.save();
                                    }
                                }
                                //延时后返回
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Finishing returns to ProductManagerActivity, whose
                                        // onStart reloads the groups from LitePal.
                                        context.finish();
                                    }
                                }, 300);
                            } else {
                                Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Statuses other than 200 are handed to NetErrorConstant.
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                        // Runs for every status and ends the loading view started at the top.
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    /**
     * 新增
     */
    private void submitSave(final String name) {
        // Collects the checked devices as editSave does, but no group id exists yet, so each entry
        // carries only the device and user ids.
        showLoading();
        final List<ProductInfoBean> productInfoBeanList = new ArrayList<>();
        JSONArray array = new JSONArray();
        SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
        for (int i = 0; i < mData.size(); i++) {
            if (checkedItemPositions.get(i)) {
                //被选中的设备
                ProductInfoBean dataBean = mData.get(i);
                productInfoBeanList.add(dataBean);
                JSONObject product = new JSONObject();
                try {
                    product.put("productId", dataBean.getId());
                    product.put("userId", mUserId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(product);
            }
        }
        Log.d(TAG, "submitSave:添加分组 " + array.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("icon", (mPosition + 1) + "");
            jsonObject.put("name", name);
            jsonObject.put("productGroups", array);
            // This body carries userId at the top level, where editSave sends the group id
            // instead.
            jsonObject.put("userId", mUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "submitSave:添加分组2： " + jsonObject.toString());

        // POST to the group endpoint; the reply's data is taken as the new group's id.
        mOkHttp.post()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.GROUP_ADD)
                .jsonParams(jsonObject.toString())
                .enqueue(new GsonResponseHandler<BindDeviceBean>() {
                    @Override
                    public void onSuccess(int statusCode, BindDeviceBean response) {
                        if (response.getStatus() == 200) {
                            // A null data means no id came back, and it is reported as a failed
                            // add.
                            if (response.getData() != null) {
                                //添加成功  并返回分组id
                                //保存分组
                                GroupBean dataBean = new GroupBean();
                                // The local GroupBean is created only after the server returns an
                                // id, so it carries the same uid that edits later match on.
                                dataBean.setIcon((mPosition + 1) + "");
                                dataBean.setName(name);
                                //设置网络返回分组id
                                dataBean.setUid(response.getData());
                                //设置用户
                                dataBean.setUserId(mUserId);
                                // Saved with userId so that ProductManagerActivity's query by
                                // userId finds it.
                                dataBean.save();

                                if (productInfoBeanList.size() != 0) {
                                    for (int i = 0; i < productInfoBeanList.size(); i++) {
                                        ProductInfoBean bean = productInfoBeanList.get(i);
                                        // The checked devices point at the new server id.
                                        bean.setGroupId(response.getData());
                                        bean.save();
                                    }
                                }
                                //延时后返回
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        context.finish();
                                    }
                                }, 300);
                            } else {
                                Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                        // Runs for every status and ends the loading view started at the top.
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    @OnClick({R.id.add_product_tv_name, R.id.add_product_rl_icon})
    public void click(View view) {
        // The name label and the icon row share this handler; the view id picks the action.
        switch (view.getId()) {
            case R.id.add_product_tv_name:
                //设置名称
                editGroupName();
                break;
            // The chosen type comes back in onActivityResult under ADD_PRODUCT_TYPE.
            case R.id.add_product_rl_icon:
                //选择产品系
                Router.newIntent(this)
                        .to(SelectProductTypeActivity.class)
                        .requestCode(ADD_PRODUCT_TYPE)
                        .launch();
                break;
        }
    }

    /**
     * 编辑分组名称
     */
    private void editGroupName() {
        // The dialog starts with the current label text; cancelling leaves everything as it was.
        final String name = mTvName.getText().toString();
        new CircleDialog.Builder()
                .setInputText(name)
                .setTitle("更改设备名称")
                .setInputHeight(100)
                .setInputCounterColor(getResources().getColor(R.color.colorAccent))
                .autoInputShowKeyboard()
                .setNegative("取消", null)
                .setPositiveInput("确定", new OnInputClickListener() {
                    @Override
                    public void onClick(String text, View v) {
                        // Kept in mEditName so that a later icon change in add mode does not
                        // overwrite the typed name.
                        mEditName = text;
                        mTvName.setText(text);
                    }
                })
                .show(getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed type selection is applied; a cancelled pick leaves the icon and the
        // name as they were.
        if (requestCode == ADD_PRODUCT_TYPE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                //获取选择的产品系
                mPosition = extras.getInt("position");
                mIvIcon.setImageResource(mIconArray[mPosition]);
                //1：新增分组
                if (mFlags == 1) {
                    // In edit mode the group keeps its name and only the icon changes.
                    if (Kits.Empty.check(mEditName)) {
                        mTvName.setText(mTextArray[mPosition]);
                    } else {
                        mTvName.setText(mEditName);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics calls are paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
