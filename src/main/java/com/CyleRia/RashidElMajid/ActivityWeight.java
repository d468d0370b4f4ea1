/*
 * Holds an immutable record of an app component, a long time value and a float weight, with value
 * equality over all three fields so instances can serve as hash keys or be compared in
 * collections. The string constructor only parses a flattened component name and hands off to the
 * main constructor.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityWeight {

	public ActivityWeight(String activity, long time, float weight) {
		// ComponentName.unflattenFromString returns null for a string it cannot parse, so
		// component may be null; equals and hashCode both handle that.
		this(ComponentName.unflattenFromString(activity), time, weight);
	}

	public ActivityWeight(ComponentName activity, long time, float weight) {
		this.component = activity;
		this.time = time;
		this.weight = weight;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ActivityWeight other = (ActivityWeight) obj;
		if (component == null) {
			if (other.component != null)
				return false;
		} else if (!component.equals(other.component))
			return false;
		if (time != other.time)
			return false;

		// Comparing bit patterns makes NaN equal to NaN and keeps 0.0f and -0.0f apart, in step
		// with hashCode.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((component == null) ? 0 : component.hashCode());
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public final String toString() {
		final StringBuilder b = new StringBuilder();
		b.append("[");
		b.append("; activity:").append(component);
		b.append("; time:").append(time);
		// BigDecimal prints the float's exact binary value, so a weight of 0.1f appears as
		// 0.100000001490116119384765625.
		b.append("; weight:").append(new BigDecimal(weight));
		b.append("]");
		return b.toString();
	}

	public final ComponentName component;
	public final long time;
	public final float weight;
}
