/*
 * Immutable holder pairing a value with a time and its unit; equality and the hash cover all
 * three, and the value may be null but the unit may not.
 */
package app.rx;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class TimedValue<T> {

	final T value;

	final long time;

	final TimeUnit unit;

	public TimedValue(T value, long time, TimeUnit unit) {
		this.value = value;
		this.time = time;
		Objects.requireNonNull(unit, "unit is null");
		this.unit = unit;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof TimedValue) {
			TimedValue v = (TimedValue)o;
			return io.reactivex.internal.functions.ObjectHelper.equals(value, v.value)
					&& time == v.time
					&& io.reactivex.internal.functions.ObjectHelper.equals(unit, v.unit);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int h = value != null ? value.hashCode() : 0;
		// Folds the 64-bit time into the int hash by xoring it with itself shifted right 31 bits.
		h = h * 31 + (int)(time ^ (time >>> 31));
		h = h * 31 + unit.hashCode();
		return h;
	}

	@Override
	public String toString() {
		return new StringBuilder("Timed[time=").append(time).append(", unit=").append(unit).append(", value=").append(value).append("]")
				.toString();
	}
}
