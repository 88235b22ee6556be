/*
 * Base class for request conditions. Each subclass checks its own fields in checkRight, which
 * leaves a message in errorCode for getErrString, and writes its fields as a request query string
 * in toString. save writes the whole object to a file with Java serialization and load reads it
 * back, so subclass fields must stay serializable for a saved file to load.
 */
package com.jalsaRex.conditions;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 这是上传或下载数据的condition抽象类.
 * 
 * 
 */
public abstract class Conditions implements Serializable {

	/**
	 * Starts empty; RegistCondition sets it only when its check fails, so read it right after a
	 * false result.
	 */
	protected String errorCode = "";

	/**
	 * 返回错误信息.
	 * 
	 * @return 错误信息。
	 */
	public String getErrString() {
		return errorCode;
	}

	/**
	 * 数据校验.
	 * 
	 * @param context
	 *            the context
	 * @return true, if check this.
	 */
	public abstract boolean checkRight(Context context);

	/**
	 * 用于表示构造请求时需要构造conditions的数据串。.
	 * 
	 * @return the string
	 */
	public abstract String toString();

	/**
	 * 保存conditions对象.
	 * 
	 * @param fileName
	 *            the file name
	 */
	public void save(String fileName) {
		try {
			File file = new File(fileName);
			// An existing regular file is deleted and recreated, so the stream starts on an empty
			// file.
			if (file.exists() && file.isFile()) {
				file.delete();
				file = new File(fileName);
				file.createNewFile();
			}
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
					file));
			// write object
			oos.writeObject(this);
			oos.flush();
			// close the write!

			oos.close();
		} catch (Exception ex) {
			// Any I/O or serialization failure is only printed, and save returns normally either
			// way.
			ex.printStackTrace();
		}
	}

	/**
	 * 导入conditions对象.
	 * 
	 * @param filePathName
	 *            the file path name
	 * @return the conditions
	 */
	public static Conditions load(String filePathName) {
		// Stays null when the path is missing or not a regular file, or when reading or the cast
		// fails, so callers must check for null.
		Conditions ret = null;
		try {
			File file = new File(filePathName);
			if (file.exists() && file.isFile()) {

				ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
						file));
				// read object
				ret = (Conditions) ois.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
