package com.gallerex.core.manager.resource;

import android.content.Context;

/**
 * Looks up styleable attributes by name in the app's generated R.styleable class: the index of
 * "<styleName>_<item>" and the attribute array "<styleName>". The R package is the given one, or
 * the context's package name when empty. Missing names give -1 / null.
 */
public class ThemeResolver {
    private final Class<?> m_styleable;

    public ThemeResolver(String rPackage, Context context) {
        Class<?> styleable = null;
        try {
            String pkg = (rPackage == null || rPackage.length() == 0) ? context.getPackageName() : rPackage;
            styleable = Class.forName(pkg + ".R$styleable");
        } catch (Exception e) {
            e.printStackTrace();
        }
        m_styleable = styleable;
    }

    public int resolveStyleValue(String styleName, String styleItem) {
        try {
            return m_styleable.getField(styleName + "_" + styleItem).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    public int[] resolveStyleArray(String styleArray) {
        try {
            return (int[]) m_styleable.getField(styleArray).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
