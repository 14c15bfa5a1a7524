package com.pb.spectrum.platform.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the host's remoting of @RemoteManager interfaces: POST /remote/{beanName}/{method}
 * with a JSON array of arguments calls that method of the bean, converting each argument to its
 * parameter type, and answers the result as JSON. A failure answers 500 with the exception's class
 * and message.
 */
@Path("/remote")
public class RemoteResource {
	/**
	 * A bean and the @RemoteManager interface it is served under.
	 */
	record RemoteBean(Class<?> type, Object bean) {
	}

	private final ObjectMapper objectMapper = new ObjectMapper();
	private final Map<String, RemoteBean> remoteBeans;

	RemoteResource(Map<String, RemoteBean> remoteBeans) {
		this.remoteBeans = remoteBeans;
	}

	@POST
	@Path("{beanName}/{method}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response call(@PathParam("beanName") String beanName, @PathParam("method") String methodName, String body) throws Exception {
		RemoteBean remoteBean = remoteBeans.get(beanName);
		JsonNode arguments = objectMapper.readTree(body == null || body.isBlank() ? "[]" : body);
		if (remoteBean != null) {
			for (Method method : remoteBean.type().getMethods()) {
				if (method.getName().equals(methodName) && method.getParameterCount() == arguments.size()) {
					Object[] values = new Object[arguments.size()];
					for (int i = 0; i < values.length; i++) {
						values[i] = objectMapper.convertValue(arguments.get(i), objectMapper.constructType(method.getGenericParameterTypes()[i]));
					}
					try {
						return Response.ok(objectMapper.writeValueAsString(method.invoke(remoteBean.bean(), values))).build();
					} catch (InvocationTargetException e) {
						Throwable cause = e.getCause();
						return Response.serverError().entity(objectMapper.writeValueAsString(
								Map.of("exception", cause.getClass().getName(), "message", String.valueOf(cause.getMessage())))).build();
					}
				}
			}
		}
		return Response.status(Response.Status.NOT_FOUND).entity("{}").build();
	}
}
