/*
 * Declares an empty class in the device-id package with no members or behavior.
 */
package com.obnevio.deviceid

class DeviceIdConstants
