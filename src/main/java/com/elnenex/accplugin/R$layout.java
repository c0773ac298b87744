package com.elnenex.accplugin;

/**
 * Empty holder class; it declares no layout constants at all.
 */
public final class R$layout {
}
