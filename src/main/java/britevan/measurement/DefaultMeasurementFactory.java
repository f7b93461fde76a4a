/*
 * Builds measurements, screens and settings for a measurement type name, and holds what the server
 * reports about licenses, hardware features, system id, component versions and saved states. The
 * constructor fills two fixed tables with no server call: one settings model per topic, and one
 * creator per measurement type that unpacks a measurement from a DataInput. Server data comes
 * through the lazily created command processor. Blocking calls fill the license and
 * hardware-feature tables, which must be loaded before the queries that read them. Revision data
 * arrives through a listener, and a latch makes the revision getters wait until that reply has
 * been stored.
 */
package britevan.measurement;

import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.acp.ACPScreen;
import britevan.gui.backhaul.E1Screen;
import britevan.gui.backhaul.T1Screen;
import britevan.gui.cdma.CdmaOverAirScreen;
import britevan.gui.cdma.CdmaScreen;
import britevan.gui.dtf.DistanceToFaultScreen;
import britevan.gui.gsm.GsmScreen;
import britevan.gui.insertionloss.OnePortInsertionLossScreen;
import britevan.gui.insertionloss.ReturnLossScreen;
import britevan.gui.insertionloss.TwoPortInsertionLossScreen;
import britevan.gui.power.PowerMeterScreen;
import britevan.gui.signalgenerator.SigGenScreen;
import britevan.gui.spectrum.ChannelScannerScreen;
import britevan.gui.spectrum.SpectrumScreen;
import britevan.gui.umts.UMTSOverAirScreen;
import britevan.gui.umts.UMTSScreen;
import britevan.measurement.cdma.CdmaMeasurement;
import britevan.measurement.cdma.CdmaOverAirMeasurement;
import britevan.measurement.gsm.GsmMeasurement;
import britevan.measurement.umts.UMTSMeasurement;
import britevan.measurement.umts.UMTSOverAirMeasurement;
import britevan.util.KeyValuePair;
import britevan.util.LogClient;

import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DefaultMeasurementFactory extends MeasurementFactory
{
	private CommandProcessor commandProcessor;
	private MeasurementReader measurementReader;
	/**
	 * Maps each creator's name to the creator; filled once in createCreators and only read
	 * afterwards, by createMeasurement.
	 */
	private Hashtable creators;
	/**
	 * One SettingsModel per topic, fixed at construction. getSettingsModel throws for any topic
	 * not listed here.
	 */
	private Hashtable settingsModels;

	/**
	 * Its keys are the measurement names from the last license reply, and every value is TRUE. It
	 * is null until setLicensesAndWorkingHardware runs, and measurementAvailable throws while it
	 * is null.
	 */
	protected Hashtable licenses;
	/**
	 * Starts with the same keys as licenses. removeHardwareFromList drops names from it, so
	 * measurementAvailable reports false for them even when they are licensed.
	 */
	private Hashtable workingHardware;
	/**
	 * Filled by retrieveHardwareFeatures with Boolean flags, Integer floors and Long frequency
	 * limits. The typed getters below cast to exactly those types.
	 */
	protected Hashtable hardwareFeatures;
	/**
	 * model, host and serial stay null until the reply to retrieveSystemId arrives, which happens
	 * on the listener's thread.
	 */
	protected String model;
	protected String host;
	protected String serial;

	/**
	 * Both revision fields are replaced as a whole on each version reply. They are read only after
	 * the latch has been released.
	 */
	private Vector revisionComponentNames;
	private Hashtable componentRevisionMap;

	/**
	 * Closed while a version request is outstanding and open once its reply is stored;
	 * getRevisionComponentNames and getComponentRevision wait on it.
	 */
	private final Latch revisionInfoRetrived = new Latch();
	/**
	 * Can be set only once; see setScreenManager.
	 */
	private ScreenManager screenManager;

	/**
	 * Settings models and creators are built here, so lookups work before any server contact. The
	 * command processor is created only on first use.
	 */
	public DefaultMeasurementFactory()
	{
		this.measurementReader = new UDPMeasurementReader();
		createMeasurementSettingsModelCache();
		createCreators();
	}

	private void createMeasurementSettingsModelCache()
	{
		// Capacity 20 covers the 18 topics added below. Types with a creator but no entry here,
		// such as adjChan and pwrSupply, make getSettingsModel throw.
		settingsModels = new Hashtable(20);

		createAndAddNewSettingsModelToCacheForTopic("antInsLoss");
		createAndAddNewSettingsModelToCacheForTopic("antSpInsLoss");
		createAndAddNewSettingsModelToCacheForTopic("antDtf");
		createAndAddNewSettingsModelToCacheForTopic("antRetLoss");
		createAndAddNewSettingsModelToCacheForTopic("spectrum");
		createAndAddNewSettingsModelToCacheForTopic("chScan");
		createAndAddNewSettingsModelToCacheForTopic("source");
		createAndAddNewSettingsModelToCacheForTopic("pwrMeter");
		createAndAddNewSettingsModelToCacheForTopic("t1Analyzer");
		createAndAddNewSettingsModelToCacheForTopic("e1Analyzer");
		createAndAddNewSettingsModelToCacheForTopic("umtsAn");
		createAndAddNewSettingsModelToCacheForTopic("umtsOa");
		createAndAddNewSettingsModelToCacheForTopic("cdmaAn");
		createAndAddNewSettingsModelToCacheForTopic("cdmaOa");
		createAndAddNewSettingsModelToCacheForTopic("gsmAn");
		createAndAddNewSettingsModelToCacheForTopic("timeFreqRef");

		createAndAddNewSettingsModelToCacheForTopic("display.global");
		createAndAddNewSettingsModelToCacheForTopic("system");
	}

	private void createAndAddNewSettingsModelToCacheForTopic(String topic)
	{
		// A repeated topic would replace the earlier model.
		settingsModels.put(topic, new SettingsModel(topic));
	}

	private void createCreators()
	{
		// Each of the 18 anonymous creators binds a type name to the static unpack method of one
		// measurement class. The name must match the type string that callers pass to
		// createMeasurement.
		MeasurementCreator [] creatorArray =
		{
			new MeasurementCreator("antInsLoss")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return TwoPortInsertionLossMeasurement.unpack(in);
				}
			}
			, new MeasurementCreator("antSpInsLoss")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return OnePortInsertionLossMeasurement.unpack(in);
				}
			}
			, new MeasurementCreator("antRetLoss")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return ReturnLossMeasurement.unpack(in);
				}
			}
			, new MeasurementCreator("antDtf")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return DistanceToFaultMeasurement.unpack(in);
				}
			}
			, new MeasurementCreator("spectrum")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return SpectrumMeasurement.unpack(in);
				}
			}
			, new MeasurementCreator("chScan")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return ChannelScannerMeasurement.unpack(in);
				}
			}
			, new MeasurementCreator("pwrMeter")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return PowerMeterMeasurement.unpack(in);
				}
			}
			, new MeasurementCreator("t1Analyzer")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return T1Measurement.unpack(in);
				}
			}
			, new MeasurementCreator("e1Analyzer")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return E1Measurement.unpack(in);
				}
			}
			, new MeasurementCreator("umtsAn")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return UMTSMeasurement.unpack(in);
				}
			}
			, new MeasurementCreator("umtsOa")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return UMTSOverAirMeasurement.unpack(in);
				}
			}
			, new MeasurementCreator("cdmaAn")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return CdmaMeasurement.unpack(in);
				}
			}
			, new MeasurementCreator("cdmaOa")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return CdmaOverAirMeasurement.unpack(in);
				}
			}
			, new MeasurementCreator("gsmAn")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return GsmMeasurement.unpack(in);
				}
			}
			, new MeasurementCreator("timeFreqRef")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return TimeFreqRefMeasurement.unpack(in);
				}
			}
			, new MeasurementCreator("pwrSupply")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return PowerSupplyMeasurement.unpack(in);
				}
			}
			
			, new MeasurementCreator("source")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return SigGenMeasurement.unpack(in);
				}
			}

			
			, new MeasurementCreator("adjChan")
			{
				public Measurement create(DataInput in) throws IOException
				{
					return ACPMeasurement.unpack(in);
				}
			}

		};

		// If two creators shared a name, the later one would replace the earlier one in the table.
		this.creators = new Hashtable(creatorArray.length);
		for (int i = 0; i < creatorArray.length; i++)
		{
			creators.put(creatorArray[i].getName(), creatorArray[i]);
		}
	}

	public Measurement createMeasurement(String type, DataInput in) throws IOException
	{
		MeasurementCreator mc = (MeasurementCreator) creators.get(type);
		// An unknown type is reported as an IOException, so callers reading a stream handle it
		// like a read failure. In that case nothing is read from in.
		if (mc == null)
		{
			throw new IOException("Unknown Measurement type: '" + type + "'");
		}

		return mc.create(in);
	}

	/**
	 * Synchronized so that concurrent first calls share one DefaultCommandProcessor instead of
	 * each creating its own.
	 */
	public synchronized CommandProcessor getCommandProcessor()
	{
		if (commandProcessor == null)
		{
			commandProcessor = new DefaultCommandProcessor();
		}
		return commandProcessor;
	}

	public MeasurementReader getMeasurementReader()
	{
		return measurementReader;
	}

	public void setScreenManager(ScreenManager screenManager)
	{
		// Write-once: a second call throws even when it passes the same manager.
		if (this.screenManager != null)
		{
			throw new IllegalStateException("ScreenManager already defined");
		}
		this.screenManager = screenManager;
	}

	public ScreenManager getScreenManager()
	{
		// Callers must not ask for the manager before setScreenManager has run.
		if (screenManager == null)
		{
			throw new IllegalStateException("ScreenManager not yet defined");
		}
		return screenManager;
	}

	public void dumpSettingsModels()
	{
		// Any exception is swallowed, so logging the keys never disturbs the caller.
		try
		{
			for( Enumeration ennum = settingsModels.keys() ; ennum.hasMoreElements() ; )
			{
				LogClient.log( "DefaultMeasurmentFactory: settingsModels key = " + ennum.nextElement() );
			}
		}
		catch(Exception e)
		{
		}
	}

	public SettingsModel getSettingsModel(String topic)
	{
		SettingsModel settingsModel = (SettingsModel) settingsModels.get(topic);
		if (settingsModel == null)
		{
			throw new IllegalArgumentException("Model not pre-cached for topic name: " + topic);
		}
		return settingsModel;
	}

	public SettingsModel[] getAllSettingsModels()
	{
		// The array is sized from the same table it is filled from. The order is Hashtable
		// enumeration order, not the order the topics were added.
		SettingsModel[] models = new SettingsModel[settingsModels.size()];
		Enumeration enObj = settingsModels.elements();
		for( int i=0;i<models.length;i++ )
		{
			models[i] = (SettingsModel)enObj.nextElement();
		}
		return models;
	}

	/** Sets the licensesAndWorkingHardware attribute of the DefaultMeasurementFactory object */
	public void setLicensesAndWorkingHardware()
	{
		// Both tables are rebuilt on every call, so names removed earlier with
		// removeHardwareFromList become available again. The call blocks until the license reply
		// arrives.
		licenses = new Hashtable();
		workingHardware = new Hashtable();

		String[] props = retrieveLicenses();

		for (int i = 0; i < props.length; i++)
		{
			licenses.put(props[i], new Boolean(true));
			workingHardware.put(props[i], new Boolean(true));
		}
	}

	public boolean isHardwareFeatureAvailable(String feature)
	{
		// A feature that is missing from the table gives false rather than an exception.
		return (hardwareFeatures.get(feature) != null && ((Boolean) (hardwareFeatures.get(feature))).booleanValue());
	}

	public void removeHardwareFromList(String rm)
	{
		workingHardware.remove(rm);
	}

	public void addBogusEntry()
	{
		licenses.put("8675309", new Boolean(true));
	}

	/** Requests the system id; model, host and serial are set when the reply arrives */
	public void retrieveSystemId()
	{
		// Returns at once, without waiting for the reply. The listener removes itself after the
		// first reply, so later replies do not overwrite model, host or serial.
		MeasurementFactory mf = MeasurementFactory.instance();
		CommandProcessor cp = mf.getCommandProcessor();
		CommandListener listener =
				new CommandListener()
				{
					public void commandReceived(Command command)
					{
						model = command.getProperty("model");
						host = command.getProperty("hostId");
						serial = command.getProperty("serialNum");
						MeasurementFactory.instance().getCommandProcessor().removeCommandListener("getSystemId", this);
					}
				};

		cp.sendSystemIdCommand( listener );
	}

	/**
	 *  Gets the licenses attribute of the DefaultMeasurementFactory object
	 */
	protected String[] retrieveLicenses()
	{
		// Blocks until a setLicenses reply arrives, and each meas property in it becomes one name.
		// A timeout or an interrupt is rethrown as a RuntimeException, so callers declare no
		// checked exceptions.
		MeasurementFactory mf = MeasurementFactory.instance();
		CommandProcessor cp = mf.getCommandProcessor();

		Command cmd = new Command("getLicenses");
		try
		{
			Command reply = cp.call(cmd, "setLicenses");
			return reply.getPropertiesArray("meas");
		}
		catch (CommandTimeoutException e)
		{
			throw new RuntimeException("Unable to get license list: No reponse from server: " + e);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException("Unable to get license list: Interrupted");
		}
	}

	public boolean isDcBiasHardwareAvailable()
	{
		// Reads the dcOut hardware flag, so retrieveHardwareFeatures must run first. The license
		// check in isDcBiasOptionAvailable uses the same key in a separate table.
		return ((Boolean) (hardwareFeatures.get("dcOut"))).booleanValue();
	}

	public boolean isDcBiasOptionAvailable()
	{
		return (licenses.get("dcOut") != null);
	}

	public int getDtfFloor()
	{
		return ((Integer) (hardwareFeatures.get("dtfFloor"))).intValue();
	}

	public int getRlFloor()
	{
		return ((Integer) (hardwareFeatures.get("rlFloor"))).intValue();
	}

	public int getOnePortFloor()
	{
		// Half the return-loss floor; integer division truncates toward zero, so an rlFloor of -45
		// gives -22.
		return ((Integer) (hardwareFeatures.get("rlFloor"))).intValue() / 2;
	}

	public long getFreqLimit(String request)
	{
		// request must be one of the six freq keys stored by retrieveHardwareFeatures. Any other
		// key finds no entry, and unboxing it throws NullPointerException.
		return ((Long) hardwareFeatures.get(request)).longValue();
	}

	public void retrieveHardwareFeatures()
	{
		MeasurementFactory mf = MeasurementFactory.instance();
		CommandProcessor cp = mf.getCommandProcessor();

		Command cmd = new Command("getHwFeatures");
		// The table is replaced before the call, so after a timeout it stays empty and
		// isHardwareFeatureAvailable reports false for every feature.
		hardwareFeatures = new Hashtable();

		try
		{
			Command reply = cp.call(cmd, "setHwFeatures");

			// Integer.parseInt throws NumberFormatException when either property is missing or not
			// a number, and the remaining features are then left unset.
			int extRefFreqMask = Integer.parseInt(reply.getProperty("extRefFreqMask"));
			int dcBiasTeeHwValue = Integer.parseInt(reply.getProperty("dcBiasTeeHw"));

			// Only the exact value 1 marks the DC bias tee hardware as present.
			hardwareFeatures.put("dcOut", ((dcBiasTeeHwValue == 1) ? new Boolean(true) : new Boolean(false)));

			// Each bit of the mask sets one reference flag, from bit 0 for 10MHz up to bit 6 for
			// 2048MHz. For example, a mask of 5 (binary 101) sets 10MHz and 1MHz true and the
			// other five false.
			hardwareFeatures.put("10MHz", ((extRefFreqMask & (0x1)) != 0) ? new Boolean(true) : new Boolean(false));
			hardwareFeatures.put("1966MHz", ((extRefFreqMask & (0x1 << 1)) != 0) ? new Boolean(true) : new Boolean(false));
			hardwareFeatures.put("1MHz", ((extRefFreqMask & (0x1 << 2)) != 0) ? new Boolean(true) : new Boolean(false));
			hardwareFeatures.put("495MHz", ((extRefFreqMask & (0x1 << 3)) != 0) ? new Boolean(true) : new Boolean(false));
			hardwareFeatures.put("13MHz", ((extRefFreqMask & (0x1 << 4)) != 0) ? new Boolean(true) : new Boolean(false));
			hardwareFeatures.put("15MHz", ((extRefFreqMask & (0x1 << 5)) != 0) ? new Boolean(true) : new Boolean(false));
			hardwareFeatures.put("2048MHz", ((extRefFreqMask & (0x1 << 6)) != 0) ? new Boolean(true) : new Boolean(false));

			// The floors are stored as Integer and the limits as Long, matching the casts in
			// getDtfFloor, getRlFloor and getFreqLimit.
			hardwareFeatures.put("dtfFloor", new Integer(reply.getProperty("dtfFloor")));
			hardwareFeatures.put("rlFloor", new Integer(reply.getProperty("rlFloor")));

			hardwareFeatures.put("freqSrcLLimit", new Long(reply.getProperty("freqSrcLLimit")));
			hardwareFeatures.put("freqSrcULimit", new Long(reply.getProperty("freqSrcULimit")));
			hardwareFeatures.put("freqCalLLimit", new Long(reply.getProperty("freqCalLLimit")));
			hardwareFeatures.put("freqCalULimit", new Long(reply.getProperty("freqCalULimit")));
			hardwareFeatures.put("freqExtLLimit", new Long(reply.getProperty("freqExtLLimit")));
			hardwareFeatures.put("freqExtULimit", new Long(reply.getProperty("freqExtULimit")));
		}
		catch (CommandTimeoutException e)
		{
			throw new RuntimeException("Unable to get hardware feature list: No reponse from server: " + e);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException("Unable to get hardware feature list: Interrupted");
		}
	}

	/**
	 *  Parses the number that follows the given prefix in the key.
	 */
	static Integer extractNumber(String prefix, String key)
	{
		// For example, prefix "ver" and key "ver12" give 12. A suffix that is not a number throws
		// NumberFormatException.
		return new Integer(key.substring(prefix.length()));
	}

	/**
	 * Re-requests the revision info to be retrieved.
	 */
	public void retrieveRevisionInfo()
	{
		// Closing the latch makes the revision getters wait for the new reply. clearLatch throws
		// on a latch that is already closed, so it is checked first.
		if (revisionInfoRetrived.isLatched())
		{
			System.out.println("retrieveRevisionInfo() clearLatch");
			revisionInfoRetrived.clearLatch();
			System.out.println("retrieveRevisionInfo() clearLatch done");
		}

		final CommandProcessor cp = getCommandProcessor();
		// The listener is registered before the request is sent, so the reply cannot arrive before
		// anyone is listening for it.
		cp.addCommandListener("setVersionInfo", new CommandListener()
		{
			public void commandReceived(Command command)
			{
				KeyValuePair[] allProps = command.getProperties();

				// Map the number of each 'verNN' property to its version string
				Hashtable idToVersionMap = new Hashtable();
				// All version numbers are collected first because a cmp entry may come before the
				// ver entry with the same number.
				for (int i = 0; i < allProps.length; i++)
				{
					if (allProps[i].getKey().startsWith("ver"))
					{
						Integer id = extractNumber("ver", allProps[i].getKey());
						idToVersionMap.put(id, allProps[i].getValue());
					}
				}

				// Record each 'cmpNN' component with the version of the same number
				revisionComponentNames = new Vector();
				componentRevisionMap = new Hashtable();

				for (int i = 0; i < allProps.length; i++)
				{
					KeyValuePair kv = allProps[i];
					if (kv.getKey().startsWith("cmp"))
					{
						String componentName = kv.getValue();
						revisionComponentNames.addElement(componentName);

						Integer cmpID = extractNumber("cmp", kv.getKey());
						// A component is paired with the ver entry that has the same number; for
						// example, cmp3 takes the value of ver3.
						componentRevisionMap.put(componentName, idToVersionMap.get(cmpID));
					}
				}

				// The listener removes itself so later setVersionInfo replies are ignored.
				// Releasing the latch last ensures waiting getters see both fields fully built.
				cp.removeCommandListener("setVersionInfo", this);
				revisionInfoRetrived.release();
			}
		});

		Command cmd = new Command("getVersionInfo");
		cp.send(cmd);
	}

	/**
	 * Gets the revision component names attribute of the revision info.
	 * This method will block until the revision info is retrieved by calling
	 * retrieveRevisionInfo().
	 *
	 * @return an array of component names
	 * @see #retrieveRevisionInfo()
	 */
	public String[] getRevisionComponentNames()
	{
		try
		{
			// Returns at once if the latch is open. If retrieveRevisionInfo has never been called,
			// it waits until it is.
			revisionInfoRetrived.acquire();
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException("Interrupted getting component revision info: " + e);
		}

		// The names are copied into a new array, so callers cannot change the stored Vector.
		String[] ret = new String[revisionComponentNames.size()];
		revisionComponentNames.copyInto(ret);
		return ret;
	}

	/**
	 * Gets the component revision attribute of the revision info.
	 * This method will block until the revision info is retrieved by calling
	 * retrieveRevisionInfo().
	 */
	public String getComponentRevision(String componentName)
	{
		try
		{
			revisionInfoRetrived.acquire();
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException("Interrupted getting component revision info: " + e);
		}
		return (String) componentRevisionMap.get(componentName);
	}

	public boolean measurementAvailable(String opt)
	{
		if (licenses == null)
		{
			throw new IllegalStateException("licenses not initialized");
		}

		// True only when the name is licensed and has not been removed from workingHardware.
		return (licenses.get(opt) != null && workingHardware.get(opt) != null);
	}

	public boolean optionAvailable(String option)
	{
		return measurementAvailable(option);
	}

	public String[] getLicensedList()
	{
		// Key order follows Hashtable enumeration, so the list has no defined order.
		Enumeration enumer = licenses.keys();
		Vector tmp = new Vector();
		while (enumer.hasMoreElements())
		{
			tmp.addElement(enumer.nextElement());
		}
		String[] list = new String[tmp.size()];
		for (int i = 0; i < tmp.size(); i++)
		{
			list[i] = (String) tmp.elementAt(i);
		}
		return list;
	}

	public SavedState[] getWritableSavedStates()
	{
		return getSavedStateList().getWritableStates();
	}
	
	public SavedState[] getDeletableSavedStates()
	{
		return getSavedStateList().getDeletableStates();
	}

	public SavedStateList getSavedStateList()
	{
		try
		{
			final String STATE_LIST_CMD = "getStateList";
			final String STATE_LIST_REPLY = "setStateList";

			Command reply = getCommandProcessor().call(new Command(STATE_LIST_CMD), STATE_LIST_REPLY);

			String[] names = reply.getPropertiesArray("config");

			// Slot 0 is always FactoryDefaults, flagged false, and the server's configs follow,
			// flagged true. For example, a reply with two configs gives three states.
			SavedState[] states = new SavedState[names.length + 1];
			states[0] = new SavedState("FactoryDefaults", false);

			for (int i = 0; i < names.length; i++)
			{
				states[i + 1] = new SavedState(names[i], true);
			}

			// The current state comes from the reply, and Powerup is passed as a fixed second
			// name.
			return new SavedStateList(reply.getProperty("current"), "Powerup", states);
		}
		catch (CommandTimeoutException e)
		{
			throw new RuntimeException("Couldn't get saved state list: no response from server: " + e);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException("Couldn't get saved state list: thread interrupted: " + e);
		}
	}

	public Screen getScreenForMeasurementType(String msmnt)
	{
		// Maps 16 types to new screens. timeFreqRef and pwrSupply have creators but no screen, so
		// they reach the exception.
		if ("spectrum".equals(msmnt))
		{
			return new SpectrumScreen();
		}
		else if ("antRetLoss".equals(msmnt))
		{
			return new ReturnLossScreen();
		}
		else if ("cdmaAn".equals(msmnt))
		{
			return new CdmaScreen();
		}
		else if ("cdmaOa".equals(msmnt))
		{
			return new CdmaOverAirScreen();
		}
		else if ("chScan".equals(msmnt))
		{
			return new ChannelScannerScreen();
		}
		else if ("gsmAn".equals(msmnt))
		{
			return new GsmScreen();
		}
		else if ("antDtf".equals(msmnt))
		{
			return new DistanceToFaultScreen();
		}
		else if ("antInsLoss".equals(msmnt))
		{
			return new TwoPortInsertionLossScreen();
		}
		else if ("antSpInsLoss".equals(msmnt))
		{
			return new OnePortInsertionLossScreen();
		}
		else if ("pwrMeter".equals(msmnt))
		{
			return new PowerMeterScreen();
		}
		else if ("source".equals(msmnt))
		{
			return new SigGenScreen();
		}
		else if ("t1Analyzer".equals(msmnt))
		{
			return new T1Screen();
		}
		else if ("e1Analyzer".equals(msmnt))
		{
			return new E1Screen();
		}
		else if ("umtsAn".equals(msmnt))
		{
			return new UMTSScreen();
		}
		else if ("umtsOa".equals(msmnt))
		{
			return new UMTSOverAirScreen();
		}
		else if ("adjChan".equals(msmnt))
		{
			return new ACPScreen();
		}
		throw new IllegalArgumentException("Unknown measurement type: " + msmnt);
	}

	public boolean validMeasurementType(String msmntType)
	{
		for( int i=0; i<MEASUREMENT_TYPES.length;i++)
		{
			// A null type never matches, so the method returns false.
			if( msmntType != null && msmntType.equals(MEASUREMENT_TYPES[i]) )
				return true;
		}
		return false;
	}

	/**
	 * A reusable gate: release opens it and wakes all waiting threads, and clearLatch closes it
	 * again. acquire does not close it, so any number of threads can pass once it is open.
	 */
	private static class Latch
	{
		private boolean latched;

		public synchronized void release()
		{
			latched = true;
			notifyAll();
		}

		public synchronized void acquire() throws InterruptedException
		{
			// The loop checks the flag again after each wakeup, so a spurious wakeup cannot let a
			// thread through while the latch is closed.
			while (!latched)
			{
				wait();
			}
		}

		public synchronized boolean isLatched()
		{
			return latched;
		}

		public synchronized void clearLatch()
		{
			// Clearing a latch that is already closed is treated as an error.
			if( !isLatched() )
			{
				throw new RuntimeException("Latch already cleared");
			}
			latched = false;
		}
	}

	public String getModel()
	{
		return model;
	}

	public String getHost()
	{
		return host;
	}

	public String getSerial()
	{
		return serial;
	}
	
	/**
	 * Ties a type name, which is its lookup key in creators, to a create method that unpacks one
	 * measurement of that type from the input.
	 */
	private abstract static class MeasurementCreator
	{
		final String name;

		MeasurementCreator(String name)
		{
			this.name = name;
		}

		String getName()
		{
			return name;
		}

		abstract Measurement create(DataInput in) throws IOException;
	}
}
