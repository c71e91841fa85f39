/*
 * Translates BicsXml identity-document codes to EIdDocumentType values and back, through a Guava
 * Converter over a bidirectional map: "pas" gives PASSPORT, and reverse() turns SEAMANCARD into
 * "smb". Matching is exact, so an upper-case code such as "PAS" is not mapped.
 */
package nl.raldarel.bics2.applic.io.bicsxml.transform.v22;

import com.google.common.base.Converter;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Maps;

import nl.raldarel.bics2.common.entity.file.EIdDocumentType;

public final class IdDocumentTypeConverter {
    private static final ImmutableBiMap<String, EIdDocumentType> MAP = ImmutableBiMap.<String, EIdDocumentType>builder()
            .put("pas", EIdDocumentType.PASSPORT)
            .put("idc", EIdDocumentType.EUROIDCARD)
            .put("smb", EIdDocumentType.SEAMANCARD)
            .put("dlc", EIdDocumentType.DRIVERLICENCE)
            .build();

    private IdDocumentTypeConverter() {
    }

    public static Converter<String, EIdDocumentType> create() {
        return Maps.asConverter(MAP);
    }
}
