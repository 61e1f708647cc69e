// Stand-in for App Center's ErrorAttachmentLog: an attachment to a crash report (never made here).
package com.microsoft.appcenter.crashes.ingestion.models;

public class ErrorAttachmentLog {
}
