/*
 * A centered dialog at 90% of the screen width, with a title, a close button, an OK button and one
 * text field, that returns the text to NativeUtil.onEditTextDone on the Cocos2d-x GL thread. Runs
 * of Unicode symbol or punctuation characters are stripped both from the previous text, in
 * setPreviousText, and from the field while the user types. OK stays disabled while the field is
 * empty. Close reports the previous text and OK reports the current text. Back is ignored and
 * touching outside does not cancel, so these two buttons are the only ways the dialog offers to
 * close. Setters must run before show, because initViews reads the stored fields.
 */
package com.ixvotec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chino.znmod4.R;
import com.ixvotec.util.NativeUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxHelper;

public class EditTextDialog extends Dialog {

    private TextView mTitleView;
    private InputType mInputType;
    private EditText mEditField;
    private int mLengthLimit;
    private String mPreviousText;
    private String mTitleText;
    private CharSequence mText;
    /**
     * Matches runs of Unicode symbols (\p{S}) or punctuation (\p{P}); for example, "hi!!" contains
     * the match "!!" and becomes "hi".
     */
    private final Pattern emojiPattern = Pattern.compile("[\\p{S}]+|[\\p{P}]+");

    public EditTextDialog(Context context) {
        super(context);
    }

    public enum InputType {
        NUMBER(1),
        ALPHABET_NUMBER(2),
        NO_LIMIT(3);

        private int value;
        InputType(int v) {
            value = v;

        }

        public static  InputType valueOf(int value) {
            switch (value) {
                case 1:
                    return InputType.NUMBER;
                case 2:
                    return InputType.ALPHABET_NUMBER;
                case 3:
                    return InputType.NO_LIMIT;
                default:
                    throw new IllegalArgumentException("");
            }
        }
    }

    /**
     * Empty text counts as valid without running the matcher; otherwise the text is valid only if
     * no symbol or punctuation character occurs anywhere in it.
     */
    private boolean isValid(String text) {
        if (text.length() > 0) {
            Matcher m = emojiPattern.matcher(text);
            if (m.find()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.dialog_edit_text);

        Window window = getWindow();
        window.getDecorView().getRootView().setBackgroundResource(android.R.color.transparent);
        int screen_wight = getContext().getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams params = window.getAttributes();
        // For example, a 1080-pixel-wide display gives a dialog 972 pixels wide.
        params.width = (int)(screen_wight * 0.9);
        window.setAttributes(params);
        // Together with the empty onBackPressed, this leaves only the close and OK buttons to end
        // the dialog.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mEditField.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(mEditField, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditField.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void initViews() {
        mTitleView = (TextView) findViewById(R.id.title_textview);
        if (mTitleText != null) {
            mTitleView.setText(mTitleText);
        }

        ImageView closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Close discards any edits and reports the previous text, already stripped
                        // in setPreviousText.
                        NativeUtil.onEditTextDone(mPreviousText);
                    }
                });
                dismiss();
            }
        });

        final Button button = (Button) findViewById(R.id.btn_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        NativeUtil.onEditTextDone(mEditField.getText().toString());
                    }
                });
                dismiss();
            }
        });
        // The initial button state follows the previous text, because the watcher that updates it
        // later is not attached yet.
        if (!TextUtils.isEmpty(mPreviousText)) {
            button.setEnabled(true);
            button.setAlpha(1.0f);
        } else {
            button.setEnabled(false);
            button.setAlpha(0.5f);
        }
        button.setText(R.string.dialog_btn_ok);

        mEditField = (EditText) findViewById(R.id.edt_convert_code);
        if (mInputType != null) {
            setInputType(mInputType);
        }

        mEditField.setHintTextColor(0xff96b3c5);
        String hint = String.format(NativeUtil.getLanguageTextByKey("search_bar_text_limit"), mLengthLimit);
        mEditField.setHint(hint);
        // A limit of zero or less installs no filter, so the length is unbounded, although the
        // hint still shows that number.
        if (mLengthLimit > 0) {
            mEditField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mLengthLimit)});
        }
        // Set before the watcher is added, so the initial text does not run the validation below.
        mEditField.setText(mPreviousText);
        mEditField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = mEditField.getText().toString();
                if (!isValid(content)) {
                    // Stripping and calling setText runs this watcher again; the second pass sees
                    // valid text and updates the button. For example, typing "ab," leaves "ab"
                    // with the cursor at position 2.
                    content = content.replaceAll(emojiPattern.pattern(),"");
                    mEditField.setText(content);
                    mEditField.setSelection(content.length());
                } else if (!TextUtils.isEmpty(content)) {
                    button.setEnabled(true);
                    button.setAlpha(1.0f);
                } else {
                    button.setEnabled(false);
                    button.setAlpha(0.5f);
                }
            }
        });
        mEditField.requestFocus();
    }

    /**
     * Works before or after the views exist: initViews picks the title up later if mTitleView is
     * still null.
     */
    public void setTitleText(String titleText) {
        mTitleText = titleText;
        if (mTitleView != null) {
            mTitleView.setText(mTitleText);
        }
    }

    /**
     * Left empty so back cannot close the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    public void setPreviousText(String previousText) {
        // Stripped here so that both the initial field text and the text the close button reports
        // are free of symbols and punctuation.
        if (!isValid(previousText)) {
            previousText = previousText.replaceAll(emojiPattern.pattern(), "");
        }
        mPreviousText = previousText;
    }

    public void setLengthLimit(int lenghtLimit) {
        mLengthLimit = lenghtLimit;
    }

    /**
     * Stores the type and, once the field exists, sets the matching key listener: digits with a
     * decimal point, ASCII letters and digits, or plain text.
     */
    public void setInputType(InputType inputType) {
        mInputType = inputType;
        if (mEditField == null) {
            return;
        }

        switch (mInputType) {
            case NUMBER:
                mEditField.setKeyListener(DigitsKeyListener.getInstance(false, true));
                break;
            case ALPHABET_NUMBER:
                mEditField.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
                break;
            case NO_LIMIT:
                mEditField.setKeyListener(TextKeyListener.getInstance());
                break;
        }
    }

    /**
     * A null activity is ignored; the order of the setters does not matter, but all of them must
     * run before show.
     */
    public static void show(Activity activity, String titleText, String previousText, InputType inputType, int lengthLimit) {
        if (activity == null) {
            return;
        }
        EditTextDialog dialog = new EditTextDialog(activity);
        dialog.setInputType(inputType);
        dialog.setTitleText(titleText);
        dialog.setPreviousText(previousText);
        dialog.setLengthLimit(lengthLimit);
        dialog.show();
    }
}
