#!/usr/bin/env bash
# Compiles ALL of src/main/java (ignoring build/left-out.txt) plus stubs/libs in a private build
# directory, and prints the compiler's errors, optionally only those in files matching a pattern.
# For bringing files into the build: a file can leave build/left-out.txt once it has no errors.
# usage: build/check.sh NAME [grep -E pattern on the file path]
set -uo pipefail
cd "$(dirname "$0")/.."
name=${1:?name}; pat=${2:-.}
dir=/tmp/cylavel-check-$name
mvn -B -o -q compile -Dbuild.dir="$dir" -Dleft.out=/dev/null > "$dir.log" 2>&1
rc=$?
grep -E '^\[ERROR\] (file:|/)' "$dir.log" | sed -e 's|file://||' -e "s|$dir/staged-src/||" | grep -E -- "$pat" | sort -u
echo "== exit $rc; full log: $dir.log ($(grep -cE '^\[ERROR\] (file:|/)' "$dir.log") error lines in all files)"
