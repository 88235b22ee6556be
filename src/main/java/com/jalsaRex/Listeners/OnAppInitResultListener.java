/*
 * Callback for the result of app start-up: either a login request or completion.
 */
package com.jalsaRex.Listeners;

public interface OnAppInitResultListener {
	void onShouldLogin(String user, String pswd, String phoneNumber, 
						boolean needConfirm, boolean needTryLocalLogin);
	void onAppIniteFinished();
}
