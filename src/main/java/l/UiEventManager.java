package l;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

/**
 * Keyboard and touch helpers of the help screens.
 */
public class UiEventManager {
    private static UiEventManager sInstance;

    public static synchronized UiEventManager getInstance() {
        if (sInstance == null) {
            sInstance = new UiEventManager();
        }
        return sInstance;
    }

    public void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the keyboard for the focused view, if any.
     */
    public void showKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Tints the button with colorResNormal, and with colorResPressed while the layout or the button
     * is pressed. Touches still reach their click listeners.
     */
    public void applyPressedColors(View layout, final ImageButton button, int colorResNormal, int colorResPressed) {
        final int normal = ContextCompat.getColor(layout.getContext(), colorResNormal);
        final int pressed = ContextCompat.getColor(layout.getContext(), colorResPressed);
        button.setColorFilter(normal);
        View.OnTouchListener tint = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    button.setColorFilter(pressed);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    button.setColorFilter(normal);
                }
                return false;
            }
        };
        layout.setOnTouchListener(tint);
        button.setOnTouchListener(tint);
    }

    /**
     * Runs action when a touch starts on the view; the view still handles the touch.
     */
    public void setOnTouchAction(View view, final Runnable action) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    action.run();
                }
                return false;
            }
        });
    }
}
