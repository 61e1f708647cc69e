// Stand-in for the QQ open SDK's IUiListener: the answer of a QQ login or share request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
