/*
 * Defines the request message types as LiteMessage subclasses. A Request envelope holds one
 * message field per kind of sub-request, and each sub-request type holds int32, int64, double,
 * string, bytes or repeated fields. Every type follows one pattern: a private constructor passes
 * its type string, a frozen DEFAULT_INSTANCE is where newBuilder starts, and a Builder's setters
 * store values by field number. Callers build a sub-request, set it on a Request.Builder and build
 * the envelope; reading goes through Request.parser(), and an absent sub-request reads back as its
 * type's default instance. HabitImmediateRequest and DriverHabitRequest share their setters
 * through HabitBuilder, so their numbering must stay the same.
 */
package com.ym.weltero.zmx;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.util.List;

/**
 * Request bodies of the platform protocol, carried in DeviceProto.Message field 2. Written by hand on
 * LiteMessage with the members the frames use; every field is optional and numbered from 1 in the
 * order listed on each message.
 */
public final class RequestProto {
    /**
     * Only a holder for the nested message types; the private constructor stops it from being
     * instantiated.
     */
    private RequestProto() {
    }

    /**
     * What a device frame asks: one sub-request, chosen by the header's processCode. Fields: 1
     * heartbeatRequest, 2 parasetRequest, 3 serviceParasetRequest, 4 customerParasetRequest, 5
     * trafficStatRequest, 6 locationRequest, 7 safetyMonitoringRequest, 8
     * comprehensiveImmediateRequest, 9 comprehensiveRequest, 10 habitImmediateRequest, 11
     * driverHabitRequest.
     */
    public static final class Request extends LiteMessage<Request, Request.Builder> {
        /**
         * Built and frozen once when the class loads; newBuilder and parser() both start from it.
         */
        private static final Request DEFAULT_INSTANCE = immutable(new Request());

        private Request() {
            // Every field is a nested message. A new sub-request needs a character here, a case in
            // messageDefault, a getter and a setter, all with the same number.
            super("mmmmmmmmmmm");
        }

        public static Request getDefaultInstance() {
            // The frozen empty Request, shared by all callers; it cannot be changed.
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            // toBuilder on the default instance gives an empty builder.
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(Request prototype) {
            // Starts empty and merges every field of prototype in, so the new builder can change
            // its copy without touching prototype.
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static Parser<Request> parser() {
            // LiteMessage caches the parser for each class, so repeated calls return the same
            // object.
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected Request newInstance() {
            // The runtime calls this for mutable copies, so it must return a new object, never the
            // frozen DEFAULT_INSTANCE.
            return new Request();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected Request defaultInstance() {
            // Returned for GET_DEFAULT_INSTANCE, IS_INITIALIZED and after parsing, so it must be
            // the same frozen object every time.
            return DEFAULT_INSTANCE;
        }

        public HeartbeatRequest getHeartbeatRequest() {
            // Never null: when field 1 is absent this is HeartbeatRequest's default instance,
            // whose getters read as zero. An absent sub-request therefore cannot be told apart
            // from an empty one through this getter.
            return getMessage(1);
        }

        public ParasetRequest getParasetRequest() {
            // Like the other getters, this relies on field 2 holding a ParasetRequest; any other
            // message stored there would fail the cast at this call.
            return getMessage(2);
        }

        public ServiceParasetRequest getServiceParasetRequest() {
            return getMessage(3);
        }

        public CustomerParasetRequest getCustomerParasetRequest() {
            return getMessage(4);
        }

        public TrafficStatRequest getTrafficStatRequest() {
            return getMessage(5);
        }

        public LocationRequest getLocationRequest() {
            return getMessage(6);
        }

        public SafetyMonitoringRequest getSafetyMonitoringRequest() {
            return getMessage(7);
        }

        public ComprehensiveImmediateRequest getComprehensiveImmediateRequest() {
            return getMessage(8);
        }

        public ComprehensiveRequest getComprehensiveRequest() {
            return getMessage(9);
        }

        public HabitImmediateRequest getHabitImmediateRequest() {
            return getMessage(10);
        }

        public DriverHabitRequest getDriverHabitRequest() {
            return getMessage(11);
        }

        @Override
        protected MessageLite messageDefault(int number) {
            // Maps each 'm' number to its type's default. Getters use it for absent fields, and
            // the parser uses it to read each sub-request, so the numbers here must match the
            // getters and setters.
            switch (number) {
                case 1:
                    return HeartbeatRequest.getDefaultInstance();
                case 2:
                    return ParasetRequest.getDefaultInstance();
                case 3:
                    return ServiceParasetRequest.getDefaultInstance();
                case 4:
                    return CustomerParasetRequest.getDefaultInstance();
                case 5:
                    return TrafficStatRequest.getDefaultInstance();
                case 6:
                    return LocationRequest.getDefaultInstance();
                case 7:
                    return SafetyMonitoringRequest.getDefaultInstance();
                case 8:
                    return ComprehensiveImmediateRequest.getDefaultInstance();
                case 9:
                    return ComprehensiveRequest.getDefaultInstance();
                case 10:
                    return HabitImmediateRequest.getDefaultInstance();
                case 11:
                    return DriverHabitRequest.getDefaultInstance();
                default:
                    // Numbers outside 1 to 11 reach LiteMessage's version, which throws
                    // IllegalArgumentException.
                    return super.messageDefault(number);
            }
        }

        public static final class Builder extends LiteBuilder<Request, Builder> {
            private Builder() {
                // Starts from the shared empty Request; the first setter call copies it before
                // changing anything.
                super(DEFAULT_INSTANCE);
            }

            /**
             * Each setter builds the given sub-builder and stores the result. Nothing clears the
             * other fields, so one Request can carry several sub-requests at once.
             */
            public Builder setHeartbeatRequest(HeartbeatRequest.Builder builderForValue) { return set(1, builderForValue); }
            public Builder setParasetRequest(ParasetRequest.Builder builderForValue) { return set(2, builderForValue); }
            public Builder setServiceParasetRequest(ServiceParasetRequest.Builder builderForValue) { return set(3, builderForValue); }
            public Builder setCustomerParasetRequest(CustomerParasetRequest.Builder builderForValue) { return set(4, builderForValue); }
            public Builder setTrafficStatRequest(TrafficStatRequest.Builder builderForValue) { return set(5, builderForValue); }
            public Builder setLocationRequest(LocationRequest.Builder builderForValue) { return set(6, builderForValue); }
            public Builder setSafetyMonitoringRequest(SafetyMonitoringRequest.Builder builderForValue) { return set(7, builderForValue); }
            public Builder setComprehensiveImmediateRequest(ComprehensiveImmediateRequest.Builder builderForValue) { return set(8, builderForValue); }
            public Builder setComprehensiveRequest(ComprehensiveRequest.Builder builderForValue) { return set(9, builderForValue); }
            public Builder setHabitImmediateRequest(HabitImmediateRequest.Builder builderForValue) { return set(10, builderForValue); }
            public Builder setDriverHabitRequest(DriverHabitRequest.Builder builderForValue) { return set(11, builderForValue); }
        }
    }

    /**
     * processCode 14. Fields: 1 voltageAvg, 2 voltageCurr, 3 voltageStatus, 4 voltageMin, 5
     * voltageMax.
     */
    public static final class HeartbeatRequest extends LiteMessage<HeartbeatRequest, HeartbeatRequest.Builder> {
        /**
         * Same frozen-default pattern as Request.
         */
        private static final HeartbeatRequest DEFAULT_INSTANCE = immutable(new HeartbeatRequest());

        private HeartbeatRequest() {
            // All int32, one character for each setter number below.
            super("iiiii");
        }

        public static HeartbeatRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected HeartbeatRequest newInstance() {
            return new HeartbeatRequest();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected HeartbeatRequest defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends LiteBuilder<HeartbeatRequest, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * The int is boxed to Integer, which write turns into an int32 varint. A set 0 is
             * still written, and setVoltageAvg(1350) writes tag 8 followed by the varint 1350.
             */
            public Builder setVoltageAvg(int value) { return set(1, value); }
            public Builder setVoltageCurr(int value) { return set(2, value); }
            /**
             * Here Status is field 3 and Min and Max are 4 and 5. ComprehensiveRequest orders its
             * voltage fields Avg, Curr, Max, Min, Status, so the numbers, not the names, fix the
             * layout on the wire.
             */
            public Builder setVoltageStatus(int value) { return set(3, value); }
            public Builder setVoltageMin(int value) { return set(4, value); }
            public Builder setVoltageMax(int value) { return set(5, value); }
        }
    }

    /**
     * processCode 15. Fields: 1 versionNo, 2 status.
     */
    public static final class ParasetRequest extends LiteMessage<ParasetRequest, ParasetRequest.Builder> {
        /**
         * Same frozen-default pattern as Request.
         */
        private static final ParasetRequest DEFAULT_INSTANCE = immutable(new ParasetRequest());

        private ParasetRequest() {
            // Field 1 is a string and field 2 an int32, matching the setter types.
            super("si");
        }

        public static ParasetRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected ParasetRequest newInstance() {
            return new ParasetRequest();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected ParasetRequest defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends LiteBuilder<ParasetRequest, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * A null string throws NullPointerException from LiteBuilder.set before the builder is
             * touched.
             */
            public Builder setVersionNo(String value) { return set(1, value); }
            /**
             * 0 is stored and written like any other status value.
             */
            public Builder setStatus(int value) { return set(2, value); }
        }
    }

    /**
     * processCode 1. Fields: 1 versionNo, 2 imei, 3 versionNo2, 4 extendedEsn, 5 flowNo, 6
     * modules, 7 functionIdentification.
     */
    public static final class ServiceParasetRequest extends LiteMessage<ServiceParasetRequest, ServiceParasetRequest.Builder> {
        /**
         * Same frozen-default pattern as Request.
         */
        private static final ServiceParasetRequest DEFAULT_INSTANCE = immutable(new ServiceParasetRequest());

        private ServiceParasetRequest() {
            // Fields 1 to 5 are strings and fields 6 and 7 are int32, matching the setter types
            // below.
            super("sssssii");
        }

        public static ServiceParasetRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected ServiceParasetRequest newInstance() {
            return new ServiceParasetRequest();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected ServiceParasetRequest defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends LiteBuilder<ServiceParasetRequest, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * Each string is written length-prefixed as UTF-8, and an empty string is still
             * written once set.
             */
            public Builder setVersionNo(String value) { return set(1, value); }
            public Builder setImei(String value) { return set(2, value); }
            public Builder setVersionNo2(String value) { return set(3, value); }
            public Builder setExtendedEsn(String value) { return set(4, value); }
            public Builder setFlowNo(String value) { return set(5, value); }
            /**
             * The two int fields come after the five strings in number order, so writeTo emits
             * them last.
             */
            public Builder setModules(int value) { return set(6, value); }
            public Builder setFunctionIdentification(int value) { return set(7, value); }
        }
    }

    /**
     * processCode 4. Fields: 1 triggerTime.
     */
    public static final class CustomerParasetRequest extends LiteMessage<CustomerParasetRequest, CustomerParasetRequest.Builder> {
        /**
         * Same frozen-default pattern as Request.
         */
        private static final CustomerParasetRequest DEFAULT_INSTANCE = immutable(new CustomerParasetRequest());

        private CustomerParasetRequest() {
            // A single int64 field, written with writeInt64, so the full 64-bit value is kept.
            super("l");
        }

        public static CustomerParasetRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected CustomerParasetRequest newInstance() {
            return new CustomerParasetRequest();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected CustomerParasetRequest defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends LiteBuilder<CustomerParasetRequest, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * The long argument is boxed to Long, which write sends to writeInt64 and getLong can
             * cast back.
             */
            public Builder setTriggerTime(long value) { return set(1, value); }
        }
    }

    /**
     * processCode 11. Fields: 1 repeated req, 2 repeated resp.
     */
    public static final class TrafficStatRequest extends LiteMessage<TrafficStatRequest, TrafficStatRequest.Builder> {
        /**
         * Same frozen-default pattern as Request.
         */
        private static final TrafficStatRequest DEFAULT_INSTANCE = immutable(new TrafficStatRequest());

        private TrafficStatRequest() {
            // Two repeated int32 fields; writeTo emits them unpacked, one tag per value, while the
            // parser also accepts them packed.
            super("II");
        }

        public static TrafficStatRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected TrafficStatRequest newInstance() {
            return new TrafficStatRequest();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected TrafficStatRequest defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends LiteBuilder<TrafficStatRequest, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * Each call appends one element: addReq(3) then addReq(7) gives field 1 the list [3,
             * 7], written as tag 8, 3, tag 8, 7.
             */
            public Builder addReq(int value) { return add(1, value); }
            /**
             * Builds field 2 the same way; the two lists are independent and can differ in length.
             */
            public Builder addResp(int value) { return add(2, value); }
        }
    }

    /**
     * processCode 8. Fields: 1 reportTime, 2 gpsTime, 3 interval, 4 repeated gps, 5 gpsSpeed.
     */
    public static final class LocationRequest extends LiteMessage<LocationRequest, LocationRequest.Builder> {
        /**
         * Same frozen-default pattern as Request.
         */
        private static final LocationRequest DEFAULT_INSTANCE = immutable(new LocationRequest());

        private LocationRequest() {
            // reportTime int64, gpsTime bytes, interval int32, gps repeated double and gpsSpeed
            // bytes, so gpsTime and gpsSpeed carry raw bytes, not numbers.
            super("lbiDb");
        }

        public static LocationRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected LocationRequest newInstance() {
            return new LocationRequest();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected LocationRequest defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public List<Double> getGpsList() {
            // Empty when field 4 is absent. In a built or parsed message the list is frozen and
            // cannot be changed.
            return getList(4);
        }

        public static final class Builder extends LiteBuilder<LocationRequest, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder setReportTime(long value) { return set(1, value); }
            /**
             * Stored as given; a null ByteString throws NullPointerException.
             */
            public Builder setGpsTime(ByteString value) { return set(2, value); }
            public Builder setInterval(int value) { return set(3, value); }
            /**
             * All values are checked for null before any is appended. Each is stored as a Double
             * and written as its own 64-bit fixed field.
             */
            public Builder addAllGps(Iterable<Double> values) { return addAll(4, values); }
            public Builder setGpsSpeed(ByteString value) { return set(5, value); }
        }
    }

    /**
     * processCode 10. Fields: 1 reportTime, 2 status, 3 latitude, 4 longitude, 5 direction, 6
     * shake.
     */
    public static final class SafetyMonitoringRequest extends LiteMessage<SafetyMonitoringRequest, SafetyMonitoringRequest.Builder> {
        /**
         * Same frozen-default pattern as Request.
         */
        private static final SafetyMonitoringRequest DEFAULT_INSTANCE = immutable(new SafetyMonitoringRequest());

        private SafetyMonitoringRequest() {
            // reportTime int64, status int32, latitude, longitude and direction as doubles, and
            // shake as bytes.
            super("lidddb");
        }

        public static SafetyMonitoringRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected SafetyMonitoringRequest newInstance() {
            return new SafetyMonitoringRequest();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected SafetyMonitoringRequest defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public int getStatus() {
            // Returns 0 when status was never set, the same as an explicit 0.
            return getInt(2);
        }

        public ByteString getShake() {
            // Returns ByteString.EMPTY when shake is absent.
            return getBytes(6);
        }

        public static final class Builder extends LiteBuilder<SafetyMonitoringRequest, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder setReportTime(long value) { return set(1, value); }
            public Builder setStatus(int value) { return set(2, value); }
            /**
             * Stored as a Double and written as 8 fixed bytes under wire type 1, as are longitude
             * and direction.
             */
            public Builder setLatitude(double value) { return set(3, value); }
            public Builder setLongitude(double value) { return set(4, value); }
            public Builder setDirection(double value) { return set(5, value); }
            public Builder setShake(ByteString value) { return set(6, value); }
        }
    }

    /**
     * processCode 6. Fields: 1 currMileage, 2 enginAvgRate, 3 enginCurrRate, 4 enginLoad, 5
     * enginMaxRate, 6 enginMinRate, 7 enginTemplate, 8 totalMileage, 9 speedAvg, 10 speedCurr, 11
     * speedMax, 12 speedMin.
     */
    public static final class ComprehensiveImmediateRequest extends LiteMessage<ComprehensiveImmediateRequest, ComprehensiveImmediateRequest.Builder> {
        /**
         * Same frozen-default pattern as Request.
         */
        private static final ComprehensiveImmediateRequest DEFAULT_INSTANCE = immutable(new ComprehensiveImmediateRequest());

        private ComprehensiveImmediateRequest() {
            // All int32, one character for each setter number below.
            super("iiiiiiiiiiii");
        }

        public static ComprehensiveImmediateRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected ComprehensiveImmediateRequest newInstance() {
            return new ComprehensiveImmediateRequest();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected ComprehensiveImmediateRequest defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends LiteBuilder<ComprehensiveImmediateRequest, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * Every value here travels as an int32 varint; a negative value takes ten bytes on the
             * wire, as with any int32.
             */
            public Builder setCurrMileage(int value) { return set(1, value); }
            public Builder setEnginAvgRate(int value) { return set(2, value); }
            public Builder setEnginCurrRate(int value) { return set(3, value); }
            public Builder setEnginLoad(int value) { return set(4, value); }
            public Builder setEnginMaxRate(int value) { return set(5, value); }
            public Builder setEnginMinRate(int value) { return set(6, value); }
            public Builder setEnginTemplate(int value) { return set(7, value); }
            public Builder setTotalMileage(int value) { return set(8, value); }
            public Builder setSpeedAvg(int value) { return set(9, value); }
            public Builder setSpeedCurr(int value) { return set(10, value); }
            public Builder setSpeedMax(int value) { return set(11, value); }
            public Builder setSpeedMin(int value) { return set(12, value); }
        }
    }

    /**
     * processCode 5. Fields 1-109 int32 in the order ObdComprehensiveFrame sets them (oilCmpAvg 1
     * ... oxygenMonitorEquO2S8 109), 110 vinCode.
     */
    public static final class ComprehensiveRequest extends LiteMessage<ComprehensiveRequest, ComprehensiveRequest.Builder> {
        /**
         * Same frozen-default pattern as Request.
         */
        private static final ComprehensiveRequest DEFAULT_INSTANCE = immutable(new ComprehensiveRequest());

        private ComprehensiveRequest() {
            // Every field is int32 except the final string for vinCode. A character's position is
            // its field number, so inserting a character would shift every later field.
            super("iiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiis");
        }

        public static ComprehensiveRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected ComprehensiveRequest newInstance() {
            return new ComprehensiveRequest();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected ComprehensiveRequest defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends LiteBuilder<ComprehensiveRequest, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * Most groups of four run Avg, Curr, Max, Min. The field number is whatever the setter
             * passes, so the order below must not be changed to make it uniform.
             */
            public Builder setOilCmpAvg(int value) { return set(1, value); }
            public Builder setOilCmpMax(int value) { return set(2, value); }
            public Builder setOilCmpMin(int value) { return set(3, value); }
            public Builder setOilRemian(int value) { return set(4, value); }
            public Builder setLongOilAvg1(int value) { return set(5, value); }
            public Builder setLongOilAvg2(int value) { return set(6, value); }
            public Builder setLongOilCurr1(int value) { return set(7, value); }
            public Builder setLongOilCurr2(int value) { return set(8, value); }
            public Builder setLongOilMax1(int value) { return set(9, value); }
            public Builder setLongOilMax2(int value) { return set(10, value); }
            public Builder setLongOilMin1(int value) { return set(11, value); }
            public Builder setLongOilMin2(int value) { return set(12, value); }
            public Builder setShortOilAvg1(int value) { return set(13, value); }
            public Builder setShortOilAvg2(int value) { return set(14, value); }
            public Builder setShortOilCurr1(int value) { return set(15, value); }
            public Builder setShortOilCurr2(int value) { return set(16, value); }
            public Builder setShortOilMax1(int value) { return set(17, value); }
            public Builder setShortOilMax2(int value) { return set(18, value); }
            public Builder setShortOilMin1(int value) { return set(19, value); }
            public Builder setShortOilMin2(int value) { return set(20, value); }
            public Builder setOilPressAvg(int value) { return set(21, value); }
            public Builder setOilPressCurr(int value) { return set(22, value); }
            public Builder setOilPressMax(int value) { return set(23, value); }
            public Builder setOilPressMin(int value) { return set(24, value); }
            public Builder setFireTemplateAvg(int value) { return set(25, value); }
            public Builder setFireTemplateCurr(int value) { return set(26, value); }
            public Builder setFireTemplateMax(int value) { return set(27, value); }
            public Builder setFireTemplateMin(int value) { return set(28, value); }
            public Builder setDoorTemplateAvg(int value) { return set(29, value); }
            public Builder setDoorTemplateCurr(int value) { return set(30, value); }
            public Builder setDoorTemplateMax(int value) { return set(31, value); }
            public Builder setDoorTemplateMin(int value) { return set(32, value); }
            public Builder setVacuumPressAvg(int value) { return set(33, value); }
            public Builder setVacuumPressCurr(int value) { return set(34, value); }
            public Builder setVacuumPressMax(int value) { return set(35, value); }
            public Builder setVacuumPressMin(int value) { return set(36, value); }
            public Builder setAirlPressAvg(int value) { return set(37, value); }
            public Builder setAirlPressCurr(int value) { return set(38, value); }
            public Builder setAirlPressMax(int value) { return set(39, value); }
            public Builder setAirlPressMin(int value) { return set(40, value); }
            public Builder setAirTemplateAvg(int value) { return set(41, value); }
            public Builder setAirTemplateCurr(int value) { return set(42, value); }
            public Builder setAirTemplateMax(int value) { return set(43, value); }
            public Builder setAirTemplateMin(int value) { return set(44, value); }
            public Builder setAirFlowAvg(int value) { return set(45, value); }
            public Builder setAirFlowCurr(int value) { return set(46, value); }
            public Builder setAirFlowMax(int value) { return set(47, value); }
            public Builder setAirFlowMin(int value) { return set(48, value); }
            /**
             * Voltage fields 49 to 53 run Avg, Curr, Max, Min, Status, unlike HeartbeatRequest's
             * numbers for the same names.
             */
            public Builder setVoltageAvg(int value) { return set(49, value); }
            public Builder setVoltageCurr(int value) { return set(50, value); }
            public Builder setVoltageMax(int value) { return set(51, value); }
            public Builder setVoltageMin(int value) { return set(52, value); }
            public Builder setVoltageStatus(int value) { return set(53, value); }
            public Builder setColdTemplateAvg(int value) { return set(54, value); }
            public Builder setColdTemplateCurr(int value) { return set(55, value); }
            public Builder setColdTemplateMax(int value) { return set(56, value); }
            public Builder setColdTemplateMin(int value) { return set(57, value); }
            public Builder setSteamPressAvg(int value) { return set(58, value); }
            public Builder setSteamPressCurr(int value) { return set(59, value); }
            public Builder setSteamPressMax(int value) { return set(60, value); }
            public Builder setSteamPressMin(int value) { return set(61, value); }
            public Builder setCatalyzatorTemplateAvg(int value) { return set(62, value); }
            public Builder setCatalyzatorTemplateCurr(int value) { return set(63, value); }
            public Builder setCatalyzatorTemplateMax(int value) { return set(64, value); }
            public Builder setCatalyzatorTemplateMin(int value) { return set(65, value); }
            public Builder setCatalyzator2TemplateAvg(int value) { return set(66, value); }
            /**
             * In this group Max is 67 and Curr is 68, the reverse of the neighbouring groups; a
             * receiver sees these numbers, not the names.
             */
            public Builder setCatalyzator2TemplateMax(int value) { return set(67, value); }
            public Builder setCatalyzator2TemplateCurr(int value) { return set(68, value); }
            public Builder setCatalyzator2TemplateMin(int value) { return set(69, value); }
            public Builder setCatalyzator3TemplateAvg(int value) { return set(70, value); }
            public Builder setCatalyzator3TemplateCurr(int value) { return set(71, value); }
            public Builder setCatalyzator3TemplateMax(int value) { return set(72, value); }
            public Builder setCatalyzator3TemplateMin(int value) { return set(73, value); }
            public Builder setCatalyzator4TemplateAvg(int value) { return set(74, value); }
            public Builder setCatalyzator4TemplateCurr(int value) { return set(75, value); }
            public Builder setCatalyzator4TemplateMax(int value) { return set(76, value); }
            public Builder setCatalyzator4TemplateMin(int value) { return set(77, value); }
            /**
             * The Egr group starts with Curr at 78 and Avg at 79.
             */
            public Builder setEgrCurr(int value) { return set(78, value); }
            public Builder setEgrAvg(int value) { return set(79, value); }
            public Builder setEgrMax(int value) { return set(80, value); }
            public Builder setEgrMin(int value) { return set(81, value); }
            public Builder setStreamWashAvg(int value) { return set(82, value); }
            public Builder setStreamWashCurr(int value) { return set(83, value); }
            public Builder setStreamWashMax(int value) { return set(84, value); }
            public Builder setStreamWashMin(int value) { return set(85, value); }
            /**
             * Numbers 86 to 109 hold the OxygenMonitor groups: eight Position values, then eight
             * Voltage values, then eight Equ values, each in setter order.
             */
            public Builder setOxygenMonitorPositionB1S1(int value) { return set(86, value); }
            public Builder setOxygenMonitorPositionB1S2(int value) { return set(87, value); }
            public Builder setOxygenMonitorPositionB2S1(int value) { return set(88, value); }
            public Builder setOxygenMonitorPositionB2S2(int value) { return set(89, value); }
            public Builder setOxygenMonitorPositionB3S1(int value) { return set(90, value); }
            public Builder setOxygenMonitorPositionB3S2(int value) { return set(91, value); }
            public Builder setOxygenMonitorPositionB4S1(int value) { return set(92, value); }
            public Builder setOxygenMonitorPositionB4S2(int value) { return set(93, value); }
            public Builder setOxygenMonitorVoltageO2S1(int value) { return set(94, value); }
            public Builder setOxygenMonitorVoltageO2S2(int value) { return set(95, value); }
            public Builder setOxygenMonitorVoltageO2S3(int value) { return set(96, value); }
            public Builder setOxygenMonitorVoltageO2S4(int value) { return set(97, value); }
            public Builder setOxygenMonitorVoltageO2S5(int value) { return set(98, value); }
            public Builder setOxygenMonitorVoltageO2S6(int value) { return set(99, value); }
            public Builder setOxygenMonitorVoltageO2S7(int value) { return set(100, value); }
            public Builder setOxygenMonitorVoltageO2S8(int value) { return set(101, value); }
            public Builder setOxygenMonitorEquO2S1(int value) { return set(102, value); }
            public Builder setOxygenMonitorEquO2S2(int value) { return set(103, value); }
            public Builder setOxygenMonitorEquO2S3(int value) { return set(104, value); }
            public Builder setOxygenMonitorEquO2S4(int value) { return set(105, value); }
            public Builder setOxygenMonitorEquO2S5(int value) { return set(106, value); }
            public Builder setOxygenMonitorEquO2S6(int value) { return set(107, value); }
            public Builder setOxygenMonitorEquO2S7(int value) { return set(108, value); }
            public Builder setOxygenMonitorEquO2S8(int value) { return set(109, value); }
            /**
             * The only string field, written length-prefixed as UTF-8; a null value is rejected.
             */
            public Builder setVinCode(String value) { return set(110, value); }
        }
    }

    /**
     * processCode 13. Fields as in HabitBuilder.
     */
    public static final class HabitImmediateRequest extends LiteMessage<HabitImmediateRequest, HabitImmediateRequest.Builder> {
        /**
         * Same frozen-default pattern as Request.
         */
        private static final HabitImmediateRequest DEFAULT_INSTANCE = immutable(new HabitImmediateRequest());

        private HabitImmediateRequest() {
            // Identical to DriverHabitRequest's type string, which lets both builders share
            // HabitBuilder's numbering; a change to one must be made to the other.
            super("iiiiiiiiiiiiiiiiiiiiill");
        }

        public static HabitImmediateRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected HabitImmediateRequest newInstance() {
            return new HabitImmediateRequest();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected HabitImmediateRequest defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Takes every setter from HabitBuilder, whose type parameters make each setter return this
         * Builder for chaining.
         */
        public static final class Builder extends HabitBuilder<HabitImmediateRequest, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


        }
    }

    /**
     * processCode 7. Fields as in HabitBuilder.
     */
    public static final class DriverHabitRequest extends LiteMessage<DriverHabitRequest, DriverHabitRequest.Builder> {
        /**
         * Same frozen-default pattern as Request.
         */
        private static final DriverHabitRequest DEFAULT_INSTANCE = immutable(new DriverHabitRequest());

        private DriverHabitRequest() {
            // Must stay equal to HabitImmediateRequest's type string, because both builders write
            // through the same HabitBuilder numbers.
            super("iiiiiiiiiiiiiiiiiiiiill");
        }

        public static DriverHabitRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected DriverHabitRequest newInstance() {
            return new DriverHabitRequest();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected DriverHabitRequest defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Like HabitImmediateRequest.Builder, it adds nothing to HabitBuilder's setters.
         */
        public static final class Builder extends HabitBuilder<DriverHabitRequest, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


        }
    }

    /**
     * Setters shared by HabitImmediateRequest and DriverHabitRequest, which hold the same fields:
     * 1-21 int32 avgSpeed, maxSpeed, minSpeed, mileage, drivingTime, breakCnt, accelaCnt, maxOil, minOil, avgOil, maxAccela, minAccela, enginWorkTime, overspeedCnt, overspeedTime, overspeed2Cnt, overspeed2Time, idleTime, hotTime, accelerateMileage, breakMileage; 22 startTime, 23 endTime (int64).
     */
    abstract static class HabitBuilder<M extends LiteMessage<M, B>, B extends HabitBuilder<M, B>>
            extends LiteMessage.LiteBuilder<M, B> {

        /**
         * Each habit builder passes its own default instance here, which LiteBuilder starts from.
         */
        HabitBuilder(M defaultInstance) {
            super(defaultInstance);
        }

        /**
         * Each setter returns B, the concrete builder, through the unchecked cast in
         * LiteBuilder.set.
         */
        public B setAvgSpeed(int value) { return set(1, value); }
        public B setMaxSpeed(int value) { return set(2, value); }
        public B setMinSpeed(int value) { return set(3, value); }
        public B setMileage(int value) { return set(4, value); }
        public B setDrivingTime(int value) { return set(5, value); }
        public B setBreakCnt(int value) { return set(6, value); }
        public B setAccelaCnt(int value) { return set(7, value); }
        public B setMaxOil(int value) { return set(8, value); }
        public B setMinOil(int value) { return set(9, value); }
        public B setAvgOil(int value) { return set(10, value); }
        public B setMaxAccela(int value) { return set(11, value); }
        public B setMinAccela(int value) { return set(12, value); }
        public B setEnginWorkTime(int value) { return set(13, value); }
        public B setOverspeedCnt(int value) { return set(14, value); }
        public B setOverspeedTime(int value) { return set(15, value); }
        public B setOverspeed2Cnt(int value) { return set(16, value); }
        public B setOverspeed2Time(int value) { return set(17, value); }
        public B setIdleTime(int value) { return set(18, value); }
        public B setHotTime(int value) { return set(19, value); }
        public B setAccelerateMileage(int value) { return set(20, value); }
        public B setBreakMileage(int value) { return set(21, value); }
        /**
         * The two times are int64 values boxed to Long; an int argument widens to long first, so
         * the stored value still matches the 'l' type.
         */
        public B setStartTime(long value) { return set(22, value); }
        public B setEndTime(long value) { return set(23, value); }
    }
}
