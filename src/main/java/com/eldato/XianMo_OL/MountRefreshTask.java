package com.eldato.XianMo_OL;

class MountRefreshTask
        implements Runnable {
    private final Partner2 mount;
    private final int mode;

    MountRefreshTask(Partner2 paramPartner2, int paramInt) {
        this.mount = paramPartner2;
        this.mode = paramInt;
    }

    @Override
    public void run() {
        this.mount.rideAni = this.mount.loadMountAni(this.mount.slotFlag, this.mode);
        this.mount.setMounted(false);
    }
}
