/*
 * Stand-in for xUtils 2's ViewUtils: injects the @ViewInject fields and binds the @OnClick
 * methods of an activity or fragment to the views of a layout.
 */
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	/**
	 * Sets each @ViewInject field of target (its class and its own superclasses) to the view of
	 * that id inside view, and makes each @OnClick method the click listener of its views. Ids
	 * that the layout does not hold are skipped.
	 */
	public static void inject(final Object target, View view) {
		for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View found = view.findViewById(inject.value());
				if (found == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, found);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View found = view.findViewById(id);
					if (found == null) {
						continue;
					}
					found.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(method, target, v);
						}
					});
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}

	private static void invoke(Method method, Object target, View v) {
		try {
			method.invoke(target, v);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
