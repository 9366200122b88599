/*
 * Converts the string recovered by StringCipher.decrypt into an Android color int through
 * Color.parseColor.
 */
package com.dortevia.sdk.resources;

import android.graphics.Color;

public class ColorResources {

    public static int getParsedColor(){
        return Color.parseColor(StringCipher.decrypt(""));
    }
}
