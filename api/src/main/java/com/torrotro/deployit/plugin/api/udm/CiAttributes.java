/*
 * Immutable audit data for a CI, covering creator, last modifier, their times and an SCM
 * traceability id, set once through the constructor. CiJsonWriter writes each non-null value under
 * a "$"-prefixed key and skips the nulls.
 */
package com.torrotro.deployit.plugin.api.udm;

import org.joda.time.DateTime;

/**
 * Who created and last modified a CI, and when. Any of them may be null.
 */
public class CiAttributes {

    private final String createdBy;
    private final DateTime createdAt;
    private final String lastModifiedBy;
    private final DateTime lastModifiedAt;
    /**
     * Integer rather than int, so it can be null, and CiJsonWriter then leaves it out.
     */
    private final Integer scmTraceabilityDataId;

    public CiAttributes(String createdBy, DateTime createdAt, String lastModifiedBy, DateTime lastModifiedAt, Integer scmTraceabilityDataId) {
        this.createdBy = createdBy;
        this.createdAt = createdAt;
        this.lastModifiedBy = lastModifiedBy;
        this.lastModifiedAt = lastModifiedAt;
        this.scmTraceabilityDataId = scmTraceabilityDataId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public DateTime getLastModifiedAt() {
        return lastModifiedAt;
    }

    public Integer getScmTraceabilityDataId() {
        return scmTraceabilityDataId;
    }
}
