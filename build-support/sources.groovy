// The source sets: src/main/java and src/test/java less the files named in
// build-support/excluded-sources.txt (glob patterns relative to src/main/java or src/test/java, one a
// line, '#' starts a comment), mirrored into target/src-main and target/src-test, plus stubs/ (the
// stand-ins) in the main set. Runs in gmavenplus (execute goal), phase initialize.
import java.nio.file.*

def base = project.basedir.toPath()
def patterns = base.resolve('build-support/excluded-sources.txt').toFile().readLines()
        .collect { it.replaceAll(/#.*/, '').trim() }.findAll { it }
def matchers = patterns.collect { FileSystems.default.getPathMatcher("glob:$it") }

def mirror = { String from, String to, List roots ->
    def src = base.resolve(from)
    def out = Paths.get(project.build.directory, to)
    if (Files.exists(out)) out.toFile().deleteDir()
    int kept = 0, left = 0
    if (Files.isDirectory(src)) Files.walk(src).filter { Files.isRegularFile(it) }.forEach { p ->
        def rel = src.relativize(p)
        if (matchers.any { it.matches(rel) }) { left++; return }
        def dest = out.resolve(rel.toString())
        Files.createDirectories(dest.parent)
        Files.copy(p, dest)
        kept++
    }
    roots.remove(src.toString())
    roots.add(out.toString())
    log.info("sources: ${from}: ${kept} files in the build, ${left} excluded (build-support/excluded-sources.txt)")
}
mirror('src/main/java', 'src-main', project.compileSourceRoots)
mirror('src/test/java', 'src-test', project.testCompileSourceRoots)

def stubs = base.resolve('stubs')
if (Files.isDirectory(stubs)) project.compileSourceRoots.add(stubs.toString())
// Development only: -Dscaffold=DIR adds a folder of placeholder declarations (never committed) so that
// a part can be compiled before the rest of the program it refers to exists.
def scaffold = session.userProperties['scaffold'] ?: session.systemProperties['scaffold']
if (scaffold) project.compileSourceRoots.add(new File(scaffold.toString()).absolutePath)
