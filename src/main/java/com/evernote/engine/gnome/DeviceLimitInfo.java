/*
 * Holds an immutable pair of counts: the devices in use and the advertised device limit. They are
 * exposed through the SyncEngine.DeviceLimit getters. Equality accepts any DeviceLimit
 * implementation, not only this class, and compares both counts through its getters.
 */
package com.evernote.engine.gnome;

import text2.ConstantUtils;
import text2.LayoutUtils;

final class DeviceLimitInfo extends SyncEngine.DeviceLimit
{
    private final int currentDevicesUsed;
    private final int advertisedDeviceLimit;

    DeviceLimitInfo(int currentDevicesUsed, int advertisedDeviceLimit)
    {
        this.currentDevicesUsed = currentDevicesUsed;
        this.advertisedDeviceLimit = advertisedDeviceLimit;
    }

    @Override
    public int getAdvertisedDeviceLimit()
    {
        return this.advertisedDeviceLimit;
    }

    @Override
    public int getCurrentDevicesUsed()
    {
        return this.currentDevicesUsed;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean equal = true;
        if(o == this)
        {
            return true;
        }
        if(o instanceof SyncEngine.DeviceLimit)
        {
            SyncEngine.DeviceLimit it = (SyncEngine.DeviceLimit)o;
            if(this.currentDevicesUsed != it.getCurrentDevicesUsed() || this.advertisedDeviceLimit != it.getAdvertisedDeviceLimit())
            {
                equal = false;
            }
            return equal;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Both fields feed the hash: currentDevicesUsed is XORed with 1000003 and multiplied by
        // 1000003, and advertisedDeviceLimit is XORed into the product. The multiplication can
        // overflow int and wrap, which only changes the hash value.
        return (this.currentDevicesUsed ^ 1000003) * 1000003 ^ this.advertisedDeviceLimit;
    }

    @Override
    public String toString()
    {
        return ConstantUtils.appendIntAndString(LayoutUtils.newBuilder("DeviceLimitInfo{currentDevicesUsed=").append(this.currentDevicesUsed).append(", advertisedDeviceLimit="), this.advertisedDeviceLimit, "}");
    }
}
