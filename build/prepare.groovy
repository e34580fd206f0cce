// Runs at `initialize`.
// 1. Maven puts no .aar on a classpath: each resolved AAR is swapped for the classes.jar inside it
//    (an empty jar for a resource-only AAR); the AAR paths go to target/aar/aars.txt for aapt.
// 2. The sources of src/main/java, less those that build/excluded-sources.txt lists, are copied to
//    target/app-src, which both compilers read.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.jar.JarOutputStream
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')
aarDir.mkdirs()
def aars = []
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'jar'
project.artifacts.each { a ->
    if (a.type != 'aar') return
    File aar = a.file
    if (!aar.name.endsWith('.aar')) return
    aars << aar.absolutePath
    File jar = new File(aarDir, "${a.groupId}__${a.artifactId}-${a.version}.jar")
    if (!jar.exists() || jar.lastModified() < aar.lastModified()) {
        new ZipFile(aar).withCloseable { zip ->
            def entry = zip.getEntry('classes.jar')
            if (entry != null) {
                jar.withOutputStream { os -> os << zip.getInputStream(entry) }
            } else {
                new JarOutputStream(new FileOutputStream(jar)).close()
            }
        }
    }
    a.file = jar
    a.artifactHandler = handler
}
new File(aarDir, 'aars.txt').text = aars.join('\n') + '\n'

def base = project.basedir
def excluded = new File(base, 'build/excluded-sources.txt').readLines()
        .collect { it.replaceAll(/#.*/, '').trim() }.findAll { it } as Set
def from = new File(base, 'src/main/java').toPath()
def to = new File(target, 'app-src')
if (to.exists()) to.deleteDir()
Files.walk(from).filter { Files.isRegularFile(it) }.forEach { p ->
    def rel = from.relativize(p).toString().replace('\\', '/')
    if (excluded.contains(rel)) return
    def dest = to.toPath().resolve(rel)
    Files.createDirectories(dest.parent)
    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING)
}
def missing = excluded.findAll { !Files.exists(from.resolve(it)) }
if (missing) throw new IllegalStateException("build/excluded-sources.txt names files that don't exist: $missing")

project.compileSourceRoots.clear()
[to, new File(base, 'stubs/sdk'), new File(target, 'generated-sources/r')].each {
    project.addCompileSourceRoot(it.absolutePath)
}
project.testCompileSourceRoots.clear()
[new File(base, 'src/test/java'), new File(base, 'stubs/server')].each {
    project.addTestCompileSourceRoot(it.absolutePath)
}

// The compile classpath, for running kotlinc or javac by hand.
new File(target, 'classpath.txt').text = project.artifacts
        .findAll { it.scope in ['compile', 'provided', 'runtime'] }.collect { it.file.absolutePath }.join(':')
