// Stand-in for the camera's native image transform library (JNI entry points of a native library that can't be
// had here): the same conversions done in plain Java. imageToYuvN packs the three planes of a YUV_420_888 image
// into one NV21 frame (the Y plane, then V and U interleaved); convertYuvToGrayscaleN turns the Y plane of a YUV
// frame into 4-byte-per-pixel gray pixels (R, G, B = Y, alpha 0xFF), taking every scale-th pixel of every
// scale-th row.
package com.evernote;

public final class BCTransformExtension {
    private BCTransformExtension() {
    }

    public static void imageToYuvN(byte[] out, int width, int height,
                                   byte[] y, int yRowStride, int yPixelStride,
                                   byte[] u, int uRowStride, int uPixelStride,
                                   byte[] v, int vRowStride, int vPixelStride) {
        int pos = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                out[pos++] = y[row * yRowStride + col * yPixelStride];
            }
        }
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                out[pos++] = v[row * vRowStride + col * vPixelStride];
                out[pos++] = u[row * uRowStride + col * uPixelStride];
            }
        }
    }

    public static void convertYuvToGrayscaleN(byte[] yuv, byte[] out, int width, int height, int scale) {
        int pos = 0;
        for (int row = 0; row + scale <= height; row += scale) {
            for (int col = 0; col + scale <= width; col += scale) {
                byte luma = yuv[row * width + col];
                out[pos++] = luma;
                out[pos++] = luma;
                out[pos++] = luma;
                out[pos++] = (byte) 0xFF;
            }
        }
    }
}
