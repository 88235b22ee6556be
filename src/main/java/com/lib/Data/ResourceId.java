/*
 * Resolves names written as "R.type.name" by reflection. split checks the form. getField reads the
 * static field from the R class in R_PACKAGE and then from the context's own package. getId also
 * falls back to Resources.getIdentifier for non-styleable names.
 */
package com.lib.Data;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 根据"R.type.name"形式的名称在运行时查找资源编号，供不直接引用应用R类的公共代码使用
 */
public class ResourceId
{
	/**
	 * Package of the application's R class.
	 */
	private static final String R_PACKAGE = "com.evmeTra";
	
	/**
	 * Used when a call passes no context. It may stay null, which limits lookups to R_PACKAGE.
	 */
	private Context context = null;
	
	public ResourceId()
	{
	}
	
	public void setContext(Context context)
	{
		this.context = context;
	}
	
	public int getId(String name)
	{
		return getId(null, name);
	}
	
	/**
	 * A null context means the one given to setContext. A styleable entry gives its index in the
	 * styleable array. An unknown name gives 0.
	 */
	public int getId(Context context, String name)
	{
		if (context == null)
			context = this.context;
		String[] parts = split(name);
		if (parts == null)
			return 0;
		Object value = getField(context, parts[0], parts[1]);
		// Fields holding an int[] do not match here, so getId never returns anything for a
		// styleable array.
		if (value instanceof Integer)
			return (Integer) value;
		// Falls back to the resource table for names the R class does not carry.
		if (context != null && !"styleable".equals(parts[0]))
		{
			try
			{
				// getIdentifier gives 0 for an unknown name, the same value returned below.
				return context.getResources().getIdentifier(parts[1], parts[0], context.getPackageName());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * An int[] entry such as "R.styleable.MyCheckBox", or null when unknown.
	 */
	public int[] getIntArray(String name)
	{
		String[] parts = split(name);
		if (parts == null)
			return null;
		// This always uses the context from setContext; there is no per-call override.
		Object value = getField(context, parts[0], parts[1]);
		if (value instanceof int[])
			return (int[]) value;
		return null;
	}
	
	/**
	 * "R.string.ok" gives {"string", "ok"}; anything else gives null.
	 */
	private static String[] split(String name)
	{
		if (name == null)
			return null;
		String[] parts = name.split("\\.");
		// The name must have exactly three dot-separated parts, so "R.styleable.MyCheckBox.x" with
		// four parts gives null.
		if (parts.length != 3 || !"R".equals(parts[0]) || parts[1].length() == 0 || parts[2].length() == 0)
			return null;
		return new String[] { parts[1], parts[2] };
	}
	
	private static Object getField(Context context, String type, String name)
	{
		Object value = readField(R_PACKAGE, type, name);
		// The second lookup is skipped when the context's package is R_PACKAGE, since that class
		// was just read.
		if (value == null && context != null && !R_PACKAGE.equals(context.getPackageName()))
			value = readField(context.getPackageName(), type, name);
		return value;
	}
	
	private static Object readField(String pkg, String type, String name)
	{
		try
		{
			// R$type is the binary name of the nested class R.type; a missing class or field, or a
			// non-static field, ends in null.
			Field field = Class.forName(pkg + ".R$" + type).getField(name);
			return field.get(null);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
