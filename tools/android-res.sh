#!/bin/sh
# Unpacks the AARs and compiles the Android resources with Debian's aapt (v1).
#  - target/aars/<g>/<a>/<v>/ (main) and target/test-aars/... (test-only): each AAR unpacked;
#    Ant then unzips their classes.jar and libs/*.jar onto the class path
#  - target/generated-sources/r: R.java for the app package, the extra packages and the package of
#    every AAR that has resources, all with the same ids
#  - target/resources.ap_: binary resources + binary AndroidManifest.xml, for Robolectric
#  - target/test-classes/com/android/tools/test_config.properties: tells Robolectric where the apk is
# usage: android-res.sh <builddir> <local-repo> <manifest> <res-dirs ';'-separated, highest priority first>
#                       <app-package> <extra-packages ':'-separated> <framework-res.apk>
set -eu
OUT=$1; REPO=$2; MANIFEST=$3; RESDIRS=$4; PKG=$5; EXTRA=$6; FW=$7
RDIR=$OUT/generated-sources/r
mkdir -p "$RDIR" "$OUT/test-classes/com/android/tools"

# $1 = list written by dependency:build-classpath (REPO/g/a/v/a-v.aar:...), $2 = where to unpack
unpack() {
  [ -s "$1" ] || return 0
  for rel in $(tr ':' ' ' < "$1"); do
    # the test list repeats the main AARs: keep only the test-only ones there
    if [ "$1" != "$OUT/aar-classpath.txt" ] && tr ':' '\n' < "$OUT/aar-classpath.txt" | grep -qxF "$rel"; then continue; fi
    rel=${rel#REPO/}; dir=$2/$(dirname "$rel")
    if [ ! -f "$dir/.unpacked" ]; then
      mkdir -p "$dir"
      if command -v unzip >/dev/null 2>&1; then unzip -q -o "$REPO/$rel" -d "$dir"; else (cd "$dir" && jar xf "$REPO/$rel"); fi
      touch "$dir/.unpacked"
    fi
  done
}
touch "$OUT/aar-classpath.txt"
unpack "$OUT/aar-classpath.txt" "$OUT/aars"
unpack "$OUT/test-aar-classpath.txt" "$OUT/test-aars"
mkdir -p "$OUT/aars"

# the project's res dirs first (first -S wins on conflicts), then the AARs in Maven's resolution order
set --
OLDIFS=$IFS; IFS=';'
for d in $RESDIRS; do [ -d "$d" ] && set -- "$@" -S "$d"; done
IFS=$OLDIFS
# the module's assets (src/main/assets beside the manifest), packed into the resource apk
[ -d "$(dirname "$MANIFEST")/assets" ] && set -- "$@" -A "$(dirname "$MANIFEST")/assets"
PKGS=$EXTRA
for rel in $(tr ':' ' ' < "$OUT/aar-classpath.txt"); do
  dir=$OUT/aars/$(dirname "${rel#REPO/}")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    set -- "$@" -S "$dir/res"
  fi
  # an R class only for AARs that have resources (non-empty R.txt)
  if [ -s "$dir/R.txt" ]; then
    p=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && PKGS=$PKGS:$p
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FW" \
  "$@" \
  -J "$RDIR" \
  --custom-package "$PKG" \
  --extra-packages "$PKGS" \
  -F "$OUT/resources.ap_"
# the app package's Manifest class (the permission names it declares) is kept in its sources
rm -f "$RDIR/$(echo "$PKG" | tr . /)/Manifest.java"

# Robolectric reads this from the test class path; the apk alone is enough (its binary
# AndroidManifest.xml gives the package, the Application class and the activities).
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
PROPS
