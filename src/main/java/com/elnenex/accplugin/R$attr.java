package com.elnenex.accplugin;

/**
 * Empty holder class; it declares no attribute constants at all.
 */
public final class R$attr {
}
