/*
 * Shows the signed-in user's profile page: name, avatar, app links and sign-out. On each start it
 * reads the login flag and the stored UserBean, and shows the user name, or the phone number when
 * there is no name. The avatar comes from a local file path that SPUtils keeps under the user's
 * uid. When that path is missing, the avatar is downloaded once, written to external storage, and
 * its path is saved so later starts load the file directly. Sign-out clears the login flags, the
 * stored user, group and product tables and the BLE connections, then returns to login.
 */
package com.valdemex.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.mvp.XFragment;
import cn.droidlover.xdroidmvp.router.Router;

import com.bumptech.glide.Glide;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.GroupBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ble.BleManager;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.IResponseHandler;
import com.valdemex.android.ui.activity.VersionAndSaleActivity;
import com.valdemex.android.ui.activity.WebActivity;
import com.valdemex.android.ui.activity.device.SearchDeviceActivity;
import com.valdemex.android.ui.activity.group.ProductManagerActivity;
import com.valdemex.android.ui.activity.user.LoginActivity;
import com.valdemex.android.ui.activity.user.QuestionFeedBackActivity;
import com.valdemex.android.ui.activity.user.UserInfoActivity;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.jessyan.autosize.internal.CancelAdapt;

import okhttp3.Response;

import org.litepal.LitePal;

/**
 * 首页：我的
 */
public class MeFragment extends XFragment implements CancelAdapt {

    public static final String TAG = "MeFragment";
    @BindView(R.id.top_bar_iv_return)
    ImageView mIvReturn;
    @BindView(R.id.me_civ_avatar)
    CircleImageView mIvAvatar;
    @BindView(R.id.me_tv_name)
    TextView mTvName;
    @BindView(R.id.me_tv_app_version)
    TextView mTvAppVersion;
    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    /**
     * Shared client from the application, so requests tagged with this fragment sit alongside the
     * app's other requests.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    /**
     * Set only in onStart and only while logged in; otherwise it keeps its earlier value, which is
     * null on a new instance.
     */
    private UserBean mUserBean;

    @Override
    public void onStart() {
        super.onStart();
        boolean isLogin = SPUtils.getInstance().getBoolean("user_status");
        if (isLogin) {
            mUserBean = LitePal.findFirst(UserBean.class);
        }
        // With no stored user there is nothing to show, so the name and avatar views keep their
        // layout defaults.
        if (mUserBean == null) {
            return;
        }
        String userIcon = mUserBean.getIcon();
        String userName = mUserBean.getUsername();
        String userTel = mUserBean.getTel();
        String token = mUserBean.getToken();
        if (!Kits.Empty.check(userName)) {
            mTvName.setText(userName);
        } else {
            mTvName.setText(userTel);
        }
        if (!Kits.Empty.check(userIcon)) {
            // The key is the uid itself, which is the key bytesToImageFile writes, so an empty
            // result means no avatar file has been saved yet.
            String filePath = SPUtils.getInstance().getString(mUserBean.getUid());
            if (Kits.Empty.check(filePath)) {
                // A download needs the stored token, so it is tried only while the login flag is
                // set.
                if (isLogin) {
                    downloadUserAvatar(userIcon, token);
                }
            } else {
                //加载头像
                Glide.with(context).load(filePath).into(mIvAvatar);
            }

        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData(Bundle savedInstanceState) {
        // This is a top-level tab, so the shared top bar hides its back arrow.
        mIvReturn.setVisibility(View.GONE);
        mTvTitle.setText("我的");
    }


    /**
     * 下载用户头像
     *
     * @param icon  头像路径
     * @param token token
     */
    private void downloadUserAvatar(String icon, String token) {
        showLoading();
        // The tag lets requests from this fragment be found and cancelled as a group; the server
        // gets the icon path as the "filePath" query parameter and answers with the raw image
        // bytes.
        mOkHttp.get()
                .tag(this)
                .addHeader("X-user-token", token)
                .url(ApiConstant.DOWNLOAD_FILE)
                .addParam("filePath", icon)
                .enqueue(new IResponseHandler() {
                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }

                    @Override
                    public void onSuccess(Response response) {
                        hideLoading();
                        try {
                            byte[] bytes = response.body().bytes();
                            // The file is written before the UI update, because the Runnable below
                            // reads its path back from SPUtils rather than from a local variable.
                            bytesToImageFile(bytes, mUserBean.getUid());
                            // A fragment that has left its activity keeps the file for the next
                            // visit but has no avatar view to fill.
                            if (getActivity() == null) {
                                return;
                            }
                            // The Glide load runs through runOnUiThread because it sets an
                            // ImageView.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String filePath = SPUtils.getInstance().getString(mUserBean.getUid());
                                    Glide.with(context).load(filePath).into(mIvAvatar);
                                }
                            });
                        } catch (IOException e) {
                            // A failed read of the response body leaves no saved path, so the next
                            // onStart tries the download again.
                            e.printStackTrace();
                            ToastUtils.getInstance(context).showToast("获取头像失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        hideLoading();
                        ToastUtils.getInstance(context).showToast("获取头像失败");
                    }
                });


    }


    private void bytesToImageFile(byte[] bytes, String fileName) {
        try {
            // The file is <external storage root>/<uid>.png. For example, uid "42" gives
            // ".../42.png", and that path becomes the SPUtils value for key "42".
            // The entry is stored only once the whole file is written, so a failed write leaves
            // no entry and the next onStart downloads the avatar again.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png");
            // try-with-resources closes the stream even when write or flush throws, and the
            // exception then goes to the outer catch before the path is stored.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes, 0, bytes.length);
                fos.flush();
            }
            SPUtils.getInstance().put(fileName, file.getPath());
        } catch (Exception e) {
            // Every failure is only logged, so callers can't tell whether the file was written.
            e.printStackTrace();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public Object newP() {
        // There is no presenter; the fragment makes its calls itself.
        return null;
    }


    @OnClick({R.id.me_civ_avatar, R.id.me_tv_personal_info,
            R.id.me_tv_my_points, R.id.me_tv_points_mall,
            R.id.me_rl_product_manager, R.id.me_rl_device_manager,
            R.id.me_rl_use_help, R.id.me_rl_about_us, R.id.me_rl_app_update,
            R.id.me_rl_question_feedback, R.id.me_btn_exit_login})
    public void click(View view) {
        switch (view.getId()) {
            // Tapping the avatar and tapping the personal-info row open the same screen.
            case R.id.me_civ_avatar:
                //修改头像
                Router.newIntent(getActivity()).to(UserInfoActivity.class).launch();
                break;
            case R.id.me_tv_personal_info:
                //个人信息
                Router.newIntent(getActivity()).to(UserInfoActivity.class).launch();
                break;
            case R.id.me_tv_my_points:
                //我的积分
                Toast.makeText(context, "敬请期待~~~", Toast.LENGTH_SHORT).show();

                break;
            case R.id.me_tv_points_mall:
                //积分商城
                Toast.makeText(context, "敬请期待~~~", Toast.LENGTH_SHORT).show();
                break;

            case R.id.me_rl_product_manager:
                //我的设备
                Router.newIntent(getActivity()).to(ProductManagerActivity.class).launch();
                // Here the host activity finishes after the launch, unlike in the other branches,
                // so going back from the product list does not return to this page.
                context.finish();
                break;
            case R.id.me_rl_device_manager:
                //添加设备
                Router.newIntent(getActivity()).to(SearchDeviceActivity.class).launch();
                break;
            case R.id.me_rl_use_help:
                //使用说明
                Router.newIntent(getActivity()).to(WebActivity.class).putInt("type", 3).launch();
                break;
            case R.id.me_rl_about_us:
                //关于我们
                Router.newIntent(getActivity()).to(WebActivity.class).putInt("type", 1).launch();
                break;
            case R.id.me_rl_app_update:
                //检查版本更新
                Router.newIntent(context).to(VersionAndSaleActivity.class).launch();
                break;
            case R.id.me_rl_question_feedback:
                //问题反馈
                Router.newIntent(getActivity()).to(QuestionFeedBackActivity.class).launch();
                break;
            case R.id.me_btn_exit_login:
                //退出登录
                exitLogin();
                break;
            default:
                break;
        }
    }


    private void exitLogin() {
        // The positive button does all the work; the negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确定要退出登录吗?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The login flag is cleared first, so a later onStart no longer reloads a user,
                // and the three table deletes remove the cached account data.
                SPUtils.getInstance().put("user_status", false);
                SPUtils.getInstance().put("SP_KEY_IS_CONTAIN_GUGONG", false);
                LitePal.deleteAll(UserBean.class);
                LitePal.deleteAll(GroupBean.class);
                LitePal.deleteAll(ProductInfoBean.class);
                // Connections are dropped before the manager is destroyed, while it still holds
                // them.
                BleManager.getInstance().disconnectAllDevice();
                BleManager.getInstance().destroy();
                Router.newIntent(getActivity()).to(LoginActivity.class).launch();
                dialog.dismiss();
                // Finishing the host after launching login keeps signed-out users from going back
                // to the signed-in screens.
                getActivity().finish();
            }
        }).create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here is paired with onPageEnd in onPause under the same TAG, so each visible
        // period counts as one page view.
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
