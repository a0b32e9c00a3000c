/*
 * Holds a ten-entry filter memory that reset sets to zero.
 */
package priraTix.g728;

final class g728_filter_w implements g728_constants {

	/* filter state */
	double[] delay;

	g728_filter_w() {
		delay = new double[10];
		g728_utils.Clean(delay);
	}

	final void reset() {
		g728_utils.Clean(delay);
	}

}
