/*
 * Rewrites a Maven POM by grafting XML fragments, bundled as classpath resources, into it
 * according to a target name. execute fills in default input and output paths and checks that the
 * input exists. doExec then parses the POM, confirms its root is project, and runs three makeup
 * steps. Each step asks TargetManager for fragment names and appends them under reporting/plugins,
 * build/plugins or dependencies. The whole document is written out afterwards, by default over the
 * same pom.xml it was read from.
 */
package com.vellelia.yigoee.ops.mvn.plugins.injection;

import com.vellelia.yigoee.ops.mvn.plugins.injection.utils.TargetManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * The goal is bound to no lifecycle phase, so it runs only when inject is named explicitly, and it
 * uses target deploy unless another is given.
 */
@Mojo(name = "inject", defaultPhase = LifecyclePhase.NONE)
public class InjectionMojo extends AbstractMojo {
	// 目标 pom 路径
	@Parameter(property = "inject.pomPath", required = false)
	private File pomPath;
	// 输出 pom 路径
	@Parameter(property = "inject.outputPath", required = false)
	private File outputPath;
	// 操作目标类型 (选填: deploy, review, autotest)
	@Parameter(property = "inject.target", required = true, defaultValue = TargetManager.DEPLOY_FLAG)
	private String target;

	public void execute() throws MojoExecutionException {
		// Both paths default to pom.xml relative to the working directory, so with no parameters
		// the POM is modified in place.
		if (null == this.pomPath) {
			this.pomPath = new File("pom.xml");
		}
		if (null == this.outputPath) {
			this.outputPath = new File("pom.xml");
		}
		// Only the input is checked here; the output file is created or truncated later, when it
		// is written.
		if (!this.pomPath.exists()) {
			throw new MojoExecutionException("POM File '" + this.pomPath + "' not exists");
		}
		try {
			// Do Injection
			doExec();
		} catch (DocumentException | IOException e) {
			// Parse and I/O failures are wrapped so Maven reports them as a build error. The
			// RuntimeException that TargetManager throws for an unknown target is not caught here
			// and propagates as it is.
			throw new MojoExecutionException(e.getMessage(), e);
		}
	}

	private void doExec() throws DocumentException, IOException {
		getLog().info(
				"[" + this.pomPath.getCanonicalPath() + "] => [" + this.outputPath.getCanonicalPath() + "], with target '" + this.target + "' ...");
		// load document
		SAXReader reader = new SAXReader();
		Document document = reader.read(this.pomPath);

		// check root node
		Element project = document.getRootElement();
		String rootTag = project.getName();
		// A file whose root is not project is rejected before anything is written, so the output
		// stays untouched.
		if (!"project".equals(rootTag)) {
			throw new DocumentException("XML 根节点 '" + rootTag + "' 错误(应该是 'project')");
		}

		// make up it
		makeupReportNode(project);
		makeupPluginsNode(project);
		makeupDependicesNode(project);

		// FileWriter truncates the output file when it opens, which is safe only because the
		// document is already in memory. It writes UTF-8, the encoding XMLWriter declares.
		try (FileWriter fileWriter = new FileWriter(this.outputPath, StandardCharsets.UTF_8)) {
			XMLWriter writer = new XMLWriter(fileWriter);
			writer.write(document);
			writer.close();
		}

		getLog().info("Inject success, file '" + this.outputPath.getCanonicalPath() + "' overwritten.");
	}

	/**
	 * For target review this adds the spotbugs reporting fragment. For deploy and autotest
	 * TargetManager returns null and nothing changes, not even an empty reporting element.
	 */
	private void makeupReportNode(Element project) throws DocumentException {
		List<String> fragments = TargetManager.getReportingResources(this.target);
		if (null != fragments && fragments.size() > 0) {
			Element reporting = project.element("reporting");
			if (null == reporting) {
				reporting = project.addElement("reporting");
				// A line break follows only a newly created section, which keeps the serialised
				// output readable.
				project.addText("\n");
			}
			Element plugins = reporting.element("plugins");
			if (null == plugins) {
				plugins = reporting.addElement("plugins");
			}
			for (String resource : fragments) {
				getLog().info("Inject '" + resource + "' ...");
				addFragment(plugins, resource);
			}
		}
	}

	private void makeupPluginsNode(Element project) throws DocumentException {
		List<String> fragments = TargetManager.getPluginResources(this.target);
		if (null != fragments && fragments.size() > 0) {
			Element build = project.element("build");
			if (null == build) {
				build = project.addElement("build");
				project.addText("\n");
			}
			Element plugins = build.element("plugins");
			if (null == plugins) {
				plugins = build.addElement("plugins");
			}
			for (String resource : fragments) {
				getLog().info("Inject '" + resource + "' ...");
				addFragment(plugins, resource);
			}
		}
	}

	private void makeupDependicesNode(Element project) throws DocumentException {
		List<String> fragments = TargetManager.getDependenciesResources(this.target);
		if (null != fragments && fragments.size() > 0) {
			Element dependencies = project.element("dependencies");
			if (null == dependencies) {
				dependencies = project.addElement("dependencies");
				project.addText("\n");
			}
			for (String resource : fragments) {
				getLog().info("Inject '" + resource + "' ...");
				addFragment(dependencies, resource);
			}
		}
	}

	/**
	 * The resource name has no leading slash, so getResourceAsStream resolves it relative to this
	 * class's package. Each fragment's root element is placed in parent between two comments
	 * naming the resource, for example fragment-enforcer.xml and fragment-enforcer.xml END.
	 * Existing children are not compared, so every run appends another copy.
	 */
	private void addFragment(Element parent, String resource) throws DocumentException {
		SAXReader reader = new SAXReader();
		Document document = reader.read(getClass().getResourceAsStream(resource));
		parent.addComment(resource);
		parent.add(document.getRootElement());
		parent.addComment(resource + " END");
		parent.addText("\n");
	}
}
