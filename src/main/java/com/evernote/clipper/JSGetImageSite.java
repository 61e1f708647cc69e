package com.evernote.clipper;

/**
 * Started once a clipped page reported its DOM ready: brings the image-site list up to date off the
 * main thread, so getImageSites can answer the page.
 */
class JSGetImageSite extends Thread {
    private final BackgroundWebClipper clipper;

    JSGetImageSite(BackgroundWebClipper clipper) {
        super("JSGetImageSite");
        this.clipper = clipper;
    }

    @Override
    public void run() {
        ImageSitesDAO.initialize();
        BackgroundWebClipper.LOG.debugWithThrowable("image sites ready: " + ImageSitesDAO.getSites(), null);
    }
}
