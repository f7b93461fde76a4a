/*
 * Produces channel scanner payloads and reads them back through ChannelScannerMeasurement.unpack.
 * writePayload emits values in exactly the order the measurement's readings unpack them. It takes
 * scan mode, start, step, channel list and averaging from the shared settings. The rest is a
 * moving sine power trace, random frequency errors and fixed numbers. The phase field advances
 * once per payload, so successive power traces shift by one channel.
 */
package britevan.measurement;

import britevan.util.FastMath;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;

public class ChannelScannerMeasurementGenerator extends MeasurementGenerator {

    static final int POWER_MIN = 10000;
    static final int POWER_MAX = 30000;
    
    private Random rand = new Random();
    private int phase = 0;
    
    
    protected Measurement unpack(DataInput input) throws IOException
    {
        return ChannelScannerMeasurement.unpack( input );
    }

    
    protected void writePayload(DataOutput output) throws IOException
    {
        int amplitude = POWER_MAX - POWER_MIN;
        int numChans;
        
        ChannelScannerMeasurementSettings settings = ChannelScannerMeasurementSettings.instance();
        // A list scan measures the channels of the channel list (hectohertz, space separated).
        StringTokenizer list = new StringTokenizer(settings.getChannelList().toString());
        boolean listScan = settings.getScanMode().intValue() == ChannelScannerMeasurement.SCANTYPE_LIST;
        // List scans count the list tokens, capped at the 40 slots, while range scans use the
        // configured channel count. Example: "8500 8502 8504" gives 3.
        numChans = listScan ? Math.min(list.countTokens(), 40) : settings.getNumChans().intValue();
        output.writeInt( numChans );
        for( int i=0; i<40; i++ ) {
            // The sine term is halved and shifted up by 32768, then scaled by amplitude/65536. A
            // shifted value of 0 therefore writes POWER_MIN and 65536 writes POWER_MAX. Example
            // argument: i + phase = 10 gives 32768*10/40 = 8192.
            output.writeInt(POWER_MIN + ((FastMath.sin( 32768 * (i + phase) / 40)>>1) + 32768) * amplitude / 65536);
        }
        
        for( int i=0; i<40; i++ ) {
            // Masking keeps the low 10 bits, so each error lies in 0..1023.
            output.writeInt( rand.nextInt() & 0x3FF );
        }
        
        output.writeInt( ChannelScannerMeasurementSettings.instance().getScanMode().intValue() );
        output.writeInt( 0x3 ); // attenuation
        output.writeInt( 0x4 ); // channelWidth            
        output.writeInt( 0x5 ); // measurementTime
        // Start frequency and step size are written in hectohertz, as the settings send them.
        output.writeInt( ChannelScannerMeasurementSettings.instance().getStartFreq().intValue() / 100 );
        output.writeInt( ChannelScannerMeasurementSettings.instance().getStepSize().intValue() / 100 );
        // rangeChannelCount repeats the same channel count written first.
        output.writeInt( numChans );
        for (int i = 0; i < 40; i++) {
            // List tokens fill the first slots, and tokens past the 40th are not read. Once tokens
            // run out, and for every slot in a range scan, slot i gets 850000 + i*1000, e.g. slot
            // 2 is 852000. A token that is not an integer makes parseInt throw
            // NumberFormatException.
            output.writeInt( listScan && list.hasMoreTokens() ? Integer.parseInt(list.nextToken()) : 850000 + i * 1000 );
        }
        output.writeInt( settings.getAveraging().intValue() ); // averageType
        output.writeInt( settings.getNumAverages().intValue() ); // numAverages
        output.writeInt( 0x4D ); // sensitivity
        output.writeInt( 0x58 ); // peakPower
        output.writeInt( 0x02 ); // rangeHold
        
        phase++; // for viewing wave movement
        
        output.writeInt( 0x00 ); // chanCfOffset

        output.writeInt( 0x63 ); // noiseCorrection
        output.writeInt( -20000 ); // rangeSetting
        // averageCount: counts up to the number of averages while averaging is on
        output.writeInt( nextAverageCount(settings.getAveraging().intValue(), settings.getNumAverages().intValue()) );
        output.writeInt( 0x00 ); // rangeUpDown

    }



}
