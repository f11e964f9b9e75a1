/*
 * Timer task that asks the input method to show the keyboard for the username field; LoginActivity
 * schedules it 500 ms after onCreate, and it runs on the Timer's own thread.
 */
package com.hj.login;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class ShowInputTask extends TimerTask {
    private final LoginActivity activity;
    private final InputMethodManager inputMethodManager;

    ShowInputTask(LoginActivity activity, InputMethodManager inputMethodManager) {
        this.activity = activity;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    final public void run() {
        this.inputMethodManager.showSoftInput(this.activity.usernameInput, 0);
    }
}
