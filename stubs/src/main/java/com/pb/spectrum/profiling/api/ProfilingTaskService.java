package com.pb.spectrum.profiling.api;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataSourceFactory;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.iosdk.datasource.DataSourceReader;
import com.pb.spectrum.iosdk.datasource.DataSourceReaderConfiguration;
import com.pb.spectrum.iosdk.datasource.DataSourceReaderFactory;
import com.pb.spectrum.iosdk.datasource.Field;

/**
 * Plain stand-in for the host's profiling service. Each submitted task runs on its own thread: it
 * reads the first table of the task's file or connection, gives each column the share of its
 * values of each simple semantic type (Empty, Number, Date, Email, Text), and dispatches a
 * ProfilingTaskEvent with the run id and the analysis table, column, "SemanticType", type, share.
 */
public class ProfilingTaskService {
	private static final Log LOG = LogFactory.getLog(ProfilingTaskService.class);
	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}|\\d{1,2}[/.-]\\d{1,2}[/.-]\\d{2,4}");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private final AtomicLong runIds = new AtomicLong();
	private final ExecutorService executorService = Executors.newCachedThreadPool();
	private ProductEventManager productEventManager;
	private DataSourceReaderFactory dataSourceReaderFactory;
	private DataSourceFactory dataSourceFactory;

	public void setProductEventManager(ProductEventManager productEventManager) {
		this.productEventManager = productEventManager;
	}

	public void setDataSourceReaderFactory(DataSourceReaderFactory dataSourceReaderFactory) {
		this.dataSourceReaderFactory = dataSourceReaderFactory;
	}

	public void setDataSourceFactory(DataSourceFactory dataSourceFactory) {
		this.dataSourceFactory = dataSourceFactory;
	}

	/**
	 * Returns the run id at once; the event follows when the run ends.
	 */
	public long submit(ProfilingTask profilingTask) {
		long runId = runIds.incrementAndGet();
		executorService.submit(() -> {
			try {
				Table table = profilingTask.getSourceConfig().getTables().get(0);
				Map<String, Map<String, Map<String, Float>>> columns = new LinkedHashMap<>();
				List<Map<String, Object>> records = read(profilingTask.getSourceConfig(), table);
				for (String column : table.getColumns()) {
					Map<String, Float> shares = new LinkedHashMap<>();
					records.stream().collect(Collectors.groupingBy(record -> semanticType(record.get(column)), LinkedHashMap::new, Collectors.counting()))
							.forEach((type, count) -> shares.put(type, (float) count / records.size()));
					columns.put(column, Map.of("SemanticType", shares));
				}
				productEventManager.dispatchSynch(new ProfilingTaskEvent(runId, Map.of(table.getName(), columns)));
			} catch (Exception e) {
				LOG.error("Profiling run " + runId + " failed", e);
			}
		});
		return runId;
	}

	private List<Map<String, Object>> read(SourceConfig sourceConfig, Table table) throws Exception {
		List<Map<String, Object>> records = new ArrayList<>();
		Map<String, String> options = table.getTableProperties() == null ? new HashMap<>() : table.getTableProperties();
		if (sourceConfig instanceof FileSourceConfig) {
			DataSourceReaderConfiguration configuration = new DataSourceReaderConfiguration();
			configuration.setFile(((FileSourceConfig) sourceConfig).getDataSource());
			configuration.setFields(table.getColumns().stream().map(Field::new).collect(Collectors.toList()));
			configuration.setDelimiter(options.getOrDefault("delimiter", ",").charAt(0));
			configuration.setHeader(Boolean.parseBoolean(options.getOrDefault("header", "true")));
			DataSourceReader reader = dataSourceReaderFactory.create(configuration, null);
			reader.init();
			for (DataMap record = reader.read(); record != null; record = reader.read()) {
				records.add(record);
			}
			reader.close();
			return records;
		}
		String connectionName = ((ConnectionSourceConfig) sourceConfig).getDataSourceInfo().getName();
		try (Connection connection = dataSourceFactory.createDataSource(connectionName, null).getConnection();
				Statement statement = connection.createStatement()) {
			String quote = connection.getMetaData().getIdentifierQuoteString();
			String schema = options.get("SCHEMA") == null ? "" : quote + options.get("SCHEMA") + quote + ".";
			String columns = table.getColumns().stream().map(column -> quote + column + quote).collect(Collectors.joining(", "));
			try (ResultSet resultSet = statement.executeQuery("SELECT " + columns + " FROM " + schema + quote + table.getName() + quote)) {
				while (resultSet.next()) {
					Map<String, Object> record = new HashMap<>();
					for (String column : table.getColumns()) {
						record.put(column, resultSet.getString(column));
					}
					records.add(record);
				}
			}
		}
		return records;
	}

	private static String semanticType(Object value) {
		String text = value == null ? "" : value.toString().trim();
		if (StringUtils.isEmpty(text)) {
			return "Empty";
		}
		if (NumberUtils.isCreatable(text)) {
			return "Number";
		}
		if (DATE.matcher(text).matches()) {
			return "Date";
		}
		return EMAIL.matcher(text).matches() ? "Email" : "Text";
	}
}
