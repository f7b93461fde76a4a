package britevan.gui;

import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.MenuItem;
import britevan.gui.spectrum.ChannelScannerFormat;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.widgets.ChanStdCellRenderer;
import britevan.measurement.ChannelScannerMeasurementSettings;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.GsmMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SigGenMeasurementSettings;
import britevan.measurement.SpectrumMeasurementSettings;
import britevan.util.chanstd.Band;

/**
 * This class is a factory class for Frequency Channel Buttons which handle the 
 * synchronization of frequency and channel settings on the busses
 */
public class FrequencyChannelButtonFactory {

	/**
	 * Create a channel standard selection button
	 * @param contextString The context help string of the button
	 * @return  The button
	 */
	public static MenuItem createChanStdSelectButton(String contextString) {
		return makeButton(DisplayGlobalMeasurementSettings.instance().getChanStd(),
				contextString, createChanStandardListener());
	}

	/**
	 * Create an item selection listener to go along with the channel standard selection button
	 * @return  The item selection listener
	 */
	protected static ItemSelectionListener createChanStandardListener() {
		return new ItemSelectionListener() {
			public void itemSelected(ItemSelectionEvent ise) {
				// Selections that keep the same index send nothing.
				if (reallyChanged(ise)) {
					// Frequencies are only pushed in channel mode, where the new standard's
					// default channel gives the center frequency.
					if (isChannelMode(DisplayGlobalMeasurementSettings.instance().getChanFreqUnits())) {
						if (haveSource()) {
							// The source is tuned to the reverse link of the default channel while
							// the spectrum is tuned to the forward link.
							SigGenMeasurementSettings.instance().getCenterFrequency().send(getReverseFrequency(ise));
						}
						SpectrumMeasurementSettings.instance().getCenterFrequency().send(getForwardFrequency(ise));
					}
				}	
			}
		};
	}
    
    /**
     * Create a channel standard selection button with an associated listener.
     * @param contextString The context help string of the button
     * @return The button
     */
    public static MenuItem createChannelScannerChanStdSelectButton(String contextString) {
        ListActuator la = ChannelScannerMeasurementSettings.instance().getChanStd();
        ListActuatorButton b = makeButton(la, contextString, createChannelScannerChanStandardSelectListener());
        b.setCellRenderer(new ChanStdCellRenderer(la));
        return b;
    }
    
    /**
     * Create a channel standard selection button listener
     * @return  The listener
     */
    protected static ItemSelectionListener createChannelScannerChanStandardSelectListener() {
        final ChannelScannerMeasurementSettings csms = ChannelScannerMeasurementSettings.instance();
        return new ItemSelectionListener() {
            public void itemSelected(ItemSelectionEvent ise) {
                if (reallyChanged(ise)) {
                    // The step size is sent only when it differs from the band's channel width,
                    // which avoids a redundant send.
                    long bandChannelWidth = Band.getBandChannelWidth(ise.getIndex());
                    if (csms.getStepSize().longValue() != bandChannelWidth) {
                        csms.getStepSize().send(bandChannelWidth);
                    }
            		if (isChannelMode(csms.getFreqChanUnits())) {
                        csms.getStartFreq().send(getForwardFrequency(ise));
            		}
                    // format type 0 takes its format from the selected band
                    if (csms.getFormatType().getSelectedValue().intValue() == 0) {
                    	changeFormat(Band.getCurrentBand(ise.getIndex()));
                     }
                }
            }
        };
    } 

    /**
     * Create a channel standard selection button 
     * @param contextString The context help string of the button
     * @return The button
     */
    public static MenuItem createGsmChanStdSelectButton(String contextString) {
        ListActuator la = DisplayGlobalMeasurementSettings.instance().getChanStd();
        ListActuatorButton b = makeButton(la, contextString, createGsmChanStandardSelectListener());
        b.setCellRenderer(new ChanStdCellRenderer(la));
        return b;
    }
    
    /**
     * Create the listener for the GSM channel standard button 
     * @return The listener
     */
    protected static ItemSelectionListener createGsmChanStandardSelectListener() {
        final GsmMeasurementSettings gsmSettings = GsmMeasurementSettings.instance();
        return new ItemSelectionListener() {
            public void itemSelected(ItemSelectionEvent ise) {
                if (reallyChanged(ise)) {
                    long bandChannelWidth = Band.getBandChannelWidth(ise.getIndex());
                    if (gsmSettings.getStepSize().longValue() != bandChannelWidth) {
                        gsmSettings.getStepSize().send(bandChannelWidth);
                    }
                    if (isChannelMode(DisplayGlobalMeasurementSettings.instance().getChanFreqUnits())) {
                    	gsmSettings.getStartFreq().send(getForwardFrequency(ise));
                    }
               }
            }
        };
    } 
    
    private static boolean reallyChanged(ItemSelectionEvent ise) {
    	return ise.getOldIndex() != ise.getIndex();
    }
    
    private static void changeFormat(Band b) {
    	ChannelScannerMeasurementSettings csms = ChannelScannerMeasurementSettings.instance();
    	ChannelScannerFormat csf = b.getChannelScannerFormat();
    	csms.getMeasBW().send(csf.getBandwidth());
    	csms.getMeasTime().send(csf.getTimeInterval());
    	for (ValueInterface vi :  csms.getFormatList().getValueList()) {
    		// The format is matched by long label, and only the first match is applied. If nothing
    		// matches, the list stays as it was while bandwidth and time were already sent.
    		if (vi.getLongLabel().equals(csf.getLongLabel())) {
    			csms.getFormatList().setValue(vi.intValue());
    			break;
    		}
    	}
    }
    
    private static boolean haveSource() {
    	// The source settings are touched only when a source measurement exists.
    	return MeasurementFactory.instance().measurementAvailable("source");
    }
    
    private static void preloadMeasurementSettings() {
		// pre-load measurement settings
		if (haveSource()) {
			SigGenMeasurementSettings.instance();
		}
		SpectrumMeasurementSettings.instance();    	
    }
    
    private static ListActuatorButton makeButton(ListActuator la, String contextString, ItemSelectionListener isl) {
        // Makes sure the settings singletons exist before any listener sends to them.
        preloadMeasurementSettings();
        ListActuatorButton b = new ListActuatorButton(la, contextString);
        b.addItemSelectionListener(isl);
        return b;
    }

	// units value 1 selects channel units
	private static boolean isChannelMode(ListActuator laChanFreq) {
    	return laChanFreq.intValue() == 1;
    }
    
    private static long getReverseFrequency(ItemSelectionEvent ise) {
        // The default channel of the selected band is converted to its reverse link, and that
        // link's center frequency is returned.
        return Band.getCurrentBand(ise.getIndex()).getDefaultChannel().convertToReverse().getCenterFrequency();
    }

    private static long getForwardFrequency(ItemSelectionEvent ise) {
       return Band.getCurrentBand(ise.getIndex()).getDefaultChannel().getCenterFrequency();
    }
}
