/*
 * Callback a controller uses to report an operation's result.
 */
package com.lib.framework_controller.controller;

import com.lib.framework_controller.Data.ExcuteResult;

public interface ControlListener
{
	public void onExcuteResult(ExcuteResult data);
}
