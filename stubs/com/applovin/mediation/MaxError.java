package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX load or display error (the real SDK is not served here).
 */
public interface MaxError {
    String getMessage();
}
