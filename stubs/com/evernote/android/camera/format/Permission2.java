// Stand-in for the camera library's base of YUV frame converters (a library of the product's maker, not taken
// from the registry; the name is the decompiler's): it holds the context and the grayscale output buffer that a
// converter reuses from frame to frame.
package com.evernote.android.camera.format;

import android.content.Context;

public class Permission2 {
    protected final Context mContext;

    /** The last grayscale frame; a converter replaces it when the needed size changes. */
    protected byte[] mGrayscaleBuffer;

    public Permission2(Context context) {
        mContext = context;
    }
}
