/*
 * A full-width dialog anchored to the bottom of the screen, holding one text field and an OK
 * button, that sends the typed text to NativeUtil on the Cocos2d-x GL thread. Callers go through
 * the static show, which sets the input type, previous text, length limit and per-input flag
 * before showing, because onCreate and initViews read those fields when they build the views. When
 * per-input updates are on, every edit is sent at once; OK sends the current text; cancel and back
 * send either the current text or the previous text, depending on that flag. onStop hides the
 * keyboard and sends a done notification.
 */
package com.ixvotec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.chino.znmod4.R;
import com.ixvotec.util.NativeUtil;

import org.cocos2dx.lib.Cocos2dxHelper;

public class EditTextBottom extends Dialog {

    /**
     * Chosen key filter; it may be set before the views exist, in which case initViews applies it.
     */
    private InputType mInputType;
    private EditText mEditField;
    /**
     * Passed to the LengthFilter and to the hint; it must be set before showing, because the
     * filter is installed only once, in initViews.
     */
    private int mLengthLimit;
    /**
     * Text placed in the field on open, and the value reported on cancel or back when per-input
     * updates are off.
     */
    private String mPreviousText;
    /**
     * When true, every edit is pushed to native code, and cancel or back keep the edited text
     * instead of reverting to mPreviousText.
     */
    private boolean mUpdatePerInput;

    public EditTextBottom(Context context) {
        super(context);
    }

    /**
     * Integer codes 1 to 3 let the mode be passed around as a plain int and mapped back with
     * valueOf(int).
     */
    public enum InputType {
        NUMBER(1),
        ALPHABET_NUMBER(2),
        NO_LIMIT(3);

        private int value;
        InputType(int v) {
            value = v;

        }

        /**
         * Overloads the generated valueOf(String); for example, valueOf(2) gives ALPHABET_NUMBER,
         * and any code outside 1 to 3 throws IllegalArgumentException.
         */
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


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        window.getDecorView().getRootView().setBackgroundResource(android.R.color.transparent);
        int screen_wight = getContext().getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams params = window.getAttributes();
        // Full display width plus bottom gravity makes the dialog a bar along the bottom edge.
        params.width = screen_wight;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        setContentView(R.layout.bottom_edittext);
        // Touching outside cancels the dialog, which runs the cancel listener below.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted with runOnGLThread rather than called on the UI thread; the field
                        // is read when the runnable runs, not when it is posted.
                        NativeUtil.onEditTextUpdate(mUpdatePerInput? mEditField.getText().toString(): mPreviousText);
                    }
                });
                //隐藏虚拟键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(EditTextBottom.this.getCurrentFocus().getWindowToken(), 0);
                dismiss();
            }
        });
        // Must come after setContentView, because initViews looks its views up by id.
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing the keyboard is delayed by 100 ms so the request targets the field that
        // initViews focused, once the dialog is on screen.
        mEditField.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(mEditField, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    @Override
    protected void onStop() {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY matches the SHOW_IMPLICIT request made in onStart.
        imm.hideSoftInputFromWindow(mEditField.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.onEditTextUpdateDone();
            }
        });
        // Resends the text only when it equals the previous text; for example, opening with "abc"
        // and closing unchanged sends onEditTextUpdate("abc") after the done call.
        if (mEditField.getText().toString().equals(mPreviousText)) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    NativeUtil.onEditTextUpdate(mEditField.getText().toString());
                }
            });
        }
        super.onStop();
    }

    private void initViews() {
        // Unlike EditTextDialog, the OK button here is always enabled, even for empty text.
        Button button = (Button) findViewById(R.id.btn_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // OK sends the current text whatever mUpdatePerInput is.
                        NativeUtil.onEditTextUpdate(mEditField.getText().toString());
                    }
                });
                //隐藏虚拟键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(EditTextBottom.this.getCurrentFocus().getWindowToken(), 0);
                dismiss();
            }
        });
        button.setEnabled(true);
        button.setAlpha(1.0f);
        button.setText(R.string.dialog_btn_ok);

        mEditField = (EditText) findViewById(R.id.edt_convert_code);
        // The filter is installed before setText, so an over-long previous text is cut; with a
        // limit of 5, "abcdefg" shows as "abcde".
        mEditField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mLengthLimit)});
        // Applies a type that setInputType stored while mEditField was still null.
        if (mInputType != null) {
            setInputType(mInputType);
        }

        mEditField.setHintTextColor(0xff96b3c5);
        // The hint is a localized template formatted with the limit as its only argument.
        String hint = String.format(NativeUtil.getLanguageTextByKey("search_bar_text_limit"), mLengthLimit);
        mEditField.setHint(hint);
        // Set before the watcher is added, so filling in the initial text triggers no per-input
        // update.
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
                // Deletions count as edits too; each change sends the whole current text.
                if(mUpdatePerInput) {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            NativeUtil.onEditTextUpdate(mEditField.getText().toString());
                        }
                    });
                }
            }
        });
        mEditField.requestFocus();
    }

    /**
     * Back does the same as the cancel listener: it reports the text, hides the keyboard and
     * dismisses.
     */
    @Override
    public void onBackPressed() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.onEditTextUpdate(mUpdatePerInput? mEditField.getText().toString(): mPreviousText);
            }
        });
        //隐藏虚拟键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(EditTextBottom.this.getCurrentFocus().getWindowToken(), 0);
        dismiss();
    }

    public void setPreviousText(String previousText) {
        mPreviousText = previousText;
    }

    public void setUpdatePerInput(boolean value) {
        mUpdatePerInput = value;
    }

    public void setLengthLimit(int lenghtLimit) {
        mLengthLimit = lenghtLimit;
    }

    /**
     * Stores the type and, once the field exists, swaps its key listener; before onCreate it only
     * stores the type.
     */
    public void setInputType(InputType inputType) {
        mInputType = inputType;
        if (mEditField == null) {
            return;
        }

        switch (mInputType) {
            case NUMBER:
                // Accepts digits and a decimal point, but no sign.
                mEditField.setKeyListener(DigitsKeyListener.getInstance(false, true));
                break;
            case ALPHABET_NUMBER:
                // Accepts only ASCII letters and digits.
                mEditField.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
                break;
            case NO_LIMIT:
                mEditField.setKeyListener(TextKeyListener.getInstance());
                break;
        }
    }

    /**
     * A null activity is ignored silently; the setters run before show because onCreate reads
     * their fields.
     */
    public static void show(Activity activity,String previousText, InputType inputType, int lengthLimit, boolean updatePerInput) {
        if (activity == null) {
            return;
        }
        EditTextBottom dialog = new EditTextBottom(activity);
        dialog.setInputType(inputType);
        dialog.setPreviousText(previousText);
        dialog.setLengthLimit(lengthLimit);
        dialog.setUpdatePerInput(updatePerInput);
        dialog.show();
    }
}
