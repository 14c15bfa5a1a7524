/*
 * Runs the consolidation jobs against the shared host in method-name order. j10 creates the
 * variations that j11 and j12 read, and j13 deletes the stores the earlier tests filled. j17 works
 * on its own and puts back the setting it changes. writeProject writes project "groups" and its
 * CSV once, and sets merge flags on the static columns list, which every test then passes to the
 * jobs. tagGroups reads the stored groups back and picks a best-of-breed record for each, so tests
 * can save tags and train on them.
 */
package com.pb.spectrum.smartdq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.component.api.index.elasticsearch.Client;
import com.pb.spectrum.smartdq.TestHost;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroupTagged;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationInitializationConfig;
import com.pb.spectrum.smartdq.consolidation.store.ConsolidationStoreIndexConfig;
import com.pb.spectrum.smartdq.matching.common.ProjectState;
import com.pb.spectrum.smartdq.matching.common.ProjectType;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.FileSourceConfiguration;
import com.pb.spectrum.smartdq.matching.config.persistence.ProjectEntityManager;

/**
 * The consolidation jobs J10 to J12, deleting their stores (J9), and the consolidation settings on
 * JMX (J17), through the started module.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConsolidationJobsTest {
	static final String PROJECT = "groups";
	/**
	 * 15 rows in collections 1 to 5, of sizes 3, 3, 2, 4 and 3. The names vary inside each
	 * collection, while AGE is the same for every row of a collection.
	 */
	static final String GROUPS = "CollectionNumber,NAME,AGE\n" + String.join("\n",
			"1,John Smith,31", "1,J Smith,31", "1,John Smith,31", "2,Mary Jones,45", "2,M Jones,45", "2,Mary Jones,45",
			"3,Peter Parker,22", "3,P Parker,22", "4,Linda Brown,51", "4,L Brown,51", "4,Linda Brown,51", "4,Linda B,51",
			"5,Carlos Diaz,38", "5,C Diaz,38", "5,C Diaz,38") + "\n";
	static FileSourceConfiguration source;
	/**
	 * The indexes are 0 for CollectionNumber, 1 for NAME and 2 for AGE. writeProject and j10 rely
	 * on this order.
	 */
	static List<MatchingColumnDetails> columns = TestHost.columns("CollectionNumber", "Text", "NAME", "FirstName", "AGE", "Number");

	@BeforeClass
	public static void writeProject() throws Exception {
		source = Jobs.fileSource("groups.csv", GROUPS);
		// The project file is written with an empty column list, and the columns are passed to
		// each job call instead.
		Jobs.project(PROJECT, ProjectType.Consolidation, source, new ArrayList<>());
		// NAME and AGE are marked as the merge columns.
		columns.get(1).getColumnConfiguration().setMerge(true);
		columns.get(2).getColumnConfiguration().setMerge(true);
	}

	/**
	 * Each group tagged with its longest name as best of breed.
	 */
	static List<ConsolidationGroupTagged> tagGroups() throws Exception {
		List<ConsolidationGroupTagged> taggedGroups = new ArrayList<>();
		// Rebuilds each group from its stored records alone, so a best-of-breed record saved
		// earlier is not carried into the result.
		for (ConsolidationGroup group : Jobs.offline().getConsolidationVariations(PROJECT)) {
			ConsolidationGroupTagged taggedGroup = new ConsolidationGroupTagged();
			taggedGroup.setCollectionNumber(group.getCollectionNumber());
			taggedGroup.setRecords(new ArrayList<>());
			for (DataMap record : group.getRecords()) {
				Map<String, String> values = new HashMap<>();
				// String.valueOf turns a null value into the text "null", so every value is a
				// string.
				record.forEach((field, value) -> values.put(field, String.valueOf(value)));
				taggedGroup.getRecords().add(values);
				// Only a strictly longer NAME replaces the current best, so ties keep the first.
				// In group 1 ("John Smith", "J Smith", "John Smith"), the first "John Smith" (10
				// characters) stays.
				if (taggedGroup.getBestOfBreedRecord() == null || values.get("NAME").length() > taggedGroup.getBestOfBreedRecord().get("NAME").length()) {
					// Stored as a copy, so changing the best record later (as j11 does) leaves the
					// matching record in the list unchanged.
					taggedGroup.setBestOfBreedRecord(new HashMap<>(values));
				}
			}
			taggedGroups.add(taggedGroup);
		}
		return taggedGroups;
	}

	@Test
	public void j10VariationsAreGroupedByCollection() throws Exception {
		// A locale whose decimal separator is a comma.
		Locale locale = Locale.getDefault();
		// The default locale applies to the whole JVM. completes waits for the job to end inside
		// the try, and finally restores the locale even if the job fails.
		Locale.setDefault(Locale.GERMANY);
		try {
			Jobs.completes(Jobs.offline().createConsolidationVariations(PROJECT, source, columns));
		} finally {
			Locale.setDefault(locale);
		}

		List<ConsolidationGroup> groups = Jobs.offline().getConsolidationVariations(PROJECT);
		assertFalse(groups.isEmpty());
		// The first group is expected to be collection 1, with its records in file order.
		assertEquals(List.of("John Smith", "J Smith", "John Smith"), groups.get(0).getRecords().stream().map(record -> record.get("NAME")).toList());
		assertEquals(ProjectState.Consolidation_VariationComplete, Jobs.config().getSDQProjectEntity(PROJECT).getProjectState());
		// Index 2 is AGE. It is expected to be marked numeric even though the job ran under a
		// comma-decimal locale.
		assertTrue(Jobs.config().getColumnConfiguration(PROJECT).get(2).isNumeric());
	}

	@Test
	public void j11SavedTagsReplaceTheBestOfBreedRecords() throws Exception {
		List<ConsolidationGroupTagged> taggedGroups = tagGroups();
		// The new name appears in no record of group 1, so finding it afterwards shows the saved
		// tag was stored.
		taggedGroups.get(0).getBestOfBreedRecord().put("NAME", "Johnathan Smith");

		// Tags for the first group alone leave the others as they are.
		Jobs.offline().saveConsolidationTaggedData(PROJECT, taggedGroups.subList(0, 1));

		// Group 1 is expected to still come first and to carry the saved best record.
		assertEquals("Johnathan Smith", Jobs.offline().getConsolidationVariations(PROJECT).get(0).getBestOfBreedRecord().get("NAME"));
	}

	@Test
	public void j12TrainingLearnsARuleForTheMergeColumnAndSkipsAnUnlearnableOne() throws Exception {
		// tagGroups picks each best again from the records, so group 1's best here is "John
		// Smith", not the name saved in j11.
		Jobs.completes(Jobs.offline().trainConsolidationModel(PROJECT, columns, tagGroups()));

		String rule = Jobs.config().getSDQProjectEntity(PROJECT).getConsolidationRule();
		// The rule is stored as JSON text and checked by substring. The rule is the failure
		// message, so a failing run shows it.
		assertTrue(rule, rule.contains("\"buildToField\":\"NAME\""));
		// Every record's age equals its group's best, so there is nothing to learn for AGE.
		assertFalse(rule, rule.contains("\"buildToField\":\"AGE\""));
	}

	@Test
	public void j13DeletingConsolidationStoresDropsTheirIndexes() throws Exception {
		Jobs.offline().deleteProjectStores(PROJECT, ProjectType.Consolidation);

		Client client = TestHost.bean("Client", Client.class);
		// Every index operation except CONSOLIDATION and CONSOLIDATION_VARIATIONS_TAGGED must be
		// gone after the delete. Those two are not checked either way.
		for (ConsolidationStoreIndexConfig.IndexOperation operation : ConsolidationStoreIndexConfig.IndexOperation.values()) {
			if (operation != ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION && operation != ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_VARIATIONS_TAGGED) {
				assertFalse(operation.name(), client.indexExists(ConsolidationStoreIndexConfig.getIndexName(PROJECT, operation.name())));
			}
		}
	}

	@Test
	public void j17SettingsOnJmxAreCheckedAndSurviveARestart() throws Exception {
		MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
		ObjectName configuration = new ObjectName("com.pb.spectrum.smartdq.consolidation.common:manager=ConsolidationInitializationConfig");
		// A true ratio of 1.0 is expected to be refused, and the refusal reaches the caller as a
		// JMException.
		assertThrows(JMException.class, () -> mBeanServer.invoke(configuration, "setTrueRatio", new Object[] { 1.0 }, new String[] { "double" }));

		// Sets 7 through the MBean, then sets the static field back to 10 and builds a new config
		// to act as a restart. initialize is expected to bring 7 back, so it must read the value
		// from somewhere other than the field.
		mBeanServer.invoke(configuration, "setMaxCollectionSize", new Object[] { 7 }, new String[] { "int" });
		try {
			ConsolidationInitializationConfig.maxCollectionSize = 10;
			ConsolidationInitializationConfig restarted = new ConsolidationInitializationConfig();
			restarted.setProjectEntityManager(TestHost.bean("SmartDQ.ProjectEntityManager", ProjectEntityManager.class));
			restarted.initialize();

			assertEquals(7, ConsolidationInitializationConfig.maxCollectionSize);
		} finally {
			// Resets the value through the MBean, not just the field, so the stored setting goes
			// back to 10 even when the assertion fails.
			mBeanServer.invoke(configuration, "setMaxCollectionSize", new Object[] { 10 }, new String[] { "int" });
		}
	}
}
