package com.miterix;

/**
 * How the host app delivers push notifications, as told through PhoenixCloud.notifyPushPreference.
 */
public enum PushDeliveryStyle {
    PUSH_DELIVERY_STYLE_DISABLED
}
