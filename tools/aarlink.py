#!/usr/bin/env python3
"""Make the AARs that Maven copied into target/aar/{main,test} usable by javac/kotlinc, surefire
and Robolectric, with Debian's aapt (framework-res of API 29) instead of the Android Gradle plugin:

  1. unzip each AAR; put classes.jar (and libs/*.jar) contents into target/classes (main AARs) or
     target/test-classes (test-only AARs), so they are on the compile/test class path;
  2. copy each main AAR's res/ and rewrite it into a form aapt v1 + framework-res API 29 accepts
     (see Rewriter);
  3. `aapt package` the app res + all library res into target/resources.ap_ and the app's R.java;
  4. write compact R classes: the app's (all fields) and one per library package with only the
     fields listed in that library's R.txt (as AGP does), values taken from the app's R;
  5. fail if any library's bytecode reads an R field that was not generated (NoSuchFieldError).

Usage: aarlink.py <basedir> <build-dir>
"""
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

AAPT = os.environ.get("AAPT", "/usr/bin/aapt")
FRAMEWORK = os.environ.get("ANDROID_FRAMEWORK_RES",
                           "/usr/share/android-framework-res/framework-res.apk")
MAX_API = 29  # API level of Debian's framework-res.apk: drop -vNN folders above it


def framework_names():
    """Public resource names in framework-res, by type: {'attr': {...}, 'color': {...}, ...}."""
    out = subprocess.run([AAPT, "dump", "resources", FRAMEWORK], check=True,
                         capture_output=True, text=True).stdout
    names = {}
    for m in re.finditer(r"spec resource 0x[0-9a-f]+ android:([\w^-]+)/(\w+): flags=(0x[0-9a-f]+)", out):
        typ, name, flags = m.group(1), m.group(2), int(m.group(3), 16)
        if flags & 0x40000000:  # public
            names.setdefault(typ, set()).add(name)
    return names


def unzip(src, dest):
    with zipfile.ZipFile(src) as z:
        z.extractall(dest)


def extract_classes(aar_dir, classes_out):
    jars = [os.path.join(aar_dir, "classes.jar")]
    libs = os.path.join(aar_dir, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if not os.path.exists(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for info in z.infolist():
                n = info.filename
                # Kotlin resolves a library's top-level functions through its .kotlin_module file.
                if n.startswith("META-INF/") and n.endswith(".kotlin_module"):
                    z.extract(info, classes_out)
                    continue
                if info.is_dir() or not n.endswith(".class") or n.startswith("META-INF/"):
                    continue
                if n.endswith("module-info.class"):
                    continue
                z.extract(info, classes_out)


def manifest_package(aar_dir):
    with open(os.path.join(aar_dir, "AndroidManifest.xml"), encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def api_of(folder):
    m = re.search(r"-v(\d+)(?:-|$)", folder)
    return int(m.group(1)) if m else 0


class Rewriter:
    def __init__(self, fw):
        self.fw = fw
        self.attrs = fw.get("attr", set())
        self.macros = {}
        self.placeholders = set()  # local attrs standing in for android: attrs API 29 lacks

    def write_placeholders(self, res):
        os.makedirs(os.path.join(res, "values"), exist_ok=True)
        fmt = "reference|string|color|dimension|boolean|integer|float|fraction"
        with open(os.path.join(res, "values", "aarlink_placeholder_attrs.xml"), "w") as f:
            f.write("<resources>\n")
            for name in sorted(self.placeholders):
                f.write(f'  <attr name="{name}" format="{fmt}"/>\n')
            f.write("</resources>\n")

    def known_ref(self, m):
        """@android:type/name or ?android:attr/name that framework-res API 29 has."""
        typ, name = m.group(1), m.group(2)
        return name in self.fw.get(typ, set())

    def collect_macros(self, res_dirs):
        for res in res_dirs:
            for folder in os.listdir(res):
                if not folder.startswith("values"):
                    continue
                for fn in os.listdir(os.path.join(res, folder)):
                    with open(os.path.join(res, folder, fn), encoding="utf-8") as f:
                        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()):
                            self.macros[m.group(1)] = m.group(2).strip()

    def inline_macros(self, s):
        for _ in range(5):  # macros may refer to macros
            s2 = re.sub(r"@macro/(\w+)", lambda m: self.macros[m.group(1)], s)
            if s2 == s:
                break
            s = s2
        return s

    def values(self, s):
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", s)
        s = self.inline_macros(s)
        # <id name="x"/>  ->  <item type="id" name="x"/>
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
        # <dimen>30%</dimen> -> <item type="dimen">
        s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', s)

        # <attr name="android:x" .../> in declare-styleable: drop format=; an attr unknown to
        # framework-res becomes a local attr "android_x", so that R.styleable.Foo_android_x still
        # exists for the library bytecode (it then just never has a value)
        def attr(m):
            if m.group(1) not in self.attrs:
                self.placeholders.add("android_" + m.group(1))
                return re.sub(r"<attr\b.*", f'<attr name="android_{m.group(1)}"/>', m.group(0), flags=re.S)
            return re.sub(r'\s+format="[^"]*"', "", m.group(0))
        s = re.sub(r'\s*<attr\b[^>]*?\bname="android:(\w+)"[^>]*?/>', attr, s)
        s = re.sub(r'\s*<attr\b[^>]*?\bname="android:(\w+)"[^>]*(?<!/)>.*?</attr>', attr, s, flags=re.S)
        # <item name="android:x"> in styles: drop unknown attrs
        s = re.sub(r'\s*<item name="android:(\w+)"[^>]*>.*?</item>',
                   lambda m: m.group(0) if m.group(1) in self.attrs else "", s, flags=re.S)
        # items/values that point at framework resources API 29 lacks
        s = re.sub(r'\s*<item name="[^"]+"[^>]*>\s*[@?]android:(?:attr/)?(\w+)/(\w+)\s*</item>',
                   lambda m: m.group(0) if self.known_ref(m) else "", s)
        s = re.sub(r'\s*<item name="[^"]+"[^>]*>\s*\?android:(?!attr/)(\w+)\s*</item>',
                   lambda m: m.group(0) if m.group(1) in self.attrs else "", s)
        return s

    def xml(self, s, is_layout):
        s = self.inline_macros(s)
        s = re.sub(r'\s+android:(\w+)="[^"]*"',
                   lambda m: m.group(0) if m.group(1) in self.attrs else "", s)
        if is_layout:
            s = s.replace('"@id/', '"@+id/')
        return s


def copy_res(src_res, dest_res, rw):
    os.makedirs(dest_res, exist_ok=True)
    for folder in sorted(os.listdir(src_res)):
        if api_of(folder) > MAX_API:
            continue
        src_dir, dst_dir = os.path.join(src_res, folder), os.path.join(dest_res, folder)
        os.makedirs(dst_dir, exist_ok=True)
        for fn in os.listdir(src_dir):
            src, dst = os.path.join(src_dir, fn), os.path.join(dst_dir, fn)
            if not fn.endswith(".xml"):
                shutil.copyfile(src, dst)
                continue
            with open(src, encoding="utf-8") as f:
                s = f.read()
            if folder.startswith("values"):
                s = rw.values(s)
            else:
                s = rw.xml(s, folder.startswith("layout"))
            with open(dst, "w", encoding="utf-8") as f:
                f.write(s)


def r_field_refs(jar):
    """(R class internal name, field name) pairs that the classes in jar reference (constant pool)."""
    refs = set()
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if not n.endswith(".class"):
                continue
            b = z.read(n)
            if b"/R$" not in b:
                continue
            count = struct.unpack_from(">H", b, 8)[0]
            pos, i = 10, 1
            utf, cls, nat, fref = {}, {}, {}, []
            while i < count:
                tag = b[pos]
                if tag == 1:
                    ln = struct.unpack_from(">H", b, pos + 1)[0]
                    utf[i] = b[pos + 3:pos + 3 + ln].decode("utf-8", "replace")
                    pos += 3 + ln
                elif tag in (7, 8, 16, 19, 20):
                    if tag == 7:
                        cls[i] = struct.unpack_from(">H", b, pos + 1)[0]
                    pos += 3
                elif tag == 15:
                    pos += 4
                elif tag in (3, 4):
                    pos += 5
                elif tag in (5, 6):
                    pos += 9
                    i += 1
                elif tag == 12:
                    nat[i] = struct.unpack_from(">HH", b, pos + 1)
                    pos += 5
                elif tag in (9, 10, 11, 17, 18):
                    if tag == 9:
                        fref.append(struct.unpack_from(">HH", b, pos + 1))
                    pos += 5
                else:
                    raise ValueError(f"bad constant pool tag {tag} in {n}")
                i += 1
            for ci, ni in fref:
                owner = utf[cls[ci]]
                if re.search(r"/R\$\w+$", owner):
                    refs.add((owner, utf[nat[ni][0]]))
    return refs


def parse_r(path):
    """aapt's R.java -> {type: [(name, java_type, value)]} (javadoc dropped)."""
    with open(path, encoding="utf-8") as f:
        java = f.read()
    table = {}
    for cls in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", java, re.S):
        body = re.sub(r"/\*.*?\*/", "", cls.group(2), flags=re.S)
        entries = table.setdefault(cls.group(1), [])
        for m in re.finditer(r"public static final int\[\] (\w+) = \{(.*?)\};"
                             r"|public static final int (\w+)\s*=\s*([^;]+);", body, re.S):
            if m.group(1):
                vals = ", ".join(v.strip() for v in m.group(2).split(",") if v.strip())
                entries.append((m.group(1), "int[]", "{ " + vals + " }"))
            else:
                entries.append((m.group(3), "int", m.group(4).strip()))
    return table


def r_txt_names(path):
    """Fields a library was compiled against: {(type, name)} from its R.txt, or None if absent."""
    if not os.path.exists(path):
        return None
    names = set()
    with open(path, encoding="utf-8") as f:
        for line in f:
            parts = line.split()
            if len(parts) >= 3:
                names.add((parts[1], parts[2]))
    return names


def write_r(gen_dir, pkg, table, keep=None):
    """Compact R.java for pkg; with keep, only the (type, name) fields listed (as AGP does)."""
    out = [f"package {pkg};", "", "/** Generated by tools/aarlink.py from aapt's R.java. */",
           "public final class R {", "    private R() {}"]
    for typ in sorted(table):
        fields = [e for e in table[typ] if keep is None or (typ, e[0]) in keep]
        if not fields:
            continue
        out.append(f"    public static final class {typ} {{")
        out.append(f"        private {typ}() {{}}")
        for name, jt, val in fields:
            out.append(f"        public static final {jt} {name} = {val};")
        out.append("    }")
    out.append("}")
    d = os.path.join(gen_dir, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w", encoding="utf-8") as f:
        f.write("\n".join(out) + "\n")
    return {pkg.replace(".", "/") + "/R$" + typ: {e[0] for e in table[typ]
                                                  if keep is None or (typ, e[0]) in keep}
            for typ in table}


def check_r(aar_dirs, have):
    """Every R field that a library's bytecode reads must exist in the generated R classes,
    or the library fails at run time with NoSuchFieldError."""
    missing_total = 0
    for pkg, aar_dir in aar_dirs:
        missing = set()
        for owner, field in r_field_refs(os.path.join(aar_dir, "classes.jar")):
            if owner.startswith("android/"):
                continue
            if field not in have.get(owner, ()):
                missing.add(owner.split("/")[-1] + "." + field + ("" if owner in have else " (no class)"))
        if missing:
            missing_total += len(missing)
            print(f"[aarlink] {pkg}: bytecode reads {len(missing)} R fields that were not generated: "
                  f"{sorted(missing)[:8]}")
    return missing_total


def main():
    basedir, build = sys.argv[1], sys.argv[2]
    fw = framework_names()
    rw = Rewriter(fw)
    work = os.path.join(build, "aar", "unpacked")
    shutil.rmtree(work, ignore_errors=True)

    libs = []  # (package, unpacked dir) of main AARs
    for kind, classes_out in (("main", "classes"), ("test", "test-classes")):
        src = os.path.join(build, "aar", kind)
        if not os.path.isdir(src):
            continue
        for aar in sorted(os.listdir(src)):
            if not aar.endswith(".aar"):
                continue
            d = os.path.join(work, kind, aar[:-4])
            unzip(os.path.join(src, aar), d)
            extract_classes(d, os.path.join(build, classes_out))
            if kind == "main":
                libs.append((manifest_package(d), d))

    res_dirs = [os.path.join(d, "res") for _, d in libs if os.path.isdir(os.path.join(d, "res"))]
    rw.collect_macros(res_dirs)
    rewritten = os.path.join(build, "aar", "res")
    shutil.rmtree(rewritten, ignore_errors=True)
    s_args = []
    for pkg, d in libs:
        if os.path.isdir(os.path.join(d, "res")):
            out = os.path.join(rewritten, os.path.basename(d))
            copy_res(os.path.join(d, "res"), out, rw)
            s_args += ["-S", out]
    placeholder_res = os.path.join(rewritten, "aarlink-placeholders")
    rw.write_placeholders(placeholder_res)
    s_args += ["-S", placeholder_res]

    gen = os.path.join(build, "generated-sources", "r")
    full = os.path.join(build, "aar", "r-full")
    for d in (gen, full):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    apk = os.path.join(build, "resources.ap_")
    app_res = os.path.join(basedir, "src", "main", "res")
    manifest = os.path.join(basedir, "src", "main", "AndroidManifest.xml")
    app_pkg = manifest_package(os.path.dirname(manifest))
    # aapt writes R.java for the app package only; the library R classes are derived from it below
    # (aapt's --extra-packages would write 40+ copies of the full 2.5 MB R.java: javac +5 s)
    cmd = [AAPT, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
           "-M", manifest, "-I", FRAMEWORK, "-J", full, "-F", apk,
           "-S", app_res] + s_args
    assets = os.path.join(basedir, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(f"aapt failed ({r.returncode})")

    table = parse_r(os.path.join(full, *app_pkg.split("."), "R.java"))
    have = write_r(gen, app_pkg, table)
    packages = sorted({p for p, _ in libs} - {app_pkg})
    for pkg in packages:
        keep = set()
        for p2, d in libs:
            if p2 == pkg:
                names = r_txt_names(os.path.join(d, "R.txt"))
                keep = None if names is None or keep is None else keep | names
        have.update(write_r(gen, pkg, table, keep))
    missing = check_r(libs, have)
    print(f"[aarlink] {len(libs)} AARs linked, R classes for {app_pkg} + {len(packages)} library "
          f"packages, apk {apk}; {missing} R fields read by library bytecode are missing")
    if missing:
        sys.exit("library bytecode needs R fields that the linked resources lack")

if __name__ == "__main__":
    main()
