/*
 * Public callback type adding no members beyond those inherited from ResultCallback.
 */
package com.eldato.XianMo_OL;

public interface MessageCallback extends ResultCallback
{
}
