/*
 * Rescales a float by a ratio of two others: value / from * to, or to / value * from for the
 * inverse form.
 */
package rapid.decoder.math;

public class ProportionUtils {

    public static float scaleByInverseRatio(float value, float to, float from) {
        return to / value * from;
    }

    public static float scaleByRatio(float value, float from, float to) {
        return value / from * to;
    }
}
