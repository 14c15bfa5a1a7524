package com.pb.spectrum.api.productsdk;

/**
 * Stand-in for the host's deployment manager; the host calls initialize at start.
 */
public interface DeploymentManager {
	boolean accepts(Object deployableEntity);

	void deploy(Object deployableEntity);

	void undeploy(Object deployableEntity);

	void initialize();
}
