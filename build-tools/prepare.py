#!/usr/bin/env python3
"""Android build step run by Maven (generate-sources): Maven puts no AAR on a class path and has no aapt.

1. unzips the classes of every AAR the pom declares (and androidx.test:monitor, which Robolectric brings)
   into target/classes (target/test-classes for monitor); room and sqlite also into target/kapt-libs;
2. runs Debian's aapt over src/main/res and the AARs' res: R.java for the app and each library package,
   and the resource apk target/cmaker.ap_;
3. writes Robolectric's com/android/tools/test_config.properties pointing at them.
Usage: prepare.py <local maven repository> <target dir>
"""
import glob, os, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

repo, target = sys.argv[1], sys.argv[2]
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
NS = {'m': 'http://maven.apache.org/POM/4.0.0'}
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Classes only: Glide 3 needs the old support classes, their resources would clash with AndroidX.
CLASSES_ONLY = ('com.android.support',)
KAPT = ('room-runtime', 'sqlite', 'sqlite-framework')


def aar_path(group, artifact, version):
    return os.path.join(repo, group.replace('.', '/'), artifact, version, f'{artifact}-{version}.aar')


def aars():
    pom = ET.parse(os.path.join(base, 'pom.xml')).getroot()
    for dep in pom.findall('m:dependencies/m:dependency', NS):
        if dep.findtext('m:type', '', NS) == 'aar':
            yield (dep.findtext('m:groupId', '', NS), dep.findtext('m:artifactId', '', NS),
                   aar_path(dep.findtext('m:groupId', '', NS), dep.findtext('m:artifactId', '', NS),
                            dep.findtext('m:version', '', NS)), 'classes')
    monitor = sorted(glob.glob(os.path.join(repo, 'androidx/test/monitor/*/monitor-*.aar')))
    if monitor:
        yield 'androidx.test', 'monitor', monitor[-1], 'test-classes'


def unzip_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith('.class'):
                jar.extract(name, dest)


def main():
    res_dirs, packages = [], []
    for group, artifact, path, out in aars():
        folder = os.path.join(target, 'aars', artifact)
        stamp = os.path.join(folder, '.done')
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(path):
            with zipfile.ZipFile(path) as aar:
                aar.extractall(folder)
                jars = [n for n in aar.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
                for name in jars:
                    data = aar.read(name)
                    unzip_jar(data, os.path.join(target, out))
                    if artifact in KAPT:
                        unzip_jar(data, os.path.join(target, 'kapt-libs'))
            open(stamp, 'w').close()
        res = os.path.join(folder, 'res')
        if out == 'classes' and group not in CLASSES_ONLY and os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            manifest = ET.parse(os.path.join(folder, 'AndroidManifest.xml')).getroot()
            packages.append(manifest.get('package'))
    os.makedirs(os.path.join(target, 'kapt-libs'), exist_ok=True)

    gen = os.path.join(target, 'generated-sources', 'aapt')
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(target, 'cmaker.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '-J', gen, '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(base, 'src/main/res')]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['--auto-add-overlay', '-A', os.path.join(base, 'src/main/assets'), '-I', FRAMEWORK,
            '--extra-packages', ':'.join(sorted(set(packages))), '-F', apk]
    subprocess.run(cmd, check=True)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={apk}\n'
                f'android_merged_manifest={os.path.join(base, "src/main/AndroidManifest.xml")}\n'
                f'android_merged_assets={os.path.join(base, "src/main/assets")}\n'
                'android_custom_package=cn.galrafen.cmaker\n')


if __name__ == '__main__':
    main()
