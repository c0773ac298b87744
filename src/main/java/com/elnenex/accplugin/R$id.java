package com.elnenex.accplugin;

/**
 * Empty holder class; it declares no id constants at all.
 */
public final class R$id {
}
