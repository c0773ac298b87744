/*
 * Holds four limits (timestamp, count, frequency and days) and converts them to and from JSON. The
 * static fields a to d are the keys. The string constructor overrides a default only for keys that
 * are present and non-null. toString writes all four back under the same keys, so its output can
 * be parsed again by the constructor.
 */
package com.tencent.mid.b;

import com.tencent.mid.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK动作限制配置类
 */
public class a {
  /**
   * 时间戳json字段
   */
  public static String a = "ts";
  /**
   * 允许上报次数的json字段
   */
  public static String b = "times";
  /**
   * 上报频率json字段
   */
  public static String c = "mfreq";
  /**
   * 天数json字段
   */
  public static String d = "mdays";
  /**
   * 时间戳
   */
  private long e = 0;
  /**
   * 允许上报次数
   */
  private int f = 1;
  /**
   * 上报频率
   */
  private int g = 1024;
  /**
   * 天数
   */
  private int h = 3;

  public a() {
  }

  /**
   * 策略解析构造函数
   * 
   * @param json json串
   */
  public a(String json) {
    // Invalid input keeps the defaults: timestamp 0, count 1, frequency 1024, days 3.
    if (!Util.isStringValid(json)) {
      return;
    }
    try {
      // A parse or type error stops reading at that key and keeps any field already set. For
      // example, a bad mfreq after a valid ts keeps ts and leaves times and mdays at their
      // defaults.
      JSONObject object = new JSONObject(json);
      if (!object.isNull(a)) {
        this.e = object.getLong(a);
      }
      if (!object.isNull(c)) {
        this.g = object.getInt(c);
      }
      if (!object.isNull(b)) {
        this.f = object.getInt(b);
      }
      if (!object.isNull(d)) {
        this.h = object.getInt(d);
      }
    } catch (JSONException e) {
      Util.logWarn(e);
    }
  }

  /**
   * Returns the days value, which is 3 unless JSON or a(int) changed it.
   */
  public int a() {
    return h;
  }

  public void a(int days) {
    this.h = days;
  }

  /**
   * 设置时间戳
   */
  public void a(long timestamp) {
    this.e = timestamp;
  }

  /**
   * 获取时间戳
   * 
   * @return 时间戳
   */
  public long b() {
    return e;
  }

  /**
   * 设置次数
   */
  public void b(int count) {
    this.f = count;
  }

  /**
   * 获取次数
   */
  public int c() {
    return f;
  }

  /**
   * 设置频控
   */
  public void c(int frequency) {
    this.g = frequency;
  }

  /**
   * 获取频控
   */
  public int d() {
    return g;
  }

  @Override
  public String toString() {
    JSONObject object = new JSONObject();
    try {
      // The timestamp is written as a long number, so parsing the output restores it exactly.
      object.put(a, e);
      object.put(b, f);
      object.put(c, g);
      object.put(d, h);
    } catch (JSONException e) {
      Util.logWarn(e);
    }
    return object.toString();
  }
}
