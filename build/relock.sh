#!/usr/bin/env bash
# Re-makes the flat, pinned library list in pom.xml from build/deps-pom.xml (run by hand after
# changing deps-pom.xml; the build itself never runs it).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -f build/deps-pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree -Dverbose -DoutputFile="$PWD/target/tree-verbose.txt"
python3 build/lock-deps.py target/tree-verbose.txt "$HOME/.m2/repository" > target/deps.xml
python3 - <<'PY'
p = open('pom.xml').read()
s = p.index('<!-- locked: begin'); s = p.index('\n', s) + 1
e = p.index('    <!-- locked: end -->')
open('pom.xml', 'w').write(p[:s] + open('target/deps.xml').read() + p[e:])
PY
