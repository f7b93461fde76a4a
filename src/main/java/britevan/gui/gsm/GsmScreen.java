/*
 * Builds the GSM analyzer screen: its left menu of frequency/channel, level, display, averaging
 * and setup buttons, plus the analyzer panel made in setupAnalyzer. A scan mode listener,
 * registered in createScanModeButton and removed on uninstall, switches between the channel list
 * button and the start, step and stop editors, and enables the auto order and mid bar buttons.
 * Those two buttons read scanMode when first created, so the frequency/channel button must be
 * built before them, which the left menu's item order keeps. The channel list string is parsed
 * into editable frequency entries by FrequencyListModelGetter and written back by
 * FrequencyListPersistor. A static flag records whether the last key press was an up or down
 * arrow.
 */
package britevan.gui.gsm;

import britevan.gui.ActuatorEditor;
import britevan.gui.FrequencyChannelButtonFactory;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.menu.FreqChanListButton;
import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.ListButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.NewItemCreator;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.valueobject.PrefixedUnitsConversion;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.widgets.EListModel;
import britevan.gui.widgets.VectorEListModel;
import britevan.measurement.Command;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.FrequencyActuator;
import britevan.measurement.GsmMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.measurement.StringActuator;
import britevan.measurement.WebplugConversions;
import britevan.measurement.gsm.GsmMeasurement;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * GSM screen
 */

public class GsmScreen extends MeasurementScreen implements NewItemCreator
{
   /**
    * Band selector shared by all instances, used to find the current band's default channel and to
    * configure entries shown in channel units.
    */
   static final BandSelector BAND_SELECTOR = GsmMeasurementSettings.instance().getBandSelector();

   protected GsmAnalyzer analyzer;
   MultiStateActuatorButton measTimeButton;
   MenuItem thresholdLevelButton;
   protected MenuButton setupButton;
   protected MenuButton levelMenuButton;

   MenuItem startFrequencyButton;
   ActuatorEditor stepSizeButton;
   MenuItem stopFrequencyButton;

   private Menu limitsMenu;
   private ListActuator scanMode;
   MultiStateActuatorButton scanModeButton;
   private ValueListener scanTypeValueListener;

   /**
    * Static, so one flag is shared by every GsmScreen and reflects the last key press seen by any
    * of them.
    */
   private static boolean upDownArrowEvent = false;

   private final GsmMeasurementSettings settings = GsmMeasurementSettings.instance();
   
   private static final Logger logger = LogManager.getLogger(GsmScreen.class);

   // Enabled only while the scan mode is 1
   private MultiStateActuatorButton autoOrderButton;

   // Enabled unless the scan mode is 0
   private MultiStateActuatorButton midBarButton;

   /**
    * No get commands are issued when the screen starts.
    */
   protected Command[] getInitialGetCommands()
   {
      return new Command[]{};
   }

   public GsmScreen() 
   {
   }

   public void installScreen(ScreenManager screenManager)
   {
      super.installScreen(screenManager);
   }

   public void uninstallScreen(ScreenManager screenManager)
   {
      // The scan mode listener is removed before the superclass uninstalls, so later scan mode
      // changes no longer touch this screen's buttons; the analyzer is dropped afterwards.
      removeValueListener();
      super.uninstallScreen(screenManager);

      analyzer = null;
   }

   void removeValueListener()
   {
      // Relies on createScanModeButton having run, since scanMode and the listener are both set
      // there.
      scanMode.removeValueListener(scanTypeValueListener);
   }



   protected void refreshMeasurementSettings()
   {
      getGsmMeasurementSettings().refresh();
   }


   protected String getMeasurementName()
   {
      return "gsmAn";
   }


   protected void setupAnalyzer()
   {
      // A new GsmAnalyzer replaces any earlier one; getAnalyzerPanel and filterPrintImage both use
      // this field.
      analyzer = new GsmAnalyzer();

      LongActuator chanOffset = new LongActuator("","","");
      chanOffset.setConversion(new PrefixedUnitsConversion(Text.Chan));
   }

   protected Component getAnalyzerPanel()
   {
      return analyzer;
   }

    protected Class getMeasurementClass()
    {
        return GsmMeasurement.class;
    }

    protected String getTitle()
    {
       return Text. GSM_Analyzer;
    }

   public Image filterPrintImage(Image image, Rectangle clipBounds)
   {
      return analyzer.filterPrintImage(image, clipBounds);
   }

   protected Menu gsmBuildLeftMenu()
   {
      // Null entries leave those menu positions empty; the frequency/channel button precedes the
      // display button so scanMode is set before the display menu fetches the auto order and mid
      // bar buttons.
      return new Menu(
         getTitle(),
         new MenuItem[]
         {
            createFreqChanButton(),
            createLevelMenuButton(),
            createDisplayMenuButton(),
            null,
            createAverageSweepButton(getGsmMeasurementSettings().getNumAverages(), getGsmMeasurementSettings().getAveraging()),
            createSetupMenuButton(),
            null,
         }
         );
   }


   protected Menu buildLeftMenu()
   {
      return gsmBuildLeftMenu();
   }



   //----------------------------------------------------
   // Frequency / Channel Button
   //----------------------------------------------------

   MenuButton createFreqChanButton()
   {
      // The start, step and stop editors are kept in fields and also passed to the scan mode
      // button, whose listener toggles them against the list button.
      FreqChanListButton freqchanListButton = createFreqchanListButton();

      startFrequencyButton = createStartFrequencyButton();
      stepSizeButton = createStepSizeButton();
      stopFrequencyButton = createStopFrequencyButton();


      scanModeButton = createScanModeButton(freqchanListButton, startFrequencyButton, stepSizeButton, stopFrequencyButton);

      MenuItem freqChanUnitsButton = createUnitsButton();

      return new SimpleMenuButton(
         Text.Freq_slash_Chan ,
         getContextString("frequencyChannel"),
         new Menu(
            Text.Freq_slash_Chan , 
            new MenuItem[]
            {
               scanModeButton,
               freqchanListButton,
               startFrequencyButton,
               stepSizeButton,
               stopFrequencyButton,
               createChanStdSelectButton(),
               freqChanUnitsButton 
            }
            )       
         );
   }   


   private FreqChanListButton createFreqchanListButton()
   {
      return new FreqChanListButton(
         Text.List,
         getContextString("freqchan.list"),
            new FrequencyListModelGetter(),
            new FrequencyListPersistor(),
            this );
   }

   MenuItem createStartFrequencyButton()
   {
      return new ActuatorEditor(settings.getStartFreq(),  getContextString("frequencyChannel.start") );
   }

   ActuatorEditor createStepSizeButton()
   {
      return new ActuatorEditor(settings.getStepSize(),  getContextString("frequencyChannel.step") );
   }

   MenuItem createStopFrequencyButton()
   {
      return new ActuatorEditor(settings.getStopFreq(),  getContextString("frequencyChannel.stop") );
   }

   MenuItem createChanStdSelectButton() 
   {
      return FrequencyChannelButtonFactory.createGsmChanStdSelectButton(getContextString("chan.std"));
   }


    MultiStateActuatorButton createScanModeButton(final MenuItem freqchanListButton,
                                                 final MenuItem startFrequencyButton,
                                                 final MenuItem stepSizeButton,
                                                 final MenuItem stopFrequencyButton)
    {
        scanMode = settings.getScanMode();
        scanModeButton = new MultiStateActuatorButton(scanMode, getContextString("frequencyChannel.scanMode"));

        // Any mode other than the list scan enables the start, step and stop editors and disables
        // the list button; auto order is enabled only for the auto scan, and mid bar for every
        // scan except the range scan.
        scanTypeValueListener = new ValueListener()
             {
                 public void valueChanged(ValueInterface vi)
                 {

                     setRangeEnabled( !(vi.intValue() == GsmMeasurementSettings.SCANTYPE_LIST),
                             freqchanListButton,
                             startFrequencyButton,
                             stepSizeButton,
                             stopFrequencyButton);
                     
                     getAutoOrderButton().setEnabled( vi.intValue() == GsmMeasurementSettings.SCANTYPE_AUTO);
                     
                     getMidBarButton().setEnabled( vi.intValue() != GsmMeasurementSettings.SCANTYPE_RANGE);
                 }
             };
        scanMode.addValueListener(scanTypeValueListener);
        // The listener runs once right after registration so the enabled states match the current
        // scan mode from the start; this first call also creates the auto order and mid bar
        // buttons.
        scanTypeValueListener.valueChanged(scanMode.getSelectedValue());
        return scanModeButton;
    }

    public MenuItem createUnitsButton()
   {
      return new MultiStateActuatorButton(DisplayGlobalMeasurementSettings.instance().getChanFreqUnits(), "units");
   }

   private MenuItem createSetupMenuButton()
   {

      // Power limits toggle with high and low limit editors; PowerValueSource in GsmMetrics
      // colours power readings against these settings.
      limitsMenu = new Menu(
         Text.Limits,
         new MenuItem[]
         {
            new MultiStateActuatorButton(settings.getPowerLimitsEnabled(), getContextId()),
            new ActuatorEditor(settings.getHighLimit(), getContextId()),
            new ActuatorEditor(settings.getLowLimit(), getContextId())
         }
         );


      SubMenuButton limitsButton = new SubMenuButton(Text.Limits, getContextId(), limitsMenu);
      limitsButton.setCancelButtonTitle(Text.Back);

      ActuatorEditor autoChCountEditor = new ActuatorEditor(settings.getAutoChCount(), getContextString("gsm.autoModeBarCount"));

      // Setup menu: auto channel count editor first, limits submenu last
      return new SimpleMenuButton(Text.Setup, getContextId(),
              new Menu(                     
                 Text.Setup,
                 new MenuItem[]{
                    autoChCountEditor,
                    null,
                    null,
                    null,
                    null,
                    null,
                    limitsButton}));
   }
 
   private void setRangeEnabled(boolean rangeEnabled, MenuItem freqchanListButton,
                                 MenuItem startFrequencyButton, MenuItem stepSizeButton,
                                 MenuItem stopFrequencyButton)
   {
       // The list button is always set to the opposite state of the three range editors.
       freqchanListButton.setEnabled(!rangeEnabled);
       startFrequencyButton.setEnabled(rangeEnabled);
       stepSizeButton.setEnabled(rangeEnabled);
       stopFrequencyButton.setEnabled(rangeEnabled);
   }
   
   private boolean isChanMode()
   {
       // True when the global channel/frequency units setting equals 1; createNewItem then
       // configures new entries for channel display.
       return DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().intValue() == 1;
   }

   public Object createNewItem()
   {
      // Every new list entry starts at the center frequency of the current band's default channel.
      long centerFreq = Band.getCurrentBand(BAND_SELECTOR).getDefaultChannel().getCenterFrequency();

      FrequencyActuator firstItem = new FrequencyActuator("","","");
      firstItem.setWebPlugConversion(WebplugConversions.createNull());
      firstItem.setValue(centerFreq);
      if (isChanMode())
      {
          // In channel units the entry is bound to the band selector so it can be shown and edited
          // as a channel.
          firstItem.configureForChannels("", BAND_SELECTOR, Value.createValue("", 1));

      }
      return firstItem;
   }



//----------------------------------------------------------------------------
//  Level Button
//----------------------------------------------------------------------------

   private MenuButton createLevelMenuButton()
   {
       GsmMeasurementSettings settings = GsmMeasurementSettings.instance();
       // The minimal level menu gets an input loss button inserted at position 6, built from the
       // global loss stash and toggle plus this measurement's RF input loss.
       MenuButton menuButton = new LevelButtonFactory(this, analyzer, settings.getRefLevel(), settings.getScaleDiv(),
                                                      true).createMinimalLevelMenu();
       menuButton.addMenuItem(6,
                              createLossButton(DisplayGlobalMeasurementSettings.instance().getStashingInLoss(),
                                               settings.getRfInLoss(),
                                               DisplayGlobalMeasurementSettings.instance().getInLossToggle(),
                                               
                                               getContextString("rf.in.loss")));
      return menuButton;
   }

   


   /**
    * Get the Measurement Settings
    */
   protected GsmMeasurementSettings getGsmMeasurementSettings()
   {
      return GsmMeasurementSettings.instance();
   }

   MenuButton createDisplayMenuButton()
   {
      GsmMeasurementSettings settings = GsmMeasurementSettings.instance();
      return new SimpleMenuButton(
         Text.Display,"display",
         new Menu( 
               Text.Display,  
               new MenuItem[]
               {
                  new ActuatorEditor(settings.getDecodeCf(), getContextString("position") ),
                  getAutoOrderButton(),
                  new MultiStateActuatorButton(settings.getBarTop(), getContextString("barTop") ),
                  getMidBarButton(),
                  null,
                  new MultiStateActuatorButton(settings.getdBmWattsUnits(), getContextString("units") ) 
       }, 0));
   }
   
   private MultiStateActuatorButton getAutoOrderButton()
   {
      // Created on the first call and reused afterwards; its initial enabled state comes from
      // scanMode, which must already be set.
      if (autoOrderButton == null)
      {
      	autoOrderButton = new MultiStateActuatorButton(GsmMeasurementSettings.instance().getAutoOrder(), getContextString("autoOrder"));
         autoOrderButton.setEnabled(scanMode.intValue() == 1);
      }
      return autoOrderButton;      
   }

   private MultiStateActuatorButton getMidBarButton()
   {
      // Created lazily in the same way as the auto order button, with scanMode required for its
      // initial state.
      if (midBarButton == null)
      {
         midBarButton = new MultiStateActuatorButton(GsmMeasurementSettings.instance().getMidBar(), getContextString("midBar"));
		 midBarButton.setEnabled(scanMode.intValue() != 0);
      }
      return midBarButton;
   }
   
   
   
    public void keyPressed(KeyEvent e) 
    {
        int keyCode = e.getKeyCode();
        switch(keyCode) 
        {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
                // Any other key clears the flag, so it reports only the most recent press.
                upDownArrowEvent = true;
                break;
            default:
                upDownArrowEvent = false;
        }
    }

    public static boolean isUpDownArrowEvent()
    {
        return upDownArrowEvent;
    }





/**
 * Stores the edited frequency list as a space separated channel list.
 */
static class FrequencyListPersistor implements ItemSelectionListener
{
   public void itemSelected(ItemSelectionEvent e)
   {
      // Writes each nonzero entry divided by 1000, space separated, then sends the setting; zero
      // entries are skipped. Entries 935200000, 0 and 935400000 give "935200 935400", and any
      // remainder below 1000 is dropped by the integer division.
      EListModel model = e.getModel();
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < model.size(); i++)
      {
         long v = ((ValueInterface)model.getItem(i)).longValue();
         if (v != 0)
         {
            if (i != 0)
            {
               buf.append(' ');
            }
            buf.append(v/1000);
         }
      }
      StringActuator channelList = GsmMeasurementSettings.instance().getChannelList();
      channelList.setValue(buf.toString());
      channelList.send();
   }
}


   class FrequencyListModelGetter implements ListButton.ModelGetter
   {
      public EListModel getModel()
      {
         // Builds a fresh model from the stored channel list string on every call.
         return new VectorEListModel(
            parseFrequencies((settings.getChannelList()).toString())
            );
      }

      private Vector parseFrequencies(String freqs)
      {
         Vector frequencies = new Vector();
         // Splits on whitespace, so an empty string gives an empty list.
         StringTokenizer st = new StringTokenizer(freqs);
         while (st.hasMoreTokens())
         {
            String token = st.nextToken();
            try
            {

               // Each entry comes from createNewItem, so it gets the same channel configuration as
               // a newly added item before its value is replaced; a token of 935200 becomes
               // 935200000. A token that is not a whole number is logged and skipped, and the rest
               // of the list is still parsed.
               FrequencyActuator actuator = (FrequencyActuator)createNewItem();
               actuator.setValue(new Long(token).longValue() * 1000);
               frequencies.addElement(actuator);
            }
            catch (NumberFormatException e)
            {
               logger.error("Invalid frequency list token: '" + token + "'", e);
            }
         }
         return frequencies;
      }
   }

}
