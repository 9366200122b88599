package com.dortevia.sdk.resources;

import android.graphics.Color;

public class ColorResources {

    public static int getParsedColor(){
        String decrypt = StringCipher.decrypt("");
        return Color.parseColor(decrypt);
    }
}
