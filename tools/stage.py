#!/usr/bin/env python3
"""Stage the sources that are in the build: every file under src/main/java except those listed in
excluded-sources.txt (the first commit's files still out of the build, one path per line, relative
to src/main/java; '#' starts a comment). The Kotlin plugin has no exclude parameter, so both
compilers read this staged copy. Files are copied only when changed, and stale ones are removed.

Usage: stage.py <basedir> <staged-dir>
"""
import filecmp
import os
import shutil
import sys


def excluded(basedir):
    out = set()
    with open(os.path.join(basedir, "excluded-sources.txt"), encoding="utf-8") as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                out.add(line)
    return out


def main():
    basedir, staged = sys.argv[1], sys.argv[2]
    src = os.path.join(basedir, "src", "main", "java")
    skip = excluded(basedir)
    want = set()
    for root, _, files in os.walk(src):
        for fn in files:
            rel = os.path.relpath(os.path.join(root, fn), src)
            if rel not in skip:
                want.add(rel)
    missing = sorted(p for p in skip if not os.path.exists(os.path.join(src, p)))
    if missing:
        sys.exit("excluded-sources.txt names files that do not exist: " + ", ".join(missing[:5]))
    for root, _, files in os.walk(staged):
        for fn in files:
            p = os.path.join(root, fn)
            if os.path.relpath(p, staged) not in want:
                os.remove(p)
    for rel in want:
        a, b = os.path.join(src, rel), os.path.join(staged, rel)
        if os.path.exists(b) and filecmp.cmp(a, b, shallow=False):
            continue
        os.makedirs(os.path.dirname(b), exist_ok=True)
        shutil.copy2(a, b)
    print(f"[stage] {len(want)} source files in the build, {len(skip)} still out")


if __name__ == "__main__":
    main()
