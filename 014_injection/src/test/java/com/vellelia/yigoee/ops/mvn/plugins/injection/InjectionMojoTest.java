/*
 * Tests InjectionMojo end to end. Each case writes a POM into a temporary directory, sets the
 * mojo's private fields pomPath, outputPath and target by reflection, runs execute, and parses the
 * written file with dom4j. "deploy" adds the enforcer plugin. "Review" adds site,
 * project-info-reports and PMD build plugins plus SpotBugs reporting. "autotest" appends a JUnit
 * Jupiter dependency. The failure cases are an unknown target, a root element other than project,
 * and a missing POM.
 */
package com.vellelia.yigoee.ops.mvn.plugins.injection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.maven.plugin.MojoExecutionException;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

class InjectionMojoTest {
    /**
     * A minimal POM in the Maven 4.0.0 namespace with the single dependency x:y and no build or
     * reporting section, so anything found under those sections was added by the mojo.
     */
    private static final String POM = "<project xmlns=\"http://maven.apache.org/POM/4.0.0\">"
            + "<modelVersion>4.0.0</modelVersion><groupId>g</groupId><artifactId>a</artifactId><version>1</version>"
            + "<dependencies><dependency><groupId>x</groupId><artifactId>y</artifactId></dependency></dependencies>"
            + "</project>";

    @TempDir
    Path dir;

    /**
     * Each call overwrites pom.xml. The output file name includes the target, for example
     * "out-deploy.xml".
     */
    private Element inject(String target, String pom) throws Exception {
        Path in = dir.resolve("pom.xml");
        Files.writeString(in, pom);
        File out = dir.resolve("out-" + target + ".xml").toFile();
        InjectionMojo mojo = new InjectionMojo();
        ReflectionTestUtils.setField(mojo, "pomPath", in.toFile());
        ReflectionTestUtils.setField(mojo, "outputPath", out);
        ReflectionTestUtils.setField(mojo, "target", target);
        mojo.execute();
        Document doc = new SAXReader().read(out);
        return doc.getRootElement();
    }

    /**
     * Collects the artifactId text of each child element in document order; a child with no
     * artifactId element yields null.
     */
    private static List<String> artifactIds(Element parent) {
        return parent.elements().stream().map(e -> e.elementText("artifactId")).collect(Collectors.toList());
    }

    @Test
    void deployAddsTheEnforcerPlugin() throws Exception {
        Element project = inject("deploy", POM);
        assertEquals(List.of("maven-enforcer-plugin"), artifactIds(project.element("build").element("plugins")));
        assertEquals(null, project.element("reporting"));
        assertEquals(List.of("y"), artifactIds(project.element("dependencies")));
        // The injected plugin element must carry the POM's namespace URI rather than no namespace.
        assertEquals("http://maven.apache.org/POM/4.0.0", project.element("build").element("plugins").element("plugin").getNamespaceURI());
    }

    @Test
    void reviewAddsSitePmdAndSpotbugsReporting() throws Exception {
        // the POM's own text stays as it was, in the UTF-8 the output declares, whatever the platform's charset
        Element project = inject("Review", POM.replace("<version>1</version>", "<version>1</version><name>周报</name>"));
        assertEquals("周报", project.elementText("name"));
        // The mixed-case target "Review" is accepted. Its build plugins come out in the order
        // site, project-info-reports, pmd.
        assertEquals(List.of("maven-site-plugin", "maven-project-info-reports-plugin", "maven-pmd-plugin"),
                artifactIds(project.element("build").element("plugins")));
        assertEquals(List.of("spotbugs-maven-plugin"), artifactIds(project.element("reporting").element("plugins")));
    }

    @Test
    void autotestAddsTheTestDependencyToTheExistingList() throws Exception {
        Element project = inject("autotest", POM);
        // autotest appends after the existing y dependency instead of replacing the list, and adds
        // no build section.
        assertEquals(List.of("y", "junit-jupiter"), artifactIds(project.element("dependencies")));
        assertEquals(null, project.element("build"));
    }

    @Test
    void unknownTargetMissingPomAndWrongRootFail() {
        // "release" is not a known target, and the expected RuntimeException message starts with
        // "target is illegal".
        RuntimeException unknown = assertThrows(RuntimeException.class, () -> inject("release", POM));
        assertTrue(unknown.getMessage().startsWith("target is illegal"));
        // A POM whose root is settings instead of project fails with MojoExecutionException.
        assertThrows(MojoExecutionException.class, () -> inject("deploy", "<settings/>"));

        // Built by hand so that pomPath points to a file that was never written; outputPath is
        // left unset.
        InjectionMojo mojo = new InjectionMojo();
        ReflectionTestUtils.setField(mojo, "pomPath", dir.resolve("missing.xml").toFile());
        ReflectionTestUtils.setField(mojo, "target", "deploy");
        assertThrows(MojoExecutionException.class, mojo::execute);
    }
}
