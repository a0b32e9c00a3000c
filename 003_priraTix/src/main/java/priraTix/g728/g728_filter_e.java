/*
 * Three filter state values, all zeroed by reset.
 */
package priraTix.g728;

final class g728_filter_e
	implements g728_constants
{
	double y1 = 0.0;
	double y2 = 0.0;
	double y3 = 0.0;

	final void reset()
	{
		y1 = 0.0;
		y2 = 0.0;
		y3 = 0.0;
	}
}
