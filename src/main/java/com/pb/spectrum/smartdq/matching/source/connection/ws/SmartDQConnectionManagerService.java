/*
 * Exposes the preview as a JSON POST at /smartdq/connection/preview and delegates it to the
 * injected SmartDQConnectionManager. Any SQLException becomes a WebApplicationException with a
 * fixed message, so the SQL error text is not passed on to the caller.
 */
package com.pb.spectrum.smartdq.matching.source.connection.ws;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.smartdq.matching.source.connection.SmartDQConnectionManager;
import com.pb.spectrum.smartdq.matching.source.connection.config.ConnectionPreviewConfig;

import java.sql.SQLException;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;

@Manager
@Path("/smartdq/connection")
@Produces(MediaType.APPLICATION_JSON)
public class SmartDQConnectionManagerService {

	private SmartDQConnectionManager smartDQConnectionManager;
	
	public void setSmartDQConnectionManager(SmartDQConnectionManager smartDQConnectionManager) {
		this.smartDQConnectionManager = smartDQConnectionManager;
	}
	
	@Path("/preview")
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	public List<List<String>> getPreviewRecords(ConnectionPreviewConfig connectionPreviewConfig){
	
		try {
			return smartDQConnectionManager.getPreviewRecords(connectionPreviewConfig);
		} catch (SQLException e) {
			// The cause is not attached, and JAX-RS gives this constructor a status of 500.
			throw new WebApplicationException("Data source exception");
		}
	}
}
