package com.ixvotec.share;

import android.content.Intent;

/**
 * Receives an activity result that a host activity hands on (see ShareHelper.onActivityResult).
 */
public interface IActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
