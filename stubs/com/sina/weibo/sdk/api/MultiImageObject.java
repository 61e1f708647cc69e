// Stand-in for the Weibo SDK's MultiImageObject: the local image Uris of a Weibo share.
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}
