package com.alvivel.camera.ui.extra3.fontsetting;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Gives the screens' texts the app's font, assets/fonts/DejaVuSansMono.ttf. getInstance serves
 * the binding screen and getInstance2 the side menu; both use the one font file.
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

    public static FontTypeSetting getInstance2(Context context) {
        return getInstance(context);
    }

    public void applyTypeface(TextView textView) {
        textView.setTypeface(typeface);
    }

    public void applyTo(TextView textView) {
        applyTypeface(textView);
    }
}
