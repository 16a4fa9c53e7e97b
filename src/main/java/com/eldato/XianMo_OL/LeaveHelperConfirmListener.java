/*
 * Confirm callback that sends the faction map leave request, then switches the owning scene to the
 * city's id with argument 3.
 */
package com.eldato.XianMo_OL;

class LeaveHelperConfirmListener implements ResultCallback {
    final LeaveHelperTouchListener owner;

    LeaveHelperConfirmListener(LeaveHelperTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String responseData) {
        owner.owner.sendLeaveFactionMap();
        owner.owner.switchScene(owner.owner.cityInfo.getId(), 3);
    }

}
