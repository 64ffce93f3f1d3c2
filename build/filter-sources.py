#!/usr/bin/env python3
"""Mirrors src/main/java and stubs/ into target/src-filtered, leaving out the files named in
build/outside-build.txt (one path under src/main/java per line; '#' starts a comment; a path
ending in '/' leaves out a whole folder). Files are copied only when changed, so the compilers'
incremental checks keep working."""
import os, shutil

roots = ['src/main/java', 'stubs']
out = 'target/src-filtered'
skip = set()
for line in open('build/outside-build.txt'):
    line = line.split('#')[0].strip()
    if line:
        skip.add(line)


def left_out(rel):
    return rel in skip or any(s.endswith('/') and rel.startswith(s) for s in skip)


wanted = set()
for root in roots:
    for d, _, files in os.walk(root):
        for f in files:
            src = os.path.join(d, f)
            rel = os.path.relpath(src, root)
            if root == 'src/main/java' and left_out(rel) or not f.endswith(('.java', '.kt')):
                continue
            wanted.add(rel)
            dst = os.path.join(out, rel)
            if not os.path.exists(dst) or open(src, 'rb').read() != open(dst, 'rb').read():
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copyfile(src, dst)
for d, _, files in os.walk(out):
    for f in files:
        p = os.path.join(d, f)
        if os.path.relpath(p, out) not in wanted:
            os.remove(p)
