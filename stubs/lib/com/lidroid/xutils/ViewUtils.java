// Stand-in for the xUtils library's ViewUtils (com.lidroid.xutils).
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Fills the @ViewInject fields of an object by reflection.
 */
public class ViewUtils {

	/** Sets each @ViewInject field declared by the handler's class to view.findViewById(id). */
	public static void inject(Object handler, View view) {
		for (Field field : handler.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null)
				continue;
			try {
				field.setAccessible(true);
				field.set(handler, view.findViewById(inject.value()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
