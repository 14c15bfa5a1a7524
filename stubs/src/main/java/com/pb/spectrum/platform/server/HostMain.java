package com.pb.spectrum.platform.server;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Path;

import org.apache.commons.lang3.ClassUtils;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

import com.g1.dcg.stage.DataSourceFactory;
import com.g1.dcg.stage.exceptproc.service.ExceptionProvider;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.api.index.RestClientFactory;
import com.pb.spectrum.api.productsdk.DeploymentManager;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.component.api.index.elasticsearch.Client;
import com.pb.spectrum.iosdk.datasource.DataSourceReaderFactory;
import com.pb.spectrum.profiling.api.ProfilingTaskService;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the host program, doing the host's part and no more: it builds the host beans in a
 * parent context, loads the module's context smartdq-context.xml as its child, initialises the
 * DeploymentManager beans, and serves on 127.0.0.1 (setting smartdq.http.port, default 8090) the
 * module's JAX-RS resources and /remote for its @RemoteManager interfaces. The other settings are
 * system properties read by the stand-ins and the module.
 */
public class HostMain {
	private final GenericApplicationContext hostContext = new GenericApplicationContext();
	private final ClassPathXmlApplicationContext moduleContext;
	private final HttpServer httpServer;

	public HostMain(int port) {
		if (System.getProperty("g1.server.modules.dir") == null) {
			System.setProperty("g1.server.modules.dir", new File("target/modules").getAbsolutePath());
		}
		ProductEventManager productEventManager = new ProductEventManager();
		DataSourceReaderFactory dataSourceReaderFactory = new DataSourceReaderFactory();
		DataSourceFactory dataSourceFactory = new DataSourceFactory();
		ProfilingTaskService profilingTaskService = new ProfilingTaskService();
		profilingTaskService.setProductEventManager(productEventManager);
		profilingTaskService.setDataSourceReaderFactory(dataSourceReaderFactory);
		profilingTaskService.setDataSourceFactory(dataSourceFactory);
		hostContext.registerBean("ProductEventManager", ProductEventManager.class, () -> productEventManager);
		hostContext.registerBean("DataSourceReaderFactory", DataSourceReaderFactory.class, () -> dataSourceReaderFactory);
		hostContext.registerBean("DataSourceFactory", DataSourceFactory.class, () -> dataSourceFactory);
		hostContext.registerBean("ProfilingTaskService", ProfilingTaskService.class, () -> profilingTaskService);
		hostContext.registerBean("Client", Client.class);
		hostContext.registerBean("RestClientFactory", RestClientFactory.class);
		hostContext.registerBean("ExceptionProvider", ExceptionProvider.class);
		hostContext.refresh();
		moduleContext = new ClassPathXmlApplicationContext(new String[] { "smartdq-context.xml" }, hostContext);
		moduleContext.getBeansOfType(DeploymentManager.class).values().forEach(DeploymentManager::initialize);
		ResourceConfig resourceConfig = new ResourceConfig(JacksonFeature.class);
		Map<String, RemoteResource.RemoteBean> remoteBeans = new HashMap<>();
		for (Object bean : moduleContext.getBeansOfType(Object.class, false, true).values()) {
			if (bean.getClass().isAnnotationPresent(Path.class)) {
				resourceConfig.register(bean);
			}
			for (Class<?> type : ClassUtils.getAllInterfaces(bean.getClass())) {
				RemoteManager remoteManager = type.getAnnotation(RemoteManager.class);
				if (remoteManager != null) {
					remoteBeans.put(remoteManager.beanName(), new RemoteResource.RemoteBean(type, bean));
				}
			}
		}
		resourceConfig.register(new RemoteResource(remoteBeans));
		httpServer = JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:" + port + "/"), resourceConfig);
	}

	public <T> T getBean(String name, Class<T> type) {
		return moduleContext.getBean(name, type);
	}

	public void stop() {
		httpServer.stop(0);
		moduleContext.close();
		hostContext.close();
	}

	public static void main(String[] args) {
		new HostMain(Integer.getInteger("smartdq.http.port", 8090));
		System.out.println("SmartDQ host stand-in is serving on 127.0.0.1:" + Integer.getInteger("smartdq.http.port", 8090));
	}
}
