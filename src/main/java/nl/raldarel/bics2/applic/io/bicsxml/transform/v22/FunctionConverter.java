/*
 * Encodes a set of address functions as a bit mask held in a BigInteger and decodes it back. MAP
 * fixes the bit of each function, from bit 0 for CAPTAIN to bit 9 for VESSEL_OWNER. For example,
 * CAPTAIN plus PASSENGER sets bits 0 and 2 and gives 5, and decoding 5 returns those two
 * functions.
 */
package nl.raldarel.bics2.applic.io.bicsxml.transform.v22;

import com.google.common.base.Converter;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.math.BigInteger;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

import nl.raldarel.bics2.common.entity.personal.EAddressFunction;

public final class FunctionConverter {
    /**
     * Keys must stay consecutive from 0, because both loops walk the indices 0 to MAP.size() - 1
     * and convert each index through this map.
     */
    private static final ImmutableBiMap<Integer, EAddressFunction> MAP = ImmutableBiMap.<Integer, EAddressFunction>builder()
            .put(0, EAddressFunction.CAPTAIN)
            .put(1, EAddressFunction.CREW)
            .put(2, EAddressFunction.PASSENGER)
            .put(3, EAddressFunction.STOWAWAY)
            .put(4, EAddressFunction.MESSAGE_SENDER)
            .put(5, EAddressFunction.MESSAGE_RECIPIENT)
            .put(6, EAddressFunction.AGENT)
            .put(7, EAddressFunction.CARGO_SENDER)
            .put(8, EAddressFunction.CARGO_RECIPIENT)
            .put(9, EAddressFunction.VESSEL_OWNER)
            .build();

    private FunctionConverter() {
    }

    private static Converter<Integer, EAddressFunction> createConverter() {
        return Maps.asConverter(MAP);
    }

    public static BigInteger toInteger(ImmutableSet<EAddressFunction> functions) {
        final BitSet bitSet = new BitSet();
        Converter<Integer, EAddressFunction> conv = createConverter();
        for (int sequenceIdx = 0; sequenceIdx < MAP.size(); sequenceIdx++) {
            bitSet.set(sequenceIdx, functions.contains(conv.convert(sequenceIdx)));
        }
        // An empty set encodes to null rather than zero; otherwise the first long word of the
        // BitSet holds all ten bits.
        return bitSet.isEmpty() ? null : BigInteger.valueOf(bitSet.toLongArray()[0]);
    }

    public static ImmutableSet<EAddressFunction> fromInteger(BigInteger encFunctions) {
        final Set<EAddressFunction> convertedFunctions = new HashSet<EAddressFunction>();
        Converter<Integer, EAddressFunction> conv = createConverter();
        for (int sequenceIdx = 0; sequenceIdx < MAP.size(); sequenceIdx++) {
            // Bits above index 9 are never tested, so they are dropped. encFunctions must not be
            // null, since testBit is called on it.
            if (encFunctions.testBit(sequenceIdx)) {
                convertedFunctions.add(conv.convert(sequenceIdx));
            }
        }
        return ImmutableSet.copyOf(convertedFunctions);
    }
}
