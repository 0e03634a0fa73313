package com.torrotro.xltype.serialization;

/**
 * Reads a list of CIs, one at a time, each between moveIntoCi and moveOutOfCi.
 */
public interface CiListReader {

    boolean hasMoreCis();

    void moveIntoCi();

    /**
     * Only valid between moveIntoCi and the matching moveOutOfCi.
     */
    CiReader getCurrentCiReader();

    void moveOutOfCi();
}
