// Stand-in for the Weibo SDK's WeiboMultiMessage: the parts of one Weibo share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public MultiImageObject multiImageObject;
    public MediaObject mediaObject;
}
