#!/usr/bin/env python3
"""Turns `mvn -f build/deps-pom.xml dependency:tree -Dverbose` output into the flat, pinned
dependency list of pom.xml: every group:artifact once, at the highest version seen (or the one
deps-pom.xml pins), its type taken from the POM's <packaging>, with all transitive deps excluded.
Usage: lock-deps.py tree-verbose.txt LOCAL_REPO > deps.xml"""
import os, re, sys

tree, repo = sys.argv[1], sys.argv[2]
here = os.path.dirname(os.path.abspath(__file__))
pins = dict(((g, a), v) for g, a, v in re.findall(
    r'<groupId>([^<]+)</groupId><artifactId>([^<]+)</artifactId><version>([\d][^<]*)</version>',
    open(os.path.join(here, 'deps-pom.xml')).read().split('</dependencyManagement>')[0]))


def key(v):
    return [(int(x), '') if x.isdigit() else (-1, x) for x in re.split(r'[.\-]', v)]


seen = {}
for g, a, t, v, scope in re.findall(r'([\w.\-]+):([\w.\-]+):(jar|aar|pom):([\w.\-]+):(\w+)', open(tree).read()):
    if (g, a) == ('com.bradalia', 'luna-deps') or g in ('com.android.support', 'android.arch.core', 'android.arch.lifecycle'):
        continue  # the old support libraries' users are jetified by android-prep.sh
    old = seen.get((g, a))
    if old is None or key(v) > key(old):
        seen[(g, a)] = v
for (g, a), v in sorted(seen.items()):
    v = pins.get((g, a), v)
    pom = os.path.join(repo, g.replace('.', '/'), a, v, '%s-%s.pom' % (a, v))
    m = re.search(r'<packaging>(\w+)</packaging>', open(pom).read()) if os.path.exists(pom) else None
    t = m.group(1) if m and m.group(1) in ('aar', 'jar') else 'jar'
    print('    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s'
          '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
          % (g, a, v, '<type>aar</type>' if t == 'aar' else ''))
