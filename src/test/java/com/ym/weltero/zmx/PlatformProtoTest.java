/*
 * Checks that the hand-written message classes encode and decode exactly as the standard protobuf
 * wire format does. CodedOutputStream and ByteString from the protobuf library serve as the
 * reference. A Frame wraps a Message whose Header comes from the header helper and whose Request
 * and Response hold the sub-messages. The tests cover a full round trip, exact bytes for chosen
 * fields, parsing of packed and unknown fields, and merging by builder and by concatenation.
 */
package com.ym.weltero.zmx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Wire format of the hand-written RequestProto / ResponseProto inside DeviceProto frames: the
 * encode/decode round trip, protobuf encodings, packed and unknown fields, and merging.
 */
public class PlatformProtoTest {

    /**
     * Every header field is fixed except the process code, so two messages built with the same
     * code carry equal headers, as the merge test needs.
     */
    private static DeviceProto.Header.Builder header(int processCode) {
        return DeviceProto.Header.newBuilder().setSequence(1).setProcessCode(processCode).setTerminalType("ZMX")
                .setTerminalNumber("860000000000001").setTime(1700000000L).setSession(43).setDataSource(2);
    }

    @Test
    public void frameRoundTripKeepsEveryFieldType() throws Exception {
        // Chosen to touch every encoding the classes use: a negative int32, 64-bit times,
        // non-empty and empty bytes, a repeated double, repeated int32s, a string and nested
        // messages.
        RequestProto.Request.Builder request = RequestProto.Request.newBuilder()
                .setHeartbeatRequest(RequestProto.HeartbeatRequest.newBuilder().setVoltageCurr(-1).setVoltageMax(1380))
                .setLocationRequest(RequestProto.LocationRequest.newBuilder().setReportTime(1700000000L)
                        .setGpsTime(ByteString.copyFrom(new byte[]{0x65, 0x53, (byte) 0xF1, 0}))
                        .setInterval(5).addAllGps(Arrays.asList(113.5, 22.25)).setGpsSpeed(ByteString.EMPTY))
                .setTrafficStatRequest(RequestProto.TrafficStatRequest.newBuilder().addReq(12).addResp(34))
                .setComprehensiveRequest(RequestProto.ComprehensiveRequest.newBuilder().setOilCmpAvg(1).setVinCode("0"))
                .setDriverHabitRequest(RequestProto.DriverHabitRequest.newBuilder().setAvgSpeed(40).setEndTime(1700000099L));
        ResponseProto.Response.Builder response = ResponseProto.Response.newBuilder()
                .setServiceParasetResponse(ResponseProto.ServiceParasetResponse.newBuilder()
                        .setCurrentTime(1700000000L).setServerList("a,b"))
                .setSafetyMonitoringResponse(ResponseProto.SafetyMonitoringResponse.newBuilder().setLamp(1));
        DeviceProto.Frame frame = DeviceProto.Frame.newBuilder().setChecksum(7).setMessage(
                DeviceProto.Message.newBuilder().setHeader(header(8)).setRequest(request).setResponse(response)).build();

        byte[] bytes = frame.toByteArray();
        // getSerializedSize must match the bytes actually written, since the length prefixes of
        // nested messages are computed from it.
        assertEquals(frame.getSerializedSize(), bytes.length);
        DeviceProto.Frame parsed = DeviceProto.Frame.parseFrom(bytes);
        assertEquals(frame, parsed);
        // Re-encoding the parsed frame gives the same bytes, so field order and encodings are
        // stable across a round trip.
        assertArrayEquals(bytes, parsed.toByteArray());
        assertEquals(Arrays.asList(113.5, 22.25),
                parsed.getMessage().getRequest().getLocationRequest().getGpsList());
        assertEquals(1700000000L, parsed.getMessage().getResponse().getServiceParasetResponse().getCurrentTime());
        assertEquals("a,b", parsed.getMessage().getResponse().getServiceParasetResponse().getServerList());
        assertEquals(1, parsed.getMessage().getResponse().getSafetyMonitoringResponse().getLamp());
        // Absent sub-messages read as defaults.
        assertEquals(0, parsed.getMessage().getResponse().getTrafficStatResponse().getTrafficValue());
    }

    /**
     * Expected bytes follow protobuf's tag rule, where the field number is shifted left three bits
     * and or'ed with the wire type, and its base-128 varints. A negative int32 is sign-extended to
     * 64 bits before encoding, hence its ten bytes.
     */
    @Test
    public void fieldsAreEncodedAsProtobufDoes() {
        // Field 1 of the request (heartbeat), length 3: field 1 varint 1350 = C6 0A.
        assertArrayEquals(new byte[]{0x0A, 0x03, 0x08, (byte) 0xC6, 0x0A}, RequestProto.Request.newBuilder()
                .setHeartbeatRequest(RequestProto.HeartbeatRequest.newBuilder().setVoltageAvg(1350)).build().toByteArray());
        // A negative int32 takes ten bytes; a repeated int32 is written unpacked.
        assertArrayEquals(new byte[]{0x08, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0x01, 0x08, 0x02},
                RequestProto.TrafficStatRequest.newBuilder().addReq(-1).addReq(2).build().toByteArray());
        // Field 110 needs a two-byte tag: (110 << 3 | 2) = 882 = F2 06.
        assertArrayEquals(new byte[]{(byte) 0xF2, 0x06, 0x01, 0x30},
                RequestProto.ComprehensiveRequest.newBuilder().setVinCode("0").build().toByteArray());
    }

    @Test
    public void readsPackedRepeatedFieldsAndKeepsUnknownOnes() throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(buffer);
        // Field 4 with wire type 2 and length 16 is the packed form of the repeated gps doubles:
        // two 8-byte values behind one tag.
        out.writeTag(4, 2);
        out.writeUInt32NoTag(16);
        out.writeDoubleNoTag(1.5);
        out.writeDoubleNoTag(2.5);
        // Field 99 is not defined on LocationRequest, so it must survive parsing as an unknown
        // field.
        out.writeInt32(99, 5);
        out.flush();
        byte[] bytes = buffer.toByteArray();

        // An empty input is a valid message and parses to the default instance.
        assertEquals(RequestProto.Request.getDefaultInstance(), RequestProto.Request.parser().parseFrom(new byte[0]));
        RequestProto.LocationRequest location = RequestProto.LocationRequest.newBuilder().mergeFrom(bytes).build();
        assertEquals(Arrays.asList(1.5, 2.5), location.getGpsList());
        byte[] again = location.toByteArray();
        // Re-written unpacked, and the unknown field 99 is carried along.
        assertEquals(2 * 9 + 3, again.length);
        assertTrue(RequestProto.LocationRequest.newBuilder().mergeFrom(again).build().equals(location));
    }

    @Test
    public void mergingFramesMergesTheirResponses() throws Exception {
        // The two messages set different fields of the same TrafficStatResponse, and only the
        // second sets a LocationResponse.
        DeviceProto.Message first = DeviceProto.Message.newBuilder().setHeader(header(11)).setResponse(
                ResponseProto.Response.newBuilder().setTrafficStatResponse(
                        ResponseProto.TrafficStatResponse.newBuilder().setResponseCode(3).setTrafficEnd(9))).build();
        DeviceProto.Message second = DeviceProto.Message.newBuilder().setHeader(header(11)).setResponse(
                ResponseProto.Response.newBuilder().setTrafficStatResponse(
                        ResponseProto.TrafficStatResponse.newBuilder().setTrafficValue(1024))
                        .setLocationResponse(ResponseProto.LocationResponse.newBuilder().setInterval(30))).build();

        ByteArrayOutputStream concatenated = new ByteArrayOutputStream();
        concatenated.write(first.toByteArray());
        concatenated.write(second.toByteArray());
        // Builder merge and parsing the two encodings back to back must agree. In protobuf, a
        // singular message field that appears twice is merged field by field rather than replaced,
        // so all three traffic values and the interval survive.
        for (DeviceProto.Message merged : Arrays.asList(first.toBuilder().mergeFrom(second).build(),
                DeviceProto.Message.parseFrom(concatenated.toByteArray()))) {
            ResponseProto.TrafficStatResponse traffic = merged.getResponse().getTrafficStatResponse();
            assertEquals(3, traffic.getResponseCode());
            assertEquals(9, traffic.getTrafficEnd());
            assertEquals(1024, traffic.getTrafficValue());
            assertEquals(30, merged.getResponse().getLocationResponse().getInterval());
        }
    }
}
