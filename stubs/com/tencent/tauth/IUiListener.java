// Stand-in for the QQ Connect SDK (com.tencent.tauth / connect / open), which no registry serves; QQ is not available here: result of a sign-in, share or API call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
