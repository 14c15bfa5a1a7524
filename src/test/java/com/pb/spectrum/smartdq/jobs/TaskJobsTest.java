/*
 * Checks task-level behaviour through the shared host. Each test uses its own project name and
 * CSV, so none relies on another's results or on run order. The tests cover combined clustering
 * and variations with and without sampling, cancelling a task, tasks that end in error, deleting
 * the matching stores, and switching the clustering and variation algorithms over JMX.
 */
package com.pb.spectrum.smartdq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

import com.pb.spectrum.component.api.index.elasticsearch.Client;
import com.pb.spectrum.smartdq.TestHost;
import com.pb.spectrum.smartdq.matching.common.ProjectState;
import com.pb.spectrum.smartdq.matching.common.ProjectType;
import com.pb.spectrum.smartdq.matching.common.SmartDQTaskStatusEvent;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;
import com.pb.spectrum.smartdq.matching.common.TrainingException;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.FileSourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.training.ClusterConfiguration;
import com.pb.spectrum.smartdq.matching.sample.Sampler;
import com.pb.spectrum.smartdq.matching.store.DataStoreIndexConfig;

/**
 * J3, J8, J9 and J16 through the started module.
 */
public class TaskJobsTest {
	static List<MatchingColumnDetails> columns = TestHost.columns("NAME", "FirstName", "CITY", "City");

	@Test
	public void clustersAndVariationsWithAndWithoutSampling() throws Exception {
		FileSourceConfiguration source = Jobs.fileSource("sampled.csv", Jobs.PEOPLE);
		Jobs.project("sampled", ProjectType.Matching, source, columns);

		Jobs.completes(Jobs.offline().createClustersAndVariations("sampled", source, columns, true));
		// With sampling on, the sample is expected to hold 24 records, which is every data row of
		// PEOPLE.
		assertEquals(24, TestHost.bean("SmartDQ.Sampler", Sampler.class).getSampleData("sampled").size());
		assertFalse(Jobs.offline().getVariations("sampled", 0, 100).isEmpty());

		Jobs.offline().deleteProjectStores("sampled", ProjectType.Matching);
		// After the stores are deleted, the second run gets no source and sampling off, and it is
		// still expected to produce variations.
		Jobs.completes(Jobs.offline().createClustersAndVariations("sampled", null, columns, false));
		assertFalse(Jobs.offline().getVariations("sampled", 0, 100).isEmpty());
		assertEquals(ProjectState.Cluster_VariationComplete, Jobs.config().getSDQProjectEntity("sampled").getProjectState());
	}

	@Test
	public void cancelEndsARunningTaskAsCancelled() throws Exception {
		FileSourceConfiguration source = Jobs.fileSource("cancelled.csv", Jobs.PEOPLE);
		Jobs.project("cancelled", ProjectType.Matching, source, columns);

		String taskId = Jobs.offline().createClustersAndVariations("cancelled", source, columns, false);
		// The cancel is sent by project name right after the task is started, without waiting for
		// it to run.
		Jobs.offline().cancelProjectTasks("cancelled");

		assertEquals(TaskStatus.Cancelled, Jobs.await(taskId).getTaskStatus());
		assertEquals(ProjectState.Cluster_Variation_Cancelled, Jobs.config().getSDQProjectEntity("cancelled").getProjectState());
	}

	@Test
	public void anUnknownProjectOrNoColumnsEndInError() throws Exception {
		// Project "nocolumns" is written with columns, but training below is called with an empty
		// column list.
		Jobs.project("nocolumns", ProjectType.Matching, Jobs.fileSource("nocolumns.csv", Jobs.PEOPLE), columns);

		// No project file exists for "ghost", so the task is expected to end in Error rather than
		// throw at the call.
		assertEquals(TaskStatus.Error, Jobs.await(Jobs.offline().createClustersAndVariations("ghost", null, columns, false)).getTaskStatus());
		assertEquals(TaskStatus.Error, Jobs.await(Jobs.offline().trainModel("nocolumns", List.of(), new ArrayList<>())).getTaskStatus());
		// The failed training is also expected to set Training_Error on the project.
		assertEquals(ProjectState.Training_Error, Jobs.config().getSDQProjectEntity("nocolumns").getProjectState());
	}

	@Test(expected = TrainingException.class)
	public void statusOfAnUnknownTaskFails() throws Exception {
		// An unknown task id throws TrainingException instead of returning a status.
		Jobs.offline().getTaskStatus("no-such-task");
	}

	@Test
	public void deletingMatchingStoresDropsTheirIndexes() throws Exception {
		FileSourceConfiguration source = Jobs.fileSource("deleted.csv", Jobs.PEOPLE);
		Jobs.project("deleted", ProjectType.Matching, source, columns);
		ClusterConfiguration clusterConfiguration = new ClusterConfiguration();
		clusterConfiguration.setThresholdValue(0.3);
		Jobs.completes(Jobs.offline().createClusters("deleted", source, columns, clusterConfiguration));
		// Clustering on its own runs first, then the combined run with sampling. The three indexes
		// checked below are expected to be gone after the delete.
		Jobs.completes(Jobs.offline().createClustersAndVariations("deleted", source, columns, true));

		Jobs.offline().deleteProjectStores("deleted", ProjectType.Matching);

		Client client = TestHost.bean("Client", Client.class);
		for (DataStoreIndexConfig.IndexOperation operation : List.of(DataStoreIndexConfig.IndexOperation.CLUSTERING,
				DataStoreIndexConfig.IndexOperation.TAGGING, DataStoreIndexConfig.IndexOperation.SAMPLE)) {
			assertFalse(operation.name(), client.indexExists(DataStoreIndexConfig.getIndexName("deleted", operation.name())));
		}
	}

	@Test
	public void minhashSetOnJmxGroupsBySetSimilarityAndFindsVariations() throws Exception {
		// Three rows: a short name, a long name that starts with it, and an unrelated name.
		String csv = "NAME,CITY\nAnn Lee,Austin\nAnn Lee Boston Massachusetts,Austin\nZed Quill,Omaha\n";
		FileSourceConfiguration source = Jobs.fileSource("minhash.csv", csv);
		Jobs.project("minhash", ProjectType.Matching, source, columns);
		FileSourceConfiguration people = Jobs.fileSource("minhashpeople.csv", Jobs.PEOPLE);
		Jobs.project("minhashpeople", ProjectType.Matching, people, columns);
		ClusterConfiguration clusterConfiguration = new ClusterConfiguration();
		clusterConfiguration.setThresholdValue(0.5);
		MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
		ObjectName configuration = new ObjectName("com.pb.spectrum.smartdq.matching.clustering:manager=ClusterVariationAlgorithmConfiguration");

		Jobs.completes(Jobs.offline().createClusters("minhash", source, columns, clusterConfiguration));
		// Under the algorithms in place before the switch, two clusters are expected, with the two
		// Ann Lee rows together.
		assertEquals(2, Jobs.offline().getCluster("minhash", 0, 10).getData().size());
		// These attributes are set on one MBean for the whole host, so finally puts both back to
		// Jaccard before other tests run.
		mBeanServer.setAttribute(configuration, new Attribute("ClusteringAlgorithm", "Minhash"));
		mBeanServer.setAttribute(configuration, new Attribute("VariationAlgorithm", "Minhash"));
		try {
			Jobs.completes(Jobs.offline().createClusters("minhash", source, columns, clusterConfiguration));
			// The short and the long name share too few bigrams for MinHash at this threshold,
			// though they lie within BIRCH's radius.
			assertEquals(3, Jobs.offline().getCluster("minhash", 0, 10).getData().size());
			// Under Minhash, the combined run on the people data must still find variations.
			Jobs.completes(Jobs.offline().createClustersAndVariations("minhashpeople", people, columns, false));
			assertFalse(Jobs.offline().getVariations("minhashpeople", 0, 100).isEmpty());
		} finally {
			mBeanServer.setAttribute(configuration, new Attribute("ClusteringAlgorithm", "Jaccard"));
			mBeanServer.setAttribute(configuration, new Attribute("VariationAlgorithm", "Jaccard"));
		}
	}
}
