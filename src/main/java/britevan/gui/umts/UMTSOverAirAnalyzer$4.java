package britevan.gui.umts;

import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;

import java.awt.Color;
import java.awt.Font;

 /**
  * Unit label paired with the multipath value; it shows only the unit text with a leading space.
  */
 class UMTSOverAirAnalyzer$4 extends DynamicLabel {

    UMTSOverAirAnalyzer$4(UMTSOverAirAnalyzer analyzer, int index, Color color, Font font, DecibelStrategy dbStrategy) {
        super(index, color, font);
        this.analyzer = analyzer;
        this.dbStrategy = dbStrategy;
    }

    protected String formatValue(Measurement measurement)
    {
        // The measurement is ignored, so this text never changes between updates.
        return " " + dbStrategy.getUnitString();
    }

    private final DecibelStrategy dbStrategy;
	private final UMTSOverAirAnalyzer           analyzer;
}
