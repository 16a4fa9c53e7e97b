/*
 * Declares two callbacks, one receiving a bm, the other a Map.
 */
package com.google.a.a.a;

import java.util.Map;

abstract interface bp
{
  public abstract void a(bm settings);

  public abstract void a(Map values);
}
