/*
 * Shows and edits the signed-in user's profile (name, sex, birthday, province/city/county address
 * and avatar), reading the stored user record from the local LitePal database and updating that
 * record only after the server accepts a change. On start, initData loads the record when the
 * saved login flag is set, fills the views, and asks the Handler to start one background thread
 * that parses the bundled province JSON into three nested picker lists. The address picker stays
 * unavailable until that thread reports success. Pickers and the name field only change the views;
 * the submit button reads the views back, maps them to a JSON body and sends a PATCH. The avatar
 * flow goes through a TakePhoto proxy for capture, crop, compression and permission checks,
 * uploads the compressed image, then PATCHes the returned icon path, while the image's local file
 * path is cached in SPUtils under the user id so later visits can skip the download.
 */
package com.valdemex.android.ui.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xdroidmvp.kit.Kits;
import cn.droidlover.xdroidmvp.mvp.XActivity;
import cn.droidlover.xdroidmvp.router.Router;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.valdemex.android.R;
import com.valdemex.android.ValdemexApp;
import com.valdemex.android.api.ApiConstant;
import com.valdemex.android.bean.AddressJsonBean;
import com.valdemex.android.bean.ForgetPwBean;
import com.valdemex.android.bean.UploadAvatarBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.common.NetErrorConstant;
import com.valdemex.android.net.MyOkHttp;
import com.valdemex.android.net.response.GsonResponseHandler;
import com.valdemex.android.net.response.IResponseHandler;
import com.valdemex.android.utils.DateUtils;
import com.valdemex.android.utils.JsonUtils;
import com.valdemex.android.utils.SPUtils;
import com.valdemex.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class UserInfoActivity extends XActivity implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener, CancelAdapt {


    /**
     * Views are bound by ButterKnife from the layout returned by getLayoutId; the submit handler
     * reads the sex, birthday and address text back from these views, so their displayed text is
     * the only record of what the user picked.
     */
    @BindView(R.id.user_info_tv_tel)
    TextView mTvTel;
    @BindView(R.id.user_info_civ_avatar)
    CircleImageView mIvAvatar;
    @BindView(R.id.user_info_tv_sex)
    TextView mTvSex;
    @BindView(R.id.user_info_tv_birthday)
    TextView mTvBirthday;
    @BindView(R.id.user_info_tv_address)
    TextView mTvAddress;
    @BindView(R.id.user_info_et_name)
    EditText mEtName;
    @BindView(R.id.top_bar_tv_title)
    TextView mTvTitle;
    @BindView(R.id.top_bar_tv_right)
    TextView mTvSubmit;

    /**
     * Created anew on each avatar tap and dismissed by hideDialog after the user picks camera,
     * gallery or cancel.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Set up in onCreate through getTakePhoto; onClick uses this field directly, so it must be
     * non-null before any dialog button is clicked.
     */
    private TakePhoto mTakePhoto;
    /**
     * Held only while a permission request is pending (invoke returned WAIT), so
     * onRequestPermissionsResult can resume that same photo call.
     */
    private InvokeParam mInvokeParam;
    private static final String TAG = "UserInfoActivity";
    /**
     * Taken from the application singleton when the activity is constructed; every request is
     * tagged with this activity so onDestroy can cancel them together.
     */
    private MyOkHttp mOkHttp = ValdemexApp.getInstance().getMyOkHttp();
    /**
     * Read once in initData; when false, mUserBean, mToken and mUserId stay null and the submit
     * button does nothing.
     */
    private boolean mIsLogin;
    private String mToken;
    private String mUserId;
    private UserBean mUserBean;
    /**
     * The mModify fields hold values already sent to the server; they are copied into mUserBean
     * only in the success branch of updateUserInfo.
     */
    private String mModifyName;
    private int mModifySex;
    private String mModifyBirthday;
    private String mModifyAvatarPath;
    private String mModifyAddress;
    /**
     * Index 0 is male and 1 is female; the picker's first-column index is used directly to read
     * this list, so the order must match the display labels.
     */
    private List<String> optionsSex = new ArrayList<>();
    /**
     * The three lists are parallel: optionsCity.get(p) holds the cities of province p, and
     * optionsCounty.get(p).get(c) holds the counties of city c in province p.
     */
    private ArrayList<AddressJsonBean> optionsProvince = new ArrayList<>();//省
    private ArrayList<ArrayList<String>> optionsCity = new ArrayList<>();//市
    private ArrayList<ArrayList<ArrayList<String>>> optionsCounty = new ArrayList<>();//县（区）
    /**
     * Guards against starting the parsing thread more than once if MSG_LOAD_DATA is sent again.
     */
    private Thread thread;
    /**
     * Set to true on the main thread by the Handler once parsing has finished; the address click
     * checks it before opening the picker.
     */
    private boolean isLoaded = false;

    /**
     * Message codes understood by mHandler: start parsing, parsing finished, parsing failed.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    private String mName;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Creates the TakePhoto proxy and hands it the saved state before the base class setup
        // runs, so mTakePhoto is ready for later clicks and for activity results after a restart.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        mTvTitle.setText("个人信息");
        mTvSubmit.setVisibility(View.VISIBLE);
        mTvSubmit.setText("提交");
        // The profile is only filled in when this saved flag is true; the first LitePal UserBean
        // row is treated as the current user.
        mIsLogin = SPUtils.getInstance().getBoolean("user_status");
        if (mIsLogin) {
            mUserBean = LitePal.findFirst(UserBean.class);
            mToken = mUserBean.getToken();
            mUserId = mUserBean.getUid();
            initView();
        }
        optionsSex.add("男");
        optionsSex.add("女");
        // Parsing the address file is always started here, whether or not the user is logged in;
        // the Handler moves it to a worker thread.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    /**
     * 初始化数据
     */
    private void initView() {
        // Fills each view only when the stored value is non-empty, so layout placeholders stay
        // visible for missing fields.
        if (!Kits.Empty.check(mUserBean.getAddress())) {
            mTvAddress.setText(mUserBean.getAddress());
        }
        // With no username the phone number is shown as the name, and submitting unchanged would
        // then send the phone number as the username.
        if (Kits.Empty.check(mUserBean.getUsername())) {
            mEtName.setText(mUserBean.getTel());
        } else {
            mEtName.setText(mUserBean.getUsername());
        }
        mTvTel.setText(mUserBean.getTel());
        if (!Kits.Empty.check(mUserBean.getBirth())) {
            mTvBirthday.setText(mUserBean.getBirth());
        }
        // Sex is stored as 1 for male and 2 for female, the same codes the submit handler
        // produces; any other value leaves the view untouched.
        if (mUserBean.getSex() == 1) {
            mTvSex.setText("男");
        } else if (mUserBean.getSex() == 2) {
            mTvSex.setText("女");
        }

        // Avatar source order: default drawable when the server has no icon, else the local file
        // path cached under the user id, else a download from the server.
        if (Kits.Empty.check(mUserBean.getIcon())) {
            Glide.with(context).load(R.drawable.ic_me_avatar_default).into(mIvAvatar);
        } else {
            String filePath = SPUtils.getInstance().getString(mUserId);
            if (Kits.Empty.check(filePath)) {
                downloadAvatar(mUserBean.getIcon());
            } else {
                Glide.with(context).load(filePath).into(mIvAvatar);
            }
        }
    }

    /**
     * Fetches the avatar bytes with the user's token, saves them through bytesToImageFile, then
     * loads the cached path on the UI thread because the callback may not be on it.
     */
    private void downloadAvatar(String avatarPath) {
        mOkHttp.get()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.DOWNLOAD_FILE)
                .addParam("filePath", avatarPath)
                .enqueue(new IResponseHandler() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            // The whole image is read into memory before it is written out.
                            byte[] bytes = response.body().bytes();
                            bytesToImageFile(bytes, mUserBean.getUid());
                            UserInfoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the path back from SPUtils rather than building it, so
                                    // the image shown is whatever bytesToImageFile managed to
                                    // record for this uid.
                                    String filePath = SPUtils.getInstance().getString(mUserBean.getUid());
                                    Glide.with(context).load(filePath).into(mIvAvatar);
                                }
                            });

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Failure only shows a toast; the avatar view keeps its current image.
                        ToastUtils.getInstance(context).showToast("保存失败");
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }
                });
    }

    /**
     * Writes the bytes to a PNG named after fileName (the uid) at the external storage root; any
     * exception is printed and the SPUtils entry is left as it was.
     */
    private void bytesToImageFile(byte[] bytes, String fileName) {
        try {
            // 需要保存的图片路径（外部存储根目录下的 fileName.png）
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/"+ fileName + ".png");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes, 0, bytes.length);
                fos.flush();
            }
            // The key is the uid, the same key initView and postAvatarToServer use. So this path
            // replaces any earlier cached avatar for this user, once the file is written.
            SPUtils.getInstance().put(fileName, file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * One handler for all clickable rows and the top-bar buttons; the avatar dialog's own buttons
     * go to onClick instead.
     */
    @OnClick({R.id.user_info_civ_avatar, R.id.user_info_ll_sex, R.id.user_info_ll_birthday, R.id.user_info_ll_edit_user_pw, R.id.user_info_ll_address, R.id.top_bar_iv_return, R.id.top_bar_tv_right})
    public void userClick(View view) {
        switch (view.getId()) {
            case R.id.user_info_civ_avatar:
                showDialog();
                break;
            case R.id.user_info_ll_sex:
                //选择性别
                selectSex();
                break;
            case R.id.user_info_ll_birthday:
                //选择生日
                selectBirthday();
                break;
            case R.id.user_info_ll_edit_user_pw:
                //修改密码
                Router.newIntent(this)
                        .to(ForgetPwActivity.class)
                        .launch();
                break;
            case R.id.user_info_ll_address:
                //选择省市区
                if (isLoaded) {
                    showPickerView();
                } else {
                    Toast.makeText(this, "位置正在获取", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.top_bar_iv_return:
                finish();
                break;
            case R.id.top_bar_tv_right:
                //提交修改的个人信息
                if (mIsLogin) {
                    // The loading indicator is hidden inside updateUserInfo on both success and
                    // failure.
                    showLoading();

                    mModifyName = mEtName.getText().toString();
                    mModifyBirthday = mTvBirthday.getText().toString();
                    mModifyAddress = mTvAddress.getText().toString();
                    // A picked address is built as three names joined by spaces, so text without a
                    // space is taken as the placeholder and sent as null.
                    if (!mModifyAddress.contains(" ")) {
                        mModifyAddress = null;
                    }
                    // Likewise a birthday without a hyphen is taken as the placeholder and sent as
                    // null; this relies on the format produced by DateUtils.dateToString in
                    // selectBirthday containing a hyphen.
                    if (!mModifyBirthday.contains("-")) {
                        mModifyBirthday = null;
                    }
                    // Maps the displayed label back to the stored code: female gives 2, male gives
                    // 1, and anything else, such as an unset placeholder, gives 0.
                    String sex = mTvSex.getText().toString();
                    if ("女".equals(sex)) {
                        mModifySex = 2;
                    } else if ("男".equals(sex)) {
                        mModifySex = 1;
                    } else {
                        mModifySex = 0;
                    }

                    Log.d(TAG, "userClick: 性别：" + sex + mModifySex);

                    // Gson's JsonObject writes a null addProperty value as JSON null, so cleared
                    // address or birthday fields are still present in the body.
                    JsonObject jsonObject=new JsonObject();
                    jsonObject.addProperty("id",mUserId);
                    jsonObject.addProperty("username",mModifyName);
                    jsonObject.addProperty("address",mModifyAddress);
                    jsonObject.addProperty("sex",mModifySex);
                    jsonObject.addProperty("birth",mModifyBirthday);
                    updateUserInfo(jsonObject.toString(),false);

                }

                break;
            default:
                break;
        }
    }

    /**
     * Sends a PATCH with the JSON body; isAvatar chooses which fields are copied into the local
     * record on success. Success needs both status 200 and data equal to 1, after which the record
     * is saved through LitePal and the activity closes.
     */
    private void updateUserInfo(String json,boolean isAvatar) {

        mOkHttp.patch()
                .tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.USER_UPDATE)
                .jsonParams(json)
                .enqueue(new GsonResponseHandler<ForgetPwBean>() {
                    @Override
                    public void onSuccess(int statusCode, ForgetPwBean response) {
                        if (response.getStatus() == 200) {
                            if (response.getData() == 1) {
                                ToastUtils.getInstance(context).showToast("修改成功");
                                if (isAvatar){
                                    mUserBean.setIcon(mModifyAvatarPath);
                                    mUserBean.save();
                                }else {
                                    mUserBean.setUsername(mModifyName);
                                    mUserBean.setSex(mModifySex);
                                    mUserBean.setBirth(mModifyBirthday);
                                    mUserBean.setAddress(mModifyAddress);
                                    mUserBean.save();
                                }
                                finish();
                            } else {
                                ToastUtils.getInstance(context).showToast("修改失败");
                            }
                        } else {
                            // Non-200 statuses go to the shared error handler; the local record
                            // and the screen are not changed.
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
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
     * 选择性别
     */
    private void selectSex() {
        // Only the first picker column is used; its index selects male or female from optionsSex.
        OptionsPickerView pvSex = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mTvSex.setText(optionsSex.get(options1));
            }
        })
                .setTitleText("性别选择")
                .setSubCalSize(16)
                .setTitleSize(16)
                .setContentTextSize(16)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .build();

        pvSex.setPicker(optionsSex);//一级选择器
        pvSex.show();
    }

    /**
     * 位置选择器
     */
    private void showPickerView() {// 弹出位置选择器


        // Joins the three selected names with single spaces, the format the submit handler checks
        // for. For a city with no counties the third name is the empty string added in
        // initJsonData, so the text ends with a space.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String address = optionsProvince.get(options1).getPickerViewText() + " " +
                        optionsCity.get(options1).get(options2) +" "+
                        optionsCounty.get(options1).get(options2).get(options3);
                mTvAddress.setText(address);
            }
        })
                .setTitleText("位置选择")
                .setSubCalSize(16)
                .setTitleSize(16)
                .setContentTextSize(16)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .build();

        pvOptions.setPicker(optionsProvince, optionsCity, optionsCounty);//三级选择器
        pvOptions.show();
    }


    /**
     * 解析数据
     */
    private void initJsonData() {//解析数据

        // Runs on the worker thread started by the Handler; it fills the lists read by the picker,
        // and the picker is only opened after isLoaded is set.
        String JsonData = new JsonUtils().getAddressJson(UserInfoActivity.this, "province.json");//获取json文件数据

        // If parsing fails partway, the list holds the entries read so far and MSG_LOAD_FAILED has
        // already been posted.
        ArrayList<AddressJsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         */
        optionsProvince = jsonBean;

        /**
         * 添加城市数据
         */
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            // For each province, a list of city names and a matching list of per-city county lists
            // are built in the same order.
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表


                //无地区数据时添加空字符串，保证三级选项长度一致
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    // Example: a city whose area list is null or empty gets the single entry "",
                    // so the picker's third column shows one blank row instead of having no
                    // entries.
                    City_AreaList.add("");
                } else {

                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }


            /**
             * 添加城市数据
             */
            optionsCity.add(CityList);

            /**
             * 添加地区数据
             */
            optionsCounty.add(Province_AreaList);
        }

        // Posted to the main-thread Handler, which sets isLoaded there.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Parses the text as a JSON array and converts each element to an AddressJsonBean one at a
     * time with Gson.
     */
    private ArrayList<AddressJsonBean> parseData(String result) {//Gson 解析
        ArrayList<AddressJsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                AddressJsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), AddressJsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    /**
     * Created with no Looper argument while the activity is being constructed on the main thread,
     * so all messages, including those posted from the worker thread, are handled on the main
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // Only the first MSG_LOAD_DATA starts a thread; later ones are ignored while
                    // the thread field is set.
                    if (thread == null) {//如果已创建就不再重新创建子线程了

                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 写子线程中的操作,解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;

                case MSG_LOAD_FAILED:
                    Toast.makeText(UserInfoActivity.this, "获取位置失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity and drops pending Handler messages, so
        // their callbacks no longer run after the screen is gone.
        mOkHttp.cancel(this);
        if (mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 选择生日
     */
    private void selectBirthday() {
        //获取系统日期
        Date curDate = new Date(System.currentTimeMillis());
        // 年
        SimpleDateFormat formatter_year = new SimpleDateFormat("yyyy ");
        // Each format leaves a trailing space, which Double.parseDouble ignores; for example a
        // month string "07 " becomes 7.
        String year_str = formatter_year.format(curDate);
        int year_int = (int) Double.parseDouble(year_str);
        // 月
        SimpleDateFormat formatter_month = new SimpleDateFormat("MM ");
        String month_str = formatter_month.format(curDate);
        int month_int = (int) Double.parseDouble(month_str);
        // 日
        SimpleDateFormat formatter_day = new SimpleDateFormat("dd ");
        String day_str = formatter_day.format(curDate);
        int day_int = (int) Double.parseDouble(day_str);

        //时间选择器
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        // Calendar months count from zero, so the start month argument 0 means January.
        Calendar startDate = Calendar.getInstance();

        //开始日期为1900年1月1日
        startDate.set(1900, 0, 1);

        Calendar endDate = Calendar.getInstance();
        //结束日期为今天
        endDate.set(year_int, month_int - 1, day_int);
        // Only year, month and day columns are shown; the picked date is turned into text by
        // DateUtils.dateToString and only shown in the view until the user submits.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选中事件回调
                String s = DateUtils.dateToString(date);
                mTvBirthday.setText(s);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setSubCalSize(16)// 确定和取消文字大小
                .setDate(selectedDate)
                .setTitleSize(16)//标题文字大小
                .setTitleColor(Color.BLACK)// 标题文字颜色
                .setSubmitColor(Color.BLACK) // 确定按钮文字颜色
                .setCancelColor(Color.BLACK)//取消按钮文字颜色
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .build();
        pvTime.setTitleText("日期选择");
        pvTime.show();
    }

    /**
     * Builds the bottom sheet with camera, gallery and cancel entries, all routed to this
     * activity's onClick.
     */
    private void showDialog() {
        mBottomSheetDialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_avatar_layout, null);
        TextView camera = view.findViewById(R.id.dialog_avatar_tv_camera);
        TextView photo = view.findViewById(R.id.dialog_avatar_tv_photo);
        TextView cancel = view.findViewById(R.id.dialog_avatar_tv_cancel);
        camera.setOnClickListener(this);
        photo.setOnClickListener(this);
        cancel.setOnClickListener(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
    }

    private void hideDialog() {
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * Wraps TakePhotoImpl in a proxy built by TakePhotoInvocationHandler with this activity as the
     * InvokeListener, so photo calls pass through invoke for permission checks. The compression
     * setting is applied again on every call, with 160000 passed as the maximum size.
     */
    public TakePhoto getTakePhoto() {
        if (mTakePhoto == null) {
            mTakePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }

        mTakePhoto.onEnableCompress(new CompressConfig.Builder()
                .setMaxSize(160000)
                .create(), true);
        return mTakePhoto;
    }

    @Override
    public void onClick(View v) {
        // A new timestamp-named file in the external cache directory is prepared on every click,
        // though only the camera branch uses it.
        File file = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        Uri uri = Uri.fromFile(file);
        // The square crop edge is the shorter screen side; on a 1080 by 1920 display the crop
        // output is 1080 by 1080.
        int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        CropOptions cropOptions = new CropOptions.Builder()
                .setOutputX(size)
                .setOutputY(size)
                .setWithOwnCrop(false)
                .create();

        switch (v.getId()) {
            case R.id.dialog_avatar_tv_photo:
                //相册取图
                mTakePhoto.onPickFromGallery();
                hideDialog();
                break;

            case R.id.dialog_avatar_tv_camera:
                mTakePhoto.onPickFromCaptureWithCrop(uri, cropOptions);
                hideDialog();

                break;

            case R.id.dialog_avatar_tv_cancel:
                hideDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to TakePhoto first so a finished capture or crop reaches takeSuccess.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the raw grant results into a permission type and lets PermissionManager resume or
        // abandon the call saved in mInvokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, mInvokeParam, this);
    }

    @Override
    public void takeSuccess(TResult result) {


        // The activity result carries the compressed path when there is one, else the original
        // path, but the upload only starts when a compressed path exists.
        String compressPath = result.getImage().getCompressPath();
        Log.d(TAG, "takeSuccess:路径 " + result.getImage());
        setResult(Activity.RESULT_OK, new Intent().putExtra("data", compressPath != null ? compressPath : result.getImage().getOriginalPath()));
        if (compressPath != null) {
            File file = new File(compressPath);
            postAvatarToServer(file);
        }
        Log.d(TAG, "takeSuccess: " + compressPath);
    }


    /**
     * Uploads the image as multipart with type "icon". On success the server's returned path
     * becomes mModifyAvatarPath, the local file path is cached under the user id, and a second
     * request saves the new icon through updateUserInfo, which hides the loading indicator.
     */
    private void postAvatarToServer(File file) {
        showLoading();

        mOkHttp.upload().tag(this)
                .addHeader("X-user-token", mToken)
                .url(ApiConstant.UPLOAD_FILE)
                .addFile("file", file)
                .addParam("type", "icon")
                .enqueue(new GsonResponseHandler<UploadAvatarBean>() {

                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                        hideLoading();
                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, UploadAvatarBean response) {
                        if (response.getStatus() == 200) {

                            if (response.getData() != null) {

                                //上传成功 更新用户数据库图片路径
                                mModifyAvatarPath = response.getData();
                                //图片路径保存至sp
                                SPUtils.getInstance().put(mUserId,file.getPath());

                                Glide.with(context).load(file).into(mIvAvatar);
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("icon", mModifyAvatarPath);
                                    object.put("id", mUserId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                updateUserInfo(object.toString(),true);

                            } else {
                                hideLoading();
                                ToastUtils.getInstance(context).showToast("上传失败");
                            }
                        } else {
                            hideLoading();
                            NetErrorConstant.netStatusHandle(context, response.getStatus());
                        }
                    }
                });
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Log.i(TAG, "takeFail: ");
    }

    @Override
    public void takeCancel() {
        Log.i(TAG, getResources().getString(R.string.msg_operation_canceled));
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.mInvokeParam = invokeParam;
        }
        return type;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to the analytics agent so it can track time spent on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
