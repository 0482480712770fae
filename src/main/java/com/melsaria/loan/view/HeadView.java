/*
 * A title bar that inflates a layout with a left icon and text, a center title, and a right text
 * and icon. All five share one click handler, which forwards taps to an optional
 * OnTitleBarClickListener along with the callback strings last given to onHeader. onHeader sets
 * the bar up from plain strings: visibility flags, icon URIs, and a JSON data blob that can hide
 * the whole bar. Four quick taps on the title open a dialog listing the app, SDK, plugin and
 * module versions and the current environment.
 */
package com.melsaria.loan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsaria.hybirdLibrary.SDKXMLConfig;
import com.melsaria.hybirdLibrary.db.ModuleDao;
import com.melsaria.hybirdLibrary.entity.ModuleInfo;
import com.melsaria.hybirdLibrary.utils.QiHooConfigUtil;
import com.melsaria.loan.MResource;
import com.melsaria.loan.utils.CustomDialogFactory;
import com.melsaria.loan.utils.DeviceHandle;
import com.melsaria.loan.utils.PluginUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头部控件
 */
public class HeadView extends FrameLayout implements View.OnClickListener {

    private ImageView leftImgBtn;
    private ImageView rightImgBtm;

    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private View headView;
    /**
     * Title taps counted toward max_click_times. Taps increment it and their delayed resets set it
     * back to 0, both on the UI thread.
     */
    private int click_title_times = 0;
    /**
     * The tap count must equal this exactly to open the version dialog; the count is zeroed when
     * it does, so a fifth tap starts a new run.
     */
    private int max_click_times = 4;
    /**
     * Strings stored by onHeader and passed back unchanged to the listener on left and right
     * clicks; they are null until onHeader runs.
     */
    private String leftCallback;
    private String rightCallback;

    /**
     * Used for resource lookups by name and cast to Activity in showVersion, so the dialog needs
     * this view to be built with an Activity context.
     */
    private Context context;
    private CustomDialog mInfoDialog;

    /**
     * Inflation runs here, so every child view exists before any setter or onHeader call.
     */
    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {

        // With this view as the root, the layout is attached as this FrameLayout's child and
        // inflate returns the root, so headView is this view itself and hiding it hides the whole
        // bar.
        headView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "loan_head_view"), this);
        tvLeft = headView.findViewById(MResource.getIdByName(context, "id", "left_header_textview"));
        leftImgBtn = headView.findViewById(MResource.getIdByName(context, "id", "back_btn"));
        tvTitle = headView.findViewById(MResource.getIdByName(context, "id", "center_title_loan_textview"));
        tvRight = headView.findViewById(MResource.getIdByName(context, "id", "right_title_textview"));
        rightImgBtm = headView.findViewById(MResource.getIdByName(context, "id", "right_btn"));
        // One listener serves all five children; onClick tells them apart by resource id.
        tvLeft.setOnClickListener(this);
        leftImgBtn.setOnClickListener(this);
        rightImgBtm.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }


    /***
     * 根据参数动态设置头部
     *
     * @param title         标题
     * @param leftBtnStatus 左侧按钮状态
     * @param leftCallback  否返回或关闭按钮 点击事件
     * @param rightText     右侧文字
     */
    public void onHeader(String title,
                         String leftBtnStatus,
                         String leftCallback,
                         String rightText,
                         String data,
                         String leftIcon,
                         String rightIcon,
                         String rightCallback) {

        // Both callbacks are replaced on every call, even by null, so an older callback never
        // survives a new header.
        this.leftCallback = leftCallback;
        this.rightCallback = rightCallback;
        setTitle(title);


        // Only the exact lowercase "true" shows the left button. A bad icon URI is logged and the
        // old image stays, while the button still becomes visible.
        if ("true".equals(leftBtnStatus)) {
            if (!TextUtils.isEmpty(leftIcon)) {
                try {
                    Uri icon=Uri.parse(leftIcon);
                    leftImgBtn.setImageURI(icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            leftImgBtn.setVisibility(View.VISIBLE);
        } else {
            leftImgBtn.setVisibility(View.GONE);
        }

        // An empty rightText leaves the earlier right text and its visibility unchanged; it does
        // not hide the view.
        if (!TextUtils.isEmpty(rightText)) {
            tvRight.setVisibility(VISIBLE);
            tvRight.setText(rightText);
        }

        //图片刷新
        if (!TextUtils.isEmpty(rightIcon)) {
            // An empty rightIcon hides the icon. If parsing throws, the icon keeps whatever
            // visibility it had.
            try {
                Uri icon=Uri.parse(rightIcon);
                rightImgBtm.setImageURI(icon);
                rightImgBtm.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rightImgBtm.setVisibility(View.GONE);
        }

        // data is a JSON object string; "isFullScreen" equal to "true" hides the whole bar, and
        // nothing here shows it again. Invalid JSON is only logged.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject dataJson = new JSONObject(data);
                if ("true".equals(dataJson.optString("isFullScreen"))) {
                    headView.setVisibility(View.GONE);
                }
                dataJson.optString("msgCount");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The title is made visible even when title is empty, in which case the earlier text stays.
     */
    public void setTitle(String title) {
        tvTitle.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    public void setTitleImg(int resImgId) {
        tvTitle.setVisibility(View.GONE);
    }

    /**
     * The drawable goes in as the background, so any image source set by onHeader stays drawn over
     * it. The left side switches from text to icon.
     */
    public void setLeftIcon(int iconResId) {
        Drawable leftDrawalbe = context.getResources().getDrawable(iconResId);
        leftImgBtn.setBackgroundDrawable(leftDrawalbe);
        leftImgBtn.setVisibility(View.VISIBLE);
        tvLeft.setVisibility(View.GONE);
    }

    /**
     * The reverse of setLeftIcon: the text shows and the icon button is hidden.
     */
    public void setLeftText(String leftText) {
        tvLeft.setText(leftText);
        tvLeft.setVisibility(View.VISIBLE);
        leftImgBtn.setVisibility(View.GONE);
    }

    public void setRightText(String rightText) {
        tvRight.setText(rightText);
        tvRight.setVisibility(View.VISIBLE);
    }

    public void setLeftInvisiable() {
        tvLeft.setVisibility(View.GONE);
        leftImgBtn.setVisibility(GONE);
    }

    public void setRightInvisiable() {
        tvRight.setVisibility(View.GONE);
        rightImgBtm.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click. The back button and the left text both report
        // leftCallback.
        if (v.getId() == MResource.getIdByName(context, "id", "back_btn")) {
            if (onTitleBarClickListener != null)
                onTitleBarClickListener.onClickLeftButton(leftCallback);
        } else if (v.getId() == MResource.getIdByName(context, "id", "left_header_textview")) {
            if (onTitleBarClickListener != null)
                onTitleBarClickListener.onClickLeftButton(leftCallback);
        } else if (v.getId() == MResource.getIdByName(context, "id", "center_title_loan_textview")) {
            // Each tap schedules its own reset 2 s later on the UI thread. The earliest pending
            // reset zeroes the count, so four taps must land within 2 s of the first.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    click_title_times = 0;
                }
            }, 2000);
            // Example: taps at 0, 0.5, 1.0 and 1.5 s bring the count to 4, which zeroes it and
            // shows the dialog. Taps at 0, 1, 1.5 and 2.1 s do not, because the first tap's reset
            // at 2.0 s drops the count to 0 before the last tap.
            click_title_times++;
            if (click_title_times == max_click_times) {
                click_title_times = 0;
                showVersion();
            }
            // The listener hears every title tap, including the one that opens the dialog.
            if (onTitleBarClickListener != null)
                onTitleBarClickListener.onClickTitleText();
        } else if (v.getId() == MResource.getIdByName(context, "id", "right_title_textview")) {
            if (onTitleBarClickListener != null)
                onTitleBarClickListener.onClickRightText(rightCallback);
        } else if (v.getId() == MResource.getIdByName(context, "id", "right_btn")) {

            if (onTitleBarClickListener != null)
                onTitleBarClickListener.onClickRightIcon(rightCallback);
        }
    }

    /**
     * Builds the text one line per entry with "\r\n" separators. A new ModuleDao is made on each
     * call, so module versions are read fresh each time the dialog opens.
     */
    private void showVersion() {
        ModuleDao moduleDao = new ModuleDao(context, new Handler());
        StringBuilder sb = new StringBuilder();
        if ("mobilesafe".equalsIgnoreCase("app")) {
            sb.append("APP Version Code: " + DeviceHandle.getInstance().getAppVersion() + "\r\n");
        } else {
            // The app, SDK and plugin versions come first, then the module rows.
            sb.append("APP Version Code: " + DeviceHandle.getInstance().getAppVersion() + "\r\n");
            sb.append("SDK Version Code: " + PluginUtil.getSdkVersion() + "\r\n");
            sb.append("plugin Version Code: " + SDKXMLConfig.getConfig("plugin_version") + "\r\n");
        }
        // Each stored module record adds a line of the form "<mid> Version: <version>".
        ArrayList<ModuleInfo> list = moduleDao.queryModule();
        for (ModuleInfo moduleInfo : list) {
            sb.append(moduleInfo.getMid() + " Version: " + moduleInfo.getVersion() + "\r\n");
        }
        // Reports whether H5 resources are served online or locally.
        if (QiHooConfigUtil.isOnlineForH5()) {
            sb.append("is Online Resource: Yes" + "\r\n");
        } else {
            sb.append("is Online Resource: No" + "\r\n");
        }
        String env = QiHooConfigUtil.getEnv();
        // The environment is the last line and has no trailing line break.
        sb.append("Current ENV: " + env);
        // The dialog is built once; later calls show it again with the current values.
        if (mInfoDialog == null)
            mInfoDialog = CustomDialogFactory.createInfoDialog((Activity) context, sb.toString(), "版本信息", "center");
        else
            ((TextView) mInfoDialog.findViewById(MResource.getIdByName(context, "id", "dialog_message"))).setText(sb.toString());
        // The dialog shows with the text built in this call, whether it was just created or only
        // updated.
        mInfoDialog.show();
    }

    /**
     * Passing null turns forwarding off; clicks are then consumed with no callback.
     */
    public void setOnTitleBarClickListener(OnTitleBarClickListener onTitleBarClickListener) {
        this.onTitleBarClickListener = onTitleBarClickListener;
    }

    public OnTitleBarClickListener getOnTitleBarClickListener() {
        return onTitleBarClickListener;
    }

    private OnTitleBarClickListener onTitleBarClickListener;

    /**
     * Left and right callbacks get the strings last stored by onHeader, which may be null.
     */
    public interface OnTitleBarClickListener {
        /*
        点击左边按钮
         */
        void onClickLeftButton(String leftCallback);

        /* 点击右边按钮
        */
        void onClickRightText(String rightCallback);

        /*
        点击右边图标
         */
        void onClickRightIcon(String rightCallback);

        /*
        点击中间文字
         */
        void onClickTitleText();
    }
}
