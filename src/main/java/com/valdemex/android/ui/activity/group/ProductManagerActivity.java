/*
 * Lists the product groups stored locally for the current user and opens AddProductActivity to add
 * or edit one. initData reads the first stored UserBean. onStart then queries that user's
 * GroupBean rows and rebuilds the list each time the screen starts, so groups saved in
 * AddProductActivity show up on return. Tapping a row opens the group in mode 2, and the add
 * button opens mode 1. The back key and the return arrow both launch MainActivity and finish.
 */
package com.valdemex.android.ui.activity.group;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;
import cn.droidlover.xdroidmvp.router.Router;

import com.valdemex.android.R;
import com.valdemex.android.bean.GroupBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ui.activity.MainActivity;
import com.valdemex.android.ui.adapter.ProductListAdapter;
import com.valdemex.android.ui.widget.SlideDeleteListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.litepal.LitePal;

public class ProductManagerActivity extends XActivity implements CancelAdapt {

    private static final String TAG = "产品管理界面";
    @BindView(R.id.product_manager_listView)
    SlideDeleteListView mListView;
    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    @BindView(R.id.top_bar_tv_right)
    TextView mTvAdd;
    @BindView(R.id.group_list_empty)
    View mEmpty;
    /**
     * Set in initData and read in onStart, which calls getUid on it, so it must be non-null by
     * then.
     */
    private UserBean mUserBean;

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start, so changes made in AddProductActivity appear on return.
        List<GroupBean> groupBeanList = LitePal.where("userId = ?", mUserBean.getUid()).find(GroupBean.class);
        initListView(groupBeanList);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mTvTitle.setText("产品系管理");
        mTvAdd.setVisibility(View.VISIBLE);
        mTvAdd.setText("添加");
        mUserBean = LitePal.findFirst(UserBean.class);

    }

    private void initListView(final List<GroupBean> dataBeanList) {
        // With no groups only the empty view is set; no adapter or click listener is installed.
        if (dataBeanList.size() == 0) {
            mListView.setEmptyView(mEmpty);
        } else {
            ProductListAdapter adapter = new ProductListAdapter(context, dataBeanList, mListView);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //将当前分组传递过去
                    GroupBean groupBean = dataBeanList.get(position);
                    // Mode 2 tells AddProductActivity to edit; it reads the group from the "group"
                    // extra and parses its 1-based icon.
                    Router.newIntent(context)
                            .to(AddProductActivity.class)
                            .addFlags(2)
                            .putSerializable("group", groupBean)
                            .launch();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_manager;
    }

    @Override
    public Object newP() {
        return null;
    }

    @OnClick(R.id.top_bar_iv_return)
    public void close() {
        //回到主界面
        Router.newIntent(context)
                .to(MainActivity.class)
                .launch();
        context.finish();
    }

    @OnClick(R.id.top_bar_tv_right)
    public void add() {
        // Mode 1 opens AddProductActivity for a new group with no extra.
        Router.newIntent(this)
                .to(AddProductActivity.class)
                .addFlags(1)
                .launch();
    }

    @Override
    public void onBackPressed() {
        // The back key and the return arrow both lead to MainActivity instead of only closing this
        // screen.
        super.onBackPressed();
        //回到主界面
        Router.newIntent(context)
                .to(MainActivity.class)
                .launch();
        context.finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
