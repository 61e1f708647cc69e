// Stand-in for App Center's AppCenterService: a service (Analytics, Crashes) that AppCenter.start names.
package com.microsoft.appcenter;

public interface AppCenterService {
}
