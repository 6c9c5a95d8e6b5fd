package com.prirotor.shenmo.ios;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The patch selection rule that the version check rests on (the launch tests run it through MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class PatchsConfigYAMLTest {

	private static final String LIST = "version: '1.0'\n"
			+ "items:\n"
			+ "  - '1.1': [ {url: 'http://127.0.0.1/p1.zip', size: 10, md5: a} ]\n"
			+ "  - '1.2': [ {url: 'http://127.0.0.1/p2.zip', size: 20, md5: b} ]\n"
			+ "---\n"
			+ "version: '2.0'\n"
			+ "items: none\n";

	@Test
	public void takesOnlyPatchesAboveTheCurrentVersion() {
		PatchsConfigYAML yaml = new PatchsConfigYAML();
		yaml.initFromAppVersionAndConfigString("1.0", LIST);
		assertEquals("1.2", yaml.getMaxPatchVersion());
		ArrayList<PatchObject> patchs = yaml.getPatchsFromVersion("1.1");
		assertEquals(1, patchs.size());
		assertEquals("http://127.0.0.1/p2.zip", patchs.get(0).getUrlString());
		assertEquals(0, yaml.getPatchsFromVersion("1.2").size());
	}
}
