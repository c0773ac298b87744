package com.elnenex.accplugin;

/**
 * Empty holder class; it declares no string constants at all.
 */
public final class R$string {
}
