package com.elnenex.accplugin;

public final class R {
}
