/*
 * Stand-in for Minecraft's packet codec, part of the stand-in host in stubs/; not the project's
 * code. Composite codecs write and read their fields in order through the stand-in buffer.
 */
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** A codec that writes the value itself into the buffer. */
    @SuppressWarnings("unchecked")
    static <V> class_9139<class_9129, V> direct() {
        return new class_9139<>() {
            @Override
            public V decode(class_9129 buf) {
                return (V) buf.read();
            }

            @Override
            public void encode(class_9129 buf, V value) {
                buf.write(value);
            }
        };
    }

    default <O> class_9139<O, V> method_56439(Function<? super O, ? extends B> bufMapper) {
        class_9139<B, V> self = this;
        return new class_9139<>() {
            @Override
            public V decode(O buf) {
                return self.decode(bufMapper.apply(buf));
            }

            @Override
            public void encode(O buf, V value) {
                self.encode(bufMapper.apply(buf), value);
            }
        };
    }

    static <B, V> class_9139<B, V> method_56431(V value) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return value;
            }

            // The encode method ignores the value it is given and writes nothing, without checking
            // it. Minecraft's unit codec also writes nothing, but it throws an
            // IllegalStateException when the value differs from the fixed one.
            @Override
            public void encode(B buf, V ignored) {
            }
        };
    }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> codec1, Function<C, T1> getter1,
                                                  Function<T1, C> factory) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                return factory.apply(codec1.decode(buf));
            }

            @Override
            public void encode(B buf, C value) {
                codec1.encode(buf, getter1.apply(value));
            }
        };
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> codec1, Function<C, T1> getter1,
                                                      class_9139<? super B, T2> codec2, Function<C, T2> getter2,
                                                      BiFunction<T1, T2, C> factory) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                T1 first = codec1.decode(buf);
                return factory.apply(first, codec2.decode(buf));
            }

            @Override
            public void encode(B buf, C value) {
                codec1.encode(buf, getter1.apply(value));
                codec2.encode(buf, getter2.apply(value));
            }
        };
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> codec1, Function<C, T1> getter1,
                                                          class_9139<? super B, T2> codec2, Function<C, T2> getter2,
                                                          class_9139<? super B, T3> codec3, Function<C, T3> getter3,
                                                          Function3<T1, T2, T3, C> factory) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                T1 first = codec1.decode(buf);
                T2 second = codec2.decode(buf);
                return factory.apply(first, second, codec3.decode(buf));
            }

            @Override
            public void encode(B buf, C value) {
                codec1.encode(buf, getter1.apply(value));
                codec2.encode(buf, getter2.apply(value));
                codec3.encode(buf, getter3.apply(value));
            }
        };
    }

    @FunctionalInterface
    interface Function3<A, B, C, R> {
        R apply(A first, B second, C third);
    }
}
