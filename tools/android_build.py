#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): what the Android Gradle plugin would do for this app.

- unpacks each AAR in target/aars (classes.jar, libs/*.jar) into target/classes, so the app compiles against them;
- copies each AAR's res/ into target/aar-res and rewrites it for Debian's aapt (API 29 framework);
- links src/main/res with them into R.java files (app and libraries) and a resource APK;
- writes com/android/tools/test_config.properties, which points Robolectric at that APK and the manifest;
- copies the first-commit sources that the build takes (tools/sources.txt, or the comma-separated lists in -Dapp.sources: globs under
  src/main/java, a leading '-' leaves a glob out) into target/app-src, which Maven compiles with stubs/ and the generated R.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
LSTAR = 0x01010647  # android.R.attr.lStar on SDK 31+, which the API 29 framework can't name


def unpack_aars():
    classes = os.path.join(T, 'classes')
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(T, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, 'aar-res', name)
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with z.open(entry) as jar, zipfile.ZipFile(jar) as j:
                        for member in j.namelist():
                            if not member.endswith('/') and (not member.startswith('META-INF/') or member.endswith('.kotlin_module')):
                                j.extract(member, classes)
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            if any(e.startswith('res/') and not e.endswith('/') for e in z.namelist()):
                shutil.rmtree(out, ignore_errors=True)
                for entry in z.namelist():
                    if entry.startswith('res/') and not entry.endswith('/'):
                        z.extract(entry, out)
                fix_res(os.path.join(out, 'res'))
                res_dirs.append(os.path.join(out, 'res'))
    return res_dirs, packages


def api_level(folder):
    m = re.search(r'-v(\d+)', folder)
    return int(m.group(1)) if m else 0


def fix_res(res):
    macros = {}
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        for name, value in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
            macros[name] = value.strip()
    for folder in os.listdir(res):
        full = os.path.join(res, folder)
        if api_level(folder) >= 30:
            shutil.rmtree(full)
            continue
        for path in glob.glob(os.path.join(full, '*.xml')):
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
            if folder.startswith('values'):
                text = re.sub(r'<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)
                text = re.sub(r'<id name=', '<item type="id" name=', text)
                text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
                text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
                text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
                text = re.sub(r'<dimen name="([^"]+)">(\d+)%</dimen>',
                              r'<item type="dimen" format="fraction" name="\1">\2%</item>', text)
                text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe_styleable, text, flags=re.S)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(path, 'w', encoding='utf-8').write(text)


def dedupe_styleable(match):
    seen = set()

    def one(m):
        name = m.group(1)
        if name in seen:
            return ''
        seen.add(name)
        return m.group(0)
    return re.sub(r'<attr name="([^"]+)"[^>]*/>', one, match.group(0))


def add_lstar(r_java):
    text = open(r_java, encoding='utf-8').read()
    m = re.search(r'public static final int\[\] ColorStateListItem\s*=\s*\{([^}]*)\};', text)
    if not m:
        return
    old = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(1))]
    new = sorted(old + [LSTAR])
    text = re.sub(r'(public static final int ColorStateListItem_\w+\s*=\s*)(\d+);',
                  lambda x: '%s%d;' % (x.group(1), new.index(old[int(x.group(2))])), text)
    text = text.replace(m.group(0), 'public static final int[] ColorStateListItem={\n      %s\n    };\n'
                        '    public static final int ColorStateListItem_android_lStar=%d;'
                        % (', '.join('0x%08x' % v for v in new), new.index(LSTAR)))
    open(r_java, 'w', encoding='utf-8').write(text)


def copy_sources():
    src = os.path.join(ROOT, 'src', 'main', 'java')
    out = os.path.join(T, 'app-src')
    shutil.rmtree(out, ignore_errors=True)
    chosen = set()
    lists = sys.argv[2] if len(sys.argv) > 2 else os.path.join('tools', 'sources.txt')
    lines = [l for name in lists.split(',') for l in open(os.path.join(ROOT, name), encoding='utf-8')]
    for line in lines:
        line = line.split('#')[0].strip()
        if not line:
            continue
        drop = line.startswith('-')
        found = {p for p in glob.glob(os.path.join(src, line.lstrip('-')), recursive=True) if os.path.isfile(p)}
        chosen = chosen - found if drop else chosen | found
    for path in chosen:
        target = os.path.join(out, os.path.relpath(path, src))
        os.makedirs(os.path.dirname(target), exist_ok=True)
        shutil.copy2(path, target)


def main():
    copy_sources()
    res_dirs, packages = unpack_aars()
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(T, 'app-resources.apk')
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', gen, '-F', apk,
           '--extra-packages', ':'.join(sorted(set(packages)))]
    for res in [os.path.join(ROOT, 'src', 'main', 'res')] + res_dirs:
        if os.path.isdir(res):
            cmd += ['-S', res]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    run = subprocess.run(cmd, capture_output=True, text=True)
    if run.returncode != 0:
        sys.stderr.write(run.stdout + run.stderr)
        sys.exit(run.returncode)
    for r_java in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        add_lstar(r_java)
    config = os.path.join(T, 'classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (apk, manifest, 'bravevel.mp3cutter.musiceditor'))


if __name__ == '__main__':
    main()
