/*
 * Reads one configuration item out of a JDOM tree through an XStream JDomReader cursor, for code
 * that consumes the CiReader interface. Type, id, token and metadata come from the current element
 * itself, and each property is one child element that the caller enters with moveIntoProperty,
 * reads with one of the value getters and leaves with moveOutOfProperty. Nested CI readers and CI
 * list readers wrap the same cursor, so every child reader must put the cursor back where it found
 * it. After the properties, getValidationMessages must be called before getExternalProperties,
 * because both locate their child through the nextChild counter.
 */
package com.torrotro.xltype.serialization.jdom;

import com.thoughtworks.xstream.io.xml.JDomReader;
import com.torrotro.deployit.plugin.api.udm.CiAttributes;
import com.torrotro.deployit.plugin.api.udm.ExternalProperty;
import com.torrotro.deployit.plugin.api.udm.lookup.LookupValueKey;
import com.torrotro.deployit.plugin.api.validation.ValidationMessage;
import com.torrotro.xltype.serialization.CiListReader;
import com.torrotro.xltype.serialization.CiReader;
import com.torrotro.xltype.serialization.xstream.Converters;
import com.torrotro.xltype.serialization.xstream.DateTimeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.joda.time.DateTime;

/**
 * Reader over a JdomReader that stands on a CI element as CiXStreamWriter writes it: the element's
 * name is the type, the metadata are its attributes, and each child is a property, up to the
 * "validation-messages" and "external-properties" children that close it.
 */
public class CiJdomReader implements CiReader {
    
    /**
     * Shared cursor: every move made here or by a reader created from this one moves the same
     * position in the tree.
     */
    private JDomReader jdomReader;
    private String currentPropertyName;
    private boolean inNestedCi;
    /**
     * Index of the next child of the CI element that will be entered; it is never reset, so one
     * instance reads one CI once.
     */
    private int nextChild;

    public CiJdomReader(JDomReader jdomReader) {
        this.jdomReader = jdomReader;
    }

    @Override
    public String getType() {
        return jdomReader.getNodeName();
    }

    @Override
    public String getId() {
        return jdomReader.getAttribute("id");
    }

    @Override
    public String getToken() {
        return jdomReader.getAttribute("token");
    }

    @Override
    public CiAttributes getCiAttributes() {
        // A non-numeric value makes Integer.valueOf throw NumberFormatException; "42" gives 42 and
        // an absent attribute gives null.
        String scmTraceabilityDataId = jdomReader.getAttribute("scm-traceability-data-id");
        return new CiAttributes(jdomReader.getAttribute("created-by"), getDateTimeOrNull("created-at"),
                jdomReader.getAttribute("last-modified-by"), getDateTimeOrNull("last-modified-at"),
                scmTraceabilityDataId == null ? null : Integer.valueOf(scmTraceabilityDataId));
    }

    private DateTime getDateTimeOrNull(String attribute) {
        String value = jdomReader.getAttribute(attribute);
        return value == null ? null : new DateTimeAdapter().unmarshal(value);
    }

    @Override
    public boolean hasMoreProperties() {
        // Example: with children [host, port, validation-messages], after two properties nextChild
        // is 2, so this returns false even though children remain.
        return jdomReader.hasMoreChildren() && !isNextChild("validation-messages") && !isNextChild("external-properties");
    }

    /**
     * The reader's peekNextChild names the first child, not the next, so this reader counts the
     * children it entered.
     */
    private boolean isNextChild(String name) {
        // Only valid while the cursor stands on the CI element itself, not inside a property.
        List<?> children = ((Element) jdomReader.getCurrent()).getChildren();
        return nextChild < children.size() && name.equals(((Element) children.get(nextChild)).getName());
    }

    @Override
    public void moveIntoProperty() {
        // Counted before moving down so that nextChild always equals the number of CI children
        // entered so far.
        nextChild++;
        jdomReader.moveDown();
        currentPropertyName = jdomReader.getNodeName();
    }

    @Override
    public CiReader moveIntoNestedProperty() {
        // The nested CI is the property's one child; moveOutOfProperty leaves it too.
        jdomReader.moveDown();
        // The new reader starts with its own nextChild at 0, so it counts the nested element's
        // children independently.
        inNestedCi = true;
        return new CiJdomReader(jdomReader);
    }

    @Override
    public void moveOutOfProperty() {
        // Without this extra step up, leaving a nested property would land on the property element
        // instead of the CI element.
        if (inNestedCi) {
            jdomReader.moveUp();
            inNestedCi = false;
        }
        jdomReader.moveUp();
    }

    @Override
    public String getCurrentPropertyName() {
        return currentPropertyName;
    }

    @Override
    public String getStringValue() {
        return jdomReader.getValue();
    }

    @Override
    public List<String> getStringValues() {
        List<String> values = new ArrayList<>();
        // Each child's text is taken in document order; the child element names are ignored.
        while (jdomReader.hasMoreChildren()) {
            jdomReader.moveDown();
            values.add(jdomReader.getValue());
            jdomReader.moveUp();
        }
        return values;
    }

    @Override
    public Map<String, String> getStringMap() {
        return Converters.readMap(jdomReader);
    }

    @Override
    public boolean isCiReference() {
        // A property is a reference when it carries a ref attribute or when its leading child
        // element is named "ci".
        return jdomReader.getAttribute("ref") != null || "ci".equals(jdomReader.peekNextChild());
    }

    @Override
    public String getCiReference() {
        return jdomReader.getAttribute("ref");
    }

    @Override
    public List<String> getCiReferences() {
        List<String> references = new ArrayList<>();
        while (jdomReader.hasMoreChildren()) {
            jdomReader.moveDown();
            // Each child is expected to hold its id in a ref attribute; a child without one adds
            // null.
            references.add(getCiReference());
            jdomReader.moveUp();
        }
        return references;
    }

    /**
     * Reads the children of the current element as CIs.
     */
    @Override
    public CiListReader getCurrentCiListReader() {
        // The caller must call moveIntoCi before getCurrentCiReader and moveOutOfCi afterwards,
        // since all three act on the shared cursor.
        return new CiListReader() {
            @Override
            public boolean hasMoreCis() {
                return jdomReader.hasMoreChildren();
            }

            @Override
            public void moveIntoCi() {
                jdomReader.moveDown();
            }

            @Override
            public CiReader getCurrentCiReader() {
                return new CiJdomReader(jdomReader);
            }

            @Override
            public void moveOutOfCi() {
                jdomReader.moveUp();
            }
        };
    }

    @Override
    public List<ValidationMessage> getValidationMessages() {
        List<ValidationMessage> messages = new ArrayList<>();
        if (isNextChild("validation-messages")) {
            // Advancing the counter here lets getExternalProperties then find
            // "external-properties" as the following child.
            nextChild++;
            jdomReader.moveDown();
            while (jdomReader.hasMoreChildren()) {
                jdomReader.moveDown();
                // The message text is the element's content, while the CI id, property and level
                // come from its attributes.
                messages.add(new ValidationMessage(jdomReader.getAttribute("ci"), jdomReader.getAttribute("property"), jdomReader.getValue(), jdomReader.getAttribute("level")));
                jdomReader.moveUp();
            }
            jdomReader.moveUp();
        }
        return messages;
    }

    @Override
    public Map<String, ExternalProperty> getExternalProperties() {
        Map<String, ExternalProperty> result = new HashMap<>();
        // nextChild is not advanced here, so this only finds its child if a preceding
        // "validation-messages" child was already consumed.
        if (isNextChild("external-properties")) {
            jdomReader.moveDown();
            while (jdomReader.hasMoreChildren()) {
                jdomReader.moveDown();
                String kind = jdomReader.getAttribute("kind");
                // As in CiJsonReader, only "lookup" is understood.
                if (!"lookup".equals(kind)) {
                    // A child with no kind attribute also lands here, with 'null' shown in the
                    // message.
                    throw new IllegalArgumentException("Unknown external property kind: '" + kind + "'.");
                }
                LookupValueKey lookupValueKey = new LookupValueKey();
                lookupValueKey.setKey(jdomReader.getAttribute("key"));
                lookupValueKey.setProviderId(jdomReader.getAttribute("provider"));
                // The map key is the child element's name, taken as the property the lookup
                // belongs to.
                result.put(jdomReader.getNodeName(), lookupValueKey);
                jdomReader.moveUp();
            }
            jdomReader.moveUp();
        }
        return result;
    }
}
