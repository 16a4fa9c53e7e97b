/*
 * A Runnable queued by MountData.initMountWithTask; when run, it loads the partner's ride
 * animation for its current slotFlag and group, then sets the partner unmounted.
 */
package com.eldato.XianMo_OL;

class MountRefreshTask
        implements Runnable {
    private final Partner2 partner;
    private final int group;

    MountRefreshTask(Partner2 partner, int group) {
        this.partner = partner;
        this.group = group;
    }

    @Override
    public void run() {
        this.partner.rideAni = this.partner.loadMountAni(this.partner.slotFlag, this.group);
        this.partner.setMounted(false);
    }
}
