/*
 * Holds an LPC-length delay line, zeroed on creation and reset.
 */
package priraTix.g728;

final class g728_filter_s implements g728_constants {

	/* synthesis filter state */
	double[] delay;

	g728_filter_s() {
		delay = new double[LPC];
		g728_utils.Clean(delay);
	}

	final void reset() {
		g728_utils.Clean(delay);
	}

}
