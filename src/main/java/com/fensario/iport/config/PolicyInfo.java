/*
 * Process-wide holder for the policy map rebuilt from check replies.
 */
package com.fensario.iport.config;

import java.util.HashMap;

/**
 * 服务器下发策略
 */
public class PolicyInfo {
	private static PolicyInfo mInstance = new PolicyInfo();
	
	public static PolicyInfo getInstance() {
		return mInstance;
	}
	
	public HashMap policyHashMap;
}
