package britevan.measurement;

import britevan.gui.ChannelAdjustmentStrategy;
import britevan.gui.valueobject.ValueInterface;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;

/**
 * This actuator normally has Hz values and units, and allows the user to set values directly in Hz units.
 * However it can be configured to allow setting channel values and channel units.
 * In this case it will display the channel selection and letter units according to the
 * band selector passed to configureForChannels method.
 * In this case it will send Hz values, but will display and allow setting channel values.
 */
public class FrequencyActuator extends LongActuator
{
   
   /**
    * One shared units object is reused each time the actuator returns to frequency mode; channel
    * modes build fresh units from their band selector.
    */
   private FrequencyUnits frequencyUnits = new FrequencyUnits();   

   /**
    * Set by the configure methods; true only after configureForChannels, false for frequency and
    * channel-count modes.
    */
   private boolean channelMode;





   /**
    * Set up a FrequencyActuator for hectohertz-values
    * @param defaultTopic
    * @param defaultKey
    * @return The created and initialized instance
    */
   public static FrequencyActuator createHectohertz(String defaultTopic, String defaultKey, String label)
   {
      FrequencyActuator f = new FrequencyActuator(defaultTopic, defaultKey, label);
      // The conversion is set after construction because it is built from the actuator itself.
      f.setWebPlugConversion(WebplugConversions.createHectohertz(f, defaultTopic, defaultKey));
      return f;
   }


   /**
    * Set up a FrequencyActuator for kilohertz-values
    * @param defaultTopic
    * @param defaultKey
    * @return The created and initialized instance
    */
   public static FrequencyActuator createKilohertz(String defaultTopic, String defaultKey, String label)
   {
      FrequencyActuator f = new FrequencyActuator(defaultTopic, defaultKey, label);
      f.setWebPlugConversion(WebplugConversions.createKilohertz(f, defaultTopic, defaultKey));
      return f;
   }
   
   
   /**
    * Set up a FrequencyActuator for kilohertz-values for global network
    * @param defaultTopic
    * @param defaultKey
    * @return The created and initialized instance
    */
   public static FrequencyActuator createGlobalKilohertz(String defaultTopic, String defaultKey, String label)
   {
      FrequencyActuator f = new FrequencyActuator(defaultTopic, defaultKey, label);
      f.setWebPlugConversion(WebplugConversions.createGlobalKilohertz(f, defaultTopic, defaultKey));
      return f;
   }

   public FrequencyActuator(String topic, String key, String label)
   {
      super(topic, key, label);
      // Every instance starts in frequency mode; channel modes are entered only by a later
      // configure call.
      configureForFreq(label);
   }


   public void configureForFreq(String label)
   {
      channelMode = false;
      setLabel(label);
      setUnitsFactory(frequencyUnits);
      setPalette(Palette.createSignedDecimal());

      // Passing null clears any channel adjustment strategy left by an earlier
      // configureForChannels call.
      setAdjustmentStrategy(null);
      // Listeners are notified so displays pick up the new label, units and palette for the
      // unchanged value.
      fireValueChanged();
   }


   /**
    * The stored value stays in Hz; only its display, entry and adjustment switch to channels of
    * the selected band.
    */
   public void configureForChannels(String label, BandSelector bandSelector, ValueInterface zeroBasedChannelAdujstment)
   {
      channelMode = true;
      setLabel(label);
      setUnitsFactory(new ChannelUnits(bandSelector));
      setPalette(Palette.createUnsignedInteger());
      
      // Adjustments step by the given zero-based channel amount within the band from the selector.
      setAdjustmentStrategy(new ChannelAdjustmentStrategy(zeroBasedChannelAdujstment, bandSelector));
      
      fireValueChanged();
   }


   private void setAdjustmentStrategy(ChannelAdjustmentStrategy adjustmentStrategy)
   {
      getValidator().setAdjustmentStrategy(adjustmentStrategy);
   }




   /**
    * Configures this actuator to show a channel count. The present count is raised to at
    * least the current band channel width; if that changes the value it is sent,
    * otherwise listeners are notified.
    * 
    * @param label
    * @param bandSelector
    */
   public void configureForChannelCount(String label, BandSelector bandSelector)
   {
      channelMode = false;
      setLabel(label);
      setUnitsFactory(new ChannelCountUnits(bandSelector));
      setPalette(Palette.createUnsignedInteger());
      
      // The present value is read back through the new channel-count units, so it is expressed as
      // a count before the minimum is applied.
      long presentChCount = getUnitsFactory().getUnits()[0].longValue(this.toString());
      long minChCount = Band.getCurrentBandChannelWidth(bandSelector);
      if (presentChCount < minChCount)
         presentChCount = minChCount;

      // Sending the raised count is expected to notify listeners, so the explicit notification is
      // only needed when nothing was sent.
      if (presentChCount != longValue())
         send(presentChCount);
      else
         fireValueChanged();
   }
}
