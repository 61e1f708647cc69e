#!/bin/bash
# Copies src/main/java to OUT, less the files (paths under src/main/java) that LIST names.
# Usage: in-build.sh LIST OUT
set -e
list=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
out=$2
src=$(cd "$(dirname "$0")/../src/main/java" && pwd)
rm -rf "$out"; mkdir -p "$out"
cd "$src"
find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | grep -vxF -f <(grep -v '^#' "$list"; echo '#') \
  | tar -cf - -T - | tar -xf - -C "$out"
