#!/usr/bin/env python3
"""Keeps build/outside-build.txt true: takes the files named by the arguments back into the build
(all of the list with --all; else each argument is a path prefix under src/main/java), then compiles
and leaves out again, round by round, each file that fails, noting after '#' the names it waits on.
--stale takes back the files that wait on a class the build now has. With no argument it only
rewrites the README's list from build/outside-build.txt.
Usage: build/outside-build.py [--all | --stale | PREFIX...]   (runs `mvn -o -q compile`)"""
import re, subprocess, sys, os

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
LIST = 'build/outside-build.txt'


def read():
    out = {}
    for line in open(LIST):
        path, _, why = line.partition('#')
        if path.strip():
            out[path.strip()] = why.strip()
    return out


def write(entries):
    with open(LIST, 'w') as f:
        f.write('# Files of src/main/java outside the build, each with the names it waits on (build/outside-build.py)\n')
        for p in sorted(entries):
            f.write('%s  # %s\n' % (p, entries[p]) if entries[p] else p + '\n')
    # The README's section "Outside the build" lists the same files, between its two markers.
    readme = open('README.md').read()
    start, end = '<!-- outside-build: begin -->\n', '<!-- outside-build: end -->'
    head, rest = readme.split(start)
    rows = ''.join('- `%s`: %s\n' % (p, entries[p] or 'does not compile yet') for p in sorted(entries))
    open('README.md', 'w').write(head + start + rows + end + rest.split(end)[1])


entries = read()
args = sys.argv[1:]
built = set()  # simple names of the classes in the build now
for root in ('src/main/java', 'stubs'):
    for d, _, files in os.walk(root):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), root)
            if root == 'stubs' or rel not in entries:
                built.add(os.path.splitext(f)[0])


def stale(why):  # it waits on a class that the build now has
    return any(n.split('.')[-1] in built for n in re.findall(r'[\w.]+', why.split(':', 1)[-1]))


retry = {p for p in entries
         if args == ['--all'] or any(p.startswith(a) for a in args) or '--stale' in args and stale(entries[p])}
grew = True
while grew:  # files that wait on one taken back come too, so that a cycle comes in whole
    names = {os.path.splitext(os.path.basename(p))[0] for p in retry}
    more = {p for p in entries if p not in retry and set(re.findall(r'\w+', entries[p].split(':', 1)[-1])) & names}
    grew = bool(more)
    retry |= more
for p in retry:
    del entries[p]
write(entries)

for rnd in range(40 if args else 0):
    r = subprocess.run('mvn -o -q compile', shell=True, capture_output=True, text=True)
    out = re.sub(r'\x1b\[[0-9;]*m', '', r.stdout + r.stderr)
    if r.returncode == 0:
        print('compiles; %d files outside the build' % len(entries))
        break
    why = {}
    cur = None
    for line in out.splitlines():
        m = re.search(r'target/src-filtered/([^\s:]+\.(?:kt|java))', line)
        if m:
            cur = m.group(1)
            why.setdefault(cur, [])
            n = re.search(r"Unresolved reference '([\w.]+)'", line) or re.search(r"package ([\w.]+) does not exist", line)
            at = re.search(r'\.kt:(\d+):', line)
            if n and at:  # an unresolved import names the whole class
                src = open('target/src-filtered/' + cur).read().splitlines()[int(at.group(1)) - 1]
                imp = re.match(r'\s*import ([\w.]+)', src)
                n = imp or n
            if n and n.group(1) not in why[cur]:
                why[cur].append(n.group(1))
            continue
        n = re.search(r'symbol:\s+(?:class|variable|method|static)\s+([\w.]+)', line)
        if n and cur and n.group(1) not in why[cur]:
            why[cur].append(n.group(1))
    if not why:
        print(out[-4000:])
        sys.exit(1)
    for p, names in why.items():
        entries[p] = 'waits on: ' + ', '.join(names[:6]) if names else 'does not compile yet'
    write(entries)
    print('round %d: %d more left out' % (rnd, len(why)), flush=True)
