/*
 * Checks PatchsConfigYAML, which takes the app version and a YAML text holding one document per
 * version. Each document's items map patch versions to url, size and md5. The tests ask for the
 * highest patch version and for the patches above a given one, and the second test shows that
 * versions compare segment by segment.
 */
package com.prirotor.shenmo.ios;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The patch selection rule that the version check rests on (the launch tests run it through MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class PatchsConfigYAMLTest {

	/**
	 * Two documents split by "---": version 1.0 lists patches 1.1 and 1.2, and version 2.0 has
	 * "items: none".
	 */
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
		// App version 1.0 selects the first document, so the 2.0 document plays no part and the
		// max is 1.2.
		yaml.initFromAppVersionAndConfigString("1.0", LIST);
		assertEquals("1.2", yaml.getMaxPatchVersion());
		ArrayList<PatchObject> patchs = yaml.getPatchsFromVersion("1.1");
		assertEquals(1, patchs.size());
		assertEquals("http://127.0.0.1/p2.zip", patchs.get(0).getUrlString());
		// Asking from the highest version itself gives an empty list.
		assertEquals(0, yaml.getPatchsFromVersion("1.2").size());
	}

	@Test
	public void ordersVersionsSegmentBySegment() {
		// "11.0" is not "1.10", and 1.10.10 lies between 1.10.9 and 1.11
		PatchsConfigYAML yaml = new PatchsConfigYAML();
		// The 11.0 document comes first, yet app version 1.10 must still select the 1.10 document.
		yaml.initFromAppVersionAndConfigString("1.10", "version: '11.0'\nitems: none\n---\nversion: '1.10'\nitems:\n"
				+ "  - '1.10.9': [ {url: 'http://127.0.0.1/p9.zip', size: 9, md5: a} ]\n"
				+ "  - '1.10.10': [ {url: 'http://127.0.0.1/p10.zip', size: 10, md5: b} ]\n");
		assertEquals("1.10.10", yaml.getMaxPatchVersion());
		ArrayList<PatchObject> patchs = yaml.getPatchsFromVersion("1.10.9");
		assertEquals(1, patchs.size());
		assertEquals("http://127.0.0.1/p10.zip", patchs.get(0).getUrlString());
		// 1.11 lies above 1.10.10, so no patch is left.
		assertEquals(0, yaml.getPatchsFromVersion("1.11").size());
	}
}
