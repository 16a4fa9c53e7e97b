/*
 * Receives pulse events for a city scene and does nothing with them, whatever code or data
 * arrives.
 */
package com.eldato.XianMo_OL;

/**
 * 城市场景空操作通知器，实现 PulseListener 但不执行任何操作。
 */
public class EmptyNotifier implements PulseListener {
    final CityScene owner;

    EmptyNotifier(CityScene owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(int code, String data1, boolean data2, long data3) {
    }
}
