/*
 * Receives the end of an action as an int code and a Bundle of data.
 */
package com.lanrato.riversdk.core.callback;

import android.os.Bundle;

public interface IAction {
    void onFinished(int code, Bundle data);
}
