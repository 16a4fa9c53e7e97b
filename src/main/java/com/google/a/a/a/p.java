/*
 * Implements bm with mostly empty methods: a() returns an empty string and b(String, boolean)
 * returns a new empty HashMap on each call. Only a(double) and b(boolean) keep state, in b (100.0
 * until set) and c. The constructor stores its n argument in a.
 */
package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

class p extends bm
{
  final n a;
  private boolean c;
  private double b = 100.0D;

  p(n owner)
  {
    this.a = owner;
  }

  public String a()
  {
    return "";
  }

  public void a(double d)
  {
    this.b = d;
  }

  public void a(String key)
  {
  }

  public void a(String key, boolean value)
  {
  }

  public void a(boolean flag)
  {
  }

  public Map b(String type, boolean clean)
  {
    return new HashMap();
  }

  public void b(String section)
  {
  }

  public void b(boolean enabled)
  {
    this.c = enabled;
  }

  public void c(String event)
  {
  }

  public void close()
  {
  }
}
