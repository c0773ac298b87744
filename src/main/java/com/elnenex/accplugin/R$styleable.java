package com.elnenex.accplugin;

public final class R$styleable {
    /**
     * Six attribute ids, each one greater than the one before it.
     */
    public static final int[] attributeIds = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973};
}
