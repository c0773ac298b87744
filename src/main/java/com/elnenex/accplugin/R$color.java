package com.elnenex.accplugin;

/**
 * Empty holder class; it declares no color constants at all.
 */
public final class R$color {
}
