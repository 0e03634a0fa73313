/*
 * Static helpers for XStream converters that read child elements into lists, placeholder sets and
 * string maps, and write configuration items and execution block trees. Writing runs from
 * writePhaseContainer through writePhase and writeBlockTree down to writeStepBlock and writeSteps,
 * with writeBlockBasics adding the shared attributes at each level. These methods add attributes
 * to the node the caller has already started, so they must run before that node gets any child
 * nodes. Each read helper consumes every remaining child of the current node, pairing each
 * moveDown with a moveUp so the reader ends at the level it started.
 */
package com.torrotro.xltype.serialization.xstream;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.torrotro.deployit.engine.api.execution.BlockState;
import com.torrotro.deployit.engine.api.execution.CompositeBlockState;
import com.torrotro.deployit.engine.api.execution.PhaseContainerState;
import com.torrotro.deployit.engine.api.execution.PhaseState;
import com.torrotro.deployit.engine.api.execution.StepBlockState;
import com.torrotro.deployit.engine.api.execution.StepState;
import com.torrotro.deployit.plugin.api.deployment.ResolvedPlaceholder;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Converters {
    /**
     * The message is formatted only when the check fails, so args fill its format specifiers; for
     * example checkArgument(false, "bad %s", "x") throws with message "bad x".
     */
    public static void checkArgument(boolean condition, String message, Object... args) {
        if (!condition) {
            throw new IllegalArgumentException(String.format(message, args));
        }
    }

    public static <T> List<T> readList(Object owner, Class<T> toRead, HierarchicalStreamReader reader, UnmarshallingContext context) {
        List<T> list = new ArrayList<T>();

        while (reader.hasMoreChildren()) {
            reader.moveDown();
            // Each child element is converted as toRead with owner passed as the parent object,
            // and the list keeps document order.
            final T child = (T) context.convertAnother(owner, toRead);
            list.add(child);
            reader.moveUp();
        }

        return list;
    }

    public static Set<ResolvedPlaceholder> readPlaceholders(HierarchicalStreamReader reader) {
        Set<ResolvedPlaceholder> placeholders = new HashSet<ResolvedPlaceholder>();
        while (reader.hasMoreChildren()) {
            reader.moveDown();

            // A missing boolean attribute reads as false, because Boolean.parseBoolean gives false
            // for null, while missing string attributes stay null.
            boolean encrypted = Boolean.parseBoolean(reader.getAttribute("encrypted"));
            String containerId = reader.getAttribute("containerId");
            boolean containerDeleted = Boolean.parseBoolean(reader.getAttribute("containerDeleted"));
            String dictionaryId = reader.getAttribute("dictionaryId");
            boolean dictionaryDeleted = Boolean.parseBoolean(reader.getAttribute("dictionaryDeleted"));
            String deployedAppId = reader.getAttribute("deployedAppId");
            String environmentId = reader.getAttribute("environmentId");
            boolean environmentDeleted = Boolean.parseBoolean(reader.getAttribute("environmentDeleted"));
            String versionId = reader.getAttribute("versionId");
            String key = reader.getAttribute("key");
            String value = reader.getAttribute("value");

            // Children that build equal placeholders collapse into one entry of the set, and the
            // order of children is not kept.
            placeholders.add(new ResolvedPlaceholder(encrypted, key, value, containerId, containerDeleted, deployedAppId, dictionaryId, dictionaryDeleted, environmentId, environmentDeleted, versionId));

            reader.moveUp();
        }
        return placeholders;
    }

    public static Map<String, String> readMap(HierarchicalStreamReader reader) {
        final Map<String, String> map = new HashMap<String, String>();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            // The key comes from the "key" attribute and the value from the element text; when a
            // key repeats, the later child wins.
            map.put(reader.getAttribute("key"), reader.getValue());
            reader.moveUp();
        }
        return map;
    }

    public static void writeNode(String name, String value, HierarchicalStreamWriter writer) {
        writer.startNode(name);
        // A null value still writes the element, just with no text.
        if (value != null) {
            writer.setValue(value);
        }
        writer.endNode();
    }

    public static void writeConfigurationItem(ConfigurationItem ci, HierarchicalStreamWriter writer, MarshallingContext context) {
        // The element is named after the item's type, and its content is produced by whichever
        // converter the context picks for the item.
        writer.startNode(ci.getType().toString());
        context.convertAnother(ci);
        writer.endNode();
    }

    public static void writePhaseContainer(PhaseContainerState phaseContainerState, HierarchicalStreamWriter writer, MarshallingContext context, boolean writeStepBlocks) {
        writeBlockBasics(phaseContainerState, writer);

        // Only the container node carries root="true", and each phase follows as a child "block"
        // node.
        writer.addAttribute("root", "true");

        for (PhaseState phase : phaseContainerState.getBlocks()) {
            writePhase(phase, writer, context, writeStepBlocks);
        }
    }

    public static void writePhase(PhaseState phase, HierarchicalStreamWriter writer, MarshallingContext context, boolean writeStepBlocks) {
        /*
        Each phase is written as its own "block" node, with the phase's block tree nested
        in a further "block" node, so the phase container becomes a linear list of phases.
        */
        writer.startNode("block");

        writeBlockBasics(phase, writer);

        writer.addAttribute("phase", "true");

        writer.startNode("block");
        writeBlockTree(phase.getBlock(), writer, context, writeStepBlocks);
        writer.endNode();

        writer.endNode();
    }

    public static void writeBlockTree(BlockState block, HierarchicalStreamWriter writer, MarshallingContext context, boolean writeStepBlocks) {
        // A composite writes its own attributes on the current node, then wraps each child in a
        // new "block" element and recurses, so nesting depth follows the block tree.
        if (block instanceof CompositeBlockState) {
            writeBlockBasics(block, writer);
            CompositeBlockState cbs = (CompositeBlockState) block;
            writer.addAttribute("parallel", String.valueOf(cbs.isParallel()));

            for (BlockState blockState : cbs.getBlocks()) {
                writer.startNode("block");
                writeBlockTree(blockState, writer, context, writeStepBlocks);
                writer.endNode();
            }
        } else if (writeStepBlocks && block instanceof StepBlockState) {
            writeStepBlock((StepBlockState) block, writer, context);
        } else if (block instanceof StepBlockState) {
            writeBlockBasics(block, writer);
        } else {
            throw new IllegalArgumentException("Can only write Composite or Step Blocks, got: " + block);
        }
    }

    public static void writeStepBlock(StepBlockState block, HierarchicalStreamWriter writer, MarshallingContext context) {
        writeBlockBasics(block, writer);
        writer.addAttribute("current", String.valueOf(block.getCurrentStep()));
        // Each step becomes a "step" element whose content is written by the context's converter
        // for that step.
        writeSteps(block.getSteps(), writer, context);
    }

    public static void writeSteps(List<StepState> steps, HierarchicalStreamWriter writer, MarshallingContext context) {
        for (StepState step : steps) {
            writer.startNode("step");
            context.convertAnother(step);
            writer.endNode();
        }
    }

    public static void writeBlockBasics(BlockState block, HierarchicalStreamWriter writer) {
        // A null id is written as an empty attribute.
        writer.addAttribute("id", block.getId() == null ? "" : block.getId());
        writer.addAttribute("state", block.getState().toString());
        writer.addAttribute("description", block.getDescription());
        writer.addAttribute("hasSteps", block.hasSteps().toString());

        // The attribute is left out entirely when there is no satellite connection state.
        if (block.getSatelliteConnectionState() != null) {

            writer.addAttribute("satelliteConnectionState", block.getSatelliteConnectionState().toString());
        }
    }
}
