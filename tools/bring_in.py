#!/usr/bin/env python3
"""Bring first-commit files into the build: take the given paths (files or folders under
src/main/java; none = every file still out) off excluded-sources.txt, compile, put back each file
that has errors, and repeat until the build compiles. Prints what came in and what stayed out.

Usage: tools/bring_in.py [path ...]   (run from the repository root)
"""
import os
import re
import subprocess
import sys

SRC = os.path.join("src", "main", "java")
LIST = "excluded-sources.txt"


def read():
    with open(LIST, encoding="utf-8") as f:
        return {l.split("#", 1)[0].strip() for l in f} - {""}


def write(paths):
    with open(LIST, "w", encoding="utf-8") as f:
        f.writelines(p + "\n" for p in sorted(paths))


def main():
    out = read()
    wanted = {p for p in out if not sys.argv[1:] or any(
        p == a.rstrip("/") or p.startswith(a.rstrip("/") + "/") for a in sys.argv[1:])}
    write(out - wanted)
    kept = set()
    while True:
        r = subprocess.run(["mvn", "-o", "-q", "-B", "compile"], capture_output=True, text=True)
        log = r.stdout + r.stderr
        if r.returncode == 0:
            break
        bad = {m.group(1) for m in re.finditer(r"/staged-src/([^\s:]+\.(?:kt|java))", log)}
        if not bad:
            sys.stderr.write(log[-4000:])
            sys.exit("the build fails outside the staged sources")
        if not bad & wanted - kept:
            sys.stderr.write(log[-4000:])
            sys.exit("files already in the build have errors: " + ", ".join(sorted(bad)[:5]))
        kept |= bad & wanted
        write(read() | (bad & wanted))
    print(f"in: {len(wanted - kept)}, still out: {len(kept)}")
    for p in sorted(wanted - kept):
        print("  in  " + p)


if __name__ == "__main__":
    main()
