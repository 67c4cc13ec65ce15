package com.applovin.mediation;

/**
 * Stand-in for the reward of an AppLovin MAX rewarded ad (the real SDK is not served here); the
 * app reads nothing from it.
 */
public interface MaxReward {
}
