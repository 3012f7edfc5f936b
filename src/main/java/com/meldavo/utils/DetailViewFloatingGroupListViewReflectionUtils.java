/*
 * Reads, writes and invokes members of a class by name through reflection, making private members
 * accessible first. Each failure is logged as a warning rather than thrown, so the getter and
 * invoker return null after a failure.
 */
package com.meldavo.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DetailViewFloatingGroupListViewReflectionUtils {

    private static final String TAG = DetailViewFloatingGroupListViewReflectionUtils.class.getName();
    
    public static Object getFieldValue(Class<?> clazz, String fieldName, Object receiver) {
        Object result = null;
        try {
            // getDeclaredField finds only fields declared by clazz itself, not inherited ones. The
            // receiver may be null for a static field.
            final Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            result = field.get(receiver); 
        } catch(Exception e) {
            Log.w(TAG, Log.getStackTraceString(e));
        }
        return result;
    }
    
    public static void setFieldValue(Class<?> clazz, String fieldName, Object receiver, Object value) {
      
        try {
           
            final Field field = clazz.getDeclaredField(fieldName);          
            field.setAccessible(true);          
            field.set(receiver, value);
            
        } catch(Exception e) {
            Log.w(TAG, Log.getStackTraceString(e));
        }
        
    }
    
  
    public static Object invokeMethod(Class<?> clazz, String methodName, Class<?>[] params, Object receiver, Object... args) {
        Object result = null;
        try {
            // params must match the declared parameter types exactly. An exception thrown inside
            // the method is caught and logged as well, so a null result cannot tell a failed call
            // from a method that returned null.
            final Method method = clazz.getDeclaredMethod(methodName, params); 
            method.setAccessible(true);         
            result = method.invoke(receiver, args);                 
        } catch(Exception e) {
            Log.w(TAG, Log.getStackTraceString(e));
        }
        return result;         
    }   
}
