// The main source set: src/main/java less the files named in build-support/excluded-sources.txt
// (glob patterns relative to src/main/java, one a line, '#' starts a comment), mirrored into
// target/src-main, plus stubs/ (the stand-ins). Runs in gmavenplus (execute goal), phase initialize.
import java.nio.file.*

def base = project.basedir.toPath()
def src = base.resolve('src/main/java')
def out = Paths.get(project.build.directory, 'src-main')
def patterns = base.resolve('build-support/excluded-sources.txt').toFile().readLines()
        .collect { it.replaceAll(/#.*/, '').trim() }.findAll { it }
def fs = FileSystems.default
def matchers = patterns.collect { fs.getPathMatcher("glob:$it") }

if (Files.exists(out)) out.toFile().deleteDir()
int kept = 0, left = 0
Files.walk(src).filter { Files.isRegularFile(it) }.forEach { p ->
    def rel = src.relativize(p)
    if (matchers.any { it.matches(rel) }) { left++; return }
    def dest = out.resolve(rel.toString())
    Files.createDirectories(dest.parent)
    Files.copy(p, dest)
    kept++
}
def roots = project.compileSourceRoots
roots.remove(src.toString())
roots.add(out.toString())
def stubs = base.resolve('stubs')
if (Files.isDirectory(stubs)) roots.add(stubs.toString())
// Development only: -Dscaffold=DIR adds a folder of placeholder declarations (never committed) so that
// a part can be compiled before the rest of the program it refers to exists.
def scaffold = session.userProperties['scaffold'] ?: session.systemProperties['scaffold']
if (scaffold) roots.add(new File(scaffold.toString()).absolutePath)
log.info("sources: ${kept} files in the build, ${left} excluded (build-support/excluded-sources.txt)")
