/*
 * Label whose text is the analyzer's current marker description.
 */
package britevan.gui.umts;

import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;

import java.awt.Color;
import java.awt.Font;

class MarkerDescriptionLabel
	extends DynamicLabel
{
	MarkerDescriptionLabel( UMTSAnalyzer analyzer, int alignment, Color textColor, Font font )
	{
		super( alignment, textColor, font );
		this.analyzer = analyzer;
	}

	protected String formatValue( Measurement measurement )
	{
		// The measurement argument is unused; the text comes straight from the analyzer on each
		// call.
		return analyzer.getCurrentMarkerDescription();
	}
	
	private final UMTSAnalyzer analyzer;
}
