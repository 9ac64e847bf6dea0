/*
 * Shows a grid of seven product categories, each a label with an icon, and hands the index of the
 * tapped one back to the calling screen. initData sets the title and then builds the grid, whose
 * click listener puts the index in the result, sets RESULT_OK and finishes. Leaving through the
 * return icon finishes without calling setResult, so the caller gets Android's default
 * RESULT_CANCELED. Resume and pause are reported to MobclickAgent.
 */
package com.valdemex.android.ui.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.valdemex.android.R;
import com.valdemex.android.bean.TextIcon;
import com.valdemex.android.ui.adapter.SelectProductTypeGridAdapter;
import com.valdemex.android.ui.widget.CustomGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 选择产品类型
 */
public class SelectProductTypeActivity extends XActivity implements CancelAdapt {

    private static final String TAG = "SelectProduct";

    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    @BindView(R.id.select_product_type_gridView)
    CustomGridView mGridView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_product_type;
    }

    @Override
    public Object newP() {
        // No presenter is created; all of this screen's logic lives in the activity itself.
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mTvTitle.setText("产品系图标");

        initGridView();
    }

    private void initGridView() {

        // The grid shows entries in list order, and the index sent back is the index into this
        // list, so reordering or inserting entries changes what every returned number means;
        // tapping the third cell, for example, returns 2.
        List<TextIcon> textIconList = new ArrayList<>();

        textIconList.add(new TextIcon("口腔护理", R.drawable.select_product_type_icon_01));
        textIconList.add(new TextIcon("理容护理", R.drawable.select_product_type_icon_02));
        textIconList.add(new TextIcon("美容护理", R.drawable.select_product_type_icon_03));
        textIconList.add(new TextIcon("美发护理", R.drawable.select_product_type_icon_04));
        textIconList.add(new TextIcon("个人用品", R.drawable.select_product_type_icon_05));
        textIconList.add(new TextIcon("家庭用品", R.drawable.select_product_type_icon_06));
        textIconList.add(new TextIcon("生活护理", R.drawable.select_product_type_icon_07));

        SelectProductTypeGridAdapter adapter = new SelectProductTypeGridAdapter(textIconList);
        mGridView.setAdapter(adapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The caller reads the zero-based index under the key "position".
                intent.putExtra("position", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @OnClick(R.id.top_bar_iv_return)
    public void close() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics session covers only the time the
        // screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
