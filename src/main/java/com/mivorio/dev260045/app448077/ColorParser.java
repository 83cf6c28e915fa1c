package com.mivorio.dev260045.app448077;

import android.graphics.Color;

// Expands short "#RGB" and "#ARGB" color strings to their two-digit form
// before handing them to Color.parseColor.
public final class ColorParser {
    public static int parseColor(String color) {
        // color must be non-empty, or charAt(0) throws; a null value goes straight to
        // Color.parseColor.
        if (color != null && color.charAt(0) == '#') {
            switch (color.length()) {
                case 5:
                    // #4444 -> #44444444
                    // fall through
                case 4: {
                    // Convert #333 to #333333
                    String expanded = "#";
                    // Each digit after '#' is doubled, so #1a3 becomes #11aa33.
                    for (int i = 1; i < color.length(); i++) {
                        final char digit = color.charAt(i);
                        expanded += digit;
                        expanded += digit;
                    }
                    color = expanded;
                    break;
                }
                default:
                    // Passed through unchanged.
                    break;
            }
        }
        return Color.parseColor(color);
    }
}
