package com.elnenex.accplugin;

/**
 * Empty holder class; it declares no drawable constants at all.
 */
public final class R$drawable {
}
