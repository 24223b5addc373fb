/*
 * One policy entry from the server: name, value and message.
 */
package com.fensario.iport.config;

/**
 * 服务器下发策略MAP
 */
public class PolicyMapInfo {
	public String key_name; 
	public String key_value;
	public String key_message;
}
