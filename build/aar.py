#!/usr/bin/env python3
"""Called by pom.xml before compiling. Maven resolves the AARs but puts none on a class path, so
this unpacks each AAR's classes (the app's into target/classes, the test-only ones into
target/test-classes), merges their res/ with src/main/res through Debian's aapt, which writes R
for the app and for every library package plus a resource apk, and points Robolectric at that apk
and the manifest through com/android/tools/test_config.properties."""
import os, re, subprocess, sys, zipfile

target = sys.argv[1]
base = os.path.dirname(target)
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def aars(name):
    with open(os.path.join(target, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack_jar(jar, out):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if not entry.endswith("/") and not entry.startswith("META-INF"):
                z.extract(entry, out)


main = aars("aars-main.txt")
res_dirs, packages = [os.path.join(base, "src/main/res")], []
for aar in aars("aars-all.txt"):
    out = os.path.join(target, "classes" if aar in main else "test-classes")
    unpacked = os.path.join(target, "aars", os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(unpacked)
    libs = unpacked + "/libs"
    for jar in ["classes.jar"] + (["libs/" + n for n in os.listdir(libs)] if os.path.isdir(libs) else []):
        if os.path.isfile(os.path.join(unpacked, jar)):
            unpack_jar(os.path.join(unpacked, jar), out)
    if aar in main and os.path.isdir(unpacked + "/res") and os.listdir(unpacked + "/res"):
        res_dirs.append(unpacked + "/res")
        with open(unpacked + "/AndroidManifest.xml") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

gen = os.path.join(target, "generated-sources/r")
apk = os.path.join(target, "resources.apk")
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK,
       "-J", gen, "-F", apk, "--extra-packages", ":".join(packages)]
for d in res_dirs:
    cmd += ["-S", d]
subprocess.run(cmd, check=True)

config = os.path.join(target, "test-classes/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\n"
            "android_custom_package=com.pritatra.videocut.videoresizer\n" % (manifest, apk))
