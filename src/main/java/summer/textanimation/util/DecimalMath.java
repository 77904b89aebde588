package summer.textanimation.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic, so per-frame steps add up without float drift: 0.1 added ten times
 * gives 1.0.
 */
public class DecimalMath {

    public static BigDecimal add(float a, float b) {
        return new BigDecimal(Float.toString(a)).add(new BigDecimal(Float.toString(b)));
    }

    /**
     * Rounded half up to 10 decimal places. A zero divisor throws ArithmeticException.
     */
    public static BigDecimal divide(float a, float b) {
        return new BigDecimal(Float.toString(a)).divide(new BigDecimal(Float.toString(b)), 10, RoundingMode.HALF_UP);
    }
}
