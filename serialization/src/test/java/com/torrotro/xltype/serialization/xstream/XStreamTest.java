package com.torrotro.xltype.serialization.xstream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.torrotro.deployit.engine.api.execution.*;
import com.torrotro.deployit.plugin.api.deployment.ResolvedPlaceholder;

import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import static com.torrotro.deployit.engine.api.execution.TaskExecutionState.*;
import static org.junit.Assert.*;

public class XStreamTest {

    record Step(String description) implements StepState {
    }

    record Task(String getId, int getCurrentStepNr, int getNrSteps, int getFailureCount, TaskExecutionState getState,
                String getOwner, Integer getWorkerId, String getDescription, DateTime getStartDate, DateTime getCompletionDate,
                DateTime getScheduledDate, List<Integer> getCurrentStepNrs, Map<String, String> getMetadata,
                List<StepState> getSteps) implements TaskWithSteps {
    }

    record StepBlock(String getId, String getDescription, int getCurrentStep, List<StepState> getSteps) implements StepBlockState {
        public TaskExecutionState getState() {
            return STOPPED;
        }

        public Boolean hasSteps() {
            return true;
        }

        public String getSatelliteConnectionState() {
            return null;
        }
    }

    record Composite(String getId, boolean isParallel, List<BlockState> getBlocks) implements CompositeBlockState {
        public TaskExecutionState getState() {
            return STOPPED;
        }

        public String getDescription() {
            return "composite " + getId;
        }

        public Boolean hasSteps() {
            return false;
        }

        public String getSatelliteConnectionState() {
            return "REACHABLE";
        }
    }

    record Phase(String getId, BlockState getBlock) implements PhaseState {
        public TaskExecutionState getState() {
            return STOPPED;
        }

        public String getDescription() {
            return "phase " + getId;
        }

        public Boolean hasSteps() {
            return false;
        }

        public String getSatelliteConnectionState() {
            return null;
        }
    }

    record Container(String getId, List<PhaseState> getBlocks) implements PhaseContainerState {
        public TaskExecutionState getState() {
            return STOPPED;
        }

        public String getDescription() {
            return "container";
        }

        public Boolean hasSteps() {
            return false;
        }

        public String getSatelliteConnectionState() {
            return null;
        }
    }

    /**
     * Marshals tasks through AbstractTaskConverter and phase containers through Converters; reads
     * a list of numbers through Converters.readList.
     */
    private static XStream xstream(boolean writeStepBlocks) {
        XStream xstream = new XStream();
        xstream.alias("task", Task.class);
        xstream.alias("block", Container.class);
        xstream.alias("numbers", List.class);
        xstream.registerConverter(new AbstractTaskConverter() {
            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                throw new UnsupportedOperationException();
            }
        });
        xstream.registerConverter(new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                Converters.writePhaseContainer((PhaseContainerState) source, writer, context, writeStepBlocks);
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                return Converters.readList(null, Integer.class, reader, context);
            }

            @Override
            public boolean canConvert(Class type) {
                return PhaseContainerState.class.isAssignableFrom(type) || List.class.isAssignableFrom(type);
            }
        });
        return xstream;
    }

    private static Task task(TaskExecutionState state) {
        DateTime start = new DateTime(2026, 12, 12, 10, 0, DateTimeZone.UTC);
        return new Task("task-1", 2, 3, 1, state, "admin", 4, "Deploy app", start, start.plusHours(1), null, List.of(1, 2),
                Map.of("application", "app"), List.of(new Step("Copy files")));
    }

    @Test
    public void marshalsATaskWithItsSteps() {
        assertEquals("<task id=\"task-1\" currentStep=\"2\" totalSteps=\"3\" failures=\"1\" state=\"STOPPED\" state2=\"FAILED\" owner=\"admin\" workerId=\"4\">\n"
                + "  <description>Deploy app</description>\n"
                + "  <startDate>2026-12-12T10:00:00.000+0000</startDate>\n"
                + "  <completionDate>2026-12-12T11:00:00.000+0000</completionDate>\n"
                + "  <currentSteps>\n    <current>1</current>\n    <current>2</current>\n  </currentSteps>\n"
                + "  <metadata>\n    <application>app</application>\n  </metadata>\n"
                + "  <steps>\n    <step>\n      <description>Copy files</description>\n    </step>\n  </steps>\n"
                + "</task>", xstream(true).toXML(task(FAILED)));
        assertTrue(xstream(true).toXML(task(SCHEDULED)).contains(" state=\"QUEUED\" state2=\"SCHEDULED\" "));
    }

    @Test
    public void writesAPhaseContainerWithOrWithoutTheStepsOfItsBlocks() {
        Composite composite = new Composite("0_1_1", true, List.of(
                new StepBlock("0_1_1_1", "copy", 1, List.of(new Step("Copy files"))), new StepBlock("0_1_1_2", "start", 0, List.of())));
        Container container = new Container("0", List.of(new Phase("0_1", composite), new Phase("0_2", new StepBlock("0_2_1", "check", 0, List.of()))));

        assertEquals("<block id=\"0\" state=\"STOPPED\" description=\"container\" hasSteps=\"false\" root=\"true\">\n"
                + "  <block id=\"0_1\" state=\"STOPPED\" description=\"phase 0_1\" hasSteps=\"false\" phase=\"true\">\n"
                + "    <block id=\"0_1_1\" state=\"STOPPED\" description=\"composite 0_1_1\" hasSteps=\"false\" satelliteConnectionState=\"REACHABLE\" parallel=\"true\">\n"
                + "      <block id=\"0_1_1_1\" state=\"STOPPED\" description=\"copy\" hasSteps=\"true\" current=\"1\">\n"
                + "        <step>\n          <description>Copy files</description>\n        </step>\n      </block>\n"
                + "      <block id=\"0_1_1_2\" state=\"STOPPED\" description=\"start\" hasSteps=\"true\" current=\"0\"/>\n"
                + "    </block>\n  </block>\n"
                + "  <block id=\"0_2\" state=\"STOPPED\" description=\"phase 0_2\" hasSteps=\"false\" phase=\"true\">\n"
                + "    <block id=\"0_2_1\" state=\"STOPPED\" description=\"check\" hasSteps=\"true\" current=\"0\"/>\n"
                + "  </block>\n</block>", xstream(true).toXML(container));
        String withoutSteps = xstream(false).toXML(container);
        assertTrue(withoutSteps.contains("<block id=\"0_1_1_1\" state=\"STOPPED\" description=\"copy\" hasSteps=\"true\"/>"));
        assertFalse(withoutSteps.contains("<step>"));

        Container nestedPhase = new Container("0", List.of(new Phase("0_1", new Phase("0_1_1", composite))));
        assertThrows(IllegalArgumentException.class, () -> xstream(true).toXML(nestedPhase));
    }

    @Test
    public void readsListsMapsAndPlaceholdersInTheShapeTheyAreWritten() {
        assertEquals(List.of(1, 2), xstream(true).fromXML("<numbers><int>1</int><int>2</int></numbers>"));
        assertEquals(Map.of("a", "1", "b", "2"), Converters.readMap(reader("<map><entry key=\"a\">1</entry><entry key=\"b\">2</entry></map>")));
        String placeholder = "<placeholder encrypted=\"true\" key=\"PASSWORD\" value=\"secret\" containerId=\"Infrastructure/host\" containerDeleted=\"false\""
                + " deployedAppId=\"Environments/test/app\" dictionaryId=\"Environments/dict\" dictionaryDeleted=\"true\""
                + " environmentId=\"Environments/test\" environmentDeleted=\"false\" versionId=\"Applications/app/1.0\"/>";
        assertEquals(Set.of(new ResolvedPlaceholder(true, "PASSWORD", "secret", "Infrastructure/host", false, "Environments/test/app",
                        "Environments/dict", true, "Environments/test", false, "Applications/app/1.0")),
                Converters.readPlaceholders(reader("<placeholders>" + placeholder + placeholder + "</placeholders>")));
    }

    private static HierarchicalStreamReader reader(String xml) {
        return new DomDriver().createReader(new StringReader(xml));
    }

    @Test
    public void sanitizeReplacesOnlyWhatXmlDoesNotAllow() {
        XmlSanitizer sanitizer = new XmlSanitizer();
        assertEquals("a b c", sanitizer.sanitize("a\u0001b\uD800c"));
        String allowed = "tab\tline\r\nàccent \uD83D\uDE00 \uFFFD";
        assertEquals(allowed, sanitizer.sanitize(allowed));
    }
}
