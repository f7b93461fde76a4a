package britevan.gui.analyzer;

import britevan.gui.DynamicLabel;
import britevan.measurement.ListActuator;
import britevan.measurement.Measurement;
import britevan.util.FormatString;

import java.awt.Color;
import java.awt.Font;

/**
 * A label whose text getValue works out again with each measurement. Built on a format type and
 * a format list it shows the type and the entry selected in the list.
 */
public class FormatLabel extends DynamicLabel
{
	public static final boolean SUFFIX_BEGIN = FormatString.SUFFIX_BEGIN;
	public static final boolean SUFFIX_END = FormatString.SUFFIX_END;


	private ListActuator formatType;
	private ListActuator formatList;

	/**
	 * Without a format type and list, getValue returns an empty string.
	 */
	public FormatLabel(int hAlignment, Color color, Font font)
	{
		super(hAlignment, color, font);
	}

	public FormatLabel(ListActuator formatType, ListActuator formatList)
	{
		super(CENTER, TraceAnalyzer.VALUE_COLOR, TraceAnalyzer.VALUE_FONT);
		this.formatType = formatType;
		this.formatList = formatList;
	}

	protected String formatValue(Measurement measurement)
	{
		// The measurement is not used; the text comes only from the current selections of the two
		// actuators.
		return getValue();
	}

	public String getValue()
	{
		if (formatType == null) return "";
		// The type's label and the list entry's label are joined by one space.
		return formatType.getSelectedValue().getLabel() + " " + formatList.getSelectedValue().getLabel();
	}
}
