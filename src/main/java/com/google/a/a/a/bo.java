/*
 * Keeps string parameters in two maps, a for overrides and b for defaults. Lookups and the merged
 * copy prefer a, and every method locks the instance.
 */
package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

class bo
{
  private Map a = new HashMap();
  private Map b = new HashMap();

  // values set through put() take precedence over defaults
  public synchronized String a(String key)
  {
    String v = (String)this.a.get(key);
    return (v == null) ? (String)this.b.get(key) : v;
  }

  /**
   * Clears only overrides; defaults stay.
   */
  public synchronized void a() {
    this.a.clear();
  }

  public synchronized void a(String key, String value) {
    this.a.put(key, value);
  }

  /**
   * True merges into overrides and false into defaults; a null flag throws on unboxing.
   */
  public synchronized void a(Map values, Boolean persistent) {
    if (persistent.booleanValue())
      this.a.putAll(values);
    else
      this.b.putAll(values);
  }

  /**
   * For example, default k=1 and override k=2 yield k=2.
   */
  public synchronized Map b()
  {
    Map copy = new HashMap(this.b);
    copy.putAll(this.a);
    return copy;
  }

  public synchronized void b(String name, String value) {
    this.b.put(name, value);
  }
}
