/*
 * Global SDK settings kept as mutable public static fields that other classes read directly; the
 * ${...} strings are literal placeholder templates.
 */
package com.elnenex.accplugin.analytics;

public final class Config {

	/**
	 * The server url.
	 */
	public static String serverUrl = "http://collector.example/index.php?";

	/** The flag to check report enable. */
	public static boolean reportEnabled = true;
	/**
	 * 30000 ms, that is 30 seconds.
	 */
	public static long sessionTimeoutMs = 30000L;

	public static boolean testMode = false;

	public static boolean defaultEnabled = true;

	/**
	 * 1024 * 1024 bytes, i.e. 1 MiB, computed as a long.
	 */
	public static long maxFileSize = 1024 * 1024L;

	public static String separator = "@_@";

	public static String sdkVersionPlaceholder = "${sdk.version}";

	public static String defaultPosition = "0";

	public static String posNamePlaceholder = "${sdk.pos.name}";

	public static String csrAliasPlaceholder = "${sdk.csr.alias}";

	public static String httpsDnPlaceholder = "${sdk.https.dn}";
    public static String sdkVersion = "1.0";
}
