package com.torrotro.xltype.serialization.util;

import com.torrotro.deployit.plugin.api.services.Repository;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.xltype.serialization.CiReference;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ReferenceUtils {

    /**
     * Resolves CI references
     *
     * @param references          CI references to be resolved
     * @param ciMap               CI map to get CIs from
     * @param repository          Repository to read or check existence of the CIs that are not in {@code ciMap}
     * @param skipNotExistingCis  If true, references to CIs that are not in the {@code ciMap} and do not exist in repository will not be resolved
     */
    public static void resolveReferences(List<CiReference> references, Map<String, ConfigurationItem> ciMap,
                                         Repository repository, Boolean skipNotExistingCis) {

        // Each id is looked up in ciMap first and only then in the repository. The resolved list
        // replaces the reference's targets in the same order as getIds.
        references.forEach(reference -> {
            List<ConfigurationItem> resolvedCIs = reference.getIds().stream().map(id -> {
                ConfigurationItem fromContext = ciMap.get(id);
                if (fromContext != null) {
                    return fromContext;
                } else if (skipNotExistingCis && !repository.exists(id)) {
                    return null;
                } else {
                    return repository.read(id);
                }
            }).collect(Collectors.toList());

            reference.set(resolvedCIs);
        });
    }

    /**
     * Resolves CI references
     *
     * @param references CI references to be resolved
     * @param ciMap      CI map to get CIs from
     * @param repository Repository to read or check existence of the CIs that are not in {@code ciMap}
     */
    public static void resolveReferences(List<CiReference> references, Map<String, ConfigurationItem> ciMap,
                                         Repository repository) {

        // Never skips: every id missing from ciMap is read from the repository.
        resolveReferences(references, ciMap, repository, false);
    }
}
