/*
 * Dialog callback that ignores the choice and sends outer.owner a goods order with the type,
 * narrowed to a byte, and the value given at construction.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ParamDispatch implements ResultCallback {
    final DanyaoPanel outer;
    private final int type;
    private final int value;

    ParamDispatch(DanyaoPanel outer, int type, int value) {
        this.outer = outer;
        this.type = type;
        this.value = value;
    }

    @Override
    public void onResult(int i, String s) {
        outer.owner.sendGoodsOrder((byte) type, value);
    }
}
