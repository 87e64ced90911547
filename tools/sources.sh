#!/bin/sh
# Copies the module's sources to compile into <out>: every file under <src> but those listed, one
# path a line relative to <src>, in <excluded-list>.
# usage: sources.sh <src> <excluded-list> <out>
set -eu
SRC=$1; LIST=$2; OUT=$3
rm -rf "$OUT"; mkdir -p "$OUT"
cd "$SRC"
find . -type f | sed 's|^\./||' | sort > "$OUT.all"
sort "$LIST" | comm -23 "$OUT.all" - | while IFS= read -r f; do
  mkdir -p "$OUT/$(dirname "$f")"; cp -p "$f" "$OUT/$f"
done
rm -f "$OUT.all"
