/*
 * Shows a dialog where the user types a gift code, with OK disabled until some text is present. On
 * OK with a network, the URL-encoded code is fetched on BackgroundThread. checkJson then walks the
 * reply through exists, used, expired and started, and either grants each positive reward on the
 * Cocos2d-x GL thread and dismisses, or toasts the reason. Because checkJson runs off the UI
 * thread, toasts go through showToast, which posts to the current AppActivity. Events are reported
 * through NativeUtil.reportTabshowOfShare when the dialog shows, on each OK tap, when there is no
 * network, and on success.
 */
package com.ixvotec.tile2.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.chino.znmod4.R;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.HttpUtil;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetUtil;
import com.ixvotec.util.concurrent.BackgroundThread;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftConvertDialog extends Dialog implements View.OnClickListener {
    /**
     * Passed along with the diamond grant in checkJson.
     */
    private static final int OPERATE_CODE_GIFT_CONVERT = 1507;
    private Context mContext;
    /**
     * Request URL template; %s receives the URL-encoded code.
     */
    private final static String URL_CONVERT_CODE = "https://xxx/api/cdkeys?cdkey=%s";

    public GiftConvertDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        getWindow().getDecorView().getRootView().setBackgroundResource(android.R.color.transparent);
        setContentView(R.layout.dialog_show_gift_convert);
        setCanceledOnTouchOutside(false);
        initViews();
        Window window = getWindow();
        // Sets the width to 90% of the activity's display, e.g. 1080 px gives 972; with no
        // activity the style's width is kept.
        Activity activity = AppActivity.getActivityRef();
        if(activity != null) {
            Display d = activity.getWindowManager().getDefaultDisplay();//获取屏幕宽、高用
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (d.getWidth() * 0.9);
            window.setAttributes(lp);
        }
    }

    /**
     * Does nothing without a current activity, since a Dialog needs an activity context to get a
     * window.
     */
    public static void showDialog() {
        Activity activity = AppActivity.getActivityRef();
        if(activity == null) {
            return;
        }

        GiftConvertDialog dlg = new GiftConvertDialog(activity);
        dlg.show();
    }

    void initViews() {
        MsgTextView msgTextView = (MsgTextView)findViewById(R.id.title_textview);
        msgTextView.setText(NativeUtil.getLanguageTextByKey("gift_inputcode"));
        msgTextView.setTextSize(22);
        ImageView closeButton = (ImageView)findViewById(R.id.close_button);
        Button btnOk = (Button)findViewById(R.id.btn_ok);
        // Assigns the field declared further down; the watcher below and onClick read it.
        mEdtCode = (EditText)findViewById(R.id.edt_convert_code);
        closeButton.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        // Disabled and half-transparent until the field holds text.
        btnOk.setEnabled(false);
        btnOk.setAlpha(0.5f);
        btnOk.setText(NativeUtil.getLanguageTextByKey("gift_ok"));

        mEdtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = mEdtCode.getText().toString();
                // Any non-empty text enables OK, even a single space; clearing the field disables
                // it again.
                if (!TextUtils.isEmpty(input)) {
                    btnOk.setEnabled(true);
                    btnOk.setAlpha(1f);
                } else {
                    btnOk.setEnabled(false);
                    btnOk.setAlpha(0.5f);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                dismiss();
                break;
            case R.id.btn_ok:
                // Reported off the UI thread and before the network check, so every tap counts.
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        NativeUtil.reportTabshowOfShare(500, 5007, 2);
                    }
                });
                // Offline: show the toast and report it, with no request sent.
                if(!NetUtil.isNetworkAvailable(mContext)) {
                    showToast(NativeUtil.getLanguageTextByKey("gift_network"));
                    BackgroundThread.post(new Runnable() {
                        @Override
                        public void run() {
                            NativeUtil.reportTabshowOfShare(500, 5008, 4);
                        }
                    });
                } else {
                    // Read on the UI thread before posting, so the background task never touches
                    // the view.
                    final String code = mEdtCode.getText().toString();
                    BackgroundThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Uri.encode keeps the code from breaking the query, e.g. "a b&c"
                            // becomes "a%20b%26c".
                            String result = HttpUtil.get(String.format(URL_CONVERT_CODE, Uri.encode(code)));
                            // A null reply gets the same message as being offline.
                            if (result != null) {
                                // Runs on the background thread; the boolean result is not used.
                                checkJson(result);
                            } else {
                                showToast(NativeUtil.getLanguageTextByKey("gift_network"));
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        // The show event is reported after the dialog is actually shown.
        super.show();
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                NativeUtil.reportTabshowOfShare(500, 5007, 1);
            }
        });
    }

    /**
     * Each missing field defaults to its failing value: exists 0, used 1, expired 1, started 0.
     * Example: {"exists":1,"used":0,"expired":0,"started":1,"JB":100} passes every check and posts
     * one grant of 100 for JB. Malformed JSON prints a stack trace and returns false with no
     * toast, leaving the dialog open.
     */
    private boolean checkJson(String result) {
        try {
            JSONObject json = new JSONObject(result);
            //存在
            if (json.optInt("exists", 0) == 1) {
                //未使用
                if (json.optInt("used", 1) != 1) {
                    //检查是否过期
                    int expired = json.optInt("expired", 1);
                    //没过期
                    if (expired != 1) {
                        //检查是否生效
                        int started = json.optInt("started", 0);

                        //生效了
                        if (started != 0) {
                            //检查奖励
                            //体力
                            final int energies = json.optInt("TL", 0);
                            //金币
                            final int coins = json.optInt("JB", 0);
                            //钻石
                            final int diamonds = json.optInt("ZS", 0);
                            //复活箭头
                            final int relives = json.optInt("FHX", 0);
                            //iPMusic
                            final int ipMusicId = json.optInt("IPMusic",0);
                            //去广告
                            final int removeAds = json.optInt("QGG",0);
                            //ComMusic
                            final int comMusicId = json.optInt("ComMusic",0);

                            //开始添加
                            if (energies > 0) {
                                // Each grant is posted separately to the GL thread so the engine
                                // state changes there; zero or negative amounts are skipped.
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.addEnergys(energies);
                                    }
                                });
                            }
                            if (coins > 0) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.addGolds(coins);
                                    }
                                });
                            }
                            if (diamonds > 0) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.addDiamonds(diamonds, OPERATE_CODE_GIFT_CONVERT);
                                    }
                                });
                            }
                            if (relives > 0) {
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.addRelives(relives);
                                    }
                                });
                            }
                            if(ipMusicId > 0){
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.addIPMusic(ipMusicId);
                                    }
                                });
                            }
                            if(removeAds > 0){
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.addRemoveAds(removeAds);
                                    }
                                });
                            }
                            if(comMusicId > 0){
                                Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.addComMusic(comMusicId);
                                    }
                                });
                            }
                            // Any positive reward triggers the success report, but the toast needs
                            // one of the first three. Example: a code with only IPMusic reports
                            // success and shows no toast; the dialog is dismissed either way.
                            if(diamonds + coins + energies + relives + ipMusicId + removeAds + comMusicId > 0) {
                                BackgroundThread.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeUtil.reportTabshowOfShare(500, 5008, 3);
                                    }
                                });
                                if (diamonds + coins + energies > 0) {
                                    showToast(NativeUtil.getLanguageTextByKey("gift_exchangesuc"));
                                }
                            }
                            //关闭界面
                            dismiss();
                            return true;
                        }//end 生效
                        //未生效，无效
                        else {
                            // A code that hasn't started gets the same message as one that doesn't
                            // exist.
                            showToast(NativeUtil.getLanguageTextByKey("gift_invalid"));
                            return false;
                        }
                    }//end 未过期
                    //过期了
                    else {
                        showToast(NativeUtil.getLanguageTextByKey("gift_outofdate"));
                        return false;
                    }
                }//end 未使用
                //已使用
                else {
                    showToast(NativeUtil.getLanguageTextByKey("gift_beenused"));
                    return false;
                }
            }//end 存在
            //不存在，无效
            else {
                showToast(NativeUtil.getLanguageTextByKey("gift_invalid"));
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException.
        return false;
    }

    EditText mEdtCode;

    /**
     * Returns silently when there is no activity; the toast is built with mContext but shown on
     * that activity's UI thread.
     */
    private void showToast(final String msg) {
        final Activity activity = AppActivity.getActivityRef();
        if(activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
