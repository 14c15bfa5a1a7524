/*
 * Declares one remote call that returns preview rows for a named connection, table and column
 * list. The annotation registers it as a synchronous point-to-point manager on runtime nodes, so
 * the caller waits for the rows.
 */
package com.pb.spectrum.smartdq.matching.source.connection;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.smartdq.matching.source.connection.config.ConnectionPreviewConfig;

import java.sql.SQLException;
import java.util.List;

/**
 * Remote manager providing preview records from SmartDQ connections
 */
@RemoteManager(
		beanName = "SmartDQConnectionManager",
		nodeType = NodeFilter.Runtime,
		destinationType = MessageType.PointToPoint,
		async = false
)
public interface SmartDQConnectionManager
{
	List<List<String>> getPreviewRecords(ConnectionPreviewConfig connectionPreviewConfig) throws SQLException;
}
