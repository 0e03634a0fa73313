/*
 * Implements CiWriter on an XStream HierarchicalStreamWriter, turning a sequence of start, end and
 * value calls into nested XML elements and attributes. The no-argument constructor writes
 * pretty-printed XML into its own buffer, which toString returns. The other constructors write
 * into a caller's writer and can reuse the caller's open element instead of opening one per CI. A
 * stack of flags suppresses list wrapper elements inside properties, so startProperty/endProperty
 * and startList/endList calls must nest and pair correctly.
 */
package com.torrotro.xltype.serialization.xstream;

import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.torrotro.deployit.engine.api.dto.ConfigurationItemId;
import com.torrotro.deployit.plugin.api.udm.CiAttributes;
import com.torrotro.deployit.plugin.api.udm.ExternalProperty;
import com.torrotro.deployit.plugin.api.udm.lookup.LookupValueKey;
import com.torrotro.deployit.plugin.api.validation.ValidationMessage;
import com.torrotro.xltype.serialization.CiWriter;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class CiXStreamWriter implements CiWriter {

    private final HierarchicalStreamWriter writer;
    private final boolean suppressOuterElement;
    /**
     * Only the no-argument constructor sets this, and it then holds the generated XML.
     */
    private Writer stringWriter = null;
    private final DateTimeAdapter dateTimeAdapter = new DateTimeAdapter();
    private boolean suppressListElement = false;
    /**
     * Saves the outer suppressListElement value for each open property so that endProperty can
     * restore it.
     */
    private Deque<Boolean> suppressListStack = new ArrayDeque<>();

    public CiXStreamWriter() {
        stringWriter = new StringWriter();
        this.writer = new PrettyPrintWriter(stringWriter);
        this.suppressOuterElement = false;
    }

    public CiXStreamWriter(HierarchicalStreamWriter writer) {
        this(writer, false);
    }

    /**
     * With suppressOuterElement set, startCi and endCi neither open nor close a node, so the id
     * and later attributes land on the element the caller already opened.
     */
    public CiXStreamWriter(HierarchicalStreamWriter writer, boolean suppressOuterElement) {
        this.writer = writer;
        this.suppressOuterElement = suppressOuterElement;
    }

    @Override
    public String toString() {
        if (stringWriter != null) {
            return stringWriter.toString();
        } else {
            return this.writer.toString();
        }
    }

    @Override
    public void startList() {
        // Inside a property, list items go straight under the property element; at top level,
        // startList opens a list element.
        if (suppressListElement) {
            return;
        }
        writer.startNode("list");
    }

    @Override
    public void endList() {
        if (suppressListElement) {
            return;
        }
        writer.endNode();
    }

    @Override
    public void startCi(String type, String id) {
        if (!suppressOuterElement) {
            writer.startNode(type);
        }
        // Attributes attach to the node opened last, so calls such as token and ciAttributes
        // belong between startCi and the first startProperty.
        writer.addAttribute("id", id);
    }

    @Override
    public void endCi() {
        if (suppressOuterElement) {
            return;
        }
        writer.endNode();
    }

    @Override
    public void token(String token) {
        // A null token is written as an empty attribute, so the token attribute is always present.
        writer.addAttribute("token", token != null ? token : "");
    }

    @Override
    public void ciAttributes(CiAttributes ciAttributes) {
        // Each attribute is skipped when its value is null, and dates are formatted through the
        // shared DateTimeAdapter.
        addStringAttribute("created-by", ciAttributes.getCreatedBy());
        addDateAttribute("created-at", ciAttributes.getCreatedAt());

        addStringAttribute("last-modified-by", ciAttributes.getLastModifiedBy());
        addDateAttribute("last-modified-at", ciAttributes.getLastModifiedAt());

        addIntegerAttribute("scm-traceability-data-id", ciAttributes.getScmTraceabilityDataId());
    }

    @Override
    public void ciFileAttribute(String file) {
        addStringAttribute("file", file);
    }

    private void addIntegerAttribute(String attrName, Integer attrValue) {
        if (attrValue != null) {
            writer.addAttribute(attrName, attrValue.toString());
        }
    }

    private void addStringAttribute(String attrName, String attrValue) {
        if (attrValue != null) {
            writer.addAttribute(attrName, attrValue);
        }
    }

    private void addDateAttribute(String attrName, DateTime attrValue) {
        if (attrValue != null) {
            writer.addAttribute(attrName, dateTimeAdapter.marshal(attrValue));
        }
    }

    @Override
    public void startProperty(String name) {
        writer.startNode(name);
        // Pushes the current flag before forcing it on; endProperty pops it, so an unpaired
        // endProperty fails on an empty ArrayDeque.
        suppressListStack.push(suppressListElement);
        suppressListElement = true;
    }

    @Override
    public void endProperty() {
        suppressListElement = suppressListStack.pop();
        writer.endNode();
    }

    @Override
    public void valueAsString(Object value) {
        // String.valueOf writes a null value as the text null rather than failing.
        writer.setValue(String.valueOf(value));
    }

    @Override
    public void valuesAsStrings(Collection<?> values) {
        for (Object value : values) {
            writer.startNode("value");
            valueAsString(value);
            writer.endNode();
        }
    }

    @Override
    public void mapAsStrings(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            writer.startNode("entry");
            // The key becomes an attribute through toString, and the value becomes text content.
            writer.addAttribute("key", entry.getKey().toString());
            valueAsString(entry.getValue());
            writer.endNode();
        }
    }

    @Override
    public void ciReference(String reference) {
        writer.addAttribute("ref", reference);
    }

    @Override
    public void ciReferences(Collection<String> references) {
        for (String reference : references) {
            writer.startNode("ci");
            ciReference(reference);
            writer.endNode();
        }
    }

    @Override
    public void typedCiReference(ConfigurationItemId ci) {
        writer.startNode("ci");
        writer.addAttribute("ref", ci.getId());
        // The type attribute appears only when a type is set.
        if (ci.getType() != null) {
            writer.addAttribute("type", ci.getType().toString());
        }
        writer.endNode();
    }

    @Override
    public void typedCiReferences(Collection<ConfigurationItemId> references) {
        // Unlike startList, this method writes the list element even inside a property.
        writer.startNode("list");
        for (ConfigurationItemId item : references) {
            typedCiReference(item);
        }
        writer.endNode();
    }

    @Override
    public void validationMessages(List<ValidationMessage> validations) {
        writer.startNode("validation-messages");
        for (ValidationMessage validation : validations) {
            writer.startNode("validation-message");
            writer.addAttribute("level", validation.getLevel().name());
            writer.addAttribute("ci", validation.getCiId());
            // The level and ci attributes are added unconditionally, and property only when
            // present.
            if (validation.getPropertyName() != null) {
                writer.addAttribute("property", validation.getPropertyName());
            }
            writer.setValue(validation.getMessage());
            writer.endNode();
        }
        writer.endNode();
    }

    @Override
    public void externalProperties(Map<String, ExternalProperty> externalProperties) {
        writer.startNode("external-properties");
        for (Map.Entry<String, ExternalProperty> entry : externalProperties.entrySet()) {
            writer.startNode(entry.getKey());
            ExternalProperty externalProperty = entry.getValue();
            // Only lookup keys get attributes; any other ExternalProperty yields an empty element
            // named by its key.
            if (externalProperty instanceof LookupValueKey) {
                LookupValueKey lookupValueKey = (LookupValueKey) externalProperty;
                writer.addAttribute("kind", "lookup");
                writer.addAttribute("key", lookupValueKey.getKey());
                writer.addAttribute("provider", lookupValueKey.getProviderId());
            }
            writer.endNode();
        }
        writer.endNode();
    }
}
