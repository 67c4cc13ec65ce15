package com.alvolor.sharedlibs.billing;

/**
 * The details a RestorePurchaseAttemptEvent carries beside its success flag. No part of the
 * program fills or reads any yet.
 */
public class ExtraDetails {
}
