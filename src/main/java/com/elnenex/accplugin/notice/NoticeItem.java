/*
 * Plain mutable holder of a notice's fields; size is in bytes, the unit that formatSize takes.
 */
package com.elnenex.accplugin.notice;

/**
 * A server notice, shown as a tip beside the ball.
 */
public final class NoticeItem {
    public int id;
    public int noticeType;
    public String title;
    public String subTitle;
    public String iconUrl;
    public String x8Url;
    public String noX8Url;
    public long size;
    public int frequenceType;
}
