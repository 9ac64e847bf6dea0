/*
 * Shows the devices of one group and lets the user select several of them to move, rename or take
 * out of the group. The devices are read from the local LitePal store by the group id passed
 * through newInstance. A long press enters selection mode: showDialog turns on the adapter's check
 * boxes, slides in the top and bottom pop layouts built in initData, and blocks normal item clicks
 * through mIsClickable. hideDialog undoes all of this and clears every check. Rename and delete
 * send PATCH requests with the stored user token; on success they update the matching local rows
 * and call initView to rebuild the list from the store.
 */
package com.valdemex.android.ui.fragment.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xdroidmvp.router.Router;

import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.view.listener.OnInputClickListener;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.ForgetPwBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.event.MaskEvent;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.ui.activity.MoveCopyActivity;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;
import com.valdemex.android.ui.adapter.GroupListAdapter;
import com.valdemex.android.ui.widget.CustomListView;
import com.valdemex.android.ui.widget.CustomMultipleChoiceLayout;
import com.valdemex.android.ui.widget.valdemex.CustomBottomPopLayout;
import com.valdemex.android.ui.widget.valdemex.CustomTopPopLayout;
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
 * CancelAdapt opts this fragment out of AutoSize screen adaptation, and the fragment itself serves
 * as the list's click and long-click listener.
 */
public class GroupFragment extends XFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CancelAdapt {

    /**
     * Also used as the analytics page name in onResume and onPause, and as the log tag.
     */
    public static final String TAG = "Group1Fragment";
    /**
     * Argument keys written by newInstance and read back in initView.
     */
    public static final String GROUP_ID = "groupId";
    public static final String GROUP_NAME = "groupName";

    /**
     * Shared HTTP client from the application; each request made here is tagged with this
     * fragment.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    /**
     * Sent as the X-user-token header on every request; it is refreshed from the stored UserBean
     * on each initView.
     */
    private String mToken;

    @BindView(R.id.group_tv_name)
    TextView mTvName;
    @BindView(R.id.group_tv_count)
    TextView mTvCount;

    @BindView(R.id.group_listView)
    CustomListView mListView;

    /**
     * Devices whose groupId equals mGroupId; list positions index straight into it, so it must
     * stay the same list the adapter shows.
     */
    private List<ProductInfoBean> mProductList;

    private String mGroupId;
    private String mGroupName;
    private String mUserId;

    /**
     * Replaced on every initView together with the list's listeners.
     */
    private GroupListAdapter mAdapter;
    //是否允许点击进入页面
    private boolean mIsClickable = true;
    //是否显示底部弹窗
    private boolean mIsShowDialog = false;

    /**
     * Created in initDialog; showDialog and hideDialog assume both already exist.
     */
    private CustomBottomPopLayout mCustomBottomPopLayout;
    private CustomTopPopLayout mCustomTopPopLayout;

    //弹窗移除操作
    private TextView mRemove;
    //弹窗重命名操作
    private TextView mRename;
    //弹窗删除操作
    private TextView mDelete;
    //弹窗完成操作
    private TextView mFinish;
    /**
     * Packs the group id and name into arguments so they survive fragment re-creation; initView
     * reads them back.
     */
    public static GroupFragment newInstance(String groupId, String groupName) {
        Log.d(TAG, "newInstance: Group"+groupId+groupName);
        Bundle args = new Bundle();
        args.putString(GROUP_ID, groupId);
        args.putString(GROUP_NAME, groupName);
        GroupFragment fragment = new GroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads the group from the store each time the fragment starts, so moves made in
     * MoveCopyActivity show up on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        initView();
    }

    /**
     * Only builds the pop layouts; the list itself is filled in onStart.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        initDialog();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        // With no arguments, mGroupId and mGroupName keep whatever values they already had.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mGroupId = bundle.getString(GROUP_ID);
            mGroupName = bundle.getString(GROUP_NAME);
        }
        // Takes the first stored user; its token and uid feed every request here, and the adapter
        // receives it too.
        UserBean userBean = LitePal.findFirst(UserBean.class);
        mToken = userBean.getToken();
        mUserId = userBean.getUid();
        mProductList = LitePal.where("groupId = ?", mGroupId).find(ProductInfoBean.class);

        mTvName.setText(mGroupName);
        // Count label, for example three matching rows give "3个设备".
        mTvCount.setText(mProductList.size() + "个设备");

        initListView(mProductList,userBean);
    }

    private void initListView(List<ProductInfoBean> data,UserBean userBean) {
        mAdapter = new GroupListAdapter(getActivity(), data,userBean);
        // Both listeners are this fragment, and they are set again on each rebuild.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Leaves selection mode: it hides the check boxes, slides both pop layouts out, re-enables
     * opening devices on click and posts MaskEvent(false) for subscribers.
     */
    private void hideDialog(){
        mAdapter.setIsShowCheck(false);
        mAdapter.notifyDataSetChanged();
        mIsShowDialog = false;
        //头部和底部动画
        mCustomBottomPopLayout.hide();
        mCustomTopPopLayout.hide();
        mIsClickable = true;
        EventBus.getDefault().post(new MaskEvent(false));

        // Clears the list's own check state on every row so the next long press starts empty;
        // action handlers must read the checked positions before calling this.
        for (int i = 0;i<mProductList.size();i++){
            mListView.setItemChecked(i,false);
        }
    }

    /**
     * Enters selection mode; with mIsClickable false a click only updates a row's check look, and
     * with mIsShowDialog true the next long press leaves the mode.
     */
    private void showDialog(){
        mAdapter.setIsShowCheck(true);
        mAdapter.notifyDataSetChanged();
        mIsClickable = false;
        mIsShowDialog = true;
        //头部和底部动画
        mCustomBottomPopLayout.show();
        mCustomTopPopLayout.show();

        EventBus.getDefault().post(new MaskEvent(true));
    }

    /**
     * The buttons are looked up inside the views inflated by the two pop layouts, then wired in
     * initPopListener.
     */
    private void initDialog() {
        mCustomBottomPopLayout = new CustomBottomPopLayout(getActivity());
        View bottomView = mCustomBottomPopLayout.getInflate();
        mCustomTopPopLayout = new CustomTopPopLayout(getActivity());
        View finishLayout = mCustomTopPopLayout.getInflate();
        //顶部完成按钮和底部操作按钮
        mFinish = finishLayout.findViewById(R.id.pop_top_tv_finish);
        mRemove = bottomView.findViewById(R.id.pop_bottom_tv_remove);
        mRename = bottomView.findViewById(R.id.pop_bottom_tv_rename);
        mDelete = bottomView.findViewById(R.id.pop_bottom_tv_delete);
        initPopListener();
    }

    //初始化弹窗的监听
    private void initPopListener() {
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束弹窗和底部弹出的视图，隐藏列表的可复选框
                hideDialog();
            }
        });

        mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移动至其他分组
                int count = mListView.getCheckedItemCount();

                // With nothing checked, only a toast is shown and selection mode stays on.
                if(count != 0){
                    ArrayList<ProductInfoBean> bindList = new ArrayList<>();
                    SparseBooleanArray booleanArray = mListView.getCheckedItemPositions();
                    // SparseBooleanArray.get returns false for positions never checked, so walking
                    // every index of mProductList collects the checked devices in list order.
                    for (int i = 0;i<mProductList.size();i++){
                        boolean flag = booleanArray.get(i);
                        if(flag){
                            bindList.add(mProductList.get(i));
                        }
                    }
                    // The checked devices go to MoveCopyActivity as a parcelable list under
                    // "bind", and the mode is closed right after the launch.
                    Router.newIntent(getActivity()).to(MoveCopyActivity.class)
                            .putParcelableArrayList("bind", bindList)
                            .launch();
                    hideDialog();
                }else{
                    ToastUtils.getInstance(context)
                            .showToast("请选择设备");
                }
            }
        });


        mRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int count = mListView.getCheckedItemCount();
                // Renaming needs exactly one checked device; zero or several only show a toast.
                if(count != 1){
                    ToastUtils.getInstance(context)
                            .showToast("只能选择一个");
                }else{
                    SparseBooleanArray booleanArray = mListView.getCheckedItemPositions();
                    for (int i = 0;i<mProductList.size();i++){
                        boolean flag = booleanArray.get(i);
                        if(flag){
                            ProductInfoBean dataBean = mProductList.get(i);
                            // A device whose isBelong equals 1 gets an informational dialog
                            // instead of the rename input.
                            if(dataBean.getIsBelong()==1){
                                new CircleDialog.Builder()
                                        .setRadius(16)
                                        .setText(getString(R.string.no_belong_dialog))
                                        .setPositive("确定", null)
                                        .configPositive(new ConfigButton() {
                                            @Override
                                            public void onConfig(ButtonParams params) {
                                                params.textSize = 46;//dp单位
                                            }
                                        })
                                        .show(GroupFragment.this.getFragmentManager());
                            }else{
                                editName(dataBean);
                            }
                        }
                    }
                    // Runs right after the dialog opens; editName keeps its own reference to the
                    // device, so clearing the checks does not disturb the rename.
                    hideDialog();
                }

            }
        });
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = mListView.getCheckedItemCount();

                // Nothing happens to the devices until the positive button of this confirmation
                // dialog is pressed.
                if(count != 0){
                    //删除数据
                    new CircleDialog.Builder()
                            .setRadius(16)
                            .setText("是否删除设备")
                            .setNegative("取消", null)
                            .configNegative(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textSize = 46;//dp单位
                                }
                            })
                            .setPositive("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // delete must run before hideDialog, because hideDialog clears
                                    // the checked positions that delete reads.
                                    delete();
                                    hideDialog();
                                }
                            })
                            .configPositive(new ConfigButton() {
                                @Override
                                public void onConfig(ButtonParams params) {
                                    params.textSize = 46;//dp单位
                                }
                            })
                            .show(GroupFragment.this.getFragmentManager());
                }else{
                    ToastUtils.getInstance(context)
                            .showToast("请选择设备");
                }
            }
        });
    }
    /**
     * Collects the checked devices and sends one {productId, userId} object per device in a JSON
     * array as a PATCH to BIND_GROUP. A reply with status 200 and data 1 blanks each device's
     * groupId locally, so it no longer matches this group's query, and the list is rebuilt.
     */
    private void delete() {
        SparseBooleanArray booleanArray = mListView.getCheckedItemPositions();
        final List<ProductInfoBean> deleteDataList = new ArrayList<>();
        for (int i = 0;i<mProductList.size();i++){
            boolean flag = booleanArray.get(i);
            if(flag){
                deleteDataList.add(mProductList.get(i));
            }
        }

        showLoading();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0;i<deleteDataList.size();i++){
            JSONObject jsonObject = new JSONObject();
            // If put throws, the stack trace is printed and the partly filled object is still
            // added to the array.
            try {
                jsonObject.put("productId",deleteDataList.get(i).getId());
                jsonObject.put("userId",mUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        mOkHttp.patch()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.BIND_GROUP)
                .jsonParams(jsonArray.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(
                                GroupFragment.this.context, R.string.net_error, Toast.LENGTH_SHORT)
                                .show();
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        // Loading is hidden before the reply is inspected, so every received reply
                        // ends it.
                        hideLoading();
                        if (response.getStatus() == 200) {
                            //移出分组成功
                            if (response.getData() == 1) {
                                ProductInfoBean dataBean;
                                for (int i = 0;i<deleteDataList.size();i++){
                                    dataBean = deleteDataList.get(i);
                                    dataBean.setGroupId("");
                                    // Writes the change to every stored row whose uid equals the
                                    // device id.
                                    dataBean.updateAll("uid = ?", dataBean.getId());
                                }
                                mProductList = LitePal.where("groupId = ?", mGroupId).find(ProductInfoBean.class);
                                // initView reloads the arguments, the user and the group's devices
                                // from the store, and replaces the adapter.
                                GroupFragment.this.initView();

                            } else {
                                Toast.makeText(
                                        GroupFragment.this.context, "删除失败", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            // Statuses other than 200 go to the shared handler, which takes the
                            // context for showing messages.
                            NetErrorConstant.netStatusHandle(
                                    GroupFragment.this.context, response.getStatus());
                        }

                    }
                });

    }

    /**
     * Opens an input dialog pre-filled with the current name; confirming passes the typed text to
     * rename unchanged.
     */
    private void editName(final ProductInfoBean dataBean) {

        new CircleDialog.Builder()
                .setRadius(16)
                .setInputText(dataBean.getName())
                .setTitle("更改设备名称")
                .setInputHeight(120)
                .setInputCounterColor(getResources().getColor(R.color.colorAccent))
                .autoInputShowKeyboard()
                .setNegative("取消", null)
                .configNegative(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textSize = 46;//dp单位
                    }
                })
                .setPositiveInput("确定", new OnInputClickListener() {
                    @Override
                    public void onClick(String text, View v) {
                        rename(dataBean,text);
                    }
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textSize = 46;//dp单位
                    }
                })
                .show(getChildFragmentManager());
    }

    /**
     * Sends userId, device id and new name as a PATCH to PRODUCT_UPDATE. Status 200 with data 1
     * stores the new name on the local rows with that uid and rebuilds the list; other results
     * show a toast or go to the status handler.
     */
    private void rename(final ProductInfoBean dataBean,final String newName) {

        showLoading();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", mUserId);
            jsonObject.put("id", dataBean.getId());
            jsonObject.put("name", newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mOkHttp.patch()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.PRODUCT_UPDATE)
                .jsonParams(jsonObject.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {

                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        if (response.getStatus() == 200) {
                            //修改名称成功
                            if (response.getData() == 1) {
                                    dataBean.setName(newName);
                                    dataBean.updateAll("uid = ?", dataBean.getId());

                                mProductList = LitePal
                                        .where("groupId = ?",mGroupId)
                                        .find(ProductInfoBean.class);
                                GroupFragment.this.initView();
                            } else {
                                Toast.makeText(
                                        GroupFragment.this.context, "修改失败", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(
                                    GroupFragment.this.context, response.getStatus());
                        }
                        // Here loading ends after any received reply, while onFailure ends it when
                        // the request itself fails.
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(
                                GroupFragment.this.context, R.string.net_error, Toast.LENGTH_SHORT)
                                .show();
                        hideLoading();
                    }
                });

    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside selection mode, a click opens the device screen with that device passed as a
        // parcelable under "data".
        if(mIsClickable) {
            ProductInfoBean dataBean = mProductList.get(position);
            Router.newIntent(getActivity())
                    .to(DeviceHomeActivity.class)
                    .putParcelable("data", dataBean)
                    .launch();
        }else{

            // In selection mode the row's look follows the check state the list holds for this
            // position: checked shows the check icon, unchecked shows the empty one.
            boolean isChecked = mListView.isItemChecked(position);

            CustomMultipleChoiceLayout root = view.findViewById(R.id.item_group_root);
            ImageView check = view.findViewById(R.id.item_group_iv_check);

            Log.d(TAG, "onItemClick: "+isChecked);
            if(isChecked){
                root.setChecked(true);
                check.setImageResource(R.drawable.ic_move_copy_check_icon);
            }else{
                root.setChecked(false);
                check.setImageResource(R.drawable.ic_move_copy_uncheck_icon);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The first long press checks the pressed row and enters selection mode; a long press
        // while the mode is on leaves it.
        if(!mIsShowDialog) {
            //可以长按，但状态没有显示编辑状态，显示复选框和弹窗
            mListView.setItemChecked(position,true);
            boolean isChecked = mListView.isItemChecked(position);
            Log.d(TAG, "onItemLongClick:是 "+isChecked+position);
            CustomMultipleChoiceLayout root = view.findViewById(R.id.item_group_root);
            ImageView check = view.findViewById(R.id.item_group_iv_check);
            if(isChecked){
                root.setChecked(true);
                check.setImageResource(R.drawable.ic_move_copy_check_icon);
            }else{
                root.setChecked(false);
                check.setImageResource(R.drawable.ic_move_copy_uncheck_icon);
            }

            showDialog();
        }else{
            //点击完成隐藏长按状态
            hideDialog();
        }
        // Returning true consumes the long press so that no ordinary click follows it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause to record the time spent on this page under TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
