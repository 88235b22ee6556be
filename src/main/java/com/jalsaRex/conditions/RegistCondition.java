/*
 * Holds the fields a user enters to register, checks them, and turns them into a URL query string.
 * checkRight tests the rules in a fixed order and stops at the first failure, storing that rule's
 * localized message in errorCode, so only one problem is reported at a time. toString appends
 * name/value pairs through StringToolkit.getHtmlGetParam and turns a leading '&' into '?'.
 */
package com.jalsaRex.conditions;

import android.content.Context;

import com.evmeTra.R;
import com.lib.toolkit.PhoneToolkit;
import com.lib.toolkit.StringToolkit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 注册信息的condition类.
 * 
 * 
 */
public class RegistCondition extends Conditions {
	/** The user. */
	public String user = "";// %s用户名
									// 4长度20限定英文数字以及下划线，不允许空格
	/** The password. */
	public String password = "";// %s密码 6 ~20，不允许空格

	public String pass_md5 = "";

	/** The real name. */
	public String realName = "";// %s真实姓名

	/** The check code id. */
	public String checkCodeId = "";// %s checkCodeId

	/** The check code. */
	public String checkCode = "";// %s 验证码

	/** The email. */
	public String email = "";// %s 邮箱地址

	/** The phone number. */
	public String phoneNumber = "";// %s 电话号码
	
	public String plantform="android";

	public String version=null;

	@Override
	public boolean checkRight(Context context) {
		// tips holds the string resource id of the first rule that failed; it is read only when b
		// has become false.
		boolean b = true;
		int tips = 0;
		if (this.user == null || this.user.length() == 0) {
			b = false;
			tips = R.string.pleaseEnterUserName;
		} else if (!isRightID(user)){
			b=false;
			tips = R.string.reg_wrong_username;
		} else if (this.user.length() < 4 || this.user.length() > 20) {
			b = false;
			tips = R.string.reg_wrong_username;
		} else if (user.indexOf(" ") != -1) {
			b = false;
			tips = R.string.usernameNotAllowSpace;
		} else if (this.password == null || this.password.length() == 0) {
			b = false;
			tips = R.string.pleaseEnterPassword;
		} else if (this.password.length() < 6 || this.password.length() > 20) {
			b = false;
			tips = R.string.reg_wrong_password;
		} else if (this.password.indexOf(" ") != -1) {
			b = false;
			tips = R.string.passwordNotAllowSpace;
		} else if (this.realName == null || this.realName.length() == 0) {
			b = false;
			tips = R.string.pleaseEnterRealName;
		} else if (this.phoneNumber == null || this.phoneNumber.length() == 0) {
			b = false;
			tips = R.string.pleaseEnterPhoneNumber;
		} else if (!PhoneToolkit.isPhoneNumberFormatRight(this.phoneNumber)) {
			b = false;
			tips = R.string.reg_wrong_phoneNumber;
		} else if (this.email == null || this.email.length() == 0) {
			b = false;
			tips = R.string.reg_wrong_email;
		} else if (this.email.indexOf(" ") != -1) {
			b = false;
			tips = R.string.emailNotAllowSpace;
		} else if (this.checkCode == null || this.checkCode.length() == 0) {
			b = false;
			tips = R.string.pleaseEnterCheckCode;
		}
		if (!b) {
			errorCode = context.getString(tips);
		}
		return b;
	}

	/**
	 * Returns true only when id is non-empty and every character is an ASCII letter, digit or
	 * underscore. "a_1" gives true; "a-1" stops at '-' and gives false; null or "" give false
	 * because the loop never runs.
	 */
	public boolean isRightID(String id) {
		boolean ret = false;

		if (id != null && id.length()!=0) {
			int length = id.length();
			char[] buf = new char[length];
			id.getChars(0, length, buf, 0);
			for (int i = 0; i < length; i++) {
				if (('0'>buf[i]||'9' <buf[i])&&('a'>buf[i]||'z' <buf[i])&&('A'>buf[i]||'Z' <buf[i])&&(buf[i]!='_')) {
					ret= false;
					break;
				}
				ret=true;
			}
			
		}
		return ret;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		try {
			// user and realName are percent-encoded as UTF-8. If the encoding fails, the rest of
			// this block is skipped, but the pairs below are still appended.
			sb.append(StringToolkit.getHtmlGetParam("uid",URLEncoder.encode(this.user,"UTF-8")));
			sb.append(StringToolkit.getHtmlGetParam("username",URLEncoder.encode(this.realName,"UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// pass_md5 is derived from password only while it is still empty, so a value set earlier
		// is kept.
		if(pass_md5==null||pass_md5.length()==0){
			pass_md5 = StringToolkit.getMD5String(password);
		}
		try {
			sb.append(StringToolkit.getHtmlGetParam("pwd",URLEncoder.encode(this.password,"UTF-8")));
			sb.append(StringToolkit.getHtmlGetParam("email",URLEncoder.encode(this.email,"UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// phone, pin and pinid are appended as they stand. version starts as null, and plantform
		// fills versionname.
		sb.append(StringToolkit.getHtmlGetParam("phone", this.phoneNumber));
		sb.append(StringToolkit.getHtmlGetParam("pin", this.checkCode));
		sb.append(StringToolkit.getHtmlGetParam("pinid", this.checkCodeId));
		sb.append(StringToolkit.getHtmlGetParam("version", this.version));
		sb.append(StringToolkit.getHtmlGetParam("versionname", this.plantform));
		// If the text starts with '&', as in "&uid=a&username=b", it becomes "?uid=a&username=b".
		if(sb.indexOf("&")==0){
			sb.replace(0, 1, "?");
		}
		return sb.toString();
	}
}
