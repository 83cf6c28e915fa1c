/*
 * Immutable value pairing an activity's ComponentName with a long time and a float weight. equals
 * and hashCode both use all three fields, so two instances match only when activity, time and
 * weight all agree. The String constructor parses a flattened component name and then delegates to
 * the main constructor.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {

    public final ComponentName activity;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(ComponentName activity, long time, float weight) {
        super();
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    public ActivityTimeWeight(String componentName, long time, float weight) {
        // The parsed activity may be null. equals, hashCode and toString all accept a null
        // activity.
        this(ComponentName.unflattenFromString(componentName), time, weight);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ActivityTimeWeight other = (ActivityTimeWeight)obj;
        if (activity == null) {
            if (other.activity != null)
                return false;
        }
        else if (!activity.equals(other.activity))
            return false;
        if (time != other.time)
            return false;
        // Comparing bit patterns makes NaN equal to NaN and keeps 0.0f distinct from -0.0f. This
        // matches what hashCode hashes.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = 1;
        result = 31 * result + (activity != null ? activity.hashCode() : 0);
        // Folds the 64-bit time into an int by xoring its high and low 32-bit halves.
        result = 31 * result + ((int) (time ^ time >>> 32));
        result = 31 * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(activity);
        builder.append("; time:").append(time);
        // new BigDecimal(float) widens to double and prints the exact binary value, so 0.1f
        // appears as 0.100000001490116119384765625.
        builder.append("; weight:").append((new BigDecimal(weight)).toString());
        builder.append("]");
        return builder.toString();
    }
}
