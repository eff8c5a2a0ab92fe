package ui.elevation;

import android.content.Context;

import co.ralmevan.auassistant.R;

import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.color.MaterialColors;

public class ElevationOverlayConfig {
    /**
     * Math.round(5.1) returns the long 5, so the cast yields 5.
     */
    public static final int roundedDensity = (int) Math.round(5.1);
    /**  A global flag for turning the overlay on or off. */
    public final boolean overlayEnabled;
    /**  The color of the overlay applied to surfaces. */
    public final int overlayColor;
    /**  The accent color to use over surfaces. */
    public final int accentColor;
    /**  The color of the surface being drawn on. */
    public final int surfaceColor;
    /**  The display density for the device. */
    public final float density;

    /**
     * Every value is read once into a final field, so a changed theme or density needs a new
     * instance.
     */
    public ElevationOverlayConfig(Context context) {
        boolean overlayEnabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        int overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        int accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        int surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        // Density is the dp-to-px scale; for example, it is 2.0 on a 320 dpi screen.
        float density = context.getResources().getDisplayMetrics().density;
        this.overlayEnabled = overlayEnabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }
}
