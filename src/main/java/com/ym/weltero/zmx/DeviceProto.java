/*
 * Defines three nested protobuf-lite message types, Frame, Message and Header. A Frame wraps one
 * Message, and a Message carries one Header plus optional RequestProto.Request and
 * ResponseProto.Response values. Each type keeps its values in private fields plus an int presence
 * bitmask, and its public Builder changes them only through private setters after calling
 * copyOnWrite. Parsing enters through the static parseFrom and parseDelimitedFrom methods, which
 * pass the shared default instance to the protobuf runtime; the runtime then calls dynamicMethod,
 * whose MERGE_FROM_STREAM case reads tags into fields and whose IS_INITIALIZED case checks
 * required fields down the nesting. Output goes through getSerializedSize and writeTo, which emit
 * only fields whose bit is set, in field-number order, followed by any unknown fields kept from
 * parsing.
 */
package com.ym.weltero.zmx;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holder for the nested message types and their read-only interfaces; it has no state of its own.
 */
public final class DeviceProto {
    /**
     * Private so the holder class is never instantiated; everything useful is reached through its
     * static nested types.
     */
    private DeviceProto() {
    }

    /**
     * None of the types here declares extensions, so the registry is left unchanged; callers may
     * still call it without effect.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * Read-only view shared by Frame and Frame.Builder, so code that only reads values can accept
     * either. Each has method reports the presence bit and each get method returns the stored
     * value or a default when the field is absent.
     */
    public interface FrameOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>required Message message = 1;</code>
         */
        boolean hasMessage();

        /**
         * <code>required Message message = 1;</code>
         */
        Message getMessage();

        /**
         * <code>optional int64 checksum = 2;</code>
         */
        boolean hasChecksum();

        /**
         * <code>optional int64 checksum = 2;</code>
         */
        long getChecksum();
    }

    /**
     * Protobuf type {@code Frame}
     */
    public static final class Frame extends
            GeneratedMessageLite<
                    Frame, Frame.Builder> implements
            FrameOrBuilder {

        /**
         * Private, so new Frame objects come only from the static default instance and from the
         * NEW_MUTABLE_INSTANCE case of dynamicMethod, which the runtime uses as the target for
         * parsing and builder copies.
         */
        private Frame() {
        }

        /**
         * Presence bitmask: 0x1 marks message and 0x2 marks checksum. Presence is read from this
         * mask and never from the values, so a checksum explicitly set to 0L still counts as
         * present and is still written out.
         */
        private int bitField0_;
        /**
         * Cached answer of the required-field check: -1 means not yet computed, 0 means known
         * incomplete, 1 means known complete. Only the IS_INITIALIZED case writes it, and only
         * when its caller allows caching.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * Field 1 is length-delimited (wire type 2), so its tag on the wire is 1 << 3 | 2 = 10,
         * the value MERGE_FROM_STREAM matches.
         */
        public static final int MESSAGE_FIELD_NUMBER = 1;
        /**
         * Stays null until a value is set and returns to null after clearMessage; the getter hides
         * the null, so hasMessage is the only way to tell absence from an empty nested message.
         */
        private Message message_;
        /**
         * <code>required Message message = 1;</code>
         */
        @java.lang.Override
        public boolean hasMessage() {
            // Tests the presence bit alone; message_ is not inspected, so the answer depends only
            // on the setters, clearMessage and parsing.
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * <code>required Message message = 1;</code>
         */
        @java.lang.Override
        public Message getMessage() {
            // Falls back to the shared default Message so callers never receive null, even after
            // clearMessage has reset the field.
            return message_ == null ? Message.getDefaultInstance() : message_;
        }

        /**
         * <code>required Message message = 1;</code>
         */
        private void setMessage(Message value) {
            // The null check runs before anything is assigned, so a rejected call leaves both
            // message_ and its presence bit as they were.
            if (value == null) {
                throw new NullPointerException();
            }
            message_ = value;
            bitField0_ |= 0x00000001;

        }

        /**
         * <code>required Message message = 1;</code>
         */
        private void setMessage(
                Message.Builder builderForValue) {
            // The nested builder's build() applies Message's own required-field check, so a
            // builder still lacking a header throws here before message_ or the bit changes.
            message_ = builderForValue.build();
            bitField0_ |= 0x00000001;
        }

        /**
         * <code>required Message message = 1;</code>
         */
        private void mergeMessage(Message value) {
            // When a real value is already held, the incoming one is merged into a copy of it
            // instead of replacing it; buildPartial skips the required-field check, so an
            // incomplete merged result is still stored. Example: a held Message with only a
            // header, merged with an incoming Message holding only a request, ends up holding both
            // header and request.
            if (message_ != null &&
                    message_ != Message.getDefaultInstance()) {
                message_ =
                        Message.newBuilder(message_).mergeFrom(value).buildPartial();
            } else {
                // With nothing held, or only the shared default instance, there is nothing worth
                // keeping, so the incoming value is stored as given.
                message_ = value;
            }
            // The bit is set on both branches, so after any merge hasMessage returns true.
            bitField0_ |= 0x00000001;
        }

        /**
         * <code>required Message message = 1;</code>
         */
        private void clearMessage() {
            // Resetting to null makes getMessage fall back to the default instance, and clearing
            // bit 0x1 keeps the field out of writeTo and getSerializedSize; the Frame then fails
            // the required-field check until message is set again.
            message_ = null;
            bitField0_ = (bitField0_ & ~0x00000001);
        }

        /**
         * Field 2 is a varint (wire type 0), so its tag is 2 << 3 | 0 = 16 in MERGE_FROM_STREAM.
         */
        public static final int CHECKSUM_FIELD_NUMBER = 2;
        /**
         * Holds 0L while absent; use hasChecksum, not the value, to know whether a checksum was
         * set.
         */
        private long checksum_;
        /**
         * <code>optional int64 checksum = 2;</code>
         */
        @java.lang.Override
        public boolean hasChecksum() {
            // Bit 0x2 alone decides presence; a stored 0L can be either set or unset.
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * <code>optional int64 checksum = 2;</code>
         */
        @java.lang.Override
        public long getChecksum() {
            return checksum_;
        }

        /**
         * <code>optional int64 checksum = 2;</code>
         */
        private void setChecksum(long value) {
            // Any long is accepted, 0L and negative values included, and each call marks the field
            // present.
            bitField0_ |= 0x00000002;
            checksum_ = value;
        }

        /**
         * <code>optional int64 checksum = 2;</code>
         */
        private void clearChecksum() {
            // Clearing restores 0L together with the bit, so a cleared checksum reads exactly like
            // one that was never set.
            bitField0_ = (bitField0_ & ~0x00000002);
            checksum_ = 0L;
        }

        /**
         * Writes each present field in ascending field-number order, message as a length-delimited
         * nested message and checksum as an int64 varint. The number of bytes written has to match
         * getSerializedSize, which tests the same bits and sizes the same values.
         */
        @java.lang.Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                // getMessage is used rather than message_, so the write goes through the same null
                // fallback as every other read.
                output.writeMessage(1, getMessage());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeInt64(2, checksum_);
            }
            // Unknown fields collected by parseUnknownField during parsing are appended last, so
            // tags this class does not recognise survive a read and write round trip.
            unknownFields.writeTo(output);
        }

        /**
         * Computes the encoded length once and caches it in memoizedSerializedSize, where -1 means
         * not computed. Each present field adds its tag bytes plus its payload. Example: a
         * checksum of 5 alone costs 1 tag byte plus 1 varint byte, 2 bytes in total; any negative
         * checksum needs the full 10-byte varint, 11 bytes with its tag.
         */
        @java.lang.Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            // A cached size is returned as is; this relies on the instance not being changed after
            // its size was taken, which the Builder's copyOnWrite provides.
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                // computeMessageSize counts the tag, the varint length prefix and the nested
                // message's own size, which is itself cached on the nested instance.
                size += CodedOutputStream
                        .computeMessageSize(1, getMessage());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeInt64Size(2, checksum_);
            }
            // Unknown fields are counted as well, because writeTo writes them after the known
            // fields.
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * All parseFrom overloads hand DEFAULT_INSTANCE to the runtime, which creates a fresh
         * Frame, fills it through MERGE_FROM_STREAM and then checks IS_INITIALIZED. A Frame
         * without message, or whose message lacks a complete header, makes the call throw
         * InvalidProtocolBufferException.
         */
        public static Frame parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        /**
         * Same as the plain ByteString overload; since no extensions are declared here, the
         * registry only travels down to the nested readMessage calls.
         */
        public static Frame parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Treats the whole array as one Frame: every byte is read as a field of this message until
         * the end of the array.
         */
        public static Frame parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static Frame parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Reads until the stream ends, so the stream must carry exactly one Frame; several Frames
         * on one stream need parseDelimitedFrom instead.
         */
        public static Frame parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static Frame parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix first and then exactly that many bytes, so Frames can be
         * sent back to back on one stream; the protobuf library returns null when the stream is
         * already at its end before the prefix.
         */
        public static Frame parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        /**
         * Delimited variant with a registry; the length prefix is handled the same way as in the
         * overload above.
         */
        public static Frame parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Parses from the stream's current position until its end or its current limit.
         */
        public static Frame parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static Frame parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Starts from the default instance, so every field begins absent; the builder copies it
         * before the first change, so the shared default is never edited.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Merges prototype into an empty builder; since nothing was present before, the result
         * holds the same values and presence bits as prototype.
         */
        public static Builder newBuilder(Frame prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Protobuf type {@code Frame}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        Frame, Builder> implements
                FrameOrBuilder {
            // Construct using com.ym.weltero.zmx.DeviceProto.Frame.newBuilder()
            private Builder() {
                // The builder wraps an instance derived from DEFAULT_INSTANCE; each mutator below
                // calls copyOnWrite first, so a Frame already returned by build() is not changed
                // by later builder calls.
                super(DEFAULT_INSTANCE);
            }

            /**
             * <code>required Message message = 1;</code>
             */
            @java.lang.Override
            public boolean hasMessage() {
                // Reads go straight to the wrapped instance without copying, since they change
                // nothing.
                return instance.hasMessage();
            }

            /**
             * <code>required Message message = 1;</code>
             */
            @java.lang.Override
            public Message getMessage() {
                return instance.getMessage();
            }

            /**
             * <code>required Message message = 1;</code>
             */
            public Builder setMessage(Message value) {
                // copyOnWrite must run before the instance setter; reversing the two would write
                // into a Frame that may already have been handed out by build().
                copyOnWrite();
                instance.setMessage(value);
                return this;
            }

            /**
             * <code>required Message message = 1;</code>
             */
            public Builder setMessage(
                    Message.Builder builderForValue) {
                copyOnWrite();
                // The instance setter calls builderForValue.build(), so the nested Message's
                // required-field check runs at this point and may throw.
                instance.setMessage(builderForValue);
                return this;
            }

            /**
             * <code>required Message message = 1;</code>
             */
            public Builder mergeMessage(Message value) {
                copyOnWrite();
                // Combines value with any nested message already present instead of replacing it;
                // the rule is the one in the private mergeMessage.
                instance.mergeMessage(value);
                return this;
            }

            /**
             * <code>required Message message = 1;</code>
             */
            public Builder clearMessage() {
                copyOnWrite();
                // After this call a Frame built from this builder fails the required-field check
                // until message is set again.
                instance.clearMessage();
                return this;
            }

            /**
             * <code>optional int64 checksum = 2;</code>
             */
            @java.lang.Override
            public boolean hasChecksum() {
                return instance.hasChecksum();
            }

            /**
             * <code>optional int64 checksum = 2;</code>
             */
            @java.lang.Override
            public long getChecksum() {
                return instance.getChecksum();
            }

            /**
             * <code>optional int64 checksum = 2;</code>
             */
            public Builder setChecksum(long value) {
                // Stores the value and marks checksum present, even for 0L.
                copyOnWrite();
                instance.setChecksum(value);
                return this;
            }

            /**
             * <code>optional int64 checksum = 2;</code>
             */
            public Builder clearChecksum() {
                copyOnWrite();
                // Both the bit and the value are reset on the wrapped instance, after it has been
                // copied.
                instance.clearChecksum();
                return this;
            }
        }

        /**
         * Single entry point the protobuf-lite runtime calls for every generic operation on Frame;
         * the MethodToInvoke value picks the case, and arg0 and arg1 carry case-specific
         * arguments.
         */
        @java.lang.Override
        @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    // A fresh Frame with nothing set, used by the runtime as the target for
                    // parsing and builder copies.
                    return new Frame();
                }
                case IS_INITIALIZED: {
                    // A non-null result, DEFAULT_INSTANCE, stands for complete and null stands for
                    // incomplete; a cached 1 or 0 answers at once without running the checks
                    // again.
                    byte isInitialized = memoizedIsInitialized;
                    if (isInitialized == 1) return DEFAULT_INSTANCE;
                    if (isInitialized == 0) return null;

                    // arg0 tells whether the answer may be cached; when it is false, every call
                    // repeats the checks below.
                    boolean shouldMemoize = (Boolean) arg0;
                    // message is required, so a Frame without it is incomplete regardless of
                    // checksum.
                    if (!hasMessage()) {
                        if (shouldMemoize) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }
                    // The check reaches down the nesting: a Frame whose Message lacks a complete
                    // Header also fails here.
                    if (!getMessage().isInitialized()) {
                        if (shouldMemoize) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }
                    // Only after every check has passed is 1 cached, so a later call returns at
                    // once.
                    if (shouldMemoize) {
                        memoizedIsInitialized = 1;
                    }
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    // Frame holds no collection fields, so there is nothing to freeze and null is
                    // returned.
                    return null;
                }
                case NEW_BUILDER: {
                    // Used by toBuilder, which newBuilder calls on DEFAULT_INSTANCE.
                    return new Builder();
                }
                case VISIT: {
                    // Lets the runtime combine this Frame with other field by field through a
                    // visitor. visitMessage receives the two raw references, which are null when
                    // unset, while visitLong also receives both presence flags, so a merge takes
                    // other's checksum only where other has one.
                    Visitor visitor = (Visitor) arg0;
                    Frame other = (Frame) arg1;
                    message_ = visitor.visitMessage(message_, other.message_);
                    checksum_ = visitor.visitLong(hasChecksum(), checksum_,
                            other.hasChecksum(), other.checksum_);
                    // Presence bits are updated only for the merge visitor: OR-ing the masks marks
                    // a field as set if either side had it. Example: this has 0x1, other has 0x2,
                    // and the result is 0x3.
                    if (visitor == MergeFromVisitor
                            .INSTANCE) {
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    // Reads tags until the input ends or parseUnknownField reports an end-group
                    // tag; each recognised tag fills one field and sets its bit, and the same
                    // field may occur more than once.
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                // readTag returns 0 at the end of the input or at the current
                                // length limit, which ends the loop normally.
                                case 0:
                                    done = true;
                                    break;
                                // The default branch sits before the field cases but still only
                                // catches tags that no case matches, because case order does not
                                // affect matching in a Java switch. Unrecognised fields go into
                                // unknownFields so writeTo can emit them again.
                                default: {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                                // Tag 10 is field 1 with wire type 2: the nested Message, read as
                                // a length-delimited sub-message.
                                case 10: {
                                    Message.Builder subBuilder = null;
                                    // If message was already read once, the new occurrence is
                                    // merged into the earlier value instead of replacing it, as
                                    // protobuf requires for a singular message field that repeats
                                    // in the input; buildPartial keeps an incomplete result
                                    // because completeness is checked only after the whole parse.
                                    if (((bitField0_ & 0x00000001) == 0x00000001)) {
                                        subBuilder = message_.toBuilder();
                                    }
                                    message_ = input.readMessage(Message.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(message_);
                                        message_ = subBuilder.buildPartial();
                                    }
                                    bitField0_ |= 0x00000001;
                                    break;
                                }
                                // Tag 16 is field 2 as a varint; a repeated occurrence overwrites
                                // the earlier checksum.
                                case 16: {
                                    bitField0_ |= 0x00000002;
                                    checksum_ = input.readInt64();
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Parse errors leave the loop as unchecked exceptions carrying this
                            // partly filled Frame as the unfinished message; a plain IOException
                            // is first wrapped in InvalidProtocolBufferException with the same
                            // text.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                }
                // MERGE_FROM_STREAM has no break or return after its loop and falls through into
                // this case, so a finished parse also returns DEFAULT_INSTANCE.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Double-checked lazy creation: PARSER is volatile, so a thread that sees it
                    // non-null outside the lock also sees a fully built parser, and the re-check
                    // inside the lock stops two threads from each creating one.
                    if (PARSER == null) {
                        synchronized (Frame.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
            }
            // Reached only for a MethodToInvoke value that none of the cases above handles.
            throw new UnsupportedOperationException();
        }


        /**
         * Shared Frame with no fields set; it acts as the prototype for parsing and builders, and
         * it is what getDefaultInstance and the nested fallbacks in other types return.
         */
        private static final Frame DEFAULT_INSTANCE;

        static {
            // Built and frozen once in the static initialiser, before any code can obtain it.
            DEFAULT_INSTANCE = new Frame();
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static Frame getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Created on first request by the GET_PARSER case and reused for every later parse of
         * Frame.
         */
        private static volatile Parser<Frame> PARSER;

        /**
         * Goes through getParserForType, which reaches the GET_PARSER case, so the parser is
         * created on the first call.
         */
        public static Parser<Frame> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read-only view shared by Message and Message.Builder; header is required, while request and
     * response are optional and may both be present, since nothing here makes them exclusive.
     */
    public interface MessageOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>required Header header = 1;</code>
         */
        boolean hasHeader();

        /**
         * <code>required Header header = 1;</code>
         */
        Header getHeader();

        /**
         * <code>optional Request request = 2;</code>
         */
        boolean hasRequest();

        /**
         * <code>optional Request request = 2;</code>
         */
        RequestProto.Request getRequest();

        /**
         * <code>optional Response response = 3;</code>
         */
        boolean hasResponse();

        /**
         * <code>optional Response response = 3;</code>
         */
        ResponseProto.Response getResponse();
    }

    /**
     * Protobuf type {@code Message}
     */
    public static final class Message extends
            GeneratedMessageLite<
                    Message, Message.Builder> implements
            MessageOrBuilder {

        /**
         * Private, so instances come only from DEFAULT_INSTANCE and from the NEW_MUTABLE_INSTANCE
         * case that the runtime uses.
         */
        private Message() {
        }

        /**
         * Presence bits: 0x1 header, 0x2 request, 0x4 response. Example: a Message holding a
         * header and a response has bitField0_ equal to 0x5.
         */
        private int bitField0_;
        /**
         * -1 not yet checked, 0 known incomplete, 1 known complete; written only by
         * IS_INITIALIZED.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * Field 1, length-delimited, so its tag is 1 << 3 | 2 = 10.
         */
        public static final int HEADER_FIELD_NUMBER = 1;
        /**
         * Null while unset or after clearHeader; getHeader supplies Header's default instance
         * instead.
         */
        private Header header_;
        /**
         * <code>required Header header = 1;</code>
         */
        @java.lang.Override
        public boolean hasHeader() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * <code>required Header header = 1;</code>
         */
        @java.lang.Override
        public Header getHeader() {
            // Never returns null: an absent header reads as Header's default instance, in which no
            // presence bit is set.
            return header_ == null ? Header.getDefaultInstance() : header_;
        }

        /**
         * <code>required Header header = 1;</code>
         */
        private void setHeader(Header value) {
            // Rejected before any assignment, so a failed call leaves header_ and bit 0x1
            // unchanged.
            if (value == null) {
                throw new NullPointerException();
            }
            header_ = value;
            bitField0_ |= 0x00000001;

        }

        /**
         * <code>required Header header = 1;</code>
         */
        private void setHeader(
                Header.Builder builderForValue) {
            // Header.Builder.build() throws when any of Header's six required fields is missing,
            // so an incomplete header cannot be stored through this overload.
            header_ = builderForValue.build();
            bitField0_ |= 0x00000001;
        }

        /**
         * <code>required Header header = 1;</code>
         */
        private void mergeHeader(Header value) {
            // Merges into the current header when it holds a real value: fields set in value
            // overwrite and unset ones keep the old values. Example: an old header with sequence 3
            // and session 9, merged with a value carrying only sequence 4, gives sequence 4 and
            // session 9.
            if (header_ != null &&
                    header_ != Header.getDefaultInstance()) {
                header_ =
                        Header.newBuilder(header_).mergeFrom(value).buildPartial();
            } else {
                // With nothing held, or only the shared default, value is stored as given.
                header_ = value;
            }
            bitField0_ |= 0x00000001;
        }

        /**
         * <code>required Header header = 1;</code>
         */
        private void clearHeader() {
            // Dropping the header also clears bit 0x1, so the Message then fails IS_INITIALIZED
            // until a header is set again.
            header_ = null;
            bitField0_ = (bitField0_ & ~0x00000001);
        }

        /**
         * Field 2, length-delimited, so its tag is 2 << 3 | 2 = 18.
         */
        public static final int REQUEST_FIELD_NUMBER = 2;
        /**
         * Null until set; the Request type's own rules decide when it counts as complete.
         */
        private RequestProto.Request request_;
        /**
         * <code>optional Request request = 2;</code>
         */
        @java.lang.Override
        public boolean hasRequest() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * <code>optional Request request = 2;</code>
         */
        @java.lang.Override
        public RequestProto.Request getRequest() {
            // Request's default instance stands in when unset; use hasRequest to tell the two
            // apart.
            return request_ == null ? RequestProto.Request.getDefaultInstance() : request_;
        }

        /**
         * <code>optional Request request = 2;</code>
         */
        private void setRequest(RequestProto.Request value) {
            // Null is refused before request_ or its bit change.
            if (value == null) {
                throw new NullPointerException();
            }
            request_ = value;
            bitField0_ |= 0x00000002;

        }

        /**
         * <code>optional Request request = 2;</code>
         */
        private void setRequest(
                RequestProto.Request.Builder builderForValue) {
            // The nested build() applies whatever completeness check Request has before the value
            // is stored here.
            request_ = builderForValue.build();
            bitField0_ |= 0x00000002;
        }

        /**
         * <code>optional Request request = 2;</code>
         */
        private void mergeRequest(RequestProto.Request value) {
            // Same rule as mergeHeader: combine with a held non-default request, otherwise take
            // value as is.
            if (request_ != null &&
                    request_ != RequestProto.Request.getDefaultInstance()) {
                request_ =
                        RequestProto.Request.newBuilder(request_).mergeFrom(value).buildPartial();
            } else {
                request_ = value;
            }
            bitField0_ |= 0x00000002;
        }

        /**
         * <code>optional Request request = 2;</code>
         */
        private void clearRequest() {
            // Only bit 0x2 is cleared; header and response keep their values and bits.
            request_ = null;
            bitField0_ = (bitField0_ & ~0x00000002);
        }

        /**
         * Field 3, length-delimited, so its tag is 3 << 3 | 2 = 26.
         */
        public static final int RESPONSE_FIELD_NUMBER = 3;
        /**
         * Null until set; it is tracked independently of request_.
         */
        private ResponseProto.Response response_;
        /**
         * <code>optional Response response = 3;</code>
         */
        @java.lang.Override
        public boolean hasResponse() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        /**
         * <code>optional Response response = 3;</code>
         */
        @java.lang.Override
        public ResponseProto.Response getResponse() {
            // Response's default instance stands in when unset, so this getter does not return
            // null.
            return response_ == null ? ResponseProto.Response.getDefaultInstance() : response_;
        }

        /**
         * <code>optional Response response = 3;</code>
         */
        private void setResponse(ResponseProto.Response value) {
            if (value == null) {
                throw new NullPointerException();
            }
            response_ = value;
            bitField0_ |= 0x00000004;

        }

        /**
         * <code>optional Response response = 3;</code>
         */
        private void setResponse(
                ResponseProto.Response.Builder builderForValue) {
            // The nested builder is built here, so its completeness check runs before the value is
            // stored.
            response_ = builderForValue.build();
            bitField0_ |= 0x00000004;
        }

        /**
         * <code>optional Response response = 3;</code>
         */
        private void mergeResponse(ResponseProto.Response value) {
            // Merges into a held non-default response; otherwise value replaces the field.
            if (response_ != null &&
                    response_ != ResponseProto.Response.getDefaultInstance()) {
                response_ =
                        ResponseProto.Response.newBuilder(response_).mergeFrom(value).buildPartial();
            } else {
                response_ = value;
            }
            bitField0_ |= 0x00000004;
        }

        /**
         * <code>optional Response response = 3;</code>
         */
        private void clearResponse() {
            // Clears bit 0x4 and the reference; request and header are untouched.
            response_ = null;
            bitField0_ = (bitField0_ & ~0x00000004);
        }

        /**
         * Emits header, request and response in field order, each as a nested length-delimited
         * message, then unknown fields. A field that is present but holds a default instance is
         * still written, as its tag followed by a zero length.
         */
        @java.lang.Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeMessage(1, getHeader());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeMessage(2, getRequest());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeMessage(3, getResponse());
            }
            unknownFields.writeTo(output);
        }

        /**
         * Cached after the first computation. Each nested field adds 1 tag byte, the varint of the
         * nested size and the nested size itself. Example: a 20-byte header alone gives 1 + 1 + 20
         * = 22 bytes.
         */
        @java.lang.Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeMessageSize(1, getHeader());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeMessageSize(2, getRequest());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeMessageSize(3, getResponse());
            }
            // Unknown fields are included because writeTo writes them after the known ones.
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Throws InvalidProtocolBufferException when header is missing or incomplete, or when a
         * request or response that is present fails its own check.
         */
        public static Message parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static Message parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * The whole array is read as one Message, every byte as one of its fields.
         */
        public static Message parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static Message parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Consumes the stream to its end as one Message.
         */
        public static Message parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static Message parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix and then that many bytes, so a Message can be framed on a
         * stream without the Frame wrapper.
         */
        public static Message parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static Message parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Parses from the current position until the stream's end or current limit.
         */
        public static Message parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static Message parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Begins with no fields set; the shared default is copied before the first change.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * The builder starts as a copy of prototype, presence bits included.
         */
        public static Builder newBuilder(Message prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Protobuf type {@code Message}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        Message, Builder> implements
                MessageOrBuilder {
            // Construct using com.ym.weltero.zmx.DeviceProto.Message.newBuilder()
            private Builder() {
                // Wraps an instance derived from DEFAULT_INSTANCE; every mutator copies before
                // writing.
                super(DEFAULT_INSTANCE);
            }

            /**
             * <code>required Header header = 1;</code>
             */
            @java.lang.Override
            public boolean hasHeader() {
                // Plain delegation: reads do not trigger a copy.
                return instance.hasHeader();
            }

            /**
             * <code>required Header header = 1;</code>
             */
            @java.lang.Override
            public Header getHeader() {
                return instance.getHeader();
            }

            /**
             * <code>required Header header = 1;</code>
             */
            public Builder setHeader(Header value) {
                // The copy comes first so a Message already returned by build() is not changed.
                copyOnWrite();
                instance.setHeader(value);
                return this;
            }

            /**
             * <code>required Header header = 1;</code>
             */
            public Builder setHeader(
                    Header.Builder builderForValue) {
                copyOnWrite();
                // May throw here if the passed Header builder lacks a required field, because the
                // instance setter calls its build().
                instance.setHeader(builderForValue);
                return this;
            }

            /**
             * <code>required Header header = 1;</code>
             */
            public Builder mergeHeader(Header value) {
                copyOnWrite();
                // Nested merge rather than replacement; see the private mergeHeader for the rule
                // and an example.
                instance.mergeHeader(value);
                return this;
            }

            /**
             * <code>required Header header = 1;</code>
             */
            public Builder clearHeader() {
                copyOnWrite();
                // A Message built after this call fails its required-field check until header is
                // set again.
                instance.clearHeader();
                return this;
            }

            /**
             * <code>optional Request request = 2;</code>
             */
            @java.lang.Override
            public boolean hasRequest() {
                return instance.hasRequest();
            }

            /**
             * <code>optional Request request = 2;</code>
             */
            @java.lang.Override
            public RequestProto.Request getRequest() {
                return instance.getRequest();
            }

            /**
             * <code>optional Request request = 2;</code>
             */
            public Builder setRequest(RequestProto.Request value) {
                copyOnWrite();
                // Stores the request and sets bit 0x2; a response already present is kept
                // alongside it.
                instance.setRequest(value);
                return this;
            }

            /**
             * <code>optional Request request = 2;</code>
             */
            public Builder setRequest(
                    RequestProto.Request.Builder builderForValue) {
                copyOnWrite();
                // Builds the request from the builder after copying this builder's instance.
                instance.setRequest(builderForValue);
                return this;
            }

            /**
             * <code>optional Request request = 2;</code>
             */
            public Builder mergeRequest(RequestProto.Request value) {
                copyOnWrite();
                // Combines with a request already present; otherwise stores value.
                instance.mergeRequest(value);
                return this;
            }

            /**
             * <code>optional Request request = 2;</code>
             */
            public Builder clearRequest() {
                copyOnWrite();
                // Removes only the request; this does not make the Message incomplete, because
                // request is optional.
                instance.clearRequest();
                return this;
            }

            /**
             * <code>optional Response response = 3;</code>
             */
            @java.lang.Override
            public boolean hasResponse() {
                return instance.hasResponse();
            }

            /**
             * <code>optional Response response = 3;</code>
             */
            @java.lang.Override
            public ResponseProto.Response getResponse() {
                return instance.getResponse();
            }

            /**
             * <code>optional Response response = 3;</code>
             */
            public Builder setResponse(ResponseProto.Response value) {
                copyOnWrite();
                // Stores the response and sets bit 0x4, independent of request.
                instance.setResponse(value);
                return this;
            }

            /**
             * <code>optional Response response = 3;</code>
             */
            public Builder setResponse(
                    ResponseProto.Response.Builder builderForValue) {
                copyOnWrite();
                // The response builder is built here and may throw if its own required fields are
                // missing.
                instance.setResponse(builderForValue);
                return this;
            }

            /**
             * <code>optional Response response = 3;</code>
             */
            public Builder mergeResponse(ResponseProto.Response value) {
                copyOnWrite();
                // Merges into a response already present; otherwise stores value.
                instance.mergeResponse(value);
                return this;
            }

            /**
             * <code>optional Response response = 3;</code>
             */
            public Builder clearResponse() {
                copyOnWrite();
                // Removes only the response; header and request stay as they were.
                instance.clearResponse();
                return this;
            }
        }

        /**
         * Runtime entry point for Message, laid out like Frame's: each MethodToInvoke case serves
         * one generic operation, and unsupported ones reach the final throw.
         */
        @java.lang.Override
        @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    // Fresh, empty Message used as the target for parsing and copying.
                    return new Message();
                }
                case IS_INITIALIZED: {
                    byte isInitialized = memoizedIsInitialized;
                    // A cached 1 answers with the non-null DEFAULT_INSTANCE, meaning complete, and
                    // a cached 0 answers with null.
                    if (isInitialized == 1) return DEFAULT_INSTANCE;
                    if (isInitialized == 0) return null;

                    boolean shouldMemoize = (Boolean) arg0;
                    // header is the only required field of Message, so its absence fails the check
                    // at once.
                    if (!hasHeader()) {
                        if (shouldMemoize) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }

                    // Header's six required fields are checked through its own isInitialized,
                    // which may cache its answer on that Header.
                    if (!getHeader().isInitialized()) {
                        if (shouldMemoize) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }
                    // Optional fields need checking only when present; an absent request never
                    // fails the check.
                    if (hasRequest() && !getRequest().isInitialized()) {
                        if (shouldMemoize) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }
                    // The same applies to response: it is checked only when bit 0x4 is set.
                    if (hasResponse() && !getResponse().isInitialized()) {
                        if (shouldMemoize) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }
                    // 1 is cached only after every check has passed.
                    if (shouldMemoize) {
                        memoizedIsInitialized = 1;
                    }
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    // No collection fields, so there is nothing to freeze.
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    Message other = (Message) arg1;
                    // All three fields are nested messages, so each goes through visitMessage with
                    // the raw references, which are null when unset; no presence flags are passed
                    // for them.
                    header_ = visitor.visitMessage(header_, other.header_);
                    request_ = visitor.visitMessage(request_, other.request_);
                    response_ = visitor.visitMessage(response_, other.response_);
                    if (visitor == MergeFromVisitor
                            .INSTANCE) {
                        // Only a merge ORs in other's bits, so a field present on either side ends
                        // up present. Example: 0x1 merged with 0x6 gives 0x7.
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    // Loops until tag 0, the end of the input, or until parseUnknownField returns
                    // false.
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                // Matches only unrecognised tags, despite its position; such
                                // fields are kept in unknownFields.
                                default: {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                                // Tag 10 is field 1, length-delimited: the header.
                                case 10: {
                                    Header.Builder subBuilder = null;
                                    // A header occurring twice in the input is merged with the
                                    // earlier one rather than replacing it; buildPartial keeps an
                                    // incomplete result until the final check after parsing.
                                    if (((bitField0_ & 0x00000001) == 0x00000001)) {
                                        subBuilder = header_.toBuilder();
                                    }
                                    header_ = input.readMessage(Header.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(header_);
                                        header_ = subBuilder.buildPartial();
                                    }
                                    bitField0_ |= 0x00000001;
                                    break;
                                }
                                // Tag 18 is field 2, length-delimited: the request, parsed with
                                // Request's own parser.
                                case 18: {
                                    RequestProto.Request.Builder subBuilder = null;
                                    // A repeated request is merged with the earlier occurrence in
                                    // the same way as the header.
                                    if (((bitField0_ & 0x00000002) == 0x00000002)) {
                                        subBuilder = request_.toBuilder();
                                    }
                                    request_ = input.readMessage(RequestProto.Request.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(request_);
                                        request_ = subBuilder.buildPartial();
                                    }
                                    bitField0_ |= 0x00000002;
                                    break;
                                }
                                // Tag 26 is field 3, length-delimited: the response.
                                case 26: {
                                    ResponseProto.Response.Builder subBuilder = null;
                                    // A repeated response is merged with the earlier occurrence,
                                    // again through buildPartial.
                                    if (((bitField0_ & 0x00000004) == 0x00000004)) {
                                        subBuilder = response_.toBuilder();
                                    }
                                    response_ = input.readMessage(ResponseProto.Response.parser(), extensionRegistry);
                                    if (subBuilder != null) {
                                        subBuilder.mergeFrom(response_);
                                        response_ = subBuilder.buildPartial();
                                    }
                                    bitField0_ |= 0x00000004;
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Errors leave as unchecked exceptions with the partly parsed Message
                            // attached; an IOException is first wrapped with its message text.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                }
                // MERGE_FROM_STREAM falls through into this case once its loop ends, so a
                // completed parse returns DEFAULT_INSTANCE as well.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Lazy creation under the class lock; volatile PARSER plus the inner re-check
                    // means exactly one parser is kept.
                    if (PARSER == null) {
                        synchronized (Message.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
            }
            // Reached only for operations none of the cases above handles.
            throw new UnsupportedOperationException();
        }


        /**
         * Empty shared Message, the fallback returned by Frame.getMessage while Frame has no
         * message.
         */
        private static final Message DEFAULT_INSTANCE;

        static {
            // Frozen in the static initialiser before any other code can reach it.
            DEFAULT_INSTANCE = new Message();
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static Message getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Filled lazily by GET_PARSER and then reused for every parse of Message.
         */
        private static volatile Parser<Message> PARSER;

        /**
         * Reaches GET_PARSER through getParserForType, so the first call creates the parser.
         */
        public static Parser<Message> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    /**
     * Read-only view of Header shared with its Builder. Six fields are required, sequence,
     * processCode, terminalType, terminalNumber, time and session, and six are optional; each
     * string field can also be read as UTF-8 bytes.
     */
    public interface HeaderOrBuilder extends
            MessageLiteOrBuilder {

        /**
         * <code>required int32 sequence = 1;</code>
         */
        boolean hasSequence();

        /**
         * <code>required int32 sequence = 1;</code>
         */
        int getSequence();

        /**
         * <code>required int32 processCode = 2;</code>
         */
        boolean hasProcessCode();

        /**
         * <code>required int32 processCode = 2;</code>
         */
        int getProcessCode();

        /**
         * <code>required string terminalType = 3;</code>
         */
        boolean hasTerminalType();

        /**
         * <code>required string terminalType = 3;</code>
         */
        String getTerminalType();

        /**
         * <code>required string terminalType = 3;</code>
         */
        ByteString
        getTerminalTypeBytes();

        /**
         * <code>required string terminalNumber = 4;</code>
         */
        boolean hasTerminalNumber();

        /**
         * <code>required string terminalNumber = 4;</code>
         */
        String getTerminalNumber();

        /**
         * <code>required string terminalNumber = 4;</code>
         */
        ByteString
        getTerminalNumberBytes();

        /**
         * <code>required int64 time = 5;</code>
         */
        boolean hasTime();

        /**
         * <code>required int64 time = 5;</code>
         */
        long getTime();

        /**
         * <code>required int32 session = 6;</code>
         */
        boolean hasSession();

        /**
         * <code>required int32 session = 6;</code>
         */
        int getSession();

        /**
         * <code>optional double latitude = 7;</code>
         */
        boolean hasLatitude();

        /**
         * <code>optional double latitude = 7;</code>
         */
        double getLatitude();

        /**
         * <code>optional double longitude = 8;</code>
         */
        boolean hasLongitude();

        /**
         * <code>optional double longitude = 8;</code>
         */
        double getLongitude();

        /**
         * <code>optional double speed = 9;</code>
         */
        boolean hasSpeed();

        /**
         * <code>optional double speed = 9;</code>
         */
        double getSpeed();

        /**
         * <code>optional double bearing = 10;</code>
         */
        boolean hasBearing();

        /**
         * <code>optional double bearing = 10;</code>
         */
        double getBearing();

        /**
         * <code>optional string command = 11;</code>
         */
        boolean hasCommand();

        /**
         * <code>optional string command = 11;</code>
         */
        String getCommand();

        /**
         * <code>optional string command = 11;</code>
         */
        ByteString
        getCommandBytes();

        /**
         * <code>optional int32 dataSource = 12;</code>
         */
        boolean hasDataSource();

        /**
         * <code>optional int32 dataSource = 12;</code>
         */
        int getDataSource();
    }

    /**
     * Protobuf type {@code Header}
     */
    public static final class Header extends
            GeneratedMessageLite<
                    Header, Header.Builder> implements
            HeaderOrBuilder {

        /**
         * String fields start as non-null values, so their getters and byte variants work before
         * any setter has run; numeric fields start at zero as Java defaults.
         */
        private Header() {
            terminalType_ = "";
            terminalNumber_ = "";
            command_ = "";
        }

        /**
         * Twelve presence bits, one per field in field-number order, from 0x1 for field 1 to 0x800
         * for field 12. Example: latitude is field 7, so its bit is 1 << 6 = 0x40.
         */
        private int bitField0_;
        /**
         * -1 unchecked, 0 incomplete, 1 complete; set only by the IS_INITIALIZED case.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * Field 1 as a varint, so its tag is 1 << 3 | 0 = 8.
         */
        public static final int SEQUENCE_FIELD_NUMBER = 1;
        /**
         * Encoded as int32: a negative value is sign-extended and written as a 10-byte varint, a
         * value up to 127 as a single byte.
         */
        private int sequence_;
        /**
         * <code>required int32 sequence = 1;</code>
         */
        @java.lang.Override
        public boolean hasSequence() {
            // Presence comes from bit 0x1 only; a stored 0 may mean set or unset.
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * <code>required int32 sequence = 1;</code>
         */
        @java.lang.Override
        public int getSequence() {
            return sequence_;
        }

        /**
         * <code>required int32 sequence = 1;</code>
         */
        private void setSequence(int value) {
            // Marks presence even for 0, so a sequence of 0 still satisfies the required check and
            // is written out.
            bitField0_ |= 0x00000001;
            sequence_ = value;
        }

        /**
         * <code>required int32 sequence = 1;</code>
         */
        private void clearSequence() {
            // Clears both bit and value; the Header then fails IS_INITIALIZED until sequence is
            // set again.
            bitField0_ = (bitField0_ & ~0x00000001);
            sequence_ = 0;
        }

        /**
         * Field 2 as a varint, so its tag is 2 << 3 | 0 = 16.
         */
        public static final int PROCESSCODE_FIELD_NUMBER = 2;
        /**
         * Required like sequence, and encoded the same way as an int32 varint.
         */
        private int processCode_;
        /**
         * <code>required int32 processCode = 2;</code>
         */
        @java.lang.Override
        public boolean hasProcessCode() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * <code>required int32 processCode = 2;</code>
         */
        @java.lang.Override
        public int getProcessCode() {
            return processCode_;
        }

        /**
         * <code>required int32 processCode = 2;</code>
         */
        private void setProcessCode(int value) {
            // Any int is accepted and marks the field present.
            bitField0_ |= 0x00000002;
            processCode_ = value;
        }

        /**
         * <code>required int32 processCode = 2;</code>
         */
        private void clearProcessCode() {
            // After this the Header is incomplete until processCode is set again.
            bitField0_ = (bitField0_ & ~0x00000002);
            processCode_ = 0;
        }

        /**
         * Field 3, a length-delimited string, so its tag is 3 << 3 | 2 = 26.
         */
        public static final int TERMINALTYPE_FIELD_NUMBER = 3;
        /**
         * Kept in decoded string form; the UTF-8 bytes are produced only when asked for.
         */
        private String terminalType_;
        /**
         * <code>required string terminalType = 3;</code>
         */
        @java.lang.Override
        public boolean hasTerminalType() {
            // Bit 0x4 alone decides presence; the string's content does not.
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        /**
         * <code>required string terminalType = 3;</code>
         */
        @java.lang.Override
        public String getTerminalType() {
            return terminalType_;
        }

        /**
         * <code>required string terminalType = 3;</code>
         */
        @java.lang.Override
        public ByteString
        getTerminalTypeBytes() {
            // Encodes to UTF-8 on every call and returns a new ByteString each time; nothing is
            // cached.
            return ByteString.copyFromUtf8(terminalType_);
        }

        /**
         * <code>required string terminalType = 3;</code>
         */
        private void setTerminalType(
                String value) {
            // Null is refused before the bit is set, so a failed call leaves the field as it was.
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000004;
            terminalType_ = value;
        }

        /**
         * <code>required string terminalType = 3;</code>
         */
        private void clearTerminalType() {
            bitField0_ = (bitField0_ & ~0x00000004);
            // Restores the default instance's value, the same one the constructor sets, so a
            // cleared field reads like one never set.
            terminalType_ = getDefaultInstance().getTerminalType();
        }

        /**
         * <code>required string terminalType = 3;</code>
         */
        private void setTerminalTypeBytes(
                ByteString value) {
            // Null is refused here too, before the bit or the value changes.
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000004;
            // The bytes are decoded as UTF-8 when stored and only the string is kept, so
            // getTerminalTypeBytes re-encodes it on each call.
            terminalType_ = value.toStringUtf8();
        }

        /**
         * Field 4, length-delimited string, so its tag is 4 << 3 | 2 = 34.
         */
        public static final int TERMINALNUMBER_FIELD_NUMBER = 4;
        /**
         * Same handling as terminalType: a stored string, with bytes produced on demand.
         */
        private String terminalNumber_;
        /**
         * <code>required string terminalNumber = 4;</code>
         */
        @java.lang.Override
        public boolean hasTerminalNumber() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        /**
         * <code>required string terminalNumber = 4;</code>
         */
        @java.lang.Override
        public String getTerminalNumber() {
            return terminalNumber_;
        }

        /**
         * <code>required string terminalNumber = 4;</code>
         */
        @java.lang.Override
        public ByteString
        getTerminalNumberBytes() {
            // A fresh UTF-8 encoding on every call.
            return ByteString.copyFromUtf8(terminalNumber_);
        }

        /**
         * <code>required string terminalNumber = 4;</code>
         */
        private void setTerminalNumber(
                String value) {
            // Rejected before any change, so the field keeps its previous value and bit.
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000008;
            terminalNumber_ = value;
        }

        /**
         * <code>required string terminalNumber = 4;</code>
         */
        private void clearTerminalNumber() {
            bitField0_ = (bitField0_ & ~0x00000008);
            // Resets to the default instance's value and clears bit 0x8, which makes the Header
            // incomplete.
            terminalNumber_ = getDefaultInstance().getTerminalNumber();
        }

        /**
         * <code>required string terminalNumber = 4;</code>
         */
        private void setTerminalNumberBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000008;
            // Decoded to a string at once; the passed ByteString is not kept.
            terminalNumber_ = value.toStringUtf8();
        }

        /**
         * Field 5 as a varint, so its tag is 5 << 3 | 0 = 40.
         */
        public static final int TIME_FIELD_NUMBER = 5;
        /**
         * Any long is accepted as given; negative values take the full 10-byte varint when
         * written.
         */
        private long time_;
        /**
         * <code>required int64 time = 5;</code>
         */
        @java.lang.Override
        public boolean hasTime() {
            // Bit 0x10 marks presence, so a time of 0L that was set still counts as present.
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        /**
         * <code>required int64 time = 5;</code>
         */
        @java.lang.Override
        public long getTime() {
            return time_;
        }

        /**
         * <code>required int64 time = 5;</code>
         */
        private void setTime(long value) {
            bitField0_ |= 0x00000010;
            time_ = value;
        }

        /**
         * <code>required int64 time = 5;</code>
         */
        private void clearTime() {
            // Clears bit 0x10 and resets to 0L; time is required, so the Header becomes
            // incomplete.
            bitField0_ = (bitField0_ & ~0x00000010);
            time_ = 0L;
        }

        /**
         * Field 6 as a varint, so its tag is 6 << 3 | 0 = 48.
         */
        public static final int SESSION_FIELD_NUMBER = 6;
        /**
         * The last of the six required fields, encoded like sequence as an int32 varint.
         */
        private int session_;
        /**
         * <code>required int32 session = 6;</code>
         */
        @java.lang.Override
        public boolean hasSession() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        /**
         * <code>required int32 session = 6;</code>
         */
        @java.lang.Override
        public int getSession() {
            return session_;
        }

        /**
         * <code>required int32 session = 6;</code>
         */
        private void setSession(int value) {
            bitField0_ |= 0x00000020;
            session_ = value;
        }

        /**
         * <code>required int32 session = 6;</code>
         */
        private void clearSession() {
            // Clearing session makes the Header fail its required-field check.
            bitField0_ = (bitField0_ & ~0x00000020);
            session_ = 0;
        }

        /**
         * Field 7 uses wire type 1, fixed 64 bits, so its tag is 7 << 3 | 1 = 57, and its value
         * always takes 8 bytes.
         */
        public static final int LATITUDE_FIELD_NUMBER = 7;
        /**
         * Stored exactly as given; no range is applied to it here.
         */
        private double latitude_;
        /**
         * <code>optional double latitude = 7;</code>
         */
        @java.lang.Override
        public boolean hasLatitude() {
            // Optional, so an unset latitude never affects the required-field check.
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }

        /**
         * <code>optional double latitude = 7;</code>
         */
        @java.lang.Override
        public double getLatitude() {
            return latitude_;
        }

        /**
         * <code>optional double latitude = 7;</code>
         */
        private void setLatitude(double value) {
            bitField0_ |= 0x00000040;
            latitude_ = value;
        }

        /**
         * <code>optional double latitude = 7;</code>
         */
        private void clearLatitude() {
            // Clears bit 0x40 and resets to 0D; a cleared latitude is left out of writeTo.
            bitField0_ = (bitField0_ & ~0x00000040);
            latitude_ = 0D;
        }

        /**
         * Field 8, fixed 64-bit, so its tag is 8 << 3 | 1 = 65.
         */
        public static final int LONGITUDE_FIELD_NUMBER = 8;
        /**
         * Stored as given, like latitude.
         */
        private double longitude_;
        /**
         * <code>optional double longitude = 8;</code>
         */
        @java.lang.Override
        public boolean hasLongitude() {
            return ((bitField0_ & 0x00000080) == 0x00000080);
        }

        /**
         * <code>optional double longitude = 8;</code>
         */
        @java.lang.Override
        public double getLongitude() {
            return longitude_;
        }

        /**
         * <code>optional double longitude = 8;</code>
         */
        private void setLongitude(double value) {
            bitField0_ |= 0x00000080;
            longitude_ = value;
        }

        /**
         * <code>optional double longitude = 8;</code>
         */
        private void clearLongitude() {
            bitField0_ = (bitField0_ & ~0x00000080);
            // Clearing resets the value to 0D and removes the field from serialisation.
            longitude_ = 0D;
        }

        /**
         * Field 9, fixed 64-bit, so its tag is 9 << 3 | 1 = 73.
         */
        public static final int SPEED_FIELD_NUMBER = 9;
        /**
         * Optional double; set or cleared the same way as latitude and longitude.
         */
        private double speed_;
        /**
         * <code>optional double speed = 9;</code>
         */
        @java.lang.Override
        public boolean hasSpeed() {
            return ((bitField0_ & 0x00000100) == 0x00000100);
        }

        /**
         * <code>optional double speed = 9;</code>
         */
        @java.lang.Override
        public double getSpeed() {
            return speed_;
        }

        /**
         * <code>optional double speed = 9;</code>
         */
        private void setSpeed(double value) {
            bitField0_ |= 0x00000100;
            speed_ = value;
        }

        /**
         * <code>optional double speed = 9;</code>
         */
        private void clearSpeed() {
            bitField0_ = (bitField0_ & ~0x00000100);
            speed_ = 0D;
        }

        /**
         * Field 10, fixed 64-bit, so its tag is 10 << 3 | 1 = 81.
         */
        public static final int BEARING_FIELD_NUMBER = 10;
        /**
         * Optional double kept under bit 0x200.
         */
        private double bearing_;
        /**
         * <code>optional double bearing = 10;</code>
         */
        @java.lang.Override
        public boolean hasBearing() {
            return ((bitField0_ & 0x00000200) == 0x00000200);
        }

        /**
         * <code>optional double bearing = 10;</code>
         */
        @java.lang.Override
        public double getBearing() {
            return bearing_;
        }

        /**
         * <code>optional double bearing = 10;</code>
         */
        private void setBearing(double value) {
            bitField0_ |= 0x00000200;
            bearing_ = value;
        }

        /**
         * <code>optional double bearing = 10;</code>
         */
        private void clearBearing() {
            bitField0_ = (bitField0_ & ~0x00000200);
            bearing_ = 0D;
        }

        /**
         * Field 11, length-delimited string, so its tag is 11 << 3 | 2 = 90.
         */
        public static final int COMMAND_FIELD_NUMBER = 11;
        /**
         * Optional string, non-null from construction onward.
         */
        private String command_;
        /**
         * <code>optional string command = 11;</code>
         */
        @java.lang.Override
        public boolean hasCommand() {
            // Bit 0x400 alone marks presence; the string content has no effect on it.
            return ((bitField0_ & 0x00000400) == 0x00000400);
        }

        /**
         * <code>optional string command = 11;</code>
         */
        @java.lang.Override
        public String getCommand() {
            return command_;
        }

        /**
         * <code>optional string command = 11;</code>
         */
        @java.lang.Override
        public ByteString
        getCommandBytes() {
            // New UTF-8 encoding on every call, as with the other string fields.
            return ByteString.copyFromUtf8(command_);
        }

        /**
         * <code>optional string command = 11;</code>
         */
        private void setCommand(
                String value) {
            // Null is rejected before the bit or the value changes.
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000400;
            command_ = value;
        }

        /**
         * <code>optional string command = 11;</code>
         */
        private void clearCommand() {
            bitField0_ = (bitField0_ & ~0x00000400);
            // Restores the constructor's value and clears bit 0x400; since command is optional,
            // completeness is unaffected.
            command_ = getDefaultInstance().getCommand();
        }

        /**
         * <code>optional string command = 11;</code>
         */
        private void setCommandBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000400;
            // The bytes are decoded to a string and only that string is kept.
            command_ = value.toStringUtf8();
        }

        /**
         * Field 12 as a varint, so its tag is 12 << 3 | 0 = 96.
         */
        public static final int DATASOURCE_FIELD_NUMBER = 12;
        /**
         * Optional int32 under bit 0x800, the highest bit this class uses.
         */
        private int dataSource_;
        /**
         * <code>optional int32 dataSource = 12;</code>
         */
        @java.lang.Override
        public boolean hasDataSource() {
            return ((bitField0_ & 0x00000800) == 0x00000800);
        }

        /**
         * <code>optional int32 dataSource = 12;</code>
         */
        @java.lang.Override
        public int getDataSource() {
            return dataSource_;
        }

        /**
         * <code>optional int32 dataSource = 12;</code>
         */
        private void setDataSource(int value) {
            bitField0_ |= 0x00000800;
            dataSource_ = value;
        }

        /**
         * <code>optional int32 dataSource = 12;</code>
         */
        private void clearDataSource() {
            // Clears bit 0x800 and resets to 0; the field is then omitted from output.
            bitField0_ = (bitField0_ & ~0x00000800);
            dataSource_ = 0;
        }

        /**
         * Writes the twelve fields in field-number order, each only when its bit is set: ints as
         * varints, doubles as 8-byte fixed values, strings as length-prefixed UTF-8, then unknown
         * fields. getSerializedSize must mirror these tests exactly.
         */
        @java.lang.Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeInt32(1, sequence_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeInt32(2, processCode_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                // getTerminalType returns the stored string, which writeString encodes as UTF-8
                // with a length prefix.
                output.writeString(3, getTerminalType());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeString(4, getTerminalNumber());
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeInt64(5, time_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeInt32(6, session_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                // The doubles are written as raw 8-byte values, so their output size does not
                // depend on the value.
                output.writeDouble(7, latitude_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                output.writeDouble(8, longitude_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                output.writeDouble(9, speed_);
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                output.writeDouble(10, bearing_);
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                output.writeString(11, getCommand());
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                output.writeInt32(12, dataSource_);
            }
            // Unknown fields are kept from parsing and written last.
            unknownFields.writeTo(output);
        }

        /**
         * Cached like the other types. Example: sequence 300 costs 1 tag byte plus 2 varint bytes,
         * 3 in total, while each present double costs 1 + 8 = 9 bytes whatever its value.
         */
        @java.lang.Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            // The cache depends on the instance not changing after this call; Builder edits go to
            // a copy.
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeInt32Size(1, sequence_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeInt32Size(2, processCode_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                // computeStringSize counts the UTF-8 byte length, not the character count, plus
                // the length prefix and the tag: a 3-character ASCII string costs 1 + 1 + 3 = 5
                // bytes.
                size += CodedOutputStream
                        .computeStringSize(3, getTerminalType());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream
                        .computeStringSize(4, getTerminalNumber());
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream
                        .computeInt64Size(5, time_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream
                        .computeInt32Size(6, session_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                // Each double contributes a fixed 9 bytes: 1 tag byte and 8 value bytes.
                size += CodedOutputStream
                        .computeDoubleSize(7, latitude_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                size += CodedOutputStream
                        .computeDoubleSize(8, longitude_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                size += CodedOutputStream
                        .computeDoubleSize(9, speed_);
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                size += CodedOutputStream
                        .computeDoubleSize(10, bearing_);
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                size += CodedOutputStream
                        .computeStringSize(11, getCommand());
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                size += CodedOutputStream
                        .computeInt32Size(12, dataSource_);
            }
            size += unknownFields.getSerializedSize();
            // Stored so later calls, including the size computation of an enclosing Message,
            // return at once.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Throws InvalidProtocolBufferException when any of the six required fields is absent from
         * the input.
         */
        public static Header parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static Header parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Header parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static Header parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Reads the stream to its end as one Header.
         */
        public static Header parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static Header parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Length-prefixed read, so several Headers can follow each other on one stream.
         */
        public static Header parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static Header parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads from the current position until the stream's end or current limit.
         */
        public static Header parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static Header parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Starts with every presence bit clear; the default instance is copied before the first
         * change.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Merging into an empty builder reproduces prototype, presence bits included.
         */
        public static Builder newBuilder(Header prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Protobuf type {@code Header}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        Header, Builder> implements
                HeaderOrBuilder {
            // Construct using com.ym.weltero.zmx.DeviceProto.Header.newBuilder()
            private Builder() {
                // Wraps an instance derived from DEFAULT_INSTANCE; each mutator copies before
                // writing.
                super(DEFAULT_INSTANCE);
            }

            /**
             * <code>required int32 sequence = 1;</code>
             */
            @java.lang.Override
            public boolean hasSequence() {
                // Reads delegate straight to the instance without copying.
                return instance.hasSequence();
            }

            /**
             * <code>required int32 sequence = 1;</code>
             */
            @java.lang.Override
            public int getSequence() {
                return instance.getSequence();
            }

            /**
             * <code>required int32 sequence = 1;</code>
             */
            public Builder setSequence(int value) {
                // copyOnWrite runs first, so a Header already returned by build() is not altered.
                copyOnWrite();
                instance.setSequence(value);
                return this;
            }

            /**
             * <code>required int32 sequence = 1;</code>
             */
            public Builder clearSequence() {
                // A Header built after this call fails the required-field check until sequence is
                // set again.
                copyOnWrite();
                instance.clearSequence();
                return this;
            }

            /**
             * <code>required int32 processCode = 2;</code>
             */
            @java.lang.Override
            public boolean hasProcessCode() {
                return instance.hasProcessCode();
            }

            /**
             * <code>required int32 processCode = 2;</code>
             */
            @java.lang.Override
            public int getProcessCode() {
                return instance.getProcessCode();
            }

            /**
             * <code>required int32 processCode = 2;</code>
             */
            public Builder setProcessCode(int value) {
                // Sets the value and marks it present, even for 0.
                copyOnWrite();
                instance.setProcessCode(value);
                return this;
            }

            /**
             * <code>required int32 processCode = 2;</code>
             */
            public Builder clearProcessCode() {
                // Clearing a required field makes a later build() throw.
                copyOnWrite();
                instance.clearProcessCode();
                return this;
            }

            /**
             * <code>required string terminalType = 3;</code>
             */
            @java.lang.Override
            public boolean hasTerminalType() {
                return instance.hasTerminalType();
            }

            /**
             * <code>required string terminalType = 3;</code>
             */
            @java.lang.Override
            public String getTerminalType() {
                return instance.getTerminalType();
            }

            /**
             * <code>required string terminalType = 3;</code>
             */
            @java.lang.Override
            public ByteString
            getTerminalTypeBytes() {
                // Each call re-encodes the instance's string to UTF-8.
                return instance.getTerminalTypeBytes();
            }

            /**
             * <code>required string terminalType = 3;</code>
             */
            public Builder setTerminalType(
                    String value) {
                // A null value throws inside the instance setter after copyOnWrite has run; the
                // values seen through this builder stay unchanged.
                copyOnWrite();
                instance.setTerminalType(value);
                return this;
            }

            /**
             * <code>required string terminalType = 3;</code>
             */
            public Builder clearTerminalType() {
                // Restores the default string and clears presence; build() then fails until
                // terminalType is set again.
                copyOnWrite();
                instance.clearTerminalType();
                return this;
            }

            /**
             * <code>required string terminalType = 3;</code>
             */
            public Builder setTerminalTypeBytes(
                    ByteString value) {
                // The bytes are decoded to a string on the copied instance.
                copyOnWrite();
                instance.setTerminalTypeBytes(value);
                return this;
            }

            /**
             * <code>required string terminalNumber = 4;</code>
             */
            @java.lang.Override
            public boolean hasTerminalNumber() {
                return instance.hasTerminalNumber();
            }

            /**
             * <code>required string terminalNumber = 4;</code>
             */
            @java.lang.Override
            public String getTerminalNumber() {
                return instance.getTerminalNumber();
            }

            /**
             * <code>required string terminalNumber = 4;</code>
             */
            @java.lang.Override
            public ByteString
            getTerminalNumberBytes() {
                return instance.getTerminalNumberBytes();
            }

            /**
             * <code>required string terminalNumber = 4;</code>
             */
            public Builder setTerminalNumber(
                    String value) {
                // Same copy-then-set order as the other mutators; null throws without changing the
                // visible values.
                copyOnWrite();
                instance.setTerminalNumber(value);
                return this;
            }

            /**
             * <code>required string terminalNumber = 4;</code>
             */
            public Builder clearTerminalNumber() {
                // Clearing this required string makes build() fail until it is set again.
                copyOnWrite();
                instance.clearTerminalNumber();
                return this;
            }

            /**
             * <code>required string terminalNumber = 4;</code>
             */
            public Builder setTerminalNumberBytes(
                    ByteString value) {
                // Decoded as UTF-8 when stored; only the string form is kept.
                copyOnWrite();
                instance.setTerminalNumberBytes(value);
                return this;
            }

            /**
             * <code>required int64 time = 5;</code>
             */
            @java.lang.Override
            public boolean hasTime() {
                return instance.hasTime();
            }

            /**
             * <code>required int64 time = 5;</code>
             */
            @java.lang.Override
            public long getTime() {
                return instance.getTime();
            }

            /**
             * <code>required int64 time = 5;</code>
             */
            public Builder setTime(long value) {
                // Stores any long and marks time present.
                copyOnWrite();
                instance.setTime(value);
                return this;
            }

            /**
             * <code>required int64 time = 5;</code>
             */
            public Builder clearTime() {
                // time is required, so a later build() throws until it is set again.
                copyOnWrite();
                instance.clearTime();
                return this;
            }

            /**
             * <code>required int32 session = 6;</code>
             */
            @java.lang.Override
            public boolean hasSession() {
                return instance.hasSession();
            }

            /**
             * <code>required int32 session = 6;</code>
             */
            @java.lang.Override
            public int getSession() {
                return instance.getSession();
            }

            /**
             * <code>required int32 session = 6;</code>
             */
            public Builder setSession(int value) {
                // Stores any int and marks session present.
                copyOnWrite();
                instance.setSession(value);
                return this;
            }

            /**
             * <code>required int32 session = 6;</code>
             */
            public Builder clearSession() {
                // Clearing session blocks build() until a new value is set.
                copyOnWrite();
                instance.clearSession();
                return this;
            }

            /**
             * <code>optional double latitude = 7;</code>
             */
            @java.lang.Override
            public boolean hasLatitude() {
                return instance.hasLatitude();
            }

            /**
             * <code>optional double latitude = 7;</code>
             */
            @java.lang.Override
            public double getLatitude() {
                return instance.getLatitude();
            }

            /**
             * <code>optional double latitude = 7;</code>
             */
            public Builder setLatitude(double value) {
                // Marks latitude present with the given value, after copying.
                copyOnWrite();
                instance.setLatitude(value);
                return this;
            }

            /**
             * <code>optional double latitude = 7;</code>
             */
            public Builder clearLatitude() {
                // Optional, so clearing it never blocks build().
                copyOnWrite();
                instance.clearLatitude();
                return this;
            }

            /**
             * <code>optional double longitude = 8;</code>
             */
            @java.lang.Override
            public boolean hasLongitude() {
                return instance.hasLongitude();
            }

            /**
             * <code>optional double longitude = 8;</code>
             */
            @java.lang.Override
            public double getLongitude() {
                return instance.getLongitude();
            }

            /**
             * <code>optional double longitude = 8;</code>
             */
            public Builder setLongitude(double value) {
                // Stored as given after the copy.
                copyOnWrite();
                instance.setLongitude(value);
                return this;
            }

            /**
             * <code>optional double longitude = 8;</code>
             */
            public Builder clearLongitude() {
                // Removes longitude from output; completeness is unaffected.
                copyOnWrite();
                instance.clearLongitude();
                return this;
            }

            /**
             * <code>optional double speed = 9;</code>
             */
            @java.lang.Override
            public boolean hasSpeed() {
                return instance.hasSpeed();
            }

            /**
             * <code>optional double speed = 9;</code>
             */
            @java.lang.Override
            public double getSpeed() {
                return instance.getSpeed();
            }

            /**
             * <code>optional double speed = 9;</code>
             */
            public Builder setSpeed(double value) {
                // Stored as given after the copy.
                copyOnWrite();
                instance.setSpeed(value);
                return this;
            }

            /**
             * <code>optional double speed = 9;</code>
             */
            public Builder clearSpeed() {
                // Clears speed; the field is then left out of writeTo.
                copyOnWrite();
                instance.clearSpeed();
                return this;
            }

            /**
             * <code>optional double bearing = 10;</code>
             */
            @java.lang.Override
            public boolean hasBearing() {
                return instance.hasBearing();
            }

            /**
             * <code>optional double bearing = 10;</code>
             */
            @java.lang.Override
            public double getBearing() {
                return instance.getBearing();
            }

            /**
             * <code>optional double bearing = 10;</code>
             */
            public Builder setBearing(double value) {
                // Stored as given after the copy.
                copyOnWrite();
                instance.setBearing(value);
                return this;
            }

            /**
             * <code>optional double bearing = 10;</code>
             */
            public Builder clearBearing() {
                // Clears bearing and resets it to 0D.
                copyOnWrite();
                instance.clearBearing();
                return this;
            }

            /**
             * <code>optional string command = 11;</code>
             */
            @java.lang.Override
            public boolean hasCommand() {
                return instance.hasCommand();
            }

            /**
             * <code>optional string command = 11;</code>
             */
            @java.lang.Override
            public String getCommand() {
                return instance.getCommand();
            }

            /**
             * <code>optional string command = 11;</code>
             */
            @java.lang.Override
            public ByteString
            getCommandBytes() {
                return instance.getCommandBytes();
            }

            /**
             * <code>optional string command = 11;</code>
             */
            public Builder setCommand(
                    String value) {
                // A null command throws inside the instance setter; a non-null one sets bit 0x400.
                copyOnWrite();
                instance.setCommand(value);
                return this;
            }

            /**
             * <code>optional string command = 11;</code>
             */
            public Builder clearCommand() {
                // Restores the default command string; optional, so build() is unaffected.
                copyOnWrite();
                instance.clearCommand();
                return this;
            }

            /**
             * <code>optional string command = 11;</code>
             */
            public Builder setCommandBytes(
                    ByteString value) {
                // Decodes the bytes as UTF-8 into the copied instance.
                copyOnWrite();
                instance.setCommandBytes(value);
                return this;
            }

            /**
             * <code>optional int32 dataSource = 12;</code>
             */
            @java.lang.Override
            public boolean hasDataSource() {
                return instance.hasDataSource();
            }

            /**
             * <code>optional int32 dataSource = 12;</code>
             */
            @java.lang.Override
            public int getDataSource() {
                return instance.getDataSource();
            }

            /**
             * <code>optional int32 dataSource = 12;</code>
             */
            public Builder setDataSource(int value) {
                // Sets dataSource and its bit on the copied instance.
                copyOnWrite();
                instance.setDataSource(value);
                return this;
            }

            /**
             * <code>optional int32 dataSource = 12;</code>
             */
            public Builder clearDataSource() {
                // Clears dataSource; optional, so completeness does not change.
                copyOnWrite();
                instance.clearDataSource();
                return this;
            }
        }

        /**
         * Runtime entry point for Header; same case structure as Frame and Message, with scalar
         * and string fields instead of nested messages.
         */
        @java.lang.Override
        @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    // Empty Header used as the target for parsing and copying.
                    return new Header();
                }
                case IS_INITIALIZED: {
                    byte isInitialized = memoizedIsInitialized;
                    // A cached 1 returns the non-null DEFAULT_INSTANCE, meaning complete, and a
                    // cached 0 returns null, meaning incomplete.
                    if (isInitialized == 1) return DEFAULT_INSTANCE;
                    if (isInitialized == 0) return null;

                    // When arg0 is false, the checks run on every call without caching.
                    boolean shouldMemoize = (Boolean) arg0;
                    // The six required fields are checked in field-number order, and the first one
                    // missing ends the check with null; the six optional fields are never
                    // examined.
                    if (!hasSequence()) {
                        if (shouldMemoize) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }

                    if (!hasProcessCode()) {
                        if (shouldMemoize) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }

                    if (!hasTerminalType()) {
                        if (shouldMemoize) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }

                    if (!hasTerminalNumber()) {
                        if (shouldMemoize) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }

                    if (!hasTime()) {
                        if (shouldMemoize) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }

                    // session is the last required field; passing it means the Header is complete.
                    if (!hasSession()) {
                        if (shouldMemoize) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }

                    // 1 is cached only after all six checks have passed.
                    if (shouldMemoize) {
                        memoizedIsInitialized = 1;
                    }
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    // Header has no collection fields, so nothing needs freezing.
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    Header other = (Header) arg1;
                    // Each scalar and string is passed with both presence flags, so the visitor
                    // can tell a set zero from an absent field; a merge takes other's value only
                    // where other has the field.
                    sequence_ = visitor.visitInt(hasSequence(), sequence_,
                            other.hasSequence(), other.sequence_);
                    processCode_ = visitor.visitInt(hasProcessCode(), processCode_,
                            other.hasProcessCode(), other.processCode_);
                    terminalType_ = visitor.visitString(hasTerminalType(), terminalType_,
                            other.hasTerminalType(), other.terminalType_);
                    terminalNumber_ = visitor.visitString(hasTerminalNumber(), terminalNumber_,
                            other.hasTerminalNumber(), other.terminalNumber_);
                    time_ = visitor.visitLong(hasTime(), time_,
                            other.hasTime(), other.time_);
                    session_ = visitor.visitInt(hasSession(), session_,
                            other.hasSession(), other.session_);
                    latitude_ = visitor.visitDouble(hasLatitude(), latitude_,
                            other.hasLatitude(), other.latitude_);
                    longitude_ = visitor.visitDouble(hasLongitude(), longitude_,
                            other.hasLongitude(), other.longitude_);
                    speed_ = visitor.visitDouble(hasSpeed(), speed_,
                            other.hasSpeed(), other.speed_);
                    bearing_ = visitor.visitDouble(hasBearing(), bearing_,
                            other.hasBearing(), other.bearing_);
                    command_ = visitor.visitString(hasCommand(), command_,
                            other.hasCommand(), other.command_);
                    dataSource_ = visitor.visitInt(hasDataSource(), dataSource_,
                            other.hasDataSource(), other.dataSource_);
                    if (visitor == MergeFromVisitor
                            .INSTANCE) {
                        // A merge ORs in other's bits. Example: 0x3F, the six required fields,
                        // merged with 0x40 gives 0x7F, which adds latitude.
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    // Reads tags until 0 or until parseUnknownField returns false; a later
                    // occurrence of any scalar or string field overwrites the earlier one.
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                // Tag 0 marks the end of the input or of the enclosing length
                                // limit, so the loop stops.
                                case 0:
                                    done = true;
                                    break;
                                // Only tags none of the cases below matches land here, whatever
                                // the case order; they are stored in unknownFields for
                                // re-emission.
                                default: {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                                // Tag 8 is field 1 as a varint: sequence.
                                case 8: {
                                    bitField0_ |= 0x00000001;
                                    sequence_ = input.readInt32();
                                    break;
                                }
                                // Tag 16 is field 2 as a varint: processCode.
                                case 16: {
                                    bitField0_ |= 0x00000002;
                                    processCode_ = input.readInt32();
                                    break;
                                }
                                // readString decodes UTF-8 before the bit is set, so a read that
                                // throws leaves this field's bit unchanged.
                                case 26: {
                                    String s = input.readString();
                                    bitField0_ |= 0x00000004;
                                    terminalType_ = s;
                                    break;
                                }
                                // Tag 34 is field 4, length-delimited: terminalNumber, decoded
                                // before its bit is set.
                                case 34: {
                                    String s = input.readString();
                                    bitField0_ |= 0x00000008;
                                    terminalNumber_ = s;
                                    break;
                                }
                                // Tag 40 is field 5 as a varint: time.
                                case 40: {
                                    bitField0_ |= 0x00000010;
                                    time_ = input.readInt64();
                                    break;
                                }
                                // Tag 48 is field 6 as a varint: session.
                                case 48: {
                                    bitField0_ |= 0x00000020;
                                    session_ = input.readInt32();
                                    break;
                                }
                                // Tag 57 is field 7 with wire type 1, read by readDouble as 8
                                // fixed bytes.
                                case 57: {
                                    bitField0_ |= 0x00000040;
                                    latitude_ = input.readDouble();
                                    break;
                                }
                                // Tag 65 is field 8, a fixed 64-bit double: longitude.
                                case 65: {
                                    bitField0_ |= 0x00000080;
                                    longitude_ = input.readDouble();
                                    break;
                                }
                                // Tag 73 is field 9, a fixed 64-bit double: speed.
                                case 73: {
                                    bitField0_ |= 0x00000100;
                                    speed_ = input.readDouble();
                                    break;
                                }
                                // Tag 81 is field 10, a fixed 64-bit double: bearing.
                                case 81: {
                                    bitField0_ |= 0x00000200;
                                    bearing_ = input.readDouble();
                                    break;
                                }
                                // Tag 90 is field 11, length-delimited: command.
                                case 90: {
                                    String s = input.readString();
                                    bitField0_ |= 0x00000400;
                                    command_ = s;
                                    break;
                                }
                                // Tag 96 is field 12 as a varint: dataSource.
                                case 96: {
                                    bitField0_ |= 0x00000800;
                                    dataSource_ = input.readInt32();
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Errors leave as unchecked exceptions with the partly parsed Header
                            // attached; an IOException is first wrapped with its message text.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                }
                // MERGE_FROM_STREAM falls through into this case after its loop, so a finished
                // parse also returns DEFAULT_INSTANCE.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Created once under the class lock; the volatile field lets later callers
                    // skip the lock.
                    if (PARSER == null) {
                        synchronized (Header.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
            }
            // Reached only for operations no case above handles.
            throw new UnsupportedOperationException();
        }


        /**
         * Shared Header with no fields set, returned by Message.getHeader while no header is
         * present.
         */
        private static final Header DEFAULT_INSTANCE;

        static {
            // Created and frozen in the static initialiser before any code can reach it.
            DEFAULT_INSTANCE = new Header();
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Always the same frozen instance, suitable as a fallback or as a builder starting point.
         */
        public static Header getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Filled on first use by GET_PARSER and reused for every later parse of Header.
         */
        private static volatile Parser<Header> PARSER;

        /**
         * Goes through getParserForType and GET_PARSER, so the first call creates the parser.
         */
        public static Parser<Header> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
