/*
 * Loads fonts from the assets "fonts" folder by name and caches each Typeface in a shared static
 * map, so a font file is read only the first time that name is asked for.
 */
package com.jalnetix.jalnetix.helpers;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceHelper {
    public static final SimpleArrayMap<String, Typeface> typefaceCache = 
        new SimpleArrayMap<>();
    
    public static Typeface get(Context context, String name) {
        // Holding the lock across the check and the put stops two threads from both loading the
        // same name.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(name)) {
                Typeface typeface = Typeface.createFromAsset
                        (context.getAssets(), String.format("fonts/%s.ttf", name));
                typefaceCache.put(name, typeface);
                return typeface;
            } else {
                return typefaceCache.get(name);
            }
        }
    }
}
