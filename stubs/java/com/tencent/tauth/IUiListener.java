// Stand-in for the QQ connect SDK's com.tencent.tauth.IUiListener (Tencent's SDK is not served by any registry).
package com.tencent.tauth;

/**
 * Hears how a QQ request ended: done (with the JSON reply), failed, or cancelled.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
