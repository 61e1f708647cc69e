// Stand-in for the Weibo SDK's WebpageObject: a shared web page card.
package com.sina.weibo.sdk.api;

public class WebpageObject extends MediaObject {
}
