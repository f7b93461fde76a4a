package britevan.gui.umts;

import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.measurement.umts.UMTSOverAirMeasurement;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Font;

 /**
  * Value label for pilot dominance, colored pass or fail against its limit.
  */
 class UMTSOverAirAnalyzer$1 extends DynamicLabel {

    UMTSOverAirAnalyzer$1(UMTSOverAirAnalyzer analyzer, int index, Color color, Font font, Resources res) {
        super(index, color, font);
        this.analyzer = analyzer;
        topNRes = res;
    }

    protected String formatValue(Measurement measurement) {
        // The color is set before the text on every update, so it tracks the current limit check.
        if (((UMTSOverAirMeasurement)measurement).isPilotDominanceAboveLimit()) {
           setAttributes(topNRes.getColor("value.color.pass"), topNRes.getFont("value.font"));
        } else {
            setAttributes(topNRes.getColor("value.color.fail"), topNRes.getFont("value.font"));
        }
        // A dominance of -1 is shown as "< 0" instead of a number.
        if (((UMTSOverAirMeasurement)measurement).getPilotDominance()==-1)
      	    return "< 0";
     	// Only the value part of the formatted pair is returned; the unit goes in a separate
     	// label.
     	return (new DecibelStrategy(1, false)).formatWithUnits(((UMTSOverAirMeasurement)measurement).getPilotDominance(), new String[2])[0];
    }

    private final Resources topNRes;
	private final UMTSOverAirAnalyzer           analyzer;
}
