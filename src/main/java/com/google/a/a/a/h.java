/*
 * Declares close(), a(), a(long interval) and a(Map, long, String, Collection) taking fields,
 * time, name and items.
 */
package com.google.a.a.a;

import java.util.Collection;
import java.util.Map;

abstract interface h
{
  public abstract void close();

  public abstract void a();

  public abstract void a(long interval);

  public abstract void a(Map fields, long time, String name, Collection items);
}
