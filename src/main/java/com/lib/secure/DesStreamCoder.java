/*
 * Encrypts and decrypts whole streams and files with a DES key built once per instance, either
 * from a caller string or from the built-in default string. The stream methods do the cipher work,
 * and the file methods open streams around them. The single-argument encodeFile and decodeFile
 * write to a sibling _tmp file and rename it over the original, so the change happens in place.
 * Both directions must use the same key string.
 */
package com.lib.secure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 用DES加解密数据流。一般用于数据流传输，比如网络传输，文件存储，内存数据处理等。 注意，此类不同于对String数据或byte[]数据加密
 * 
 */
public class DesStreamCoder
{
	private String key_str = "DES_KEY_PLACEHOLDER"; // 默认加密密钥

	/**
	 * Stays null if initKey fails; encode and decode then fail when the cipher is initialised.
	 */
	private Key key = null; // DES密钥

	/**
	 * 构造函数，使用默认密钥。
	 */
	public DesStreamCoder()
	{
		initKey(key_str);
	}

	/**
	 * 构造函数。
	 * 
	 * @param key
	 *            DES加密密钥，为空时使用默认密钥。
	 */
	public DesStreamCoder(String key)
	{
		if (key == null || key.length() == 0)
		{
			initKey(key_str);
		}
		else
		{
			initKey(key);
		}
	}

	private void initKey(String str)
	{
		try
		{
			// DESKeySpec takes the first 8 bytes of the UTF-8 text and needs at least 8, so a
			// shorter string throws here and the exception is only printed.
			key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(str.getBytes("UTF-8")));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 用DES算法解密数据流。
	 * 
	 * 
	 * @param in
	 *            已加密的数据流。
	 * @param out
	 *            要存储解密后数据的流。
	 * @throws Exception
	 */
	public void DecodeStream(InputStream in, OutputStream out)
			throws Exception
	{
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		CipherOutputStream cos = new CipherOutputStream(out, cipher);

		byte[] buffer = new byte[1024];
		int r;

		while ((r = in.read(buffer)) >= 0)
		{
			cos.write(buffer, 0, r);
		}
		// Closing the CipherOutputStream runs the final cipher step, so the last block reaches out
		// only here; it also closes out, while in is left to the caller.
		cos.flush();
		cos.close();
	}

	/**
	 * 用DES算法解密文件
	 * 
	 * @param fileIn
	 *            要解密的文件。
	 * @param fileOut
	 *            保存解密后数据的文件。
	 * @throws Exception
	 */
	public File DecodeFile(String fileIn, String fileOut) throws Exception
	{
		// The check compares the two strings as given, not resolved paths.
		if (fileIn.equals(fileOut))
		{
			throw new IllegalArgumentException(
					"DesStreamCoder[DecodeFile]: 无法解码文件，输入文件与输出文件相同,文件名为"
							+ fileIn);
		}

		File fin = new File(fileIn);
		File fout = new File(fileOut);
		// An existing directory at the output path makes the method return null instead of
		// throwing; an existing file is deleted first.
		if (fout.exists())
		{
			if (fout.isDirectory())
			{
				return null;
			}
			fout.delete();
		}
		InputStream is = new FileInputStream(fin);
		OutputStream os = new FileOutputStream(fileOut);
		DecodeStream(is, os);
		os.close();
		is.close();
		return fout;
	}

	/**
	 * 用DES算法解密数据流
	 * 
	 * @param in
	 *            要解码的流
	 * @param fileOut
	 *            解码后存储的文件
	 * @return
	 * @throws Exception
	 */
	public File DecodeFile(InputStream in, String fileOut) throws Exception
	{

		File fout = new File(fileOut);
		if (fout.exists())
		{
			if (fout.isDirectory())
			{
				return null;
			}
			fout.delete();
		}
		fout.createNewFile();
		OutputStream out = new FileOutputStream(fout);
		DecodeStream(in, out);
		out.flush();
		out.close();
		return fout;
	}

	public File encodeFile(String filename)
	{
		File file = null;
		if (filename == null)
			file = null;
		else
		{
			file = new File(filename);
			if (file.exists() == false)
			{
				file = null;
			}
			else if (file.isFile() == false)
			{
				file = null;
			}
			else
			{
				try
				{
					// In-place encryption: for "data.bin" the ciphertext goes to "data.bin_tmp",
					// the original is deleted, and the temp file is renamed to "data.bin"; any
					// failure yields null rather than an exception.
					File result_file = encodeFile(file, filename + "_tmp");
					if (result_file == null)
					{
						file = null;
					}
					else
					{
						file.delete();
						if (result_file.renameTo(file) == false)
						{
							file = null;
						}
					}
				}
				catch (Exception e)
				{
					file = null;

					e.printStackTrace();
				}
			}
		}
		return file;
	}

	public File decodeFile(String filename)
	{
		File file = null;
		if (filename == null)
			file = null;
		else
		{
			file = new File(filename);
			if (file.exists() == false)
			{
				file = null;
			}
			else if (file.isFile() == false)
			{
				file = null;
			}
			else
			{
				try
				{
					// Same temp-and-rename scheme as encodeFile(String), but DecodeFile throws on
					// error, which the catch turns into a null return.
					File result_file = DecodeFile(filename, filename + "_tmp");
					if (result_file == null)
					{
						file = null;
					}
					else
					{
						file.delete();
						if (result_file.renameTo(file) == false)
						{
							file = null;
						}
					}
				}
				catch (Exception e)
				{
					file = null;

					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * 用DES算法加密文件
	 * 
	 * @param in
	 *            要加密的文件。
	 * @param fileOut
	 *            保存加密后数据的文件。
	 */
	public File encodeFile(File in, String fileOut)
	{
		File out = null;
		if (in == null)
			out = null;
		else if (fileOut == null)
			out = null;
		else
		{
			try
			{
				out = new File(fileOut);
				if (out.exists() && out.isFile())
				{
					// Compares absolute paths and throws inside the try, so a same-file request
					// ends as a null return like any other failure.
					if (in.getAbsoluteFile().equals(out.getAbsoluteFile()))
					{
						throw new IllegalArgumentException(
								"DesStreamCoder[encodeFile]: 无法编码文件，输入文件与输出文件相同,文件名为"
										+ fileOut);
					}
					out.delete();
					out = new File(fileOut);
				}
				out.createNewFile();
				FileInputStream fis = new FileInputStream(in);
				FileOutputStream fos = new FileOutputStream(out);
				encodeStream(fis, fos);
				fis.close();
				fos.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				out = null;
			}
		}
		return out;
	}

	/**
	 * 用DES算法加密数据流。
	 * 
	 * @param in
	 *            未加密的数据流。
	 * @param os
	 *            要存储加密后数据的流。
	 * @throws Exception
	 */
	public void encodeStream(InputStream in, OutputStream os) throws Exception
	{
		Cipher cipher = Cipher.getInstance("DES");

		cipher.init(Cipher.ENCRYPT_MODE, key);

		CipherInputStream cis = new CipherInputStream(in, cipher);

		byte[] buffer = new byte[1024];
		int r;

		// CipherInputStream pulls plaintext from in and hands back encrypted bytes, emitting the
		// final block once input ends and before read reports the end. Closing cis closes in, but
		// os is left open for the caller.
		while ((r = cis.read(buffer)) > 0)
		{
			os.write(buffer, 0, r);
		}

		os.flush();
		cis.close();
	}

}
