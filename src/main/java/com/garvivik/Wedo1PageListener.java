/*
 * Callbacks from the full-screen ad for loading, showing, clicking and closing.
 */
package com.garvivik;

public interface Wedo1PageListener
{
    // 加载完成
    void OnLoaded(boolean success,String msg);

    // 显示
    void OnShowed(boolean success);

    // 点击
    void OnClicked();

    //　消失
    void OnDismissed();
}
