/*
 * Fills an over-air measurement from a stream in five groups: the base W-CDMA groups are read
 * through the shared UMTSUnpacker, and the over-air sensor and actuator groups are read here in
 * between them. The resulting order is the same one createReadings uses to lay out the readings.
 */
package britevan.measurement.umts;

import britevan.measurement.Reading;

import java.io.DataInput;
import java.io.IOException;

/**
 * Used to unpack <code>UMTSOverAirMeasurement</code> objects from a stream
 */
public class UMTSOverAirUnpacker{
    
    private static UMTSOverAirUnpacker umtsOverAirUnpacker;
    /**
     * Returns the shared unpacker instance, creating it on first use.
     */
    public static UMTSOverAirUnpacker instance(){
        if(umtsOverAirUnpacker==null){
        	umtsOverAirUnpacker= new UMTSOverAirUnpacker();
        }
        return umtsOverAirUnpacker;
    }
    
    /**
     * Fills aM in place and returns it. Swapping any two of these calls would shift every later
     * value into the wrong reading.
     */
    UMTSOverAirMeasurement unpackMeasurement(UMTSOverAirMeasurement aM, DataInput in)throws IOException{
        UMTSUnpacker umtsUnpacker = UMTSUnpacker.instance();
        umtsUnpacker.setUMTSSensorReadings(aM,in);
        setUMTSOverAirSensorReadings(aM, in);
        umtsUnpacker.setUMTSActuatorReadings(aM, in);
        setUMTSOverAirActuatorsReadings(aM, in);
        umtsUnpacker.setUMTSAddedReadingsGroupA(aM, in);
        return aM;
    }
    /**
     * Each reading unpacks its own values from in, following the array order of
     * getUMTSOverAirSensorReadings.
     */
    void setUMTSOverAirSensorReadings(UMTSOverAirMeasurement aM, DataInput in)throws IOException{
        Reading[] r = aM.getUMTSOverAirSensorReadings();
        for(int i=0; i<r.length;i++){
            r[i].unpack(in);
        }
    }
    /**
     * Reads the actuator group the same way, following getUMTSOverAirActuatorReadings.
     */
    void setUMTSOverAirActuatorsReadings(UMTSOverAirMeasurement aM, DataInput in)throws IOException{
        Reading[] r = aM.getUMTSOverAirActuatorReadings();
        for(int i=0; i<r.length;i++){
            r[i].unpack(in);
        }
    }
	
}
