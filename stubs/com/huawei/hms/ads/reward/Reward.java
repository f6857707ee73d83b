// Stand-in for the ad service's reward for a watched ad.
package com.huawei.hms.ads.reward;

/**
 * This Reward has no members, unlike the HMS Reward, which gives a name and an amount.
 */
public class Reward {
}
