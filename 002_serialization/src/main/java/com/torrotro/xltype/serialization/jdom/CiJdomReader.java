package com.torrotro.xltype.serialization.jdom;

import com.thoughtworks.xstream.io.xml.JDomReader;
import com.torrotro.deployit.plugin.api.udm.CiAttributes;
import com.torrotro.deployit.plugin.api.udm.ExternalProperty;
import com.torrotro.deployit.plugin.api.validation.ValidationMessage;
import com.torrotro.xltype.serialization.CiListReader;
import com.torrotro.xltype.serialization.CiReader;

import java.util.List;
import java.util.Map;

/**
 * Reader over a JdomReader. The JdomReader is stored, but no method here reads from it. Every
 * accessor returns null or false, and the move methods do nothing. Because hasMoreProperties is
 * always false, a loop driven by it visits no properties.
 */
public class CiJdomReader implements CiReader {
    
    private JDomReader jdomReader;

    public CiJdomReader(JDomReader jdomReader) {
        this.jdomReader = jdomReader;
    }

    @Override
    public String getType() {
        return null;  
    }

    @Override
    public String getId() {
        return null;  
    }

    @Override
    public String getToken() {
        return null;  
    }

    @Override
    public CiAttributes getCiAttributes() {
        return null;  
    }

    @Override
    public boolean hasMoreProperties() {
        return false;  
    }

    @Override
    public void moveIntoProperty() {
        
    }

    @Override
    public CiReader moveIntoNestedProperty() {
        return null;  
    }

    @Override
    public void moveOutOfProperty() {
        
    }

    @Override
    public String getCurrentPropertyName() {
        return null;  
    }

    @Override
    public String getStringValue() {
        return null;  
    }

    @Override
    public List<String> getStringValues() {
        return null;  
    }

    @Override
    public Map<String, String> getStringMap() {
        return null;  
    }

    @Override
    public boolean isCiReference() {
        return false;  
    }

    @Override
    public String getCiReference() {
        return null;  
    }

    @Override
    public List<String> getCiReferences() {
        return null;  
    }

    @Override
    public CiListReader getCurrentCiListReader() {
        return null;  
    }

    @Override
    public List<ValidationMessage> getValidationMessages() {
        return null;  
    }

    @Override
    public Map<String, ExternalProperty> getExternalProperties() {
        return null;  
    }
}
