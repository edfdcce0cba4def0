/*
 * Calls a public method by class and method name through reflection, building parameter types and
 * argument values from parallel string arrays. Load creates the target with its public no-argument
 * constructor, resolves the method from the classes getMethodTypesClass derives, converts the
 * strings with getMethodParamObject and invokes; any exception is printed to standard error and
 * gives null.
 */
package com.online.player.bean;

import java.lang.reflect.Method;

public class LoadMethod {

	public Object Load(String cName, String MethodName, String[] types,
			String[] params) {
		Object retObject = null;
		try {
			Class<?> cls = Class.forName(cName);
			Object obj = cls.getConstructor(null).newInstance(null);
			Class[] paramTypes = getMethodTypesClass(types);
			Method meth = cls.getMethod(MethodName, paramTypes);
			Object[] argList = getMethodParamObject(types, params);
			retObject = meth.invoke(obj, argList);
		} catch (Exception e) {
			System.err.println(e);
		}
		return retObject;
	}

	/**
	 * Primitive and boxed names both map to the primitive class, so only methods declared with
	 * primitive parameters match; other non-empty names map to String, and a null or blank name
	 * leaves a null slot.
	 */
	public Class[] getMethodTypesClass(String[] types) {
		Class[] cs = new Class[types.length];
		for (int i = 0; i < cs.length; i++) {
			if (types[i] != null && !types[i].trim().equals("")) {
				if (types[i].equals("int") || types[i].equals("Integer")) {
					cs[i] = Integer.TYPE;
				} else if (types[i].equals("float")
						|| types[i].equals("Float")) {
					cs[i] = Float.TYPE;
				} else if (types[i].equals("double")
						|| types[i].equals("Double")) {
					cs[i] = Double.TYPE;
				} else if (types[i].equals("boolean")
						|| types[i].equals("Boolean")) {
					cs[i] = Boolean.TYPE;
				} else {
					cs[i] = String.class;
				}
			}
		}
		return cs;
	}

	public Object[] getMethodParamObject(String[] types, String[] params) {
		Object[] retObjects = new Object[params.length];
		for (int i = 0; i < retObjects.length; i++) {
			// A null or blank value leaves a null argument in that slot.
			if (params[i] == null || params[i].trim().equals(""))
				continue;
			// Type "int" with value "12" gives an Integer 12, which invoke unboxes for an int
			// parameter; a non-numeric value throws NumberFormatException.
			if (types[i].equals("int") || types[i].equals("Integer")) {
				retObjects[i] = new Integer(params[i]);
			} else if (types[i].equals("float") || types[i].equals("Float")) {
				retObjects[i] = new Float(params[i]);
			} else if (types[i].equals("double") || types[i].equals("Double")) {
				retObjects[i] = new Double(params[i]);
			} else if (types[i].equals("boolean")
					|| types[i].equals("Boolean")) {
				retObjects[i] = new Boolean(params[i]);
			} else {
				retObjects[i] = params[i];
			}
		}
		return retObjects;
	}
}
