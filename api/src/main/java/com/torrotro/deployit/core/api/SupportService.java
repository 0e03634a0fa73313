package com.torrotro.deployit.core.api;

import java.io.OutputStream;
import java.util.List;

/**
 * Support service for creating a support package.
 */
public interface SupportService {
    
    /**
     * Prepare a support zip and write it to the given stream.
     * 
     * @param out Output stream to write the resulting zip file to.
     * 
     * @param additionalDirectoriesAsStrings 
     * Extra directories that will be added to the zip.
     * 
     * @param additionalCsvFilesAsStrings Extra files that will be added to the zip.
     */
    void prepareSupportZip(OutputStream out, List<String> additionalDirectoriesAsStrings, List<String> additionalCsvFilesAsStrings);
}
