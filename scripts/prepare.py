#!/usr/bin/env python3
"""Build step run by Maven (generate-sources), after the AARs were copied into target/aar.

1. Unpacks each AAR's classes.jar (and libs/*.jar) onto the class path: main AARs into target/classes, test-only
   AARs into target/test-classes.
2. Links src/main/res with the AARs' resources through Debian's aapt into target/resources.ap_ and generates the
   libraries' R classes (target/generated-sources/r). The app's own R.java is the committed one: the build fails
   when an id aapt assigned differs from it (res/values/public.xml pins them).
   The manifest linked and read by Robolectric is the app's plus the <application> children of the test AARs'
   manifests (there is no manifest merger).
3. Writes com/android/tools/test_config.properties on the test class path.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID = 'http://schemas.android.com/apk/res/android'
APP_PACKAGE = 'com.alsarix.client'


def unpack_aars():
    stamp = os.path.join(T, 'aar', '.unpacked')
    aars = sorted(os.listdir(os.path.join(T, 'aar', 'all')))
    main = set(os.listdir(os.path.join(T, 'aar', 'main')))
    libs = []
    for aar in aars:
        d = os.path.join(T, 'aar', 'x', aar[:-4])
        libs.append((d, aar in main))
        if os.path.exists(stamp):
            continue
        with zipfile.ZipFile(os.path.join(T, 'aar', 'all', aar)) as z:
            z.extractall(d)
        out = os.path.join(T, 'classes' if aar in main else 'test-classes')
        jars = [os.path.join(d, 'classes.jar')]
        if os.path.isdir(os.path.join(d, 'libs')):
            jars += [os.path.join(d, 'libs', j) for j in os.listdir(os.path.join(d, 'libs')) if j.endswith('.jar')]
        for j in jars:
            if os.path.exists(j):
                with zipfile.ZipFile(j) as z:
                    z.extractall(out, [n for n in z.namelist() if n != 'META-INF/MANIFEST.MF' and not n.endswith('module-info.class')])
        patch_res(d)
    open(stamp, 'w').close()
    return libs


def patch_res(d):
    """aapt v1 reads neither aapt2's <id name=".."/> shorthand nor android:lStar (API 31)."""
    res = os.path.join(d, 'res')
    if not os.path.isdir(res):
        return
    for sub in os.listdir(res):
        if not sub.startswith('values'):
            continue
        for f in os.listdir(os.path.join(res, sub)):
            p = os.path.join(res, sub, f)
            text = open(p, encoding='utf-8').read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', new)
            if new != text:
                open(p, 'w', encoding='utf-8').write(new)


def package_of(d):
    return ET.parse(os.path.join(d, 'AndroidManifest.xml')).getroot().get('package')


def link_resources(libs):
    out = os.path.join(T, 'r-out')
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    # This aapt knows the API 29 framework only: systemExempted (API 34) is left out of the copy it links.
    manifest = os.path.join(T, 'aapt', 'AndroidManifest.xml')
    os.makedirs(os.path.dirname(manifest), exist_ok=True)
    text = open(os.path.join(T, 'robolectric', 'AndroidManifest.xml'), encoding='utf-8').read()
    open(manifest, 'w', encoding='utf-8').write(text.replace('android:foregroundServiceType="systemExempted"', ''))
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-S', os.path.join(ROOT, 'src/main/res')]
    extra = []
    for d, _ in libs:
        if os.path.isdir(os.path.join(d, 'res')):
            cmd += ['-S', os.path.join(d, 'res')]
        rtxt = os.path.join(d, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            pkg = package_of(d)
            if pkg not in extra:
                extra.append(pkg)
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-F', os.path.join(T, 'resources.ap_'), '-m', '-J', out,
            '--output-text-symbols', out, '--extra-packages', ':'.join(extra)]
    subprocess.run(cmd, check=True)
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    for pkg in extra:
        rel = os.path.join(*pkg.split('.'), 'R.java')
        os.makedirs(os.path.dirname(os.path.join(gen, rel)), exist_ok=True)
        shutil.copy(os.path.join(out, rel), os.path.join(gen, rel))
    core = os.path.join(gen, 'androidx', 'core', 'R.java')
    if os.path.exists(core):
        # ColorStateListInflaterCompat reads this index; its attribute was dropped above.
        text = open(core).read()
        m = re.search(r'public static final int ColorStateListItem_lStar = (\d+);', text)
        if m and 'ColorStateListItem_android_lStar' not in text:
            text = text.replace(m.group(0), m.group(0) + ' public static final int ColorStateListItem_android_lStar = %s;' % m.group(1))
            open(core, 'w').write(text)
    check_ids(os.path.join(out, 'R.txt'))


def check_ids(rtxt):
    assigned = {}
    for line in open(rtxt):
        parts = line.split()
        if len(parts) == 4 and parts[0] == 'int':
            assigned[(parts[1], parts[2])] = int(parts[3], 16)
    committed = os.path.join(ROOT, 'src/main/java', *APP_PACKAGE.split('.'), 'R.java')
    kind, bad = None, []
    for line in open(committed):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m:
            value = int(m.group(2), 0)
            if assigned.get((kind, m.group(1))) != value:
                bad.append('%s/%s: R.java 0x%08x, aapt %s' % (kind, m.group(1), value,
                           hex(assigned[(kind, m.group(1))]) if (kind, m.group(1)) in assigned else 'none'))
    if bad:
        sys.exit('R.java and the resources disagree:\n  ' + '\n  '.join(bad))


def merge_manifest(libs):
    ET.register_namespace('android', ANDROID)
    tree = ET.parse(os.path.join(ROOT, 'src/main/AndroidManifest.xml'))
    app = tree.getroot().find('application')
    for d, is_main in libs:
        if is_main:
            continue
        lib_app = ET.parse(os.path.join(d, 'AndroidManifest.xml')).getroot().find('application')
        if lib_app is not None:
            app.extend(list(lib_app))
    manifest = os.path.join(T, 'robolectric', 'AndroidManifest.xml')
    os.makedirs(os.path.dirname(manifest), exist_ok=True)
    tree.write(manifest, encoding='utf-8', xml_declaration=True)
    return manifest


def write_test_config(manifest):
    conf = os.path.join(T, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(conf), exist_ok=True)
    with open(conf, 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, os.path.join(T, 'resources.ap_'), APP_PACKAGE))


if __name__ == '__main__':
    libs = unpack_aars()
    merged = merge_manifest(libs)
    link_resources(libs)
    write_test_config(merged)
