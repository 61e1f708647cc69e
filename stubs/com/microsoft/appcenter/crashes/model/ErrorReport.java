// Stand-in for App Center's ErrorReport: a crash report (never made here).
package com.microsoft.appcenter.crashes.model;

public class ErrorReport {
}
