/*
 * Implements protobuf-lite messages without generated per-field code. Each instance stores the
 * fields it holds in a map keyed by field number, and a type string for each class decides how
 * readField decodes each number. Subclasses supply a default instance, a fresh instance and a
 * builder, and they expose typed getters built on getInt, getString, getMessage and similar
 * helpers; their builders store values through LiteBuilder's set and add. The runtime drives the
 * rest through dynamicMethod: parsing loops over tags into readField, copying goes through the
 * visitor, and a parser is cached for each concrete class.
 */
package com.ym.weltero.zmx;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Shared base of the messages in RequestProto and ResponseProto, for the same protobuf-lite 3.0
 * runtime DeviceProto is generated for. Every field of these messages is optional. A message keeps
 * the fields it holds by field number; its type string says what each number holds, one character
 * per number from 1: i int32, l int64, d double, s string, b bytes, m message, I repeated int32,
 * D repeated double. Writing, sizing, visiting and parsing then work the same for every message.
 */
abstract class LiteMessage<M extends LiteMessage<M, B>, B extends LiteMessage.LiteBuilder<M, B>>
        extends GeneratedMessageLite<M, B> {

    /**
     * One parser per concrete message class, created on the first GET_PARSER call and shared
     * across threads under this map's lock.
     */
    private static final Map<Class<?>, Parser<?>> PARSERS = new HashMap<>();

    /**
     * Indexed by field number minus one. A number beyond its length has no type and is read as an
     * unknown field.
     */
    private final String types;
    /**
     * Present fields by number: Integer, Long, Double, String, ByteString, a message, or a
     * ProtobufList of Integer or Double for a repeated field.
     */
    private final TreeMap<Integer, Object> fields = new TreeMap<>();

    /**
     * Each subclass constructor passes a fixed string literal, so every instance of a class
     * decodes fields the same way.
     */
    LiteMessage(String types) {
        this.types = types;
    }

    protected abstract M newInstance();

    protected abstract B newBuilderInstance();

    protected abstract M defaultInstance();

    /**
     * Default instance of the message held by field {@code number}; only messages with message
     * fields override it.
     */
    protected MessageLite messageDefault(int number) {
        // Reached for any number a subclass's override does not map, for example an 'm' number
        // missing from its switch.
        throw new IllegalArgumentException("field " + number);
    }

    /**
     * Freezes a newly made instance so it can serve as the shared default; each subclass wraps its
     * DEFAULT_INSTANCE with this.
     */
    static <T extends LiteMessage<T, ?>> T immutable(T message) {
        message.makeImmutable();
        return message;
    }

    protected int getInt(int number) {
        Object value = fields.get(number);
        // An absent field reads as 0. If the number holds a value of another type, the cast throws
        // ClassCastException.
        return value == null ? 0 : (Integer) value;
    }

    protected long getLong(int number) {
        Object value = fields.get(number);
        // An absent field reads as 0L; a stored Integer under this number would fail the cast.
        return value == null ? 0L : (Long) value;
    }

    protected String getString(int number) {
        Object value = fields.get(number);
        // An absent string field reads as "", never null.
        return value == null ? "" : (String) value;
    }

    protected ByteString getBytes(int number) {
        Object value = fields.get(number);
        // An absent bytes field reads as ByteString.EMPTY.
        return value == null ? ByteString.EMPTY : (ByteString) value;
    }

    @SuppressWarnings("unchecked")
    protected <T> List<T> getList(int number) {
        Object value = fields.get(number);
        // Returns the stored list itself. In a built or parsed message, MAKE_IMMUTABLE has frozen
        // it, so callers cannot change it.
        return value == null ? Collections.<T>emptyList() : (List<T>) value;
    }

    @SuppressWarnings("unchecked")
    protected <T extends MessageLite> T getMessage(int number) {
        Object value = fields.get(number);
        // An absent message field yields that type's default instance from messageDefault, never
        // null. T comes from the caller's return type, so a wrong number fails with
        // ClassCastException at the caller.
        return (T) (value == null ? messageDefault(number) : value);
    }

    private char type(int number) {
        // Maps a field number to its type character; for example LocationRequest's "lbiDb" gives
        // 'D' for 4. Zero, negative and too-large numbers give ' '.
        return number >= 1 && number <= types.length() ? types.charAt(number - 1) : ' ';
    }

    @SuppressWarnings("unchecked")
    private void add(int number, Object value) {
        // A list starts as the shared empty ProtobufList, which cannot be changed, and
        // makeImmutable may have frozen an existing list. Either kind is replaced by a mutable
        // copy before the append, and that copy is stored back under the number.
        Internal.ProtobufList<Object> list = (Internal.ProtobufList<Object>) fields.get(number);
        if (list == null) {
            list = emptyProtobufList();
        }
        if (!list.isModifiable()) {
            list = mutableCopy(list);
        }
        list.add(value);
        fields.put(number, list);
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Repeated values are written unpacked, one tag per element; readField accepts both this
        // form and the packed form.
        for (Map.Entry<Integer, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof List) {
                for (Object value : (List<?>) field.getValue()) {
                    write(output, field.getKey(), value);
                }
            } else {
                write(output, field.getKey(), field.getValue());
            }
        }
        // Fields the parser did not recognise are written back after the known ones, so they
        // survive a parse followed by serialization.
        unknownFields.writeTo(output);
    }

    private static void write(CodedOutputStream output, int number, Object value) throws IOException {
        if (value instanceof Integer) {
            output.writeInt32(number, (Integer) value);
        } else if (value instanceof Long) {
            output.writeInt64(number, (Long) value);
        } else if (value instanceof Double) {
            output.writeDouble(number, (Double) value);
        } else if (value instanceof String) {
            output.writeString(number, (String) value);
        } else if (value instanceof ByteString) {
            output.writeBytes(number, (ByteString) value);
        } else {
            // Any other value is taken to be a nested message; a value of an unexpected type fails
            // this cast.
            output.writeMessage(number, (MessageLite) value);
        }
    }

    private static int size(int number, Object value) {
        if (value instanceof Integer) {
            return CodedOutputStream.computeInt32Size(number, (Integer) value);
        } else if (value instanceof Long) {
            return CodedOutputStream.computeInt64Size(number, (Long) value);
        } else if (value instanceof Double) {
            return CodedOutputStream.computeDoubleSize(number, (Double) value);
        } else if (value instanceof String) {
            return CodedOutputStream.computeStringSize(number, (String) value);
        } else if (value instanceof ByteString) {
            return CodedOutputStream.computeBytesSize(number, (ByteString) value);
        }
        // Must match write case for case, or getSerializedSize would disagree with the bytes
        // writeTo emits.
        return CodedOutputStream.computeMessageSize(number, (MessageLite) value);
    }

    @Override
    public int getSerializedSize() {
        // The runtime starts memoizedSerializedSize at -1; once the size is computed it is cached
        // here and reused.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        for (Map.Entry<Integer, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof List) {
                for (Object value : (List<?>) field.getValue()) {
                    size += size(field.getKey(), value);
                }
            } else {
                size += size(field.getKey(), field.getValue());
            }
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Reads one field into this message. Returns false for a number this message does not know or
     * a wire type that does not fit it, which the caller keeps as an unknown field.
     */
    private boolean readField(int tag, CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        // A tag holds the field number above three wire-type bits: tag 34 (0x22) is field 4 with
        // wire type 2, a length-delimited value.
        int number = tag >>> 3;
        int wireType = tag & 7;
        char type = type(number);
        switch (type) {
            case 'i':
            case 'l':
                // Integer types must arrive as varints (wire type 0).
                if (wireType != 0) return false;
                // The (Object) casts stop the conditional from promoting an int to long; without
                // them an 'i' field would be stored as a Long and getInt's cast would fail.
                fields.put(number, type == 'i' ? (Object) input.readInt32() : (Object) input.readInt64());
                return true;
            case 'd':
                // Doubles must arrive as 64-bit fixed values (wire type 1).
                if (wireType != 1) return false;
                fields.put(number, input.readDouble());
                return true;
            case 's':
            case 'b':
                if (wireType != 2) return false;
                // Both strings and bytes use wire type 2; the type character decides whether the
                // value is decoded as UTF-8 text or kept as raw bytes.
                fields.put(number, type == 's' ? (Object) input.readString() : (Object) input.readBytes());
                return true;
            case 'm': {
                if (wireType != 2) return false;
                // A repeated occurrence merges into the one already read, as in DeviceProto.
                MessageLite old = (MessageLite) fields.get(number);
                if (old == null) {
                    // The first occurrence is read with the parser of that field's default
                    // instance, so messageDefault must cover every 'm' number.
                    fields.put(number, input.readMessage(messageDefault(number).getParserForType(), extensionRegistry));
                } else {
                    MessageLite.Builder subBuilder = old.toBuilder();
                    input.readMessage(subBuilder, extensionRegistry);
                    fields.put(number, subBuilder.buildPartial());
                }
                return true;
            }
            case 'I':
            case 'D': {
                if (wireType == 2) {
                    // Packed form: one length, then the values back to back.
                    int limit = input.pushLimit(input.readRawVarint32());
                    while (input.getBytesUntilLimit() > 0) {
                        add(number, type == 'I' ? (Object) input.readInt32() : (Object) input.readDouble());
                    }
                    input.popLimit(limit);
                    return true;
                }
                // An unpacked element needs a varint for 'I' or a 64-bit fixed value for 'D'; each
                // one is appended through add.
                if (wireType != (type == 'I' ? 0 : 1)) return false;
                add(number, type == 'I' ? (Object) input.readInt32() : (Object) input.readDouble());
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    @SuppressWarnings({"unchecked"})
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                // A fresh empty instance, which the runtime fills by copying or parsing.
                return newInstance();
            }
            // No field is required, so every message is initialized.
            case IS_INITIALIZED: {
                // The runtime treats any non-null return as initialized, so the default instance
                // serves as that value.
                return defaultInstance();
            }
            case MAKE_IMMUTABLE: {
                // Only repeated lists need freezing; the boxed numbers, strings and ByteStrings
                // stored here cannot be changed anyway.
                for (Object value : fields.values()) {
                    if (value instanceof Internal.ProtobufList) {
                        ((Internal.ProtobufList<?>) value).makeImmutable();
                    }
                }
                return null;
            }
            case NEW_BUILDER: {
                return newBuilderInstance();
            }
            // Every number either side holds goes through the visitor method of its type. The merge
            // visitor takes the other side's value where it has one (messages merge, lists join).
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                LiteMessage<?, ?> other = (LiteMessage<?, ?>) arg1;
                // Copied into a TreeSet so numbers are visited in ascending order and the loop can
                // put into fields without changing the set it walks.
                TreeSet<Integer> numbers = new TreeSet<>(fields.keySet());
                numbers.addAll(other.fields.keySet());
                for (int number : numbers) {
                    Object mine = fields.get(number);
                    Object theirs = other.fields.get(number);
                    boolean has = mine != null;
                    boolean otherHas = theirs != null;
                    Object value;
                    switch (type(number)) {
                        case 'i':
                            value = visitor.visitInt(has, has ? (Integer) mine : 0, otherHas, otherHas ? (Integer) theirs : 0);
                            break;
                        case 'l':
                            value = visitor.visitLong(has, has ? (Long) mine : 0L, otherHas, otherHas ? (Long) theirs : 0L);
                            break;
                        case 'd':
                            value = visitor.visitDouble(has, has ? (Double) mine : 0D, otherHas, otherHas ? (Double) theirs : 0D);
                            break;
                        case 's':
                            value = visitor.visitString(has, has ? (String) mine : "", otherHas, otherHas ? (String) theirs : "");
                            break;
                        case 'b':
                            value = visitor.visitByteString(has, has ? (ByteString) mine : ByteString.EMPTY, otherHas,
                                    otherHas ? (ByteString) theirs : ByteString.EMPTY);
                            break;
                        case 'm':
                            value = visitor.visitMessage((MessageLite) mine, (MessageLite) theirs);
                            break;
                        default:
                            value = visitor.visitList(
                                    has ? (Internal.ProtobufList<Object>) mine : GeneratedMessageLite.<Object>emptyProtobufList(),
                                    otherHas ? (Internal.ProtobufList<Object>) theirs : GeneratedMessageLite.<Object>emptyProtobufList());
                            break;
                    }
                    // Whatever the visitor returns replaces this side's entry for the number.
                    fields.put(number, value);
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                try {
                    // readTag returns 0 at the end of input, which ends the loop. A tag that
                    // parseUnknownField declines, such as an end-group tag, also stops it.
                    for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                        if (!readField(tag, input, extensionRegistry) && !parseUnknownField(tag, input)) {
                            break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // dynamicMethod cannot throw checked exceptions, so parse errors are wrapped
                    // in RuntimeException with the partly filled message attached; the runtime's
                    // parse methods unwrap a cause of this kind.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                return defaultInstance();
            }
            case GET_DEFAULT_INSTANCE: {
                return defaultInstance();
            }
            case GET_PARSER: {
                synchronized (PARSERS) {
                    // Keyed by getClass(), so each message type gets its own parser although all
                    // types share one map.
                    Parser<?> parser = PARSERS.get(getClass());
                    if (parser == null) {
                        parser = new DefaultInstanceBasedParser<M>(defaultInstance());
                        PARSERS.put(getClass(), parser);
                    }
                    return parser;
                }
            }
        }
        // Reached for any method constant not handled above.
        throw new UnsupportedOperationException();
    }

    /**
     * Fields by number, e.g. {@code HeartbeatRequest{1=1350, 2=1340}}; nested messages print the
     * same way.
     */
    @Override
    public String toString() {
        // Relies on TreeMap's toString, so fields print in number order and absent fields are left
        // out.
        return getClass().getSimpleName() + fields;
    }

    abstract static class LiteBuilder<M extends LiteMessage<M, B>, B extends LiteBuilder<M, B>>
            extends GeneratedMessageLite.Builder<M, B> {

        protected LiteBuilder(M defaultInstance) {
            super(defaultInstance);
        }

        /**
         * Like generated setters, null is rejected.
         */
        @SuppressWarnings("unchecked")
        protected B set(int number, Object value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // copyOnWrite runs first, so a message already returned by build() is not changed; the
            // put then goes into the builder's own copy.
            copyOnWrite();
            ((LiteMessage<?, ?>) instance).fields.put(number, value);
            return (B) this;
        }

        protected B set(int number, GeneratedMessageLite.Builder<?, ?> builderForValue) {
            // The sub-builder is built at this call, so later changes to that builder do not reach
            // this message.
            return set(number, builderForValue.build());
        }

        @SuppressWarnings("unchecked")
        protected B add(int number, Object value) {
            // The same null rule applies to each element of a repeated field.
            if (value == null) {
                throw new NullPointerException();
            }
            copyOnWrite();
            ((LiteMessage<?, ?>) instance).add(number, value);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        protected B addAll(int number, Iterable<?> values) {
            // Every element is checked before any is added, so a null anywhere leaves the builder
            // unchanged. The iterable is walked twice, so it must yield the same values both
            // times.
            for (Object value : values) {
                if (value == null) {
                    throw new NullPointerException();
                }
            }
            copyOnWrite();
            for (Object value : values) {
                ((LiteMessage<?, ?>) instance).add(number, value);
            }
            return (B) this;
        }
    }
}
