/*
 * Label text for the analyzer's current attenuation, shown after Text.RF_IN_Loss with one decimal
 * place and a dB unit.
 */
package britevan.gui.umts;

import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Font;

class AttenuationLabel
	extends DynamicLabel
{
	AttenuationLabel( UMTSAnalyzer analyzer, int alignment, Color textColor, Font font )
	{
		super( alignment, textColor, font );
		this.analyzer = analyzer;
	}

	/**
	 * Reads the analyzer's UMTS measurement rather than the argument, so the shown value follows
	 * the analyzer.
	 */
	protected String formatValue( Measurement measurement )
	{
		return Text.RF_IN_Loss + " " + UIHelper.formatFixed( analyzer.getUMTSMeasurement().getAttenuation(), 1 ) + " dB";
	}
	
	private final UMTSAnalyzer analyzer;
}
