package com.ixvotec.base;

import android.content.Context;

/**
 * Makes the payment adapter and hands it out.
 */
public interface IPayAdapterGetter {
    void init(Context context);

    AbsPayAdapter getAdapter();
}
