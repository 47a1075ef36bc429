#!/usr/bin/env python3
"""Resolves the app's dependency closure the way Gradle does (Gradle .module files first, the
androidJvm variant preferred, highest version wins, a BOM only raises versions) and prints the
flat <dependency> list that pom.xml holds between its RESOLVED markers.
Run it only when a version below changes: python3 tools/resolve.py > /tmp/deps.xml"""
import json, re, sys, urllib.request, xml.etree.ElementTree as ET
from functools import lru_cache

REPO = "https://repo.maven.apache.org/maven2"
BOMS = ["androidx.compose:compose-bom:2026.06.01"]
MAIN = """androidx.compose.ui:ui androidx.compose.foundation:foundation androidx.compose.runtime:runtime
androidx.compose.material3:material3 androidx.compose.material:material-icons-extended:1.7.8
androidx.activity:activity-compose:1.10.1 androidx.navigation:navigation-compose:2.9.4
androidx.lifecycle:lifecycle-runtime-compose:2.9.4 androidx.lifecycle:lifecycle-viewmodel-compose:2.9.4
androidx.datastore:datastore-preferences:1.1.7 androidx.core:core-ktx:1.16.0
androidx.core:core-splashscreen:1.0.1 androidx.browser:browser:1.8.0 androidx.work:work-runtime-ktx:2.10.0
androidx.media3:media3-exoplayer:1.9.1 androidx.media3:media3-database:1.9.1
androidx.media3:media3-datasource:1.9.1 androidx.media3:media3-ui-compose:1.9.1
io.coil-kt.coil3:coil-compose:3.2.0 io.coil-kt.coil3:coil-network-okhttp:3.2.0
com.google.accompanist:accompanist-permissions:0.37.3 com.google.firebase:firebase-messaging:24.1.0
com.google.android.gms:play-services-location:21.3.0 com.squareup.retrofit2:retrofit:2.11.0
com.squareup.retrofit2:converter-gson:2.11.0 com.google.code.gson:gson:2.11.0
io.michaelrocks:libphonenumber-android:9.0.16 id.zelory:compressor:3.0.1
com.github.skydoves:sandwich:1.3.6 org.jetbrains.kotlin:kotlin-stdlib:2.2.21""".split()
TEST = """androidx.compose.ui:ui-test-junit4 androidx.compose.ui:ui-test-manifest
androidx.test:core:1.7.0 androidx.test:monitor:1.8.0 androidx.test.ext:junit:1.3.0
org.hamcrest:hamcrest-library:1.3 junit:junit:4.13.2""".split()


def fetch(path):
    try:
        with urllib.request.urlopen(f"{REPO}/{path}", timeout=60) as r:
            return r.read()
    except Exception:
        return None


def key(v):
    return [(0, int(p), "") if p.isdigit() else (-1, 0, p) for p in re.split(r"[.\-]", v)]


def newer(a, b):
    return a if b is None or key(a) > key(b) else b


def base(g, a, v):
    return f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}"


@lru_cache(None)
def pom(g, a, v):
    data = fetch(base(g, a, v) + ".pom")
    if data is None:
        return None
    root = ET.fromstring(re.sub(rb"\sxmlns=['\"][^'\"]+['\"]", b"", data, count=1))
    props, managed = {"project.version": v, "version": v, "project.groupId": g}, {}
    parent = root.find("parent")
    if parent is not None:
        pp = pom(parent.findtext("groupId"), parent.findtext("artifactId"), parent.findtext("version"))
        if pp:
            props, managed = {**pp["props"], **props}, dict(pp["managed"])
    for p in root.find("properties") or []:
        props[p.tag] = (p.text or "").strip()
    sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s or "")
    for d in root.findall("dependencyManagement/dependencies/dependency"):
        managed[(sub(d.findtext("groupId")), sub(d.findtext("artifactId")))] = sub(d.findtext("version"))
    deps = []
    for d in root.findall("dependencies/dependency"):
        if d.findtext("scope") in ("test", "provided", "system") or d.findtext("optional") == "true":
            continue
        dg, da = sub(d.findtext("groupId")), sub(d.findtext("artifactId"))
        deps.append((dg, da, sub(d.findtext("version")) or managed.get((dg, da), "")))
    return {"props": props, "packaging": root.findtext("packaging") or "jar", "deps": deps,
            "managed": managed}


def plain(v):
    return v.strip("[]()").split(",")[0]


@lru_cache(None)
def node(g, a, v):
    """(type, [(g, a, v)], [(g, a, v) constraints]) of one module, variants followed."""
    data = fetch(base(g, a, v) + ".module")
    if data is None:
        p = pom(g, a, v)
        if p is None:
            sys.exit(f"not found: {g}:{a}:{v}")
        kind = "aar" if p["packaging"] == "aar" else "jar"
        return kind, [(dg, da, plain(dv)) for dg, da, dv in p["deps"]], []
    mod = json.loads(data)
    runtime = [x for x in mod.get("variants", []) if x.get("attributes", {}).get("org.gradle.category", "library") == "library"
               and (x["attributes"].get("org.gradle.usage") == "java-runtime" or "runtime" in x["name"].lower())]
    order = lambda x: {"androidJvm": 0, None: 1, "jvm": 2}.get(x.get("attributes", {}).get("org.jetbrains.kotlin.platform.type"), 3)
    runtime.sort(key=order)
    if not runtime or order(runtime[0]) == 3:
        return "pom", [], []
    var = runtime[0]
    if "available-at" in var:
        at = var["available-at"]
        return "->", [(at["group"], at["module"], at["version"])], []
    files = var.get("files", [])
    kind = "aar" if files and files[0]["url"].endswith(".aar") else ("jar" if files else "pom")
    ver = lambda d: plain(d.get("version", {}).get("strictly") or d.get("version", {}).get("requires") or "")
    deps = [(d["group"], d["module"], ver(d)) for d in var.get("dependencies", []) if ver(d)]
    cons = [(d["group"], d["module"], ver(d)) for d in var.get("dependencyConstraints", []) if ver(d)]
    return kind, deps, cons


def bom_versions():
    out = {}
    for b in BOMS:
        g, a, v = b.split(":")
        out.update(pom(g, a, v)["managed"])
    return out


def resolve():
    bom = bom_versions()
    roots = []
    for scope, items in (("compile", MAIN), ("test", TEST)):
        for c in items:
            g, a, *v = c.split(":")
            roots.append((g, a, v[0] if v else bom[(g, a)], scope))
    wanted = {}
    while True:
        seen, cons, scope_of, kinds = {}, {}, {}, {}
        queue = [(g, a, v, s) for g, a, v, s in roots]
        while queue:
            g, a, v, s = queue.pop(0)
            ga = (g, a)
            v = newer(wanted.get(ga, v), newer(v, bom.get(ga)))
            v = newer(cons.get(ga, v), v)
            wanted[ga] = newer(v, wanted.get(ga))
            old = seen.get(ga)
            if old and old[0] == wanted[ga] and (old[1] == "compile" or s == "test"):
                continue
            seen[ga] = (wanted[ga], s)
            scope_of[ga] = "compile" if "compile" in (s, scope_of.get(ga)) else s
            kind, deps, cs = node(g, a, wanted[ga])
            kinds[ga] = kind
            for cg, ca, cv in cs:
                cons[(cg, ca)] = newer(cv, cons.get((cg, ca)))
            queue += [(dg, da, dv, scope_of[ga]) for dg, da, dv in deps]
        changed = False
        for ga, cv in cons.items():
            if ga in seen and key(cv) > key(wanted[ga]):
                wanted[ga], changed = cv, True
        if not changed and all(seen[ga][0] == wanted[ga] for ga in seen):
            return [(g, a, wanted[(g, a)], kinds[(g, a)], scope_of[(g, a)]) for g, a in sorted(seen)]


for g, a, v, kind, scope in resolve():
    if kind in ("pom", "->") or a.endswith("-bom"):
        continue
    t = "\n            <type>aar</type>" if kind == "aar" else ""
    sc = "\n            <scope>test</scope>" if scope == "test" else ""
    print(f"""        <dependency>
            <groupId>{g}</groupId>
            <artifactId>{a}</artifactId>
            <version>{v}</version>{t}{sc}
            <exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>
        </dependency>""")
