/*
 * Maps a target name to the bundled XML fragments for each of three POM sections. Each getter
 * checks the name case-insensitively against the three flags and throws for anything else.
 * Otherwise it returns a fresh list, or null when that target adds nothing to the section.
 */
package com.vellelia.yigoee.ops.mvn.plugins.injection.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TargetManager {

	public static final String REVIEW_FLAG = "review";

	public static final String DEPLOY_FLAG = "deploy";

	public static final String AUTOTEST_FLAG = "autotest";

	/**
	 * This array also supplies the text of the error message that lists the valid options, such as
	 * [deploy, review, autotest].
	 */
	public static final String[] FLAG_OPTIONS = { DEPLOY_FLAG, REVIEW_FLAG, AUTOTEST_FLAG };

	/**
	 * The list is a fixed-size view over FLAG_OPTIONS. The target is lowercased before contains,
	 * so a mixed-case value such as Review passes.
	 */
	public static final List<String> OPTIONS_LIST = Arrays.asList(FLAG_OPTIONS);

	/**
	 * review yields three build plugin fragments and deploy yields one. autotest is a valid target
	 * but returns null, which callers treat as nothing to inject.
	 */
	public static List<String> getPluginResources(String target) {
		if (TargetManager.OPTIONS_LIST.contains(target.toLowerCase())) {
			List<String> result = new ArrayList<String>();
			if (TargetManager.REVIEW_FLAG.equalsIgnoreCase(target)) {
				result.add("fragment-site.xml");
				result.add("fragment-project-info-reports.xml");
				result.add("fragment-p3c-pmd.xml");
				return result;
			} else if (TargetManager.DEPLOY_FLAG.equalsIgnoreCase(target)) {
				result.add("fragment-enforcer.xml");
				return result;
			}
			return null;
		} else {
			throw new RuntimeException("target is illegal,must be in options:" + Arrays.toString(TargetManager.FLAG_OPTIONS));
		}
	}

	/**
	 * Only review contributes here, with the spotbugs reporting fragment.
	 */
	public static List<String> getReportingResources(String target) {
		if (TargetManager.OPTIONS_LIST.contains(target.toLowerCase())) {
			List<String> result = new ArrayList<String>();
			if (TargetManager.REVIEW_FLAG.equalsIgnoreCase(target)) {
				result.add("fragment-reporting-spotbugs.xml");
				return result;
			}
			return null;
		} else {
			throw new RuntimeException("target is illegal,must be in options:" + Arrays.toString(TargetManager.FLAG_OPTIONS));
		}
	}

	/**
	 * Only autotest contributes a dependency fragment; review and deploy return null.
	 */
	public static List<String> getDependenciesResources(String target) {
		if (TargetManager.OPTIONS_LIST.contains(target.toLowerCase())) {
			List<String> result = new ArrayList<String>();
			if (TargetManager.AUTOTEST_FLAG.equalsIgnoreCase(target)) {
				result.add("fragment-dependcy-testcase-aux.xml");
				return result;
			}
			return null;
		} else {
			throw new RuntimeException("target is illegal,must be in options:" + Arrays.toString(TargetManager.FLAG_OPTIONS));
		}
	}
}
