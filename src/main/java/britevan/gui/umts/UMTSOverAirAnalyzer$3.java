package britevan.gui.umts;

import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.measurement.umts.UMTSOverAirMeasurement;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Font;

 /**
  * Value label for multipath power, colored pass or fail against its limit.
  */
 class UMTSOverAirAnalyzer$3 extends DynamicLabel {

    UMTSOverAirAnalyzer$3(UMTSOverAirAnalyzer analyzer, int index, Color color, Font font, Resources res) {
    	super(index, color, font);
        this.analyzer = analyzer;
        topNRes = res;
    }

    protected String formatValue(Measurement measurement) {
    	if (((UMTSOverAirMeasurement)measurement).isMultipathPowerBelowLimit()) {
           setAttributes(topNRes.getColor("value.color.pass"), topNRes.getFont("value.font"));
        } else {
            setAttributes(topNRes.getColor("value.color.fail"), topNRes.getFont("value.font"));
        }

     	// Two decimal places here, against one for pilot dominance; only the value part is
     	// returned.
     	return (new DecibelStrategy(2, false)).formatWithUnits(((UMTSOverAirMeasurement)measurement).getMultipathPower(), new String[2])[0];
    }

    private final Resources topNRes;
	private final UMTSOverAirAnalyzer           analyzer;
}
