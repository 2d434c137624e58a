/*
 * Defines, as hand-written protobuf-lite classes, the replies a platform sends back: a Response
 * wrapper that holds up to four sub-replies, plus one class per sub-reply. Each class keeps one
 * shared default instance and hands out builders through toBuilder on it. Fields are read and
 * written by number through the inherited getInt, getLong, getString, getMessage and set calls.
 * Field numbers, getters, setters, the constructor's type string and Response.messageDefault must
 * stay in step whenever a field is added.
 */
package com.ym.weltero.zmx;

import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

/**
 * Response bodies of the platform protocol, carried in DeviceProto.Message field 3. Written by hand
 * on LiteMessage with the members the frames and PlatformController read, plus the setters a
 * server needs to build them; every field is optional and numbered from 1 in the order listed.
 */
public final class ResponseProto {
    /**
     * Private, so the holder can never be instantiated; it only groups the message types.
     */
    private ResponseProto() {
    }

    /**
     * What a platform reply answers: one sub-response, chosen by the header's processCode. Fields:
     * 1 serviceParasetResponse, 2 locationResponse, 3 trafficStatResponse, 4
     * safetyMonitoringResponse.
     */
    public static final class Response extends LiteMessage<Response, Response.Builder> {
        /**
         * Built once at class load and shared by every newBuilder and parser call; an exception
         * thrown while building it would surface as an ExceptionInInitializerError on first use of
         * Response.
         */
        private static final Response DEFAULT_INSTANCE = immutable(new Response());

        private Response() {
            // One letter per field in field-number order: the four m letters line up with the four
            // message getters. A new field needs a letter appended here as well as a getter, a
            // setter and a messageDefault case.
            super("mmmm");
        }

        public static Response getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            // Builders come from the shared default instance through toBuilder, because the
            // Builder constructor is private.
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(Response prototype) {
            // Starts from the default instance and merges the prototype in, so the builder begins
            // holding the prototype's fields.
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static Parser<Response> parser() {
            // Obtained from the shared default instance, like the builders, so parser and builders
            // agree on the field layout above.
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected Response newInstance() {
            return new Response();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected Response defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public ServiceParasetResponse getServiceParasetResponse() {
            // The header's processCode decides which of fields 1 to 4 a reply fills; this getter
            // does not check it.
            return getMessage(1);
        }

        public LocationResponse getLocationResponse() {
            return getMessage(2);
        }

        public TrafficStatResponse getTrafficStatResponse() {
            return getMessage(3);
        }

        public SafetyMonitoringResponse getSafetyMonitoringResponse() {
            return getMessage(4);
        }

        @Override
        protected MessageLite messageDefault(int number) {
            // Maps each message-typed field number to that type's default instance, for example 3
            // to TrafficStatResponse. Numbers outside 1 to 4 fall through to the superclass.
            switch (number) {
                case 1:
                    return ServiceParasetResponse.getDefaultInstance();
                case 2:
                    return LocationResponse.getDefaultInstance();
                case 3:
                    return TrafficStatResponse.getDefaultInstance();
                case 4:
                    return SafetyMonitoringResponse.getDefaultInstance();
                default:
                    return super.messageDefault(number);
            }
        }

        public static final class Builder extends LiteBuilder<Response, Builder> {
            private Builder() {
                // Every builder is bound to the shared default, so one can only be made once
                // DEFAULT_INSTANCE exists. newBuilder reaches this constructor through toBuilder
                // after class initialisation.
                super(DEFAULT_INSTANCE);
            }

            /**
             * Each setter takes another message's builder rather than a built message and returns
             * this builder for chaining. The numbers 1 to 4 match the getters above.
             */
            public Builder setServiceParasetResponse(ServiceParasetResponse.Builder builderForValue) { return set(1, builderForValue); }
            public Builder setLocationResponse(LocationResponse.Builder builderForValue) { return set(2, builderForValue); }
            public Builder setTrafficStatResponse(TrafficStatResponse.Builder builderForValue) { return set(3, builderForValue); }
            public Builder setSafetyMonitoringResponse(SafetyMonitoringResponse.Builder builderForValue) { return set(4, builderForValue); }
        }
    }

    /**
     * Reply to processCode 1; currentTime in epoch seconds. Fields: 1 currentTime, 2 serverList.
     */
    public static final class ServiceParasetResponse extends LiteMessage<ServiceParasetResponse, ServiceParasetResponse.Builder> {
        private static final ServiceParasetResponse DEFAULT_INSTANCE = immutable(new ServiceParasetResponse());

        private ServiceParasetResponse() {
            // l then s: field 1 is read with getLong and field 2 with getString, matching the
            // letters' order.
            super("ls");
        }

        public static ServiceParasetResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected ServiceParasetResponse newInstance() {
            return new ServiceParasetResponse();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected ServiceParasetResponse defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Held as a long, so epoch seconds past the signed 32-bit limit of 2,147,483,647 do not
         * overflow.
         */
        public long getCurrentTime() {
            return getLong(1);
        }

        public String getServerList() {
            return getString(2);
        }

        /**
         * Same pattern as Response.Builder: private constructor on the shared default, reached
         * only through newBuilder.
         */
        public static final class Builder extends LiteBuilder<ServiceParasetResponse, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder setCurrentTime(long value) { return set(1, value); }
            /**
             * Set as one string; nothing here splits it into a list despite the name.
             */
            public Builder setServerList(String value) { return set(2, value); }
        }
    }

    /**
     * Reply to processCode 8; interval in seconds. Fields: 1 interval.
     */
    public static final class LocationResponse extends LiteMessage<LocationResponse, LocationResponse.Builder> {
        private static final LocationResponse DEFAULT_INSTANCE = immutable(new LocationResponse());

        private LocationResponse() {
            // A single int field, hence the single i.
            super("i");
        }

        public static LocationResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected LocationResponse newInstance() {
            return new LocationResponse();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected LocationResponse defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Returned as stored, in seconds; nothing converts or bounds it here.
         */
        public int getInterval() {
            return getInt(1);
        }

        public static final class Builder extends LiteBuilder<LocationResponse, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * Only setter for this message; it returns the builder so calls can chain.
             */
            public Builder setInterval(int value) { return set(1, value); }
        }
    }

    /**
     * Reply to processCode 11. Fields: 1 responseCode, 2 trafficEnd, 3 trafficValue.
     */
    public static final class TrafficStatResponse extends LiteMessage<TrafficStatResponse, TrafficStatResponse.Builder> {
        private static final TrafficStatResponse DEFAULT_INSTANCE = immutable(new TrafficStatResponse());

        private TrafficStatResponse() {
            // i for the response code, then l and l for the two traffic fields read with getLong.
            super("ill");
        }

        public static TrafficStatResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected TrafficStatResponse newInstance() {
            return new TrafficStatResponse();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected TrafficStatResponse defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public int getResponseCode() {
            return getInt(1);
        }

        /**
         * trafficEnd and trafficValue are longs, so values past 2,147,483,647 are kept whole.
         */
        public long getTrafficEnd() {
            return getLong(2);
        }

        public long getTrafficValue() {
            return getLong(3);
        }

        public static final class Builder extends LiteBuilder<TrafficStatResponse, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * Setter numbers 1 to 3 match the getters, and the types match the ill letters, so
             * each value lands in the field it is read from.
             */
            public Builder setResponseCode(int value) { return set(1, value); }
            public Builder setTrafficEnd(long value) { return set(2, value); }
            public Builder setTrafficValue(long value) { return set(3, value); }
        }
    }

    /**
     * Reply to processCode 10. Fields: 1 responseCode, 2 calibration, 3 shakeGsensor, 4
     * collisionGsensor, 5 alarmInterval, 6 alarmCycle, 7 collisionSpeed, 8 limitSpeed, 9
     * stopDelay, 10 datumSample, 11 resetWindow, 12 breakGsensor, 13 breakSpeed, 14
     * accelerateGsensor, 15 accelerateSpeed, 16 lamp.
     */
    public static final class SafetyMonitoringResponse extends LiteMessage<SafetyMonitoringResponse, SafetyMonitoringResponse.Builder> {
        private static final SafetyMonitoringResponse DEFAULT_INSTANCE = immutable(new SafetyMonitoringResponse());

        private SafetyMonitoringResponse() {
            // Sixteen i letters, one per field 1 to 16, all read with getInt; adding a seventeenth
            // field means appending a seventeenth letter.
            super("iiiiiiiiiiiiiiii");
        }

        public static SafetyMonitoringResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        protected SafetyMonitoringResponse newInstance() {
            return new SafetyMonitoringResponse();
        }

        @Override
        protected Builder newBuilderInstance() {
            return new Builder();
        }

        @Override
        protected SafetyMonitoringResponse defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Field 1 carries the reply status, as in TrafficStatResponse. Fields 2 to 16 are the
         * settings, in the order of the class comment.
         */
        public int getResponseCode() {
            return getInt(1);
        }

        public int getCalibration() {
            return getInt(2);
        }

        public int getShakeGsensor() {
            return getInt(3);
        }

        public int getCollisionGsensor() {
            return getInt(4);
        }

        public int getAlarmInterval() {
            return getInt(5);
        }

        public int getAlarmCycle() {
            return getInt(6);
        }

        public int getCollisionSpeed() {
            return getInt(7);
        }

        /**
         * Each setting is a plain int with no unit or range check in this class.
         */
        public int getLimitSpeed() {
            return getInt(8);
        }

        public int getStopDelay() {
            return getInt(9);
        }

        public int getDatumSample() {
            return getInt(10);
        }

        public int getResetWindow() {
            return getInt(11);
        }

        public int getBreakGsensor() {
            return getInt(12);
        }

        public int getBreakSpeed() {
            return getInt(13);
        }

        public int getAccelerateGsensor() {
            return getInt(14);
        }

        public int getAccelerateSpeed() {
            return getInt(15);
        }

        /**
         * Last field, number 16; it is the final letter of the constructor's type string.
         */
        public int getLamp() {
            return getInt(16);
        }

        /**
         * Builder for the sixteen settings, created only via newBuilder from the shared default
         * instance.
         */
        public static final class Builder extends LiteBuilder<SafetyMonitoringResponse, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * Setters mirror the getters number for number. A setter whose number differs from its
             * getter's would write one setting and read back another.
             */
            public Builder setResponseCode(int value) { return set(1, value); }
            public Builder setCalibration(int value) { return set(2, value); }
            public Builder setShakeGsensor(int value) { return set(3, value); }
            public Builder setCollisionGsensor(int value) { return set(4, value); }
            public Builder setAlarmInterval(int value) { return set(5, value); }
            public Builder setAlarmCycle(int value) { return set(6, value); }
            public Builder setCollisionSpeed(int value) { return set(7, value); }
            public Builder setLimitSpeed(int value) { return set(8, value); }
            public Builder setStopDelay(int value) { return set(9, value); }
            public Builder setDatumSample(int value) { return set(10, value); }
            public Builder setResetWindow(int value) { return set(11, value); }
            public Builder setBreakGsensor(int value) { return set(12, value); }
            public Builder setBreakSpeed(int value) { return set(13, value); }
            public Builder setAccelerateGsensor(int value) { return set(14, value); }
            public Builder setAccelerateSpeed(int value) { return set(15, value); }
            /**
             * Field 16 closes the list; a new setting would take number 17 here and in its getter.
             */
            public Builder setLamp(int value) { return set(16, value); }
        }
    }
}
