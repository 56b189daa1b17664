/*
 * Checks MH80X frame handling: the two leading bytes, code, length and CRC8 of a built command;
 * parsing of a sampling frame; a frame split across two notifications. It also checks that
 * DeviceMH80NX drops a frame whose CRC fails, while one with a byte past its end still completes
 * it and leaves the next frame to start anew.
 */
package com.renmenia.bluetooth.mh80x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renmenia.bluetooth.model.DeviceInfo;
import com.renmenia.bluetooth.utils.CRC8;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    @Test
    public void builtCommandCarriesItsCrc() {
        byte[] frame = Operation_MH80X.setDeviceName("well_baby");
        assertEquals((byte) 0x55, frame[0]);
        assertEquals((byte) 0xAA, frame[1]);
        assertEquals(Operation_MH80X.SET_DEVICE_NAME, frame[2]);
        // The length is 9, the number of characters in "well_baby".
        assertEquals(9, frame[3]);
        assertTrue(CRC8.check(frame));
        // Flipping one bit inside the name must make the CRC check fail.
        frame[5] ^= 0x01;
        assertFalse(CRC8.check(frame));
    }

    @Test
    public void samplingFrameIsParsed() {
        // 300 s after the base time, 36.50 °C, 25.00 °C around, 60 % humidity.
        byte[] frame = CRC8.append(new byte[]{0x55, (byte) 0xAA, Event_MH80X.ON_SAMPLING, 9,
                0x00, 0x00, 0x01, 0x2C, 0x0E, 0x42, 0x09, (byte) 0xC4, 60, 0});
        // The big-endian payload fields are 0x012C = 300 s, 0x0E42 = 3650 and 0x09C4 = 2500
        // hundredths of a degree, then humidity 60; length 9 counts those nine payload bytes.
        Event_MH80X event = new Event_MH80X(frame);
        assertTrue(event.isFinish());
        assertTrue(event.isValidly());
        assertEquals(Event_MH80X.ON_SAMPLING, (byte) event.getCode());

        List<SamplingData_MH80X> samples = SamplingData_MH80X.buildList(event.getData());
        assertEquals(1, samples.size());
        assertEquals(36.5, samples.get(0).getTemperature(), 0.001);
        assertEquals(25.0, samples.get(0).getEnvTemp(), 0.001);
        assertEquals(60.0, samples.get(0).getHumidity(), 0.001);
    }

    @Test
    public void frameSplitAcrossNotificationsWaitsForTheRest() {
        byte[] frame = CRC8.append(new byte[]{0x55, (byte) 0xAA, Event_MH80X.GET_BATTERY_LEVEL, 1, 87, 0});
        // Only the two leading bytes, code and length arrive first, so the event waits for the
        // payload and CRC.
        Event_MH80X event = new Event_MH80X(new byte[]{frame[0], frame[1], frame[2], frame[3]});
        assertFalse(event.isFinish());
        event.addResponse(new byte[]{frame[4], frame[5]});
        assertTrue(event.isFinish());
        assertEquals(87, event.getBattery());
    }

    @Test
    public void aCorruptFrameIsDroppedAndAnOverlongOneStillEnds() {
        DeviceMH80NX sensor = new DeviceMH80NX("Thermometer_L");
        DeviceInfo info = new DeviceInfo();
        byte[] frame = CRC8.append(new byte[]{0x55, (byte) 0xAA, Event_MH80X.GET_BATTERY_LEVEL, 1, 87, 0});
        byte[] corrupt = frame.clone();
        // Changing the payload makes the CRC fail, so the battery keeps DeviceInfo's starting -1.
        corrupt[4] = 12;
        sensor.parsingData(info, corrupt);
        assertEquals(-1, info.getBattery());

        // A notification with a byte past its frame still ends the frame, and the next starts anew.
        sensor.parsingData(info, Arrays.copyOf(frame, frame.length + 1));
        assertEquals(87, info.getBattery());
        // A fresh frame right after shows the extra byte was not carried into it.
        sensor.parsingData(info, CRC8.append(new byte[]{0x55, (byte) 0xAA, Event_MH80X.GET_BATTERY_LEVEL, 1, 55, 0}));
        assertEquals(55, info.getBattery());
    }
}
