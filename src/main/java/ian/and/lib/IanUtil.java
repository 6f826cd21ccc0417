package ian.and.lib;

public class IanUtil {
    /**
     * dp to px with the display density, rounded to the nearest pixel.
     */
    public static int getPixel(float dp) {
        float density = IanApplication.context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
