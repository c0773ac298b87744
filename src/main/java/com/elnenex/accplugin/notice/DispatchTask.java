/*
 * Runnable that carries one picked notice to one listener; PluginModel.dispatch posts it to the
 * main looper, so onNotice runs there.
 */
package com.elnenex.accplugin.notice;

final class DispatchTask implements Runnable {

    final PluginModel model;
    final NoticeListener listener;
    final NoticeItem notice;

    DispatchTask(PluginModel model, NoticeListener listener, NoticeItem notice) {
        this.model = model;
        this.listener = listener;
        this.notice = notice;
    }

    @Override
    public final void run() {
        this.listener.onNotice(this.notice);
    }

}
