/*
 * Mutable fields that ApiClient.getDeviceInfo fills and buildHead writes into the JSON head.
 */
package com.elnenex.accplugin.util;

/**
 * The device and app facts sent in the head of each request.
 */
public final class DeviceInfo {
    public String deviceId;
    public String packageName;
    public String versionName;
    public String appName;
    public String model;
    public String osVersion;
}
