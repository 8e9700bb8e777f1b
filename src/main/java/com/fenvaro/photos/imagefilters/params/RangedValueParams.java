/*
 * A slider value whose limits are fixed per instance instead of per subclass.
 */
package com.fenvaro.photos.imagefilters.params;

/** A slider value with the range given at construction. */
public class RangedValueParams extends ValueParams {
    private final int minValue;
    private final int maxValue;

    public RangedValueParams(String key, int value, int minValue, int maxValue) {
        super(key);
        // The start value is stored as given; nothing here checks it against minValue and
        // maxValue.
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getMinValue() {
        return this.minValue;
    }

    @Override
    public int getMaxValue() {
        return this.maxValue;
    }
}
