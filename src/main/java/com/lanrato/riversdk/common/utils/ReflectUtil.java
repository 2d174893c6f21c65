/*
 * Creates objects and reads static field values by class name through Java reflection, for callers
 * that only know a class as a string. Each method checks the class name first and returns null
 * when it is empty. Most reflection failures are caught, logged and turned into a null result
 * instead of being thrown. Field reads pass null as the target object, so only static fields can
 * be read.
 */
package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class ReflectUtil {

	public static final String TAG = "ReflectUtil";

	/**
	 * 反射获取类对象
	 * 
	 * @param classPath
	 *            ：想要获取类的全类名 如：android.net.TrafficStats
	 * @return ：获取的对象，若获取失败返回null；
	 */
	public static Object getObject(String classPath) {
		LogHelper.i(TAG, "getObject classPath = " + classPath);

		Object classObj = null;

		if (StringVerifyUtil.isEmpty(classPath)) {
			return classObj;
		}

		try {
			Class<?> classType = Class.forName(classPath);
			// Class.newInstance needs an accessible no-argument constructor; any exception the
			// constructor itself throws, checked or not, passes straight through to the caller,
			// since none is caught here.
			classObj = classType.newInstance();
		} catch (ClassNotFoundException e) {
			LogHelper.e(TAG, "getObject ClassNotFoundException:", e);
		} catch (IllegalAccessException e) {
			LogHelper.e(TAG, "getObject IllegalAccessException:", e);
		} catch (InstantiationException e) {
			LogHelper.e(TAG, "getObject InstantiationException:", e);
		}

		return classObj;
	}

	/**
	 * 反射获取类对象
	 * 
	 * @param classPath
	 *            ：想要获取类的全类名 如：android.net.TrafficStats
	 * @param parameterTypes
	 *            : 构造方法的参数类型
	 * @param initargs
	 *            ：构造方法的参数值
	 * @return ：获取的对象，若获取失败返回null；
	 */
	public static Object getObject(String classPath,
			Class<?>[] parameterTypes, Object[] initargs) {
		LogHelper.i(TAG, "getObject classPath = " + classPath + " type length = " + parameterTypes.length + " params length = " + initargs.length);
		Object object = null;

		if (StringVerifyUtil.isEmpty(classPath)) {
			return object;
		}

		try {
			Class<?> clazz = Class.forName(classPath);
			// getConstructor matches public constructors only, and parameterTypes must match the
			// declared types exactly, e.g. int.class rather than Integer.class for a primitive
			// parameter.
			Constructor<?> cons = clazz.getConstructor(parameterTypes);
			// initargs must line up with parameterTypes in count and order; a constructor that
			// throws arrives wrapped in InvocationTargetException.
			object = cons.newInstance(initargs);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			LogHelper.e(TAG, "getObject ClassNotFoundException:" + e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			LogHelper.e(TAG, "getObject NoSuchMethodException:" + e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			LogHelper.e(TAG, "getObject InstantiationException:" + e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			LogHelper.e(TAG, "getObject IllegalAccessException:" + e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			LogHelper.e(TAG, "getObject InvocationTargetException:" + e);
		}

		return object;
	}

	/**
	 * 通过反射将类的变量转成String
	 * 
	 * @param clazzPath
	 *            全类名
	 * @param fieldName
	 *            变量名
	 * @return 未获取到值，返回null
	 */
	public static String reflectGetValue(String clazzPath, String fieldName) {
		LogHelper.i(TAG, "reflectGetValue clazzPath = " + clazzPath + " fieldName=" + fieldName);
		String sValue = "";
		if (StringVerifyUtil.isEmpty(clazzPath)) {
			return null;
		}
		
		try {
			Class clazz = Class.forName(clazzPath);
			// getDeclaredField looks only at fields declared on this class itself, not inherited
			// ones.
			Field field = clazz.getDeclaredField(fieldName); // 获取变量
			// A null target works only for static fields; String.valueOf turns a null field value
			// into the text "null", so a static field holding null yields "null" rather than null.
			sValue = String.valueOf(field.get(null));
		} catch (NoSuchFieldException e) {
			LogHelper.e(TAG, "reflectGetValue error", e);
			return null;
		} catch (IllegalAccessException e) {
			LogHelper.e(TAG, "reflectGetValue error", e);
			return null;
		} catch (IllegalArgumentException e) {
			LogHelper.e(TAG, "reflectGetValue error", e);
		} catch (ClassNotFoundException e) {
			LogHelper.e(TAG, "reflectGetValue error", e);
			return null;
		}
		return sValue;
	}
	
	/**
	 * 通过反射获取类的所有变量及其值 
	 * 
	 * @param clazzPath
	 *            全类名
	 * @return 反射成功返回HashMap 反射失败返回null
	 */
	public static HashMap<String, Object> getAllFileldAndValue(String clazzPath) {
		LogHelper.e(TAG, "getAllFileldAndValue clazzPath = " + clazzPath);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if (StringVerifyUtil.isEmpty(clazzPath)) {
			return null;
		}
		try {
			Class clazz = Class.forName(clazzPath);
			// getDeclaredFields also returns private and instance fields; reading any of them with
			// a null target throws, the catch below takes it and the whole map is dropped, so
			// every declared field must be static and accessible to get a result.
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				String fieldName = field.getName();
				Object fieldValue = field.get(null);
				LogHelper.w(TAG, "fieldName = " + fieldName + " fieldValue = " + fieldValue);
				// Keys are field names, which are unique within one class, so no entry overwrites
				// another.
				hashMap.put(fieldName, fieldValue);
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "getAllFileldAndValue error:", e);
			return null;
		}
		return hashMap;
	}
}
