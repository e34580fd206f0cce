#!/usr/bin/env python3
"""Compiles the app's resources with Debian's aapt (v1), merged with the AARs' own resources.

Called by the build at generate-sources with the build directory. Writes:
  <target>/generated-sources/r       R.java for the app and for each AAR's package (same ids)
  <target>/aapt/resources.ap_        the compiled resources and manifest
  <target>/test-classes/com/android/tools/test_config.properties   where Robolectric finds them
aapt v1 can't read some newer AAR resource syntax, so each AAR's res/ is copied and rewritten first.
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "nz.co.obretor.news"
BROAD_FORMAT = "float|reference|dimension|color|string|integer|boolean|fraction"

target = os.path.abspath(sys.argv[1])
base = os.path.dirname(target)
res, manifest = os.path.join(base, "src/main/res"), os.path.join(base, "src/main/AndroidManifest.xml")
aars = [l.strip() for l in open(os.path.join(target, "aar/aars.txt")) if l.strip()]
out_r, out_dir = os.path.join(target, "generated-sources/r"), os.path.join(target, "aapt")
apk = os.path.join(out_dir, "resources.ap_")


def stamp():
    h = hashlib.sha256(open(__file__, "rb").read())
    h.update("\n".join(aars).encode())
    for root in (res, manifest):
        paths = [root] if os.path.isfile(root) else sorted(
            os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs)
        for p in paths:
            h.update(p.encode())
            h.update(open(p, "rb").read())
    return h.hexdigest()


def framework_attrs():
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/(\w+):", dump))


def rewrite(path, macros, known_attrs):
    text = open(path, encoding="utf-8").read()
    new = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    new = re.sub(r"<macro\s+name=\"[^\"]+\">[^<]*</macro>", "", new)
    new = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], new)
    new = re.sub(r"<dimen\s+name=\"([^\"]+)\">([^<]*%)</dimen>", r'<item name="\1" type="dimen">\2</item>', new)

    def attr(m):
        tag, name = m.group(0), m.group(1)
        if name not in known_attrs:
            return f'<attr name="android_{name}" format="{BROAD_FORMAT}"/>'
        return re.sub(r"\s+format=\"[^\"]*\"", "", tag)
    new = re.sub(r"<attr\s[^>]*?name=\"android:(\w+)\"[^>]*?/>", attr, new)
    folder = os.path.basename(os.path.dirname(path))
    if folder.startswith(("layout", "menu")):
        new = re.sub(r"=\"@id/", '="@+id/', new)
    if new != text:
        open(path, "w", encoding="utf-8").write(new)


def unpack(aar, dest, known_attrs):
    with zipfile.ZipFile(aar) as z:
        names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        if not names:
            return None, package
        for n in names:
            z.extract(n, dest)
    res_dir = os.path.join(dest, "res")
    files = [os.path.join(d, f) for d, _, fs in os.walk(res_dir) for f in fs if f.endswith(".xml")]
    macros = {}
    for f in files:
        for name, value in re.findall(r"<macro\s+name=\"([^\"]+)\">([^<]*)</macro>", open(f, encoding="utf-8").read()):
            macros[name] = value
    for f in files:
        rewrite(f, macros, known_attrs)
    return res_dir, package


def main():
    stamp_file = os.path.join(out_dir, "stamp")
    current = stamp()
    if os.path.exists(apk) and os.path.exists(stamp_file) and open(stamp_file).read() == current:
        write_test_config()
        return
    for d in (out_r, out_dir):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    unpacked = os.path.join(out_dir, "aars")
    known_attrs = framework_attrs()
    res_dirs, packages = [], []
    for aar in aars:
        res_dir, package = unpack(aar, os.path.join(unpacked, os.path.basename(aar)[:-4]), known_attrs)
        packages.append(package)
        if res_dir:
            res_dirs.append(res_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--max-res-version", "29",
           "-J", out_r, "-M", manifest, "-S", res]
    for d in res_dirs:
        cmd += ["-S", d]
    assets = os.path.join(base, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-F", apk]
    subprocess.run(cmd, check=True)
    app_r = open(os.path.join(out_r, *PACKAGE.split("."), "R.java"), encoding="utf-8").read()
    for package in sorted(set(packages) - {PACKAGE}):
        d = os.path.join(out_r, *package.split("."))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, "R.java"), "w", encoding="utf-8").write(
            app_r.replace(f"package {PACKAGE};", f"package {package};", 1))
    open(stamp_file, "w").write(current)
    write_test_config()


def write_test_config():
    d = os.path.join(target, "test-classes/com/android/tools")
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "test_config.properties"), "w").write(
        f"android_resource_apk={apk}\nandroid_merged_manifest={manifest}\nandroid_custom_package={PACKAGE}\n")


main()
