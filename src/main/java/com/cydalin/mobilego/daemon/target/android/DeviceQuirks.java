package com.cydalin.mobilego.daemon.target.android;

/**
 * Each constant carries a bit mask, and one constant's mask doubles as the pattern for the checks
 * below.
 */
enum DeviceQuirks {
    normal(0),
    Samsung(1),
    SamsungI9000(3),
    SamsungP1000(5),
    HUAWEI_IDEOS_S7_Slim(16);

    private int flags = 0;

    private DeviceQuirks(int flags) {
        this.flags = flags;
    }

    // True when every bit of the Samsung flag is set.
    public boolean hasSamsungFlags() {
        // With mask 1, the values 1, 3 and 5 pass; 0 and 16 do not.
        return (Samsung.flags & flags) == Samsung.flags;
    }

    public boolean isHuaweiIdeos() {
        return HUAWEI_IDEOS_S7_Slim.flags == flags;
    }
}
