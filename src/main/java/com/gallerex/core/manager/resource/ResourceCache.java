/*
 * Looks up Android resources by name and caches colors, typefaces and strings in static maps kept
 * for the life of the process. Names are resolved to ids with Resources.getIdentifier against the
 * app's package. The style helpers delegate to a new ThemeResolver on each call, without caching.
 */
package com.gallerex.core.manager.resource;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class ResourceCache {

	static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
	static HashMap<String, Integer> colorCache = new HashMap<String, Integer>();
	static HashMap<CacheScope, HashMap<String, String>> stringCache = new HashMap<CacheScope, HashMap<String, String>>();

	/**
	 * The first lookup of an id resolves and caches its color, and later calls return the cached
	 * value without reading resources again.
	 */
	public static int getColor(Application application, String id) {
		Integer color = colorCache.get(id);

		if (color == null) {
			color = application.getResources().getColor(getColorId(application, id));
			colorCache.put(id, color);
		}
		return color;
	}

	public static int getStyleValue(Context context, String styleName, String styleItem) {
		return new com.gallerex.core.manager.resource.ThemeResolver("", context).resolveStyleValue(styleName, styleItem);
	}

	public static Typeface getTypeface(Context context, String file) {
		Typeface typeface = typefaceCache.get(file);

		// A failed load returns Typeface.DEFAULT without caching it, so the asset is tried again
		// on the next call.
		if (null == typeface) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), file);
				typefaceCache.put(file, typeface);
			} catch (Exception e) {
				typeface = Typeface.DEFAULT;
			}
		}
		return typeface;
	}

	public enum CacheScope {
		BSSide, OrderType, OrderNote, Symbol
	};

	/**
	 * Strings are cached per scope, so the same id under two scopes is resolved and stored twice.
	 */
	public static String getString(Application application, CacheScope scope, String id) {
		HashMap<String, String> map = stringCache.get(scope);
		if (null == map) {
			map = new HashMap<String, String>();
			stringCache.put(scope, map);
		}

		String string = map.get(id);

		if (string == null) {
			// An unknown name gives id 0. The failed lookup then yields "", which is not cached,
			// so it is retried next time.
			try {
				string = application.getResources().getString(getStringId(application, id));
				map.put(id, string);
			} catch (Exception e) {
				string = "";
				e.printStackTrace();
			}

		}
		return string;
	}

	/**
	 * Each get*Id method returns 0 when no resource of that type has the given name.
	 */
	public static int getLayoutId(Context context, String rID) {
		return context.getResources().getIdentifier(rID, "layout", context.getPackageName());
	}

	public static int getViewId(Context context, String rID) {
		return context.getResources().getIdentifier(rID, "id", context.getPackageName());
	}

	public static int getStringId(Context context, String rID) {
		return context.getResources().getIdentifier(rID, "string", context.getPackageName());
	}

	public static int getDrawableId(Context context, String rID) {
		return context.getResources().getIdentifier(rID, "drawable", context.getPackageName());
	}

	public static int getColorId(Context context, String rID) {
		return context.getResources().getIdentifier(rID, "color", context.getPackageName());
	}

	public static int[] getStyleArray(Context context, String styleArray) {
		return new com.gallerex.core.manager.resource.ThemeResolver("", context).resolveStyleArray(styleArray);
	}
}
