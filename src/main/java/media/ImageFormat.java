package media;

/** Image file formats the app writes: file extension (with the dot) and MIME type. */
public enum ImageFormat {
    JPEG(".jpg", "image/jpeg"),
    PNG(".png", "image/png");

    private final String extension;
    private final String mimeType;

    ImageFormat(String extension, String mimeType) {
        this.extension = extension;
        this.mimeType = mimeType;
    }

    public String getExtension() {
        return extension;
    }

    public String getMimeType() {
        return mimeType;
    }
}
