/*
 * Reads a base W-CDMA measurement from a stream into a given instance. It reads three groups:
 * sensors, actuators and added group A. Each group is read by letting its readings unpack
 * themselves in array order, and the over-air unpacker calls these group methods directly.
 */
package britevan.measurement.umts;

import britevan.measurement.Reading;

import java.io.DataInput;
import java.io.IOException;

/**
 * Used to unpack <code>UMTSMeasurement</code> objects from a stream
 */
public class UMTSUnpacker{
    
    private static UMTSUnpacker umtsUnpacker;
    /**
     * Returns the shared unpacker instance, creating it on first use.
     */
    public static UMTSUnpacker instance(){
        if(umtsUnpacker==null){
            umtsUnpacker= new UMTSUnpacker();
        }
        return umtsUnpacker;
    }
    
    /**
     * Fills aM in place and returns it. The groups are read in a fixed sequence that the stream
     * layout must follow.
     */
    UMTSMeasurement unpackMeasurement(UMTSMeasurement aM, DataInput in)throws IOException{
        setUMTSSensorReadings(aM,in);
        setUMTSActuatorReadings(aM, in);
        setUMTSAddedReadingsGroupA(aM, in);
        return aM;
    }
    protected void setUMTSSensorReadings(UMTSMeasurement aM, DataInput in)throws IOException{
        setReadings(aM.getUMTSSensorReadings(), in);
    }
    public void  setUMTSActuatorReadings(UMTSMeasurement aM, DataInput in)throws IOException{
    	setReadings(aM.getUMTSActuatorReadings(), in);
    }
    public void setUMTSAddedReadingsGroupA(UMTSMeasurement aM, DataInput in)throws IOException{
    	setReadings(aM.getUMTSAddedReadingsGroupA(), in);
    	
    }
	
    /**
     * Each reading reads its own values from in, in array order. An empty array reads nothing.
     */
    public void setReadings(Reading[] r, DataInput in)throws IOException{
      for(int i=0; i<r.length;i++){
            r[i].unpack(in);
      }
    }
}
