/*
 * Builds a cancelable dialog from dialog_loading, with its image running loading_anim; callers
 * show and dismiss it themselves.
 */
package com.ixvotec.tile2.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chino.znmod4.R;

public class LoadingDialog {

    public static Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so its size comes from the wrap-content params given at
        // setContentView.
        View view = inflater.inflate(R.layout.dialog_loading, null);
        ImageView imgLoading = (ImageView) view.findViewById(R.id.img_loading);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);

        imgLoading.startAnimation(animation);

        Dialog loadingDialog = new Dialog(context, R.style.dialog);
        // Back press or cancel closes it.
        loadingDialog.setCancelable(true);

        loadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return loadingDialog;
    }
}
