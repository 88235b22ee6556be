/*
 * Holds the login user name, phone number and password, and persists them as three strings in a
 * named SharedPreferences file through the ConfigureInterface calls.
 */
package com.lib.Data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lib.Data.configure.ConfigureInterface;
import com.lib.toolkit.StringToolkit;

/**
 * 登录账号信息。密码以明文保存，getPassword(true)给出发送给服务器的MD5值
 */
public class AccountConfigure implements ConfigureInterface
{
	public String userName = "";
	public String phoneNumber = "";
	private String password = "";
	
	public void setPassWord(String plain)
	{
		// null is stored as "", so this setter never leaves null for getPassword or save.
		password = plain == null ? "" : plain;
	}
	
	/**
	 * hashed gives StringToolkit.getMD5String of the plain password, the value the login sends.
	 * No password gives "" for both variants.
	 */
	public String getPassword(boolean hashed)
	{
		if (password == null || password.length() == 0)
			return "";
		if (hashed)
			return StringToolkit.getMD5String(password);
		return password;
	}
	
	@Override
	public void save(Context context, String spName)
	{
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// The file is wiped first so keys left by earlier writes do not survive; commit writes
		// synchronously.
		ed.clear();
		ed.putString("userName", userName == null ? "" : userName);
		ed.putString("password", password == null ? "" : password);
		ed.putString("phoneNumber", phoneNumber == null ? "" : phoneNumber);
		ed.commit();
	}
	
	@Override
	public AccountConfigure load(Context context, String spName)
	{
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// Missing keys load as "", so a fresh install yields an empty account rather than null
		// fields.
		userName = sp.getString("userName", "");
		password = sp.getString("password", "");
		phoneNumber = sp.getString("phoneNumber", "");
		return this;
	}
	
	/**
	 * Logout: the password and the bound phone are dropped, the user name stays for the login form.
	 */
	@Override
	public void clear()
	{
		// Only the in-memory values change; save must be called afterwards to drop them from the
		// stored file too.
		password = "";
		phoneNumber = "";
	}
}
