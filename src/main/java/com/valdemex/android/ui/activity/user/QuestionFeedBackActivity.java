/*
 * Builds a feedback screen where the user types a suggestion, optional contact text and up to
 * three images, then posts them to the server. initData reads the login flag and stored UserBean,
 * then sets up a three-column grid whose adapter shares the imgPaths list; header and footer views
 * hold the text fields and the confirm button. After each change addEmptyImg keeps a trailing
 * empty placeholder while fewer than three images are chosen. On confirm, chosen images are first
 * batch-uploaded and the returned data is added as "pics" before postUserSuggestion sends the
 * JSON; with no images the JSON is posted directly.
 */
package com.valdemex.android.ui.activity.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.mvp.XActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.ForgetPwBean;
import com.valdemex.android.bean.ResponseBatchUpLoad;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.ui.adapter.FeedBackImgAdapter;
import com.valdemex.android.utils.PreviewUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.ToastUtils;
import com.valdemex.android.utils.XMediaSelectorUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receives EasyPermissions results, but both callbacks are empty, so after a grant the user has to
 * tap the tile again.
 */
public class QuestionFeedBackActivity extends XActivity implements EasyPermissions.PermissionCallbacks {
    @BindView(R.id.rv_img)
    RecyclerView rv_img;

    @BindView(R.id.top_bar_tv_title)
    TextView top_bar_tv_title;
    @BindView(R.id.top_bar_iv_return)
    ImageView top_bar_iv_return;

    /**
     * Same list instance the adapter displays; holds the chosen media plus a trailing placeholder
     * whose path and compress path are both empty.
     */
    private ArrayList<LocalMedia> imgPaths = new ArrayList<>();
    private FeedBackImgAdapter adapter;
    /**
     * Matched in onActivityResult to recognise the image selector's result.
     */
    private final int request_code_img = 1;

    private Button bt_confirm;
    private EditText et_content, et_contact;
    private String mUserId;
    private String mToken;
    /**
     * Read from the "user_status" preference; when false, mUserId and mToken stay null.
     */
    private boolean mIsLogin;
    private UserBean mUserBean;
    /**
     * Fetched from the application when the activity is constructed, so the application instance
     * must already exist.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_feedback;
    }

    @Override
    public Object newP() {
        // No presenter; the network calls are made directly in this activity.
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        top_bar_tv_title.setText("意见反馈");
        top_bar_iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first stored UserBean supplies the token header and userId field, and is loaded only
        // when logged in.
        mIsLogin = SPUtils.getInstance().getBoolean("user_status");
        if (mIsLogin) {
            mUserBean = LitePal.findFirst(UserBean.class);
            mToken = mUserBean.getToken();
            mUserId = mUserBean.getUid();
        }

        // Three columns match the three-image limit passed to the selector.
        rv_img.setLayoutManager(new GridLayoutManager(this, 3));

        // Runs before the adapter is built so the grid starts with one placeholder tile.
        addEmptyImg();

        adapter = new FeedBackImgAdapter(R.layout.item_feedback_img, imgPaths);
        View header = View.inflate(this, R.layout.item_feedback_header, null);
        et_content = header.findViewById(R.id.et_content);
        View footer = View.inflate(this, R.layout.item_feedback_footer, null);
        et_contact = footer.findViewById(R.id.et_contact);
        bt_confirm = footer.findViewById(R.id.bt_confirm);
        // The header and footer wrap the image tiles, so the text fields scroll together with the
        // grid.
        adapter.addHeaderView(header);
        adapter.addFooterView(footer);
        rv_img.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (EasyPermissions.hasPermissions(QuestionFeedBackActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // An entry with either path is a chosen image and opens the preview; the
                    // placeholder opens the selector instead.
                    LocalMedia localMedia = imgPaths.get(position);
                    if (!TextUtils.isEmpty(localMedia.getPath()) || !TextUtils.isEmpty(localMedia.getCompressPath())) {
                        showChoosedImg(position);
                    } else {
                        // Drops the tapped placeholder from a clone so the selector gets only the
                        // chosen images as preselected; e.g. tapping index 2 of [a, b,
                        // placeholder] passes [a, b].
                        ArrayList<LocalMedia> newMedias = (ArrayList<LocalMedia>) imgPaths.clone();
                        newMedias.remove(position);
                        showImgFileChoose(newMedias);
                    }
                } else {
                    // Asks for storage permission instead; nothing is retried when it is granted.
                    EasyPermissions.requestPermissions(QuestionFeedBackActivity.this, "必要权限", 0x00, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Removes the tapped entry, then addEmptyImg restores a placeholder when needed;
                // e.g. [a, b, c] minus index 1 gives [a, c], whose last entry has a path, so it
                // becomes [a, c, placeholder].
                if (QuestionFeedBackActivity.this.imgPaths != null && QuestionFeedBackActivity.this.imgPaths.size() >= position) {
                    QuestionFeedBackActivity.this.imgPaths.remove(position);
                    addEmptyImg();
                    adapter.replaceData(QuestionFeedBackActivity.this.imgPaths);
                }
            }
        });

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the suggestion text is required; the contact field may be empty.
                if (TextUtils.isEmpty(et_content.getText().toString())) {
                    ToastUtils.getInstance(getApplicationContext()).showToast("请输入您的宝贵意见和建议");
                } else {
                    // The loading indicator stays until a callback below, or postUserSuggestion,
                    // calls hideLoading on its path.
                    showLoading();
                    // A lone entry can only be the placeholder, so a size above one means at least
                    // one chosen image.
                    if (imgPaths.size() > 1) {
                        List<String> filePaths = new ArrayList<>();
                        for (LocalMedia localMedia : imgPaths) {
                            // Skips the placeholder and prefers the compressed file; e.g. [a with
                            // compressed path, b with original only, placeholder] sends two paths.
                            if (!TextUtils.isEmpty(localMedia.getPath()) || !TextUtils.isEmpty(localMedia.getCompressPath())) {
                                filePaths.add(TextUtils.isEmpty(localMedia.getCompressPath()) ? localMedia.getPath() : localMedia.getCompressPath());
                            }
                        }
                        // Sends all files in one multipart request under "files", with type
                        // "suggestion" and the user token header.
                        mOkHttp.upload().tag(this)
                                .addHeader("X-user-token", mToken)
                                .url(ApiConstant.BATCH_UPLOAD_FILE)
                                .addFile("files", filePaths)
                                .addParam("type", "suggestion")
                                .enqueue(new GsonResponseHandler<ResponseBatchUpLoad>() {
                                    @Override
                                    public void onFailure(int statusCode, String error_msg) {
                                        hideLoading();
                                        Toast.makeText(context,
                                                R.string.net_error,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, ResponseBatchUpLoad response) {
                                        // Status arrives as a string here; any value other than
                                        // "200" is parsed to an int for NetErrorConstant.
                                        if ("200".equals(response.getStatus())) {
                                            if (response.getData() != null) {
                                                JSONObject object = getFeedbackJSON();
                                                try {
                                                    // The returned data is stored as the string form of
                                                    // a JSONArray, so "pics" holds a JSON string rather
                                                    // than an array.
                                                    object.put("pics", new JSONArray(response.getData()).toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Loading is hidden later by postUserSuggestion's
                                                // callbacks.
                                                postUserSuggestion(object);
                                            } else {
                                                hideLoading();
                                                ToastUtils.getInstance(context).showToast("提交失败");
                                            }
                                        } else {
                                            hideLoading();
                                            NetErrorConstant.netStatusHandle(context,Integer.parseInt(response.getStatus()));
                                        }
                                    }
                                });
                    } else {
                        JSONObject object = getFeedbackJSON();
                        postUserSuggestion(object);
                    }
                }
            }
        });
    }

    /**
     * Collects the form text, userId and device details; a JSONException is only logged and the
     * partly filled object is still returned, and a null userId leaves that key out.
     */
    private JSONObject getFeedbackJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", mUserId);
            object.put("text", et_content.getText().toString());
            object.put("contact", et_contact.getText().toString());
            object.put("os", "android");
            // Brand, product and model joined with hyphens into one string.
            object.put("phoneType", Build.BRAND + "-" + Build.PRODUCT + "-" + Build.MODEL);
            object.put("osVersion", Build.VERSION.RELEASE);
            object.put("appVersion", Kits.Package.getVersionName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Posts the JSON body; status 200 with data 1 counts as accepted and closes the screen, other
     * data shows a failure toast, and other statuses go to NetErrorConstant.
     */
    private void postUserSuggestion(JSONObject jsonObject) {
        mOkHttp.post().tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.USER_SUGGESTION_UPLOAD)
                .jsonParams(jsonObject.toString())
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        if (response.getStatus() == 200) {
                            if (response.getData() == 1) {
                                ToastUtils.getInstance(context).showToast("感谢您的建议或意见");
                                finish();
                            } else {
                                ToastUtils.getInstance(context).showToast("提交失败");
                            }
                        } else {
                            NetErrorConstant.netStatusHandle(context,response.getStatus());
                        }
                        // Runs on every success branch, after the toast, including the one that
                        // has already called finish.
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(context,
                                R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
    }

    /**
     * The preview gets the whole list, placeholder included, and opens at the tapped index.
     */
    private void showChoosedImg(int position) {
        PreviewUtils.openPreviewActForUrl(QuestionFeedBackActivity.this, imgPaths, position);
    }

    /**
     * Passes the preselected images, a maximum of three, and the request code checked in
     * onActivityResult.
     */
    private void showImgFileChoose(List<LocalMedia> path) {
        XMediaSelectorUtils.showSelectorOnlyPic(QuestionFeedBackActivity.this, path, 3, request_code_img, 1);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    private void addEmptyImg() {
        // Appends a placeholder to an empty list, or to one or two entries when the last has a
        // compressed or an original path; at three no placeholder is added.
        if (imgPaths.size() > 0 && imgPaths.size() < 3) {
            LocalMedia localMedia = imgPaths.get(imgPaths.size() - 1);
            if (!TextUtils.isEmpty(localMedia.getCompressPath()) || !TextUtils.isEmpty(localMedia.getPath())) {
                imgPaths.add(new LocalMedia());
            }
        } else if (imgPaths.size() == 0) {
            imgPaths.add(new LocalMedia());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled selections, other request codes and empty results leave the list unchanged.
        if (requestCode == request_code_img && resultCode == Activity.RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                // The list is replaced rather than appended to, so the selector's result becomes
                // the whole image set before a placeholder is re-added.
                imgPaths.clear();
                imgPaths.addAll(selectList);
                addEmptyImg();
                // Refreshes the grid from the updated shared list.
                adapter.replaceData(imgPaths);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
