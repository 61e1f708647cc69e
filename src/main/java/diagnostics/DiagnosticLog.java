package diagnostics;

import breadcrumbs.Breadcrumbs;

/**
 * Diagnostic lines worth keeping for a later crash or bug report: they go to the breadcrumb trail.
 */
public final class DiagnosticLog {
    private DiagnosticLog() {
    }

    public static void log(String message) {
        Breadcrumbs.add(message);
    }
}
