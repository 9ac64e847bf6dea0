/*
 * Shows the mall's advert list from the server and opens the tapped entry's link in a web screen.
 * initData sets the title, reads the stored user's token from LitePal and starts the request. On
 * success the returned list is stored in mData and also backs the AdvertListAdapter, so a tapped
 * position maps directly to an entry. Network failures show a toast, and non-200 statuses go to
 * NetErrorConstant. Page start and end are reported to Umeng analytics on resume and pause.
 */
package com.valdemex.android.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xdroidmvp.router.Router;

import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.AdvertBean;
import com.valdemex.android.bean.CommonListResult;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.ui.activity.WebActivity;
import com.valdemex.android.ui.adapter.AdvertListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.litepal.LitePal;

public class MallFragment extends XFragment implements AdapterView.OnItemClickListener, CancelAdapt {

    private static final String TAG = "MallFragment";

    @BindView(R.id.mall_listView)
    ListView mListView;

    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;

    @BindView(R.id.top_bar_iv_return)
    ImageView mIvClose;

    private List<AdvertBean> mData;

    /**
     * Shared client taken from the application object at construction time.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();

    @Override
    public void initData(Bundle savedInstanceState) {
        mTvTitle.setText("商城");
        mIvClose.setVisibility(View.GONE);
        mListView.setOnItemClickListener(this);
        // The token in the first stored user row authorises the request, so a saved user is
        // required here.
        UserBean bean = LitePal.findFirst(UserBean.class);
        getAdvertListData(bean.getToken());
    }

    private void getAdvertListData(String token) {
        // Hidden again in both the success and failure callbacks.
        showLoading();
        // Same endpoint as the advert screen, with the suffix 2 appended instead of 1.
        mOkHttp.get()
                .tag(this)
                .addHeader("X-user-token", token)
                .url(ApiConstant.GET_ADVERT_LIST + "2")
                .enqueue(new GsonResponseHandler<CommonListResult<AdvertBean>>() {
                    @Override
                    public void onSuccess(int statusCode, CommonListResult<AdvertBean> response) {
                        hideLoading();
                        // Only a body status of 200 fills the list. Other statuses go to common
                        // handling, and null data leaves the view untouched.
                        if (response.getStatus() == 200) {
                            if (response.getData() != null) {
                                mData = response.getData();
                                initListView(mData);
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        hideLoading();
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initListView(List<AdvertBean> data) {
        AdvertListAdapter adapter = new AdvertListAdapter(getActivity(), data);
        mListView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mall;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is valid for mData because the adapter wraps this exact list. Entries
        // without a URL ignore the tap; the others open WebActivity titled with the memo.
        AdvertBean bean = mData.get(position);
        if (bean.getUrl() != null) {
            Router.newIntent(getActivity())
                    .to(WebActivity.class)
                    .putInt("type", 2)
                    .putString("url", bean.getUrl())
                    .putString("title", bean.getMemo())
                    .launch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible span is recorded under TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
