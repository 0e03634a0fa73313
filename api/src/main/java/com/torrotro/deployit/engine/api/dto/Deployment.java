/*
 * Mutable holder for one deployment that the JSON converter writes and reads. It holds the
 * deployed application and its deployeds as full CIs, the deployables and containers as typed ids,
 * and the required deployments as further Deployment objects, so deployments form a tree. The
 * placeholder set only grows, through addResolvedPlaceholders.
 */
package com.torrotro.deployit.engine.api.dto;

import com.torrotro.deployit.plugin.api.deployment.ResolvedPlaceholder;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A deployment of an application: the deployed application, its deployeds, the deployables and
 * containers they come from and go to, and the deployments it requires.
 */
public class Deployment {

    public enum DeploymentType {
        INITIAL, UPDATE, UNDEPLOYMENT
    }

    private String id;
    private DeploymentType deploymentType;
    private int deploymentGroupIndex;
    private ConfigurationItem deployedApplication;
    /**
     * The list fields start empty rather than null, and the getters hand out the live lists, so
     * callers can add to them directly; a setter replaces the list, and one made by List.of, as
     * Example passes, then refuses additions.
     */
    private List<ConfigurationItem> deployeds = new ArrayList<>();
    private List<ConfigurationItemId> deployables = new ArrayList<>();
    private List<ConfigurationItemId> containers = new ArrayList<>();
    /**
     * Each entry is a whole Deployment with its own required deployments.
     */
    private List<Deployment> requiredDeployments = new ArrayList<>();
    /**
     * The field is never reassigned; duplicates collapse because ResolvedPlaceholder is a record
     * whose equality covers all eleven components.
     */
    private final Set<ResolvedPlaceholder> resolvedPlaceholders = new HashSet<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DeploymentType getDeploymentType() {
        return deploymentType;
    }

    public void setDeploymentType(DeploymentType deploymentType) {
        this.deploymentType = deploymentType;
    }

    public int getDeploymentGroupIndex() {
        return deploymentGroupIndex;
    }

    public void setDeploymentGroupIndex(int deploymentGroupIndex) {
        this.deploymentGroupIndex = deploymentGroupIndex;
    }

    public ConfigurationItem getDeployedApplication() {
        return deployedApplication;
    }

    public void setDeployedApplication(ConfigurationItem deployedApplication) {
        this.deployedApplication = deployedApplication;
    }

    public List<ConfigurationItem> getDeployeds() {
        return deployeds;
    }

    public void setDeployeds(List<ConfigurationItem> deployeds) {
        this.deployeds = deployeds;
    }

    public List<ConfigurationItemId> getDeployables() {
        return deployables;
    }

    public void setDeployables(List<ConfigurationItemId> deployables) {
        this.deployables = deployables;
    }

    public List<ConfigurationItemId> getContainers() {
        return containers;
    }

    public void setContainers(List<ConfigurationItemId> containers) {
        this.containers = containers;
    }

    public List<Deployment> getRequiredDeployments() {
        return requiredDeployments;
    }

    public void setRequiredDeployments(List<Deployment> requiredDeployments) {
        this.requiredDeployments = requiredDeployments;
    }

    public Set<ResolvedPlaceholder> getResolvedPlaceholders() {
        return resolvedPlaceholders;
    }

    /**
     * Adds to the existing set rather than replacing it, so calls accumulate, and a placeholder
     * already present is not added twice.
     */
    public void addResolvedPlaceholders(Set<ResolvedPlaceholder> placeholders) {
        resolvedPlaceholders.addAll(placeholders);
    }
}
