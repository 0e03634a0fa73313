/*
 * Marshals any TaskState into XStream XML. Scalar fields become attributes, while the description
 * and dates become child nodes. These are followed by current step numbers, metadata entries and,
 * for tasks that carry steps, a steps element. The execution state is written twice, once mapped
 * to an older set of states and once as is. Unmarshalling is not implemented here and is left to
 * subclasses.
 */
package com.torrotro.xltype.serialization.xstream;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.torrotro.deployit.engine.api.execution.TaskExecutionState;
import com.torrotro.deployit.engine.api.execution.TaskState;
import com.torrotro.deployit.engine.api.execution.TaskWithSteps;

import java.util.EnumSet;
import java.util.Map;

public abstract class AbstractTaskConverter implements Converter {

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        TaskState t = (TaskState) source;

        writer.addAttribute("id", t.getId());
        writer.addAttribute("currentStep", Integer.toString(t.getCurrentStepNr()));
        writer.addAttribute("totalSteps", Integer.toString(t.getNrSteps()));
        writer.addAttribute("failures", Integer.toString(t.getFailureCount()));
        // Both state attributes share one null check, so they appear together or not at all; a
        // FAILED task writes state STOPPED and state2 FAILED.
        if (t.getState() != null) {
            writer.addAttribute("state", backwardsCompatibleState(t.getState()).name());
            writer.addAttribute("state2", t.getState().name());
        }
        writer.addAttribute("owner", t.getOwner());
        if (t.getWorkerId() != null) {
            writer.addAttribute("workerId", t.getWorkerId().toString());
        }
        Converters.writeNode("description", t.getDescription(), writer);
        if (t.getStartDate() != null) {
            Converters.writeNode("startDate", new DateTimeAdapter().marshal(t.getStartDate()), writer);
        }
        if (t.getCompletionDate() != null) {
            Converters.writeNode("completionDate", new DateTimeAdapter().marshal(t.getCompletionDate()), writer);
        }
        if (t.getScheduledDate() != null) {
            Converters.writeNode("scheduledDate", new DateTimeAdapter().marshal(t.getScheduledDate()), writer);
        }

        // The currentSteps element is always emitted, empty when the list is null, and null step
        // numbers are skipped.
        writer.startNode("currentSteps");
        if (t.getCurrentStepNrs() != null) {
            for (Integer current : t.getCurrentStepNrs()) {
                if (current != null) {
                    Converters.writeNode("current", current.toString(), writer);
                }
            }
        }
        writer.endNode();

        Map<String, String> metadata = t.getMetadata();
        writer.startNode("metadata");

        // Each metadata key is used directly as an element name, with its value as text.
        for (Map.Entry<String, String> e : metadata.entrySet()) {
            Converters.writeNode(e.getKey(), e.getValue(), writer);
        }

        writer.endNode();
        if (t instanceof TaskWithSteps) {
            writeSteps(writer, context, (TaskWithSteps) t);
        }
    }

    /**
     * Maps {@link com.torrotro.deployit.engine.api.execution.TaskState#getState()} to the backwards compatible
     * state that is written as the {@code state} attribute.
     */
    protected TaskExecutionState backwardsCompatibleState(TaskExecutionState t) {
        // Collapses newer states onto older ones: SCHEDULED becomes QUEUED; STOPPING, FAILING and
        // ABORTING become EXECUTING; ABORTED and FAILED become STOPPED. Any other state passes
        // through unchanged.
        TaskExecutionState retval = t;
        if (t == TaskExecutionState.SCHEDULED) {
            retval = TaskExecutionState.QUEUED;
        } else if (EnumSet.of(TaskExecutionState.STOPPING, TaskExecutionState.FAILING, TaskExecutionState.ABORTING).contains(t)) {
            retval = TaskExecutionState.EXECUTING;
        } else if (EnumSet.of(TaskExecutionState.ABORTED, TaskExecutionState.FAILED).contains(t)) {
            retval = TaskExecutionState.STOPPED;
        }
        return retval;
    }

    private void writeSteps(HierarchicalStreamWriter writer, MarshallingContext context, TaskWithSteps t) {
        writer.startNode("steps");
        // Converters writes the steps and receives the marshalling context for nested objects.
        Converters.writeSteps(t.getSteps(), writer, context);
        writer.endNode();
    }

    @Override
    public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
        // isAssignableFrom lets this converter handle every TaskState implementation.
        return TaskState.class.isAssignableFrom(type);
    }
}
