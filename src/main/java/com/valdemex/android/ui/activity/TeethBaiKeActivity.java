/*
 * Shows a list of three tooth-encyclopedia images and opens WebActivity for the tapped one. The
 * drawable ids in mImgArray are boxed into a list for TeethBaiKeListAdapter, and a tap passes type
 * 0 and the row position as int extras. The return button closes the screen, and resume and pause
 * are reported to analytics.
 */
package com.valdemex.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;
import cn.droidlover.xdroidmvp.router.Router;

import com.valdemex.android.R;
import com.valdemex.android.ui.adapter.TeethBaiKeListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

public class TeethBaiKeActivity extends XActivity implements CancelAdapt {

    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    @BindView(R.id.teeth_baike_listView)
    ListView mListView;

    // 牙齿百科的图片数组
    private int[] mImgArray = new int[]{R.drawable.ic_tooth_baike_01, R.drawable.ic_tooth_baike_02, R.drawable.ic_tooth_baike_03};

    @Override
    public void initData(Bundle savedInstanceState) {

        mTvTitle.setText("牙齿百科");

        initListView();

    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        // Copies the ids in their original order, so row 0 shows ic_tooth_baike_01 and row 2 shows
        // ic_tooth_baike_03.
        List<Integer> integers = new ArrayList<>();
        for (int id : mImgArray) {
            integers.add(id);
        }

        TeethBaiKeListAdapter adapter = new TeethBaiKeListAdapter(integers);

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position sent equals the index in mImgArray; for example, tapping the third
                // row sends position 2 with type 0.
                Router.newIntent(TeethBaiKeActivity.this).to(WebActivity.class)
                        .putInt("type", 0)
                        .putInt("position", position)
                        .launch();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_teeth_baike;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * 关闭页面
     */
    @OnClick(R.id.top_bar_iv_return)
    public void close() {
        finish();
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
