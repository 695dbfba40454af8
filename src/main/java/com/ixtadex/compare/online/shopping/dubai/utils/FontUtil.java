/*
 * Loads typefaces from the app's font assets and keeps the most recent one in a one-slot static
 * cache. Callers pass either a FontType, whose toString gives the asset path, or that path as a
 * string, and the string overload does the work. Because font and typeFaceName hold a single
 * entry, repeated requests for the same font reuse the cached object. Alternating between two
 * fonts reloads the asset on every switch.
 */
package com.ixtadex.compare.online.shopping.dubai.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FontUtil {

    /**
     * Last loaded typeface, meaningful only together with the path in typeFaceName; the two are
     * always assigned as a pair.
     */
    private static Typeface font;

    /**
     * Asset path of the cached font; null until the first successful load.
     */
    private static String typeFaceName;

    /**
     * Returns the cached or newly loaded typeface for one of the four FontType paths and
     * Typeface.DEFAULT if loading throws. A path that matches none of them returns null. A null
     * typefaceName throws at the first equals and is caught, so it also yields DEFAULT.
     */
    public static Typeface getTypeface(Context context, String typefaceName) {
        Typeface typeface = null;

        try {
            if (typefaceName.equals(FontType.SOURCE_SANS_PRO_REGULAR.toString())) {
                // Reloads only when nothing is cached yet or a different font occupies the slot.
                if (typeFaceName == null || !typeFaceName.equals(typefaceName)) {
                    font = Typeface.createFromAsset(context.getAssets(), typefaceName);
                    typeFaceName = typefaceName;
                }

                typeface = font;

            } else if (typefaceName.equals(FontType.SOURCE_SANS_PRO_BOLD.toString())) {
                if (typeFaceName == null || !typeFaceName.equals(typefaceName)) {
                    font = Typeface.createFromAsset(context.getAssets(), typefaceName);
                    typeFaceName = typefaceName;
                }

                typeface = font;
            } else if (typefaceName.equals(FontType.SOURCE_SANS_PRO_LIGHT.toString())) {
                if (typeFaceName == null || !typeFaceName.equals(typefaceName)) {
                    font = Typeface.createFromAsset(context.getAssets(), typefaceName);
                    typeFaceName = typefaceName;
                }

                typeface = font;
            } else if (typefaceName.equals(FontType.ICON_IXTADEX.toString())) {
                if (typeFaceName == null || !typeFaceName.equals(typefaceName)) {
                    font = Typeface.createFromAsset(context.getAssets(), typefaceName);
                    typeFaceName = typefaceName;
                }

                typeface = font;
            }
        } catch (Exception e) {
            // Reports the failure to Crashlytics and falls back to the platform default, so
            // callers get a usable typeface instead of an exception.
            FirebaseCrashlytics.getInstance().recordException(e);
            typeface = Typeface.DEFAULT;
        }

        return typeface;
    }

    public static Typeface getTypeface(Context context, FontType font) {
        String fontName = font.toString();
        return getTypeface(context, fontName);
    }

    public enum FontType {
        SOURCE_SANS_PRO_REGULAR {
            public String toString() {
                return "fonts/Signika-Regular.ttf";
            }
        },
        SOURCE_SANS_PRO_LIGHT {
            public String toString() {
                return "fonts/Signika-Light.ttf";
            }
        },
        SOURCE_SANS_PRO_BOLD {
            public String toString() {
                return "fonts/Signika-SemiBold.ttf";
            }
        },
        ICON_IXTADEX {
            public String toString() {
                return "fonts/icon_ixtadex.ttf";
            }
        }
    }
}
