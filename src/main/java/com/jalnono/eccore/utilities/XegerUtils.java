package com.jalnono.eccore.utilities;

import java.util.Random;

public class XegerUtils {
    /**
     * Get a random integer value included in a range (min and max are included)
     *
     * @param start  range start
     * @param end    range end
     * @param random random generator to use
     * @return the random integer
     */
    public static final int getRandomInt(int start, int end, Random random) {
        // Rounding makes the two ends half as likely as inner values. For 0..2 the odds are 0 at
        // 25%, 1 at 50% and 2 at 25%.
        final int randomInteger = Math.round(random.nextFloat() * (end - start));
        return start + randomInteger;
    }
}
