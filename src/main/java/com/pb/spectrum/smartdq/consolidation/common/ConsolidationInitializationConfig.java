/*
 * Holds consolidation tuning settings as JVM-wide static fields, exposes them through Spring JMX
 * managed operations and persists them through ProjectEntityManager. Each setter validates its
 * argument, updates the static field, then saves a snapshot of all five settings with the current
 * time. Each getter reads the stored configuration first and copies its value into the static
 * field, so a stored value overrides the in-memory one. initialize loads stored values that pass
 * range checks and writes the result back. projectEntityManager must be set before initialize or
 * any managed operation runs.
 */
package com.pb.spectrum.smartdq.consolidation.common;

import com.pb.spectrum.api.productsdk.DeployableManager;
import com.pb.spectrum.api.productsdk.DeploymentManager;
import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;
import com.pb.spectrum.smartdq.matching.config.persistence.ProjectEntityManager;

import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "com.pb.spectrum.smartdq.consolidation.common:manager=" + "ConsolidationInitializationConfig", description = "Consolidation Initiliation Config")
@DeployableManager()
public class ConsolidationInitializationConfig implements DeploymentManager{
    /**
     * These defaults stay in effect until initialize or a setter replaces them. Because they are
     * static, a change made through any instance is seen by all.
     */
    public static int maxCollectionSize = 10;
    public static boolean storeDeviations = false;
    public static boolean storeSourceData = false;
    public static double trueRatio = 0.2;
    public static int CATEGORICAL_THRESHOLD = 20;
    /**
     * Store for the persisted configuration; every managed operation and initialize dereference
     * it.
     */
    private ProjectEntityManager projectEntityManager;

    public ProjectEntityManager getProjectEntityManager() {
        return projectEntityManager;
    }

    public void setProjectEntityManager(ProjectEntityManager projectEntityManager) {
        this.projectEntityManager = projectEntityManager;
    }

    /**
     * Builds a fresh snapshot from the five static values rather than editing a stored copy. Each
     * snapshot is stamped with the current time in milliseconds.
     */
    private SmartDQConsolidationConfiguration getConsolidationConfig(){
        SmartDQConsolidationConfiguration consolidationConfig = new SmartDQConsolidationConfiguration();
        consolidationConfig.setMaxCollectionSize(maxCollectionSize);
        consolidationConfig.setStoreDeviations(storeDeviations);
        consolidationConfig.setStoreSourceData(storeSourceData);
        consolidationConfig.setTrueRatio(trueRatio);
        consolidationConfig.setCategoricalThreshold(CATEGORICAL_THRESHOLD);
        consolidationConfig.setLastModifiedAt(System.currentTimeMillis());
        return consolidationConfig;
    }

    @ManagedOperation(description = "Set Maximum Collection size for Consolidation tagging. Range >= 2 ")
    public void setMaxCollectionSize(int maxCollectionSize){
        // Values of 1 or less are rejected before anything changes: 2 is accepted, while 1 throws
        // RuntimeException.
        if(maxCollectionSize <=1 )
            throw new RuntimeException("MaxCollectionSize should be >= 2");
        ConsolidationInitializationConfig.maxCollectionSize = maxCollectionSize;
        // The whole snapshot is saved, so the stored record also carries the current values of the
        // other four settings.
        SmartDQConsolidationConfiguration consolidationConfig = getConsolidationConfig();
        this.projectEntityManager.setConsolidationConfiguration(consolidationConfig);
    }

    @ManagedOperation(description = "Get Maximum Collection size for Consolidation tagging.")
    public int getMaxCollectionSize(){
        SmartDQConsolidationConfiguration consolidationConfig =  null;
        try {
            consolidationConfig = this.projectEntityManager.getConsolidationConfig();
            // A stored size of 0 or below is ignored and the cached value is returned. A
            // ProjectConfigurationException is printed, and the cached value is returned then too.
            if(consolidationConfig != null && consolidationConfig.getMaxCollectionSize() > 0)
                maxCollectionSize = consolidationConfig.getMaxCollectionSize();
        } catch (ProjectConfigurationException e) {
            e.printStackTrace();
        }
        return maxCollectionSize;
    }

    @ManagedOperation(description = "Set flag to true for storing consolidation variation deviations for analysis.")
    public void setStoreDeviations(boolean storeDeviations){
        ConsolidationInitializationConfig.storeDeviations = storeDeviations;
        SmartDQConsolidationConfiguration consolidationConfig = getConsolidationConfig();
        this.projectEntityManager.setConsolidationConfiguration(consolidationConfig);
    }

    @ManagedOperation(description = "Get flag for storing consolidation variation deviations for analysis.")
    public boolean isStoreDeviations(){
        SmartDQConsolidationConfiguration consolidationConfig =  null;
        try {
            consolidationConfig = this.projectEntityManager.getConsolidationConfig();
            // A missing stored configuration leaves the cached flag unchanged.
            if(consolidationConfig != null)
                storeDeviations = consolidationConfig.isStoreDeviations();
        } catch (ProjectConfigurationException e) {
            e.printStackTrace();
        }
        return storeDeviations;
    }

    @ManagedOperation(description = "Set flag to true for storing consolidation source data for consolidation.")
    public void setStoreData(boolean storeData){
        // Any boolean is accepted, so there is no range to check.
        storeSourceData = storeData;
        SmartDQConsolidationConfiguration consolidationConfig = getConsolidationConfig();
        this.projectEntityManager.setConsolidationConfiguration(consolidationConfig);
    }

    @ManagedOperation(description = "Get flag for storing consolidation source data for consolidation.")
    public boolean isStoreData(){
        SmartDQConsolidationConfiguration consolidationConfig =  null;
        try {
            consolidationConfig = this.projectEntityManager.getConsolidationConfig();
            if(consolidationConfig != null)
                storeSourceData = consolidationConfig.isStoreSourceData();
        } catch (ProjectConfigurationException e) {
            e.printStackTrace();
        }
        return storeSourceData;
    }

    @ManagedOperation(description = "Set TrueRatio for Consolidation training. Range - (0,1)")
    public void setTrueRatio(double trueRatio){
        // Both bounds are exclusive: 0.2 and 0.99 pass, while 0 and 1 throw.
        if(trueRatio <=0 || trueRatio >=1)
            throw new RuntimeException("TrueRatio should be in range (0,1)");
        ConsolidationInitializationConfig.trueRatio = trueRatio;
        SmartDQConsolidationConfiguration consolidationConfig = getConsolidationConfig();
        this.projectEntityManager.setConsolidationConfiguration(consolidationConfig);
    }

    @ManagedOperation(description = "Get TrueRatio for Consolidation training.")
    public double getTrueRatio(){
        SmartDQConsolidationConfiguration consolidationConfig =  null;
        try {
            consolidationConfig = this.projectEntityManager.getConsolidationConfig();
            // Unlike initialize, this copies the stored ratio without checking its range.
            if(consolidationConfig != null)
                trueRatio = consolidationConfig.getTrueRatio();
        } catch (ProjectConfigurationException e) {
            e.printStackTrace();
        }
        return trueRatio;
    }

    @ManagedOperation(description = "Set CategoricalThreshold for Consolidation Variations. Range - [1,100]")
    public void setCategoricalThreshold(int categoricalThreshold){
        // Accepts 1 through 100 inclusive: 100 passes, while 0 and 101 throw.
        if(categoricalThreshold <=0 || categoricalThreshold > 100)
            throw new RuntimeException("CategoricalThreshold should be in range [1,100]");
        CATEGORICAL_THRESHOLD = categoricalThreshold;
        SmartDQConsolidationConfiguration consolidationConfig = getConsolidationConfig();
        this.projectEntityManager.setConsolidationConfiguration(consolidationConfig);
    }

    @ManagedOperation(description = "Get CategoricalThreshold for Consolidation Variations.")
    public int getCategoricalThreshold(){
        SmartDQConsolidationConfiguration consolidationConfig =  null;
        try {
            consolidationConfig = this.projectEntityManager.getConsolidationConfig();
            // Copies the stored threshold without the 1 to 100 check that initialize applies.
            if(consolidationConfig != null)
                CATEGORICAL_THRESHOLD = consolidationConfig.getCategoricalThreshold();
        } catch (ProjectConfigurationException e) {
            e.printStackTrace();
        }
        return CATEGORICAL_THRESHOLD;
    }


    @Override
    public boolean accepts(Object deployableEntity) {
        // Rejects every deployable entity, and the deploy and undeploy bodies are empty.
        return false;
    }

    @Override
    public void deploy(Object deployableEntity) {

    }

    @Override
    public void undeploy(Object deployableEntity) {

    }

    @Override
    public void initialize() {
        SmartDQConsolidationConfiguration consolidationConfig =  null;
        try {
            consolidationConfig = this.projectEntityManager.getConsolidationConfig();
            if(consolidationConfig != null){
                // Stored values replace the current ones only when in range: any positive
                // collection size, a ratio strictly between 0 and 1, and a threshold from 1 to
                // 100. The two flags are copied as stored. For example, a stored ratio of 1.5 is
                // ignored and 0.2 is kept.
                if(consolidationConfig.getMaxCollectionSize() > 0)
                    maxCollectionSize = consolidationConfig.getMaxCollectionSize();
                storeDeviations = consolidationConfig.isStoreDeviations();
                storeSourceData = consolidationConfig.isStoreSourceData();
                if(consolidationConfig.getTrueRatio() >0 && consolidationConfig.getTrueRatio() < 1)
                    trueRatio = consolidationConfig.getTrueRatio();
                if(consolidationConfig.getCategoricalThreshold() >0 && consolidationConfig.getCategoricalThreshold() <= 100)
                    CATEGORICAL_THRESHOLD = consolidationConfig.getCategoricalThreshold();

            }
            // Writing back after loading stores the validated values with a new timestamp,
            // replacing any out-of-range stored entries.
            this.projectEntityManager.setConsolidationConfiguration(getConsolidationConfig());
        } catch (ProjectConfigurationException e) {
            // When reading fails, the current static values are saved instead, so the store still
            // receives a full configuration.
            this.projectEntityManager.setConsolidationConfiguration(getConsolidationConfig());
        }
    }
}
