/*
 * Shows the installed version name and, when the version text is tapped, checks for an update
 * through PgyUpdateManager. An available update opens a confirmation dialog. Confirming clears the
 * stored user_status flag and three LitePal tables, shuts down BleManager, starts the APK download
 * and shows a horizontal progress dialog. The download listener registered in versionUpdate() then
 * drives that dialog: progress values move it, and success or failure dismisses it, with success
 * handing the file to PgyUpdateManager.installApk. Umeng page statistics follow onResume and
 * onPause.
 */
package com.valdemex.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.pgyersdk.update.DownloadFileListener;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.pgyersdk.update.javabean.AppBean;
import com.valdemex.android.R;
import com.valdemex.android.bean.GroupBean;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.ble.BleManager;
import com.valdemex.android.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import me.jessyan.autosize.internal.CancelAdapt;

import org.litepal.LitePal;

public class VersionAndSaleActivity extends XActivity implements CancelAdapt {

  @BindView(R.id.top_bar_tv_title)
  TextView mTvTitle;
  @BindView(R.id.version_sale_tv_version)
  TextView mTvVersion;
  /**
   * Created only when the user confirms a download; all three download callbacks dereference it.
   */
  private ProgressDialog mDialog;

  @SuppressLint("SetTextI18n")
  @Override
  public void initData(Bundle savedInstanceState) {

    mTvTitle.setText("软件及售后");

    // The version name comes from the package info through Kits and gets a "v" prefix, so 1.2.0 is
    // shown as v1.2.0.
    String versionName = Kits.Package.getVersionName(context);
    mTvVersion.setText("v" + versionName);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_version_sale;
  }

  @Override
  public Object newP() {
    return null;
  }

  /**
   * Both the back arrow and the version text route here, and the view id picks the action.
   */
  @OnClick({R.id.top_bar_iv_return,
      R.id.version_sale_tv_version})
  public void click(View view) {
    switch (view.getId()) {
      case R.id.version_sale_tv_version:
        versionUpdate();
        break;
      case R.id.top_bar_iv_return:
        finish();
        break;
    }
  }


  private void versionUpdate() {
    // The update is not forced, no retry prompt follows a failure, and older local APKs are kept.
    // register() at the end of the chain starts the check with these settings and listeners.
    new PgyUpdateManager.Builder().setForced(false)                //设置是否强制更新
        .setUserCanRetry(false)         //失败后是否提示重新下载
        .setDeleteHistroyApk(false)     // 检查更新前是否删除本地历史 Apk
        .setUpdateManagerListener(new UpdateManagerListener() {
          @Override
          public void onNoUpdateAvailable() {
            //没有更新是回调此方法
            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onUpdateAvailable(AppBean appBean) {

            //有更新时回调此方法
            isVersionUpdate(appBean);

          }

          @Override
          public void checkUpdateFailed(Exception e) {
            //检查更新失败
            Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
          }
        }).setDownloadFileListener(new DownloadFileListener() {
      @Override
      public void downloadFailed() {
        //下载失败
        mDialog.dismiss();
        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void downloadSuccessful(Uri uri) {
        mDialog.dismiss();
        PgyUpdateManager.installApk(uri);  // 使用蒲公英提供的安装方法提示用户 安装apk
      }

      @Override
      public void onProgressUpdate(Integer... integers) {
        // Only the first varargs value is used as the progress.
        mDialog.setProgress(integers[0]);
      }
    }).register();

  }

  /**
   * The message lists the new version name and release note; cancelling only closes the dialog.
   */
  private void isVersionUpdate(final AppBean appBean) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage("最新版本:v" + appBean.getVersionName() + "\n更新内容：\n" + appBean.getReleaseNote());
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        //下载最新app
        SPUtils.getInstance().put("user_status", false);
        LitePal.deleteAll(UserBean.class);
        LitePal.deleteAll(GroupBean.class);
        LitePal.deleteAll(ProductInfoBean.class);
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        dialog.dismiss();
        PgyUpdateManager.downLoadApk(appBean.getDownloadURL());
        // The progress dialog is built right after the download request. setCancelable(false)
        // keeps the back key from closing it while the download listener still updates and
        // dismisses it.
        mDialog = new ProgressDialog(context);
        mDialog.setMessage("下载中...");
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置风格为水平进度条
        mDialog.setCancelable(false);//设置进度条是否可以按退回键取消
        mDialog.show();
      }
    });
    builder.create().show();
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
