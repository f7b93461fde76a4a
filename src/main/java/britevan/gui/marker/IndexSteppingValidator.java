package britevan.gui.marker;

import britevan.gui.analyzer.TraceAnalyzer;
import britevan.measurement.TraceMeasurement;
import britevan.measurement.Validator;

/**
 * Keeps an x value on the points of the analyzer's current trace: values are moved to the
 * nearest trace point inside the trace, and stepping moves one point at a time. Before a trace
 * arrives every value is accepted.
 */
public class IndexSteppingValidator extends Validator
{
	/**
	 * Every value is checked against the trace the analyzer holds at the time of the call, so it
	 * follows a new trace without being told.
	 */
	private final TraceAnalyzer analyzer;

	public IndexSteppingValidator(TraceAnalyzer analyzer)
	{
		this.analyzer = analyzer;
	}

	public long validValue(long value)
	{
		TraceMeasurement m = getTrace();
		if (m == null) return value;
		return m.getXValueForIndex(clamp(m, m.getIndexForXValue(value)));
	}

	public long increment(long value, long step)
	{
		// The step size is ignored: one press always moves exactly one trace point.
		return step(value, 1);
	}

	public long decrement(long value, long step)
	{
		return step(value, -1);
	}

	private long step(long value, int points)
	{
		TraceMeasurement m = getTrace();
		// Before any trace arrives, stepping still moves the value by one unit so the editor
		// responds.
		if (m == null) return value + points;
		return m.getXValueForIndex(clamp(m, m.getIndexForXValue(value) + points));
	}

	private static int clamp(TraceMeasurement m, int index)
	{
		int last = m.getTraceLength() - 1;
		return index < 0 ? 0 : (index > last ? last : index);
	}

	private TraceMeasurement getTrace()
	{
		// A trace is only asked for once the analyzer has a measurement; until then null makes
		// every value pass unchanged.
		return analyzer.getMeasurement() == null ? null : analyzer.getTraceMeasurement();
	}
}
