// Stand-in for the billing service's consume result.
package com.huawei.hms.iap.entity;

/**
 * This result is empty here. The real result carries the consumed purchase data and its signature.
 */
public class ConsumeOwnedPurchaseResult {
}
