package com.alvivel.camera.ui.extra3.fontsetting;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Gives the screens' texts the app's font, assets/fonts/DejaVuSansMono.ttf, for the binding screen
 * and the side menu.
 */
public class FontTypeSetting {
    private static FontTypeSetting instance;

    private final Typeface typeface;

    private FontTypeSetting(Context context) {
        typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                "fonts/DejaVuSansMono.ttf");
    }

    public static synchronized FontTypeSetting getInstance(Context context) {
        if (instance == null) {
            instance = new FontTypeSetting(context);
        }
        return instance;
    }

    public void applyTypeface(TextView textView) {
        textView.setTypeface(typeface);
    }
}
