/*
 * Stand-in for the host shell's description of a loaded plug-in.
 */
package com.elnenex.plugin.plugin;

import android.graphics.drawable.Drawable;

public class PluginInfo {
    public String id_name;
    public String display_name;
    public Drawable icon;
    public Drawable icon_frame;
}
