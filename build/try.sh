#!/usr/bin/env bash
# Runs some test classes in a private build directory, compiling only those tests (plus
# src/test/java/ro/cylavel/testing), so several people can work on tests at once.
# usage: build/try.sh NAME 'path glob under src/test/java' ...   e.g. build/try.sh me 'ro/cylavel/ads/*Test.java'
set -uo pipefail
cd "$(dirname "$0")/.."
name=${1:?name}; shift
src=/tmp/cylavel-tsrc-$name; dir=/tmp/cylavel-try-$name
rm -rf "$src"; mkdir -p "$src"
(cd src/test/java && cp --parents -r ro/cylavel/testing "$src/" && for g in "$@"; do for f in $g; do cp --parents "$f" "$src/"; done; done)
tests=$(cd "$src" && find . -name '*.java' -o -name '*.kt' | grep -v '/testing/' | sed 's|^\./||; s|\.\(java\|kt\)$||; s|/|.|g' | paste -sd, -)
MAVEN_OPTS=${MAVEN_OPTS:--Xmx2g} mvn -B -o test -Dbuild.dir="$dir" -Dtest.src="$src" -Dtest="$tests" -Dsurefire.failIfNoSpecifiedTests=false > "$dir.log" 2>&1
rc=$?
grep -E '^\[ERROR\]|Tests run:|FAIL|Exception' "$dir.log" | grep -v '^\[ERROR\] *$' | head -60
echo "== exit $rc; full log: $dir.log"
