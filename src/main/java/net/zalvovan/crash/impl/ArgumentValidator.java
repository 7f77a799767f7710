/*
 * Reflection and argument helpers. findField and findMethod locate a member declared directly on a
 * class and make it accessible, and readField reads a field's value. isValid checks that a
 * component exists and is enabled. Lookup failures are logged and yield null rather than throwing.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class ArgumentValidator {
    static boolean isValid(ComponentBase component) {
        return  component != null && component.isEnabled();
    }

    /**
     * Returns null for a null field, and also when the read throws IllegalAccessException or
     * IllegalArgumentException, so a null result may also mean the field simply holds null.
     */
    static Object readField( Field targetField, Object iv) {
        if(null == targetField) return null;
        targetField.setAccessible(true);
        Object resultObject = null;
        try {
            resultObject = targetField.get(iv);
        } catch (IllegalAccessException e) {
            CrashLog.error("IllegalAccessException Occurred Utils.getObjectByFiled. Error Message : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            CrashLog.error("IllegalAccessException Occurred Utils.getObjectByFiled. Error Message : " + e.getMessage());
        }
        return resultObject;
    }

    static Field findField(Class<?> cls, Class<?> fieldType) {

        Field resultField = null;
        Field[] fieldArray = cls.getDeclaredFields();
        // Picks the first declared field whose type is fieldType or a subtype of it; fields
        // inherited from superclasses are not searched.
        for (Field f : fieldArray) {
            Class<?> fieldClass = f.getType();
            if (fieldType.isAssignableFrom(fieldClass)) {
                resultField = f;
                break;
            }
        }

        if (null != resultField) {
            resultField.setAccessible(true);
        }
        return resultField;
    }

    static Method findMethod(Class<?> cls, String methodName, Class<?> ... parameters) {
        if(null == cls || TextUtils.isEmpty(methodName)) return null;

        Method resultMethod = null;
        // Java varargs give an empty array, not null, when no types are passed, so the name-only
        // search runs only when a caller passes an explicit null array. It then returns the first
        // overload with that name.
        if(null == parameters) {
            Method[] methods = cls.getDeclaredMethods();
            for (Method m : methods) {
                String mName = m.getName();
                if(mName .equals(methodName)) {
                    resultMethod = m;
                    break;
                }
            }
        } else {
            try {
                resultMethod = cls.getDeclaredMethod(methodName, parameters);
            } catch (NoSuchMethodException e) {
                CrashLog.error("NoSuchMethodException Occurred Utils.getMethod. Error Message : " + e.getMessage());
            }
        }
        if(null != resultMethod) {
            resultMethod.setAccessible(true);
        }
        return resultMethod;
    }
}
