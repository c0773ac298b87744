/*
 * Receives a picked notice on the main thread, or null when no notice qualifies.
 */
package com.elnenex.accplugin.notice;

public interface NoticeListener {

    void onNotice(NoticeItem data);

}
