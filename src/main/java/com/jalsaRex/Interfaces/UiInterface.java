/*
 * Declares the hooks a screen implements to build its UI, apply its default style, and save and
 * restore its state through a Bundle.
 */
package com.jalsaRex.Interfaces;

import android.content.Context;
import android.os.Bundle;

public interface UiInterface {
	public void initUi(Context context);
	public void setDefaultUiStyle(Context context);
	
	public void resumeOnRecreate(Bundle savedInstanceState);
	public void saveOnBackgroundKill(Bundle savedInstanceState);
}
