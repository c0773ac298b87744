/*
 * Stand-in for Tencent's analytics SDK (not served by any registry here): report strategies.
 */
package com.tencent.stat;

public enum StatReportStrategy {
    INSTANT
}
