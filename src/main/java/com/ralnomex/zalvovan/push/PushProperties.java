/*
 * Holds the service code, front-end host and server host read from push_config, cached by
 * NSP2HttpConnector.
 */
package com.ralnomex.zalvovan.push;

public class PushProperties {
	public String serviceCode;
	public String frontEndHost;
	public String serverHost;

	public PushProperties(String serviceCode, String frontEndHost, String serverHost) {
		this.serviceCode = serviceCode;
		this.frontEndHost = frontEndHost;
		this.serverHost = serverHost;
	}
}
