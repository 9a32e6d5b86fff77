// Run by gmavenplus at initialize. Maven can't read AAR dependencies, so this resolves each row of
// dependencies.txt by itself, unpacks every AAR under target/aar, puts its classes.jar and libs/*.jar
// on the class paths, packages the app's and the AARs' resources with aapt into target/app.ap_ (with
// the AARs' R classes) and tells Robolectric where the manifest and the resources are.
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.resolution.ArtifactRequest

def system = session.container.lookup(RepositorySystem)
def target = new File(project.build.directory)
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
def artifacts = new LinkedHashSet(project.resolvedArtifacts ?: [])
def resDirs = []
def packages = [] as LinkedHashSet

new File(project.basedir, 'dependencies.txt').eachLine { line ->
    if (line.startsWith('#')) return
    def (group, name, version, type, scope) = line.split(':')
    def request = new ArtifactRequest(new org.eclipse.aether.artifact.DefaultArtifact(group, name, type, version),
            project.remoteProjectRepositories, null)
    def jars = [system.resolveArtifact(session.repositorySession, request).artifact.file]
    if (type == 'aar') {
        def dir = new File(target, "aar/$group-$name")
        if (!dir.exists()) unpack(jars[0], dir)
        jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])
        if (new File(dir, 'res').list()) {
            resDirs << new File(dir, 'res')
            packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        }
    }
    jars.eachWithIndex { jar, i ->
        def artifact = new DefaultArtifact(group, i ? "$name-lib$i" : name, version, scope, 'jar', null, handler)
        artifact.file = jar
        artifacts << artifact
    }
}
project.resolvedArtifacts = artifacts

def generated = new File(target, 'generated-sources/r')
generated.mkdirs()
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res',
               *resDirs.collectMany { ['-S', it.path] }, '--extra-packages', packages.join(':'),
               '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', generated.path, '-F', "$target/app.ap_"]
def aapt = command.execute(null, project.basedir)
aapt.waitForProcessOutput(System.out, System.err)
if (aapt.exitValue()) throw new IllegalStateException('aapt failed')
// The committed R.java is the app's R class.
new File(generated, 'com/solrarel/app/R.java').delete()
project.addCompileSourceRoot(generated.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(project.basedir, 'src/main/AndroidManifest.xml')}
android_resource_apk=$target/app.ap_
android_custom_package=com.solrarel.app
"""

// Unpacks an AAR and patches what this aapt can't read: the short form of an id item, and the
// android:lStar attribute, which its framework (API 29) lacks.
def unpack(File aar, File dir) {
    new ZipFile(aar).withCloseable { zip ->
        zip.entries().each { entry ->
            def file = new File(dir, entry.name)
            if (entry.directory) return file.mkdirs()
            file.parentFile.mkdirs()
            file.bytes = zip.getInputStream(entry).bytes
        }
    }
    if (new File(dir, 'res').exists()) new File(dir, 'res').eachFileRecurse { file ->
        if (!file.name.endsWith('.xml') || !file.parentFile.name.startsWith('values')) return
        def text = file.text
        def patched = text.replaceAll(/<id name=/, '<item type="id" name=')
                .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
        if (patched != text) file.text = patched
    }
}
