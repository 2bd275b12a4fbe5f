// Run by gmavenplus at initialize. Maven puts no AAR on a class path, so each resolved AAR is
// unpacked under target/aars and its artifact pointed at its classes.jar. aapt then makes R and
// the resource apk from the app's and the AARs' resources, which Robolectric reads through
// com/android/tools/test_config.properties. Last, the synthetic-views compiler plugin, built for
// the embeddable compiler, is remapped for the plain one that kotlin-maven-plugin runs.
import groovy.xml.XmlSlurper
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

def base = project.basedir
def target = new File(project.build.directory)
def aars = new File(target, 'aars')
def assets = new File(target, 'merged-assets')

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { ZipEntry e ->
            def out = new File(dest, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << z.getInputStream(e) }
        }
    }
}

def resDirs = [new File(base, 'src/main/res')]
def packages = []
def copyTree = { File from, File to ->
    if (!from.exists()) return
    from.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def out = new File(to, from.toPath().relativize(f.toPath()).toString())
        out.parentFile.mkdirs()
        out.bytes = f.bytes
    }
}
assets.mkdirs()
copyTree(new File(base, 'src/main/assets'), assets)
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aars, "${a.groupId}-${a.artifactId}-${a.baseVersion}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) unzip(a.file, dir)
    def classes = new File(dir, 'classes.jar')
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.language = 'java'
    a.artifactHandler = handler
    a.file = classes
    if (a.scope == 'test') return
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) resDirs << res
    def pkg = new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    if (pkg && !packages.contains(pkg)) packages << pkg
    def aarAssets = new File(dir, 'assets')
    copyTree(aarAssets, assets)
}

def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-I', project.properties['android.jar'], '-A', assets.path, '-J', rDir.path, '-F', apk.path]
resDirs.each { cmd += ['-S', it.path] }
packages.remove('com.velvenex.misquadclub')
if (packages) cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(err, err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)
project.addCompileSourceRoot(rDir.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${apk.path}\nandroid_merged_manifest=${manifest.path}\n" +
        "android_custom_package=com.velvenex.misquadclub\n"

def kae = new File(project.properties['kae.jar'])
if (!kae.exists()) {
    def remapper = new Remapper() {
        @Override
        String map(String name) {
            name.startsWith('org/jetbrains/kotlin/com/intellij/') ?
                    name.substring('org/jetbrains/kotlin/'.length()) : name
        }
    }
    new ZipFile(new File(target, 'kotlin-android-extensions.jar')).withCloseable { z ->
        new ZipOutputStream(new FileOutputStream(kae)).withCloseable { out ->
            z.entries().each { ZipEntry e ->
                if (e.directory) return
                byte[] bytes = z.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def writer = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0)
                    bytes = writer.toByteArray()
                }
                out.putNextEntry(new ZipEntry(e.name))
                out.write(bytes)
                out.closeEntry()
            }
        }
    }
}
