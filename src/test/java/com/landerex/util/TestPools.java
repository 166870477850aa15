/*
 * Sets up the database pools the tests share, only on the first call that gets through every step.
 */
package com.landerex.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.logicalcobwebs.proxool.configuration.PropertyConfigurator;

/** Defines the Proxool pools of the tests once, with IdManager's table in PIM and ofUser in Openfire. */
public class TestPools {
	/**
	 * Guarded by the synchronized define, so test classes in one run share a single setup.
	 */
	private static boolean defined = false;

	public static synchronized void define() throws Exception {
		if (defined) {
			return;
		}
		Properties props = new Properties();
		try (InputStream in = TestPools.class.getResourceAsStream("/test-pools.properties")) {
			props.load(in);
		}
		PropertyConfigurator.configure(props);
		try (InputStream in = TestPools.class.getResourceAsStream("/id.sql")) {
			// The whole id.sql script goes to the pim pool as one update.
			DB.update(new String(in.readAllBytes(), StandardCharsets.UTF_8), null);
		}
		DB.updateOpenfire("CREATE TABLE ofUser (username VARCHAR(64) PRIMARY KEY, plainPassword VARCHAR(32))", null);
		// Set last, so a call that fails partway leaves it false.
		defined = true;
	}
}
