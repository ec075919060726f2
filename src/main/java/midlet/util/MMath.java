/*
 * Math that CLDC 1.1 lacks: it has sqrt and the trigonometric functions but no arc tangent, so
 * atan2 is built here from a power series with the argument first reduced into a small range.
 */
package midlet.util;

public final class MMath {

	private MMath() {
	}

	/**
	 * The angle of the point (x, y) from the positive x axis, in radians from -PI to PI.
	 */
	public static double atan2(double y, double x) {
		if (x > 0)
			return atan(y / x);
		if (x < 0)
			return y >= 0 ? atan(y / x) + Math.PI : atan(y / x) - Math.PI;
		if (y > 0)
			return Math.PI / 2;
		if (y < 0)
			return -Math.PI / 2;
		return 0;
	}

	private static double atan(double x) {
		if (x < 0)
			return -atan(-x);
		if (x > 1)
			return Math.PI / 2 - atan(1 / x);
		// atan(x) = 2 atan(x / (1 + sqrt(1 + x^2))): two halvings bring x below tan(PI/16),
		// where the series x - x^3/3 + x^5/5 - ... converges fast.
		x = x / (1 + Math.sqrt(1 + x * x));
		x = x / (1 + Math.sqrt(1 + x * x));
		double sum = 0, power = x, term;
		int n = 1;
		do {
			term = power / n;
			sum += (n % 4 == 1) ? term : -term;
			power *= x * x;
			n += 2;
		} while (term > 1e-17);
		return 4 * sum;
	}
}
