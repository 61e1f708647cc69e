package com.evernote.sharing.qzone;

import com.evernote.PreferenceHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Answer of the QQ login a Qzone share starts: the QQ open id and access token are kept (the keys the
 * presenter reads them back from) and the share dialog opens.
 */
class QzoneLoginListener implements IUiListener {
    final QzonePresenter presenter;

    QzoneLoginListener(QzonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(Object response) {
        JSONObject json = (JSONObject) response;
        presenter.openId = json.optString("openid");
        presenter.openKey = json.optString("access_token");
        PreferenceHelper.writeString("QZONE_OPENID_KEY", presenter.openId);
        PreferenceHelper.writeString("QZONE_OPENKEY_KEY", presenter.openKey);
        QzonePresenter.showAuthDialog(presenter);
    }

    @Override
    public void onError(UiError error) {
        QzonePresenter.logger.infoWithThrowable("qzone login failed: " + error, null);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onWarning(int code) {
    }
}
